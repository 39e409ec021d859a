/*
 * Reacts to the outcome of deleting a cached file for one URL, using the service's cache and
 * broadcasts.
 */
package com.mivorio.dev2874.app204972;

final class DeleteCallback implements DeleteResultListener {
	final AudioCacheService service;
	final String url;
	final String filePath;

	DeleteCallback(AudioCacheService service, String url, String filePath) {
		this.service = service;
		this.url = url;
		this.filePath = filePath;
	}
	
	@Override
	public void onDeleteResult(boolean deleted) {
		// On success the cached flag and state are reset to READY before the broadcast, so
		// listeners see cleared state; on failure only an error message naming the file path is
		// sent.
		if (deleted) {
			// Clean up state
			service.cache.putBoolean(this.url, false);
			service.cache.putState(this.url, DownloadStatus.READY);

			// Notify listeners
			service.broadcastDeleted(this.url, this.filePath);
		} else {
			service.broadcastErrorMessage(this.url,
				service.getString(R.string.unable_to_delete_file, this.filePath));
		}
	}
}
