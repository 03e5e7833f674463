// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. There is no Google account here: every sign-in and credential call takes
// the failure path.
// A signed-in Google account and the scopes granted to it. Outside tests there is none (see
// GoogleSignIn.signInForTest).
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
