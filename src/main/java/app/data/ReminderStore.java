package app.data;

import app.cycle.UserProfile;

import java.util.List;

/**
 * Reminders are keyed by the long id that insertReminder returns, which is also used for get,
 * delete and cancel.
 */
public interface ReminderStore {
    void clearReminders();
    void deleteReminder(long reminderId);
    UserProfile getReminder(long reminderId);
    List getAllReminders();
    long insertReminder(UserProfile reminder);
    void updateReminder(UserProfile reminder);
    void cancelReminder(long reminderId);
}
