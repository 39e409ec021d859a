/*
 * Key-based cache storage: per-key download state and items, typed boolean, string and int values,
 * file paths, the cache folder, and change listeners.
 */
package com.mivorio.dev2874.app204972;

public interface CacheStore {
	String getCacheFolder();
	boolean isCached(String key);
	void addListener(CacheListener listener);
	void putItem(String key, int position, DownloadStatus state);
	CacheItem getItem(String key);
	boolean contains(String key);
	void putBoolean(String key, boolean value);
	String getString(String key);
	void putString(String key, String value);
	int getInt(String key);
	void putInt(String key, int value);
	String getPath(String key);
	void putState(String key, DownloadStatus state);
	String getCacheFilePath(String key);
	DownloadStatus getState(String key);
}
