/*
 * Exercises the audio cache service under Robolectric, from its map of per-URL entries and saved
 * state files through downloads, playback of downloaded files, cancel, delete and error handling.
 * A local HttpServer serves a fixed 40000-byte body, optionally held back at the halfway point,
 * and a short page with an HTML content type. startHost writes a feed pointing at these and at two
 * port-8765 items into a temporary folder for host.startPodcastHost. Tests open the list or
 * episode screens through the ServiceHost rule, choose menu actions, then call host.run so queued
 * work and broadcasts are handled before asserting. Downloads that must be watched mid-way run on
 * a worker thread from startDownloader and finish only after release is counted down.
 */
package com.mivorio.dev2874.app204972;

import static com.mivorio.dev2874.app204972.ServiceHost.menu;
import static com.mivorio.dev2874.app204972.ServiceHost.row;
import static com.mivorio.dev2874.app204972.ServiceHost.text;
import static com.mivorio.dev2874.app204972.ServiceHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Parcel;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	/**
	 * Prefix of the action, broadcast and extra names, so P + "extra.FILENAME" builds the full
	 * key.
	 */
	static final String P = "com.mivorio.dev2874.app204972.";

	/**
	 * Served bytes and expected file contents; setUp fills it, and the server writes it in four
	 * 10000-byte quarters.
	 */
	final byte[] body = new byte[40000];
	/**
	 * Opened once, by the slow test or by tearDown; after that every await returns at once.
	 */
	final CountDownLatch release = new CountDownLatch(1);
	HttpServer server;
	String base;
	@Rule
	public final ServiceHost host = new ServiceHost();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Application app;
	ShadowApplication system;
	AudioCacheService cache;
	ActivityController<Podcast2325> list;
	ActivityController<Podcast2325_Episode> episode;
	FileDownloader downloader;

	@Before
	public void setUp() throws Exception {
		// Each byte is i * 31 cut to a byte, so index 9 gives 279, stored as 23; the varied
		// pattern makes a shifted or truncated copy fail assertArrayEquals.
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 31);
		}
		// Port 0 lets the system choose a free port, which is read back into base below.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/ep.mp3", x -> {
			x.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// Declaring the full length up front gives the client the total size while the body is
			// still held back.
			x.sendResponseHeaders(200, body.length);
			OutputStream out = x.getResponseBody();
			// Any query string at all, such as "?slow", selects the slow path.
			boolean slow = x.getRequestURI().getQuery() != null;
			for (int i = 0; i < 4; i++) {
				out.write(body, i * body.length / 4, body.length / 4);
				out.flush();
				try {
					// "?slow": a pause after each quarter, and the second half only when the test releases it
					if (slow) {
						Thread.sleep(200);
						// An await of 0 seconds returns at once, so only the wait after the second
						// quarter (i == 1) blocks, leaving exactly 20000 bytes sent; the 20-second
						// cap keeps a test that never releases from holding the handler forever.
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
			// Declares 5 bytes and writes the first five of the markup; the error test checks the
			// content-type message, not the body.
			x.sendResponseHeaders(200, 5);
			x.getResponseBody().write("<p>x</p>".getBytes(), 0, 5);
			x.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort() + "/";

		// Downloads need mounted storage; serviceRefusesWhatItsStateRulesForbid switches this to
		// removed to check the refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = host.app;
		system = host.system;
		// The cache field is read from the host only after start, so these two steps keep this
		// order.
		host.start(AudioService.class, AudioCacheService.class, AudioCacheSaver.class, AudioCacheLoader.class,
				FileDownloader.class, Podcast2325_PlaylistManager.class);
		cache = host.cache;
	}

	/** The podcast host with a feed of four episodes: one on the host, one slow, one html page, one missing. */
	void startHost() throws Exception {
		// Big and Missing use port 8765 rather than the local server: Big's bytes go into the
		// folder given to startPodcastHost, while no missing.mp3 is written there.
		Files.write(folder.newFile("big.mp3").toPath(), body);
		String feed = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>T</title>"
				+ item("Big", "http://localhost:8765/big.mp3") + item("Slow", base + "ep.mp3?slow")
				+ item("Page", base + "page.mp3") + item("Missing", "http://localhost:8765/missing.mp3")
				+ "</channel></rss>";
		Files.write(folder.newFile("feed.xml").toPath(), feed.getBytes("UTF-8"));
		// The folder must hold both files before the host is started over it.
		host.startPodcastHost(folder.getRoot());
	}

	static String item(String title, String url) {
		return "<item><title>" + title + "</title><enclosure url=\"" + url + "\" type=\"audio/mpeg\"/></item>";
	}

	Podcast2325 startList() {
		list = host.startList();
		return list.get();
	}

	Podcast2325_Episode episode(int index) {
		// Starts the episode screen on the list's playlist, so startList must have run first.
		episode = host.startEpisode(list.get().playlist, index);
		return episode.get();
	}

	/** The list's context menu for a row, as the actions offered; chooses the action given, if any. */
	List<Integer> contextMenu(int position, int choose) {
		// A choice of -1 is used by the tests to read the offered actions without choosing one.
		List<Integer> actions = ServiceHost.contextMenu(list.get(), position, choose);
		// Lets work queued by the chosen action finish before the caller asserts.
		host.run();
		return actions;
	}

	List<Integer> episodeContextMenu(Podcast2325_Episode episode) {
		ContextMenuBuilder menu = new ContextMenuBuilder(episode);
		// Fills the menu as a long press on the play view would; the ids come back in menu order.
		episode.onCreateContextMenu(menu, episode.findViewById(R.id.play), null);
		List<Integer> actions = new ArrayList<Integer>();
		for (int i = 0; i < menu.size(); i++) {
			actions.add(menu.getItem(i).getItemId());
		}
		return actions;
	}

	/** Runs the started download on a worker thread, as the IntentService would. */
	Thread startDownloader() {
		// The intent is the one the cache service last started; it must be taken before anything
		// else starts a service.
		Intent intent = system.getNextStartedService();
		downloader = Robolectric.buildIntentService(FileDownloader.class, intent).create().get();
		// Off the main thread the handler can block on the slow response while the test keeps
		// running the looper and watching progress; callers join the returned thread.
		Thread worker = new Thread(() -> downloader.onHandleIntent(intent));
		worker.start();
		return worker;
	}

	@After
	public void tearDown() {
		// Releases a handler still parked in await so it does not keep the worker waiting up to 20
		// seconds.
		release.countDown();
		server.stop(0);
	}

	Intent lastBroadcast(String action) {
		Intent found = null;
		// Later matches overwrite earlier ones, so the newest broadcast with the action wins; null
		// when none was sent.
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
		map.putString(url, map.getCacheFilePath(url));
		map.putBoolean(url, true);
		// Only real state changes notify: the repeated QUEUED and the putInt, putString and
		// putBoolean calls add nothing, while putItem's move to DOWNLOADING does.
		assertEquals("[" + url + "=QUEUED, " + url + "=DOWNLOADING]", events.toString());

		Parcel parcel = Parcel.obtain();
		map.writeToParcel(parcel, 0);
		// Rewinding to 0 is needed before reading back what was just written.
		parcel.setDataPosition(0);
		AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
		assertEquals(DownloadStatus.DOWNLOADING, copy.getState(url));
		assertEquals(6000, copy.getInt(url));
		assertTrue(copy.isCached(url));
		assertEquals(map.getString(url), copy.getString(url));
	}

	/** The saver/loader round trip itself is cacheIsSavedOnStopAndLoadedOnTheNextStart. */
	@Test
	public void cacheFileNeverSavedLoadsAsAnEmptyCache() {
		String url = base + "ep.mp3";
		// This entry exists in memory only, so its absence after loading shows the load replaced
		// the contents.
		cache.putItem(url, 4200, DownloadStatus.PAUSED);
		cache.requestCacheFile("never.dat");
		host.run();
		// Loading a file that was never saved still reports LOADED with the requested name.
		assertEquals("never.dat", lastBroadcast(P + "AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
		assertFalse(cache.contains(url));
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
		cache.putString(url, cache.getCacheFilePath(url));
		assertTrue(cache.deleteItem(url));
		assertEquals(DownloadStatus.READY, cache.getState(url));
		assertFalse(cache.isCached(url));

		// without external storage nothing is downloaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// startDownload answers false and starts no downloader service.
		assertFalse(cache.startDownload(url, false, false));
		assertNull(system.getNextStartedService());
	}

	@Test
	public void alreadyCachedFileIsAnsweredAndNotDownloadedAgain() throws Exception {
		String url = base + "ep.mp3";
		// The file is placed where the cache itself would put it, then marked cached, so the
		// service finds it on the request.
		File file = new File(cache.getCacheFilePath(url));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
		cache.putString(url, file.getPath());
		cache.putBoolean(url, true);

		// A DOWNLOAD request with autoplay, delivered straight to onStartCommand with start id 1.
		cache.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", url)
				.putExtra(P + "extra.AUTOPLAY", true), 0, 1);
		Intent answer = lastBroadcast(P + "AudioCache.broadcast.ALREADY_IN_CACHE");
		assertEquals(url, answer.getStringExtra(P + "extra.FROM_URI"));
		assertTrue(answer.getBooleanExtra(P + "extra.AUTOPLAY", false));
		assertEquals(DownloadStatus.READY, cache.getState(url));
		// No service start means no FileDownloader was asked to fetch the file again.
		assertNull(system.getNextStartedService());
	}

	@Test
	public void listDownloadStoresTheHostsBytesAndShowsItsStatus() throws Exception {
		startHost();
		startList();
		String url = "http://localhost:8765/big.mp3";
		// Choosing action 12 on row 0 runs the download of Big through the host; the returned list
		// is what row 0 offered before it.
		assertEquals(Arrays.asList(11, 12, 14, 6, 4), contextMenu(0, 12));

		assertArrayEquals(body, Files.readAllBytes(new File(cache.getString(url)).toPath()));
		assertTrue(cache.getString(url).startsWith(cache.getCacheFolder()));
		assertEquals("Downloaded", row(list.get(), 0));
		// The actions read now differ from those offered before the download.
		assertEquals(Arrays.asList(15, 19, 6, 4), contextMenu(0, -1));
	}

	@Test
	public void episodeDownloadShowsProgressWhileRunningThenTheStatus() throws Exception {
		startHost();
		startList();
		Podcast2325_Episode episode = episode(1);
		// Episode 1 is Slow, so its download stops at half until release.
		menu(episode, R.id.download);
		Thread worker = startDownloader();

		String half = "Downloading " + Formatter.formatFileSize(app, body.length / 2) + " of "
				+ Formatter.formatFileSize(app, body.length);
		// Polled, since progress comes from the worker thread while the server holds back the
		// second half.
		waitFor(() -> half.equals(text(episode, R.id.status_text)));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.download_progress).getVisibility());
		assertEquals(Arrays.asList(13), episodeContextMenu(episode));

		// Lets the server send the rest; join waits for the download to end and host.run delivers
		// what it broadcast.
		release.countDown();
		worker.join();
		host.run();
		assertEquals("Downloaded", text(episode, R.id.status_text));
		assertEquals(View.GONE, episode.findViewById(R.id.download_progress).getVisibility());
		assertEquals(Arrays.asList(15, 19), episodeContextMenu(episode));
	}

	@Test
	public void downloadAndPlayPlaysTheFileWhenItArrives() throws Exception {
		startHost();
		String url = "http://localhost:8765/big.mp3";
		// The decoder info is registered under the path the downloaded file will get, so the
		// shadow player can prepare it once it arrives.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getCacheFilePath(url)), new MediaInfo(60000, 0));
		startList();
		contextMenu(0, 11);

		assertTrue(cache.isCached(url));
		assertEquals(PlaybackState.Playing, host.audio.getState());
		assertEquals(url, host.audio.getCurrentItem().getUri());
		assertEquals(DownloadStatus.PLAYING, cache.getState(url));
	}

	@Test
	public void cancelStopsTheDownloadAndShowsCancelled() throws Exception {
		startHost();
		startList();
		Podcast2325_Episode episode = episode(1);
		menu(episode, R.id.download);
		Thread worker = startDownloader();
		// cancelDownload only reaches the downloader in DOWNLOADING, so the test waits for that
		// state first.
		waitFor(() -> cache.getState(base + "ep.mp3?slow") == DownloadStatus.DOWNLOADING);

		menu(episode, R.id.cancel_download);
		// The cancel intent goes to the same downloader instance whose worker is running, with
		// start id 2.
		downloader.onStartCommand(system.getNextStartedService(), 0, 2);
		// Unblocks the handler so the worker is no longer held and can return.
		release.countDown();
		worker.join();
		host.run();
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
		MenuBuilder options = new MenuBuilder(episode);
		// Creating and preparing the options panel sets the delete item's visibility checked next.
		episode.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
		episode.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, options);
		assertTrue(options.findItem(R.id.delete).isVisible());
		menu(episode, R.id.delete);
		// The deletion's status shows up later, so the text is polled.
		waitFor(() -> "Deleted".equals(text(episode, R.id.status_text)));
		assertFalse(file.exists());
		assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadStatus.READY, cache.getState("http://localhost:8765/big.mp3"));
		// After deletion row 0 offers the same actions as before its download.
		assertEquals(Arrays.asList(11, 12, 14, 6, 4), contextMenu(0, -1));
	}

	@Test
	public void cacheIsSavedOnStopAndLoadedOnTheNextStart() throws Exception {
		startHost();
		startList();
		contextMenu(0, 12);
		episode(0);
		cache.putInt("http://localhost:8765/big.mp3", 5000);
		// Stopping the episode screen leads to the SAVED broadcast checked below.
		episode.pause().stop();
		host.run();
		assertEquals("Podcast2325_cache.dat",
				lastBroadcast(P + "AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));
		list.pause().stop().destroy();

		// a new process: a new cache service, and the list started again
		cache = host.startCache();
		Podcast2325 podcast = startList();
		// The list loads its cache through loadTask, so the test waits until that task has
		// finished.
		waitFor(() -> podcast.loadTask != null && podcast.loadTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("Downloaded", row(list.get(), 0));
		// Compared with the list after the download alone, 18 (REWIND in PlaybackTest) now
		// appears, following the saved position of 5000.
		assertEquals(Arrays.asList(15, 18, 19, 6, 4), contextMenu(0, -1));
	}

	@Test
	public void missingFileAndHtmlPageEndInErrorWithTheMessage() throws Exception {
		startHost();
		startList();
		// Row 3 is Missing, which has no file behind it.
		contextMenu(3, 12);
		assertEquals(DownloadStatus.ERROR, cache.getState("http://localhost:8765/missing.mp3"));
		assertEquals("Error", row(list.get(), 3));
		// The toast for the failed download carries the URL.
		assertEquals("http://localhost:8765/missing.mp3", ShadowToast.getTextOfLatestToast());

		Podcast2325_Episode episode = episode(2);
		menu(episode, R.id.download);
		host.run();
		assertEquals("Error: Unacceptable content-type.", text(episode, R.id.status_text));
		assertEquals(DownloadStatus.ERROR, cache.getState(base + "page.mp3"));
	}
}
