/*
 * Copies geolocationEnabled from the Website91695 once at construction; adds nothing else.
 */
package com.mivorio.dev2874.app204972;

final class ChromeClient91695 extends ChromeClient {
	ChromeClient91695(Website91695 activity) {
		super(activity.geolocationEnabled);
	}
}
