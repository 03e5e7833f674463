// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which Maven
// Central does not serve. There are no Play services here: nothing connects.
// A Play services call that failed, with its status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    protected final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.mStatus = status;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }
}
