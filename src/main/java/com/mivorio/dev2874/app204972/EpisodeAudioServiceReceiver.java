/*
 * Keeps the episode screen's playback controls in step with audio service broadcasts. State
 * changes drive the play/pause view, the time blink, the seek bar and the status. Position changes
 * move the seek bar and time label and save the resume point in the cache. A track change redraws
 * the shown track, and errors show ERROR. Everything is read from and written to the activity's
 * fields; the receiver keeps no state of its own.
 */
package com.mivorio.dev2874.app204972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link android.content.BroadcastReceiver} for receiving messages from the audio service
 *
 */
public class EpisodeAudioServiceReceiver extends BroadcastReceiver {

	final Podcast2325_Episode activity;

	public EpisodeAudioServiceReceiver(Podcast2325_Episode activity){
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev2874.app204972.broadcast.STATE_CHANGED".equals(action)){
			String state = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.STATE");
			// PLAYER_TYPE defaults to 0, so a broadcast without it never counts as this screen's.
			int playerType = intent.getIntExtra("com.mivorio.dev2874.app204972.extra.PLAYER_TYPE", 0);
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev2874.app204972.extra.CURRENT_ITEM");
			// The broadcast applies here only when it comes from player type 2 and carries an item
			// equal to the playlist's current item. This screen must also show the playlist's
			// current track; otherwise the controls are reset to stopped.
			boolean forShownTrack = (playerType == 2)
					&& (activity.playlist != null) && (item != null)
					&& (activity.playlist.getCurrentTrack() == activity.trackIndex)
					&& item.isSameAs(activity.playlist.getCurrentItem());
			if(forShownTrack) {
				// STATE must be the exact name of a PlaybackState constant; valueOf throws for
				// null or any other value.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				// The flag passed is true only for Playing; every other state passes false.
				activity.setPlayPauseView((playbackState == PlaybackState.Playing));
				if(playbackState == PlaybackState.Playing){
					activity.updateProgressDisplay();
					activity.stopTimeBlink();
					activity.showStatus(activity.resolveStatus(activity.getCurrentUrl(), DownloadStatus.PLAYING));
				} else if(playbackState == PlaybackState.Paused) {
					activity.startTimeBlink();
					activity.showStatus(DownloadStatus.PAUSED);
				} else if(playbackState == PlaybackState.Stopped) {
					activity.resetSeekBar();
					activity.stopTimeBlink();
					activity.showStatus(activity.resolveStatus(activity.getCurrentUrl(), DownloadStatus.STOPPED));
				} else if(playbackState == PlaybackState.Preparing) {
					// Buffering is shown only for a downloadable item that is not yet cached, or
					// when the cache service is unbound; a cached file gets no buffering text.
					activity.stopTimeBlink();
					if(activity.playlist != null) {
						AudioItem audioItem = activity.playlist.getItem(activity.trackIndex);
						if(audioItem != null && audioItem.isDownloadable() && (activity.audioCacheService == null || ! activity.audioCacheService.isCached(audioItem.getUri()))) {
							activity.setStatusText(activity.getString(R.string.buffering));
						}
					}
				}
	            // The goto item is refreshed only when the state is Playing.
	            if(PlaybackState.valueOf(state) == PlaybackState.Playing){
	            	activity.updateGotoItem();
	            }
			} else {
				// A state broadcast that does not match the shown track clears the seek bar, the
				// play state and the blink, whatever state it carries.
				activity.resetSeekBar();
				activity.setPlayPauseView(false);
				activity.stopTimeBlink();
			}
		} else if("com.mivorio.dev2874.app204972.broadcast.POSITION_CHANGED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILE");
			// A position for any other file is dropped completely, including the cache write.
			if(activity.isCurrentFile(filename)){
				// A missing SEEK_POSITION reads as 0, which then moves the seek bar to 0 and
				// stores 0 in the cache.
				int seekPosition = intent.getIntExtra("com.mivorio.dev2874.app204972.extra.SEEK_POSITION", 0);
				if(activity.getSeekBar() != null) {
					// The position is in milliseconds. It is also stored in the cache for this URL
					// so a later visit resumes from it.
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormat.formatMillis(seekPosition));
				}
				// The cache write happens even when no seek bar is found.
				if(activity.audioCacheService != null) {
					activity.audioCacheService.putInt(filename, seekPosition);
				}
			}
		} else if("com.mivorio.dev2874.app204972.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
			// ignored on this screen
		} else if("com.mivorio.dev2874.app204972.broadcast.TRACK_CHANGED".equals(action)){
			// A missing TRACK_INDEX reads as -1 and is passed to showTrack, unless the shown index
			// is also -1.
			int trackIndex = intent.getIntExtra("com.mivorio.dev2874.app204972.extra.TRACK_INDEX", -1);
			// Redraws only when the service moved to a different track than the one shown.
			if(trackIndex != activity.trackIndex){
				activity.showTrack(trackIndex);
			}
		} else if("com.mivorio.dev2874.app204972.broadcast.ERROR".equals(action)){
			// Errors are shown only while the audio service is bound.
			if(activity.audioService != null) {
				activity.showStatus(DownloadStatus.ERROR);
			}
		}
	}
}
