package com.mivorio.dev2874.app204972;

public final class CacheItemBuilder {

	/**
	 * The status starts null and source starts empty unless copied from an item.
	 */
	int position;
	DownloadStatus status;
	boolean isLoaded;
	String source = "";

	public CacheItemBuilder() {
	}

	/**
	 * The item must not be null; all four fields are copied.
	 */
	public CacheItemBuilder(CacheItem item) {
		position = item.position;
		status = item.status;
		isLoaded = item.isLoaded;
		source = item.source;
	}

	public CacheItem build() {
		return new CacheItem(this);
	}
}
