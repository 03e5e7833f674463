// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which Maven
// Central does not serve. There are no Play services here: nothing connects.
// One Play services API a GoogleApiClient may use, with its options type.
package com.google.android.gms.common.api;

/**
 * Holds only a name; the library's Api also carries a client builder and a client key.
 */
public final class Api<O extends Api.ApiOptions> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public interface ApiOptions {
        interface Optional extends ApiOptions {
        }
    }
}
