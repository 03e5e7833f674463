/*
 * Creates one instance of each in-memory storage and returns that same instance from every getter
 * call, so all callers share its data. Transaction calls and close do nothing, so writes take
 * effect at once and nothing is rolled back.
 */
package memorystore;

import app.data.AppDatabase;
import app.data.ProfileStore;
import app.data.RecordDao;
import app.data.ReminderStore;
import app.data.SyncQueue;
import app.data.TagStore;

/**
 * In-memory database handing out the heap-backed storages.
 */
public class MemoryStorageFactory implements AppDatabase {
    private SingleValueStorage settingsStore = new SingleValueStorage();
    private NamedItemStorage namedStore = new NamedItemStorage();
    private EntityStorage entityStore = new EntityStorage();
    private CalendarStorage appointmentStore = new CalendarStorage();

    @Override
    public ReminderStore getReminders() {
        return entityStore;
    }

    @Override
    public ProfileStore getProfiles() {
        return settingsStore;
    }

    @Override
    public TagStore getTags() {
        return namedStore;
    }

    @Override
    public void close() {
    }

    @Override
    public SyncQueue getSyncQueue() {
        // Callers receive null here rather than a queue object.
        return null;
    }

    @Override
    public RecordDao getRecords() {
        return appointmentStore;
    }

    @Override
    public void beginTransaction() {
    }

    @Override
    public void setTransactionSuccessful() {
    }

    @Override
    public void endTransaction() {
    }
}
