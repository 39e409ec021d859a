/*
 * A WebView DownloadListener that ignores user agent, disposition, MIME type and length, and opens
 * the URL with ACTION_VIEW from the held activity.
 */
package com.mivorio.dev2874.app204972;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download the WebView cannot show to another app with ACTION_VIEW.
 */
class DownloadHandler implements DownloadListener {
	private final Activity activity;

	DownloadHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// No MIME type is set on the intent, so the handling app is resolved from the URL alone.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
