/*
 * An InterstitialAd subclass that never has an ad. isAdLoaded and showAd always return false,
 * whatever the activity, and loadAd does nothing.
 */
package com.mivorio.dev2874.app204972;

import android.app.Activity;

public final class NoOpInterstitialProvider
    extends InterstitialAd
{

    @Override
    protected final boolean isAdLoaded()
    {
        return false;
    }

    @Override
    protected final boolean showAd(Activity activity)
    {
        return false;
    }

    @Override
    protected final void loadAd()
    {
    }
}
