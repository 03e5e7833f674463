// Stand-in for the Facebook SDK (com.facebook.android:facebook-login), a sign-in service given a plain
// stand-in here: no Facebook login ever completes (a login result comes back cancelled).
// A Facebook access token. The stand-in never grants one.
package com.facebook;

public final class AccessToken {

    private final String token;

    private AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
