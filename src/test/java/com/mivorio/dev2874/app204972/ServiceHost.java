/*
 * A JUnit rule that the tests use in place of Android's service and activity plumbing under
 * Robolectric. before() takes the test application and its shadow. start(...) then declares which
 * services exist: bound ones are created and registered for bindService, and absent ones are made
 * unbindable. run() drains the recorded service starts and hands each to the running audio or
 * cache instance, or to a fresh intent-service worker. The screen starters call run() after setup,
 * so what a screen starts at launch has already been handled when the test looks. after() stops
 * the podcast host so the fixed port is free for the next test.
 */
package com.mivorio.dev2874.app204972;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's part, as Android would: creates the app's services that are there and hands the bound ones'
 * binders to every bindService that names them (binds to the others fail), delivers the intents the app starts to
 * their services, passes intents between screens through a parcel, and runs the stubs/ podcast host on
 * localhost:8765. Its static helpers drive the screens as a user would.
 */
final class ServiceHost extends ExternalResource {
	/**
	 * Package prefix that the app's action and extra names are built on.
	 */
	static final String P = "com.mivorio.dev2874.app204972.";

	Application app;
	ShadowApplication system;
	/**
	 * Service classes that exist; run() delivers only to these, and intents for any other class
	 * are dropped.
	 */
	List<Class<?>> present = new ArrayList<Class<?>>();
	AudioCacheService cache;
	ServiceController<AudioService> audioController;
	AudioService audio;
	PodcastHost podcastHost;

	@Override
	protected void before() {
		app = RuntimeEnvironment.getApplication();
		system = shadowOf(app);
	}

	@Override
	protected void after() {
		// Runs even when the test fails, so a running podcast host never stays bound to its port.
		stopPodcastHost();
	}

	/** The services that are there: the bound ones are created now, the intent services on each intent. */
	void start(Class<?>... services) {
		// Replaces the list; start() with no classes (as TabsTest calls it) leaves both START
		// binds unbindable and every started intent undelivered.
		present = Arrays.asList(services);
		if (present.contains(AudioCacheService.class)) {
			startCache();
		} else {
			system.declareActionUnbindable(P + "AudioCache.action.START");
		}
		if (present.contains(AudioService.class)) {
			startAudio();
		} else {
			system.declareActionUnbindable(P + "audio.action.START");
		}
		// Delivers whatever the services started while they were being created.
		run();
	}

	/** The cache service in a new process. */
	AudioCacheService startCache() {
		cache = register(Robolectric.buildService(AudioCacheService.class).create().get(), "AudioCache.action.START");
		return cache;
	}

	/** The audio service in a new process, bound as the screens bind it (player type 2). */
	AudioService startAudio() {
		audioController = Robolectric.buildService(AudioService.class).create();
		audio = register(audioController.get(), "audio.action.START", "audio.action.PLAY");
		// Lets work that the audio service posted to the main looper during create run before any
		// screen binds.
		idle();
		return audio;
	}

