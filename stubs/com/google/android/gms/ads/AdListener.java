// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which Maven Central does
// not serve. No ad ever loads.
// Told of a loaded (never, here) or failed ad.
package com.google.android.gms.ads;

/**
 * Only onAdFailedToLoad is declared here; the SDK's class also has onAdLoaded and other callbacks.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
