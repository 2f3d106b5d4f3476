/*
 * Stand-in for the analytics module's debug log (com.priletec.analytics), which cannot be had:
 * LogE writes only after enableDebug(true).
 */
package com.priletec.analytics;

import android.util.Log;

public class AsdLog {
    private static boolean debug;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void LogE(String msg) {
        if (debug) {
            Log.e("AsdLog", msg);
        }
    }
}
