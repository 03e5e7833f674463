// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. Sign-in takes the device's own Google account (SignInHubActivity);
// credential (Smart Lock) calls take the failure path.
// What a credential request asks for: password credentials and/or these account types.
package com.google.android.gms.auth.api.credentials;

/**
 * Unlike the library class, this has no getters, so the options are stored but never read back.
 */
public final class CredentialRequest {

    private final boolean passwordLoginSupported;
    private final String[] accountTypes;

    private CredentialRequest(boolean passwordLoginSupported, String[] accountTypes) {
        this.passwordLoginSupported = passwordLoginSupported;
        this.accountTypes = accountTypes;
    }

    public static final class Builder {
        private boolean passwordLoginSupported;
        private String[] accountTypes = new String[0];

        public Builder setPasswordLoginSupported(boolean supported) {
            this.passwordLoginSupported = supported;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            this.accountTypes = accountTypes == null ? new String[0] : accountTypes.clone();
            return this;
        }

        public CredentialRequest build() {
            if (!passwordLoginSupported && accountTypes.length == 0) {
                throw new IllegalStateException("At least one authentication method must be specified");
            }
            return new CredentialRequest(passwordLoginSupported, accountTypes);
        }
    }
}
