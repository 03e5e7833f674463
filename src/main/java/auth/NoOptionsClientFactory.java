/*
 * Client builder for the proxy API that ignores any supplied options and builds an
 * AuthProxyClient.
 */
package auth;

import android.content.Context;
import android.os.Looper;

import callbacks.ConnectionFailureListener;

final class NoOptionsClientFactory extends com.google.android.gms.common.api.Api.AbstractClientBuilder {
    @Override // com.google.android.gms.common.api.Api.AbstractClientBuilder
    public final com.google.android.gms.common.api.Api.Client buildClient(Context context, Looper looper, clientconfig.ClientConfig clientConfig, Object options, callbacks.ConnectionListener connectionListener, ConnectionFailureListener failureListener) {
        android.support.v4.media.a_2.a(options);
        // Options are always replaced by null here; only the context, looper, config and both
        // connection callbacks reach the client.
        return new authproxy.AuthProxyClient(context, looper, clientConfig, null, connectionListener, failureListener);
    }
}
