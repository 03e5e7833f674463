package auth.credentials;

import com.google.android.gms.auth.api.credentials.Credential;

import api.ApiResult;

/**
 * Result of a credential request, adding the returned credential to the common result fields.
 */
public interface CredentialResult extends ApiResult {
    Credential getCredential();
}
