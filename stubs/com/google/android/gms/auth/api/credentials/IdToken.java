// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. Sign-in takes the device's own Google account (SignInHubActivity);
// credential (Smart Lock) calls take the failure path.
// An identity-provider token of a credential.
package com.google.android.gms.auth.api.credentials;

/**
 * Unlike the library class, this has no getters, so neither value can be read back.
 */
public final class IdToken {

    private final String accountType;
    private final String idToken;

    public IdToken(String accountType, String idToken) {
        this.accountType = accountType;
        this.idToken = idToken;
    }
}
