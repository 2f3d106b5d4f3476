/*
 * Stand-in for the analytics module's ThinkingData client (com.priletec.analytics), which cannot
 * be had. Each call writes one log line, tag "ThinkingManager": what the ThinkingData server
 * would receive.
 */
package com.priletec.analytics.thinking;

import android.util.Log;

import org.json.JSONObject;

public class ThinkingManager {
    private static final String TAG = "ThinkingManager";
    private static ThinkingManager instance;

    public static ThinkingManager instance() {
        if (instance == null) {
            instance = new ThinkingManager();
        }
        return instance;
    }

    public void setUserProperty(JSONObject properties, boolean once) {
        Log.i(TAG, "setUserProperty " + properties + " once=" + once);
    }

    public void setUserPropertyAds(JSONObject properties, boolean once) {
        Log.i(TAG, "setUserPropertyAds " + properties + " once=" + once);
    }

    public void logTaskEventWithPageAds(String page, String module, String action, boolean success, String args) {
        Log.i(TAG, "logTaskEventWithPageAds " + page + " " + module + " " + action + " " + success + " " + args);
    }

    public void logShowEventWithPageAds(String page, String module, String action, String args) {
        Log.i(TAG, "logShowEventWithPageAds " + page + " " + module + " " + action + " " + args);
    }

    public void logClickEventWithPageAds(String page, String module, String action, String args) {
        Log.i(TAG, "logClickEventWithPageAds " + page + " " + module + " " + action + " " + args);
    }

    public void sdkAdShowCountAds(String eventName) {
        Log.i(TAG, "sdkAdShowCountAds " + eventName);
    }
}
