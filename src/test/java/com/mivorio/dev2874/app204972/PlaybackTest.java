/*
 * Drives playback through the episode and list screens with ServiceHost, against ShadowMediaPlayer
 * sources whose durations and events setUp fixes. A four-item playlist of two URI episodes, a live
 * stream and an asset is handed to episode screens directly and to the list through a faked
 * PLAYLIST_LOADED broadcast. Time passes only when idleFor advances the main looper, so positions,
 * clock text and track ends follow those steps, and host.run then delivers queued work and
 * broadcasts. The last tests check the player command and state table and MediaPlayerWrapper's
 * refusal of commands outside it.
 */
package com.mivorio.dev2874.app204972;

import static com.mivorio.dev2874.app204972.ServiceHost.contextMenu;
import static com.mivorio.dev2874.app204972.ServiceHost.idle;
import static com.mivorio.dev2874.app204972.ServiceHost.menu;
import static com.mivorio.dev2874.app204972.ServiceHost.row;
import static com.mivorio.dev2874.app204972.ServiceHost.text;
import static com.mivorio.dev2874.app204972.ServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	static final String P = "com.mivorio.dev2874.app204972.";
	/**
	 * EP1 and EP2 are URI episodes of 60 and 20 seconds; STREAM is live and ASSET is reached
	 * through a file descriptor.
	 */
	static final String EP1 = "http://localhost:8765/episode1.wav";
	static final String EP2 = "http://localhost:8765/episode2.wav";
	static final String STREAM = "http://localhost:8765/stream";
	static final String ASSET = "jingle.wav";
	// the list's context menu actions
	static final int STREAM_IT = 14, PLAY = 15, PAUSE = 16, STOP = 17, REWIND = 18;

	@Rule
	public final ServiceHost host = new ServiceHost();
	Application app;
	AudioCacheService cache;
	AudioService audio;
	Playlist playlist;

	@Before
	public void setUp() {
		app = host.app;
		// the device's decoder: what each source holds
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EP1), new MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EP2), new MediaInfo(20000, 0));
		MediaInfo live = new MediaInfo(-1, 0);
		live.events.clear(); // a live stream never completes: nothing happens till far ahead
		// The lone info event at Integer.MAX_VALUE keeps the stream going for any time the tests
		// can idle.
		live.scheduleInfoAtOffset(Integer.MAX_VALUE, 1, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), live);
		// Any source opened from a file descriptor resolves to ASSET, so the asset item finds the
		// 3000 ms info registered next.
		DataSource.setFileDescriptorTransform((fd, offset) -> ASSET);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ASSET), new MediaInfo(3000, 0));

		// The playlist manager is not started here, which is why list() sends its broadcast
		// itself.
		host.start(AudioService.class, AudioCacheService.class);
		cache = host.cache;
		audio = host.audio;

		PlaylistBuilder builder = new PlaylistBuilder("Podcast2325/podcast_playlist_204972_2874_2325",
				Podcast2325_Episode.class.getName());
		builder.items.add(item(EP1, "Episode 1", SourceType.URI, 60000));
		builder.items.add(item(EP2, "Episode 2", SourceType.URI, 20000));
		builder.items.add(item(STREAM, "Live", SourceType.STREAM, 0));
		builder.items.add(item(ASSET, "Jingle", SourceType.ASSET, 0));
		// Item indexes 0 to 3 in this order are what episode(), row and the track-index assertions
		// refer to.
		playlist = builder.build();
	}

	static AudioItem item(String uri, String title, SourceType type, int durationMs) {
		AudioItemBuilder b = new AudioItemBuilder();
		b.uri = uri;
		b.title = title;
		b.sourceType = type;
		b.durationMs = durationMs;
		return b.build();
	}

	void idleFor(int ms) {
		// Advances the main looper's clock; the shadow player's position moves with it, so 3000 ms
		// here reads as "0:03".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	Podcast2325_Episode episode(int index) {
		return host.startEpisode(playlist, index).get();
	}

	static void click(android.app.Activity a, int id) {
		// performClick would act on a hidden view too, so the button must first be shown.
		assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		a.findViewById(id).performClick();
	}

	@Test
	public void episodeScreenPlaysPausesSeeksAndStops() {
		Podcast2325_Episode episode = episode(0);
		// Episode 0 is EP1 with no cached file, so its status reads Streaming.
		click(episode, R.id.play);
		host.run();

		assertEquals(PlaybackState.Playing, audio.getState());
		assertEquals("Streaming", text(episode, R.id.status_text));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
		assertEquals("1:00", text(episode, R.id.time_total));
		idleFor(3000);
		assertEquals("0:03", text(episode, R.id.time_current));

		SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
		// The listener is called directly with fromUser true, as a drag to 30000 ms would.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
		host.run();
		assertPosition(30000);

		click(episode, R.id.pause);
		host.run();
		assertEquals(PlaybackState.Paused, audio.getState());
		assertEquals("Paused", text(episode, R.id.status_text));
		// Pausing stores the position in the cache under the track's URL, within 100 ms.
		assertEquals(30000, cache.getInt(EP1), 100);
		View time = episode.findViewById(R.id.time_current);
		idleFor(500);
		int first = time.getVisibility();
		idleFor(500);
		// Two readings 500 ms apart must differ: the paused time blinks.
		assertTrue(first != time.getVisibility());

		click(episode, R.id.play);
		host.run();
		assertEquals(PlaybackState.Playing, audio.getState());
		assertEquals(View.VISIBLE, time.getVisibility());
		idleFor(2000);
		// Resumed at 30000, 2000 ms more gives 32 seconds, "0:32".
		assertEquals("0:32", text(episode, R.id.time_current));

		menu(episode, R.id.stop);
		host.run();
		assertEquals(PlaybackState.Stopped, audio.getState());
		// Stop resets both the clock text and the seek bar to zero.
		assertEquals("0:00", text(episode, R.id.time_current));
		assertEquals(0, bar.getProgress());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void episodeScreenPlaysTheDownloadedFileAndResumesAtTheSavedPosition() {
		String file = "/sdcard/Podcast2325/episode2.wav";
		// The file path gets its own 20000 ms info so the player can prepare the local copy.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(20000, 0));
		cache.putString(EP2, file);
		cache.putBoolean(EP2, true);
		cache.putState(EP2, DownloadStatus.DOWNLOADED);
		cache.putInt(EP2, 7000);

		ActivityController<Podcast2325_Episode> screen = host.startEpisode(playlist, 1);
		Podcast2325_Episode episode = screen.get();
		// Marked cached and downloaded at 7000 ms, the entry makes the screen open at "0:07"
		// before any play.
		assertEquals("0:07", text(episode, R.id.time_current));
		click(episode, R.id.play);
		host.run();
		// The data source is the cached file, not the EP2 URL.
		assertEquals(DataSource.toDataSource(file), shadowOf(audio.playerController.mediaPlayer).getDataSource());
		assertPosition(7000);
		assertEquals("Playing", text(episode, R.id.status_text));

		menu(episode, R.id.rewind);
		host.run();
		assertPosition(0);
		assertEquals("0:00", text(episode, R.id.time_current));
		idleFor(4000);
		click(episode, R.id.pause);
		host.run();
		// From 0 after rewind, 4000 ms of play is saved on pause.
		assertEquals(4000, cache.getInt(EP2), 100);

		// the app ends and starts again: the saved position is where Play resumes
		View time = episode.findViewById(R.id.time_current);
		screen.pause().stop().destroy();
		int shown = time.getVisibility();
		idleFor(500);
		assertEquals("the paused time stops blinking with its screen", shown, time.getVisibility());
		// Replacing the audio service leaves only the cache holding the position.
		host.audioController.destroy();
		audio = host.startAudio();
		episode = episode(1);
		assertEquals("0:04", text(episode, R.id.time_current));
		click(episode, R.id.play);
		host.run();
		assertEquals(PlaybackState.Playing, audio.getState());
		// The new service resumes at the 4000 ms the cache kept.
		assertPosition(4000);
	}

	@Test
	public void episodeScreenOpenedWithoutATrackHidesDeleteAndOffersOnlyPlay() {
		// Only the playlist is passed, with no track index.
		Podcast2325_Episode episode = host.startEpisode(new Intent(app, Podcast2325_Episode.class)
				.putExtra("PLAYLIST", playlist)).get();
		MenuBuilder options = new MenuBuilder(episode);
		episode.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
		episode.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, options);
		assertFalse(options.findItem(R.id.delete).isVisible());
		ContextMenuBuilder menu = new ContextMenuBuilder(episode);
		episode.onCreateContextMenu(menu, episode.findViewById(R.id.play), null);
		assertEquals(1, menu.size());
		// Without a track the context menu holds PLAY alone.
		assertEquals(PLAY, menu.getItem(0).getItemId());
	}

	/** The shadow player's clock runs on while the test's looper work takes a few milliseconds. */
	void assertPosition(int expected) {
		assertEquals(expected, audio.getPosition(), 100);
	}

	Podcast2325 list() {
		Podcast2325 podcast = host.startList().get();
		// what the playlist manager broadcasts once the playlist is loaded
		app.sendBroadcast(new Intent(P + "Podcast2325.PlaylistManager.broadcast.PLAYLIST_LOADED")
				.putExtra(P + "PlaylistManager.extra.PLAYLIST", playlist));
		host.run();
		return podcast;
	}

	@Test
	public void listButtonsAndContextMenuActOnTheChosenRow() {
		Podcast2325 podcast = list();
		click(podcast, R.id.play);
		host.run();
		assertEquals(PlaybackState.Playing, audio.getState());
		assertEquals(0, audio.getTrackIndex());
		assertEquals("Streaming", row(podcast, 0));
		click(podcast, R.id.next);
		host.run();
		assertEquals(1, audio.getTrackIndex());
		// Row status follows the playing track: row 0 reads Stopped once next moves play to row 1.
		assertEquals("Stopped", row(podcast, 0));
		assertEquals("Streaming", row(podcast, 1));
		click(podcast, R.id.prev);
		host.run();
		assertEquals(0, audio.getTrackIndex());
		idleFor(2000);
		click(podcast, R.id.pause);
		host.run();
		assertEquals("Paused", row(podcast, 0));
		click(podcast, R.id.play);
		host.run();
		assertEquals(PlaybackState.Playing, audio.getState());
		// Paused after 2000 ms on track 0, then played again from the same spot.
		assertPosition(2000);
		click(podcast, R.id.stop);
		host.run();
		assertEquals(PlaybackState.Stopped, audio.getState());

		contextMenu(podcast, 1, STREAM_IT);
		host.run();
		assertEquals(1, audio.getTrackIndex());
		assertEquals(PlaybackState.Playing, audio.getState());
		idleFor(3000);
		// While track 1 plays, row 0 does not offer PAUSE.
		assertFalse(contextMenu(podcast, 0, -1).contains(PAUSE));
		contextMenu(podcast, 1, PAUSE);
		host.run();
		assertEquals(PlaybackState.Paused, audio.getState());
		contextMenu(podcast, 1, REWIND);
		host.run();
		assertPosition(0);
		// Rewinding a paused track also sets its saved position to 0.
		assertEquals(0, cache.getInt(EP2));

		menu(podcast, R.id.goto_current_track);
		// goto_current_track starts an activity; the test starts it from the recorded intent and
		// checks it shows paused "Episode 2".
		Podcast2325_Episode episode = host.startEpisode(shadowOf(podcast).getNextStartedActivity()).get();
		assertEquals("Episode 2", text(episode, R.id.title_text));
		assertEquals("Paused", text(episode, R.id.status_text));

		contextMenu(podcast, 1, STOP);
		host.run();
		assertEquals(PlaybackState.Stopped, audio.getState());
	}

	@Test
	public void repeatModeDecidesWhatFollowsTheEndOfATrack() {
		Podcast2325 podcast = list();
		menu(podcast, R.id.repeat_mode_single);
		// Track 3 is the 3000 ms jingle, so 3500 ms of idling passes its end.
		contextMenu(podcast, 3, PLAY);
		host.run();
		idleFor(3500);
		host.run();
		assertEquals(3, audio.getTrackIndex());
		assertEquals(PlaybackState.Playing, audio.getState());

		// the repeat box steps on from the saved mode: ONE_TRACK, ALL_TRACKS, OFF, ONE_TRACK ...
		click(podcast, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, podcast.getSavedRepeatMode());
		idleFor(3500);
		host.run();
		// In ALL_TRACKS the end of the last track, index 3, moves on to index 0.
		assertEquals(0, audio.getTrackIndex());
		assertEquals(PlaybackState.Playing, audio.getState());

		click(podcast, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, podcast.getSavedRepeatMode());
		contextMenu(podcast, 3, PLAY);
		host.run();
		idleFor(3500);
		host.run();
		assertEquals(3, audio.getTrackIndex());
		// With OFF the end of track 3 stops playback and stays on index 3.
		assertEquals(PlaybackState.Stopped, audio.getState());

		menu(podcast, R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, podcast.getSavedRepeatMode());
		// Under ALL_TRACKS next from index 3 wraps to 0 and prev from 0 wraps back to 3.
		click(podcast, R.id.next);
		host.run();
		assertEquals(0, audio.getTrackIndex());
		click(podcast, R.id.prev);
		host.run();
		assertEquals(3, audio.getTrackIndex());
	}

	@Test
	public void liveStreamAndAssetTrackPlayFromTheEpisodeScreen() {
		// Index 2 is the live stream, which plays without ending and marks its cache entry
		// STREAMING.
		Podcast2325_Episode episode = episode(2);
		click(episode, R.id.play);
		host.run();
		assertEquals(PlaybackState.Playing, audio.getState());
		assertTrue(audio.isStreaming());
		assertEquals("Streaming", text(episode, R.id.status_text));
		assertEquals(DownloadStatus.STREAMING, cache.getState(STREAM));

		episode.showTrack(3);
		// Item id 15 is PLAY in the list constants above, chosen here from the episode screen for
		// track 3.
		episode.onContextItemSelected(new RoboMenuItem(15));
		host.run();
		assertEquals(PlaybackState.Playing, audio.getState());
		assertEquals(3, audio.getTrackIndex());
		assertFalse(audio.isStreaming());
		// The asset's 3000 ms duration comes from the descriptor transform set in setUp.
		assertEquals(3000, audio.getDuration());
		assertEquals("Playing", text(episode, R.id.status_text));
		assertEquals("0:03", text(episode, R.id.time_total));
	}

	@Test
	public void broadcastsReachBothScreensTheNotificationShowsTheTitleAndAPlayerErrorShowsTheErrorStatus() {
		// The error sits 6000 ms into EP2's media time.
		ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(EP2)).scheduleErrorAtOffset(6000, 1, 0);
		Podcast2325 podcast = list();
		Podcast2325_Episode episode = episode(0);
		click(episode, R.id.play);
		host.run();
		// Play started on the episode screen also shows on the list's row.
		assertEquals("Streaming", row(podcast, 0));
		Notification notification = shadowOf(audio).getLastForegroundNotification();
		assertEquals("Episode 1", notification.extras.getString(Notification.EXTRA_TITLE));

		click(podcast, R.id.next);
		host.run();
		assertEquals("Episode 2", text(episode, R.id.title_text));
		assertEquals("Streaming", text(episode, R.id.status_text));
		assertEquals("Episode 2", shadowOf(audio).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
		idleFor(5000);
		// Rewinding at 5000 ms moves playback back to 0, so the error is reached only during the
		// 7000 ms idle below, not 1000 ms after.
		contextMenu(podcast, 1, REWIND);
		host.run();
		assertEquals("0:00", text(episode, R.id.time_current));

		// a player error
		idleFor(7000);
		assertEquals(PlaybackState.Stopped, audio.getState());
		// The list shows the error string as its track title, while the episode screen shows Error
		// as its status.
		assertEquals(app.getString(R.string.error_accessing_audio_file), text(podcast, R.id.track_title));
		assertEquals("Error", text(episode, R.id.status_text));
	}

	@Test
	public void thePlayingFilesTitleTagBecomesTheNowPlayingTitleAndAnUntaggedAssetKeepsItsOwn() throws Exception {
		// Only EP1 carries a title tag; the asset is untagged.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(EP1),
				MediaMetadataRetriever.METADATA_KEY_TITLE, "Owl tag title");
		Podcast2325 podcast = list();
		click(podcast, R.id.play);
		host.run();
		// The tag is read in the background, so the now-playing text is polled.
		waitFor(() -> "Owl tag title".equals(audio.getNowPlayingText()));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Owl tag title", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));

		contextMenu(podcast, 3, PLAY);
		host.run();
		// A null metadataTask means the asset's tag lookup is over and its own title stays.
		waitFor(() -> audio.metadataTask == null);
		assertEquals(3, audio.getTrackIndex());
		assertEquals("Jingle", audio.getNowPlayingText());
		assertEquals("Jingle", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void pauseWhileTheAudioFocusIsRefusedPausesTheWaitingTrack() {
		AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The next focus request fails, so the track is set to play but the player waits without
		// starting.
		shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		cache.putInt(EP1, 5000);
		Podcast2325 podcast = list();
		contextMenu(podcast, 0, STREAM_IT);
		host.run();
		assertEquals(PlaybackState.Playing, audio.getState());
		assertFalse(audio.playerController.isPlaying());

		click(podcast, R.id.pause);
		host.run();
		assertEquals(PlaybackState.Paused, audio.getState());
		assertEquals("Paused", row(podcast, 0));
		// The pause leaves the saved 5000 ms untouched.
		assertEquals(5000, cache.getInt(EP1));
	}

	@Test
	public void playerCommandsAreAllowedInMediaPlayersValidStates() {
		// states: IDLE ERROR INITIALIZED PREPARING PREPARED STARTED STOPPED PLAYBACK_COMPLETED PAUSED RELEASING RELEASED
		String[] table = {
				"NONE                 ...........",
				"SET_DATA_SOURCE      x..........",
				"PREPARE_ASYNC        ..x...x....",
				"START                ....xx.xx..",
				"PAUSE                .....x.xx..",
				"STOP                 ....xxxxx..",
				"SEEK_TO              ....xx.xx..",
				"SET_VOLUME           x.x.xxxxx..",
				"SET_LOOPING          x.x.xxxxx..",
				"RESET                xxxxxxxxx..",
				"RELEASE              xxxxxxxxx..",
				"IS_PLAYING           x.x.xxxxx..",
				"GET_CURRENT_POSITION x.x.xxxxx..",
				"GET_DURATION         ....xxxxx.." };
		// Each row pairs a command, in PlayerCommand declaration order, with a mark per
		// PlayerState in the header comment's order.
		StringBuilder tracked = new StringBuilder();
		for (int i = 0; i < table.length; i++) {
			PlayerCommand command = PlayerCommand.values()[i];
			// %-21s pads the command name to 21 characters so the marks line up with the table's
			// column.
			StringBuilder line = new StringBuilder(String.format("%-21s", command));
			for (PlayerState state : PlayerState.values()) {
				line.append(command.isAllowedIn(state) ? 'x' : '.');
			}
			assertEquals(table[i], line.toString());
			// NONE and the IS_PLAYING, GET_CURRENT_POSITION and GET_DURATION queries are the
			// commands left untracked.
			if (command.isTracked()) {
				tracked.append(command).append(' ');
			}
		}
		assertEquals("SET_DATA_SOURCE PREPARE_ASYNC START PAUSE STOP SEEK_TO SET_VOLUME SET_LOOPING RESET RELEASE ",
				tracked.toString());
	}

	@Test
	public void mediaPlayerWrapperRejectsCommandsOutsideTheirStates() throws Exception {
		MediaPlayerWrapper player = new MediaPlayerWrapper();
		// A new wrapper refuses start, pause and seekTo.
		assertRejected(player::start, player, PlayerCommand.START);
		assertRejected(player::pause, player, PlayerCommand.PAUSE);
		assertRejected(() -> player.seekTo(10), player, PlayerCommand.SEEK_TO);
		// Queries do not throw: getDuration gives 0 and isPlaying false, and lastCommand still
		// holds SEEK_TO, so they are not recorded.
		assertEquals(0, player.getDuration());
		assertFalse(player.isPlaying());
		assertEquals(PlayerCommand.SEEK_TO, player.lastCommand);

		player.setDataSource(EP1);
		// A second setDataSource is refused while the first holds.
		assertRejected(() -> player.setDataSource(EP2), player, PlayerCommand.SET_DATA_SOURCE);
		player.prepareAsync();
		assertEquals(PlayerState.PREPARING, player.state);
		// Preparation completes only when the looper runs.
		idle();
		assertEquals(PlayerState.PREPARED, player.state);
		assertEquals(60000, player.getDuration());
		player.start();
		assertTrue(player.isPlaying());
		player.stop();
		assertEquals(PlayerState.STOPPED, player.state);
		player.release();
		assertEquals(PlayerState.RELEASED, player.state);
		assertRejected(player::prepareAsync, player, PlayerCommand.PREPARE_ASYNC);
		// After release getCurrentPosition returns 0 instead of throwing.
		assertEquals(0, player.getCurrentPosition());
	}

	/**
	 * Lets calls that throw checked exceptions, such as setDataSource, be passed as lambdas.
	 */
	interface Command {
		void run() throws Exception;
	}

	static void assertRejected(Command command, MediaPlayerWrapper player, PlayerCommand expected) {
		PlayerState before = player.state;
		try {
			command.run();
			// AssertionError is not an Exception, so this failure passes both catch blocks below.
			throw new AssertionError(expected + " was accepted in " + before);
		} catch (IllegalStateException e) {
			// A refusal must throw IllegalStateException with the command recorded and the state
			// unchanged.
			assertEquals(expected, player.lastCommand);
			assertEquals(before, player.state);
		} catch (Exception e) {
			// Any other exception fails the test.
			throw new AssertionError(e);
		}
	}
}
