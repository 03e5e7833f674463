/*
 * Persists tracking entries in the "record" table, one row per Record. Each row holds its owning
 * profile's key in profilepk, a date key, a type name and generic int, float and string value
 * columns. toContentValues and cursorToRecord convert in both directions, and type names are
 * resolved through typeMap, which the constructor fills. Every query passes its cursor through
 * cursorToListForProfile, which builds the list and closes the cursor.
 */
package app.data.sqlite;

import app.cycle.CalendarDate;
import app.cycle.Record;
import app.cycle.TrackingItem;
import app.data.RecordDao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data Access Object for managing {@link Record} entities in the SQLite database.
 * <p>
 * This class handles persistence, retrieval, and conversion of cycle tracking
 * records between the application layer and the local SQLite store. It provides
 * CRUD operations and helper methods for mapping between Java objects and
 * database rows.
 */
public class SqliteRecordDao implements RecordDao {

	private SQLiteDatabase database;
	/**
	 * Maps each TrackingItem's toString text to its constant. A stored type text with no entry
	 * reads back as a null type.
	 */
	private HashMap typeMap;

	/**
	 * Creates a new SqliteRecordDao instance.
	 *
	 * @param database
	 *            the {@link SQLiteDatabase} used for record persistence
	 */
	protected SqliteRecordDao(SQLiteDatabase database) {
		this.database = database;
		initTypeMap();
	}

	/**
	 * The date is written with toDateKeyString and read back with getInt and fromDateKey;
	 * deleteMatchingRecords binds the same toDateKeyString form. No "pk" is written, so it is
	 * never changed by an update.
	 */
	private ContentValues toContentValues(Record entry) {
		ContentValues values = new ContentValues();
		values.put("profilepk", entry.getProfilePk());
		values.put("date", entry.getDate().toDateKeyString());
		values.put("type", entry.getType().toString());
		values.put("floatvalue", entry.getFloatValue());
		values.put("stringvalue", entry.getStringValue());
		values.put("intvalue", entry.getIntValue());
		values.put("intvalue2", entry.getIntValue2());
		values.put("intvalue3", entry.getIntValue3());
		values.put("stringvalue2", entry.getStringValue2());
		values.put("stringvalue3", entry.getStringValue3());
		values.put("intnullvalue", entry.getIntNullValue());

		return values;
	}

	/**
	 * Reads fixed indexes 0 to 11, which must match the column order of Record.COLUMN_NAMES. A
	 * forProfilePk of 0 means column 1 is read; any other value is used as is. Example:
	 * getRecordsForProfile(5) sets 5 on every record without reading column 1.
	 */
	private Record cursorToRecord(Cursor cursor, long forProfilePk) {
		Record result = new Record();
		result.setPrimaryKey(cursor.getInt(0));
		if (forProfilePk == 0) result.setProfilePk(cursor.getInt(1));
		else result.setProfilePk(forProfilePk);
		result.setDate(CalendarDate.fromDateKey(cursor.getInt(2)));
		result.setType((TrackingItem) typeMap.get(cursor.getString(3)));
		result.setFloatValue(cursor.getFloat(4));
		result.setStringValue(cursor.getString(5));
		result.setIntValue(cursor.getInt(6));
		result.setIntValue2(cursor.getInt(7));
		result.setIntValue3(cursor.getInt(8));
		result.setStringValue2(cursor.getString(9));
		result.setStringValue3(cursor.getString(10));
		// A NULL intnullvalue leaves the field at the default a new Record has.
		if (!cursor.isNull(11)) result.setIntNullValue(cursor.getInt(11));

		return result;
	}

	private List cursorToList(Cursor cursor) {
		return cursorToListForProfile(cursor, 0);
	}

	private List cursorToListForProfile(Cursor cursor, long forProfilePk) {
		List result = new ArrayList();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			result.add(cursorToRecord(cursor, forProfilePk));
			cursor.moveToNext();
		}

		cursor.close();

