/*
 * Each constant keeps a string resource id, and getLabel resolves it against the given Context
 * only when called, so the text follows that Context's resources.
 */
package com.mivorio.dev2874.app204972;

import android.content.Context;

/**
 * Download and playback state of one cache entry, with the label the screens show for it.
 */
public enum DownloadStatus {
	/**
	 * Constant names are written to Parcels and STATUS extras and read back with valueOf, so
	 * renaming one breaks those readers.
	 */
	NONE(R.string.status_none),
	READY(R.string.status_ready),
	QUEUED(R.string.status_queued),
	DOWNLOADING(R.string.status_downloading),
	DOWNLOADED(R.string.status_downloaded),
	STREAMING(R.string.status_streaming),
	PLAYING(R.string.status_playing),
	PAUSED(R.string.status_paused),
	STOPPED(R.string.status_stopped),
	CANCELLED(R.string.status_cancelled),
	ERROR(R.string.status_error);

	private final int labelId;

	DownloadStatus(int labelId) {
		this.labelId = labelId;
	}

	public String getLabel(Context context) {
		return context.getString(labelId);
	}
}
