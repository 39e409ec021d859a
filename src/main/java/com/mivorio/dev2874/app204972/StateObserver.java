/*
 * Empty interface; MediaPlayerWrapper keeps one in a private field and only ever tests it for
 * null.
 */
package com.mivorio.dev2874.app204972;

public interface StateObserver
{
}
