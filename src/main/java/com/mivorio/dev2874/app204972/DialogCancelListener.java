/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so the activity stops
 * treating track info as shown.
 */
package com.mivorio.dev2874.app204972;

import android.content.DialogInterface;

final class DialogCancelListener
    implements DialogInterface.OnCancelListener
{
    DialogCancelListener(Podcast2325 activity)
    {
        this.podcast = activity;
    }

    final Podcast2325 podcast;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        podcast.showingTrackInfo = false;
    }
}
