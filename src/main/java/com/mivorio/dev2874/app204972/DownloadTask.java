/*
 * Binds one URL's download to its FileDownloader, so every progress report goes out tagged with
 * that URL.
 */
package com.mivorio.dev2874.app204972;

/**
 * The running download of one URL: the cancel flag HttpHelper.saveToFile polls, and its progress
 * reports.
 */
final class DownloadTask {
	private final FileDownloader downloader;
	private final String fromUrl;
	/**
	 * Volatile, so a cancel set on another thread is seen by the polling loop without locking.
	 */
	volatile boolean cancelled;

	DownloadTask(FileDownloader downloader, String fromUrl) {
		this.downloader = downloader;
		this.fromUrl = fromUrl;
	}

	void onProgress(long progressBytes, long totalBytes) {
		downloader.broadcastProgress(fromUrl, progressBytes, totalBytes);
	}
}
