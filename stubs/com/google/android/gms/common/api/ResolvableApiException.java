// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which Maven
// Central does not serve. There are no Play services here: nothing connects.
// A failed call the user could resolve through a dialog. The stand-in has no dialog to offer:
// starting the resolution fails with SendIntentException.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {

    public ResolvableApiException(Status status) {
        super(status);
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution: the stand-in Play services offer none.");
    }
}
