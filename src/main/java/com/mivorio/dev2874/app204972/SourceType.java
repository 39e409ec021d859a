/*
 * Kinds of track source; of these, only STREAM counts as a live stream.
 */
package com.mivorio.dev2874.app204972;

/**
 * Where a track comes from: a remote file (URI), a file in the assets folder, a local file, a
 * live stream, or an RSS feed that is expanded into its episodes.
 */
enum SourceType {
    URI, ASSET, FILE, STREAM, FEED;

    boolean isLiveStream() {
        return this == STREAM;
    }
}
