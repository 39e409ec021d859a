/*
 * Describes one track as an immutable value, built once from an AudioItemBuilder or from a Parcel.
 * Its source type decides how AudioService plays it: assets open from the app package,
 * downloadable URIs can play from the cache, and live streams bypass the cache. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them, and the source type
 * travels by enum name.
 */
package com.mivorio.dev2874.app204972;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is also the key of the track in the download cache; the
 * duration is kept in milliseconds and reported in seconds.
 */
public final class AudioItem implements Parcelable {

	public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

	/**
	 * Built once from a default builder and shared, so empty() returns the same instance on every
	 * call.
	 */
	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	final String uri;
	final String title;
	final String artist;
	final SourceType sourceType;
	final String album;
	final String genre;
	final String artUrl;
	final int durationMs;
	final String description;
	final String date;

	AudioItem(AudioItemBuilder builder) {
		uri = builder.uri;
		title = builder.title;
		artist = builder.artist;
		sourceType = builder.sourceType;
		album = builder.album;
		genre = builder.genre;
		artUrl = builder.artUrl;
		durationMs = builder.durationMs;
		description = builder.description;
		date = builder.date;
	}

	AudioItem(Parcel source) {
		uri = source.readString();
		title = source.readString();
		artist = source.readString();
		// A name that SourceType does not know makes valueOf throw.
		sourceType = SourceType.valueOf(source.readString());
		album = source.readString();
		genre = source.readString();
		artUrl = source.readString();
		durationMs = source.readInt();
		description = source.readString();
		date = source.readString();
	}

	static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * True when both are null or both have the same uri.
	 */
	static boolean isSame(AudioItem a, AudioItem b) {
		// The reference check covers two nulls; a null a with a non-null b gives false.
		return (a == b) || ((a != null) && a.isSameAs(b));
	}

	boolean isSameAs(AudioItem other) {
		// Only uri is compared, so items with different titles but the same uri count as the same
		// track; this item's uri must be non-null.
		return (other != null) && uri.equals(other.uri);
	}

	String getUri() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getDescription() {
		return description;
	}

	/**
	 * The publication date as the feed gave it; DateParser reads it.
	 */
	String getDate() {
		return date;
	}

	/**
	 * In seconds.
	 */
	int getDuration() {
		// Integer division truncates, so 61999 ms reports as 61.
		return durationMs / 1000;
	}

	SourceType getTrackType() {
		return sourceType;
	}

	boolean isAsset() {
		return sourceType == SourceType.ASSET;
	}

	boolean isLocalFile() {
		return sourceType == SourceType.FILE;
	}

	boolean isLocal() {
		// Every type other than ASSET and FILE counts as remote, live streams included.
		return isAsset() || isLocalFile();
	}

	boolean isRemote() {
		return !isLocal();
	}

	/**
	 * Assets and live streams play as they are, never through the download cache.
	 */
	boolean isDirectPlay() {
		return isAsset() || sourceType.isLiveStream();
	}

	boolean isStreamOnly() {
		return sourceType.isLiveStream();
	}

	/**
	 * A remote file that the cache can download.
	 */
	boolean isDownloadable() {
		return sourceType == SourceType.URI;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(artist);
		// sourceType must be set before parcelling, because its name is written here.
		dest.writeString(sourceType.name());
		dest.writeString(album);
		dest.writeString(genre);
		dest.writeString(artUrl);
		dest.writeInt(durationMs);
		dest.writeString(description);
		dest.writeString(date);
	}
}
