/*
 * Copies geolocationEnabled from the Website91691 once at construction; adds nothing else.
 */
package com.mivorio.dev2874.app204972;

final class ChromeClient91691 extends ChromeClient {
	ChromeClient91691(Website91691 activity) {
		super(activity.geolocationEnabled);
	}
}
