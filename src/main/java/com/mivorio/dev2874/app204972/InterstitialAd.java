package com.mivorio.dev2874.app204972;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Base for an interstitial advertisement that is shown after a random number
 * of events and at most once per expiration interval.
 */
public abstract class InterstitialAd {

    boolean enabled = true;

    private static void saveEventCount(Activity activity, final int eventCount) {
        SharedPreferences sp = activity.getSharedPreferences("com.mivorio.dev2874.app204972.interstitial", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("interstitialAdEventCount", eventCount);
        ed.commit();
    }

    private static int randomizeEventCount(Activity activity) {
        // nextInt(3) gives 0 to 2, so the countdown is 2, 3 or 4 events.
        int eventCount = 2 + new Random().nextInt(3);
        saveEventCount(activity, eventCount);
        return eventCount;
    }

    protected abstract boolean isAdLoaded();
    protected abstract boolean showAd(Activity activity);
    protected abstract void loadAd();

    /**
     * Counts an event and shows the ad when the countdown has run out.
     * @return true if the ad was shown
     */
    public final boolean shouldShowAd(Activity activity) {
        boolean adShown = false;
        if (activity != null) {
            if (isAdLoaded()) {
                SharedPreferences sp = activity.getSharedPreferences("com.mivorio.dev2874.app204972.interstitial", Context.MODE_PRIVATE);
                // The default of -1 means no ad has been shown yet, so any current time passes.
                long expiration = sp.getLong("interstitialAdExpiration", -1);
                if (System.currentTimeMillis() > expiration) {
                    int eventCount = 0;
                    if (sp != null) {
                        eventCount = sp.getInt("interstitialAdEventCount", -1);
                        if (eventCount == -1) {
                            eventCount = randomizeEventCount(activity);
                        }
                    }
                    boolean countdownDone = false;
                    // Worked example: with a countdown of 3, three calls bring it to 0 and the
                    // fourth shows the ad.
                    if (eventCount > 0) {
                        saveEventCount(activity, --eventCount);
                    } else {
                        countdownDone = true;
                    }

                    // Show the ad; only an ad that was shown starts a new expiration and
                    // randomizes the next show count
                    adShown = countdownDone && showAd(activity);
                    if (adShown) {
                        sp = activity.getSharedPreferences("com.mivorio.dev2874.app204972.interstitial", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        // 600000 ms is 10 minutes. Calls within that window return false and leave
                        // the countdown alone.
                        ed.putLong("interstitialAdExpiration", System.currentTimeMillis() + 600000L);
                        ed.commit();
                        // Seeds a fresh countdown for after the window ends.
                        randomizeEventCount(activity);
                    }
                }
            }
        }
        return adShown;
    }
}
