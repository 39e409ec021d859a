/*
 * Runs in the background to reconcile the cache record of each item in the activity's playlist
 * with storage and playback state, then refreshes the list on the UI thread if any record changed.
 * Completed downloads whose files cannot be reached are reset. With a playback service bound,
 * queued downloads start when online, leftover playing or streaming states become stopped, and the
 * service's current item gets its live state. doInBackground returns a Boolean that onPostExecute
 * reads.
 */
package com.mivorio.dev2874.app204972;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class LoadCacheTask extends AsyncTask
{
    public LoadCacheTask(Podcast2325 activity)
    {
        super();
        this.podcast = activity;
    }

    final Podcast2325 podcast;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean changed = false;
        // Both a playlist and a bound cache service are needed; otherwise nothing is checked and
        // false is returned.
        if ((podcast.playlist != null) && (podcast.audioCacheService != null))
        {
            String externalStoreState = Environment.getExternalStorageState();
            // Storage mounted read-only also counts, since the files only need to exist.
            boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(externalStoreState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStoreState);
            boolean online = NetworkUtil.isConnected(podcast);
            if (podcast.audioService != null)
            {
                boolean isSamePlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                // When the service is playing another playlist, the current item is
                // AudioItem.empty(), and isCurrent is also guarded by isSamePlaylist further down.
                AudioItem currentItem = isSamePlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                int itemCount = podcast.playlist.size();
                changed = false;

                // isCancelled is checked before each item, so a cancel stops the loop between
                // items and the changed flag gathered so far is still returned.
                for(int i = 0;i <itemCount && !isCancelled();i++)
                {
                    AudioItem playlistItem = podcast.playlist.getItem(i);
                    if(playlistItem != null)
                    {
                        String itemKey = playlistItem.getUri();
                        boolean isCurrent = playlistItem.isSameAs(currentItem);
                        if(podcast.audioCacheService.contains(itemKey))
                        {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(itemKey);
                            // a completed download whose file is no longer reachable is reset
                            if(cacheItem.isComplete() && !(externalStorageAvailable && podcast.hasCachedFile(itemKey)))
                            {
                                podcast.audioCacheService.putBoolean(itemKey, false);
                                changed = true;
                            }
                            DownloadStatus downloadStatus = cacheItem.getStatus();
                            // A queued item is started only while online, and only if it is
                            // downloadable and not already complete.
                            if(online && downloadStatus == DownloadStatus.QUEUED)
                            {
                                if(playlistItem.isDownloadable() && !cacheItem.isComplete())
                                {
                                    podcast.audioCacheService.startDownload(playlistItem.getUri(), false, false);
                                }
                            } else if (((downloadStatus == DownloadStatus.PLAYING) || (downloadStatus == DownloadStatus.STREAMING))
                                    && (!isSamePlaylist || !isCurrent))
                            {
                                // A record still marked playing or streaming for an item the
                                // service is not on is set to stopped.
                                podcast.audioCacheService.putState(itemKey, DownloadStatus.STOPPED);
                                changed = true;
                            }
                        }

                        // mirror the service's playback state on the current item
                        if(isSamePlaylist && isCurrent)
                        {
                            // A playing service writes STREAMING or PLAYING depending on
                            // isStreaming, and a paused one writes PAUSED; any other state leaves
                            // the record unchanged.
                            if(podcast.audioService.isPlaying())
                            {
                                if(podcast.audioService.isStreaming())
                                {
                                    podcast.audioCacheService.putState(itemKey, DownloadStatus.STREAMING);
                                    changed = true;
                                } else
                                {
                                    podcast.audioCacheService.putState(itemKey, DownloadStatus.PLAYING);
                                    changed = true;
                                }
                            } else if(podcast.audioService.isPaused())
                            {
                                podcast.audioCacheService.putState(itemKey, DownloadStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                int itemCount = podcast.playlist.size();
                changed = false;
                // Without a playback service only the file check runs, and download and playback
                // states are left alone.
                for(int i = 0;i < itemCount && !isCancelled();i++)
                {
                    AudioItem playlistItem = podcast.playlist.getItem(i);
                    if(playlistItem != null)
                    {
                        String itemKey = playlistItem.getUri();
                        if(podcast.audioCacheService.contains(itemKey)
                                && podcast.audioCacheService.getItem(itemKey).isComplete()
                                && !(externalStorageAvailable && podcast.hasCachedFile(itemKey)))
                        {
                            podcast.audioCacheService.putBoolean(itemKey, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(podcast.playlist != null)
            {
                AudioCacheService cacheService = podcast.audioCacheService;
            }
        }
        // The result is boxed so the untyped AsyncTask can pass it to onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // If the task was cancelled, the refresh is skipped.
        if(!isCancelled())
            if(changed.booleanValue())
            {
                ListAdapter listAdapter = podcast.getListAdapter();
                if(listAdapter != null)
                    ((BaseAdapter)listAdapter).notifyDataSetChanged();
            }
    }
}
