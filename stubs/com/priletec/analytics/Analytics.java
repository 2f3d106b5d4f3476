/*
 * Stand-in for the maker's analytics module (com.priletec.analytics), which cannot be had. Each
 * event or property call writes one log line, tag "Analytics": what the ThinkingData and Adjust
 * servers would receive. getGAID stands in for the device's advertising-id provider.
 */
package com.priletec.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics instance;

    public interface GAIDCallback {
        void onGAID(String gaid);
    }

    public static Analytics instance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * A random id made once and kept, handed to the callback on the main thread.
     */
    public void getGAID(Context context, GAIDCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("analytics_gaid", Context.MODE_PRIVATE);
        String gaid = prefs.getString("gaid", null);
        if (gaid == null) {
            gaid = UUID.randomUUID().toString();
            prefs.edit().putString("gaid", gaid).apply();
        }
        String id = gaid;
        new Handler(Looper.getMainLooper()).post(() -> callback.onGAID(id));
    }

    public void logThinkingDataEvent(String eventName, JSONObject properties) {
        Log.i(TAG, "logThinkingDataEvent " + eventName + " " + properties);
    }

    public void setThinkingDataUserOnceProperty(JSONObject properties) {
        Log.i(TAG, "setThinkingDataUserOnceProperty " + properties);
    }

    public void setThinkingDataUserProperty(JSONObject properties) {
        Log.i(TAG, "setThinkingDataUserProperty " + properties);
    }

    public void setThinkingDataUserAdd(JSONObject properties) {
        Log.i(TAG, "setThinkingDataUserAdd " + properties);
    }

    public void logAdjustEvent(String token) {
        Log.i(TAG, "logAdjustEvent " + token);
    }

    public void logAdjustRevenueEvent(String token, double revenue, String currency) {
        Log.i(TAG, "logAdjustRevenueEvent " + token + " " + revenue + " " + currency);
    }

    public void admobAdRevenue(long valueMicros, String currencyCode) {
        Log.i(TAG, "admobAdRevenue " + valueMicros + " " + currencyCode);
    }
}
