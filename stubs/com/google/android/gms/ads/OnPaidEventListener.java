/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that Maven Central does not serve.
 */
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
