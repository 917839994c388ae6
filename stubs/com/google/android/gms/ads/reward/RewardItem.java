// Stand-in for Google Mobile Ads (com.google.android.gms.ads.reward): RewardItem.
package com.google.android.gms.ads.reward;

/**
 * What a watched video earns. No video plays here, so none is ever given.
 */
public interface RewardItem {
}
