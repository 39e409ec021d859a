/*
 * Collects playlist fields and tracks, then produces a Playlist whose track list is fixed. Setters
 * chain. addTracks or fromResources fill the track list and fetch feeds inline, so they block the
 * calling thread until every feed is read. build checks the failed and cancelled flags before
 * creating the playlist. The volatile parsing, building and cancelled flags let another thread
 * watch progress and stop the work.
 */
package com.mivorio.dev2874.app204972;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. addTracks expands each FEED entry into the feed's episodes, fetched over
 * HTTP on the calling thread; a feed that cannot be fetched or parsed makes build() return null.
 * cancelBuilder stops a running addTracks from another thread.
 */
final class PlaylistBuilder {

	/**
	 * These fields are package-visible because Playlist reads them and PlaylistSerializer fills
	 * items directly.
	 */
	String id = "";
	String folder = "";
	String title = "";
	String description = "";
	String className = "";
	PlaybackMode playMode = PlaybackMode.STREAM;
	long timestamp;
	ExpandMode expandMode = ExpandMode.MANUAL;
	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	final List<AudioItem> items = new ArrayList<AudioItem>();

	private volatile boolean parsing;
	private volatile boolean building;
	private volatile boolean cancelled;
	private boolean failed;

	/**
	 * The context's activity owns the playlist until setDetailActivity names another one.
	 */
	PlaylistBuilder(Context context) {
		// Uses the runtime class of the context, so an Activity passed here names itself.
		className = context.getClass().getName();
	}

	PlaylistBuilder(String id, String className) {
		setName(id);
		this.className = className;
	}

	/**
	 * The name is the id; the part before '/' is the assets folder.
	 */
	PlaylistBuilder setName(String name) {
		id = name;
		int slash = name.indexOf('/');
		// "Podcast2325/podcast_playlist" gives folder "Podcast2325"; a name without '/' gives an
		// empty folder.
		folder = (slash >= 0) ? name.substring(0, slash) : "";
		return this;
	}

	String getId() {
		return id;
	}

	PlaylistBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	PlaylistBuilder setPlayMode(PlaybackMode playMode) {
		this.playMode = playMode;
		return this;
	}

	PlaylistBuilder setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		return this;
	}

	PlaylistBuilder setExpandMode(ExpandMode expandMode) {
		this.expandMode = expandMode;
		return this;
	}

	PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	PlaylistBuilder setDetailActivity(String className) {
		this.className = className;
		return this;
	}

	/**
	 * Adds the tracks configured in the podcast arrays.
	 */
	PlaylistBuilder fromResources(Context context) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(R.array.Podcast2325_track_files),
				resources.getStringArray(R.array.Podcast2325_track_titles),
				resources.getStringArray(R.array.Podcast2325_track_descriptions),
				resources.getStringArray(R.array.Podcast2325_track_types));
	}

	/**
	 * The arrays are parallel; the types are SourceType names. A FEED entry is replaced by the
	 * episodes of the feed at its url, in feed order.
	 */
	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		building = true;
		// The loop stops at the first cancel or failed feed and keeps the tracks added so far, but
		// build then returns null anyway.
		for (int i = 0; (i < files.length) && !cancelled && !failed; i++) {
			// valueOf throws IllegalArgumentException for a name that is not a SourceType
			// constant, and the other three arrays must be at least as long as files.
			SourceType type = SourceType.valueOf(trackTypes[i]);
			if (type == SourceType.FEED) {
				addFeed(files[i], titles[i]);
			} else {
				AudioItemBuilder item = new AudioItemBuilder();
				item.uri = files[i];
				item.title = titles[i];
				item.description = descriptions[i];
				item.sourceType = type;
				items.add(item.build());
			}
		}
		building = false;
		return this;
	}

	private void addFeed(String url, String feedTitle) {
		FeedSource feedSource = new RssFeedSource(this);
		try {
			HttpURLConnection connection = HttpHelper.openConnection(url,
					"application/rss+xml, application/xml, text/xml", null, 30000, 60000);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				InputStream in = connection.getInputStream();
				byte[] buffer = new byte[8192];
				int count;
				// The whole feed is buffered in memory before parsing; a cancel between reads
				// stops the download.
				while (!cancelled && (count = in.read(buffer)) != -1) {
					body.write(buffer, 0, count);
				}
				in.close();
			} finally {
				connection.disconnect();
			}
			// A cancelled download returns without setting failed; build still returns null
			// through the cancelled flag.
			if (cancelled) {
				return;
			}
			// parsing is true while parse runs, so isParsing tells another thread that the work is
			// inside the parser.
			parsing = true;
			FeedResult result = feedSource.parse(new ByteArrayInputStream(body.toByteArray()),
					feedTitle, url, null, null, "");
			parsing = false;
			// A feed is accepted only when parsing succeeded and hasMore reports nothing left; its
			// entries then take the place of the FEED entry.
			if (result.ok && !feedSource.hasMore()) {
				items.addAll(feedSource.getEntries());
			} else {
				failed = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			failed = true;
		}
	}

	boolean isParsing() {
		return parsing;
	}

	boolean isBuilding() {
		return building;
	}

	void cancelBuilder() {
		// Only sets the flag; running loops see it at their next check. It is never cleared, so
		// this builder stays cancelled.
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Null when a feed failed or the build was cancelled. The timestamp defaults to now.
	 */
	Playlist build() {
		if (failed || cancelled) {
			return null;
		}
		// A timestamp of 0 means none was set, so the current time in milliseconds is used; a
		// loaded playlist keeps its saved timestamp.
		if (timestamp == 0L) {
			timestamp = System.currentTimeMillis();
		}
		return new Playlist(this);
	}
}
