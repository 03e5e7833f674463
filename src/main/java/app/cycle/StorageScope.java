/*
 * Declares two storage scopes, LOCAL and SHARED, with no behaviour attached.
 */
package app.cycle;

public enum StorageScope {
    LOCAL,

    SHARED,
}
