package com.priletec.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.priletec.analytics.DeviceUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Reads the host app's manifest meta-data and formats values for the ad events.
 */
public class AppUtils {

    /**
     * The meta-data value as text, or null when the key is absent. aapt stores numbers as int or
     * float, so those come back as text too.
     */
    static String readValueFromManifestToString(Context context, String key) {
        Bundle metaData = readMetaData(context);
        Object value = metaData == null ? null : metaData.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The boolean meta-data value; false when the key is absent.
     */
    static boolean readValueFromManifestForBool(Context context, String key) {
        Bundle metaData = readMetaData(context);
        return metaData != null && metaData.getBoolean(key, false);
    }

    private static Bundle readMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static int dip2px(Context context, float dpValue) {
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Two decimals with '.' whatever the locale, because ThinkingTaskEvent parses the result.
     * For example, 2.5 gives "2.50".
     */
    static String getDecimalFormat(double value) {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * True when the host manifest names the analytics project (meta-data event_id) that the extra
     * ad events go to.
     */
    static boolean checkEventId() {
        return !TextUtils.isEmpty(readValueFromManifestToString(DeviceUtil.getApplication(), "event_id"));
    }

    /**
     * The device id, or "" when the platform refuses it (Android 10 and later without a
     * privileged permission).
     */
    @SuppressWarnings("deprecation")
    static String getIMEI(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (Exception e) {
            return "";
        }
    }

    static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
