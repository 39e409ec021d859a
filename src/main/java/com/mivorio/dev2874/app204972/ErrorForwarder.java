package com.mivorio.dev2874.app204972;

import android.media.MediaPlayer;

/**
 * Marks the wrapper ERROR first. With no listener it returns false, so MediaPlayer then calls its
 * completion listener.
 */
final class ErrorForwarder
    implements MediaPlayer.OnErrorListener {

    final MediaPlayerWrapper owner;

    ErrorForwarder(MediaPlayerWrapper mediaplayerwrapper) {
        owner = mediaplayerwrapper;
    }

    @Override
    public final boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        owner.setState(PlayerState.ERROR);
        boolean flag = false;
        if (owner.errorListener != null)
            flag = owner.errorListener.onError(mediaplayer, what, extra);
        return flag;
    }
}
