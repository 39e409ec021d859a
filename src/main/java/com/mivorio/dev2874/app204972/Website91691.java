/*
 * Shows one WebView screen that loads a local asset page named in the launching intent, else
 * restores the saved WebView state, else opens a start URL from a string resource. onCreate sets
 * up action bar navigation, the WebView's chrome, page and download clients and its settings, then
 * picks what to load; onSaveInstanceState writes the history that a later onCreate restores.
 * Lifecycle callbacks report to LifecycleTracker and pause or resume the WebView and cookie sync
 * with the activity, while the back key walks the WebView history first.
 */
package com.mivorio.dev2874.app204972;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Website91691 extends SherlockActivity {
	WebView webView;
	/**
	 * Found in onCreateOptionsMenu and null until the menu is built, which is why both progress
	 * helpers check it.
	 */
	private MenuItem refreshItem;

	// If not -1 then this value is used instead of looking it up
	int activityIndex = -1;
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Accepts a page path unless, after percent-decoding, some segment split on '/' or '\' is
	 * exactly "..". For example "%2E%2E/x.html" decodes to "../x.html" and is refused, while
	 * "/help/a.html" passes; an empty string gives one empty segment and passes.
	 */
	private static boolean isAssetPagePath(String page) {
		String path = Uri.decode(page);
		for (String segment : path.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls a public no-argument WebView method by name through reflection, and does nothing when
	 * the web view is unset or the method is absent, inaccessible or throws; onPause and onResume
	 * forward the activity state this way.
	 */
	private void invokeWebViewMethod(String methodname) {
		if (webView!= null) {
			try {
				WebView.class.getMethod(methodname).invoke(webView);
			} catch (NoSuchMethodException nmf) {
				// Ignore; the method is skipped
			} catch (IllegalAccessException ia) {
				// Ignore
			} catch (InvocationTargetException ie) {
				// Ignore
			}
		}
	}
	

	protected final void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	protected final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.website91691);

		// Lookup activityIndex if required
		if (activityIndex == -1) {
			activityIndex = ActivityHelper
					.findActivityIndex(this);
		}

		// Handle actionbar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityHelper.configureHomeButton(actionBar,

			false				);
			ActivityHelper.setupNavigationSpinner(actionBar, activityIndex);
		}

		CookieSyncManager.createInstance(this);
		
		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new ChromeClient91691(this));

		
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new WebViewClient91691(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(
				"/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			{
			webView.getSettings().setPluginState (WebSettings.PluginState.ON);
			}

		// All four zoom and viewport settings follow the single zoomEnabled flag, which starts
		// true.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		webView.setDownloadListener(new DownloadListener91691(this));
		
		// if a page has been passed in as an intent parameter
		String page = "";
		Intent intent = getIntent();
		if (intent != null) {
			page = intent.getStringExtra("com.mivorio.dev2874.app204972.NAVIGATION_PAGE");
		}

		// A path with a ".." segment is dropped, so it cannot climb out of this screen's asset
		// folder; loading then falls back as if no page was given.
		if (page != null && !isAssetPagePath(page)) {
			page = null;
		}

		// Saved state is used only when no usable page came in, so an intent page is loaded fresh
		// again each time the activity is recreated.
		if (page == null || page.equals("")) {
			// if there is no page then check for a saved state
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				// otherwise load the initial page
				webView.loadUrl(getString(R.string.Website91691_webview_content));
			}
		} else {
			// otherwise load the supplied page
			webView.loadUrl("file:///android_asset/Website91691" + page);
		}

		findViewById(R.id.contentLayout);

		LoadState loadState = LoadState.NONE;


		LifecycleTracker.onCreate();

		ActivityInitializer.initialize(this);

		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * The refresh entry is looked up only after both the screen menu and the shared ActivityHelper
	 * entries are inflated; with showProgressOnCreate set, the spinner shows as soon as the menu
	 * appears.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.webview_options_menu, menu);

		ActivityHelper.inflateOptionsMenu(inflater, menu, false);		
		
		refreshItem = menu.findItem(R.id.refresh);	
		if (showProgressOnCreate) {
			showRefreshProgress();
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy();

		super.onDestroy();
	}

	/**
	 * Back steps through the WebView history and returns true to keep the activity open; at the
	 * first page the key falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Refresh reloads the current page; any other item goes to ActivityHelper first and then to
	 * the default handling, and the result tells the framework whether it was consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			break;
		default:
			handled = ActivityHelper.handleOptionsItemSelected(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
			break;
		}
		return handled;
	}
	
	/**
	 * Tracker hooks run before the framework pause; then the web view is paused and cookie syncing
	 * stops, which onResume restarts.
	 */
	@Override
	protected void onPause() {

		LifecycleTracker.prePause();

		LifecycleTracker.onPause();

		super.onPause();
		
		invokeWebViewMethod("onPause");
		
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		invokeWebViewMethod("onResume");
		
		CookieSyncManager.getInstance().startSync();

		LifecycleTracker.onResume(this);
	}

	/**
	 * Stores the web view history in the bundle that onCreate hands to restoreState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		// Set the actionbar selection for this activity
		ActionBar actionBar = getSupportActionBar();
		ActivityHelper.selectNavigationItem(actionBar, activityIndex);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LifecycleTracker.onStop();
	}

	// Enables geolocation in the web view
	boolean geolocationEnabled = false;
	
	private int spareCounter = -1;
	boolean spareFlag = false;
	boolean showProgressOnCreate = false;
	private boolean zoomEnabled = true;

}
