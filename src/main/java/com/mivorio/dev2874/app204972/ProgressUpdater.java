/*
 * Refreshes the list activity's seek bar and current-time label from the playback service, and
 * posts updateRunnable again after one second while the service plays.
 */
package com.mivorio.dev2874.app204972;

final class ProgressUpdater
    implements Runnable
{
    final Podcast2325 podcast;

    ProgressUpdater(Podcast2325 activity)
    {
        this.podcast = activity;
    }

    @Override
    public final void run()
    {
        // Without both a service and a seek bar, nothing runs and nothing is reposted.
        if (podcast.audioService != null)
            if (podcast.seekBar != null)
            {
                int currentPosition = podcast.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time.
                if (currentPosition != -1)
                {
                    podcast.seekBar.setProgress(currentPosition);
                    podcast.showCurrentTime(TimeFormat.formatMillis(currentPosition));
                }
                else
                {
                    podcast.seekBar.setProgress(currentPosition);
                    podcast.showCurrentTime("0:00");
                }
                // repost every second while playback continues
                if (podcast.audioService.isPlaying())
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
            }
    }
}
