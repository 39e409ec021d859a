/*
 * Robolectric tests of the playlist screen's track-info dialog and of the live stream's
 * now-playing title. They run against the in-process podcast host on port 8765, which the
 * ServiceHost rule starts before each test. Most tests start the list, choose a row's context-menu
 * item 6, expect a ProgressDialog, then wait until dialog id 3 is removed and a newer dialog
 * replaces it. They then read its TextViews through text(). Tags come from
 * ShadowMediaMetadataRetriever entries, which must be registered before startList(). Live-stream
 * statistics come from the connections that are open on the host at that moment.
 */
package com.mivorio.dev2874.app204972;

import static com.mivorio.dev2874.app204972.ServiceHost.contextMenu;
import static com.mivorio.dev2874.app204972.ServiceHost.idle;
import static com.mivorio.dev2874.app204972.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	/**
	 * Must match the host's port and the URL the app plays, because ShadowMediaPlayer and
	 * ShadowMediaMetadataRetriever key their entries by this exact string.
	 */
	static final String STREAM = "http://localhost:8765/stream";
	// rows of the expanded playlist
	static final int EPISODE_3 = 0, EPISODE_2 = 1, LIVE = 3, JINGLE = 4;
	/**
	 * The dialogs join lines with the platform separator, so expected texts are built with it
	 * rather than with "\n".
	 */
	static final String NL = System.getProperty("line.separator");

	@Rule
	public final ServiceHost host = new ServiceHost();
	Application app;
	Podcast2325 podcast;

	@Before
	public void setUp() throws Exception {
		app = host.app;
		host.startPodcastHost();
	}

	@Test
	public void liveStreamInfoShowsTheHostsListenersAndStatus() throws Exception {
		startList();
		// Holding this connection open makes the host count one current and one unique listener,
		// giving "Listeners: 1 of 1" and peak 1, while 32 and 128 are the host's MAX_LISTENERS and
		// BITRATE.
		try (InputStream listener = new URL(STREAM).openStream()) {
			Dialog info = awaitInfo(trackInfo(LIVE));
			// The item's own title, a blank line, then the host's current stream title, which
			// starts as "Live show".
			assertEquals("Live stream" + NL + NL + "Live show", text(info, R.id.title_text));
			assertEquals("Online" + NL + "Listeners: 1 of 1" + NL + "Peak listeners: 1" + NL + "Max listeners: 32" + NL
					+ "Bitrate: 128 kbps", text(info, R.id.shoutcast_text));
			assertEquals("The station, live", text(info, R.id.description_text));
			assertNull(text(info, R.id.artist_text));
		}
	}

	@Test
	public void assetAndEpisodeInfoShowTheirTagsOrElseTitleAndDescription() throws Exception {
		// The jingle is opened through a file descriptor, not a URL, so every descriptor is mapped
		// to the key "jingle.wav" that the next line registers tags under.
		DataSource.setFileDescriptorTransform((fd, offset) -> "jingle.wav");
		tags(DataSource.toDataSource("jingle.wav"), "Jingle Bells", "The Band", "Jingles", "2019");
		// Episode 2 gets no artist tag but an album artist, and the dialog is expected to show
		// that album artist in the artist field; episode 3 gets no tags, so all its tag fields
		// stay hidden.
		tags(DataSource.toDataSource("http://localhost:8765/episode2.wav"), "Winter", null, "Seasons", "2024");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://localhost:8765/episode2.wav"),
				MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Bob Example");
		startList();

		Dialog info = awaitInfo(trackInfo(JINGLE));
		// The asset shows its playlist title "Jingle", not its title tag "Jingle Bells", while
		// episodes show "Episode N: " followed by the tag title.
		assertEquals("Jingle", text(info, R.id.title_text));
		assertEquals("The Band", text(info, R.id.artist_text));
		assertEquals("Jingles", text(info, R.id.album_text));
		assertEquals("2019", text(info, R.id.year_text));
		// The Shoutcast field is hidden for anything that is not a stream.
		assertNull(text(info, R.id.shoutcast_text));
		assertEquals("A short jingle", text(info, R.id.description_text));

		info = awaitInfo(trackInfo(EPISODE_2));
		assertEquals("Episode 2: Winter", text(info, R.id.title_text));
		assertEquals("Bob Example", text(info, R.id.artist_text));
		assertEquals("Seasons", text(info, R.id.album_text));
		assertEquals("Winter walks and a guest from the radio.", text(info, R.id.description_text));

		info = awaitInfo(trackInfo(EPISODE_3));
		assertEquals("Episode 3: Spring", text(info, R.id.title_text));
		assertNull(text(info, R.id.artist_text));
		assertNull(text(info, R.id.album_text));
		assertNull(text(info, R.id.year_text));
		assertEquals("Spring plans, a new jingle and listener mail.", text(info, R.id.description_text));
	}

	@Test
	public void cancellingTheProgressCancelsTheLoad() throws Exception {
		startList();
		// Frees port 8765 so the silent socket below can bind it.
		host.stopPodcastHost();
		// a host that takes the request and does not answer
		StreamInfoTask task;
		try (ServerSocket silent = new ServerSocket(8765)) {
			// Makes accept() throw after 10 s instead of hanging if the app never connects.
			silent.setSoTimeout(10000);
			Dialog progress = trackInfo(LIVE);
			// Kept before cancelling, because currentTask is expected to be null afterwards.
			task = (StreamInfoTask) podcast.currentTask;
			// Returning from accept() proves the request is in flight, so the cancel below hits a
			// task that is blocked on the network.
			Socket request = silent.accept();
			progress.cancel();
			// Runs the main-looper work queued by the cancel before the checks.
			idle();
			assertTrue(task.isCancelled());
			assertNull(podcast.currentTask);
			assertNull(shadowOf(podcast).getDialogById(3));
			// Closing the unanswered request lets the task's blocked read end, so the task can
			// reach FINISHED.
			request.close();
		}
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		// No info or error dialog may appear after the cancel, so the cancelled progress dialog is
		// still the latest.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(podcast.showingTrackInfo);
	}

	@Test
	public void progressWithoutATrackShowsTheErrorToast() throws Exception {
		startList();
		// the progress dialog comes back (as after a restart) with no track left to load
		podcast.showDialog(3);
		idle();
		assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(podcast).getDialogById(3));
	}

	@Test
	public void playingLiveStreamsTitleAndNotificationFollowTheHost() throws Exception {
		// 86,400,000 ms (24 h) duration and no preparation delay; without a registered MediaInfo,
		// ShadowMediaPlayer cannot prepare this source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo(86400000, 0));
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Gives the service an active, connected Wi-Fi network while it plays the stream.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		host.start(AudioService.class);
		AudioService audio = host.audio;
		// A playlist that holds only the stream item, so track index 0 in the play intent is the
		// live stream.
		PlaylistBuilder builder = new PlaylistBuilder("Podcast2325/podcast_playlist_204972_2874_2325",
				Podcast2325_Episode.class.getName());
		AudioItemBuilder stream = new AudioItemBuilder();
		stream.uri = STREAM;
		stream.title = "Live stream";
		stream.sourceType = SourceType.STREAM;
		builder.items.add(stream.build());
		audio.setPlaylist(builder.build());
		audio.onStartCommand(new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_TRACK_INDEX, 0), 0, 1);
		waitFor(() -> "Live show".equals(audio.getNowPlayingText()));
		// nowPlayingBroadcasts() also clears the recorded broadcasts, so the count of 1 below
		// covers only the title change.
		assertTrue(nowPlayingBroadcasts() > 0);

		host.podcastHost.setTitle("Second song");
		// Advances to one second short of the polling interval; the title must still be the old
		// one, so no poll may happen early.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioService.streamInfoIntervalDefault - 1000));
		assertEquals("Live show", audio.getNowPlayingText());
		// The last second reaches the interval, so the next poll reads "Second song" from the
		// host.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor(() -> "Second song".equals(audio.getNowPlayingText()));
		// Exactly one broadcast for exactly one title change.
		assertEquals(1, nowPlayingBroadcasts());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertEquals("Second song", notification.extras.getString(Notification.EXTRA_TITLE));
	}

	/**
	 * Title, album and year are always registered, but artist only when it is non-null, so a null
	 * artist leaves the artist key absent.
	 */
	static void tags(DataSource source, String title, String artist, String album, String year) {
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		if (artist != null) {
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		}
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
	}

	/**
	 * Counts the recorded now-playing broadcasts, then clears them so that each call sees only the
	 * broadcasts sent since the previous one.
	 */
	int nowPlayingBroadcasts() {
		int count = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(i.getAction())) {
				count++;
			}
		}
		shadowOf(app).clearBroadcastIntents();
		return count;
	}

	/** Starts the list screen and runs the playlist manager until the feed is expanded. */
	void startList() {
		host.start(Podcast2325_PlaylistManager.class);
		podcast = host.startList().get();
	}

	/** Chooses "Track info" in the row's context menu; returns the progress dialog it shows. */
	Dialog trackInfo(int position) {
		contextMenu(podcast, position, 6);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(progress.isShowing());
		return progress;
	}

	/** Waits for the loaded info to replace the progress dialog. */
	Dialog awaitInfo(Dialog progress) throws InterruptedException {
		// Compared by identity, so the wait ends only when some other dialog has been shown after
		// the progress dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != progress);
		// removed (Robolectric's removeDialog leaves it showing)
		assertNull(shadowOf(podcast).getDialogById(3));
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		return info;
	}

	/** A shown field's text; null when the dialog hides it. */
	static String text(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		return (view.getVisibility() == View.VISIBLE) ? view.getText().toString() : null;
	}
}
