package memorystore;

/**
 * Shared base for the in-memory ProfileStore, ReminderStore, RecordDao, and TagStore implementations.
 */
public abstract class MemoryStorage {
    /**
     * Whether mutating calls are allowed; the storage starts writable.
     */
    private boolean writable = true;

    /**
     * Throws unless the storage is writable; mutating methods call this before changing state.
     */
    protected void checkWritable() {
        if (!writable) {
            throw new RuntimeException("Memory storage not writeable");
        }
    }
}
