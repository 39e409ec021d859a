/*
 * Scrolls the track-info view to the saved vertical offset trackInfoScrollY, which is read when
 * the task runs, not when it is built.
 */
package com.mivorio.dev2874.app204972;

import android.widget.ScrollView;

final class ScrollToOffsetTask
    implements Runnable
{
    final ScrollView scrollView;

    ScrollToOffsetTask(Podcast2325 activity, ScrollView scrollView)
    {
        this.podcast = activity;
        this.scrollView = scrollView;
    }

    final Podcast2325 podcast;

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
