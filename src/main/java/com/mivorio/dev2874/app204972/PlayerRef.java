/*
 * Holds a fixed reference to one MediaPlayerWrapper, given at construction.
 */
package com.mivorio.dev2874.app204972;

public final class PlayerRef
{
	final MediaPlayerWrapper owner;
	
	public PlayerRef(MediaPlayerWrapper wrapper)
	{
		owner = wrapper;
	}

}
