/*
 * Holds only the prefix "video/" rather than full content types.
 */
package com.mivorio.dev2874.app204972;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of video.
 */
final class VideoContentTypes {
    static final List<String> entries = Arrays.asList("video/");
}
