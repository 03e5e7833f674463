// Stand-in for the Facebook SDK (com.facebook.android:facebook-login), a sign-in service given a plain
// stand-in here: a login takes the device's own Facebook account (FacebookActivity).
// The login screen: it logs in the device's first account of Facebook's type (AccountManager,
// com.facebook.auth.login) with a new access token and answers RESULT_OK with the account's name
// and the token; a device without a Facebook account answers RESULT_CANCELED.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.facebook.auth.login");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("userId", accounts[0].name)
                    .putExtra("token", UUID.randomUUID().toString()));
        }
        finish();
    }
}
