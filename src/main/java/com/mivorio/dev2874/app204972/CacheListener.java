/*
 * Callback receiving a cache key and its new download status.
 */
package com.mivorio.dev2874.app204972;

public interface CacheListener {
	void onStateChanged(String key, DownloadStatus newState);
}
