package com.mivorio.dev2874.app204972;

import android.view.View;

final class PlayClickListener
    implements View.OnClickListener
{
    final Podcast2325_Episode episode;

    private PlayClickListener(Podcast2325_Episode activity)
    {
        this.episode = activity;
    }

    /**
     * The byte argument is ignored and only selects this constructor.
     */
    PlayClickListener(Podcast2325_Episode activity, byte primFld)
    {
        this(activity);
    }

    @Override
    public final void onClick(View v)
    {
        episode.pausePlayback();
    }
}
