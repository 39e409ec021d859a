/*
 * Holds three exact text content types in a fixed-size list that rejects adding or removing
 * entries.
 */
package com.mivorio.dev2874.app204972;

import java.util.Arrays;
import java.util.List;

/**
 * Content types of text pages, which carry no stream to scan for an ICY header.
 */
final class TextContentTypes {
    static final List<String> entries = Arrays.asList("text/html", "text/plain", "text/xml");
}
