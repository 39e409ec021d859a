/*
 * Applies playlist manager results to the Podcast2325 screen. A loaded or expanded playlist
 * replaces the screen's playlist, gets repeat off and the screen's shuffle mode, is passed to the
 * service and is shown in the list. Only a loaded playlist is also saved to file. A playlist that
 * could not be loaded is expanded instead. An expansion, and an expansion error, both hide the
 * refresh progress.
 */
package com.mivorio.dev2874.app204972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PodcastPlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast2325 activity;

    public PodcastPlaylistManagerReceiver(Podcast2325 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	
        	// Computed before the screen's playlist is replaced, so it looks at the previous
        	// playlist. It is true when a service is bound and either holds no playlist or holds
        	// one whose isSamePlaylist accepts the screen's old playlist.
        	boolean newerPlaylistThanService = (activity.audioService != null) &&
        			(activity.audioService.getPlaylist() == null ||
        				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        	
            // Repeat is always switched off for a new playlist, whatever mode the old one had,
            // while shuffle carries over from the screen.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            
            // Without a playlist extra the broadcast changes nothing.
            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
            	activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                activity.passPlaylistToService(activity.playlist);

                activity.refreshListAdapter(activity.getListView());
                
                // Only a loaded playlist is written here; the expanded branch below does not save.
                activity.savePlaylistToFile();
                    	
                // Relies on the check made before the replacement, which also proved audioService
                // was non-null at that time; the new playlist is then set directly and prepared.
                if (newerPlaylistThanService) {
                	activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.prepare();
                }

                // Rebuilds the options menu so that items depending on the playlist reflect the
                // new one.
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// A playlist that could not be loaded is expanded instead.
        	activity.expandPlaylist();
        } else if ("com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	
        	// Same check as for a loaded playlist, taken before the screen's playlist is replaced.
        	boolean newerPlaylistThanService = (activity.audioService != null) &&
        			(activity.audioService.getPlaylist() == null ||
        				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        	
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            
            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
            	activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                activity.passPlaylistToService(activity.playlist);

                activity.refreshListAdapter(activity.getListView());
                
                if (newerPlaylistThanService) {
                	activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.prepare();
                }

                activity.invalidateOptionsMenu();
            }

	        // Hidden whether or not the broadcast carried a playlist.
	        activity.hideRefreshProgress();
        } else if ("com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusMsg = intent.getStringExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.STATUS");
            if (statusMsg != null) {
            	// valueOf throws IllegalArgumentException for a name that CacheStatus lacks; of
            	// the known values, only ERROR_EXPANDING changes the screen.
            	CacheStatus status = CacheStatus.valueOf(statusMsg);
            	switch (status) {
            	case ERROR_EXPANDING:
            		activity.hideRefreshProgress();
            		break;
            	default:
            		break;
            	}
            }
        }
    }
}
