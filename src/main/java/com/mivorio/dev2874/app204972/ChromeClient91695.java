package com.mivorio.dev2874.app204972;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Grants pages geolocation when the screen enables it.
 */
final class ChromeClient91695 extends WebChromeClient {
	private final Website91695 activity;

	ChromeClient91695(Website91695 activity, byte b) {
		this.activity = activity;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		callback.invoke(origin, activity.geolocationEnabled, false);
	}
}
