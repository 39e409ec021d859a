/*
 * Starts the list screen with only the audio and cache services and checks its first state: a
 * list-mode action bar with seven navigation entries, the first selected and titled "Podcast", the
 * main options menu items, an attached list view, and both service fields bound to the host's
 * instances.
 */
package com.mivorio.dev2874.app204972;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Rule
	public final ServiceHost host = new ServiceHost();

	@Test
	public void launcherStartsWithActionBarTabsMenuAndList() {
		host.start(AudioService.class, AudioCacheService.class);
		Podcast2325 podcast = host.startList().get();

		ActionBar actionBar = podcast.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
		assertEquals(7, actionBar.getNavigationItemCount());
		assertEquals(0, actionBar.getSelectedNavigationIndex());
		assertEquals("Podcast", podcast.getResources().getStringArray(R.array.activity_titles)[0]);

		MenuBuilder menu = new MenuBuilder(podcast);
		// onCreatePanelMenu must return true for the menu to be shown; each id is then looked up
		// in the filled menu.
		assertTrue(podcast.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		for (int id : new int[] { R.id.refresh, R.id.goto_current_track, R.id.stop, R.id.repeat_mode_all,
				R.id.preferences, R.id.about }) {
			assertNotNull("menu item " + id, menu.findItem(id));
		}

		assertNotNull(podcast.getListView().getParent());
		// assertSame checks that the screen holds the very instances the host started.
		assertSame(host.audio, podcast.audioService);
		assertSame(host.cache, podcast.audioCacheService);
	}
}
