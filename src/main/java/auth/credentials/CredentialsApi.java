/*
 * Declares the credential operations, each taking the client to run on and returning a
 * PendingResult instead of blocking; CredentialsClient converts these results into Tasks.
 */
package auth.credentials;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.common.api.PendingResult;

public interface CredentialsApi {

    PendingResult save(GoogleApiClient googleApiClient, Credential credential);

    PendingResult request(GoogleApiClient googleApiClient, CredentialRequest credentialRequest);

    PendingResult delete(GoogleApiClient googleApiClient, Credential credential);

    PendingResult disableAutoSignIn(GoogleApiClient googleApiClient);
}
