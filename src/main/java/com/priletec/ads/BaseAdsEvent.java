/*
 * Drives AdMob interstitial and rewarded ads for an Android activity and reports each lifecycle
 * step to analytics, Adjust, an optional state listener and the game engine. initAds must run
 * first: it stores the activity, reads tokens and ad unit ids from the manifest, logs start-up
 * events and calls MobileAds.initialize, whose callback starts the first interstitial and rewarded
 * loads. Each loaded ad is kept in a map under its unit id until it is dismissed or fails to show;
 * then the map is cleared and a new load begins. loadInterstitialAd and loadRewardedAd only start
 * a request while a static gate flag, shared by all instances, is true. Paid events from loaded
 * ads feed ThinkingTaskEvent, which also sends impression data to the engine and revenue to
 * Adjust.
 */
package com.priletec.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.priletec.analytics.Analytics;
import com.priletec.analytics.AsdLog;
import com.priletec.analytics.thinking.ThinkingManager;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each protected on... hook is where one lifecycle step fans out to the state listener, the engine
 * message channel and the analytics calls, so a change to what gets reported for a step belongs
 * there.
 */
public class BaseAdsEvent {

    /**
     * Receives a state name such as INIT_SUCCEED, BANNER_FAILED or REWARD_COMPLETE, and a message
     * that holds the error text for failure states and is empty otherwise.
     */
    protected interface AdsStateChangeListener {
        void onAdsStateChange(String state, String msg);
    }

    /**
     * Optional: every notify site checks it for null, so states raised before
     * setAdsStateChangeListener is called are not delivered.
     */
    AdsStateChangeListener mAdsStateChangeListener;
    /**
     * Weak so the activity can be collected. initAds, hasInterstitial and hasRewardVideo replace
     * it, and loadInterstitialAd and loadRewardedAd return early when its activity is gone.
     */
    public WeakReference<Activity> mRefAct;
    public String mBannerId;
    public GDPRUtils mGDPRUtils;
    public GDPRUtils getGDPRUtils() {
        return mGDPRUtils;
    }

    /**
     * Set from AdsPrefers in initAds and read by createAdRequest on each request, so a change
     * through setUserConsent applies to the next load, not to an ad already cached.
     */
    private boolean mUserConsent; //是否不允许个性化广告, true：不允许使用
    public void setUserConsent(boolean isUserConsent) {
        this.mUserConsent = isUserConsent;
    }
    public boolean getUserConsent() {
        return mUserConsent;
    }

    /**
     * Ad unit ids read from the manifest in onInitAdsEvent; they are also the map keys, and the
     * load and has methods treat an empty id as no ad.
     */
    public String mRewardedId;
    public String mInterId;
    /**
     * Set from the DEBUG_MODEL manifest flag in initAds; log writes at error level when true and
     * at debug level otherwise.
     */
    private boolean mDebug;
    /**
     * Guards the one-time start-up analytics in initAdsConfigEvent for this instance; nothing
     * resets it.
     */
    private boolean mIsInitAds;

    /**
     * Adjust event tokens read from manifest keys in initAds. For the interstitial, rewarded,
     * banner, first-day and retention tokens, an empty value makes the matching report log a hint
     * instead of sending.
     */
    private String interstitialAdjustToken;
    private String rewardVideoAdjustToken;
    String splashAdjustToken;
    private String bannerAdjustToken;
    String nativeAdjustToken;
    private String firstAdjustToken;
    private String remainAdjustToken;
    /**
     * Set true by the reward callback given to RewardedAd.show and cleared when the ad shows, so
     * on dismiss it tells a completed view from an early close.
     */
    private boolean isCompleteRewardVideo;
    /**
     * Cache of loaded ads keyed by unit id: entries are added in onAdLoaded, and the whole map is
     * cleared on dismiss or show failure.
     */
    private final ConcurrentMap<String, RewardedAd> mRewardedAds = new ConcurrentHashMap<>();
    final ConcurrentMap<String, InterstitialAd> mIntersAds = new ConcurrentHashMap<>();
    /**
     * Wall-clock start in milliseconds, set on every initAds call and used by onInitAdsEvent for
     * the reported init duration.
     */
    private double startInitAdsTime;
    /**
     * Static, so shared by every instance: true means a new interstitial load may start.
     * loadInterstitialAd sets it false before requesting; it returns to true on load failure,
     * show, show failure or dismiss, but not on load success.
     */
    static AtomicBoolean mIsLoadIntersAd = new AtomicBoolean(true);
    /**
     * Same gate for rewarded loads, except that a successful rewarded load also sets it back to
     * true.
     */
    private static AtomicBoolean mIsLoadRvAd = new AtomicBoolean(true);

