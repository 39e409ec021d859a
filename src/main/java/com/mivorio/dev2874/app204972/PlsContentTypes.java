/*
 * Holds the content types taken as PLS playlists in a fixed-size list, which rejects adding or
 * removing entries.
 */
package com.mivorio.dev2874.app204972;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of PLS playlists.
 */
final class PlsContentTypes {
    static final List<String> entries = Arrays.asList("audio/x-scpls", "application/pls+xml");
}
