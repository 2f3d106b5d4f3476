/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that Maven Central does not serve. Banner
 * callbacks, each posted to the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdOpened() {
    }
}
