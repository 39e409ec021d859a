/*
 * Refreshes the episode screen's seek bar and time label from the playback service. While the
 * service plays, it schedules episode.seekUpdateTask one second later.
 */
package com.mivorio.dev2874.app204972;

final class EpisodeProgressTask
    implements Runnable
{
    final Podcast2325_Episode episode;

    EpisodeProgressTask(Podcast2325_Episode activity)
    {
        this.episode = activity;
    }

    @Override
    public final void run()
    {
        boolean update = false;
        // This needs a seek bar and a service that is playing or paused; otherwise no follow-up
        // run is posted.
        if ((episode.seekBar != null) && (episode.audioService != null) && (episode.audioService.isPlaying() || episode.audioService.isPaused()))
        {
            // only follow the service when it is on this episode's track
            if ((episode.playlist != null) && (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) && (episode.audioService.getTrackIndex() == episode.trackIndex))
                update = true;

            if (update)
            {
                int currentPosition = episode.audioService.getPosition();
                // A position of zero or below, such as -1, resets the bar to 0 and shows 0:00
                // rather than a negative time.
                if (currentPosition > 0)
                {
                    episode.seekBar.setProgress(currentPosition);
                    episode.setCurrentTimeText(TimeFormat.formatMillis(currentPosition));
                }
                else
                {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }
            // When paused, the display updates once and nothing is reposted; only a playing
            // service keeps the updates going.
            if (episode.audioService.isPlaying())
                episode.seekBar.postDelayed(episode.seekUpdateTask, 1000);
        }
    }
}
