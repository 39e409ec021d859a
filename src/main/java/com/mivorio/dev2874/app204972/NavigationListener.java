/*
 * Resolves spinner positions to classes at click time from the activity_classes resource, so the
 * resource order defines the tab order. A failure to find or start a class is only printed, and
 * the spinner is reset either way.
 */
package com.mivorio.dev2874.app204972;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Opens the tab chosen in the action bar spinner. Position i is entry i of activity_classes; a
 * class that is not an Activity is created and its runIntent(Context) called. The spinner then
 * shows selectedItem, the current tab, again.
 */
final class NavigationListener implements ActionBar.OnNavigationListener {
	private final Context context;
	private final int selectedItem;
	private final ActionBar actionBar;

	NavigationListener(Context context, int selectedItem, ActionBar actionBar) {
		this.context = context;
		this.selectedItem = selectedItem;
		this.actionBar = actionBar;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// The current tab is selected while the spinner is set up; that starts nothing.
		if (itemPosition != selectedItem) {
			String[] activityClasses = context.getResources().getStringArray(R.array.activity_classes);
			try {
				// Entries are class names relative to the app package. A class that is not an
				// Activity needs a public no-argument constructor for newInstance; an out-of-range
				// position ends in the catch below.
				Class tabClass = Class.forName(context.getPackageName() + "." + activityClasses[itemPosition]);
				if (Activity.class.isAssignableFrom(tabClass)) {
					context.startActivity(new Intent(context, tabClass));
				} else {
					tabClass.getMethod("runIntent", Context.class).invoke(tabClass.newInstance(), context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This call fires the listener again with selectedItem, which the guard above ignores,
			// so it does not loop.
			actionBar.setSelectedNavigationItem(selectedItem);
		}
		return true;
	}
}
