/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that Maven Central does not serve. Callbacks of a
 * shown full-screen ad, each posted to the main looper.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
