// Stand-in for the Facebook SDK (com.facebook.android:facebook-login), a sign-in service given a plain
// stand-in here: no Facebook login ever completes (a login result comes back cancelled).
// Registers login callbacks and logs out. A login result that comes back (request code
// LOGIN_REQUEST_CODE) is reported as cancelled; other results are not the login's.
package com.facebook.login;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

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
        if (callbackManager instanceof LoginCallbackManager) {
            ((LoginCallbackManager) callbackManager).loginCallback = callback;
        }
    }

    /** Nobody is logged in with the stand-in, so there is nothing to end. */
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
            if (loginCallback != null) {
                loginCallback.onCancel();
            }
            return true;
        }
    }
}
