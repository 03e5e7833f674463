// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. Sign-in takes the device's own Google account (SignInHubActivity);
// credential (Smart Lock) calls take the failure path.
// Extra sign-in options an API adds (e.g. FitnessOptions): the scopes it needs granted.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.List;

/**
 * Only getImpliedScopes is declared; the library interface also declares getExtensionType and
 * toBundle.
 */
public interface GoogleSignInOptionsExtension {
    List<Scope> getImpliedScopes();
}
