// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. Sign-in takes the device's own Google account (SignInHubActivity);
// credential (Smart Lock) calls take the failure path.
// The answer to a credential request that found a credential (never, here).
package com.google.android.gms.auth.api.credentials;

public class CredentialRequestResponse {

    private final Credential credential;

    /**
     * The private constructor has no caller here, since the stub's request() always fails.
     */
    private CredentialRequestResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
