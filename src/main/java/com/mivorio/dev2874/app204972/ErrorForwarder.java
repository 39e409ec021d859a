/*
 * Passes MediaPlayer errors to its wrapper. The state becomes ERROR, then the optional user error
 * listener runs, and its answer is returned to MediaPlayer.
 */
package com.mivorio.dev2874.app204972;

import android.media.MediaPlayer;

final class ErrorForwarder
    implements MediaPlayer.OnErrorListener {

    final MediaPlayerWrapper owner;

    ErrorForwarder(MediaPlayerWrapper wrapper) {
        owner = wrapper;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        owner.setState(PlayerState.ERROR);
        // With no user listener set, the error is reported to MediaPlayer as not handled (false).
        boolean handled = false;
        if (owner.errorListener != null)
            handled = owner.errorListener.onError(player, what, extra);
        return handled;
    }
}
