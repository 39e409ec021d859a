/*
 * When the dialog is cancelled, cancels the running task, resets the track-info state and removes
 * dialog 3; if no task is running, it does nothing.
 */
package com.mivorio.dev2874.app204972;

import android.content.DialogInterface;

final class LoadCancelListener
    implements DialogInterface.OnCancelListener
{
    LoadCancelListener(Podcast2325 activity)
    {
        this.podcast = activity;
    }

    final Podcast2325 podcast;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (podcast.currentTask != null)
        {
            podcast.currentTask.cancel(true);
            Podcast2325.prepareTrackInfoDialog(podcast);
            Podcast2325.resetTrackInfo(podcast);
            podcast.removeDialog(3);
        }
    }
}
