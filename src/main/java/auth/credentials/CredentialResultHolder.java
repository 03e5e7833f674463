/*
 * Unwraps the Credential from a held result, and getCredential throws ClassCastException if that
 * result is not a CredentialResult.
 */
package auth.credentials;

import com.google.android.gms.auth.api.credentials.Credential;

import api.ResultResponse;

public class CredentialResultHolder extends ResultResponse {
    public Credential getCredential() {
        return ((CredentialResult) getResult()).getCredential();
    }
}
