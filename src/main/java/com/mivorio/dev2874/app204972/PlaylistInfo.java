package com.mivorio.dev2874.app204972;

/**
 * Channel details of a parsed feed; the playlist takes its own title and description from the
 * resources, so nothing is kept here.
 */
public final class PlaylistInfo
{
}
