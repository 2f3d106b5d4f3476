package com.priletec.ads;

import com.unity3d.player.UnityPlayer;

/**
 * Sends ad states and data to the game: each call reaches the GameObject "AdsCallbackCenter" in
 * the Unity scene.
 */
public class AdsCallbackCenter {
    private static final String GAME_OBJECT = "AdsCallbackCenter";

    /**
     * 广告状态, e.g. INIT_SUCCEED or BANNER_LOADED
     */
    static void sendMessageToEngine(String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnAdsMessage", message);
    }

    /**
     * 广告id
     */
    static void sendGoogleId(String googleId) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnGoogleId", googleId);
    }

    /**
     * 广告展示收益数据 (JSON)
     */
    static void sendAdImpressionData(String data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnAdImpressionData", data);
    }
}
