package app.data;

import app.cycle.UserProfile;

import java.util.List;

/**
 * Reminders are keyed by the long id that insertReminder returns, which is also used by
 * getReminder, deactivateOtherProfiles and deleteProfile.
 */
public interface ReminderStore {
    void clearReminders();
    void deactivateOtherProfiles(long primaryKey);
    UserProfile getReminder(long reminderId);
    List getAllReminders();
    long insertReminder(UserProfile reminder);
    void updateReminder(UserProfile reminder);
    void deleteProfile(long primaryKey);
}
