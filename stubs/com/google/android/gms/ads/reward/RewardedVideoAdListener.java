// Stand-in for Google Mobile Ads (com.google.android.gms.ads.reward): RewardedVideoAdListener.
package com.google.android.gms.ads.reward;

/**
 * Hears what happens to a rewarded video ad; here only that loading failed.
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
