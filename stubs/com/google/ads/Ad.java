// Stand-in for the legacy AdMob SDK 4 (com.google.ads), which no registry serves. No ad ever loads.
// An ad (banner or full-screen).
package com.google.ads;

public interface Ad {
    void stopLoading();
}
