/*
 * Holds one static ad provider that every call shares, and initialize passes the calling activity
 * straight to its shouldShowAd.
 */
package com.mivorio.dev2874.app204972;

import android.app.Activity;

/**
 * Run by every screen's onCreate: the screen counts as one interstitial ad event. The ad provider
 * here never has an ad, so nothing is shown.
 */
final class ActivityInitializer {
	private static final InterstitialAd interstitialAd = new EmptyInterstitialProvider();

	static void initialize(Activity activity) {
		interstitialAd.shouldShowAd(activity);
	}
}
