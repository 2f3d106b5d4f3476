/*
 * Checks the once-only Adjust day events, both directly through AdsPrefers and through the tokens
 * the module logs under the Analytics tag. Time moves only by idling the main looper forward,
 * which, with this class's instrumentation, also moves the clock the module reads. The first
 * day-event check in a test fixes the first day.
 */
package com.priletec.ads;

import static com.priletec.ads.AdsTestSupport.countLines;
import static com.priletec.ads.AdsTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The once-only Adjust day events. The module's package is instrumented, so that its
 * System.currentTimeMillis follows the main looper's clock and a test can pass days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.priletec.ads")
public class DayEventsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdsTestSupport.resetModule();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * idleFor runs the delayed tasks that fall due and advances the clock; adding one day raises
     * the local calendar day by exactly one while the zone offset stays the same.
     */
    private static void passTime(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void firstDayEventOnceOnTheFirstDayThenRetentionOnceOnTheNextDay() {
        Context context = activity;
        // The first call stores today as the first day, so the difference is 0 and the first-day
        // event fires.
        assertTrue(AdsPrefers.onFirstDayEvent(context));
        assertFalse("once only", AdsPrefers.onFirstDayEvent(context));
        // Retention needs a difference of 1; here it is still 0.
        assertFalse("not on the first day", AdsPrefers.onRetentionEvent(context));

        passTime(Duration.ofDays(1));
        // One day later the difference is 1, so retention fires once.
        assertTrue(AdsPrefers.onRetentionEvent(context));
        assertFalse("once only", AdsPrefers.onRetentionEvent(context));
    }

    @Test
    public void firstDayIsTheDayOfTheFirstCallAndLaterDaysGetNoEvent() {
        Context context = activity;
        // A retention check also fixes the first day, even though it returns false.
        assertFalse(AdsPrefers.onRetentionEvent(context));
        passTime(Duration.ofDays(1));
        // The difference is 1, but the first-day event needs 0.
        assertFalse("not on the next day", AdsPrefers.onFirstDayEvent(context));
        passTime(Duration.ofDays(1));
        // The difference is now 2, but retention needs 1.
        assertFalse("not two days later", AdsPrefers.onRetentionEvent(context));
    }

    @Test
    public void firstAdShownOnTheFirstDaySendsTheFirstDayTokenOnce() {
        AdController.instance().init(activity, null);
        idle();
        AdController.instance().showBanner(activity, false);
        idle();
        // The first ad shown on day 0 logs the first-day token firim1.
        assertEquals(1, countLines("Analytics", "logAdjustEvent firim1"));

        AdController.instance().showInterstitial(activity, "level_end", null);
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // The interstitial on the same day finds the event already sent, so the count stays at 1.
        assertEquals(1, countLines("Analytics", "logAdjustEvent firim1"));
    }

    @Test
    public void retentionTokenGoesEightSecondsAfterInitOnTheNextDayOnly() {
        AdController.instance().init(activity, null);
        passTime(Duration.ofSeconds(8));
        // On day 0, retention is not due, so even after the 8 s wait the token remai1 is not sent.
        assertEquals("not on the first day", 0, countLines("Analytics", "logAdjustEvent remai1"));

        passTime(Duration.ofDays(1));
        AdController.instance().init(activity, null);
        passTime(Duration.ofSeconds(7));
        // 7 s after this init the check has not run yet; one more second makes 8 s, and the token
        // appears.
        assertEquals(0, countLines("Analytics", "logAdjustEvent remai1"));
        passTime(Duration.ofSeconds(1));
        assertEquals(1, countLines("Analytics", "logAdjustEvent remai1"));

        // A third init on the same next day finds the retention event already sent.
        AdController.instance().init(activity, null);
        passTime(Duration.ofSeconds(8));
        assertEquals("once only", 1, countLines("Analytics", "logAdjustEvent remai1"));
    }
}
