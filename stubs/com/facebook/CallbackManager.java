// Stand-in for the Facebook SDK (com.facebook.android:facebook-login), a sign-in service given a plain
// stand-in here: a login takes the device's own Facebook account (FacebookActivity).
// Hands activity results to the Facebook callbacks registered with it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // This manager handles login results only, unlike the SDK's general one.
            return new com.facebook.login.LoginManager.LoginCallbackManager();
        }
    }
}
