/*
 * Robolectric test that init reports success synchronously and tells the engine INIT_ADS then
 * INIT_SUCCEED. After the main looper runs, an interstitial and a rewarded ad must be loaded and a
 * Google id message sent to Unity.
 */
package com.priletec.ads;

import static com.priletec.ads.AdsTestSupport.engineMessages;
import static com.priletec.ads.AdsTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdsTestSupport.resetModule();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initReportsSuccessThenLoadsInterstitialAndRewardedAd() {
        AtomicInteger succeeded = new AtomicInteger();
        AdController.instance().init(activity, new AdController.MediationListener() {
            @Override
            public void onInitSucceed() {
                succeeded.incrementAndGet();
            }

            @Override
            public void onFailed(String reason) {
            }
        });

        // Checked before idle(), so onInitSucceed must fire during init itself, not from a posted
        // task.
        assertEquals(1, succeeded.get());
        assertEquals(Arrays.asList("INIT_ADS", "INIT_SUCCEED"), engineMessages());
        // Runs the main-looper tasks where the ad stubs post their load callbacks. Before this,
        // neither ad can be loaded.
        idle();
        // containsAll ignores order and any extra engine messages.
        assertTrue(engineMessages().containsAll(Arrays.asList("INTERSTITIAL_LOADED", "REWARD_LOADED")));
        // The UnityPlayer stub logs each message as "object.method message" under tag "Unity".
        assertTrue(AdsTestSupport.logLines("Unity").stream().anyMatch(line -> line.startsWith("AdsCallbackCenter.OnGoogleId ")));
        assertTrue(AdController.instance().hasInterstitial(activity));
        assertTrue(AdController.instance().hasRewardVideo(activity));
    }
}
