// Stand-in for the Facebook SDK (com.facebook.android:facebook-login), a sign-in service given a plain
// stand-in here: a login takes the device's own Facebook account (FacebookActivity).
// A Facebook access token, and the account (user) it was granted to.
package com.facebook;

public final class AccessToken {

    private final String token;
    private final String userId;

    /**
     * The SDK's constructor also needs an application id, permissions and expiry times.
     */
    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