    /**
     * Holds the scene name per format, set in showInterstitial and showRewardVideo and read when a
     * paid event is reported; it is created in initAds, so the show methods need initAds to have
     * run.
     */
    AdImpressionData mAdImpressionData;

    /**
     * 设置广告组件状态监听器
     */
    void setAdsStateChangeListener(AdsStateChangeListener listener) {
        mAdsStateChangeListener = listener;
    }


    /**
     * Order matters: the activity and impression data are stored first, consent is read before
     * MobileAds.initialize triggers the first requests, and mDebug is set before the first log
     * call.
     */
    void initAds(Activity activity) {
        mRefAct = new WeakReference<>(activity);
        // Kept across repeated initAds calls, so scene names already stored survive.
        if (mAdImpressionData == null) {
            mAdImpressionData = new AdImpressionData();
        }
        interstitialAdjustToken = AppUtils.readValueFromManifestToString(activity, "in_im");
        rewardVideoAdjustToken = AppUtils.readValueFromManifestToString(activity, "re_im");
        splashAdjustToken = AppUtils.readValueFromManifestToString(activity, "sp_im");
        bannerAdjustToken = AppUtils.readValueFromManifestToString(activity, "ba_im");
        nativeAdjustToken = AppUtils.readValueFromManifestToString(activity, "na_im");
        firstAdjustToken = AppUtils.readValueFromManifestToString(activity, "first_im");
        remainAdjustToken = AppUtils.readValueFromManifestToString(activity, "remain");
        String gdprPrivacyUrl = AppUtils.readValueFromManifestToString(activity, "gdpr_privacy_url");//隐私政策地址
        String gdprPublisherId = AppUtils.readValueFromManifestToString(activity, "gdpr_publisher_id");//Admob后台的publisher-id
        // The privacy URL and publisher id go only into GDPRUtils, which is exposed through
        // getGDPRUtils; this class does nothing else with them.
        mGDPRUtils = new GDPRUtils(activity, gdprPrivacyUrl, gdprPublisherId);
        mUserConsent = AdsPrefers.getAdMobGDPR(activity);
        String channel = AppUtils.readValueFromManifestToString(activity, "CHANNEL_NAME");
        // The chained assignment stores the flag both in mDebug and in a local that the GAID
        // callback later captures.
        boolean isDebug = mDebug = AppUtils.readValueFromManifestForBool(activity, "DEBUG_MODEL");
        initAdsConfigEvent(activity, channel, isDebug);
        if (isDebug) {
            AsdLog.enableDebug(true);
        }
        log("当前渠道 == " + channel + "   当前模式=" + (isDebug ? "测试模式" : "发布模式"));
        // Both objects carry only the channel; a failed put is ignored and the events still go
        // out.
        JSONObject pageObject = new JSONObject();
        JSONObject utObject = new JSONObject();
        try {
            pageObject.put("channel", channel);
            utObject.put("channel", channel);
        } catch (Exception ignored) {
        }
        ThinkingManager.instance().setUserPropertyAds(utObject, false);

        // adstart is logged here and adresult with the duration in onInitAdsEvent, so the two
        // bracket start-up.
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adstart", true, pageObject.toString());
        onInitAdsEvent(activity);
    }

