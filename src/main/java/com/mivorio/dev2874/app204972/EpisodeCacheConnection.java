/*
 * Binds the episode screen to the audio cache service and opens the shared cache file. It then
 * refreshes the status, stored progress and menu for the shown track. On disconnect it drops the
 * service reference as well as the bound flag.
 */
package com.mivorio.dev2874.app204972;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection
    implements ServiceConnection
{
    final Podcast2325_Episode episode;

    EpisodeCacheConnection(Podcast2325_Episode activity)
    {
        this.episode = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // The bound flag is set before the null check, so it can be true while the reference is
        // null.
        episode.cacheServiceBound = true;
        if (episode.audioCacheService != null)
        {
            episode.audioCacheService.requestCacheFile("Podcast2325_cache.dat");
            if (episode.playlist != null)
            {
                // trackIndex selects the shown episode, and the status and progress lookups are
                // keyed by its URI.
                AudioItem audioItem = episode.playlist.getItem(episode.trackIndex);
                if (audioItem != null)
                {
                    String episodeUrl = audioItem.getUri();
                    episode.updateStatus(episodeUrl);
                    if (episode.audioService != null)
                    {
                        // the cached progress is only shown when the service is not on this track
                        boolean sameTrack = false;
                        // Suppose the service is on the same playlist at track 3 and this screen
                        // shows track 3. The cached value is then skipped, because
                        // EpisodeProgressTask draws progress from the service.
                        if ((episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) && (episode.audioService.getTrackIndex() == episode.trackIndex))
                            sameTrack = true;
                        if (!sameTrack)
                            episode.updateCachedProgress(episodeUrl);
                    }
                    else
                    {
                        episode.updateCachedProgress(episodeUrl);
                    }
                }
                episode.updateMenuVisibility();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        episode.cacheServiceBound = false;
        episode.audioCacheService = null;
    }
}
