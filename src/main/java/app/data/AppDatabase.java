/*
 * Gives access to the record, tag, profile, reminder and sync stores, plus transaction controls
 * and closing.
 */
package app.data;

public interface AppDatabase {
    RecordDao getRecords();
    TagStore getTags();
    ProfileStore getProfiles();
    ReminderStore getReminders();
    SyncQueue getSyncQueue();
    void beginTransaction();
    void endTransaction();
    void setTransactionSuccessful();
    void close();
}
