/*
 * Keeps SyncRecord items that can be added, updated, removed, cleared or listed, and updates
 * account details.
 */
package app.data;

import app.cycle.SyncRecord;

import java.util.List;

public interface SyncQueue {
    void addSyncItem(SyncRecord item);
    void updateSyncItem(SyncRecord item);
    void removeSyncItem(SyncRecord item);
    void clearSyncItems();
    List getSyncItems();
    void updateAccount(String accountLogin, String accountType, String accountToken);
}
