/*
 * Gives the app one entry point for ads: calls such as init, showBanner or showInterstitial are
 * passed to the AdsManager singleton. State messages come back through onAdsStateChange, which
 * routes each one by its string key to the listener last set for that ad kind. Each listener sits
 * in a single field, so a later set or show call replaces the earlier one, and a message whose
 * listener is null is dropped. init is the call here that registers this controller with
 * AdsManager, so it has to run before any message can reach these listeners.
 */
package com.priletec.ads;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Implements the state listener so that each state arrives as a message key plus optional error
 * text, and the switch below decides which listener hears it.
 */
public class AdController implements BaseAdsEvent.AdsStateChangeListener {
    private SplashListener splashListener;
    private BannerStateListener bannerStateListener;
    private InterstitialStateListener interstitialStateListener;
    private RewardVideoStateStateListener rewardVideoStateStateListener;
    private MediationListener mediationListener;
    public NativeListener nativeListener;
    /**
     * Shared by interstitials and reward videos: both show methods overwrite it, and the open,
     * close and complete messages of either kind go to whichever listener was set last.
     */
    public VideoAdListener videoAdListener;
    private static AdController instance;


    /**
     * Creates the controller on the first call and returns the same object on each later call, so
     * listeners set through one call site are seen by all others.
     */
    public static AdController instance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    public interface SplashListener {

        void onSplashImpression();

        void onFailed(String reason);

        void onAdLoad();
    }

    public interface BannerStateListener {

        void onImpression();

        void onFailed();

        void onLoaded();

    }

    public interface InterstitialStateListener {

        void onFailed(String reason);

        void onLoaded();

    }

    public interface RewardVideoStateStateListener {

        /**
         * 加载失败
         */
        void onFailed(String reason);

        void onLoaded();
    }

    public void setSplashListener(SplashListener splashListener) {
        this.splashListener = splashListener;
    }

    public void setBannerStateListener(BannerStateListener bannerStateListener) {
        this.bannerStateListener = bannerStateListener;
    }

    public void setInterstitialStateListener(InterstitialStateListener interstitialStateListener) {
        this.interstitialStateListener = interstitialStateListener;
    }

    public void setRewardVideoStateStateListener(RewardVideoStateStateListener rewardVideoStateStateListener) {
        this.rewardVideoStateStateListener = rewardVideoStateStateListener;
    }

    public void setNativeListener(NativeListener nativeListener) {
        this.nativeListener = nativeListener;
    }

    /**
     * 插屏和激励视频的展示回调
     */
    public interface VideoAdListener {
        void onOpen();

        void onClose();
        /**
         * Kept as omComplete; onAdsStateChange calls it only for REWARD_COMPLETE.
         */
        void omComplete();
    }

    /**
     * 聚合中介
     */
    public interface MediationListener {

        void onInitSucceed();

        void onFailed(String reason);
    }


    public interface NativeListener {
        void onNativeLoaded();

        void onNativeOpen();

        void onNativeFailed(String reason);

        void onNativeClick();
        void onNativeClose();
    }

    /**
     * 初始化聚合中介
     */
    public void init(Activity activity, MediationListener mediationListener) {
        // Registering before initAds means an init result reported while initAds runs already
        // reaches onAdsStateChange, and the mediation listener is stored before initAds for the
        // same reason.
        AdsManager.instance().setAdsStateChangeListener(this);
        this.mediationListener = mediationListener;
        AdsManager.instance().initAds(activity);
    }

    /**
     * 在指定容器中展示banner
     */
    public void showBanner(Activity activity, ViewGroup viewGroup) {
        AdsManager.instance().showBanner(activity, viewGroup);
    }

    /**
     * 在页面顶部或底部展示banner
     */
    public void showBanner(Activity activity, boolean top) {
        AdsManager.instance().showBanner(activity, top);
    }

    /**
     * 隐藏banner
     */
    public void hideBanner() {
        AdsManager.instance().hideBanner();
    }

    /**
     * 返回是否有插屏广告
     */
    public boolean hasInterstitial(Activity act) {
        return AdsManager.instance().hasInterstitial(act);
    }

    /**
     * 返回是否有视频广告
     */
    public boolean hasRewardVideo(Activity act) {
        return AdsManager.instance().hasRewardVideo(act);
    }

