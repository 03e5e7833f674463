package app.data;

import app.cycle.CalendarDate;
import app.cycle.Record;
import app.cycle.TrackingItem;

import java.util.List;

/**
 * Access to tracked records, where dates are passed as long values. upsertRecord returns an id, as
 * insertRecord does; getRecordsFrom and getRecordsUntil bound the range on one side only.
 */
public interface RecordDao {
    Record getRecord(long id);
    List getRecordsByDate(long date);
    List getPendingRecords();
    List getAllRecords();
    List getRecordsFrom(long date);
    List getRecordsUntil(long date);
    void queryRecords(long startDate, CalendarDate calendarDate, TrackingItem item);
    int getCount();
    long insertRecord(Record item);
    long upsertRecord(Record item);
    void updateRecord(Record item);
    void deleteRecord(long id);
    void clearRecords();
    void deleteRecords(List itemsToDelete);

}
