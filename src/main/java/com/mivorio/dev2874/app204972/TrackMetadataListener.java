/*
 * Single callback that receives the tags a load task read.
 */
package com.mivorio.dev2874.app204972;

/**
 * Receives the tags that a MetadataLoadTask or PlaybackLoadTask read.
 */
public interface TrackMetadataListener {
    void onMetadataLoaded(TrackMetadata metadata);
}
