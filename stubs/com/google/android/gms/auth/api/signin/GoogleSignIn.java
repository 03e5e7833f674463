// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. Signing in takes the device's own Google account (see SignInHubActivity).
// The signed-in account and its permissions: the account that SignInHubActivity signed in last,
// kept in the app's preferences with the scopes granted to it; none before a sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignIn {

    static final String PREFERENCES = "com.google.android.gms.signin";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        if (email == null) {
            return null;
        }
        Set<Scope> scopes = new LinkedHashSet<Scope>();
        for (String scope : prefs.getStringSet("scopes", Collections.<String>emptySet())) {
            scopes.add(new Scope(scope));
        }
        // The idToken is the random UUID SignInHubActivity stored, not a signed JWT as the library
        // returns, so a server cannot verify it.
        return GoogleSignInAccount.of(email, prefs.getString("idToken", null), scopes);
    }

    /** The signed-in account, or an account holding no permission when nobody is signed in. */
    public static GoogleSignInAccount getAccountForExtension(Context context, GoogleSignInOptionsExtension extension) {
        GoogleSignInAccount account = getLastSignedInAccount(context);
        return account != null ? account : GoogleSignInAccount.of(null, null, new LinkedHashSet<Scope>());
    }

    /** True when the account was granted every scope the extension (e.g. FitnessOptions) needs. */
    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return account != null && account.getGrantedScopes().containsAll(extension.getImpliedScopes());
    }

    /** Starts the sign-in screen for the scopes the extensions need; its result comes back under requestCode. */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          GoogleSignInOptionsExtension... extensions) {
        // The account argument is ignored: SignInHubActivity signs in the device's first Google
        // account, whichever account was passed.
        ArrayList<String> scopes = new ArrayList<String>();
        for (GoogleSignInOptionsExtension extension : extensions) {
            for (Scope scope : extension.getImpliedScopes()) {
                scopes.add(scope.toString());
            }
        }
        activity.startActivityForResult(new Intent(activity, SignInHubActivity.class)
                .putStringArrayListExtra("scopes", scopes), requestCode);
    }
}
