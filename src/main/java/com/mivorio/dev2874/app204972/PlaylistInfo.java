package com.mivorio.dev2874.app204972;

/**
 * Channel details of a parsed feed; the RSS parser keeps none.
 */
public final class PlaylistInfo
{
}
