/*
 * Client builder for sign-in, where the options object is expected to be GoogleSignInOptions.
 * getImpliedScopes reports the scopes those options imply, and buildClient passes the same options
 * on to a new SignInClient.
 */
package auth;

import android.content.Context;
import android.os.Looper;

import signin.SignInClient;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.Collections;
import java.util.List;

final class SignInClientFactory extends com.google.android.gms.common.api.Api.AbstractClientBuilder {
    @Override // com.google.android.gms.common.api.Api.AbstractClientBuilder
    public final List getImpliedScopes(Object obj) {
        GoogleSignInOptions googleSignInOptions = (GoogleSignInOptions) obj;
        // No options means no implied scopes, so null yields an immutable empty list rather than a
        // null.
        return googleSignInOptions == null ? Collections.emptyList() : googleSignInOptions.u0();
    }

    @Override // com.google.android.gms.common.api.Api.AbstractClientBuilder
    public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, clientconfig.ClientConfig clientConfig, Object obj, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The same options object that determined the implied scopes is handed to the client; a
        // non-GoogleSignInOptions value fails the cast.
        return new SignInClient(context, looper, clientConfig, (GoogleSignInOptions) obj, connectionCallbacks, connectionFailedListener);
    }
}
