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
        if (episode.currentTimeText != null)
        {
            // serviceBound is reused as the blink phase. True shows the label, then it flips on
            // each run.
            if (episode.serviceBound)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            episode.serviceBound = !(episode.serviceBound);
        }
    }
}
