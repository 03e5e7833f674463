// Stand-in for the Facebook SDK (com.facebook.android:facebook-login), a sign-in service given a plain
// stand-in here: a login takes the device's own Facebook account (FacebookActivity).
// Starts the login (FacebookActivity, request code LOGIN_REQUEST_CODE), registers login callbacks
// and logs out. A login result that comes back with a token is reported as a success, any other as
// cancelled; other results are not the login's.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    /** The request code the Facebook SDK starts its login activity with. */
    static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // Other managers are silently ignored here; the SDK throws a FacebookException for a
        // manager its Factory did not make.
        if (callbackManager instanceof LoginCallbackManager) {
            ((LoginCallbackManager) callbackManager).loginCallback = callback;
        }
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        // The permissions are ignored: none is asked for or recorded.
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }

    /** The stand-in keeps no login, so there is nothing to end. */
    public void logOut() {
    }

    /** The callback manager the stand-in SDK hands out. */
    public static final class LoginCallbackManager implements CallbackManager {
        private FacebookCallback<LoginResult> loginCallback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LOGIN_REQUEST_CODE) {
                return false;
            }
            if (loginCallback != null && data != null && data.getStringExtra("token") != null) {
                // Unlike the SDK, no current AccessToken is stored on success.
                loginCallback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"), data.getStringExtra("userId"))));
            } else if (loginCallback != null) {
                loginCallback.onCancel();
            }
            return true;
        }
    }
}
