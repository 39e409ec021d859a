/*
 * Robolectric tests of the podcast list screen and its playlist manager. ServiceHost stands in for
 * the system, and only the playlist manager intent service is present. Each test starts the list,
 * with or without the local podcast host serving the feed, and then checks three things: the
 * manager broadcasts recorded on the application, the rows the list shows, and the playlist file
 * in app storage. broadcasts() clears what it reads, so each call returns only what arrived since
 * the previous call. stopList followed by startList is how a test leaves and reopens the screen.
 */
package com.mivorio.dev2874.app204972;

import static com.mivorio.dev2874.app204972.ServiceHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * Prefix of the manager's action names; broadcasts() cuts this plus "broadcast." (10 chars),
	 * so an action ending in "broadcast.PLAYLIST_SAVED" reads as "PLAYLIST_SAVED".
	 */
	static final String M = "com.mivorio.dev2874.app204972.Podcast2325.PlaylistManager.";
	static final String FILE = "Podcast2325_playlist.json";
	/**
	 * Titles in the order the list shows them after the stub feed is expanded: three episodes,
	 * then the live stream and the jingle.
	 */
	static final List<String> EXPANDED = Arrays.asList("Episode 3: Spring", "Episode 2: Winter", "Episode 1: Hello",
			"Live stream", "Jingle");

	@Rule
	public final ServiceHost host = new ServiceHost();
	Application app;
	ActivityController<Podcast2325> list;

	@Before
	public void setUp() {
		// no audio or cache service is there: their binds fail
		host.start(Podcast2325_PlaylistManager.class);
		app = host.app;
	}

	Podcast2325 startList() {
		list = host.startList();
		return list.get();
	}

	void stopList() {
		// host.run() afterwards delivers what the screen started while closing; its save shows up
		// as the first PLAYLIST_SAVED at the next broadcasts() call.
		list.pause().stop().destroy();
		host.run();
	}

	List<String> rows() {
		ListView lv = list.get().getListView();
		List<String> titles = new ArrayList<String>();
		// The adapter is checked on every pass, so a list that never got an adapter yields an
		// empty list rather than failing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			titles.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(android.R.id.text1)).getText()
					.toString());
		}
		return titles;
	}

	List<String> broadcasts() {
		List<String> seen = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (i.getAction().startsWith(M + "broadcast.")) {
				String status = i.getStringExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.STATUS");
				// Keeps the part after "broadcast." and appends the STATUS extra when present,
				// e.g. "PLAYLIST_NOT_LOADED NOT_FOUND".
				seen.add(i.getAction().substring(M.length() + 10) + (status != null ? " " + status : ""));
			}
		}
		// Clearing here is what lets a test call broadcasts() just to drop earlier broadcasts.
		shadowOf(app).clearBroadcastIntents();
		return seen;
	}

	/** The action view of the refresh item in the action bar: the progress while expanding, else none. */
	View refreshActionView() {
		// Read by reflection from the private field, so renaming refreshMenuItem in the screen
		// breaks this helper.
		MenuItem refresh = ReflectionHelpers.getField(list.get(), "refreshMenuItem");
		return refresh.getActionView();
	}

	@Test
	public void firstStartExpandsTheFeedAndListsEveryTrack() throws Exception {
		host.startPodcastHost();
		startList();

		// No file exists on first start, so the load reports NOT_FOUND; the feed is then expanded
		// from the host and the result saved.
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
		assertEquals(EXPANDED, rows());
		// No action view means the progress shown during expansion has been removed again.
		assertNull(refreshActionView());
		assertTrue(app.getFileStreamPath(FILE).exists());
	}

	@Test
	public void savedPlaylistLoadsFreshWithoutTheHostAndStaleOneIsExpandedAgain() throws Exception {
		host.startPodcastHost();
		startList();
		host.stopPodcastHost();
		// Drops the first start's broadcasts so the next assertion sees only the reopen.
		broadcasts();

		stopList();
		startList();
		// The first SAVED comes from closing the screen; the fresh file then loads even though the
		// host is down, and is saved again.
		assertEquals(Arrays.asList("PLAYLIST_SAVED", "PLAYLIST_LOADED", "PLAYLIST_SAVED"), broadcasts());
		assertEquals(EXPANDED, rows());

		stopList();
		File file = app.getFileStreamPath(FILE);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// Backdating the saved timestamp by two days makes the file stale for the next start.
		json.put("timestamp", System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS);
		Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
		host.startPodcastHost();
		startList();
		// A stale file is not used; with the host back up, the feed is expanded again and saved.
		assertEquals(Arrays.asList("PLAYLIST_SAVED", "PLAYLIST_NOT_LOADED STALE", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"),
				broadcasts());
		assertEquals(EXPANDED, rows());
		json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// The new save carries a current timestamp, so it is well under an hour old.
		assertTrue(System.currentTimeMillis() - json.getLong("timestamp") < DateUtils.HOUR_IN_MILLIS);
	}

	@Test
	public void refreshExpandsAgainAndHidesItsProgress() throws Exception {
		host.startPodcastHost();
		Podcast2325 podcast = startList();
		broadcasts();

		// The click shows the progress right away; the expansion itself only runs when host.run()
		// delivers the intent.
		podcast.getWindow().getDecorView().findViewById(R.id.refresh).performClick();
		assertNotNull(refreshActionView());
		host.run();

		assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
		assertNull(refreshActionView());
		assertEquals(EXPANDED, rows());
	}

	@Test
	public void missingHostEndsInErrorExpandingAndHidesTheProgress() {
		Podcast2325 podcast = startList();
		// With no podcast host, the first start finds no file and then fails to expand.
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND", "ERROR ERROR_EXPANDING"), broadcasts());

		podcast.getWindow().getDecorView().findViewById(R.id.refresh).performClick();
		assertNotNull(refreshActionView());
		host.run();
		// Refresh fails the same way, the manager's status stays ERROR_EXPANDING, and no file is
		// ever written.
		assertEquals(Arrays.asList("ERROR ERROR_EXPANDING"), broadcasts());
		assertEquals(CacheStatus.ERROR_EXPANDING, Podcast2325_PlaylistManager.getStatus(app));
		assertNull(refreshActionView());
		assertEquals(0, rows().size());
		assertFalse(app.getFileStreamPath(FILE).exists());
	}

	@Test
	public void tappingAnEpisodeOpensItsScreenAndNewIntentAndGotoShowAnother() throws Exception {
		host.startPodcastHost();
		Podcast2325 podcast = startList();
		// with nothing playing, the list's next button moves the current track to the first row
		podcast.findViewById(R.id.next).performClick();
		ListView lv = podcast.getListView();
		// Row 0 is the current track after the next click, and tapping it starts the episode
		// screen.
		shadowOf(lv).performItemClick(0);
		Intent started = shadowOf(podcast).getNextStartedActivity();
		assertEquals(Podcast2325_Episode.class.getName(), started.getComponent().getClassName());

		// startEpisode passes the intent through a parcel, as the system would.
		ActivityController<Podcast2325_Episode> screen = host.startEpisode(started);
		Podcast2325_Episode episode = screen.get();
		assertEquals("Episode 3: Spring", text(episode, R.id.title_text));
		// The track position is shown one-based out of the playlist's five tracks.
		assertEquals("1 of 5", text(episode, R.id.track_text));
		long published = DateParser.parse("Mon, 03 Jun 2024 09:30:00 +0000").getTime();
		assertEquals(1717407000000L, published);
		// The date line is compared with a relative span computed against the current time, so the
		// check holds whenever the test runs.
		assertEquals(DateUtils.getRelativeTimeSpanString(published, System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString(),
				text(episode, R.id.date_text));
		assertEquals("Spring plans, a new jingle and listener mail.", text(episode, R.id.description_text));
		// A duration of an hour or more is shown with hours; the shorter episode below shows only
		// minutes and seconds.
		assertEquals("1:02:03", text(episode, R.id.time_total));

		Intent other = new Intent(started);
		// Index 2 is the third track, so the same screen instance switches to "3 of 5".
		other.putExtra("TRACK_INDEX", 2);
		screen.newIntent(ServiceHost.throughParcel(other));
		assertEquals("Episode 1: Hello", text(episode, R.id.title_text));
		assertEquals("3 of 5", text(episode, R.id.track_text));
		assertEquals("12:34", text(episode, R.id.time_total));

		// The item is read by reflection from the private field; choosing it returns the screen to
		// the current track set by the next click.
		MenuItem gotoCurrent = ReflectionHelpers.getField(episode, "gotoTrackItem");
		episode.onOptionsItemSelected(gotoCurrent);
		assertEquals("Episode 3: Spring", text(episode, R.id.title_text));
		assertEquals("1 of 5", text(episode, R.id.track_text));
	}

	@Test
	public void feedItemsWithoutEnclosureAreLeftOutAndBadDatesKeptAsGiven() {
		// The first item has no enclosure and must be left out; the second has an unparseable date
		// and a 5:07 duration.
		String feed = "<rss><channel><title>C</title><item><title>No audio</title><pubDate>yesterday</pubDate></item>"
				+ "<item><title>A</title><pubDate>someday</pubDate><enclosure url='http://h/a.mp3'/>"
				+ "<itunes:duration xmlns:itunes='http://www.itunes.com/dtds/podcast-1.0.dtd'>5:07</itunes:duration>"
				+ "</item></channel></rss>";
		RssFeedSource source = new RssFeedSource(new PlaylistBuilder("P/p", ""));
		FeedResult result = source.parse(new ByteArrayInputStream(feed.getBytes()), "Show", "", null, null, "");

		assertTrue(result.ok);
		assertEquals(1, source.getEntries().size());
		AudioItem item = (AudioItem) source.getEntries().get(0);
		assertEquals("http://h/a.mp3", item.getUri());
		// 5:07 becomes 5 * 60 + 7 = 307 seconds.
		assertEquals(307, item.getDuration());
		// The unparsed date text is kept as given, and DateParser returns null for it.
		assertEquals("someday", item.getDate());
		assertNull(DateParser.parse(item.getDate()));

		// Malformed XML makes the parse report failure rather than throw.
		assertFalse(source.parse(new ByteArrayInputStream("<rss><item></rss>".getBytes()), "", "", null, null, "").ok);
	}

	@Test
	public void cancelledLoadIsReportedAndKeepsNoPlaylist() throws Exception {
		Playlist saved = new PlaylistBuilder("Podcast2325/p", "").addTracks(new String[] { "a.wav" },
				new String[] { "A" }, new String[] { "" }, new String[] { "ASSET" }).build();
		// The manager is driven directly, so onHandleIntent runs on the test thread without a
		// worker looper.
		IntentServiceController<Podcast2325_PlaylistManager> controller =
				Robolectric.buildIntentService(Podcast2325_PlaylistManager.class).create();
		Podcast2325_PlaylistManager manager = controller.get();
		manager.onHandleIntent(new Intent(M + "action.SAVE")
				.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.PLAYLIST", saved)
				.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.FILENAME", FILE));
		assertEquals(CacheStatus.SAVED, Podcast2325_PlaylistManager.getStatus(app));

		// The cancel goes through onStartCommand before the load is handled, so the load that
		// follows ends as CANCELLED_LOADING.
		manager.onStartCommand(new Intent(M + "action.CANCEL"), 0, 1);
		manager.onHandleIntent(new Intent(M + "action.LOAD")
				.putExtra("com.mivorio.dev2874.app204972.PlaylistManager.extra.FILENAME", FILE));
		// Runs what was posted to the main looper before the recorded broadcasts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("PLAYLIST_SAVED", "ERROR CANCELLED_LOADING"), broadcasts());
		controller.destroy();
	}
}
