/*
 * Keeps one ActivityListener, set once at construction and read through the final field.
 */
package com.mivorio.dev2874.app204972;

/**
 * Holds the listener it was built with and declares nothing more.
 */
final class ListenerHolder
{
	final ActivityListener listener;

	ListenerHolder(ActivityListener activityListener)
	{
		listener = activityListener;
	}
}
