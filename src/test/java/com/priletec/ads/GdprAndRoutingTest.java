/*
 * Robolectric tests for three behaviours. The GDPR answer must be stored, read back by a later
 * init and turned into an "npa" value of "1" in the AdMob extras of built requests. GDPR countries
 * are picked by SIM country, then by the default locale. Each onAdsStateChange message must reach
 * the listener of its kind that was set last. Every test first calls AdsTestSupport.resetModule
 * and builds a fresh Activity, and the JVM default locale is put back after each test.
 */
package com.priletec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GdprAndRoutingTest {
    /**
     * Captured when the test instance is built, before any test changes it. Locale.setDefault is
     * JVM-wide, so without this restore the GERMANY or JAPAN default would leak into later tests.
     */
    private final Locale defaultLocale = Locale.getDefault();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdsTestSupport.resetModule();
        // setup() drives the activity through create, start and resume, so it can serve both as
        // the init context and as the source of system services.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    private void setSimCountry(String country) {
        // Robolectric's TelephonyManager shadow sets the SIM country that the country check is
        // expected to read.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
    }

    /**
     * Returns null both when no AdMob bundle was added and when the bundle lacks "npa", so
     * assertNull covers both cases.
     */
    private static String npaExtra() {
        Bundle extras = AdsManager.instance().createAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        return extras == null ? null : extras.getString("npa");
    }

    @Test
    public void gdprAnswerIsStoredReadBackAtInitAndMarksAdRequests() throws Exception {
        setSimCountry("fr");
        AdController.instance().init(activity, null);
        assertFalse(AdController.instance().getGDPRStatus());
        assertNull(npaExtra());

        // One call is expected to flip the status, put "npa"="1" into new requests and log the
        // kk_gdpr_status user property through the Analytics stub.
        AdController.instance().agreeGDPR(true);
        assertTrue(AdController.instance().getGDPRStatus());
        assertEquals("1", npaExtra());
        assertTrue(AdsTestSupport.logLines("Analytics").contains("setThinkingDataUserProperty {\"kk_gdpr_status\":true}"));

        // The game starts again: the answer is read back at init.
        AdsTestSupport.resetModule();
        // The same activity is reused after the reset, so the answer must come from storage that
        // outlives resetModule rather than from in-memory state.
        AdController.instance().init(activity, null);
        assertTrue(AdController.instance().getGDPRStatus());
        assertEquals("1", npaExtra());

        // A false answer is expected to clear both the status and the extra, not just the status.
        AdController.instance().agreeGDPR(false);
        assertFalse(AdController.instance().getGDPRStatus());
        assertNull(npaExtra());
    }

    @Test
    public void gdprCountriesAreTheEuTheEeaAndTheUkBySimThenLocale() {
        AdController.instance().init(activity, null);
        GDPRUtils gdprUtils = AdsManager.instance().getGDPRUtils();
        // The list mixes cases ("NO" against "de"/"gb"), so the check is expected to ignore case.
        // It takes one EU, one EEA and the UK country.
        for (String country : Arrays.asList("de", "NO", "gb")) {
            setSimCountry(country);
            assertTrue(country, gdprUtils.checkGDPRCountry());
        }
        setSimCountry("us");
        assertFalse(gdprUtils.checkGDPRCountry());
        assertTrue("consent is taken as given outside GDPR countries", AdController.instance().getGDPRStatus());

        // With no SIM country the test expects the fallback to the default locale: GERMANY gives
        // DE (GDPR), JAPAN gives JP (not GDPR).
        setSimCountry("");
        Locale.setDefault(Locale.GERMANY);
        assertTrue(gdprUtils.checkGDPRCountry());
        Locale.setDefault(Locale.JAPAN);
        assertFalse(gdprUtils.checkGDPRCountry());
    }

    /**
     * Records each call as "name:method" or "name:method reason".
     */
    private static class Recorder implements AdController.SplashListener, AdController.BannerStateListener,
            AdController.InterstitialStateListener, AdController.RewardVideoStateStateListener,
            AdController.MediationListener, AdController.NativeListener, AdController.VideoAdListener {
        /**
         * Prefix that tells which registered recorder received a call.
         */
        private final String name;
        /**
         * Shared by all recorders, so one list holds the order of calls across every listener
         * kind.
         */
        private final List<String> calls;

        Recorder(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        private void record(String call) {
            calls.add(name + ":" + call);
        }

        /**
         * Several interfaces declare the same callbacks (onFailed, onLoaded, onOpen and others),
         * so one method serves them all. onFailed(String) and onFailed() stay separate overloads.
         */
        public void onSplashImpression() { record("onSplashImpression"); }
        public void onFailed(String reason) { record("onFailed " + reason); }
        public void onAdLoad() { record("onAdLoad"); }
        public void onImpression() { record("onImpression"); }
        public void onFailed() { record("onFailed"); }
        public void onLoaded() { record("onLoaded"); }
        public void onInitSucceed() { record("onInitSucceed"); }
        public void onNativeLoaded() { record("onNativeLoaded"); }
        public void onNativeOpen() { record("onNativeOpen"); }
        public void onNativeFailed(String reason) { record("onNativeFailed " + reason); }
        public void onNativeClick() { record("onNativeClick"); }
        public void onNativeClose() { record("onNativeClose"); }
        public void onOpen() { record("onOpen"); }
        public void onClose() { record("onClose"); }
        public void omComplete() { record("omComplete"); }
    }

    @Test
    public void eachMessageReachesTheListenerSetLast() {
        List<String> calls = new ArrayList<>();
        AdController ads = AdController.instance();
        // Sent before any splash listener exists. The test expects the message to be dropped
        // without an exception.
        ads.onAdsStateChange("SPLASH_LOADED", "");
        assertEquals("dropped before its listener is set", Collections.emptyList(), calls);

        ads.setSplashListener(new Recorder("replaced", calls));
        // Replaces the previous splash listener, so "replaced:" must never appear in the calls.
        ads.setSplashListener(new Recorder("splash", calls));
        ads.setBannerStateListener(new Recorder("banner", calls));
        ads.setInterstitialStateListener(new Recorder("inter", calls));
        ads.setRewardVideoStateStateListener(new Recorder("reward", calls));
        ads.requestNative(activity, "style", Collections.emptyMap(), new Recorder("native", calls));
        // The listener passed to init becomes the target of INIT_SUCCEED and INIT_FAIL.
        ads.init(activity, new Recorder("mediation", calls));
        ads.showRewardVideo(activity, "revive", new Recorder("video", calls));
        // Drops whatever the registration calls above produced themselves, such as init's own
        // success callback, so only the loop's routing is compared.
        calls.clear();

        for (String message : Arrays.asList("INIT_SUCCEED", "INIT_FAIL", "SPLASH_LOADED", "SPLASH_IMPRESSION",
                "SPLASH_FAILED", "BANNER_LOADED", "BANNER_FAILED", "BANNER_IMPRESSION", "INTERSTITIAL_LOADED",
                "INTERSTITIAL_FAILED", "INTERSTITIAL_OPEN", "INTERSTITIAL_CLOSE", "REWARD_LOADED", "REWARD_FAILED",
                "REWARD_OPEN", "REWARD_CLOSE", "REWARD_COMPLETE", "NATIVE_LOADED", "NATIVE_OPEN", "NATIVE_FAILED",
                "NATIVE_CLICK", "NATIVE_CLOSE")) {
            // "err" shows up only in callbacks that take a reason. The banner's onFailed takes
            // none.
            ads.onAdsStateChange(message, "err");
        }
        // The open, close and complete messages of both interstitial and reward go to the video
        // listener from showRewardVideo, not to the inter or reward state listeners.
        assertEquals(Arrays.asList("mediation:onInitSucceed", "mediation:onFailed err", "splash:onAdLoad",
                "splash:onSplashImpression", "splash:onFailed err", "banner:onLoaded", "banner:onFailed",
                "banner:onImpression", "inter:onLoaded", "inter:onFailed err", "video:onOpen", "video:onClose",
                "reward:onLoaded", "reward:onFailed err", "video:onOpen", "video:onClose", "video:omComplete",
                "native:onNativeLoaded", "native:onNativeOpen", "native:onNativeFailed err", "native:onNativeClick",
                "native:onNativeClose"), calls);
    }
}