		return result;
	}

	private void initTypeMap() {
		typeMap = new HashMap();
		TrackingItem[] items = TrackingItem.values();
		for (TrackingItem i : items) {
			typeMap.put(i.toString(), i);
		}
	}

	@Override
	public int getCount() {
		int result = 0;
		// COUNT yields one row. The null and empty checks leave the result at 0 in those cases.
		String countQuery = "SELECT COUNT (*) FROM record";
		Cursor cursor = database.rawQuery(countQuery, new String[]{});
		if (cursor != null) {
			if (cursor.getCount()>0) {
				cursor.moveToFirst();
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		return result;
	}

	@Override
	public void clearRecords() {

		database.delete("record", null, null);

	}

	@Override
	public Record getRecord(long primaryKey) {

		Record result = null;

		Cursor cursor = database.query(
				"record",
				Record.COLUMN_NAMES,
                "pk = ?",
				new String[] { String.valueOf(primaryKey) },
				null,
				null,
				null
		);

		List<Record> list = cursorToList(cursor);
		if (list.size() > 0) result = list.get(0);

		return result;

	}

	@Override
	public List getAppointments(long forProfilePk) {

		Cursor cursor = database.query(
				"record",
				Record.COLUMN_NAMES,
				"profilepk = ? AND type = ?",
				new String[] { String.valueOf(forProfilePk), TrackingItem.DOC_APPOINTMENTS.toString() },
				null,
				null,
				null
		);

		return cursorToList(cursor);

	}

	@Override
	public long insertRecord(Record record) {

		// insertOrThrow throws SQLException on failure, while insertRecords and upsertRecord use
		// insert, which returns -1 instead.
		return database.insertOrThrow(
				"record",
				null,
				toContentValues(record)
		);

	}

	@Override
	public List getRecordsForProfile(long profilePk) {

		Cursor cursor = database.query(
				"record",
				Record.COLUMN_NAMES,
				"profilepk = ?",
				new String[] { String.valueOf(profilePk) },
				null,
				null,
				"date"
		);

		// Rows are sorted by the date column.
		return cursorToListForProfile(cursor, profilePk);

	}

	@Override
	public void updateRecord(Record record) {

		ContentValues values = toContentValues(record);
		database.update(
				"record",
				values,
                "pk = ?",
				new String[] {
						String.valueOf(record.getPrimaryKey())
				}
		);

	}

	@Override
	public List getAllAppointments() {

		Cursor cursor = database.query(
				"record",
				Record.COLUMN_NAMES,
				"type = ?",
				new String[] { TrackingItem.DOC_APPOINTMENTS.toString() },
				null,
				null,
				null
		);

		return cursorToList(cursor);

	}

	@Override
	public List getPendingRecordsForProfile(long forProfilePk) {

		// Pending means type NOTE with a floatvalue above zero. Column 1 is read for the profile
		// key, which equals forProfilePk because of the filter.
		Cursor cursor = database.query(
				"record",
				Record.COLUMN_NAMES,
				"profilepk = ? AND type = ? AND floatvalue > 0",
				new String[] { String.valueOf(forProfilePk), TrackingItem.NOTE.toString() },
				null,
				null,
				null
		);

		return cursorToList(cursor);

	}

	/**
	 * Deletes the records of a profile that match the given date and type.
	 */
	@Override
	public void deleteMatchingRecords(long fromProfilePk, CalendarDate forDate, TrackingItem forType) {

        // "profilePk" differs only in case from the profilepk column written by toContentValues;
        // SQLite treats identifiers without regard to case.
        database.delete(
                "record",
                "profilePk = ? AND date = ? AND type = ?",
                new String[] { String.valueOf(fromProfilePk), forDate.toDateKeyString(), forType.toString() }
        );

	}

	/**
	 * Inserts all given records within a single transaction.
	 */
	@Override
	public void insertRecords(List records) {
		// An exception skips setTransactionSuccessful, so endTransaction rolls back every insert.
		// A failed insert that returns -1 throws nothing, so the other rows still commit. An empty
		// list commits an empty transaction.
		database.beginTransaction();
		try {
			for (Record r : (List<Record>) records) {
				database.insert("record", null, toContentValues(r));
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public long upsertRecord(Record record) {

		// Adds a new row through insert and returns its row ID, or -1 when the insert fails.
		return database.insert(
				"record",
				null,
				toContentValues(record)
		);

	}

	@Override
	public List getPendingRecords() {

		Cursor cursor = database.query(
				"record",
				Record.COLUMN_NAMES,
				"type = ? AND floatvalue > 0",
				new String[] { TrackingItem.NOTE.toString() },
				null,
				null,
				null
		);

		return cursorToList(cursor);

	}

	/**
	 * Deletes all records belonging to the given profile.
	 */
	@Override
	public void deleteProfileRecords(long profilePk) {

		database.delete(
				"record",
                "profilePk = ?",
				new String[] {
						String.valueOf(profilePk)
				}
		);

	}

}
