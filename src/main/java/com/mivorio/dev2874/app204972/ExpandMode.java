/*
 * Enum with a single constant, so a switch over it has exactly one case.
 */
package com.mivorio.dev2874.app204972;

/**
 * MANUAL: the feed entries are expanded by an explicit request to the playlist manager.
 */
enum ExpandMode {
    MANUAL
}
