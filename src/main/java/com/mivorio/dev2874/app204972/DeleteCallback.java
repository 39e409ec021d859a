package com.mivorio.dev2874.app204972;

final class DeleteCallback implements DeleteResultListener {
	final AudioCacheService service;
	final String filePath;
	final String fileName;

	DeleteCallback(AudioCacheService service, String filePath, String fileName) {
		this.service = service;
		this.filePath = filePath;
		this.fileName = fileName;
	}
	
	@Override
	public void onDeleteResult(boolean deleted) {
		// On success the cache flag is cleared and the state reset to READY before listeners hear
		// of the deletion.
		if (deleted) {
			// Clean up state
			service.cache.putBoolean(this.filePath, false);
			service.cache.putState(this.filePath, DownloadStatus.READY);

			// Notify listeners
			service.broadcastDeleted(this.filePath, this.fileName);
		} else {
			// On failure the cache entry is left unchanged and only an error naming the file is
			// broadcast.
			service.broadcastErrorMessage(this.filePath,
				service.getString(R.string.unable_to_delete_file, this.fileName));
		}
	}
}
