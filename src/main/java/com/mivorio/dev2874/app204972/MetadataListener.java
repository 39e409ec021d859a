package com.mivorio.dev2874.app204972;

/**
 * A class implementing this interface can be notified of song
 * metadata for the stream that's playing.
 */
public interface MetadataListener {
    /**
     * title is the stream title; both arguments are "" when nothing was found.
     */
    void onMetadata(String title, String station);
}
