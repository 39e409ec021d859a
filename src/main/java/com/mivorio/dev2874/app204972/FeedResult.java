/*
 * Holds one parse outcome: the playlist info, the parsed items and a success flag.
 */
package com.mivorio.dev2874.app204972;

import java.util.List;

public final class FeedResult
{
    public PlaylistInfo info;
    public List items;

    public boolean ok;
}
