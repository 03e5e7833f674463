/*
 * Static registry for the proxy authentication API: one shared client key and a
 * NoOptionsClientFactory builder are combined into an Api object, alongside a ready AuthProxyImpl
 * instance.
 */
package auth;

public abstract class AuthApi {
    public static final com.google.android.gms.common.api.Api.ClientKey clientKey = new com.google.android.gms.common.api.Api.ClientKey();
    private static final com.google.android.gms.common.api.Api.AbstractClientBuilder clientBuilder = new NoOptionsClientFactory();
    /**
     * Static fields initialize in textual order, so clientBuilder and clientKey must stay declared
     * above this line or the Api would receive null.
     */
    public static final com.google.android.gms.common.api.Api proxyApi = new com.google.android.gms.common.api.Api("Auth.PROXY_API", clientBuilder, clientKey);
    public static final proxy.AuthProxy proxyImpl = new authproxy.AuthProxyImpl();

}
