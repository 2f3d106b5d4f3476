package com.priletec.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

/**
 * The module's stored state: the GDPR answer and the once-only Adjust day events. The first day
 * is the local calendar day of the first onFirstDayEvent or onRetentionEvent call.
 */
public class AdsPrefers {
    private static final String PREFS_NAME = "priletec_ads";
    private static final String KEY_ADMOB_GDPR = "admob_gdpr";
    private static final String KEY_FIRST_DAY = "first_day";
    private static final String KEY_FIRST_DAY_EVENT = "first_day_event";
    private static final String KEY_RETENTION_EVENT = "retention_event";
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    static void setAdMobGDPR(Context context, boolean status) {
        prefs(context).edit().putBoolean(KEY_ADMOB_GDPR, status).apply();
    }

    /**
     * False when never set.
     */
    static boolean getAdMobGDPR(Context context) {
        return prefs(context).getBoolean(KEY_ADMOB_GDPR, false);
    }

    /**
     * True once, when called on the first day.
     */
    static boolean onFirstDayEvent(Context context) {
        return onceOnDay(context, 0, KEY_FIRST_DAY_EVENT);
    }

    /**
     * True once, when called on the day after the first day.
     */
    static boolean onRetentionEvent(Context context) {
        return onceOnDay(context, 1, KEY_RETENTION_EVENT);
    }

    private static boolean onceOnDay(Context context, long day, String sentKey) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        // 本地日历日
        long today = (now + TimeZone.getDefault().getOffset(now)) / DAY_MILLIS;
        if (!prefs.contains(KEY_FIRST_DAY)) {
            prefs.edit().putLong(KEY_FIRST_DAY, today).apply();
        }
        if (today - prefs.getLong(KEY_FIRST_DAY, today) != day || prefs.getBoolean(sentKey, false)) {
            return false;
        }
        prefs.edit().putBoolean(sentKey, true).apply();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
