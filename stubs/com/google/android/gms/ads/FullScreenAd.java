/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that Maven Central does not serve. The base of
 * InterstitialAd and RewardedAd (not a class of the real SDK). show opens a plain full-screen
 * Dialog placeholder: onAdShowedFullScreenContent, onAdImpression and a paid event follow; a tap
 * on it gives onAdClicked; closing it gives onAdDismissedFullScreenContent. An ad shows once: a
 * second show gives onAdFailedToShowFullScreenContent.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class FullScreenAd {
    private final String adUnitId;
    private final long priceMicros;
    private final int color;
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
    };
    private OnPaidEventListener onPaidEventListener;
    private Dialog placeholder;

    protected FullScreenAd(String adUnitId, long priceMicros, int color) {
        this.adUnitId = adUnitId;
        this.priceMicros = priceMicros;
        this.color = color;
    }

    /**
     * Fills the ad, or fails the load, by the ad unit id rule of MobileAds.
     */
    protected static <AdT extends FullScreenAd> void fill(AdT ad, AdLoadCallback<AdT> callback) {
        MobileAds.post(() -> {
            LoadAdError error = MobileAds.loadError(ad.getAdUnitId());
            if (error == null) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    /**
     * Opens the placeholder; false when this ad was shown before.
     */
    protected boolean showPlaceholder(Activity activity) {
        if (placeholder != null) {
            MobileAds.post(() -> fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                    new AdError(1, "The ad has already been shown.")));
            return false;
        }
        View content = new View(activity);
        content.setBackgroundColor(color);
        content.setOnClickListener(view -> MobileAds.post(() -> fullScreenContentCallback.onAdClicked()));
        placeholder = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        placeholder.setContentView(content);
        placeholder.setOnDismissListener(dialog -> MobileAds.post(() -> fullScreenContentCallback.onAdDismissedFullScreenContent()));
        placeholder.show();
        MobileAds.post(() -> {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdImpression();
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(new AdValue(priceMicros, "USD"));
            }
        });
        return true;
    }

    protected boolean isShowing() {
        return placeholder != null && placeholder.isShowing();
    }
}
