/*
 * Keeps calendar records in one in-memory list and answers the record DAO calls by linear scans
 * over it. Reads return copy() results, either a single record or a new filtered list, and only
 * getRecordsForProfile sorts its result, by date. Writes call the base class's checkWritable
 * first. upsertRecord and insertRecords take keys from a shared counter, updateRecord replaces a
 * record by key, and deletions remove entries or rebuild the list.
 */
package memorystore;

import app.cycle.CalendarDate;
import app.cycle.Record;
import app.cycle.TrackingItem;
import app.data.RecordDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Calendar storage backed by a heap list.
 */
public class CalendarStorage extends MemoryStorage implements RecordDao {
    /**
     * Raw list of stored Record objects in append order; a record passed to updateRecord moves to
     * the end.
     */
    private List items = new ArrayList();
    /**
     * Next key to hand out; it defaults to 0, so the first upserted record gets key 0 and the next
     * gets 1.
     */
    private long nextId;

    protected CalendarStorage() {
    }

    private void removeById(long primaryKey) {
        for (Record record : (List<Record>) items) {
            if (record.getPrimaryKey() == primaryKey) {
                // checkWritable runs only when a match exists, so removing an absent key never
                // throws; returning right after remove stops the loop from going on over the
                // changed list.
                checkWritable();
                items.remove(record);
                return;
            }
        }
    }

    private void sortByDate(List records) {
        // Sorts in place, ascending by the dates' compareTo; Collections.sort is stable, so
        // records with equal dates keep their list order.
        Collections.sort(records, new Comparator<Record>() {
            @Override
            public int compare(Record record, Record record2) {
                return record.getDate().compareTo(record2.getDate());
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void clearRecords() {
        checkWritable();
        items.clear();
    }

    @Override
    public Record getRecord(long primaryKey) {
        for (Record record : (List<Record>) items) {
            if (record.getPrimaryKey() == primaryKey) {
                return record.copy();
            }
        }
        return null;
    }

    @Override
    public List getAppointments(long profilePk) {
        ArrayList arrayList = new ArrayList();
        for (Record record : (List<Record>) items) {
            if (record.getProfilePk() == profilePk && record.getType() == TrackingItem.DOC_APPOINTMENTS) {
                arrayList.add(record.copy());
            }
        }
        // Unsorted: the result follows storage order.
        return arrayList;
    }

    @Override
    public long insertRecord(Record record) {
        return 0L;
    }

    @Override
    public List getRecordsForProfile(long profilePk) {
        List list = new ArrayList();
        for (Record record : (List<Record>) items) {
            if (record.getProfilePk() == profilePk) {
                list.add(record.copy());
            }
        }
        sortByDate(list);
        return list;
    }

    @Override
    public void updateRecord(Record record) {
        checkWritable();
        // If no record had this key, the copy is still appended, so this also adds a record under
        // the caller's key without advancing nextId.
        removeById(record.getPrimaryKey());
        items.add(record.copy());
    }

    @Override
    public List getAllAppointments() {
        ArrayList arrayList = new ArrayList();
        for (Record record : (List<Record>) items) {
            if (record.getType() == TrackingItem.DOC_APPOINTMENTS) {
                arrayList.add(record.copy());
            }
        }
        return arrayList;
    }

    @Override
    public List getPendingRecordsForProfile(long profilePk) {
        ArrayList arrayList = new ArrayList();
        for (Record record : (List<Record>) items) {
            // Matches NOTE records of that profile with a positive float value.
            if (record.getProfilePk() == profilePk && record.getType() == TrackingItem.NOTE && record.getFloatValue() > 0.0f) {
                arrayList.add(record.copy());
            }
        }
        return arrayList;
    }

    @Override
    public void deleteMatchingRecords(long profilePk, CalendarDate date, TrackingItem type) {
        // The writable check comes first, so a read-only store throws even when nothing would
        // match.
        checkWritable();
        List list = new ArrayList();
        for (Record record : (List<Record>) items) {
            // A record is dropped only when all three match: the profile, the toDateKey value and
            // the type.
            if (record.getProfilePk() == profilePk && record.getDate().toDateKey() == date.toDateKey() && record.getType() == type) {
                continue;
            }
            list.add(record);
        }
        // Building a new list and swapping it in avoids removing from the list being iterated.
        items = list;
    }

    @Override
    public void insertRecords(List records) {
        // Each record is inserted through upsertRecord under a new key.
        for (Record record : (List<Record>) records) {
            upsertRecord(record);
        }
    }

    @Override
    public long upsertRecord(Record record) {
        checkWritable();
        // Always appends and never replaces: the copy gets a fresh key even if the record had one,
        // e.g. a record with key 5 upserted while nextId is 2 is stored under key 2.
        Record record2 = record.copy();
        long j = nextId;
        nextId = 1 + j;
        record2.setPrimaryKey(j);
        items.add(record2);
        return record2.getPrimaryKey();
    }

    @Override
    public List getPendingRecords() {
        ArrayList arrayList = new ArrayList();
        for (Record record : (List<Record>) items) {
            if (record.getType() == TrackingItem.NOTE && record.getFloatValue() > 0.0f) {
                arrayList.add(record.copy());
            }
        }
        return arrayList;
    }

    @Override
    public void deleteProfileRecords(long profilePk) {
        checkWritable();
        ArrayList arrayList = new ArrayList();
        for (Record record : (List<Record>) items) {
            // Keeps every record of other profiles; the writable check ran first, so a read-only
            // store throws even for a profile with no records.
            if (record.getProfilePk() != profilePk) {
                arrayList.add(record);
            }
        }
        items = arrayList;
    }
}
