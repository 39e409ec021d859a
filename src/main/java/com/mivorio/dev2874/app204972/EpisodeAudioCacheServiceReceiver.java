/*
 * Routes audio cache broadcasts to the episode screen by action. Each branch first checks that the
 * event concerns the shown episode, then updates the status text, the progress bar and the menu
 * through the activity. For a finished download it writes the state, and the position when known,
 * back to the cache service, and with autoplay it starts playback. All shared state lives in the
 * activity's fields (downloadProgress, audioCacheService, audioService, playlist, handler,
 * trackIndex). The receiver keeps only the activity reference.
 */
package com.mivorio.dev2874.app204972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * A {@link android.content.BroadcastReceiver} for receiving messages from the audio cache service
 *
 */
public class EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The episode screen whose fields and methods every branch reads and changes directly.
	 */
	final Podcast2325_Episode activity;

	public EpisodeAudioCacheServiceReceiver(Podcast2325_Episode activity) {
		this.activity = activity;
	}

	/**
	 * Every episode event is ignored unless its URL equals the episode shown here, so events for
	 * other downloads leave this screen alone.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches no branch, because each test calls equals on the constant string.
		String action =  intent.getAction();
		if("com.mivorio.dev2874.app204972.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILENAME");
			// Reacts only to the cache file this screen saves in onStop.
			if(filename != null && filename.equals("Podcast2325_cache.dat")) {
				activity.updateMenuVisibility();
			}
		} else if("com.mivorio.dev2874.app204972.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String episodeUri = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
			if(episodeUri != null && episodeUri.length() > 0 && episodeUri.equals(activity.getCurrentUrl())) {
				activity.updateMenuVisibility();
			}
		} else if("com.mivorio.dev2874.app204972.AudioCache.broadcast.DOWNLOADED".equals(action)
			|| "com.mivorio.dev2874.app204972.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String episodeUri = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
			if(episodeUri != null && episodeUri.length() > 0 && episodeUri.equals(activity.getCurrentUrl())) {
				// The progress bar is looked up lazily and hidden once the file is in the cache.
				if(activity.downloadProgress == null) activity.downloadProgress = (android.widget.ProgressBar) activity.findViewById(R.id.download_progress);
				if(activity.downloadProgress != null) activity.downloadProgress.setVisibility(View.GONE);
				activity.updateMenuVisibility();
				// AUTOPLAY defaults to false, so a broadcast without it only marks the episode
				// downloaded.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", false);
				if(autoplay) {
					// The intent is built here but sent only after the track index and player type
					// extras are added below.
					Intent startIntent = new Intent("com.mivorio.dev2874.app204972.audio.action.PLAY", null, activity, AudioService.class);
					// The PLAYING status is set before the service is started, without waiting for
					// a state broadcast.
					activity.showStatus(DownloadStatus.PLAYING);
					// The cache is written only when the cache service is bound and a playlist is
					// loaded; otherwise only the screen changes.
					if(episodeUri != null && activity.audioCacheService != null && (activity.playlist != null)) {
						// -1 marks an unbound audio service. The cache then gets only the new
						// state and keeps the position it already holds.
						int position = activity.audioService != null? activity.audioService.getPosition() : -1;
						// For example, a bound service reporting 83000 writes item (url, 83000,
						// PLAYING); an unbound one gives -1, and only the state changes.
						if(position != -1) {
							activity.audioCacheService.putItem(episodeUri, position, DownloadStatus.PLAYING);
						} else {
							activity.audioCacheService.putState(episodeUri, DownloadStatus.PLAYING);
						}
					}
					startIntent.putExtra("com.mivorio.dev2874.app204972.extra.TRACK_INDEX", activity.trackIndex);
					// Player type 2 is the value EpisodeAudioServiceReceiver requires before it
					// applies state broadcasts, so this screen recognises the playback it starts
					// here.
					startIntent.putExtra("com.mivorio.dev2874.app204972.extra.PLAYER_TYPE", 2);
					activity.startAudioService(startIntent);
				} else {
					// Without autoplay, the same cache write follows, using DOWNLOADED instead of
					// PLAYING.
					activity.showStatus(DownloadStatus.DOWNLOADED);
					if(episodeUri != null && activity.audioCacheService != null && (activity.playlist != null)) {
						int position = activity.audioService != null? activity.audioService.getPosition() : -1;
						if(position != -1) {
							activity.audioCacheService.putItem(episodeUri, position, DownloadStatus.DOWNLOADED);
						} else {
							activity.audioCacheService.putState(episodeUri, DownloadStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if("com.mivorio.dev2874.app204972.AudioCache.broadcast.DELETED".equals(action)) {
			String episodeUri = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
			if(episodeUri != null && episodeUri.length() > 0 && episodeUri.equals(activity.getCurrentUrl())) {
				activity.setStatusText(context.getString(R.string.status_deleted));
				// With no handler, the deleted text stays until another event replaces it.
				if(activity.handler != null) {
					// The deleted message stays for 4.5 seconds before ReceiverStateTask runs.
					activity.handler.postDelayed(new ReceiverStateTask(this), 4500);
				}
				// The toast is shown whether or not the delayed task was posted.
				Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if("com.mivorio.dev2874.app204972.AudioCache.broadcast.CANCELLED".equals(action)) {
			String episodeUri = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
			if(episodeUri != null && episodeUri.length() > 0 && episodeUri.equals(activity.getCurrentUrl())) {
				activity.showStatus(DownloadStatus.CANCELLED);
				activity.updateMenuVisibility();
			}
		} else if("com.mivorio.dev2874.app204972.AudioCache.broadcast.ERROR".equals(action)) {
			// Like STATUS_CHANGE, this action names the episode in the FILE extra, not FROM_URI.
			String episodeUri = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILE");
			if(episodeUri != null && episodeUri.length() > 0 && episodeUri.equals(activity.getCurrentUrl())) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.ERROR_MESSAGE");
				// A non-empty message is shown inside the error_message format; a missing or empty
				// one falls back to the ERROR label.
				if(errorMessage != null && errorMessage.length() > 0) {
					activity.setStatusText(context.getString(R.string.error_message, errorMessage));
				} else {
					activity.showStatus(DownloadStatus.ERROR);
				}
				activity.updateMenuVisibility();
			}
		} else if("com.mivorio.dev2874.app204972.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// This action names the episode in the FILE extra rather than FROM_URI.
			String episodeUri = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILE");
			if(episodeUri != null && episodeUri.length() > 0 && episodeUri.equals(activity.getCurrentUrl())) {
				String statusName = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.STATUS");
				// A missing STATUS extra leaves the screen unchanged.
				if(statusName != null) {
					// The STATUS extra must be the exact name of a DownloadStatus constant;
					// valueOf throws for any other value.
					DownloadStatus status = DownloadStatus.valueOf(statusName);
					activity.showStatus(status);
					activity.updateMenuVisibility();
				}
			}
		}
	}
}
