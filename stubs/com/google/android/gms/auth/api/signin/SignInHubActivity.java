// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. Signing in takes the device's own Google account.
// The sign-in screen: it signs in the device's first account of type com.google (AccountManager)
// with a new ID token and grants it the scopes asked for (extra "scopes"), and answers RESULT_OK
// with the account's e-mail and token; a device without a Google account answers RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No picker or consent screen is shown: the first com.google account is taken and every
        // asked scope is granted, where the library lets the user choose and refuse.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            String email = accounts[0].name;
            String idToken = UUID.randomUUID().toString();
            SharedPreferences prefs = getSharedPreferences(GoogleSignIn.PREFERENCES, MODE_PRIVATE);
            Set<String> scopes = new LinkedHashSet<String>();
            if (email.equals(prefs.getString("email", null))) {
                scopes.addAll(prefs.getStringSet("scopes", Collections.<String>emptySet()));
            }
            ArrayList<String> asked = getIntent().getStringArrayListExtra("scopes");
            if (asked != null) {
                scopes.addAll(asked);
            }
            prefs.edit().putString("email", email).putString("idToken", idToken).putStringSet("scopes", scopes).commit();
            setResult(RESULT_OK, new Intent().putExtra("email", email).putExtra("idToken", idToken));
        }
        finish();
    }
}
