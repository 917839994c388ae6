/*
 * Each time the interstitial ad is closed, a fresh request is loaded into it so that another is
 * ready.
 */
package com.jalbemex.alive;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

class AdClosedListener extends AdListener {

    final ActivityMain activity;

    AdClosedListener(ActivityMain activity) { this.activity = activity; }

    public void onAdClosed() {
        activity.interstitialAd.loadAd((new AdRequest.Builder()).build());
    }
}
