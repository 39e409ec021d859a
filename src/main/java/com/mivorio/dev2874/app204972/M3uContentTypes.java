/*
 * Lists lowercase content-type prefixes that HttpHelper.matchesAny can test a connection against.
 */
package com.mivorio.dev2874.app204972;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of M3U playlists.
 */
final class M3uContentTypes {
    static final List<String> entries = Arrays.asList("audio/x-mpegurl", "audio/mpegurl", "application/vnd.apple.mpegurl");
}
