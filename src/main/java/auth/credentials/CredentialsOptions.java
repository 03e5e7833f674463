/*
 * Options for CredentialsClient, created only through the nested Builder.
 */
package auth.credentials;

import auth.AuthApis;

public final class CredentialsOptions extends AuthApis.CredentialsApiOptions {

    /**
     * Shared default built with no setter called.
     */
    public static final CredentialsOptions DEFAULT = new Builder().build();

    CredentialsOptions(Builder builder, ConstructorMarker marker) {
        super(builder);
    }

    public static final class Builder extends AuthApis.CredentialsApiOptions.Builder {

        /**
         * Sets the inherited autoSignIn flag to TRUE and returns the builder for chaining.
         */
        public Builder setAutoSignIn() {
            autoSignIn = Boolean.TRUE;
            return this;
        }

        public CredentialsOptions build() {
            return new CredentialsOptions(this, null);
        }
    }
}
