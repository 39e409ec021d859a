/*
 * Parses the RSS bytes event by event. It builds one AudioItemBuilder per item and adds it to
 * entries when the item closes. parse first clears earlier results, so entries and hasMore always
 * describe the last call. Between events the loop checks the builder's cancel flag. A parse or
 * read error leaves result.ok false but keeps the items already read.
 */
package com.mivorio.dev2874.app204972;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of an RSS 2.0 feed with an XmlPullParser. Each item with an enclosure becomes
 * a URI track: the enclosure url, title, description, pubDate, itunes:duration and the item's
 * author (itunes:author or author). The channel title is the album. Items without an enclosure
 * have nothing to play and are left out.
 */
final class RssFeedSource implements FeedSource {

	private final PlaylistBuilder builder;
	/**
	 * Filled by parse and returned as is by getEntries, so callers hold the same list that the
	 * next parse clears.
	 */
	private final List<AudioItem> entries = new ArrayList<AudioItem>();
	private boolean more;

	RssFeedSource(PlaylistBuilder builder) {
		this.builder = builder;
	}

	@Override
	public FeedResult parse(ByteArrayInputStream inputStream, String channelTitle, String channelLink, String encoding,
			FeedOptions options, String channelCategory) {
		reset();
		FeedResult result = new FeedResult();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, encoding);
			AudioItemBuilder item = null;
			int event = parser.getEventType();
			// stops early when the builder is cancelled; hasMore() then tells of the unread rest
			while (event != XmlPullParser.END_DOCUMENT && !builder.isCancelled()) {
				String name = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("item".equals(name)) {
						item = new AudioItemBuilder();
						// Every item gets the channel title as its album before its own tags are
						// read.
						item.album = channelTitle;
					} else if (item != null) {
						if ("enclosure".equals(name)) {
							String url = parser.getAttributeValue(null, "url");
							if (url != null) {
								item.uri = url.trim();
							}
						} else if ("title".equals(name)) {
							item.title = parser.nextText().trim();
						} else if ("description".equals(name)) {
							item.description = parser.nextText().trim();
						} else if ("pubDate".equals(name)) {
							item.date = parser.nextText().trim();
						} else if ("duration".equals(name)) {
							// Seconds become milliseconds; for example "1:02:03" gives 3723 and so
							// 3723000, and an unreadable duration gives 0.
							item.durationMs = parseDuration(parser.nextText()) * 1000;
						} else if ("author".equals(name)) {
							item.artist = parser.nextText().trim();
						}
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
					// Only items whose enclosure URL is non-empty are kept; the builder is dropped
					// either way.
					if (item.uri.length() > 0) {
						entries.add(item.build());
					}
					item = null;
				}
				event = parser.next();
			}
			// True only when the loop stopped before the end of the document, which here means the
			// builder was cancelled.
			more = (event != XmlPullParser.END_DOCUMENT);
			result.ok = true;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Seconds from "H:MM:SS", "MM:SS" or a plain number of seconds; 0 when unreadable.
	 */
	private static int parseDuration(String text) {
		int seconds = 0;
		try {
			for (String part : text.trim().split(":")) {
				// Each colon-separated part shifts the earlier total by 60: "12:05" gives 12*60+5
				// = 725. "abc" or an empty part gives 0.
				seconds = seconds * 60 + Integer.parseInt(part.trim());
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}

	@Override
	public boolean hasMore() {
		return more;
	}

	@Override
	public List getEntries() {
		return entries;
	}

	@Override
	public void reset() {
		entries.clear();
		more = false;
	}
}
