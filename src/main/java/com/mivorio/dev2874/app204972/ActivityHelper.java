/*
 * Static helpers that tie activities to two parallel string arrays, activity_classes and
 * activity_titles, where one index names an activity's class relative to the app package and its
 * title. findActivityIndex maps the running context to that index, and getActivityTitle turns the
 * index into a title. setupNavigationSpinner lists the same titles in the action bar, so spinner
 * positions line up with those indices. The menu helpers inflate the options menus and send the
 * home item to the launcher activity that getLauncherIntent resolves from activity_launcher_name,
 * and the about item to dialog 0.
 */
package com.mivorio.dev2874.app204972;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import junit.framework.Assert;

final class ActivityHelper {
    /**
     * Returns -1 when the context's class is not listed; for package com.x, the entry "Main"
     * matches only the class com.x.Main.
     */
    static int findActivityIndex(Context c) {
        int index = -1;
        String[] activityClasses = c.getResources().getStringArray(R.array.activity_classes);
        String className = c.getClass().getName();
        String packageName = c.getPackageName() + ".";
        for (int i = 0, len = activityClasses.length; i < len; i++) {
            if (className.equals(packageName + activityClasses[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns "" for any index outside the array, including the -1 that findActivityIndex gives
     * for an unlisted class.
     */
    static String getActivityTitle(Context c, int index) {
        String title = "";
        String[] activityTitles = c.getResources().getStringArray(R.array.activity_titles);
        if (activityTitles != null) {
            if (index >= 0 && index < activityTitles.length) {
                title = activityTitles[index];
            }
        }
        return title;
    }

    /**
     * Compares the argument case-insensitively with activity_classes entries, not titles, and
     * returns the package-qualified name. The loop does not break, so the last match wins, and ""
     * means no match.
     */
    static String findActivityClassName(Context c, String activityTitle) {
        String className = "";
        String[] activityClasses = c.getResources().getStringArray(R.array.activity_classes);
        String packageName = c.getPackageName() + ".";
        for (int i = 0, len = activityClasses.length; i < len; i++) {
            if (activityTitle.equalsIgnoreCase(activityClasses[i])) {
                className = packageName + activityClasses[i];
            }
        }
        return className;
    }

    /**
     * Does nothing when there is no action bar; each action-bar helper here has the same null
     * guard.
     */
    static void selectNavigationItem(ActionBar actionBar, int index) {
        if (actionBar != null) actionBar.setSelectedNavigationItem(index);
    }

    static void setActionBarTitle(ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    static void configureHomeButton(ActionBar actionBar, boolean showTitle) {
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(showTitle);
        }
    }

    /**
     * The preferences menu is inflated first, so its items come before those of the default menu.
     */
    static void inflateOptionsMenu(MenuInflater inflater, Menu menu, boolean showMivorioPreferences) {
        if (showMivorioPreferences) inflater.inflate(R.menu.mivorio_preferences_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);
    }

    /**
     * Returns false for unknown items, and for home when no launcher intent exists, so the caller
     * can fall back to its default handling.
     */
    static boolean handleOptionsItemSelected(Activity activity, MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = getLauncherIntent(activity);
                if (intent != null) {
                    activity.startActivity(intent);
                } else {
                    handled = false;
                }
                break;
            case R.id.about:
                activity.showDialog(0);
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Returns null unless activity_launcher_name is non-empty, names an Activity subclass in the
     * app package, and differs from the current class. That last check keeps the launcher from
     * restarting itself.
     */
    private static Intent getLauncherIntent(final Context context) {
        Intent result = null;
        String packageName = context.getPackageName();
        String currentClassName = context.getClass().getName();
        String launcherClassName = context.getResources().getString(R.string.activity_launcher_name);
        if (!launcherClassName.equals("")) {
            String fqcn = packageName + "." + launcherClassName;
            Class launcherClass;
            try {
                launcherClass = Class.forName(fqcn);
                if (Activity.class.isAssignableFrom(launcherClass) && !currentClassName.equals(launcherClass.getName())) {
                    result = new Intent(context, launcherClass);
                    // CLEAR_TOP finishes the activities above an existing launcher instance
                    // instead of stacking a new one on top.
                    result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            } catch (ClassNotFoundException e) {
                // A missing launcher class is only logged, and null is returned.
                e.printStackTrace();
            }
        }
        return result;
    }

    static void setupNavigationSpinner(ActionBar actionBar, final int selectedItem) {
        // A negative position throws AssertionFailedError before the action bar is touched.
        Assert.assertTrue(selectedItem >= 0);

        if (actionBar != null) {

            // The themed context makes the dropdown rows match the action bar's theme instead of
            // the activity's.
            Context context = actionBar.getThemedContext();
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.activity_titles, R.layout.sherlock_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

            actionBar.setListNavigationCallbacks(adapter, new NavigationListener(context, selectedItem, actionBar));
        }
    }
}
