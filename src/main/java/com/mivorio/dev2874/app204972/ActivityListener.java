/*
 * The owner field is final, so the screen it refers to cannot change after construction.
 */
package com.mivorio.dev2874.app204972;

/**
 * Holds the screen it was built with and declares nothing more.
 */
final class ActivityListener
{
	final Podcast2325 owner;

	ActivityListener(Podcast2325 podcast)
	{
		owner = podcast;
	}
}
