/*
 * Saves and loads a single Settings2 profile, with no key argument.
 */
package app.data;

import app.cycle.Settings2;

public interface ProfileStore {
    void saveProfile(Settings2 profile);
    Settings2 getProfile();
}
