/*
 * Turns file downloader broadcasts for the shown episode into screen updates. PROGRESS writes a
 * byte-count status and sizes the progress bar, while CANCELLED and ERROR show their status and
 * hide the bar. Every handled event refreshes the menu. The progress bar is looked up with
 * findViewById on first need and kept in the activity field that the audio cache receiver also
 * uses.
 */
package com.mivorio.dev2874.app204972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A {@link android.content.BroadcastReceiver} for receiving messages from the file download service
 *
 */
public class EpisodeFileDownloaderReceiver extends BroadcastReceiver {

	final Podcast2325_Episode activity;

	public EpisodeFileDownloaderReceiver(Podcast2325_Episode activity){
		this.activity = activity;
	}

	/**
	 * Only events whose FROM_URI equals the shown episode's URL are handled.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev2874.app204972.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String episodeUrl = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
			if(episodeUrl != null && episodeUrl.length() > 0 && episodeUrl.equals(activity.getCurrentUrl())) {
				// Missing byte extras read as 0, so a broadcast without TOTAL_BYTES takes the
				// unknown-size branch.
				long done = intent.getLongExtra("com.mivorio.dev2874.app204972.extra.PROGRESS_BYTES", 0);
				long total = intent.getLongExtra("com.mivorio.dev2874.app204972.extra.TOTAL_BYTES", 0);
				// A total of 0 or less means the size is unknown, so only the received byte count
				// is shown and the progress bar is left as it is.
				if(total > 0) {
					activity.setStatusText(TimeFormat.formatProgress(context, done, total, context.getString(R.string.downloading_x_of_y_bytesize)));
					// Both byte counts go through the same conversion so max and progress stay on
					// one scale.
					int doneInt = TimeFormat.toProgressValue(done),
						totalInt = TimeFormat.toProgressValue(total);
					// While the view is not found, the lookup is retried on every event.
					if(activity.downloadProgress == null) activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
					if(activity.downloadProgress != null) {
						// Max is set before progress so the new value is not clamped against an
						// older, smaller max.
						activity.downloadProgress.setMax(totalInt);
						activity.downloadProgress.setProgress(doneInt);
						// The bar hides itself once done reaches total.
						activity.downloadProgress.setVisibility((doneInt < totalInt)? View.VISIBLE : View.GONE);
					}
				} else {
					activity.setStatusText(TimeFormat.formatSize(context, done, context.getString(R.string.downloading_x_bytesize)));
				}
				// Refreshes the menu so the download options follow the new state.
				activity.updateMenuVisibility();
			}
		} else if("com.mivorio.dev2874.app204972.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String episodeUrl = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
			if(episodeUrl != null && episodeUrl.length() > 0 && episodeUrl.equals(activity.getCurrentUrl())) {
				activity.showStatus(DownloadStatus.CANCELLED);
				// On cancel the bar is hidden however far the download had got.
				if(activity.downloadProgress == null) activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				if(activity.downloadProgress != null) activity.downloadProgress.setVisibility(View.GONE);
				activity.updateMenuVisibility();
			}
		} else if("com.mivorio.dev2874.app204972.FileDownloader.broadcast.ERROR".equals(action)) {
			String episodeUrl = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
			if(episodeUrl != null && episodeUrl.length() > 0 && episodeUrl.equals(activity.getCurrentUrl())) {
				// An empty ERROR_MESSAGE counts as missing and falls back to the generic ERROR
				// label.
				String errorMessage = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.ERROR_MESSAGE");
				if(errorMessage != null && errorMessage.length() > 0) {
					activity.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					activity.showStatus(DownloadStatus.ERROR);
				}
				if(activity.downloadProgress == null) activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				if(activity.downloadProgress != null) activity.downloadProgress.setVisibility(View.GONE);
				activity.updateMenuVisibility();
			}
		}
	}
}
