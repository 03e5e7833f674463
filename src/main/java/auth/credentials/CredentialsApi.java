package auth.credentials;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.api.GoogleApiClient;

import api.PendingApiResult;

/**
 * Callback-style credential operations; each returns a pending result rather than a completed one.
 */
public interface CredentialsApi {

    PendingApiResult save(GoogleApiClient googleApiClient, Credential credential);

    PendingApiResult request(GoogleApiClient googleApiClient, CredentialRequest credentialRequest);

    PendingApiResult delete(GoogleApiClient googleApiClient, Credential credential);

    PendingApiResult disableAutoSignIn(GoogleApiClient googleApiClient);
}
