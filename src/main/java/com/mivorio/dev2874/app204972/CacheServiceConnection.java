/*
 * Binds the list activity to the audio cache service, opens the shared cache file and hands the
 * service to the list adapter. On disconnect it clears the cache state and detaches the adapter.
 */
package com.mivorio.dev2874.app204972;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
    implements ServiceConnection
{
    final Podcast2325 podcast;

    CacheServiceConnection(Podcast2325 activity)
    {
        this.podcast = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.audioCacheBound = true;
        // The episode screen opens the same file name, so both screens read one store.
        podcast.audioCacheService.requestCacheFile("Podcast2325_cache.dat");
        if ((podcast.audioService != null) && (podcast.playlist != null) && (podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist())))
        {
            // The refresh flag is set only when the activity's playlist is the one the playback
            // service holds.
            podcast.audioService.setNeedsRefresh(true);
        }
        ItemListAdapter adapter = (ItemListAdapter)podcast.getListAdapter();
        if (adapter != null)
            adapter.setCache(podcast.audioCacheService);
        Podcast2325.refreshServiceState(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        podcast.audioCacheBound = false;
        Podcast2325.clearCacheState(podcast);
        ItemListAdapter adapter = (ItemListAdapter)podcast.getListAdapter();
        if (adapter != null)
            adapter.setCache(null);
    }
}
