/*
 * Shows the banner ad once it loads and lifts the main content above it; a failed load hides the
 * banner instead.
 */
package com.jalbemex.alive;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {

    final ActivityMain activity;

    AdLoadListener(ActivityMain activity) { this.activity = activity; }

    public void onAdLoaded() {
        activity.bannerAd.setVisibility(View.VISIBLE);
        // The margin goes on land_container when there is no drawer and on container otherwise,
        // and equals the banner height plus 3 dp.
        if (activity.noDrawer) {
            activity.setBottomMargin(activity.findViewById(R.id.land_container),
                    activity.bannerAd.getHeight() + (int) (3 * activity.density));
        } else {
            activity.setBottomMargin(activity.findViewById(R.id.container),
                    activity.bannerAd.getHeight() + (int) (3 * activity.density));
        }
    }

    public void onAdFailedToLoad(int i) {
        activity.hideBanner();
    }
}