    /**
     * 弹出插屏
     */
    public void showInterstitial(Activity act, String sceneName, VideoAdListener listener) {
        // Replaces the listener from any earlier interstitial or reward video show, so only the
        // newest caller hears open and close.
        videoAdListener = listener;
        AdsManager.instance().showInterstitial(act, sceneName);
    }

    /**
     * 展示激励视频
     */
    public void showRewardVideo(Activity act, String sceneName, VideoAdListener listener) {
        videoAdListener = listener;
        AdsManager.instance().showRewardVideo(act, sceneName);
    }

    /**
     * 原生广告：仅记录回调
     */
    public void requestNative(final Activity activity, final String styleStr, final Map<String, Integer> oKey, NativeListener listener) {
        nativeListener = listener;

    }

    /**
     * 判断用户是否同意云广告  用于欧盟
     */
    public boolean getGDPRStatus() {
        return AdsManager.instance().getGDPRStatus();
    }


    /**
     * 上报用户是否同意该广告  用于欧盟
     */
    public void agreeGDPR(boolean status) {
        AdsManager.instance().agreeGDPR(status);
    }


    /**
     * Passes through to AdsManager, which hides and releases the banner and then drops its
     * container.
     */
    public void onDestroy(Activity activity) {
        AdsManager.instance().onDestroy(activity);
    }


    @Override
    public void onAdsStateChange(String message, String error) {
        // Keys matched by no case are ignored, as is any message whose listener field is null.
        // Error text is passed on only for INIT_FAIL and the splash, interstitial, reward and
        // native failures; BANNER_FAILED drops it because that onFailed takes no argument.
        switch (message) {
            case "INIT_SUCCEED":
                if (mediationListener != null) mediationListener.onInitSucceed();
                break;
            case "INIT_FAIL":
                if (mediationListener != null) mediationListener.onFailed(error);
                break;
            case "SPLASH_LOADED":
                if (splashListener != null) splashListener.onAdLoad();
                break;
            case "SPLASH_IMPRESSION":
                if (splashListener != null) splashListener.onSplashImpression();
                break;
            case "SPLASH_FAILED":
                if (splashListener != null) splashListener.onFailed(error);
                break;
            case "BANNER_LOADED":
                if (bannerStateListener != null) bannerStateListener.onLoaded();
                break;
            case "BANNER_FAILED":
                if (bannerStateListener != null) bannerStateListener.onFailed();
                break;
            case "BANNER_IMPRESSION":
                if (bannerStateListener != null) bannerStateListener.onImpression();
                break;
            case "INTERSTITIAL_LOADED":
                if (interstitialStateListener != null) interstitialStateListener.onLoaded();
                break;
            case "INTERSTITIAL_FAILED":
                if (interstitialStateListener != null)
                    interstitialStateListener.onFailed(error);
                break;
            // Interstitial open and close go to videoAdListener, not interstitialStateListener,
            // which hears only load results.
            case "INTERSTITIAL_OPEN":
                if (videoAdListener != null) videoAdListener.onOpen();
                break;
            case "INTERSTITIAL_CLOSE":
                if (videoAdListener != null) videoAdListener.onClose();
                break;
            case "REWARD_LOADED":
                if (rewardVideoStateStateListener != null)
                    rewardVideoStateStateListener.onLoaded();
                break;
            case "REWARD_FAILED":
                if (rewardVideoStateStateListener != null)
                    rewardVideoStateStateListener.onFailed(error);
                break;
            case "REWARD_OPEN":
                if (videoAdListener != null) videoAdListener.onOpen();
                break;
            case "REWARD_CLOSE":
                if (videoAdListener != null) videoAdListener.onClose();
                break;
            // Only reward videos report completion: a REWARD_COMPLETE after showRewardVideo
            // reaches the listener passed to that call, unless a later show call replaced it.
            case "REWARD_COMPLETE":
                if (videoAdListener != null) videoAdListener.omComplete();
                break;
            case "NATIVE_LOADED":
                if (nativeListener != null) nativeListener.onNativeLoaded();
                break;
            case "NATIVE_OPEN":
                if (nativeListener != null) nativeListener.onNativeOpen();
                break;
            case "NATIVE_FAILED":
                if (nativeListener != null) nativeListener.onNativeFailed(error);
                break;
            case "NATIVE_CLICK":
                if (nativeListener != null) nativeListener.onNativeClick();
                break;
            case "NATIVE_CLOSE":
                if (nativeListener != null) nativeListener.onNativeClose();

        }

    }
}
