/*
 * When the view is clicked, starts playback on the episode screen with the activity's current
 * playMode.
 */
package com.mivorio.dev2874.app204972;

import android.view.View;

final class PlayClickListener
    implements View.OnClickListener
{
    final Podcast2325_Episode episode;

    PlayClickListener(Podcast2325_Episode activity)
    {
        this.episode = activity;
    }

    @Override
    public final void onClick(View v)
    {
        episode.startPlayback(episode.playMode);
    }
}
