// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. There is no Google account here: every sign-in and credential call takes
// the failure path.
// A signed-in Google account. The stand-in never has one.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String displayName;
    private final String email;

    private GoogleSignInAccount(String id, String idToken, String displayName, String email) {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.email = email;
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
}
