// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. Sign-in takes the device's own Google account (SignInHubActivity);
// credential (Smart Lock) calls take the failure path.
// Entry point: the credentials client.
package com.google.android.gms.auth.api.credentials;

import android.content.Context;

public final class Credentials {

    private Credentials() {
    }

    public static CredentialsClient getClient(Context context, CredentialsOptions options) {
        // Context and options are ignored; each call returns a new client with no store.
        return new CredentialsClient();
    }
}
