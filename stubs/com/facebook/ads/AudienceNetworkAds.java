// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk), an ad service given a
// plain stand-in here: initialization does nothing, and no ad ever loads.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
