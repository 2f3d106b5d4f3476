/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that Maven Central does not serve. A full-screen
 * interstitial; see FullScreenAd for its rules.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private static final long INTERSTITIAL_PRICE_MICROS = 15000;

    private InterstitialAd(String adUnitId) {
        super(adUnitId, INTERSTITIAL_PRICE_MICROS, 0xFF00695C);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        fill(new InterstitialAd(adUnitId), loadCallback);
    }

    public void show(Activity activity) {
        showPlaceholder(activity);
    }
}
