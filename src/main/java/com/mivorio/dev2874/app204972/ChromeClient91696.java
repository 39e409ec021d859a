/*
 * Copies geolocationEnabled from the Website91696 once at construction; adds nothing else.
 */
package com.mivorio.dev2874.app204972;

final class ChromeClient91696 extends ChromeClient {
	ChromeClient91696(Website91696 activity) {
		super(activity.geolocationEnabled);
	}
}
