/*
 * Abstract options type that marks its API's options as optional.
 */
package auth;

public abstract class AuthClient implements com.google.android.gms.common.api.Api.ApiOptions.Optional,com.google.android.gms.common.api.Api.ApiOptions {

}
