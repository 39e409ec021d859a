/*
 * Robolectric tests of the tab spinner, the web-view screens, the about dialog, the play-mode
 * preference and sharing a list row. Web screens are built directly with Robolectric. The podcast
 * screens go through the ServiceHost rule with no services present, so their binds fail and
 * nothing they start is delivered. Checks read shadow state: started activities, the web view's
 * last loaded URL, its reload and back counts, and the callbacks of its web client and download
 * listener.
 */
package com.mivorio.dev2874.app204972;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.app.ActionBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	/**
	 * Extra that carries the page path a web screen opens inside its own asset folder.
	 */
	private static final String NAVIGATION_PAGE = "com.mivorio.dev2874.app204972.NAVIGATION_PAGE";
	private static final List<Class<? extends Activity>> WEB_SCREENS = Arrays.asList(Website91691.class,
			Website91693.class, Website91695.class, Website91696.class, Facebook19128.class);

	private static Website91691 startWebsite(String page) {
		Intent intent = new Intent().putExtra(NAVIGATION_PAGE, page);
		return Robolectric.buildActivity(Website91691.class, intent).setup().get();
	}

	@Rule
	public final ServiceHost host = new ServiceHost();

	/** The list screen with none of its services there. */
	private Podcast2325 startPodcast() {
		// No service classes are given, so the screen runs with every bind failing.
		host.start();
		return host.startList().get();
	}

	/** A playlist of the live stream and the asset track. */
	private Playlist playlist() {
		// The jingle sits at index 1, the row that the share test and the about test use.
		return new PlaylistBuilder(host.app).setName("Podcast2325/share")
				.addTracks(new String[] { "http://localhost:8765/stream", "jingle.wav" },
						new String[] { "Live stream", "Jingle" }, new String[] { "", "" },
						new String[] { "STREAM", "ASSET" })
				.build();
	}

	private static ShadowWebView webView(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView1));
	}

	/** A framework menu: the podcast menu's share item is a sub menu, which RoboMenu cannot hold. */
	private static MenuBuilder optionsMenu(Activity a) {
		// A framework MenuBuilder is used because the podcast menu's share item is a submenu.
		MenuBuilder menu = new MenuBuilder(a);
		assertTrue(a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		return menu;
	}

	@Test
	public void eachTabInTheSpinnerOpensItsScreenAndTheSpinnerStaysOnTheCurrentTab() {
		Website91691 a = startWebsite(null);
		ActionBar actionBar = a.getSupportActionBar();
		// This screen is tab 1, which the spinner selects during setup.
		assertEquals(1, actionBar.getSelectedNavigationIndex());
		// Selecting the current tab during setup starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());

		// Slot 1 is this screen itself, so selecting it must start nothing.
		Class<?>[] screens = { Podcast2325.class, null, Website91693.class, Website91695.class,
				Website91696.class, Facebook19128.class };
		for (int i = 0; i < screens.length; i++) {
			actionBar.setSelectedNavigationItem(i);
			// Runs the selection handler posted to the main looper before the started activity is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(a).getNextStartedActivity();
			if (screens[i] == null) {
				assertNull(started);
			} else {
				assertEquals(screens[i].getName(), started.getComponent().getClassName());
			}
			// After each selection the spinner is set back to the current tab.
			assertEquals(1, actionBar.getSelectedNavigationIndex());
		}
	}

	@Test
	public void callTabOpensTheDialerWithTheConfiguredNumber() {
		Website91691 a = startWebsite(null);
		// Tab 6 is the call tab.
		a.getSupportActionBar().setSelectedNavigationItem(6);
		shadowOf(Looper.getMainLooper()).idle();

		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:012 34 56 78 90", dial.getDataString());
		assertEquals(1, a.getSupportActionBar().getSelectedNavigationIndex());
		// The dialer opens on top, and the screen stays open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void eachWebScreenLoadsItsOwnPageFromTheAssets() throws Exception {
		for (Class<? extends Activity> c : WEB_SCREENS) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			String url = webView(a).getLastLoadedUrl();
			// Each screen's URL is built from its own class simple name.
			assertEquals("file:///android_asset/" + c.getSimpleName() + "/index.html", url);
			// Opening the asset throws if the file is not in the build's assets.
			a.getAssets().open(url.substring("file:///android_asset/".length())).close();
		}
	}

	@Test
	public void navigationPageLoadsInsideTheTabFolderAndDotDotIsRefused() throws Exception {
		assertEquals("file:///android_asset/Website91691/page2.html",
				webView(startWebsite("/page2.html")).getLastLoadedUrl());
		startWebsite("/page2.html").getAssets().open("Website91691/page2.html").close();
		// Plain, percent-encoded (either case) and backslash forms of ".." all fall back to the
		// tab's index page.
		for (String page : new String[] { "/../Website91693/index.html", "/a/%2E%2E/%2e%2e/x.html", "\\..\\x" }) {
			assertEquals(page, "file:///android_asset/Website91691/index.html",
					webView(startWebsite(page)).getLastLoadedUrl());
		}
	}

	@Test
	public void refreshReloadsAndShowsProgressWhileThePageLoads() {
		Website91691 a = startWebsite(null);
		MenuBuilder menu = optionsMenu(a);
		ShadowWebView web = webView(a);
		assertTrue(a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.refresh)));
		// The refresh item reloads the page exactly once.
		assertEquals(1, web.getReloadInvocations());

		WebView view = (WebView) a.findViewById(R.id.webView1);
		// Page start shows the progress action view on refresh, and page finish removes it.
		web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
		assertNull(menu.findItem(R.id.refresh).getActionView());

		// A page that starts before the menu exists shows its progress once the menu is made.
		web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);
		// A freshly built menu picks up that a page is still loading.
		assertNotNull(optionsMenu(a).findItem(R.id.refresh).getActionView());
	}

	@Test
	public void backWalksThePageHistoryBeforeLeaving() {
		Website91691 a = startWebsite(null);
		ShadowWebView web = webView(a);
		// Two entries leave exactly one step back in the history.
		web.pushEntryToHistory("file:///android_asset/Website91691/index.html");
		web.pushEntryToHistory("file:///android_asset/Website91691/page2.html");

		pressBack(a);
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(a.isFinishing());
		pressBack(a);
		// With no history left, back finishes the screen and goBack is not called again.
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(a.isFinishing());
	}

	private static void pressBack(Activity a) {
		// A down and an up event are sent, as a real key press makes both.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void onlyHttpAndFileLinksStayInsideAndDownloadsOpenOutside() {
		for (Class<? extends Activity> c : WEB_SCREENS) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			ShadowWebView web = webView(a);
			WebView view = (WebView) a.findViewById(R.id.webView1);
			for (String inside : new String[] { "http://localhost:8765/a.html", "HTTPS://localhost/b",
					"file:///android_asset/Website91691/page2.html" }) {
				// False lets the web view load http, https in any case, and file links itself,
				// with no activity started.
				assertFalse(inside, web.getWebViewClient().shouldOverrideUrlLoading(view, inside));
				assertNull(shadowOf(a).getNextStartedActivity());
			}
			// Any other scheme is handed to a VIEW intent outside the app.
			assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "mailto:someone@localhost"));
			Intent outside = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, outside.getAction());
			assertEquals("mailto:someone@localhost", outside.getDataString());

			// A download is not fetched in the app; its URL opens with a VIEW intent.
			web.getDownloadListener().onDownloadStart("http://localhost:8765/file.pdf", "agent", "attachment",
					"application/pdf", 100);
			Intent download = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals("http://localhost:8765/file.pdf", download.getDataString());
		}
	}

	@Test
	public void aboutShowsVersionAndBuildAndTheLogoOpensTheDeveloperPage() {
		// Copied because the Arrays.asList list is fixed-size and cannot take the two podcast
		// screens.
		List<Class<? extends Activity>> screens = new ArrayList<Class<? extends Activity>>(WEB_SCREENS);
		screens.add(Podcast2325.class);
		screens.add(Podcast2325_Episode.class);
		for (Class<? extends Activity> c : screens) {
			// Each screen kind is started its own way: the list through the host, the episode
			// through a parcel with track 1.
			Activity a = (c == Podcast2325.class) ? startPodcast()
					: (c == Podcast2325_Episode.class) ? host.startEpisode(playlist(), 1).get()
					: Robolectric.buildActivity(c).setup().get();
			assertTrue(a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(a).findItem(R.id.about)));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			// The dialog belongs to the screen that showed it.
			assertSame(a, dialog.getOwnerActivity());
			assertEquals("Version 4.0.9", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
			assertEquals("Build 4.0.9/299", ((TextView) dialog.findViewById(R.id.build_version)).getText().toString());

			View logo = dialog.findViewById(R.id.mivorio_logo);
			// performClick returns true only when the logo has a click listener.
			assertTrue(logo.performClick());
			Intent page = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals("http://profiles.example/developer", page.getDataString());
		}
	}

	@Test
	public void preferencesShowTheDefaultPlayModeAndChangingItChangesWhatThePodcastScreensRead() {
		PodcastPreferences a = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		ListPreference playMode = (ListPreference) a.findPreference("DEFAULT_PLAY_MODE");
		assertEquals("Stream", playMode.getSummary().toString());
		assertEquals(PlaybackMode.STREAM, PodcastPreferences.getDefaultPlayMode(a));

		// Idling lets the change listener update the summary and the stored value that
		// getDefaultPlayMode reads.
		playMode.setValue("DOWNLOAD_AND_PLAY");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Download and play", playMode.getSummary().toString());
		assertEquals(PlaybackMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getDefaultPlayMode(a));
	}

	@Test
	public void shareOnAListRowSendsTheTrackLabelAsText() {
		Podcast2325 podcast = startPodcast();
		// The playlist is set directly, since no manager service is present to load one.
		podcast.playlist = playlist();
		// Clears the activities started during setup, so the next one read is the share.
		shadowOf(podcast).clearNextStartedActivities();
		// Row 1 offers the groups 6 and 4, and group 4 is chosen.
		assertEquals(Arrays.asList(6, 4), ServiceHost.contextMenu(podcast, 1, 4));

		Intent send = shadowOf(podcast).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The shared text combines the track's title and its URI.
		assertEquals("Listening to Jingle jingle.wav", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