    /**
     * The INIT_ADS event, the once-property and the GAID lookup happen only on the first call for
     * this instance, while startInitAdsTime and the INIT_ADS engine message repeat on every call.
     */
    private void initAdsConfigEvent(Activity activity, String channel, boolean isDebug) {
        startInitAdsTime = System.currentTimeMillis();
        if (!mIsInitAds) {
            mIsInitAds = true;
            Analytics.instance().logThinkingDataEvent("INIT_ADS", null);


            //只记录一次
            JSONObject onceProperty = new JSONObject();
            try {
                if (!TextUtils.isEmpty(channel)) {
                    onceProperty.put("install_store", channel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().setThinkingDataUserOnceProperty(onceProperty);

            log("imei = " + AppUtils.getIMEI(activity));
            Analytics.instance().getGAID(activity, gaid -> {
                if (!TextUtils.isEmpty(gaid)) {
                    log("广告id：" + gaid);
                    AdsCallbackCenter.sendGoogleId(gaid);
                } else {
                    // With an empty GAID, sendGoogleId is skipped and "000" is what gets stored
                    // under KKID.
                    gaid = "000";
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("KKID", gaid);
                    object.put("debug_user", isDebug);
                    if (!TextUtils.isEmpty(channel)) {
                        object.put("kk_channel_name", channel);
                    }
                    object.put("kk_packagename", AppUtils.getPackageName(activity));
                    object.put("IMEI", AppUtils.getIMEI(activity));
                } catch (JSONException e) {
                }
                Analytics.instance().setThinkingDataUserProperty(object);
            });
        }
        AdsCallbackCenter.sendMessageToEngine("INIT_ADS");
    }

    /**
     * True only while a reference exists and its activity has not been collected.
     */
    private boolean isActivityValid() {
        return mRefAct != null && mRefAct.get() != null;
    }

    /**
     * Runs synchronously at the end of initAds. The unit ids must be read before
     * MobileAds.initialize, because its callback loads with them.
     */
    private void onInitAdsEvent(Activity activity) {
        mBannerId = AppUtils.readValueFromManifestToString(activity, "om_banner_id");
        mRewardedId = AppUtils.readValueFromManifestToString(activity, "om_reward_id");
        mInterId = AppUtils.readValueFromManifestToString(activity, "om_inter_id");
        log("广告聚合/平台初始化成功 bannerId = " + mBannerId + " mRewardedId = " + mRewardedId + " mInterId = " + mInterId);
        double initTimeDuration = System.currentTimeMillis() - startInitAdsTime;
        JSONObject dataObject = new JSONObject();
        JSONObject pageObject = new JSONObject();
        // Milliseconds to seconds: 1500 ms becomes a duration of 1.5.
        double duration = initTimeDuration / 1000;
        try {
            dataObject.put("duration", duration);
            pageObject.put("duration", duration);
        } catch (JSONException ignored) {
        }
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INIT_SUCCEED", "");
        }

        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adresult", true, pageObject.toString());
        Analytics.instance().logThinkingDataEvent("INIT_SUCCEED", dataObject);
        AdsCallbackCenter.sendMessageToEngine("INIT_SUCCEED");

        //第二天次留事件上传
        new Handler().postDelayed(() -> {
            // Runs 8000 ms after init on a Handler bound to the looper of the thread that called
            // initAds, so that thread needs a Looper. The remain event is sent only when the
            // activity is alive and AdsPrefers.onRetentionEvent returns true for it.
            if (TextUtils.isEmpty(remainAdjustToken)) {
                log("请在清单文件中配置remain token,key=remain");
            } else {
                if (isActivityValid() && AdsPrefers.onRetentionEvent(mRefAct.get())) {
                    Analytics.instance().logAdjustEvent(remainAdjustToken);
                }
            }

        }, 8000);
        // Both first loads wait for SDK initialization; each still needs a non-empty unit id and
        // an open gate.
        MobileAds.initialize(activity, initializationStatus -> {
            loadInterstitialAd();
            loadRewardedAd();
        });
    }

    /**
     * banner加载成功
     */
    void onBannerLoaded() {
        // Load results are reported with tech 1, while impressions and clicks carry no tech, the
        // same split the interstitial and rewarded hooks use.
        log("banner加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_LOADED", "");
        }
        AdsCallbackCenter.sendMessageToEngine("BANNER_LOADED");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true, thinkingTaskArgs("banner", "", "1"));
    }

