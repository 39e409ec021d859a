/*
 * Copies geolocationEnabled from the Website91693 once at construction; adds nothing else.
 */
package com.mivorio.dev2874.app204972;

final class ChromeClient91693 extends ChromeClient {
	ChromeClient91693(Website91693 activity) {
		super(activity.geolocationEnabled);
	}
}
