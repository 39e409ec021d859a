package com.mivorio.dev2874.app204972;

import android.view.View;

final class BlinkTask
    implements Runnable
{
    final Podcast2325 podcast;

    BlinkTask(Podcast2325 activity)
    {
        this.podcast = activity;
    }

    @Override
    public final void run()
    {
        // toggles the current time label's visibility on each run
        if (podcast.currentTimeView != null)
        {
            // blinkVisible is the blink phase. True shows the label, then the phase flips.
            if (podcast.blinkVisible)
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            else
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            podcast.blinkVisible = !(podcast.blinkVisible);
        }
    }
}
