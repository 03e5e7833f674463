/*
 * Names the sign-in source: NATIVE, GOOGLE or FACEBOOK.
 */
package app.cycle;

public enum LoginProvider {
    NATIVE,

    GOOGLE,

    FACEBOOK,
}
