package com.mivorio.dev2874.app204972;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Grants pages geolocation when the screen enables it.
 */
final class ChromeClient extends WebChromeClient {
	private final Facebook19128 activity;

	ChromeClient(Facebook19128 activity) {
		this.activity = activity;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		callback.invoke(origin, activity.geolocationEnabled, false);
	}
}
