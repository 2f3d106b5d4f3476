/*
 * Checks the banner path of AdController under Robolectric. setUp resets the module's static
 * state, builds a fresh Activity and registers a listener that records each banner callback into
 * bannerEvents; most tests then call init before showing. After each call the main looper is
 * idled, so posted work runs before the asserts. Results are read from the view tree under
 * android.R.id.content, from the recorded callbacks, and from the log lines tagged Unity,
 * Analytics and ThinkingManager that ShadowLog keeps.
 */
package com.priletec.ads;

import static com.priletec.ads.AdsTestSupport.engineMessages;
import static com.priletec.ads.AdsTestSupport.idle;
import static com.priletec.ads.AdsTestSupport.logLines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private final List<String> bannerEvents = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Must run before anything touches AdController.instance(), so the listener below is set
        // on the fresh instance and not on one left by an earlier test.
        AdsTestSupport.resetModule();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdController.instance().setBannerStateListener(new AdController.BannerStateListener() {
            @Override
            public void onImpression() {
                bannerEvents.add("onImpression");
            }

            @Override
            public void onFailed() {
                bannerEvents.add("onFailed");
            }

            @Override
            public void onLoaded() {
                bannerEvents.add("onLoaded");
            }
        });
    }

    /**
     * init gets a null mediation listener; the tests judge init only by what reaches the engine
     * and the logs, and idle lets its posted steps finish before a banner is shown.
     */
    private void init() {
        AdController.instance().init(activity, null);
        idle();
    }

    /**
     * The module's banner container is expected as the first child of the Activity's content view;
     * the cast fails the test if anything else sits there.
     */
    private static FrameLayout bannerContainer(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (FrameLayout) content.getChildAt(0);
    }

    @Test
    public void bannerAtBottomLoadsShowsReportsRevenueAndClicks() {
        init();
        AdController.instance().showBanner(activity, false);
        idle();

        FrameLayout container = bannerContainer(activity);
        // A top flag of false means bottom placement, centred horizontally.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        AdView adView = (AdView) container.getChildAt(0);
        // Order matters: the load callback must come before the impression, with no failure in
        // between.
        assertEquals(Arrays.asList("onLoaded", "onImpression"), bannerEvents);
        assertTrue(engineMessages().containsAll(Arrays.asList("BANNER_LOADED", "BANNER_IMPRESSION")));
        // The paid event: analytics, the ThinkingData task event (network name from the adapter
        // class AdMobAdapter), Adjust revenue and the engine's impression data.
        assertTrue(logLines("Analytics").contains("admobAdRevenue 2500 USD"));
        // The figures agree with each other: ecpm 2.5 is 0.0025 × 1000, and the 2500 in the
        // Analytics line above equals 0.0025 × 1,000,000.
        assertTrue(logLines("ThinkingManager").stream().anyMatch(line -> line.contains(" imuserdata ")
                && line.contains("\"ad_network_name\":\"AdMob\"") && line.contains("\"revenue\":\"0.0025\"")
                && line.contains("\"ecpm\":\"2.5\"")));
        // The Adjust token revim1 is matched verbatim, with the amount as plain decimal text and a
        // lowercase currency.
        assertTrue(logLines("Analytics").contains("logAdjustRevenueEvent revim1 0.0025 usd"));
        assertTrue(logLines("Unity").stream().anyMatch(line -> line.startsWith("AdsCallbackCenter.OnAdImpressionData ")
                && line.contains("\"adtype\":\"banner\"") && line.contains("\"networkName\":\"AdMob\"")));

        // performClick simulates the user's tap on the AdView; idle then lets the click reach the
        // engine as BANNER_CLICK.
        adView.performClick();
        idle();
        assertTrue(engineMessages().contains("BANNER_CLICK"));
    }

    @Test
    public void bannerAtTopPlacesItsContainerAtTheTop() {
        init();
        AdController.instance().showBanner(activity, true);
        idle();

        FrameLayout container = bannerContainer(activity);
        assertEquals(Gravity.TOP | Gravity.CENTER, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void bannerInTheGamesContainerIsShownThere() {
        // The game supplies its own container, so the banner is expected directly inside it
        // instead of in a container the module creates.
        FrameLayout gameContainer = new FrameLayout(activity);
        activity.setContentView(gameContainer);
        init();

        AdController.instance().showBanner(activity, gameContainer);
        idle();

        assertTrue(gameContainer.getChildAt(0) instanceof AdView);
        assertEquals(Arrays.asList("onLoaded", "onImpression"), bannerEvents);
    }

    @Test
    public void hideBannerRemovesAndDestroysItAndTheNextShowMakesANewOne() {
        init();
        AdController.instance().showBanner(activity, false);
        idle();
        FrameLayout container = bannerContainer(activity);
        AdView hidden = (AdView) container.getChildAt(0);

        // After hiding, the container stays in the content view but has no children.
        AdController.instance().hideBanner();
        idle();
        assertEquals(0, container.getChildCount());
        // BANNER_CLICK was never sent earlier in this test, so any occurrence would have to come
        // from this click on the removed view.
        hidden.performClick();
        idle();
        assertFalse("a destroyed banner calls nothing back", engineMessages().contains("BANNER_CLICK"));

        AdController.instance().showBanner(activity, false);
        idle();
        // The second show fills the same container with a new AdView, not the destroyed one.
        assertNotSame(hidden, container.getChildAt(0));
        assertTrue(container.getChildAt(0) instanceof AdView);

        // Hidden before its load finishes: the banner stays off screen.
        AdController.instance().hideBanner();
        idle();
        AdController.instance().showBanner(activity, false);
        // Show and hide with no idle between: the load is still pending when hide runs, and the
        // test expects the later load not to put the banner back.
        AdController.instance().hideBanner();
        idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void onDestroyReleasesTheBannerAndANewActivityGetsItsOwn() {
        init();
        AdController.instance().showBanner(activity, false);
        idle();
        FrameLayout oldContainer = bannerContainer(activity);

        // onDestroy takes the Activity that is going away; its container is emptied afterwards.
        AdController.instance().onDestroy(activity);
        idle();
        assertEquals(0, oldContainer.getChildCount());

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        AdController.instance().showBanner(next, false);
        idle();
        FrameLayout container = bannerContainer(next);
        // The next Activity gets a new container in its own content view, not the old one.
        assertNotSame(oldContainer, container);
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void aMissingBannerIdOnlyLogsAndARefusedOneReportsFailure() throws Exception {
        // Robolectric hands back the live meta-data Bundle, so editing it changes what the module
        // reads from the manifest.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // With om_banner_id gone, nothing is added to the content view, only the Ads log line
        // appears, and no banner callback fires.
        metaData.remove("om_banner_id");
        init();
        AdController.instance().showBanner(activity, false);
        idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertTrue(logLines("Ads").contains("banner id 不能为空"));
        assertEquals(Collections.emptyList(), bannerEvents);

        // An id that is refused: the test expects the load to fail, reaching the listener as
        // onFailed and the engine as BANNER_FAILED, after init runs again.
        metaData.putString("om_banner_id", "banner-without-ad-unit");
        init();
        AdController.instance().showBanner(activity, false);
        idle();
        assertEquals(Collections.singletonList("onFailed"), bannerEvents);
        assertTrue(engineMessages().contains("BANNER_FAILED"));
    }
}