	private <T extends Service> T register(T service, String... actions) {
		for (String action : actions) {
			// Each action is registered with the binder that the service returns for an intent
			// carrying that action and player type 2.
			Intent intent = new Intent(P + action, null, app, service.getClass()).putExtra(P + "extra.PLAYER_TYPE", 2);
			system.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service.getClass()),
					service.onBind(intent));
		}
		return service;
	}

	/** Delivers each intent the app started to its service, if there, and what that starts in turn. */
	@SuppressWarnings("unchecked")
	void run() {
		// The loop ends once no started service remains; nextStartedService idles the main looper
		// first, so starts posted there are recorded before the check.
		for (Intent intent; (intent = nextStartedService()) != null;) {
			if (String.valueOf(intent.getAction()).endsWith(".action.START")) {
				continue; // Robolectric records binds among the starts; the app only binds with START
			}
			Class<?> service = null;
			// Matched by component class name; an intent without a component finds no service and
			// is skipped.
			for (Class<?> c : present) {
				if (intent.getComponent() != null && c.getName().equals(intent.getComponent().getClassName())) {
					service = c;
				}
			}
			if (service == AudioService.class) {
				// The one running instance gets the intent with flags 0 and start id 1.
				audio.onStartCommand(intent, 0, 1);
			} else if (service == AudioCacheService.class) {
				cache.onStartCommand(intent, 0, 1);
			} else if (service != null) {
				// an intent service does its work on its own thread, then stops
				IntentServiceController<IntentService> worker =
						Robolectric.buildIntentService((Class<IntentService>) service).create();
				worker.get().onStartCommand(intent, 0, 1);
				shadowOf((Looper) ReflectionHelpers.getField(worker.get(), "mServiceLooper")).idle();
				worker.destroy();
			}
		}
	}

	private Intent nextStartedService() {
		idle();
		return system.getNextStartedService();
	}

	/** Serves the feed, its episode files and the live stream from a folder. */
	PodcastHost startPodcastHost(File folder) throws IOException {
		// The port is fixed because the tests' stream URLs name localhost:8765.
		podcastHost = PodcastHost.start(folder, 8765);
		return podcastHost;
	}

	PodcastHost startPodcastHost() throws IOException {
		// A relative path, resolved against the working directory the tests run in.
		return startPodcastHost(new File("stubs/podcast-host/files"));
	}

	void stopPodcastHost() {
		// The null check makes stopping idempotent, since after() calls this even when a test has
		// already stopped the host.
		if (podcastHost != null) {
			podcastHost.stop();
			podcastHost = null;
		}
	}

	/** The list screen, started as the launcher, with what it starts delivered. */
	ActivityController<Podcast2325> startList() {
		// setup() takes the screen through create, start and resume before run() delivers the
		// services it started.
		ActivityController<Podcast2325> list = Robolectric.buildActivity(Podcast2325.class).setup();
		run();
		return list;
	}

	/** The episode screen that an intent opens, with what it starts delivered. */
	ActivityController<Podcast2325_Episode> startEpisode(Intent intent) {
		ActivityController<Podcast2325_Episode> episode =
				Robolectric.buildActivity(Podcast2325_Episode.class, throughParcel(intent)).setup();
		run();
		return episode;
	}

	ActivityController<Podcast2325_Episode> startEpisode(Playlist playlist, int index) {
		return startEpisode(new Intent(app, Podcast2325_Episode.class).putExtra("TRACK_INDEX", index)
				.putExtra("PLAYLIST", playlist));
	}

	/** As the system passes an intent between activities: the screen gets its own copy of the playlist. */
	static Intent throughParcel(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start of the parcel so the copy reads back what was just written.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Without this loader, the Playlist extra could not be read back from the copied bundle.
		copy.setExtrasClassLoader(Playlist.class.getClassLoader());
		return copy;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (bounded) for what another thread brings about, delivering what it posts to the main thread. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 tries 10 ms apart, about ten seconds, idling the main looper each time so
		// callbacks that other threads post there get to run.
		for (int i = 0; (i < 1000) && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Fails the test if the condition never became true within the bound.
		assertTrue(condition.getAsBoolean());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The status shown on a row of the list. */
	static String row(Podcast2325 podcast, int position) {
		ListView lv = podcast.getListView();
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(android.R.id.text2)).getText()
				.toString();
	}

	/** Chooses an options menu item (the share items are submenus that RoboMenu cannot hold: the item goes in alone). */
	static void menu(Activity activity, int id) {
		((ActionBarSherlock.OnMenuItemSelectedListener) activity).onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
				new MenuItemWrapper(new RoboMenuItem(id)));
	}

	/** Opens the list's context menu on a row and chooses the action given if offered; returns the actions offered. */
	static List<Integer> contextMenu(Podcast2325 podcast, int position, int choose) {
		ListView lv = podcast.getListView();
		ContextMenuBuilder menu = new ContextMenuBuilder(podcast);
		// The row position doubles as the row id in the menu info.
		podcast.onCreateContextMenu(menu, lv, new AdapterView.AdapterContextMenuInfo(lv, position, position));
		List<Integer> actions = new ArrayList<Integer>();
		for (int i = 0; i < menu.size(); i++) {
			// The group id stands for the action; every offered item whose group equals choose is
			// selected.
			actions.add(menu.getItem(i).getGroupId());
			if (menu.getItem(i).getGroupId() == choose) {
				podcast.onContextItemSelected(menu.getItem(i));
			}
		}
		return actions;
	}
}
