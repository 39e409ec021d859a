/*
 * Clears the activity's showingTrackInfo flag on a press of any dialog button; the which argument
 * is ignored.
 */
package com.mivorio.dev2874.app204972;

import android.content.DialogInterface;

final class DialogClickListener
    implements DialogInterface.OnClickListener
{
    final Podcast2325 podcast;

    DialogClickListener(Podcast2325 activity)
    {
        this.podcast = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        podcast.showingTrackInfo = false;
    }
}
