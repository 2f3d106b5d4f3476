/*
 * Runs a Google Mobile Ads banner and turns ad lifecycle callbacks into engine messages and
 * analytics events. One AdView and one FrameLayout container are kept across calls: the boolean
 * showBanner pins the container to the top or bottom of the activity content, then loads through
 * the ViewGroup showBanner, which builds the AdView once and afterwards only reloads it.
 * hideBanner and onDestroy release them on the main thread. Each interstitial and reward override
 * calls the base class, sends a message string, then logs an analytics event when
 * AppUtils.checkEventId() allows.
 */
package com.priletec.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.priletec.analytics.Analytics;
import com.priletec.analytics.AsdLog;
import com.priletec.analytics.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager extends BaseAdsEvent {
    private static AdsManager instance = null;
    /**
     * Built by the first showBanner after a reset and set back to null by hideBanner after
     * destroy; while it is non-null, showBanner only calls loadAd again.
     */
    private AdView mBannerView;
    //真实地区
    private String mRealCountry;
    /**
     * Set by both showBanner methods and cleared by hideBanner. onAdLoaded attaches the banner
     * only while this is true, so a load that finishes after hideBanner stays off screen.
     */
    private boolean isBannerAddView;
    /**
     * The FrameLayout made by the boolean showBanner; later calls reuse it, even on another
     * activity, until onDestroy sets it to null.
     */
    private ViewGroup bannerContainer;


    String getRealCountry() {
        return mRealCountry;
    }

    void setRealCountry(String mRealCountry) {
        this.mRealCountry = mRealCountry;
    }

    static AdsManager instance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    @Override
    void initAds(Activity act) {
        super.initAds(act);
    }

    protected void showBanner(Activity act, boolean top) {
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }
        isBannerAddView = true;
        // Built only once, so its creating activity stays its context; later calls just move it to
        // the new activity's content.
        if (bannerContainer == null) {
            FrameLayout.LayoutParams paramsContent = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            bannerContainer = new FrameLayout(act);
            bannerContainer.setLayoutParams(paramsContent);
        }
        FrameLayout.LayoutParams paramsBanner = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // top true gives TOP|CENTER and false gives BOTTOM|CENTER; the container spans the width
        // and wraps its height.
        if (top) {
            paramsBanner.gravity = Gravity.TOP | Gravity.CENTER;
        } else {
            paramsBanner.gravity = Gravity.BOTTOM | Gravity.CENTER;
        }
        // The side and bottom margins are 10dp converted to pixels through AppUtils.dip2px.
        int margin = AppUtils.dip2px(act, 10);
        paramsBanner.setMargins(margin, 10, margin, margin);

        act.runOnUiThread(() -> {
            // A view can have only one parent, and addContentView would throw if the container
            // were still attached from an earlier call, so it is detached first.
            if (bannerContainer.getParent() != null) {
                ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
            }
            act.addContentView(bannerContainer, paramsBanner);
            // Here bannerContainer is the field, so the reused container is what gets filled.
            showBanner(act, bannerContainer);
        });

    }


    void showBanner(Activity act, ViewGroup bannerContainer) {
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }
        isBannerAddView = true;
        AsdLog.LogE("banner  加载中...");
        // The AdView and its listeners are built only once, and later calls just request a new ad.
        // onAdLoaded uses the container captured when the AdView was built, so a later call
        // passing a different container still fills the first one until hideBanner resets
        // mBannerView.
        if (mBannerView != null) {
            mBannerView.loadAd(createAdRequest());
            return;
        }
        mBannerView = new AdView(act);
        mBannerView.setAdUnitId(mBannerId);
        mBannerView.setOnPaidEventListener(adValue -> {
            // Any exception while building the revenue report is swallowed, so the report cannot
            // stop the banner callbacks.
            try {
                // Converts micros to currency units: for example 1500 micros gives 0.0015, and the
                // eCPM is that times 1000, 1.5, formatted by AppUtils.getDecimalFormat.
                double revenue = adValue.getValueMicros() / 1000000.0D;
                String mediation = mBannerView.getResponseInfo().getMediationAdapterClassName();
                int index = 0;
                String networkName = "";
                if(mediation != null) {
                    // networkName is the text after the last dot with Adapter removed, so
                    // a.b.SomeNetworkAdapter gives SomeNetwork. With no dot, lastIndexOf gives -1
                    // and index 0 keeps the whole name; a name ending in a dot leaves it empty.
                    index = mediation.lastIndexOf(".") + 1;
                    if(mediation.length() > index) {
                        networkName = mediation.substring(index).replace("Adapter","");
                    }
                }
                String adUnitId = mBannerView.getAdUnitId();
                String ecpm = AppUtils.getDecimalFormat(revenue * 1000);
                ThinkingTaskEvent(networkName, adUnitId, "", "banner", "",String.valueOf(revenue), "", ecpm,"0.00");
                Analytics.instance().admobAdRevenue(adValue.getValueMicros(),adValue.getCurrencyCode());


                log("LTV aidEvent banner adType = banner revenue = " + revenue + " networkName = " + networkName +  " adUnitIds =" + adUnitId + mediation + " eCpm = " + ecpm);
            } catch (Exception ignored){
            }
        });
        mBannerView.setAdSize(AdSize.BANNER);
        mBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AsdLog.LogE("banner 加载成功...");
                onBannerLoaded();
                try {
                    // The view is detached and the container cleared before adding, because a view
                    // with a parent cannot be added. If hideBanner cleared the flag meanwhile, the
                    // container is just left empty.
                    if (mBannerView.getParent() != null) {
                        ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                    }
                    if (bannerContainer != null) {
                        bannerContainer.removeAllViews();
                        if (isBannerAddView) {
                            FrameLayout.LayoutParams paramsBanner = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            paramsBanner.gravity = Gravity.CENTER_HORIZONTAL;
                            mBannerView.setLayoutParams(paramsBanner);
                            bannerContainer.addView(mBannerView);
                        }
                    }
                } catch (Exception e) {
                    // An error while placing the view is reported as a load failure.
                    log("banner" + e.getLocalizedMessage());
                    onBannerLoadedFailed(e.getMessage());
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                //点击事件
                onBannerClick();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AsdLog.LogE("banner  打开...");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AsdLog.LogE("banner  展示...");
                onBannerImpression();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AsdLog.LogE("banner  加载失败..." + loadAdError.toString());
                onBannerLoadedFailed("error code = " + loadAdError.getCode() + " msg = " + loadAdError.getMessage());

            }
        });
        mBannerView.loadAd(createAdRequest());

    }

    void hideBanner() {
        isBannerAddView = false;
        // The flag drops at once on the calling thread; view removal and destroy run later on the
        // main thread, unless a showBanner has raised the flag again since, and reloads the banner.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isBannerAddView) {
                return;
            }
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            if (mBannerView != null) {
                mBannerView.destroy();
                // a destroyed AdView cannot be reused; showBanner creates a new one
                mBannerView = null;
            }

        });
    }


    @Override
    public void onInterstitialLoadedFailed(String reason) {
        super.onInterstitialLoadedFailed(reason);
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_FAILED");
        // The engine message is always sent, but the analytics event only when
        // AppUtils.checkEventId() returns true. The reason goes in as errorCode; if put throws,
        // the event is still logged with an empty object.
        if (AppUtils.checkEventId()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("errorCode", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().logThinkingDataEvent("INTERSTITIAL_FAILED", jsonObject);
        }
    }

    @Override
    public void onInterstitialLoaded() {
        super.onInterstitialLoaded();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_LOADED");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("INTERSTITIAL_LOADED", null);
        }
    }

    /**
     * A trigger sends INTERSTITIAL_SHOW, apart from onInterstitialShow, which sends
     * INTERSTITIAL_OPEN.
     */
    @Override
    protected void onInterstitialTrigger() {
        super.onInterstitialTrigger();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_SHOW");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("INTERSTITIAL_SHOW", null);
        }
    }

    @Override
    protected void onInterstitialShow() {
        super.onInterstitialShow();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_OPEN");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("INTERSTITIAL_OPEN", null);
        }
    }

    @Override
    protected void onInterstitialClick() {
        super.onInterstitialClick();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLICK");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("INTERSTITIAL_CLICK", null);
        }
    }

    @Override
    public void onInterstitialClose() {
        super.onInterstitialClose();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLOSE");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("INTERSTITIAL_CLOSE", null);
        }
    }

    @Override
    protected void onRewardVideoLoadedFailed(String reason) {
        super.onRewardVideoLoadedFailed(reason);
        AdsCallbackCenter.sendMessageToEngine("REWARD_FAILED");
        if (AppUtils.checkEventId()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("errorCode", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().logThinkingDataEvent("REWARD_FAILED", jsonObject);
        }
    }

    @Override
    protected void onRewardVideoLoaded() {
        super.onRewardVideoLoaded();
        AdsCallbackCenter.sendMessageToEngine("REWARD_LOADED");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("REWARD_LOADED", null);
        }
    }

    /**
     * Reward videos follow the same split: the trigger sends REWARD_SHOW and the open callback
     * sends REWARD_OPEN.
     */
    @Override
    protected void onRewardVideoTrigger() {
        super.onRewardVideoTrigger();
        AdsCallbackCenter.sendMessageToEngine("REWARD_SHOW");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("REWARD_SHOW", null);
        }
    }

    @Override
    protected void onRewardVideoOpen() {
        super.onRewardVideoOpen();
        AdsCallbackCenter.sendMessageToEngine("REWARD_OPEN");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("REWARD_OPEN", null);
        }

    }

    @Override
    protected void onRewardVideoClick() {
        super.onRewardVideoClick();
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLICK");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("REWARD_CLICK", null);
        }
    }

    @Override
    protected void onRewardVideoClose() {
        super.onRewardVideoClose();
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLOSE");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("REWARD_CLOSE", null);
        }
    }

    @Override
    protected void onRewardVideoComplete() {
        super.onRewardVideoComplete();
        AdsCallbackCenter.sendMessageToEngine("REWARD_COMPLETE");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("REWARD_COMPLETE", null);
        }

        // This user update runs even when checkEventId fails, unlike the event above, and passes
        // reward_im_times as 1 on each completion.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("reward_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(jsonObject);
    }

    @Override
    protected void onRewardVideoPlayFailed(String reason) {
        super.onRewardVideoPlayFailed(reason);
        // A playback failure uses its own key, REWARD_PLAY_ERROR, apart from REWARD_FAILED for
        // loads.
        AdsCallbackCenter.sendMessageToEngine("REWARD_PLAY_ERROR");
        if (AppUtils.checkEventId()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("errorCode", reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().logThinkingDataEvent("REWARD_PLAY_ERROR", jsonObject);
        }
    }

    /**
     * 判断用户是否同意云广告  用于欧盟
     */
    boolean getGDPRStatus() {
        // Outside GDPR countries consent counts as given and true is returned. Inside them
        // getUserConsent decides, and any exception while reading it counts as no consent.
        boolean isGDPRCountry = getGDPRUtils().checkGDPRCountry();
        //判断是否为GDPR地区
        if (isGDPRCountry) {
            try {
                return getUserConsent();
            } catch (Exception e) {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 上报用户是否同意该广告  用于欧盟
     */
    void agreeGDPR(boolean status) {
        // The choice is written in turn to the preferences, the GDPR helper and the base-class
        // consent, then recorded as the user property kk_gdpr_status.
        AdsPrefers.setAdMobGDPR(DeviceUtil.getApplication(), status);
        getGDPRUtils().setAdsGDPRAgree(status);
        setUserConsent(status);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("kk_gdpr_status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserProperty(jsonObject);
    }

    void onDestroy(Activity activity) {
        // The banner and its container were made on that activity: both are released, in order on
        // the main thread, so that the next showBanner builds them anew.
        hideBanner();
        new Handler(Looper.getMainLooper()).post(() -> bannerContainer = null);
    }

}
