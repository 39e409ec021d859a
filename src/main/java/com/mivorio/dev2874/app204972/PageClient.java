/*
 * Routes every WebView navigation through openOutside and mirrors the page load in the activity.
 * On start it raises showProgressOnCreate and shows progress; on finish it clears the flag and
 * hides progress.
 */
package com.mivorio.dev2874.app204972;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the refresh progress while a page loads and opens links the WebView does not handle
 * outside the app.
 */
final class PageClient extends WebViewClient {
	private final Facebook19128 activity;

	PageClient(Facebook19128 activity) {
		this.activity = activity;
	}

	/**
	 * Hands a link that is not http, https or file to another app with ACTION_VIEW.
	 * @return true if the link was handed on, false if the WebView loads it
	 */
	static boolean openOutside(Activity activity, String url) {
		String scheme = Uri.parse(url).getScheme();
		// The scheme tests ignore case, so "HTTPS" stays in the WebView. A url with no scheme
		// gives null, which matches none of the tests and is handed out.
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
			return false;
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load http, https and file pages itself.
		return openOutside(activity, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Until the options menu exists the progress is shown when it is created.
		activity.showProgressOnCreate = true;
		activity.showProgress();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.showProgressOnCreate = false;
		activity.hideProgress();
	}
}
