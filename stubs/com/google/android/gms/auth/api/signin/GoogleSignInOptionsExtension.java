// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. There is no Google account here: every sign-in and credential call takes
// the failure path.
// Extra sign-in options an API adds (e.g. FitnessOptions).
package com.google.android.gms.auth.api.signin;

public interface GoogleSignInOptionsExtension {
}
