/*
 * Applies seek bar drags on the episode screen. It moves playback when the service is on this
 * episode, updates the time label, and stores the new position in the cache under the episode's
 * URL.
 */
package com.mivorio.dev2874.app204972;

import android.widget.SeekBar;

final class EpisodeSeekListener
    implements SeekBar.OnSeekBarChangeListener
{
    final Podcast2325_Episode episode;

    EpisodeSeekListener(Podcast2325_Episode activity)
    {
        this.episode = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser)
    {
        // Changes made in code, such as those from the progress task, have fromUser false and are
        // ignored, so those updates never feed back into the service or the cache.
        if ((fromUser) && (episode.audioService != null))
        {
            // only seek the service when it is playing this episode
            if ((episode.playlist != null) && (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) && (episode.audioService.getTrackIndex() == episode.trackIndex))
                episode.audioService.seekTo(progress);
            episode.setCurrentTimeText(TimeFormat.formatMillis(progress));
            if (episode.audioCacheService != null)
                episode.audioCacheService.putInt(episode.getCurrentUrl(), progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
