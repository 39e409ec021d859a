package com.mivorio.dev2874.app204972;

/**
 * Parse options of a FeedSource; the RSS parser has none.
 */
public final class FeedOptions
{
}
