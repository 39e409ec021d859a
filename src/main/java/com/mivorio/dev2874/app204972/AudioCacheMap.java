/*
 * Keeps an in-memory index of cache entries keyed by episode URL. Each CacheItem is immutable, so
 * every setter copies the item into a CacheItemBuilder, changes one field and puts the rebuilt
 * item back. Only putItem and putState compare the old and new status and call the single
 * listener, so changes to position, the loaded flag or the source notify nobody. The map moves
 * between services as a Parcelable, AudioCacheSaver writes it to disk, and the cache folder
 * travels with it.
 */
package com.mivorio.dev2874.app204972;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: one CacheItem per episode URL, the cache folder on external storage, and a
 * listener told of every state change.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Package-visible so the loader and saver can fill and read entries directly, bypassing the
	 * setters and the listener.
	 */
	final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	final String cacheFolder;
	private CacheListener listener;

	/**
	 * The folder is resolved from the external storage root here, while a map rebuilt from a
	 * parcel keeps the sender's folder.
	 */
	public AudioCacheMap() {
		cacheFolder = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mivorio.dev2874.app204972/cache").getAbsolutePath();
	}

	AudioCacheMap(Parcel in) {
		cacheFolder = in.readString();
		// Reads what writeToParcel wrote: the folder, then the count, then that many key and item
		// pairs.
		for (int i = in.readInt(); i > 0; i--) {
			String key = in.readString();
			items.put(key, CacheItem.CREATOR.createFromParcel(in));
		}
	}

	/**
	 * Copying the stored item lets a setter change one field and keep the others; an unknown key
	 * starts from a fresh builder.
	 */
	private CacheItemBuilder edit(String key) {
		CacheItem item = items.get(key);
		return (item != null) ? new CacheItemBuilder(item) : new CacheItemBuilder();
	}

	private void notifyState(String key, DownloadStatus oldState, DownloadStatus newState) {
		// A write that does not change the state notifies nobody; putting PLAYING over PLAYING,
		// for example, is silent.
		if (oldState != newState && listener != null) {
			listener.onStateChanged(key, newState);
		}
	}

	@Override
	public String getCacheFolder() {
		return cacheFolder;
	}

	@Override
	public boolean isCached(String key) {
		// An unknown key reads as CacheItem.empty(), so its answer comes from the empty item's
		// isComplete.
		return getItem(key).isComplete();
	}

	@Override
	public void addListener(CacheListener listener) {
		// Only one listener is held, so each call replaces the previous one.
		this.listener = listener;
	}

	@Override
	public void putItem(String key, int position, DownloadStatus state) {
		// Read before the write so the change is measured against the old state, which is NONE for
		// a new key.
		DownloadStatus oldState = getState(key);
		CacheItemBuilder builder = edit(key);
		builder.position = position;
		builder.status = state;
		items.put(key, builder.build());
		notifyState(key, oldState, state);
	}

	@Override
	public CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		return (item != null) ? item : CacheItem.empty();
	}

	@Override
	public boolean contains(String key) {
		return items.containsKey(key);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		CacheItemBuilder builder = edit(key);
		builder.isLoaded = value;
		items.put(key, builder.build());
	}

	@Override
	public String getString(String key) {
		return getItem(key).source;
	}

	@Override
	public void putString(String key, String value) {
		CacheItemBuilder builder = edit(key);
		builder.source = value;
		items.put(key, builder.build());
	}

	/**
	 * The saved position, or -1 for a URL the cache does not hold.
	 */
	@Override
	public int getInt(String key) {
		CacheItem item = items.get(key);
		return (item != null) ? item.position : -1;
	}

	@Override
	public void putInt(String key, int value) {
		CacheItemBuilder builder = edit(key);
		builder.position = value;
		items.put(key, builder.build());
	}

	@Override
	public String getPath(String fileName) {
		return new File(cacheFolder, fileName).getAbsolutePath();
	}

	@Override
	public void putState(String key, DownloadStatus state) {
		DownloadStatus oldState = getState(key);
		CacheItemBuilder builder = edit(key);
		builder.status = state;
		items.put(key, builder.build());
		notifyState(key, oldState, state);
	}

	/**
	 * The local file in the cache folder that the download of this URL is saved to.
	 */
	@Override
	public String getCacheFilePath(String key) {
		// The name is guessed from the URL alone, with no content disposition or MIME type, so two
		// URLs that give the same guessed name share one path.
		return getPath(URLUtil.guessFileName(key, null, null));
	}

	@Override
	public DownloadStatus getState(String key) {
		DownloadStatus state = getItem(key).getStatus();
		// A null status, as a new item or an empty saved name has, reads as NONE.
		return (state != null) ? state : DownloadStatus.NONE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cacheFolder);
		// The count comes first so the parcel constructor knows how many pairs to read.
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			dest.writeString(entry.getKey());
			entry.getValue().writeToParcel(dest, flags);
		}
	}
}
