// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which Maven Central does
// not serve. No ad ever loads.
// The state of each mediation adapter after start (none, here).
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
