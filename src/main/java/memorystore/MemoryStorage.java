package memorystore;

/**
 * Shared base for the in-memory ProfileStore, ReminderStore, RecordDao, and TagStore implementations.
 */
public abstract class MemoryStorage {
    /**
     * Never set to true in the code shown, so every checkWritable call throws.
     */
    private boolean writable;

    /**
     * Throws unless the storage is writable; mutating methods call this before changing state.
     */
    protected void checkWritable() {
        if (!writable) {
            throw new RuntimeException("Memory storage not writeable");
        }
    }
}
