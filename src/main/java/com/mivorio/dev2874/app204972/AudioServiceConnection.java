/*
 * Binds the list activity to the audio playback service and reconciles playlists on connect. When
 * the service has no playlist or an empty one, it gets the activity's playlist. When the two
 * playlists match, the activity and its list adapter adopt the service's instance, so both sides
 * share one object.
 */
package com.mivorio.dev2874.app204972;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
    implements ServiceConnection
{
    final Podcast2325 podcast;

    AudioServiceConnection(Podcast2325 activity)
    {
        this.podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder wrapping an AudioService, or the cast fails.
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;
        if ((podcast.playlist != null) && (podcast.audioService != null))
        {
            Playlist playlist = podcast.audioService.getPlaylist();
            if ((playlist == null) || (playlist.size() == 0))
            {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.prepare();
                podcast.audioService.setRepeatMode(podcast.getSavedRepeatMode());
            }
            else if (podcast.playlist.matches(playlist))
            {
                podcast.playlist = playlist;
                podcast.audioService.prepare();
                podcast.audioService.setRepeatMode(podcast.getSavedRepeatMode());
                ItemListAdapter adapter = (ItemListAdapter)podcast.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Podcast2325.refreshServiceState(podcast);
        }
        // This runs on every connect, even without a playlist, so the options menu reflects the
        // new binding.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        podcast.serviceBound = false;
    }
}
