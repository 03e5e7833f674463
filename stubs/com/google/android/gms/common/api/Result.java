// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which Maven
// Central does not serve. There are no Play services here: nothing connects.
// The result of a Play services call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
