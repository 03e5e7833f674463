// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which Maven Central does
// not serve. No ad ever loads.
// Told of a loaded (never, here) or failed interstitial.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
