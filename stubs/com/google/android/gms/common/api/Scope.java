// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which Maven
// Central does not serve: one OAuth scope an account may be granted, known by its URI.
package com.google.android.gms.common.api;

/**
 * Not Parcelable here, unlike the library Scope; toString gives the URI.
 */
public final class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Scope && scopeUri.equals(((Scope) other).scopeUri);
    }

    @Override
    public int hashCode() {
        return scopeUri.hashCode();
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
