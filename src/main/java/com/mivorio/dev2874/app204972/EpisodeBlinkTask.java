/*
 * Flips the episode screen's current-time label between visible and invisible each time it runs,
 * so a blink needs the caller to run it repeatedly.
 */
package com.mivorio.dev2874.app204972;

import android.view.View;

final class EpisodeBlinkTask
    implements Runnable
{
    final Podcast2325_Episode episode;

    EpisodeBlinkTask(Podcast2325_Episode activity)
    {
        this.episode = activity;
    }

    @Override
    public final void run()
    {
        // When the label is not set, nothing happens and the phase stays as it was.
        if (episode.currentTimeText != null)
        {
            // True shows the label, then the blink phase flips on each run.
            if (episode.blinkVisible)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            episode.blinkVisible = !(episode.blinkVisible);
        }
    }
}
