/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that Maven Central does not serve. The reward
 * handed to OnUserEarnedRewardListener; the module reads nothing from it.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
