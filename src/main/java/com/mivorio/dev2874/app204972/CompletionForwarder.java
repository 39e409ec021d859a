/*
 * Passes MediaPlayer completion to its wrapper. The wrapper's state becomes PLAYBACK_COMPLETED
 * first, and then the optional user completion listener runs.
 */
package com.mivorio.dev2874.app204972;

import android.media.MediaPlayer;

final class CompletionForwarder
    implements MediaPlayer.OnCompletionListener {

    final MediaPlayerWrapper owner;

    CompletionForwarder(MediaPlayerWrapper wrapper) {
        owner = wrapper;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        // The state is set before the listener runs, so a listener that queries the wrapper
        // already sees PLAYBACK_COMPLETED.
        owner.setState(PlayerState.PLAYBACK_COMPLETED);
        if (owner.completionListener != null)
            owner.completionListener.onCompletion(player);
    }
}
