/*
 * Shows one web page screen in a Sherlock action-bar activity, backed by a WebView set up with
 * JavaScript, DOM storage, databases and zoom. onCreate picks what to show in this order: an asset
 * path from the launching intent, then the state saved by onSaveInstanceState after a rotation,
 * then a URL from a string resource. The lifecycle callbacks keep SessionTracker, the WebView's
 * own pause and resume, and cookie syncing in step with the activity. Menu handling keeps the
 * refresh item so showProgress and hideProgress can put a spinner in its place.
 */
package com.mivorio.dev2874.app204972;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Facebook19128 extends SherlockActivity 
{
	WebView webView;
	/**
	 * Holds -1 until onCreate looks the index up through ActivityHelper; onStart then uses it to
	 * select the matching navigation entry.
	 */
	int activityIndex = -1;
    private int pendingThemeId = -1;
    boolean keepScreenOn = false;
    /**
     * When true, onCreateOptionsMenu shows the progress spinner as soon as the refresh item
     * exists.
     */
    boolean showProgressOnCreate = false;
    /**
     * Geolocation is turned on in the WebView settings only when this is true before onCreate
     * runs.
     */
    boolean geolocationEnabled = false;

	@Override
	public void onBackPressed() 
	{
		SessionTracker.trackBack(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook19128);
		
		if(activityIndex == -1)
    		activityIndex = ActivityHelper.findActivityIndex(this);
		
		ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) 
		{
    		ActivityHelper.configureHomeButton(actionBar, false);  
    		ActivityHelper.setupNavigationSpinner(actionBar, activityIndex);
		}
		
		// The cookie sync manager has to exist here because onPause and onResume call getInstance
		// on it to stop and start syncing.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient(this));
		
		if(geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		
		webView.setWebViewClient(new PageClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);  		
		
		// zoomEnabled is declared at the end of the class, but its initializer runs at
		// construction, so it is already true here; all four zoom and viewport settings follow it
		// together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
	
	    webView.setDownloadListener(new DownloadHandler(this));
	    
	    String entryUrl = "";
	    Intent intent = getIntent();
		if(intent != null)
			entryUrl = intent.getStringExtra("com.mivorio.dev2874.app204972.NAVIGATION_PAGE");
		
		if(entryUrl != null && !entryUrl.equals(""))
			webView.loadUrl("file:///android_asset/Facebook19128" + entryUrl);
		else if (savedInstanceState != null)
		{
			//If a screen rotates, we will get here. That lets us skip the call to loadUrl() and 
			//restore the saved page state instead.
			webView.restoreState(savedInstanceState);
		}
		else
		{
			webView.loadUrl(getString(R.string.Facebook19128_webview_content));
		}
		
		View contentView = findViewById(R.id.contentLayout);
 
		LoadState loadState = LoadState.NONE;
		SessionTracker.startTracking();
		
		ActivityInitializer.initialize(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		switch(id) 
		{
			case 0:
				// Id 0 is the about dialog; other ids go to the superclass.
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}	
	
	/**
	 * Kept so showProgress and hideProgress can swap its action view; until the menu is created it
	 * is null and both methods do nothing.
	 */
	private MenuItem refreshItem;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActivityHelper.inflateOptionsMenu(inflater, menu, false);
		refreshItem = menu.findItem(R.id.refresh);
		
		if(showProgressOnCreate)
			showProgress();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
		SessionTracker.endSession();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back steps through the WebView's page history first. Returning true consumes the key, so
		// the activity closes through onBackPressed only once there is no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) 
		{
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = true;
		
		switch(item.getItemId()) 
		{
			case R.id.refresh:
				if (webView != null)
					webView.reload();
				break;
				
			default:
				// Other items go to ActivityHelper first, then to the superclass; the method
				// reports false only when neither handles the item.
				if(!ActivityHelper.handleOptionsItemSelected(this, item))
					if(!super.onOptionsItemSelected(item))
						handled = false;
				break;
		}
		
		return handled;
	}

	@Override
	protected void onPause() 
	{
		// Tracking is paused and its events flushed before the superclass pause, then the WebView
		// and cookie sync are paused; onResume reverses this order.
		SessionTracker.pauseTracking();
		SessionTracker.flushEvents();
		
		super.onPause();

		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		invokeWebViewMethod("onResume");		
		CookieSyncManager.getInstance().startSync();
		SessionTracker.resumeTracking(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate, which uses this bundle only when no page extra came
		// with the intent.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		SessionTracker.startSession(this);
		
		ActivityHelper.selectNavigationItem(getSupportActionBar(), activityIndex);
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		SessionTracker.stopSession();
	}

	protected final void showProgress() 
	{
		if(refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}

	protected final void hideProgress() 
	{
		if(refreshItem != null)
			refreshItem.setActionView(null);
	}

    /**
     * Looks up a public no-argument WebView method by name and calls it. If the method is missing
     * or the call fails, the exception is swallowed, so the caller carries on and nothing happens.
     */
    private void invokeWebViewMethod(String methodName) 
    {
    	if (webView != null) 
    	{
    		try 
    		{
    			WebView.class.getMethod(methodName).invoke(webView);
    		} 
    		catch (NoSuchMethodException e) 
    		{} 
    		catch (IllegalAccessException e) 
    		{} 
    		catch (InvocationTargetException e) 
    		{}
    	}
    }	
	
	private boolean zoomEnabled = true;
}
