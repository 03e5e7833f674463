// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. Sign-in takes the device's own Google account (SignInHubActivity);
// credential (Smart Lock) calls take the failure path.
// The sign-in calls of a GoogleApiClient.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    PendingResult<Status> signOut(GoogleApiClient client);
}
