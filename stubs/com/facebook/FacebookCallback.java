// Stand-in for the Facebook SDK (com.facebook.android:facebook-login), a sign-in service given a plain
// stand-in here: a login takes the device's own Facebook account (FacebookActivity).
// Told how a Facebook login ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
