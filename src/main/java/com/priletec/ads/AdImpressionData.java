package com.priletec.ads;

/**
 * The scene name of the interstitial and the rewarded ad last shown, reported with their paid
 * events.
 */
public class AdImpressionData {
    private final ImpressionData mInterstitialData = new ImpressionData();
    private final ImpressionData mRewardData = new ImpressionData();

    ImpressionData getInterstitialData() {
        return mInterstitialData;
    }

    ImpressionData getRewardData() {
        return mRewardData;
    }

    static class ImpressionData {
        private String mSceneName;

        void setSceneName(String sceneName) {
            mSceneName = sceneName;
        }

        String getSceneName() {
            return mSceneName;
        }
    }
}
