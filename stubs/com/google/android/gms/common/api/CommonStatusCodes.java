// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which Maven
// Central does not serve. There are no Play services here: nothing connects.
// The status codes of Play services calls.
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int API_NOT_CONNECTED = 17;

    protected CommonStatusCodes() {
    }
}
