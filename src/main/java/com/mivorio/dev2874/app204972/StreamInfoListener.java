/*
 * Single callback, run on the main thread, that always receives a non-null StreamInfo.
 */
package com.mivorio.dev2874.app204972;

/**
 * Receives the stream info that a StreamInfoTask loaded; StreamInfo.empty() when it could not.
 */
public interface StreamInfoListener {
    void onResult(StreamInfo streamInfo);
}
