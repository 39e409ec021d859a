/*
 * Reacts to audio cache broadcasts for the Podcast2325 screen it was built with. A status change
 * or a loaded cache file redraws the list. A finished or already cached download of a playlist
 * track can start playback through AudioService. A deleted playlist track or an error is reported
 * with a toast. Every branch reads the activity's playlist, audioService and list adapter fields
 * directly instead of keeping its own copies.
 */
package com.mivorio.dev2874.app204972;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class PodcastAudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose list, playlist and audio service every branch reads or updates; it is fixed for
     * the receiver's whole life.
     */
    final Podcast2325 activity;

    public PodcastAudioCacheServiceReceiver(Podcast2325 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev2874.app204972.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The cast assumes the list adapter is a BaseAdapter; notifyDataSetChanged redraws the
            // rows so their cache status is current.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev2874.app204972.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev2874.app204972.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
            // A missing or empty source URI cannot match a track, so the broadcast is ignored.
            if ((uri != null) && (uri.length() > 0)) {
                // Stays -1 when the screen has no playlist, so the playback branch is skipped.
                int trackNumber = -1; 
                if (activity.playlist != null) {
                    trackNumber = activity.playlist.indexOfUri(uri);
                }
                if (trackNumber != -1) {
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev2874.app204972.extra.AUTOPLAY", false);
                    // Only downloads flagged for autoplay start playback; any other download ends
                    // here without a visible effect.
                    if (autoPlay) {
                        if (activity.audioService != null) {
                            // When a service is bound, it gets the current playlist and is
                            // prepared before the PLAY intent arrives, so the track index refers
                            // to this playlist. With no bound service, the intent alone starts the
                            // service.
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.prepare();
                            activity.audioService.setUserInitiated(true);
                        }
                        Intent playIntent = new Intent("com.mivorio.dev2874.app204972.audio.action.PLAY",
                                null, activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev2874.app204972.extra.TRACK_INDEX", trackNumber);
                        
                        playIntent.putExtra("com.mivorio.dev2874.app204972.extra.PLAYER_TYPE", 2);
                        activity.startService(playIntent);
                        // Binding after startService lets the screen reach the service that the
                        // intent may have just created.
                        activity.bindAudioServiceIfNeeded();
                    }
                }
            }
        } else if ("com.mivorio.dev2874.app204972.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FROM_URI");
            if ((uri != null) && (uri.length() > 0)) {
                if ((activity.playlist != null) &&
                        (activity.playlist.indexOfUri(uri) != -1)) {
                    // Only a deleted file that belongs to the current playlist is announced.
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev2874.app204972.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.FILENAME");
            // Only the cache file named Podcast2325_cache.dat concerns this screen; a load of any
            // other file is ignored.
            if ((fileName != null) && fileName.equals("Podcast2325_cache.dat")) {
                activity.startCacheRefresh();
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev2874.app204972.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev2874.app204972.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMsg = intent.getStringExtra("com.mivorio.dev2874.app204972.extra.ERROR_MESSAGE");
            if ((errorMsg != null) && (errorMsg.length() > 0)) {
                // The message is shown as sent; a missing or empty message shows nothing.
                Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
