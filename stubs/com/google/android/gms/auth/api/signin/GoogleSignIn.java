// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. There is no Google account here: every sign-in and credential call takes
// the failure path.
// The signed-in account and its permissions. There is never a signed-in account, so none holds any
// permission, unless a test signs one in with signInForTest: then that account holds exactly the
// scopes the test granted.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignIn {

    private static volatile GoogleSignInAccount testAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return testAccount;
    }

    /** True when the account was granted every scope the extension (e.g. FitnessOptions) needs. */
    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return account != null && account.getGrantedScopes().containsAll(extension.getImpliedScopes());
    }

    /**
     * FOR TESTS ONLY: signs in an account with this e-mail, granted the scopes the given extensions
     * need; getLastSignedInAccount answers it until resetForTest.
     */
    public static GoogleSignInAccount signInForTest(String email, GoogleSignInOptionsExtension... granted) {
        Set<Scope> scopes = new LinkedHashSet<Scope>();
        for (GoogleSignInOptionsExtension extension : granted) {
            scopes.addAll(extension.getImpliedScopes());
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                String.valueOf(email.toLowerCase().hashCode() & 0x7fffffff), null, null, email, scopes);
        testAccount = account;
        return account;
    }

    /** FOR TESTS ONLY: signs the test account out again. */
    public static void resetForTest() {
        testAccount = null;
    }
}
