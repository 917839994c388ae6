// Stand-in for Google Mobile Ads (com.google.android.gms.ads): MobileAds. No ad is ever served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Gives the rewarded video ad, which never loads.
 */
public class MobileAds {
    private static final class NoRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener l) {
            listener = l;
        }

        /** Every load fails with "no fill" (3). */
        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(3);
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void show() {
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void destroy(Context context) {
        }
    }

    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Makes a new object on each call, unlike the Mobile Ads SDK, which returns one shared
        // instance, so a listener set on an earlier instance is not kept.
        return new NoRewardedVideoAd();
    }
}
