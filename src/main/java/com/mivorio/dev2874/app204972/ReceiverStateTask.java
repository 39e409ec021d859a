/*
 * Updates the episode screen's status from the playback service or the cache. Playing and paused
 * come from the service; otherwise the cache's stored state for the current URL is shown. The menu
 * is refreshed in every case.
 */
package com.mivorio.dev2874.app204972;

final class ReceiverStateTask
    implements Runnable
{
    final EpisodeAudioCacheServiceReceiver receiver;

    ReceiverStateTask(EpisodeAudioCacheServiceReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public final void run()
    {
        // For example, a service that is bound but stopped, with no cache service, gets no status
        // call, only the menu update.
        if (receiver.activity.audioService != null)
        {
            if (receiver.activity.audioService.isPlaying())
                receiver.activity.showStatus(DownloadStatus.PLAYING);
            else
            if (receiver.activity.audioService.isPaused())
                receiver.activity.showStatus(DownloadStatus.PAUSED);
            else
            if (receiver.activity.audioCacheService != null)
            {
                DownloadStatus value = receiver.activity.audioCacheService.getState(receiver.activity.getCurrentUrl());
                receiver.activity.showStatus(value);
            }
        }
        else
        if (receiver.activity.audioCacheService != null)
        {
            DownloadStatus value = receiver.activity.audioCacheService.getState(receiver.activity.getCurrentUrl());
            receiver.activity.showStatus(value);
        }
        receiver.activity.updateMenuVisibility();
    }
}
