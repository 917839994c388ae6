// Stand-in for Google Mobile Ads (com.google.android.gms.ads): AdListener.
package com.google.android.gms.ads;

/**
 * Hears what happens to a banner or interstitial ad; here only that loading failed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
