/*
 * A Runnable that releases one MediaPlayer on whichever thread runs it. Clearing the reference
 * makes any later run do nothing.
 */
package com.mivorio.dev2874.app204972;

import android.media.MediaPlayer;

final class MediaReleaser
    implements Runnable
{

    MediaReleaser(MediaPlayer player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        if(player != null)
        {
            player.release();
            player = null;
        }
    }

    private MediaPlayer player;
}
