// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. Signing in takes the device's own Google account (see SignInHubActivity).
// A signed-in Google account and the scopes granted to it.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String displayName;
    private final String email;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String id, String idToken, String displayName, String email, Set<Scope> grantedScopes) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.email = email;
        this.grantedScopes = Collections.unmodifiableSet(grantedScopes);
    }

    /** The account of this e-mail (its name too, as the device account has no other). */
    public static GoogleSignInAccount of(String email, String idToken, Set<Scope> grantedScopes) {
        // The id comes from the lower-cased e-mail's hashCode with the sign bit cleared, so Foo@x
        // and foo@x share it, not the library's Google account id.
        String id = email == null ? null : String.valueOf(email.toLowerCase().hashCode() & 0x7fffffff);
        return new GoogleSignInAccount(id, idToken, email, email, grantedScopes);
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
