/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that Maven Central does not serve. AdMob's
 * mediation adapter: its class keys the network extras of an AdRequest and names the network in
 * ResponseInfo.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
