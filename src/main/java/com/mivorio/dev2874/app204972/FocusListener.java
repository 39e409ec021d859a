/*
 * Receives audio-focus changes; onDuckOrLoss gets true only when the loss permits ducking.
 */
package com.mivorio.dev2874.app204972;

public interface FocusListener {
    void onDuckOrLoss(boolean duckMode);

    void onFocusGained();

}
