/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that Maven Central does not serve. A full-screen
 * rewarded ad; see FullScreenAd for its rules. The reward is earned once the ad has been open
 * 5 s (main looper clock); closed earlier, it gives none.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private static final long REWARDED_PRICE_MICROS = 20000;
    private static final long REWARD_AFTER_MILLIS = 5000;

    private RewardedAd(String adUnitId) {
        super(adUnitId, REWARDED_PRICE_MICROS, 0xFF6A1B9A);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        fill(new RewardedAd(adUnitId), loadCallback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (showPlaceholder(activity)) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (isShowing()) {
                    rewardListener.onUserEarnedReward(new RewardItem() {
                    });
                }
            }, REWARD_AFTER_MILLIS);
        }
    }
}
