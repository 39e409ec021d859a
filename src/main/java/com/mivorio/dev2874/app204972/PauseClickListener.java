/*
 * A click on the view it is attached to pauses playback on the episode screen held since
 * construction.
 */
package com.mivorio.dev2874.app204972;

import android.view.View;

final class PauseClickListener
    implements View.OnClickListener
{
    final Podcast2325_Episode episode;

    PauseClickListener(Podcast2325_Episode activity)
    {
        this.episode = activity;
    }

    @Override
    public final void onClick(View v)
    {
        episode.pausePlayback();
    }
}
