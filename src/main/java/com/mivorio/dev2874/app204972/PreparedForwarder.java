/*
 * Passes MediaPlayer's prepared event to its wrapper. The state moves from PREPARING to PREPARED
 * before the optional user prepared listener runs, so that listener can already call start.
 */
package com.mivorio.dev2874.app204972;

import android.media.MediaPlayer;

final class PreparedForwarder
    implements MediaPlayer.OnPreparedListener {

    final MediaPlayerWrapper owner;

    PreparedForwarder(MediaPlayerWrapper wrapper) {
        owner = wrapper;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        owner.setState(PlayerState.PREPARED);
        if (owner.preparedListener != null)
            owner.preparedListener.onPrepared(player);
    }
}
