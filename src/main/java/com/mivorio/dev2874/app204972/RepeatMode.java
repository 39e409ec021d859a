/*
 * Repeat settings for a playlist: none, one track, or all tracks.
 */
package com.mivorio.dev2874.app204972;

enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
