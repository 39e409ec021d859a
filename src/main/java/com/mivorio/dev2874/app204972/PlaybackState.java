package com.mivorio.dev2874.app204972;

/**
 * Indicates the playback state of the player.
 */
enum PlaybackState {
    /**
     * Declaration order fixes each constant's ordinal().
     */
    Stopped,
    Preparing,
    Playing,
    Paused;
}
