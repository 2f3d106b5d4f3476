/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that Maven Central does not serve. Every ad is
 * filled by AdMob itself, so AdMobAdapter is the mediation adapter.
 */
package com.google.android.gms.ads;

import com.google.ads.mediation.admob.AdMobAdapter;

public class ResponseInfo {

    public String getMediationAdapterClassName() {
        return AdMobAdapter.class.getName();
    }
}
