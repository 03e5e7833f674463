// Stand-in for the maker's store library (com.proactiveapp.store), which no registry serves: the
// store an app build was made for, which decides how its licence is checked.
package com.proactiveapp.store;

public enum AppStore {
    GOOGLE_PLAY,
    SAMSUNG_APPS
}
