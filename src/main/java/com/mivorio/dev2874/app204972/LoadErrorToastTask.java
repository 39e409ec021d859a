/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained; as a Runnable
 * it can be posted to the UI thread.
 */
package com.mivorio.dev2874.app204972;

import android.widget.Toast;

final class LoadErrorToastTask
    implements Runnable
{
    final Podcast2325 podcast;

    LoadErrorToastTask(Podcast2325 activity)
    {
        this.podcast = activity;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
