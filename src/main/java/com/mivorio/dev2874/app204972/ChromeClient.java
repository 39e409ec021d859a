/*
 * A WebChromeClient that answers every page's geolocation prompt without asking the user, granting
 * or refusing by a flag fixed at construction.
 */
package com.mivorio.dev2874.app204972;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Grants pages geolocation when the screen enables it.
 */
class ChromeClient extends WebChromeClient {
	private final boolean geolocationEnabled;

	ChromeClient(Facebook19128 activity) {
		this(activity.geolocationEnabled);
	}

	ChromeClient(boolean geolocationEnabled) {
		this.geolocationEnabled = geolocationEnabled;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// The final false means the answer is not retained, so each request comes back here and
		// gets the same flag.
		callback.invoke(origin, geolocationEnabled, false);
	}
}
