package com.priletec.ads;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Decides whether the device is in a GDPR country and keeps the user's answer. The privacy url
 * and the AdMob publisher id are given for a consent form, which this module does not show.
 */
public class GDPRUtils {
    /**
     * The EU, the other EEA countries (IS, LI, NO) and the UK, as ISO 3166 codes.
     */
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO",
            "GB"));
    private final Context mContext;
    private boolean mAdsGDPRAgree;

    GDPRUtils(Activity activity, String privacyUrl, String publisherId) {
        mContext = activity.getApplicationContext();
    }

    /**
     * The SIM's country decides; without one, the default locale's country does.
     */
    boolean checkGDPRCountry() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return GDPR_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }

    void setAdsGDPRAgree(boolean agree) {
        mAdsGDPRAgree = agree;
    }
}
