package com.mivorio.dev2874.app204972;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Obtained once from the context given to the constructor.
     */
    AudioManager audioManager;
    FocusListener listener;

    public AudioFocusHelper(Context ctx, FocusListener listener) {
        this.audioManager = (AudioManager) ctx
                .getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    /**
     * Requests gaining audio focus. Input is the focus hint (one of
     * AudioManager.AUDIOFOCUS_GAIN or AUDIOFOCUS_GAIN_TRANSIENT or
     * AUDIOFOCUS_GAIN_TRANSIENT_CAN_DUCK. Returns true if focus is granted.
     */
    public boolean requestFocus(int focusHint) {
        // Focus is requested for STREAM_MUSIC; any result other than GRANTED, including delayed,
        // returns false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
                .requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusHint);
    }

    /**
     * Abandons audio focus. Returns true if focus is abandoned.
     */
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager
                .abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // With no listener, every focus change is ignored; the if covers the whole switch.
        if (listener != null)
            // react to the change in focus
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                this.listener.onFocusGained();
                break;
            // Permanent and transient loss both report false, meaning no ducking.
            case AudioManager.AUDIOFOCUS_LOSS:
                this.listener.onDuckOrLoss(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                this.listener.onDuckOrLoss(false);
                break;
            // Only this case allows ducking; unlisted focus values are ignored.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                this.listener.onDuckOrLoss(true);
                break;
            }
    }
}
