/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that Maven Central does not serve.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
