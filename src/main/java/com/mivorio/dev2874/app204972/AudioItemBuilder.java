/*
 * Mutable builder for AudioItem; new builders start with empty strings, URI source type and zero
 * duration, and build passes the builder itself to the AudioItem constructor.
 */
package com.mivorio.dev2874.app204972;

public final class AudioItemBuilder {

	String uri = "";
	String title = "";
	String artist = "";
	SourceType sourceType = SourceType.URI;
	String album = "";
	String genre = "";
	String artUrl = "";
	int durationMs = 0;
	String description = "";
	String date = "";

	public AudioItemBuilder() {
	}

	/**
	 * Copies every field from an existing item, which must not be null, so callers can change one
	 * field and rebuild.
	 */
	public AudioItemBuilder(AudioItem item) {
		uri = item.uri;
		title = item.title;
		artist = item.artist;
		sourceType = item.sourceType;
		album = item.album;
		genre = item.genre;
		artUrl = item.artUrl;
		durationMs = item.durationMs;
		description = item.description;
		date = item.date;
	}

	public AudioItem build() {
		return new AudioItem(this);
	}
}
