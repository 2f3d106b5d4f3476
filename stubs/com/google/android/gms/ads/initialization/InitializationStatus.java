/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that Maven Central does not serve. The module reads
 * nothing from it.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
