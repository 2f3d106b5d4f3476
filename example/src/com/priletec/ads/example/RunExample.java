package com.priletec.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priletec.ads.AdController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Robolectric plays the phone: it starts GameActivity, then the game's calls follow, and at the
 * end the messages that reached the engine (Unity) are printed. Run: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void playTheGame() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        AdController ads = AdController.instance();
        shadowOf(Looper.getMainLooper()).idle();

        ads.showBanner(game, false);
        shadowOf(Looper.getMainLooper()).idle();

        if (ads.hasInterstitial(game)) {
            ads.showInterstitial(game, "level_end", game.printing("interstitial"));
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (ads.hasRewardVideo(game)) {
            ads.showRewardVideo(game, "revive", game.printing("reward video"));
            // The player watches the video to the end before closing it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            ShadowDialog.getLatestDialog().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("GDPR status before the answer: " + ads.getGDPRStatus());
        ads.agreeGDPR(true);
        System.out.println("GDPR status after agreeGDPR(true): " + ads.getGDPRStatus());

        ShadowLog.getLogsForTag("Unity").forEach(log -> System.out.println("engine: " + log.msg));
    }
}
