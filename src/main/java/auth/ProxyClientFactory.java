/*
 * Client builder that turns the options object given at client setup into an AuthOptionsClient.
 */
package auth;

import android.content.Context;
import android.os.Looper;

import authclient.AuthOptionsClient;

final class ProxyClientFactory extends com.google.android.gms.common.api.Api.AbstractClientBuilder {
    @Override // com.google.android.gms.common.api.Api.AbstractClientBuilder
    public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, clientconfig.ClientConfig clientConfig, Object object, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The cast requires GoogleAuth.ApiOptions: a null passes through, while any other options
        // type fails here with ClassCastException.
        return new AuthOptionsClient(context, looper, clientConfig, (GoogleAuth.ApiOptions) object, connectionCallbacks, connectionFailedListener);
    }
}
