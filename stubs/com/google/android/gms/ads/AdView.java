/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that Maven Central does not serve. A banner
 * view that draws a plain solid box of its AdSize. loadAd calls onAdLoaded, then, if the view has
 * a parent by then, onAdImpression and a paid event. A tap gives onAdClicked and onAdOpened.
 * After destroy it calls nothing back.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private static final long BANNER_PRICE_MICROS = 2500;
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener = new AdListener() {
    };
    private OnPaidEventListener onPaidEventListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFF1565C0);
        setOnClickListener(view -> callBack(() -> {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener onPaidEventListener) {
        this.onPaidEventListener = onPaidEventListener;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void loadAd(AdRequest adRequest) {
        callBack(() -> {
            LoadAdError error = MobileAds.loadError(adUnitId);
            if (error != null) {
                adListener.onAdFailedToLoad(error);
                return;
            }
            adListener.onAdLoaded();
            if (getParent() != null) {
                adListener.onAdImpression();
                if (onPaidEventListener != null) {
                    onPaidEventListener.onPaidEvent(new AdValue(BANNER_PRICE_MICROS, "USD"));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    private void callBack(Runnable callback) {
        MobileAds.post(() -> {
            if (!destroyed) {
                callback.run();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density));
    }
}
