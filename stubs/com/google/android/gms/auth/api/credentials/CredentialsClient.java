// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. Sign-in takes the device's own Google account (SignInHubActivity);
// credential (Smart Lock) calls take the failure path.
// The credential store of the device. It holds none: a request fails with SIGN_IN_REQUIRED
// (no credential stored), saving and deleting fail with API_NOT_CONNECTED, and disabling automatic
// sign-in (of nobody) succeeds.
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CredentialsClient {

    CredentialsClient() {
    }

    /**
     * The request's contents are never looked at; every call gets an already-failed task, where
     * the library searches the stored credentials.
     */
    public Task<CredentialRequestResponse> request(CredentialRequest request) {
        return Tasks.forException(new ResolvableApiException(
                new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No credential is stored.")));
    }

    public Task<Void> save(Credential credential) {
        return Tasks.forException(new ApiException(
                new Status(CommonStatusCodes.API_NOT_CONNECTED, "No credential store.")));
    }

    public Task<Void> delete(Credential credential) {
        return Tasks.forException(new ApiException(
                new Status(CommonStatusCodes.API_NOT_CONNECTED, "No credential store.")));
    }

    public Task<Void> disableAutoSignIn() {
        return Tasks.forResult(null);
    }
}
