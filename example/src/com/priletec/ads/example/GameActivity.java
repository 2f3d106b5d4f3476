/*
 * Hosts the ads module the way a game would. onCreate first registers a banner listener on the
 * shared AdController instance, then starts the module with a mediation listener. printing builds
 * a listener for full-screen ads, which RunExample passes to each show call. Every callback only
 * prints its name to standard output, so a run shows which callbacks arrived and in what order.
 */
package com.priletec.ads.example;

import android.app.Activity;
import android.os.Bundle;

import com.priletec.ads.AdController;

/**
 * The host app's part: an Activity that calls the ads module as the game would, and prints what
 * its listeners receive.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The banner listener goes onto AdController.instance() before init is called; the init
        // call below reaches the same instance.
        AdController.instance().setBannerStateListener(new AdController.BannerStateListener() {
            @Override
            public void onImpression() {
                System.out.println("banner: onImpression");
            }

            @Override
            public void onFailed() {
                System.out.println("banner: onFailed");
            }

            @Override
            public void onLoaded() {
                System.out.println("banner: onLoaded");
            }
        });
        AdController.instance().init(this, new AdController.MediationListener() {
            @Override
            public void onInitSucceed() {
                System.out.println("mediation: onInitSucceed");
            }

            @Override
            public void onFailed(String reason) {
                System.out.println("mediation: onFailed " + reason);
            }
        });
    }

    /**
     * Prints the show callbacks of one interstitial or rewarded video.
     */
    AdController.VideoAdListener printing(String ad) {
        // Each call returns a new listener whose lines start with ad, so the interstitial's and
        // the rewarded video's callbacks can be told apart in one output; ad is captured, which
        // works because it is never reassigned.
        return new AdController.VideoAdListener() {
            @Override
            public void onOpen() {
                System.out.println(ad + ": onOpen");
            }

            @Override
            public void onClose() {
                System.out.println(ad + ": onClose");
            }

            @Override
            public void omComplete() {
                System.out.println(ad + ": omComplete");
            }
        };
    }
}
