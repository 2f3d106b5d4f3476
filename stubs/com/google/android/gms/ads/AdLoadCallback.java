/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that Maven Central does not serve. Load callbacks
 * of the full-screen formats, each posted to the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