    /**
     * banner加载失败
     */
    void onBannerLoadedFailed(String errorCode) {
        // The error text goes to the listener, the task event and, when AppUtils.checkEventId()
        // allows, a BANNER_FAILED event; the engine gets only the state name.
        log("banner加载失败" + errorCode);
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_FAILED", errorCode);
        }
        AdsCallbackCenter.sendMessageToEngine("BANNER_FAILED");

        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", false, thinkingTaskArgs("banner", errorCode, "1"));
        if (AppUtils.checkEventId()) {
            JSONObject object = new JSONObject();
            try {
                object.put("errorCode", errorCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().logThinkingDataEvent("BANNER_FAILED", object);
        }

    }

    /**
     * banner展示
     */
    void onBannerImpression() {
        // Each impression sends the banner Adjust token, may send the first-day token, bumps a
        // show counter and hands 1 under banner_im_times to setThinkingDataUserAdd.
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_IMPRESSION", "");
        }
        if (TextUtils.isEmpty(bannerAdjustToken)) {
            log("请在清单文件中配置banner广告的展示Adjsut token,key=ba_im");
        } else {
            Analytics.instance().logAdjustEvent(bannerAdjustToken);
        }
        // The first-day check needs a live activity as its context; without one, it is skipped for
        // this impression.
        if (isActivityValid()) {
            onFirstDayAdsShowAdjust(mRefAct.get());
        }
        ThinkingManager.instance().sdkAdShowCountAds("kkad_banner_show");
        AdsCallbackCenter.sendMessageToEngine("BANNER_IMPRESSION");

        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression", thinkingTaskArgs("banner", "", ""));


        JSONObject object = new JSONObject();
        try {
            object.put("banner_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(object);

    }

    /**
     * banner点击
     */
    void onBannerClick() {
        // The BANNER_CLICK analytics event depends on checkEventId, but the engine message and the
        // click task event always go out.
        log("banner点击");
        AdsCallbackCenter.sendMessageToEngine("BANNER_CLICK");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("BANNER_CLICK", null);
        }
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick", thinkingTaskArgs("banner", "", ""));
    }

    /*********************************************************插屏******************************************************************************/

    boolean hasInterstitial(Activity act) {
        // Replaces the stored activity, so later loads and first-day checks use the caller's
        // activity.
        mRefAct = new WeakReference<>(act);
        boolean isLoaded = false;
        // True only when an ad is cached under the current id. Otherwise a delayed load is
        // scheduled and false is returned at once, so a later call is needed to see the new ad.
        if (!TextUtils.isEmpty(mInterId) && mIntersAds != null && mIntersAds.get(mInterId) != null) {
            isLoaded = true;
        } else {
            TimeLoadIntersAd();
        }
        return isLoaded;
    }

    /**
     * Waits 3000 ms, then calls loadInterstitialAd, which reads the gate again. For example, three
     * checks within 3 s schedule three calls; the first closes the gate and the other two return.
     */
    private void TimeLoadIntersAd() {
        if (mIsLoadIntersAd.get()) {
            log("插屏广告延迟加载...");
            new Handler().postDelayed(this::loadInterstitialAd, 3000);
        }
    }


    /**
     * 加载插屏
     */
    private void loadInterstitialAd() {
        // An empty id stops here without touching the gate.
        if (TextUtils.isEmpty(mInterId)) {
            log("插屏广告id不能为空...");
            return;
        }
        // The activity is checked before the gate is closed, so a collected activity leaves the
        // gate open for a later try.
        if (mIsLoadIntersAd.get() && mRefAct != null) {
            Activity activity = mRefAct.get();
            if (activity == null) {
                return;
            } else {
                mIsLoadIntersAd.set(false);
            }
            // The request itself is posted to the main looper and reads mRefAct again when it
            // runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    log("插屏广告加载中...");
                    InterstitialAd.load(mRefAct.get(), mInterId, createAdRequest(), createInterstitialListener());
                }
            });
        }
    }

    /**
     * The scene name is stored first so the paid event for this show reports it. The trigger event
     * is logged even when no ad is cached.
     */
    void showInterstitial(Activity act, String sceneName) {
        mAdImpressionData.getInterstitialData().setSceneName(sceneName);
        onInterstitialTrigger();
        act.runOnUiThread(() -> {
            //根据插屏ID取出相应的插屏
            InterstitialAd intersAd = mIntersAds.get(mInterId);
            // A missing ad goes through the load-failure hook, so the listener sees
            // INTERSTITIAL_FAILED with this text.
            if (intersAd == null) {
                onInterstitialLoadedFailed("intersAd 对象不能为空...");
                return;
            }
            // A fresh content callback is attached on each show, so its dismiss and failure
            // handlers act on this ad.
            intersAd.setFullScreenContentCallback(createIsCallback());
            //展示广告。
            intersAd.show(act);

        });
    }

    /**
     * On success the load callback attaches a paid listener, caches the ad and reports
     * INTERSTITIAL_LOADED; on failure it reopens the gate and reports the error.
     */
    final InterstitialAdLoadCallback createInterstitialListener() {

        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);

                interstitialAd.setOnPaidEventListener(adValue -> {
                    try {
                        // Micros to currency units: 2500 micros gives a revenue of 0.0025 and,
                        // below, an ecpm of 2.5 before formatting.
                        double revenue = adValue.getValueMicros() / 1000000.0;
                        String mediation = interstitialAd.getResponseInfo().getMediationAdapterClassName();
                        String networkName = "";
                        if (mediation != null) {
                            // Takes the simple class name of the mediation adapter and strips
                            // Adapter: com.google.ads.mediation.admob.AdMobAdapter gives AdMob.
                            // With no dot the whole name is used; a name ending in a dot leaves
                            // networkName empty.
                            int positionDot = mediation.lastIndexOf(".") + 1;
                            if (mediation.length() > positionDot) {
                                networkName = mediation.substring(positionDot).replace("Adapter", "");
                            }
                        }
                        String adUnitId = interstitialAd.getAdUnitId();
                        // The format applied by AppUtils.getDecimalFormat decides the ecpm digits
                        // passed on.
                        String ecpm = AppUtils.getDecimalFormat(revenue * 1000);
                        // instance_name and placement_id are sent empty and lifetimevalue is fixed
                        // at 0.00; the scene is whatever the last showInterstitial stored.
                        ThinkingTaskEvent(networkName, adUnitId, "", "inter", "", String.valueOf(revenue), mAdImpressionData.getInterstitialData().getSceneName(), ecpm, "0.00");
                        //admob广告收益
                        Analytics.instance().admobAdRevenue(adValue.getValueMicros(), adValue.getCurrencyCode());

                        // After revenue is reported, a new request goes straight to
                        // InterstitialAd.load, outside loadInterstitialAd and its gate.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                log("插屏广告加载中...");
                                InterstitialAd.load(mRefAct.get(), mInterId, createAdRequest(), createInterstitialListener());
                            }
                        });
                        log("onPaidEvent 插屏广告加载成功 adType = inter revenue = " + revenue + " networkName = " + networkName + " adUnitIds =" + adUnitId + " eCpm = " + ecpm);
                    } catch (Exception e) {
                    }
                });

                // The ad is cached before onInterstitialLoaded fires, so a listener reacting to
                // INTERSTITIAL_LOADED finds it through hasInterstitial.
                mIntersAds.put(mInterId, interstitialAd);
                onInterstitialLoaded();


            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Reopening the gate lets the next hasInterstitial or loadInterstitialAd start a
                // request; no retry is scheduled here.
                mIsLoadIntersAd.set(true);
                log("插屏加载失败..." + loadAdError.getCode() + loadAdError.getMessage());
                onInterstitialLoadedFailed("code = " + loadAdError.getCode() + " msg = " + loadAdError.getMessage());
            }
        };


    }

    /**
     * Show and dismiss both reopen the gate, but only dismiss and show failure clear the cache and
     * request a new ad, so the shown ad stays cached until dismissed.
     */
    private FullScreenContentCallback createIsCallback() {
        return new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // A show failure is reported through the same path as a load failure. The failed
                // ad leaves the map and a fresh one is loaded, as after a dismiss.
                mIsLoadIntersAd.set(true);
                mIntersAds.clear();
                onInterstitialLoadedFailed("插屏show失败 code = " + adError.getCode() + " msg = " + adError.getMessage());
                loadInterstitialAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // Impression reporting happens here at show time; onAdImpression adds nothing
                // beyond the base call.
                onInterstitialShow();
                mIsLoadIntersAd.set(true);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                onInterstitialClick();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                onInterstitialClose();
                mIsLoadIntersAd.set(true);
                // The map is cleared before the reload, so hasInterstitial reports false until the
                // new ad arrives.
                mIntersAds.clear();
                loadInterstitialAd();
            }
        };
    }

    /*********************************************************激励视频******************************************************************************/
    private RewardedAdLoadCallback createRvLoadListener() {

        // Same shape as the interstitial load callback, except that the paid listener starts no
        // new load and success reopens the gate.
        return new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                rewardedAd.setOnPaidEventListener(adValue -> {
                    try {
                        double revenue = adValue.getValueMicros() / 1000000.0;
                        String mediation = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                        String networkName = "";
                        if (mediation != null) {
                            int positionDot = mediation.lastIndexOf(".") + 1;
                            if (mediation.length() > positionDot) {
                                networkName = mediation.substring(positionDot).replace("Adapter", "");
                            }
                        }
                        String adUnitId = rewardedAd.getAdUnitId();
                        String ecpm = AppUtils.getDecimalFormat(revenue * 1000);
                        ThinkingTaskEvent(networkName, adUnitId, "", "reward", "", String.valueOf(revenue), mAdImpressionData.getRewardData().getSceneName(), ecpm, "0.00");
                        //admob广告收益
                        Analytics.instance().admobAdRevenue(adValue.getValueMicros(), adValue.getCurrencyCode());
                        log("onPaidEvent 激励广告加载成功 adType = reward revenue = " + revenue + " networkName = " + networkName + " adUnitIds =" + adUnitId + mediation + " eCpm = " + ecpm);
                    } catch (Exception e) {
                    }
                });
                // Cached before onRewardVideoLoaded, so a listener reacting to REWARD_LOADED finds
                // it.
                mRewardedAds.put(mRewardedId, rewardedAd);
                mIsLoadRvAd.set(true);
                onRewardVideoLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                log("激励广告加载失败..." + loadAdError.getCode() + loadAdError.getMessage());

                // Only the state listener hears about a rewarded load failure;
                // onRewardVideoLoadedFailed logs no task event.
                mIsLoadRvAd.set(true);
                onRewardVideoLoadedFailed("code = " + loadAdError.getCode() + " msg = " + loadAdError.getMessage());
            }
        };
    }

    /**
     * Show failure and dismiss both clear the cache and start a new load through loadRewardedAd.
     */
    private FullScreenContentCallback createRvCallback() {
        return new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // Reported through the same path as a load failure, as for the interstitial. The
                // failed ad leaves the map and a fresh one is loaded, as after a dismiss.
                mIsLoadRvAd.set(true);
                mRewardedAds.clear();
                onRewardVideoLoadedFailed("激励show失败 code = " + adError.getCode() + " msg = " + adError.getMessage());
                loadRewardedAd();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                onRewardVideoClick();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // Reset on every show, so a reward from an earlier show cannot count for this one.
                isCompleteRewardVideo = false;
                onRewardVideoShow();
                onRewardVideoOpen();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // Exactly one outcome is reported: with a reward granted, the dismiss gives
                // REWARD_COMPLETE; without one, it gives REWARD_CLOSE.
                if (isCompleteRewardVideo) {
                    onRewardVideoComplete();
                } else {
                    onRewardVideoClose();
                }
                mIsLoadRvAd.set(true);
                mRewardedAds.clear();
                loadRewardedAd();
            }
        };
    }

    /**
     * Follows the same empty-id, live-activity and gate rules as loadInterstitialAd.
     */
    public void loadRewardedAd() {
        if (TextUtils.isEmpty(mRewardedId)) {
            log("激励广告id不能为空...");
            return;
        }
        if (mIsLoadRvAd.get() && mRefAct != null) {
            Activity activity = mRefAct.get();
            if (activity == null) {
                return;
            } else {
                mIsLoadRvAd.set(false);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    log("激励广告加载中...");
                    RewardedAd.load(mRefAct.get(), mRewardedId, createAdRequest(), createRvLoadListener());
                }
            });
        }
    }

    /**
     * The scene name is stored before the trigger so the paid event carries it. A missing ad is
     * reported as a play failure, which, unlike the interstitial path, does not notify the
     * listener.
     */
    void showRewardVideo(Activity act, String sceneName) {
        mAdImpressionData.getRewardData().setSceneName(sceneName);
        onRewardVideoTrigger();
        act.runOnUiThread(() -> {
            //根据激励ID取出相应的激励
            RewardedAd rewardedAd = mRewardedAds.get(mRewardedId);
            if (rewardedAd == null) {
                onRewardVideoPlayFailed("RewardedAd 对象不能为空...");
                return;
            }
            // The content callback is set before show; the reward lambda passed to show sets
            // isCompleteRewardVideo, which the dismiss handler reads.
            rewardedAd.setFullScreenContentCallback(createRvCallback());

            //展示广告，获得奖励时标记为完整播放
            rewardedAd.show(act, rewardItem -> isCompleteRewardVideo = true);


        });
    }

    /*********************************************************插屏回调监听******************************************************************************/

    /**
     * 广告请求
     *
     * @return AdRequest
     */
    public AdRequest createAdRequest() {
        // Each request reads mUserConsent afresh: when it is true, the AdMob adapter gets npa=1,
        // the AdMob extra for non-personalised ads; otherwise the request has no extras.
        AdRequest.Builder request = new AdRequest.Builder();
        if (mUserConsent) {
            AsdLog.LogE("禁用个性化广告....");
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            request.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        return request.build();
    }


    /**
     * Trigger events mark a show request with tech 1, before any check for a cached ad.
     */
    protected void onInterstitialTrigger() {
        log("插屏触发");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "trigger", true, thinkingTaskArgs("inter", "", "1"));
    }

    /**
     * Shared by load failure, show failure and a missing cached ad, so one failure task event with
     * tech 1 covers all three cases.
     */
    protected void onInterstitialLoadedFailed(String errorCode) {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_FAILED", errorCode);

        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", false, thinkingTaskArgs("inter", errorCode, "1"));
    }

    protected void onInterstitialLoaded() {
        log("插屏加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_LOADED", "");
        }

        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true, thinkingTaskArgs("inter", "", "1"));
    }

    /**
     * Called on show rather than from onAdImpression: notifies INTERSTITIAL_OPEN, bumps the show
     * counter, sends the in_im token and hands 1 under inter_im_times to setThinkingDataUserAdd.
     */
    protected void onInterstitialShow() {
        log("插屏有效曝光");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_OPEN", "");
        }
        ThinkingManager.instance().sdkAdShowCountAds("kkad_inters_show");
        if (TextUtils.isEmpty(interstitialAdjustToken)) {
            log("请在清单文件中配置插屏广告的展示Adjsut token,key=in_im");
        } else {
            Analytics.instance().logAdjustEvent(interstitialAdjustToken);
        }

        JSONObject object = new JSONObject();
        try {
            object.put("inter_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(object);
        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression", thinkingTaskArgs("inter", "", ""));

    }

    protected void onInterstitialClick() {
        log("插屏点击");

        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick", thinkingTaskArgs("inter", "", ""));
    }

    /**
     * For interstitials, the first-day Adjust check runs here on close rather than on show.
     */
    protected void onInterstitialClose() {
        log("插屏关闭");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLOSE", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adclose", true, thinkingTaskArgs("inter", "", ""));
        if (isActivityValid()) {
            onFirstDayAdsShowAdjust(mRefAct.get());
        }


    }

    /*********************************************************激励回调监听******************************************************************************/


    boolean hasRewardVideo(Activity act) {
        // Mirrors hasInterstitial: updates the activity, answers from the cache and schedules a
        // delayed load when nothing is cached.
        mRefAct = new WeakReference<>(act);
        boolean isLoaded = false;
        if (!TextUtils.isEmpty(mRewardedId) && mRewardedAds != null && mRewardedAds.get(mRewardedId) != null) {
            isLoaded = true;
        } else {
            TimeLoadRewardedAd();
        }
        return isLoaded;
    }

    /**
     * Delayed load after 3000 ms, scheduled only while the gate is open; loadRewardedAd checks the
     * gate again when it runs.
     */
    private void TimeLoadRewardedAd() {
        if (mIsLoadRvAd.get()) {
            log("激励广告延迟加载...");
            new Handler().postDelayed(this::loadRewardedAd, 3000);
        }
    }


    /**
     * Only the listener is told; unlike the interstitial failure hook, no task event is logged.
     */
    protected void onRewardVideoLoadedFailed(String errorCode) {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_FAILED", errorCode);

        }
    }

    protected void onRewardVideoLoaded() {
        log("激励加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_LOADED", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true, thinkingTaskArgs("reward", "", "1"));
    }

    protected void onRewardVideoTrigger() {
        log("激励广告触发");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "trigger", true, thinkingTaskArgs("reward", "", "1"));
    }

    /**
     * Called right after onRewardVideoShow for the same show, so the listener gets REWARD_OPEN
     * after the show analytics.
     */
    protected void onRewardVideoOpen() {
        log("激励广告打开");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_OPEN", "");
        }
    }

    /**
     * Unlike the interstitial show hook, this neither notifies the listener nor adds to a user
     * counter.
     */
    protected void onRewardVideoShow() {
        log("激励广告有效曝光");
        ThinkingManager.instance().sdkAdShowCountAds("kkad_reward_show");
        if (TextUtils.isEmpty(rewardVideoAdjustToken)) {
            log("请在清单文件中配置激励广告的展示Adjsut token, key=re_im");
        } else {
            Analytics.instance().logAdjustEvent(rewardVideoAdjustToken);
        }
        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression", thinkingTaskArgs("reward", "", ""));
    }

    protected void onRewardVideoClick() {
        log("激励广告点击");

        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick", thinkingTaskArgs("reward", "", ""));
    }

    /**
     * Reached only when the ad is dismissed without a granted reward.
     */
    protected void onRewardVideoClose() {
        log("激励广告中途关闭");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_CLOSE", "");
        }

        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adclose", true, thinkingTaskArgs("reward", "", ""));
    }

    /**
     * For rewarded ads, the first-day Adjust check runs on completion only; an early close does
     * not count.
     */
    protected void onRewardVideoComplete() {
        log("激励广告完成");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_COMPLETE", "");
        }

        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "rewardcplete", true, thinkingTaskArgs("reward", "", ""));

        if (mRefAct != null) {
            onFirstDayAdsShowAdjust(mRefAct.get());
        }
    }

    /**
     * Logged as an error task event with tech 1; the listener is not notified.
     */
    protected void onRewardVideoPlayFailed(String errorCode) {
        log("激励广告播放失败" + errorCode);
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "error", false, thinkingTaskArgs("reward", errorCode, "1"));
    }

    /**
     * Logs the id and forwards it through the same sendGoogleId call the GAID path uses.
     */
    protected void getDeviceID(String id) {
        log("获取到的设备id" + id);
        AdsCallbackCenter.sendGoogleId(id);
    }


    /**
     * Every message goes to tag Ads; msg must be non-null because toString is called on it.
     */
    void log(Object msg) {
        if (mDebug) {
            Log.e("Ads", msg.toString());
        } else {
            Log.d("Ads", msg.toString());
        }
    }


    /**
     * Sends first_im only when AdsPrefers.onFirstDayEvent returns true for this context; reached
     * from banner impressions, interstitial close and rewarded completion.
     */
    private void onFirstDayAdsShowAdjust(Context context) {
        if (TextUtils.isEmpty(firstAdjustToken)) {
            log("请在清单文件中配置first_im广告的展示Adjsut token,key=first_im");
        } else {
            if (AdsPrefers.onFirstDayEvent(context)) {
                Analytics.instance().logAdjustEvent(firstAdjustToken);
            }
        }
    }


    /**
     * 上传admob广告展示事件
     */
    public void ThinkingTaskEvent(String ad_network_name, String instance_id, String instance_name, String ad_type, String placement_id, String revenue, String scenename, String ecpm, String lifetimevalue) {
        // Numbers arrive as strings and are parsed again below, so a non-numeric revenue, ecpm or
        // lifetimevalue throws into the catch, and then neither the engine data nor the task event
        // is sent.
        JSONObject param = new JSONObject();
        try {
            param.put("ad_network_name", ad_network_name);
            param.put("instance_id", instance_id);
            param.put("instance_name", instance_name);
            param.put("ad_type", ad_type);
            param.put("placement_id", placement_id);
            // Round-trips through BigDecimal.valueOf, which uses the double's shortest string, so
            // "0.0025" stays 0.0025.
            revenue = BigDecimal.valueOf(Double.parseDouble(revenue)).toString();
            param.put("revenue", revenue);
            if (!TextUtils.isEmpty(scenename)) {
                param.put("scenename", scenename);
            }

            ecpm = BigDecimal.valueOf(Double.parseDouble(ecpm)).toString();
            param.put("ecpm", ecpm);
            param.put("tech", "1");
            // The fixed "0.00" comes out as "0.0" after the round trip.
            lifetimevalue = BigDecimal.valueOf(Double.parseDouble(lifetimevalue)).toString();
            param.put("lifetimevalue", lifetimevalue);
            //游戏内支持
            sendUnityAdImpressionData(ad_type, ad_network_name, instance_id, ecpm, scenename);
            // Logged after sendUnityAdImpressionData, which catches its own exceptions, so a
            // failure there does not stop this event.
            ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "imuserdata", true, param.toString());
            log(" ThinkingTaskEvent  ad  data = " + param.toString());

        } catch (Exception e) {
            log(" ThinkingTaskEvent Exception = " + e.getMessage());

        }
    }

    /**
     * Sends the engine an impression payload with the normalised ecpm and the scene when it is not
     * empty, after logging Adjust revenue from the same ecpm.
     */
    public void sendUnityAdImpressionData(String adType, String networkName, String instanceId, String ecpm, String scenes) {
        JSONObject data = new JSONObject();
        try {
            data.put("adtype", adType);
            data.put("networkName", networkName);
            data.put("instanceID", instanceId);
            data.put("ecpm", ecpm);
            if (!TextUtils.isEmpty(scenes)) {
                data.put("scenes", scenes);
            }
            // Runs inside the try, so an exception from the Adjust revenue path is caught here and
            // the engine data is then not sent.
            logAdjustRevenue(ecpm);
            AdsCallbackCenter.sendAdImpressionData(data.toString());
            log(" sendUnityAdImpressionData  ad  data = " + data.toString());
        } catch (Exception e) {
            log(" sendUnityAdImpressionData Exception = " + e.getMessage());

        }
    }

    /**
     * Builds the extras string for task events, leaving out an empty errorCode or tech: ("inter",
     * "", "1") gives tech 1 and ad_type inter, with no errorcode key.
     */
    public String thinkingTaskArgs(String adType, String errorCode, String tech) {
        JSONObject data = new JSONObject();
        try {

            if (!TextUtils.isEmpty(errorCode)) {
                data.put("errorcode", errorCode);
            }
            if (!TextUtils.isEmpty(tech)) {
                data.put("tech", tech);
            }
            data.put("ad_type", adType);

        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        return data.toString();
    }

    private void logAdjustRevenue(String ecpm) {
        // The revenue token is read from the manifest through mRefAct on every call.
        String adjustTokenRev = AppUtils.readValueFromManifestToString(mRefAct.get(), "adjust_im_revenue");
        // Turns ecpm back into per-impression revenue: "2.5" gives 0.0025, reported with currency
        // usd.
        double revenue = Double.parseDouble(ecpm) / 1000;
        revenue = BigDecimal.valueOf(revenue).doubleValue();
        log(" logAdjustRevenue  value = " + revenue);
        Analytics.instance().logAdjustRevenueEvent(adjustTokenRev, revenue, "usd");

    }

    private void logThinkingMediation(String type, int id) {
        log(type + " ads id ===" + id);
        JSONObject data = new JSONObject();
        try {
            data.put("mediation_id", id);
            ThinkingManager.instance().setUserProperty(data, false);
        } catch (Exception e) {
            log("logThinkingMediation 数数异常 msg = " + e.getMessage());
        }
    }

}
