/*
 * Declares record storage keyed by a long id or a profile key: lookups, per-profile and pending
 * lists, appointments, insert, upsert and update, and deletes by profile, by date and type, or of
 * everything. List results are raw, untyped lists.
 */
package app.data;

import app.cycle.CalendarDate;
import app.cycle.Record;
import app.cycle.TrackingItem;

import java.util.List;

/**
 * Access to tracked records. upsertRecord returns an id, as insertRecord does.
 */
public interface RecordDao {
    Record getRecord(long id);
    List getAppointments(long profilePk);
    List getPendingRecords();
    List getAllAppointments();
    List getRecordsForProfile(long profilePk);
    List getPendingRecordsForProfile(long profilePk);
    void deleteMatchingRecords(long profilePk, CalendarDate date, TrackingItem type);
    int getCount();
    long insertRecord(Record item);
    long upsertRecord(Record item);
    void updateRecord(Record item);
    void deleteProfileRecords(long profilePk);
    void clearRecords();
    void insertRecords(List records);

}
