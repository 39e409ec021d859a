/*
 * Holds one screen's tracks with its modes, playback state and current position, and can travel
 * between components as a Parcelable. The track list is fixed after construction; only the current
 * track, the shuffle and repeat modes and the playback state change. advance and previous move the
 * current index according to the repeat mode. isSamePlaylist compares ids only, while matches also
 * compares the tracks and the position.
 */
package com.mivorio.dev2874.app204972;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of a screen with the playing position. The id is the playlist's name, for example
 * "Podcast2325/podcast_playlist"; the part before '/' is the assets folder of its ASSET tracks.
 * The class name is the activity that shows a track.
 */
public final class Playlist implements Parcelable {

	public static final Parcelable.Creator CREATOR = new PlaylistCreator();

	private final String id;
	private final String folder;
	private final String title;
	private final String description;
	private final String className;
	private final PlaybackMode playMode;
	private final long timestamp;
	private final ExpandMode expandMode;
	private ShuffleMode shuffleMode;
	private RepeatMode repeatMode;
	private int currentTrack = -1;
	private PlaybackState playbackState = PlaybackState.Stopped;
	private final List<AudioItem> items;

	Playlist(PlaylistBuilder builder) {
		id = builder.id;
		folder = builder.folder;
		title = builder.title;
		description = builder.description;
		className = builder.className;
		playMode = builder.playMode;
		timestamp = builder.timestamp;
		expandMode = builder.expandMode;
		shuffleMode = builder.shuffleMode;
		repeatMode = builder.repeatMode;
		// The builder's list is copied, so later changes to the builder do not reach this
		// playlist.
		items = new ArrayList<AudioItem>(builder.items);
	}

	/**
	 * A playlist read from a file by the serializer.
	 */
	Playlist(PlaylistSerializer serializer, Context context) {
		// The context is not read; all fields come from the serializer's builder.
		this(serializer.builder);
	}

	Playlist(Parcel parcel) {
		id = parcel.readString();
		folder = parcel.readString();
		title = parcel.readString();
		description = parcel.readString();
		className = parcel.readString();
		// Fields are read in exactly the order writeToParcel writes them. Enums travel as their
		// names, so a renamed constant makes valueOf throw here.
		playMode = PlaybackMode.valueOf(parcel.readString());
		timestamp = parcel.readLong();
		expandMode = ExpandMode.valueOf(parcel.readString());
		shuffleMode = ShuffleMode.valueOf(parcel.readString());
		repeatMode = RepeatMode.valueOf(parcel.readString());
		currentTrack = parcel.readInt();
		playbackState = PlaybackState.valueOf(parcel.readString());
		items = parcel.createTypedArrayList(AudioItem.CREATOR);
	}

	/**
	 * Whether the configured tracks hold a feed that has to be expanded into its episodes.
	 */
	static boolean isExpandable(Context context) {
		// A single FEED entry among the configured track types is enough to make the tracks
		// expandable.
		for (String type : context.getResources().getStringArray(R.array.Podcast2325_track_types)) {
			if (SourceType.FEED.name().equals(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Nothing is checked: every playlist is built complete by PlaylistBuilder.
	 */
	static void validate() {
	}

	String getId() {
		return id;
	}

	String getFolder() {
		return folder;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	String getClassName() {
		return className;
	}

	/**
	 * The package part of the class name.
	 */
	String getOwnerPackage() {
		int dot = className.lastIndexOf('.');
		// "com.example.Foo" gives "com.example"; a name with no dot, or with only a leading one,
		// is returned whole.
		return (dot > 0) ? className.substring(0, dot) : className;
	}

	PlaybackMode getPlayMode() {
		return playMode;
	}

	long getTimestamp() {
		return timestamp;
	}

	ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	void setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	PlaybackState getPlaybackState() {
		return playbackState;
	}

	void setPlaybackState(PlaybackState playbackState) {
		this.playbackState = playbackState;
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return (index >= 0) && (index < items.size());
	}

	/**
	 * Null for an index outside the playlist.
	 */
	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getItemUri(int index) {
		AudioItem item = getItem(index);
		return (item != null) ? item.getUri() : null;
	}

	int indexOfItem(AudioItem item) {
		// Uses the items' equals, as List.indexOf does; the result is -1 when the item is absent.
		return items.indexOf(item);
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// Returns the first track whose uri equals the given one, or -1 when none matches.
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * -1 when no track is current.
	 */
	int getCurrentTrack() {
		return currentTrack;
	}

	void setCurrentTrack(int currentTrack) {
		this.currentTrack = currentTrack;
	}

	boolean isCurrentTrack(int index) {
		return currentTrack == index;
	}

	AudioItem getCurrentItem() {
		return getItem(currentTrack);
	}

	/**
	 * Moves to the next track and returns it. A completed track (AUTOMATIC) is repeated in
	 * ONE_TRACK mode; past the last track ALL_TRACKS starts again at the first, otherwise a
	 * manual step stays on the last track and an automatic one returns -1 (the end).
	 */
	int advance(AdvanceMode mode) {
		if (items.isEmpty()) {
			return -1;
		}
		// A finished track is replayed only when one is current; with no current track the step
		// falls through to track 0.
		if ((mode == AdvanceMode.AUTOMATIC) && (repeatMode == RepeatMode.ONE_TRACK) && (currentTrack != -1)) {
			return currentTrack;
		}
		int next = currentTrack + 1;
		// With 3 tracks and current 2, next is 3. ALL_TRACKS wraps to 0, a manual step stays on 2,
		// and an automatic step returns -1 without changing currentTrack.
		if (next >= items.size()) {
			if (repeatMode == RepeatMode.ALL_TRACKS) {
				next = 0;
			} else if (mode == AdvanceMode.AUTOMATIC) {
				return -1;
			} else {
				next = items.size() - 1;
			}
		}
		currentTrack = next;
		return next;
	}

	/**
	 * Moves to the previous track and returns it; before the first track ALL_TRACKS goes on
	 * with the last one, otherwise it stays on the first.
	 */
	int previous() {
		if (items.isEmpty()) {
			return -1;
		}
		int prev = currentTrack - 1;
		// With no current track (-1), prev is -2, so a step back lands on the last track under
		// ALL_TRACKS and on the first otherwise.
		if (prev < 0) {
			prev = (repeatMode == RepeatMode.ALL_TRACKS) ? items.size() - 1 : 0;
		}
		currentTrack = prev;
		return prev;
	}

	/**
	 * Same id, whatever the tracks.
	 */
	boolean isSamePlaylist(Playlist other) {
		return (other != null) && id.equals(other.id);
	}

	/**
	 * Same id, same tracks and the same current track.
	 */
	boolean matches(Playlist other) {
		// Sizes are compared first so that the loop below can index both lists by the same i.
		if (!isSamePlaylist(other) || (currentTrack != other.currentTrack) || (items.size() != other.items.size())) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameAs(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(folder);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(className);
		dest.writeString(playMode.name());
		dest.writeLong(timestamp);
		dest.writeString(expandMode.name());
		dest.writeString(shuffleMode.name());
		dest.writeString(repeatMode.name());
		dest.writeInt(currentTrack);
		dest.writeString(playbackState.name());
		// The order here must match the Parcel constructor; items go last as a typed list.
		dest.writeTypedList(items);
	}
}
