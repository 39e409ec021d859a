package com.mivorio.dev2874.app204972;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	static final String P = "com.mivorio.dev2874.app204972.";

	final byte[] body = new byte[40000];
	final CountDownLatch release = new CountDownLatch(1);
	HttpServer server;
	String base;
	Application app;
	ShadowApplication system;
	AudioCacheService cache;
	final List<Intent> otherServices = new ArrayList<Intent>();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	PodcastHost host;
	ActivityController<Podcast2325> list;
	ActivityController<Podcast2325_Episode> episode;
	FileDownloader downloader;
	AudioService audio;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 31);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/ep.mp3", x -> {
			x.getResponseHeaders().set("Content-Type", "audio/mpeg");
			x.sendResponseHeaders(200, body.length);
			OutputStream out = x.getResponseBody();
			boolean slow = x.getRequestURI().getQuery() != null;
			for (int i = 0; i < 4; i++) {
				out.write(body, i * body.length / 4, body.length / 4);
				out.flush();
				try {
					// "?slow": a pause after each quarter, and the second half only when the test releases it
					if (slow) {
						Thread.sleep(200);
						release.await(i == 1 ? 20 : 0, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					// fall through
				}
			}
			out.close();
		});
		server.createContext("/page.mp3", x -> {
			x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			x.sendResponseHeaders(200, 5);
			x.getResponseBody().write("<p>x</p>".getBytes(), 0, 5);
			x.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort() + "/";

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		system = shadowOf(app);
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		register(AudioCacheService.class, cache.onBind(null), "AudioCache.action.START");
	}

	void register(Class<?> service, IBinder binder, String... actions) {
		for (String action : actions) {
			system.setComponentNameAndServiceForBindServiceForIntent(new Intent(P + action, null, app, service),
					new ComponentName(app, service), binder);
		}
	}

	/** Unless a test starts the audio service, the screens' binds to it find no service. */
	void declareAudioUnbindable() {
		if (audio == null) {
			system.declareActionUnbindable(P + "audio.action.START");
		}
	}

	/** The podcast host with a feed of four episodes: one on the host, one slow, one html page, one missing. */
	void startHost() throws Exception {
		Files.write(folder.newFile("big.mp3").toPath(), body);
		String feed = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title>"
				+ item("Big", "http://localhost:8765/big.mp3") + item("Slow", base + "ep.mp3?slow")
				+ item("Page", base + "page.mp3") + item("Missing", "http://localhost:8765/missing.mp3")
				+ "</channel></rss>";
		Files.write(folder.newFile("feed.xml").toPath(), feed.getBytes("UTF-8"));
		host = PodcastHost.start(folder.getRoot(), 8765);
	}

	static String item(String title, String url) {
		return "<item><title>" + title + "</title><enclosure url=\"" + url + "\" type=\"audio/mpeg\"/></item>";
	}

	Podcast2325 startList() {
		declareAudioUnbindable();
		list = Robolectric.buildActivity(Podcast2325.class).setup();
		runServices();
		return list.get();
	}

	Podcast2325_Episode episode(int index) {
		Intent intent = new Intent(app, Podcast2325_Episode.class).putExtra("TRACK_INDEX", index)
				.putExtra("PLAYLIST", list.get().playlist);
		declareAudioUnbindable();
		episode = Robolectric.buildActivity(Podcast2325_Episode.class, intent).setup();
		runServices();
		return episode.get();
	}

	/** The episode menu's share item is a submenu that RoboMenu cannot hold: the item goes straight in. */
	static void menu(Podcast2325_Episode episode, int id) {
		episode.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
	}

	/** The list's context menu for a row, as group ids (the actions); selects the action given, if any. */
	List<Integer> contextMenu(int position, int select) {
		ListView lv = list.get().getListView();
		ContextMenuBuilder menu = new ContextMenuBuilder(list.get());
		list.get().onCreateContextMenu(menu, lv, new AdapterView.AdapterContextMenuInfo(lv, position, position));
		return actions(menu, select);
	}

	List<Integer> episodeContextMenu(Podcast2325_Episode episode) {
		ContextMenuBuilder menu = new ContextMenuBuilder(episode);
		episode.onCreateContextMenu(menu, episode.findViewById(R.id.play), null);
		return actions(menu, -1);
	}

	List<Integer> actions(ContextMenuBuilder menu, int select) {
		List<Integer> actions = new ArrayList<Integer>();
		for (int i = 0; i < menu.size(); i++) {
			int action = Math.max(menu.getItem(i).getGroupId(), menu.getItem(i).getItemId());
			actions.add(action);
			if (action == select) {
				list.get().onContextItemSelected(menu.getItem(i));
				runServices();
			}
		}
		return actions;
	}

	String row(int position) {
		ListView lv = list.get().getListView();
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(android.R.id.text2)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the started download on a worker thread, as the IntentService would. */
	Thread startDownloader() {
		Intent intent = system.getNextStartedService();
		downloader = Robolectric.buildIntentService(FileDownloader.class, intent).create().get();
		Thread worker = new Thread(() -> downloader.onHandleIntent(intent));
		worker.start();
		return worker;
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
		if (host != null) {
			host.stop();
		}
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the system: runs the started services of the cache part, keeps the others. */
	void runServices() {
		idle();
		for (Intent i; (i = system.getNextStartedService()) != null; idle()) {
			String name = (i.getComponent() != null) ? i.getComponent().getClassName() : "";
			if (name.endsWith("AudioCacheSaver")) {
				Robolectric.buildIntentService(AudioCacheSaver.class, i).create().handleIntent();
			} else if (name.endsWith("AudioCacheLoader")) {
				Robolectric.buildIntentService(AudioCacheLoader.class, i).create().handleIntent();
			} else if (name.endsWith("FileDownloader")) {
				Robolectric.buildIntentService(FileDownloader.class, i).create().handleIntent();
			} else if (name.endsWith("AudioCacheService")) {
				cache.onStartCommand(i, 0, 1);
			} else if (name.endsWith("PlaylistManager")) {
				IntentServiceController<Podcast2325_PlaylistManager> manager =
						Robolectric.buildIntentService(Podcast2325_PlaylistManager.class).create();
				manager.get().onStartCommand(i, 0, 1);
				shadowOf((Looper) ReflectionHelpers.getField(manager.get(), "mServiceLooper")).idle();
				manager.destroy();
			} else if (name.endsWith("AudioService") && audio != null) {
				audio.onStartCommand(i, 0, 1);
			} else {
				otherServices.add(i);
			}
		}
	}

	Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent i : system.getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}

	@Test
	public void cacheMapStateRules() {
		AudioCacheMap map = new AudioCacheMap();
		List<String> events = new ArrayList<String>();
		map.addListener((key, state) -> events.add(key + "=" + state));
		String url = base + "ep.mp3";

		assertEquals(DownloadStatus.NONE, map.getState(url));
		assertEquals(-1, map.getInt(url));
		assertFalse(map.isCached(url) || map.contains(url));

		map.putState(url, DownloadStatus.QUEUED);
		map.putState(url, DownloadStatus.QUEUED);
		map.putInt(url, 5000);
		map.putItem(url, 6000, DownloadStatus.DOWNLOADING);
		map.putString(url, map.getUrl(url));
		map.putBoolean(url, true);
		assertEquals("[" + url + "=QUEUED, " + url + "=DOWNLOADING]", events.toString());
		assertTrue(map.getString(url).startsWith(map.getName() + File.separator));

		Parcel parcel = Parcel.obtain();
		map.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
		assertEquals(DownloadStatus.DOWNLOADING, copy.getState(url));
		assertEquals(6000, copy.getInt(url));
		assertTrue(copy.isCached(url) && copy.getItem(url).isComplete());
		assertEquals(map.getString(url), copy.getString(url));
	}

	@Test
	public void saverAndLoaderRoundTrip() {
		String url = base + "ep.mp3";
		cache.putItem(url, 4200, DownloadStatus.PAUSED);
		cache.putBoolean(url, true);
		cache.saveCache("round.dat");
		runServices();
		assertEquals("round.dat", lastBroadcast(P + "AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));

		AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
		next.requestPlayback("round.dat");
		Intent load = system.getNextStartedService();
		Robolectric.buildIntentService(AudioCacheLoader.class, load).create().handleIntent();
		idle();
		assertEquals("round.dat", lastBroadcast(P + "AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
		assertEquals(DownloadStatus.PAUSED, next.getState(url));
		assertEquals(4200, next.getInt(url));
		assertTrue(next.isCached(url));

		// a file never saved loads as an empty cache
		next.requestPlayback("never.dat");
		runServices();
		assertEquals("never.dat", lastBroadcast(P + "AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
		assertFalse(next.contains(url));
	}

	@Test
	public void serviceRefusesWhatItsStateRulesForbid() {
		String url = base + "ep.mp3";
		// cancel only reaches the downloader while the file is downloading
		cache.putState(url, DownloadStatus.QUEUED);
		cache.cancelDownload(url);
		assertNull(system.getNextStartedService());
		cache.putState(url, DownloadStatus.DOWNLOADING);
		cache.cancelDownload(url);
		assertEquals(P + "FileDownloader.action.CANCEL", system.getNextStartedService().getAction());

		// a cached entry whose file has gone is reset instead of deleted
		cache.putBoolean(url, true);
		cache.putString(url, cache.getUrl(url));
		assertTrue(cache.deleteItem(url));
		assertEquals(DownloadStatus.READY, cache.getState(url));
		assertFalse(cache.isCached(url));

		// without external storage nothing is downloaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(cache.startDownload(url, false, false));
		assertNull(system.getNextStartedService());
	}

	@Test
	public void alreadyCachedFileIsAnsweredAndNotDownloadedAgain() throws Exception {
		String url = base + "ep.mp3";
		File file = new File(cache.getUrl(url));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
		cache.putString(url, file.getPath());
		cache.putBoolean(url, true);

		cache.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", url)
				.putExtra(P + "extra.AUTOPLAY", true), 0, 1);
		Intent answer = lastBroadcast(P + "AudioCache.broadcast.ALREADY_IN_CACHE");
		assertEquals(url, answer.getStringExtra(P + "extra.FROM_URI"));
		assertTrue(answer.getBooleanExtra(P + "extra.AUTOPLAY", false));
		assertEquals(DownloadStatus.READY, cache.getState(url));
		assertNull(system.getNextStartedService());
	}

	@Test
	public void listDownloadStoresTheHostsBytesAndShowsItsStatus() throws Exception {
		startHost();
		startList();
		String url = "http://localhost:8765/big.mp3";
		assertEquals(Arrays.asList(11, 12, 14, 6, 4), contextMenu(0, 12));

		assertArrayEquals(body, Files.readAllBytes(new File(cache.getString(url)).toPath()));
		assertTrue(cache.getString(url).startsWith(cache.getName()));
		assertEquals("Downloaded", row(0));
		assertEquals(Arrays.asList(15, 19, 6, 4), contextMenu(0, -1));
	}

	@Test
	public void episodeDownloadShowsProgressWhileRunningThenTheStatus() throws Exception {
		startHost();
		startList();
		Podcast2325_Episode episode = episode(1);
		menu(episode, R.id.download);
		Thread worker = startDownloader();

		String half = "Downloading " + Formatter.formatFileSize(app, body.length / 2) + " of "
				+ Formatter.formatFileSize(app, body.length);
		waitFor(() -> half.equals(text(episode, R.id.status_text)));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.download_progress).getVisibility());
		assertEquals(Arrays.asList(13), episodeContextMenu(episode));

		release.countDown();
		worker.join();
		runServices();
		assertEquals("Downloaded", text(episode, R.id.status_text));
		assertEquals(View.GONE, episode.findViewById(R.id.download_progress).getVisibility());
		assertEquals(Arrays.asList(15, 19), episodeContextMenu(episode));
	}

	@Test
	public void downloadAndPlayPlaysTheFileWhenItArrives() throws Exception {
		startHost();
		String url = "http://localhost:8765/big.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getUrl(url)), new MediaInfo(60000, 0));
		audio = Robolectric.buildService(AudioService.class).create().get();
		register(AudioService.class, audio.onBind(new Intent()), "audio.action.START", "audio.action.PLAY");
		startList();
		contextMenu(0, 11);

		assertTrue(cache.isCached(url));
		assertEquals(PlaybackState.Playing, audio.getState());
		assertEquals(url, audio.getCurrentItem().getUri());
		assertEquals(DownloadStatus.PLAYING, cache.getState(url));
	}

	@Test
	public void cancelStopsTheDownloadAndShowsCancelled() throws Exception {
		startHost();
		startList();
		Podcast2325_Episode episode = episode(1);
		menu(episode, R.id.download);
		Thread worker = startDownloader();
		waitFor(() -> cache.getState(base + "ep.mp3?slow") == DownloadStatus.DOWNLOADING);

		menu(episode, R.id.cancel_download);
		downloader.onStartCommand(system.getNextStartedService(), 0, 2);
		release.countDown();
		worker.join();
		runServices();
		assertEquals("Cancelled", text(episode, R.id.status_text));
		assertEquals(DownloadStatus.CANCELLED, cache.getState(base + "ep.mp3?slow"));
		assertFalse(new File(cache.getString(base + "ep.mp3?slow")).exists());
		assertEquals(Arrays.asList(11, 12, 14), episodeContextMenu(episode));
	}

	@Test
	public void deleteRemovesTheFileAndShowsDeleted() throws Exception {
		startHost();
		startList();
		contextMenu(0, 12);
		File file = new File(cache.getString("http://localhost:8765/big.mp3"));
		assertTrue(file.exists());

		Podcast2325_Episode episode = episode(0);
		menu(episode, R.id.delete);
		waitFor(() -> "Deleted".equals(text(episode, R.id.status_text)));
		assertFalse(file.exists());
		assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadStatus.READY, cache.getState("http://localhost:8765/big.mp3"));
		assertEquals(Arrays.asList(11, 12, 14, 6, 4), contextMenu(0, -1));
	}

	@Test
	public void cacheIsSavedOnStopAndLoadedOnTheNextStart() throws Exception {
		startHost();
		startList();
		contextMenu(0, 12);
		episode(0);
		cache.putInt("http://localhost:8765/big.mp3", 5000);
		episode.pause().stop();
		runServices();
		assertEquals("Podcast2325_cache.dat",
				lastBroadcast(P + "AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));
		list.pause().stop().destroy();

		// a new process: a new cache service, and the list started again
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		register(AudioCacheService.class, cache.onBind(null), "AudioCache.action.START");
		Podcast2325 podcast = startList();
		waitFor(() -> podcast.loadTask != null && podcast.loadTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("Downloaded", row(0));
		assertEquals(Arrays.asList(15, 18, 19, 6, 4), contextMenu(0, -1));
	}

	@Test
	public void missingFileAndHtmlPageEndInErrorWithTheMessage() throws Exception {
		startHost();
		startList();
		contextMenu(3, 12);
		assertEquals(DownloadStatus.ERROR, cache.getState("http://localhost:8765/missing.mp3"));
		assertEquals("Error", row(3));
		assertEquals("http://localhost:8765/missing.mp3", ShadowToast.getTextOfLatestToast());

		Podcast2325_Episode episode = episode(2);
		menu(episode, R.id.download);
		runServices();
		assertEquals("Error: Unacceptable content-type.", text(episode, R.id.status_text));
		assertEquals(DownloadStatus.ERROR, cache.getState(base + "page.mp3"));
	}
}
