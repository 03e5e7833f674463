/*
 * Keeps one Settings2 value in a field and hands out copy() results of it.
 */
package memorystore;

import app.cycle.Settings2;
import app.data.ProfileStore;

/**
 * Single-value storage backed by a heap field.
 */
public class SingleValueStorage extends MemoryStorage implements ProfileStore {
    private Settings2 value;

    protected SingleValueStorage() {
    }

    @Override
    public void saveProfile(Settings2 profile) {
        checkWritable();
        value = profile.copy();
    }

    @Override
    public Settings2 getProfile() {
        // On the first read with nothing saved, a default is stored and a second, separate default
        // is returned; this path needs the store to be writable.
        if (value != null) {
            return value.copy();
        }
        checkWritable();
        value = Settings2.createDefault();
        return Settings2.createDefault();
    }
}
