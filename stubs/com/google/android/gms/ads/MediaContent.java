// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which Maven Central does
// not serve. No ad ever loads.
// The media (image or video) of a native ad.
package com.google.android.gms.ads;

public interface MediaContent {
    VideoController getVideoController();
}
