/*
 * Order settings for playing a playlist: sequential, shuffle or random.
 */
package com.mivorio.dev2874.app204972;

enum ShuffleMode {
    SEQUENTIAL, SHUFFLE, RANDOM
}
