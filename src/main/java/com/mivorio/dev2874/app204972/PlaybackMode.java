/*
 * Package-private enum with two constants, STREAM and DOWNLOAD_AND_PLAY.
 */
package com.mivorio.dev2874.app204972;

enum PlaybackMode {
    STREAM, DOWNLOAD_AND_PLAY
}
