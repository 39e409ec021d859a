/*
 * Defines a feed parser: parse turns raw bytes, channel details and options into a FeedResult, and
 * other calls check for more entries, fetch entries and reset state.
 */
package com.mivorio.dev2874.app204972;

import java.io.ByteArrayInputStream;
import java.util.List;

public interface FeedSource
{
    FeedResult parse(ByteArrayInputStream inputStream, String channelTitle, String channelLink, String encoding,
                     FeedOptions options, String channelCategory);

    boolean hasMore();
    List getEntries();

    void reset();
}
