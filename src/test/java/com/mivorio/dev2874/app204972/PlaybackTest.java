package com.mivorio.dev2874.app204972;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	static final String P = "com.mivorio.dev2874.app204972.";
	static final String EP1 = "http://localhost:8765/episode1.wav";
	static final String EP2 = "http://localhost:8765/episode2.wav";
	static final String STREAM = "http://localhost:8765/stream";
	static final String ASSET = "jingle.wav";

	Application app;
	ShadowApplication system;
	AudioCacheService cache;
	ServiceController<AudioService> audioController;
	AudioService audio;
	Playlist playlist;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		system = shadowOf(app);
		// the device's decoder: what each source holds
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EP1), new MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EP2), new MediaInfo(20000, 0));
		MediaInfo live = new MediaInfo(-1, 0);
		live.events.clear(); // a live stream never completes: nothing happens till far ahead
		live.scheduleInfoAtOffset(Integer.MAX_VALUE, 1, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), live);
		DataSource.setFileDescriptorTransform((fd, offset) -> ASSET);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ASSET), new MediaInfo(3000, 0));

		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		register(AudioCacheService.class, cache.onBind(null), P + "AudioCache.action.START");
		startAudioService();

		PlaylistBuilder builder = new PlaylistBuilder("Podcast2325/podcast_playlist_204972_2874_2325",
				Podcast2325_Episode.class.getName());
		builder.items.add(item(EP1, "Episode 1", SourceType.URI, 60000));
		builder.items.add(item(EP2, "Episode 2", SourceType.URI, 20000));
		builder.items.add(item(STREAM, "Live", SourceType.STREAM, 0));
		builder.items.add(item(ASSET, "Jingle", SourceType.ASSET, 0));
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

	/** A new service process: created, its binder handed to whoever binds. */
	void startAudioService() {
		audioController = Robolectric.buildService(AudioService.class).create();
		audio = audioController.get();
		register(AudioService.class, audio.onBind(new Intent(P + "audio.action.START").putExtra(P + "extra.PLAYER_TYPE", 2)),
				P + "audio.action.START", P + "audio.action.PLAY");
		idle();
	}

	void register(Class<?> service, IBinder binder, String... actions) {
		ComponentName name = new ComponentName(app, service);
		for (String action : actions) {
			system.setComponentNameAndServiceForBindServiceForIntent(new Intent(action), name, binder);
			system.setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, service), name, binder);
		}
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Plays the system: hands the started intents of the audio and cache services to them. */
	void run() {
		idle();
		for (Intent i; (i = system.getNextStartedService()) != null; idle()) {
			String action = String.valueOf(i.getAction());
			if (action.startsWith(P + "audio.action.")) {
				audio.onStartCommand(i, 0, 1);
			} else if (action.startsWith(P + "AudioCache.action.")) {
				cache.onStartCommand(i, 0, 1);
			}
		}
	}

	Podcast2325_Episode episode(int index) {
		return screen(new Intent(app, Podcast2325_Episode.class).putExtra("TRACK_INDEX", index).putExtra("PLAYLIST", playlist)).get();
	}

	/** The screen gets its own copy of the playlist, as through the system. */
	ActivityController<Podcast2325_Episode> screen(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		intent.setExtrasClassLoader(Playlist.class.getClassLoader());
		ActivityController<Podcast2325_Episode> screen = Robolectric.buildActivity(Podcast2325_Episode.class, intent).setup();
		run();
		return screen;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(android.app.Activity a, int id) {
		assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		a.findViewById(id).performClick();
	}

	/** The menus' share items are submenus that RoboMenu cannot hold: the item goes straight in. */
	static void menu(Podcast2325_Episode a, int id) {
		a.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
	}

	@Test
	public void episodeScreenPlaysPausesSeeksAndStops() {
		Podcast2325_Episode episode = episode(0);
		click(episode, R.id.play);
		run();

		assertEquals(PlaybackState.Playing, audio.getState());
		assertEquals("Streaming", text(episode, R.id.status_text));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, episode.findViewById(R.id.play).getVisibility());
		assertEquals("1:00", text(episode, R.id.time_total));
		idleFor(3000);
		assertEquals("0:03", text(episode, R.id.time_current));

		SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
		run();
		assertPosition(30000);

		click(episode, R.id.pause);
		run();
		assertEquals(PlaybackState.Paused, audio.getState());
		assertEquals("Paused", text(episode, R.id.status_text));
		assertEquals(30000, cache.getInt(EP1), 100);
		View time = episode.findViewById(R.id.time_current);
		idleFor(500);
		int first = time.getVisibility();
		idleFor(500);
		assertTrue(first != time.getVisibility());

		click(episode, R.id.play);
		run();
		assertEquals(PlaybackState.Playing, audio.getState());
		assertEquals(View.VISIBLE, time.getVisibility());
		idleFor(2000);
		assertEquals("0:32", text(episode, R.id.time_current));

		menu(episode, R.id.stop);
		run();
		assertEquals(PlaybackState.Stopped, audio.getState());
		assertEquals("0:00", text(episode, R.id.time_current));
		assertEquals(0, bar.getProgress());
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void episodeScreenPlaysTheDownloadedFileAndResumesAtTheSavedPosition() {
		String file = "/sdcard/Podcast2325/episode2.wav";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(20000, 0));
		cache.putString(EP2, file);
		cache.putBoolean(EP2, true);
		cache.putState(EP2, DownloadStatus.DOWNLOADED);
		cache.putInt(EP2, 7000);

		ActivityController<Podcast2325_Episode> screen = screen(
				new Intent(app, Podcast2325_Episode.class).putExtra("TRACK_INDEX", 1).putExtra("PLAYLIST", playlist));
		Podcast2325_Episode episode = screen.get();
		assertEquals("0:07", text(episode, R.id.time_current));
		click(episode, R.id.play);
		run();
		assertEquals(DataSource.toDataSource(file), shadowOf(audio.playerController.mediaPlayer).getDataSource());
		assertPosition(7000);
		assertEquals("Playing", text(episode, R.id.status_text));

		menu(episode, R.id.rewind);
		run();
		assertPosition(0);
		assertEquals("0:00", text(episode, R.id.time_current));
		idleFor(4000);
		click(episode, R.id.pause);
		run();
		assertEquals(4000, cache.getInt(EP2), 100);

		// the app ends and starts again: the saved position is where Play resumes
		screen.pause().stop().destroy();
		audioController.destroy();
		startAudioService();
		episode = episode(1);
		assertEquals("0:04", text(episode, R.id.time_current));
		click(episode, R.id.play);
		run();
		assertEquals(PlaybackState.Playing, audio.getState());
		assertPosition(4000);
	}

	/** The shadow player's clock runs on while the test's looper work takes a few milliseconds. */
	void assertPosition(int expected) {
		assertEquals(expected, audio.getPosition(), 100);
	}

	Podcast2325 list() {
		Podcast2325 podcast = Robolectric.buildActivity(Podcast2325.class).setup().get();
		run();
		// what the playlist manager broadcasts once the playlist is loaded
		app.sendBroadcast(new Intent(P + "Podcast2325.PlaylistManager.broadcast.PLAYLIST_LOADED")
				.putExtra(P + "PlaylistManager.extra.PLAYLIST", playlist));
		run();
		return podcast;
	}

	static String row(Podcast2325 podcast, int position) {
		View row = podcast.getListAdapter().getView(position, null, podcast.getListView());
		return ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
	}

	static void contextItem(Podcast2325 podcast, int group, int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		podcast.onContextItemSelected(item);
	}

	static void listMenu(Podcast2325 podcast, int id) {
		podcast.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
	}

	@Test
	public void listButtonsAndContextMenuActOnTheChosenRow() {
		Podcast2325 podcast = list();
		click(podcast, R.id.play);
		run();
		assertEquals(PlaybackState.Playing, audio.getState());
		assertEquals(0, audio.getTrackIndex());
		assertEquals("Streaming", row(podcast, 0));
		click(podcast, R.id.next);
		run();
		assertEquals(1, audio.getTrackIndex());
		assertEquals("Stopped", row(podcast, 0));
		assertEquals("Streaming", row(podcast, 1));
		click(podcast, R.id.prev);
		run();
		assertEquals(0, audio.getTrackIndex());
		idleFor(2000);
		click(podcast, R.id.pause);
		run();
		assertEquals("Paused", row(podcast, 0));
		click(podcast, R.id.play);
		run();
		assertEquals(PlaybackState.Playing, audio.getState());
		assertPosition(2000);
		click(podcast, R.id.stop);
		run();
		assertEquals(PlaybackState.Stopped, audio.getState());

		contextItem(podcast, 15, 1);
		run();
		assertEquals(1, audio.getTrackIndex());
		assertEquals(PlaybackState.Playing, audio.getState());
		idleFor(3000);
		contextItem(podcast, 16, 0);
		run();
		assertEquals(PlaybackState.Playing, audio.getState());
		contextItem(podcast, 16, 1);
		run();
		assertEquals(PlaybackState.Paused, audio.getState());
		contextItem(podcast, 18, 1);
		run();
		assertPosition(0);
		assertEquals(0, cache.getInt(EP2));

		listMenu(podcast, R.id.goto_current_track);
		Podcast2325_Episode episode = screen(shadowOf(podcast).getNextStartedActivity()).get();
		assertEquals("Episode 2", text(episode, R.id.title_text));
		assertEquals("Paused", text(episode, R.id.status_text));

		contextItem(podcast, 17, 1);
		run();
		assertEquals(PlaybackState.Stopped, audio.getState());
	}

	@Test
	public void repeatModeDecidesWhatFollowsTheEndOfATrack() {
		Podcast2325 podcast = list();
		listMenu(podcast, R.id.repeat_mode_single);
		contextItem(podcast, 15, 3);
		run();
		idleFor(3500);
		run();
		assertEquals(3, audio.getTrackIndex());
		assertEquals(PlaybackState.Playing, audio.getState());

		// the repeat box steps on from the saved mode: ONE_TRACK, ALL_TRACKS, OFF, ONE_TRACK ...
		click(podcast, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, podcast.getSavedRepeatMode());
		idleFor(3500);
		run();
		assertEquals(0, audio.getTrackIndex());
		assertEquals(PlaybackState.Playing, audio.getState());

		click(podcast, R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, podcast.getSavedRepeatMode());
		contextItem(podcast, 15, 3);
		run();
		idleFor(3500);
		run();
		assertEquals(3, audio.getTrackIndex());
		assertEquals(PlaybackState.Stopped, audio.getState());

		listMenu(podcast, R.id.repeat_mode_all);
		assertEquals(RepeatMode.ALL_TRACKS, podcast.getSavedRepeatMode());
		click(podcast, R.id.next);
		run();
		assertEquals(0, audio.getTrackIndex());
		click(podcast, R.id.prev);
		run();
		assertEquals(3, audio.getTrackIndex());
	}

	@Test
	public void liveStreamAndAssetPlayAndAPlayerErrorShowsTheErrorStatus() {
		Podcast2325_Episode episode = episode(2);
		click(episode, R.id.play);
		run();
		assertEquals(PlaybackState.Playing, audio.getState());
		assertTrue(audio.isStreaming());
		assertEquals("Streaming", text(episode, R.id.status_text));
		assertEquals(DownloadStatus.STREAMING, cache.getState(STREAM));

		episode.showTrack(3);
		RoboMenuItem play = new RoboMenuItem(15);
		episode.onContextItemSelected(play);
		run();
		assertEquals(PlaybackState.Playing, audio.getState());
		assertEquals(3, audio.getTrackIndex());
		assertFalse(audio.isStreaming());
		assertEquals(3000, audio.getDuration());
		assertEquals("Playing", text(episode, R.id.status_text));
		assertEquals("0:03", text(episode, R.id.time_total));

		ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(EP1)).scheduleErrorAtOffset(1000, 1, 0);
		episode.showTrack(0);
		episode.onContextItemSelected(play);
		run();
		idleFor(1500);
		assertEquals(PlaybackState.Stopped, audio.getState());
		assertEquals("Error", text(episode, R.id.status_text));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void broadcastsReachBothScreensAndTheNotificationShowsTheTitle() {
		ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(EP2)).scheduleErrorAtOffset(6000, 1, 0);
		Podcast2325 podcast = list();
		Podcast2325_Episode episode = episode(0);
		click(episode, R.id.play);
		run();
		assertEquals("Streaming", row(podcast, 0));
		Notification notification = shadowOf(audio).getLastForegroundNotification();
		assertEquals("Episode 1", notification.extras.getString(Notification.EXTRA_TITLE));

		click(podcast, R.id.next);
		run();
		assertEquals("Episode 2", text(episode, R.id.title_text));
		assertEquals("Streaming", text(episode, R.id.status_text));
		assertEquals("Episode 2", shadowOf(audio).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
		idleFor(5000);
		contextItem(podcast, 18, 1);
		run();
		assertEquals("0:00", text(episode, R.id.time_current));

		idleFor(7000);
		assertEquals(app.getString(R.string.error_accessing_audio_file), text(podcast, R.id.track_title));
		assertEquals("Error", text(episode, R.id.status_text));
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
		StringBuilder tracked = new StringBuilder();
		for (int i = 0; i < table.length; i++) {
			PlayerCommand command = PlayerCommand.values()[i];
			StringBuilder line = new StringBuilder(String.format("%-21s", command));
			for (PlayerState state : PlayerState.values()) {
				line.append(command.isAllowedIn(state) ? 'x' : '.');
			}
			assertEquals(table[i], line.toString());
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
		assertRejected(player::start, player, PlayerCommand.START);
		assertRejected(player::pause, player, PlayerCommand.PAUSE);
		assertRejected(() -> player.seekTo(10), player, PlayerCommand.SEEK_TO);
		assertEquals(0, player.getDuration());
		assertFalse(player.isPlaying());
		assertEquals(PlayerCommand.SEEK_TO, player.lastCommand);

		player.setDataSource(EP1);
		assertTrue(player.isRemote());
		assertRejected(() -> player.setDataSource(EP2), player, PlayerCommand.SET_DATA_SOURCE);
		player.prepareAsync();
		assertEquals(PlayerState.PREPARING, player.state);
		assertRejected(player::start, player, PlayerCommand.START);
		idle();
		assertEquals(PlayerState.PREPARED, player.state);
		assertEquals(60000, player.getDuration());
		player.start();
		assertTrue(player.isPlaying());
		player.stop();
		assertEquals(PlayerState.STOPPED, player.state);
		assertRejected(player::start, player, PlayerCommand.START);
		assertRejected(() -> player.seekTo(0), player, PlayerCommand.SEEK_TO);
		player.release();
		assertEquals(PlayerState.RELEASED, player.state);
		assertRejected(player::prepareAsync, player, PlayerCommand.PREPARE_ASYNC);
		assertEquals(0, player.getCurrentPosition());
	}

	interface Command {
		void run() throws Exception;
	}

	static void assertRejected(Command command, MediaPlayerWrapper player, PlayerCommand expected) {
		PlayerState before = player.state;
		try {
			command.run();
			throw new AssertionError(expected + " was accepted in " + before);
		} catch (IllegalStateException e) {
			assertEquals(expected, player.lastCommand);
			assertEquals(before, player.state);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
