/*
 * Holds user profiles in an in-memory list behind the reminder store interface, returning copy()
 * results and assigning keys from a counter that starts at 0. updateReminder replaces a profile by
 * key through deleteProfile and then appends it. deactivateOtherProfiles relies on updateReminder
 * to clear the active flag on each other profile. Writes go through the base class's
 * checkWritable.
 */
package memorystore;

import app.cycle.UserProfile;
import app.data.ReminderStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Entity storage backed by a heap list.
 */
public class EntityStorage extends MemoryStorage implements ReminderStore {
    private List items = new ArrayList();
    private long nextId;

    protected EntityStorage() {
    }

    /**
     * Deactivates every active reminder except the one whose getPrimaryKey equals the argument, so
     * that one is kept.
     */
    @Override
    public void deactivateOtherProfiles(long primaryKey) {
        // Iterates over copies from getAllReminders, so each updateReminder call changes the
        // stored list without disturbing this loop.
        Iterator it = getAllReminders().iterator();
        while (it.hasNext()) {
            UserProfile userProfile = (UserProfile) it.next();
            if (userProfile.getPrimaryKey() != primaryKey && userProfile.isActive()) {
                userProfile.setActive(false);
                updateReminder(userProfile);
            }
        }
    }

    @Override
    public void updateReminder(UserProfile userProfile) {
        checkWritable();
        // deleteProfile does nothing for an unknown key, so updating a profile that was never
        // stored inserts it under its own key.
        deleteProfile(userProfile.getPrimaryKey());
        items.add(userProfile.copy());
    }

    @Override
    public UserProfile getReminder(long primaryKey) {
        for (UserProfile userProfile : (List<UserProfile>) items) {
            if (userProfile.getPrimaryKey() == primaryKey) {
                return userProfile.copy();
            }
        }
        return null;
    }

    @Override
    public List getAllReminders() {
        List list = new ArrayList();
        for (UserProfile userProfile : (List<UserProfile>) items) {
            list.add(userProfile.copy());
        }
        // Sorted ascending by getPrimaryKey, which insertReminder uses as the id.
        Collections.sort(list, new Comparator<UserProfile>() {
            @Override
            public int compare(UserProfile userProfile, UserProfile userProfile2) {
                return Long.valueOf(userProfile.getPrimaryKey())
                        .compareTo(Long.valueOf(userProfile2.getPrimaryKey()));
            }
        });
        return list;
    }

    @Override
    public void clearReminders() {
        checkWritable();
        items.clear();
    }

    @Override
    public void deleteProfile(long primaryKey) {
        for (UserProfile userProfile : (List<UserProfile>) items) {
            if (userProfile.getPrimaryKey() == primaryKey) {
                // Writability is checked only on a match, and the method returns at once so the
                // loop never continues over the changed list.
                checkWritable();
                items.remove(userProfile);
                return;
            }
        }
    }

    @Override
    public long insertReminder(UserProfile userProfile) {
        checkWritable();
        UserProfile userProfile2 = userProfile.copy();
        long i = nextId;
        nextId = i + 1;
        // The getPrimaryKey value is overwritten with the new sequential id, starting at 0.
        userProfile2.setPrimaryKey(i);
        items.add(userProfile2);
        return userProfile2.getPrimaryKey();
    }
}
