/*
 * Checks interstitial and rewarded ads through AdController. Each test resets the module and
 * builds a fresh Activity, and most call init and idle before showing. A shown ad appears as the
 * latest dialog: the test taps its content to click and dismisses it to close. videoAdListener
 * records onOpen, onClose and omComplete into videoEvents, while the engine messages and logs show
 * what the game and analytics receive.
 */
package com.priletec.ads;

import static com.priletec.ads.AdsTestSupport.countLines;
import static com.priletec.ads.AdsTestSupport.engineMessages;
import static com.priletec.ads.AdsTestSupport.idle;
import static com.priletec.ads.AdsTestSupport.logLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdTest {
    private final List<String> videoEvents = new ArrayList<>();
    /**
     * One listener serves every test; videoEvents starts empty each time because JUnit builds a
     * new test instance per test method.
     */
    private final AdController.VideoAdListener videoAdListener = new AdController.VideoAdListener() {
        @Override
        public void onOpen() {
            videoEvents.add("onOpen");
        }

        @Override
        public void onClose() {
            videoEvents.add("onClose");
        }

        @Override
        public void omComplete() {
            videoEvents.add("omComplete");
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdsTestSupport.resetModule();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void init() {
        AdController.instance().init(activity, null);
        idle();
    }

    /**
     * The latest dialog is the ad on screen; performClick on the first child of its content view
     * counts as a tap, and idle delivers it.
     */
    private static void tapPlaceholder() {
        Dialog placeholder = ShadowDialog.getLatestDialog();
        ((ViewGroup) placeholder.findViewById(android.R.id.content)).getChildAt(0).performClick();
        idle();
    }

    @Test
    public void interstitialOpensClicksClosesReportsRevenueAndReloads() {
        init();
        // One idle after init is enough for an interstitial to be loaded.
        assertTrue(AdController.instance().hasInterstitial(activity));

        AdController.instance().showInterstitial(activity, "level_end", videoAdListener);
        idle();
        // Only onOpen so far; the listener is not told about clicks.
        assertEquals(Collections.singletonList("onOpen"), videoEvents);
        assertTrue(engineMessages().containsAll(Arrays.asList("INTERSTITIAL_SHOW", "INTERSTITIAL_OPEN")));
        // The scene name passed to the show call, level_end, comes back in the ThinkingData event
        // together with ad_type inter.
        assertTrue(logLines("ThinkingManager").stream().anyMatch(line -> line.contains(" imuserdata ")
                && line.contains("\"ad_type\":\"inter\"") && line.contains("\"scenename\":\"level_end\"")));
        tapPlaceholder();
        assertTrue(engineMessages().contains("INTERSTITIAL_CLICK"));

        // Dismissing the dialog closes the ad: onClose for the listener and INTERSTITIAL_CLOSE for
        // the engine.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("onOpen", "onClose"), videoEvents);
        assertTrue(engineMessages().contains("INTERSTITIAL_CLOSE"));

        // A new interstitial has loaded, so a second show works too.
        assertTrue(AdController.instance().hasInterstitial(activity));
        // The second show opens again, adding a third entry to the recorded callbacks.
        AdController.instance().showInterstitial(activity, "level_end", videoAdListener);
        idle();
        assertEquals(Arrays.asList("onOpen", "onClose", "onOpen"), videoEvents);
    }

    @Test
    public void rewardVideoKeptOpenFiveSecondsCompletesAndReloads() {
        init();
        assertTrue(AdController.instance().hasRewardVideo(activity));

        AdController.instance().showRewardVideo(activity, "revive", videoAdListener);
        idle();
        assertEquals(Collections.singletonList("onOpen"), videoEvents);
        assertTrue(engineMessages().containsAll(Arrays.asList("REWARD_SHOW", "REWARD_OPEN")));
        assertTrue(logLines("ThinkingManager").stream().anyMatch(line -> line.contains(" imuserdata ")
                && line.contains("\"ad_type\":\"reward\"") && line.contains("\"scenename\":\"revive\"")));
        tapPlaceholder();
        assertTrue(engineMessages().contains("REWARD_CLICK"));

        // Five seconds open counts as watched, so the close reports omComplete instead of onClose
        // and raises reward_im_times by 1; the next test shows that four seconds is not enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("onOpen", "omComplete"), videoEvents);
        assertTrue(engineMessages().contains("REWARD_COMPLETE"));
        assertTrue(logLines("Analytics").contains("setThinkingDataUserAdd {\"reward_im_times\":1}"));
        // A new rewarded ad is ready again right after the close.
        assertTrue(AdController.instance().hasRewardVideo(activity));
    }

    @Test
    public void rewardVideoClosedEarlierOnlyCloses() {
        init();
        AdController.instance().showRewardVideo(activity, "revive", videoAdListener);
        // idleFor with no idle before it still runs the show first; 4 s falls short of completion,
        // so the close is a plain onClose with no REWARD_COMPLETE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ShadowDialog.getLatestDialog().dismiss();
        idle();

        assertEquals(Arrays.asList("onOpen", "onClose"), videoEvents);
        assertTrue(engineMessages().contains("REWARD_CLOSE"));
        assertFalse(engineMessages().contains("REWARD_COMPLETE"));
        assertTrue(AdController.instance().hasRewardVideo(activity));
    }

    @Test
    public void rewardVideoThatFailsToShowIsReportedAndReplacedByAFreshAd() {
        init();
        AdController.instance().showRewardVideo(activity, "revive", videoAdListener);
        idle();
        // A second show while the ad is on screen: that ad is used up and fails to show.
        AdController.instance().showRewardVideo(activity, "revive", videoAdListener);
        idle();
        // The used-up ad is reported as REWARD_FAILED and gives the listener no second onOpen.
        assertTrue(engineMessages().contains("REWARD_FAILED"));

        AdController.instance().showRewardVideo(activity, "revive", videoAdListener);
        idle();
        // A fresh ad was loaded after the failure, so the third show opens; the two onOpen entries
        // come from the first and third shows.
        assertEquals(Arrays.asList("onOpen", "onOpen"), videoEvents);
    }

    @Test
    public void withNothingLoadedShowsFailAndHasInterstitialRetriesInThreeSeconds() {
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // An interstitial id that is refused, so every load fails and no interstitial is ever
        // ready.
        metaData.putString("om_inter_id", "interstitial-without-ad-unit");
        List<String> failures = new ArrayList<>();
        // The listener keeps every failure reason, so load failures may come before the show
        // failure in the list.
        AdController.instance().setInterstitialStateListener(new AdController.InterstitialStateListener() {
            @Override
            public void onFailed(String reason) {
                failures.add(reason);
            }

            @Override
            public void onLoaded() {
            }
        });
        init();

        AdController.instance().showInterstitial(activity, "level_end", videoAdListener);
        // The show fails at once, without idling, so its reason is the last one recorded, and the
        // video listener gets nothing.
        assertEquals("intersAd 对象不能为空...", failures.get(failures.size() - 1));
        assertEquals(Collections.emptyList(), videoEvents);

        // Nothing loaded: false, and one load follows 3 s later (it fails again here).
        long failedLoads = countLines("Unity", "AdsCallbackCenter.OnAdsMessage INTERSTITIAL_FAILED");
        assertFalse(AdController.instance().hasInterstitial(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(failedLoads, countLines("Unity", "AdsCallbackCenter.OnAdsMessage INTERSTITIAL_FAILED"));
        // After 2.9 s no new load has failed yet; the next 0.1 s reaches 3 s, and exactly one more
        // INTERSTITIAL_FAILED follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(failedLoads + 1, countLines("Unity", "AdsCallbackCenter.OnAdsMessage INTERSTITIAL_FAILED"));
    }

    @Test
    public void rewardVideoWithNothingLoadedIsAPlayError() {
        // No idle after init, so the rewarded ad has not loaded when it is shown.
        AdController.instance().init(activity, null);
        // Shown before the rewarded ad has loaded.
        AdController.instance().showRewardVideo(activity, "revive", videoAdListener);

        // With nothing loaded, the show is reported as REWARD_PLAY_ERROR rather than
        // REWARD_FAILED, and the listener gets no callback.
        assertTrue(engineMessages().contains("REWARD_PLAY_ERROR"));
        assertEquals(Collections.emptyList(), videoEvents);
    }
}
