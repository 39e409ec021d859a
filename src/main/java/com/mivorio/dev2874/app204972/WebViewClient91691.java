/*
 * Ties every page load of its Website91691 screen to that screen's refresh progress. Link loads go
 * to PageClient.openOutside, whose result tells the WebView whether it should load the URL itself:
 * false lets the WebView load it.
 */
package com.mivorio.dev2874.app204972;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the refresh progress while a page loads and opens links the WebView does not handle
 * outside the app.
 */
final class WebViewClient91691 extends WebViewClient {
	private final Website91691 activity;

	WebViewClient91691(Website91691 activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return PageClient.openOutside(activity, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Until the options menu exists the progress is shown when it is created.
		activity.showProgressOnCreate = true;
		activity.showRefreshProgress();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Cleared together with hiding, so a menu created after the page finished shows no
		// progress.
		activity.showProgressOnCreate = false;
		activity.hideRefreshProgress();
	}
}
