/*
 * Keeps a queue of SyncRecord rows in the SQLite table "change": records are flattened to column
 * values for inserts and rebuilt from cursors column by column when listed. Callers add records,
 * list them all ordered by the first projected column, and delete them by pk, by a three-column
 * match, or all at once. The SQLiteDatabase is supplied by the caller and held here; it is not
 * opened or closed in this class.
 */
package app.data.sqlite;

import app.cycle.SyncRecord;
import app.data.SyncQueue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ChangeStore implements SyncQueue {
	private SQLiteDatabase database;
	protected ChangeStore(SQLiteDatabase database) {
		this.database = database;
	}
	
	/**
	 * Maps every SyncRecord field except pk to its column, so pk is assigned by the table on
	 * insert.
	 */
	private ContentValues toValues(SyncRecord record) {
		ContentValues values = new ContentValues();
		values.put("commentenglish", record.getCommentEnglish());
		values.put("commentlocale", record.getCommentLocale());
		values.put("changedata", record.getChangeData());
		values.put("operationtype", record.getOperationType());
		values.put("objecttype", record.getObjectType());
		values.put("recordtype", record.getRecordType());
		values.put("recorddate", record.getRecordDate());
		values.put("cloudid", record.getCloudId());
		values.put("profilecount", record.getProfileCount());
		values.put("recordcount", record.getRecordCount());
		values.put("mindate", record.getMinDate());
		values.put("maxdate", record.getMaxDate());
		values.put("clientid", record.getClientId());
		return values;
	}
	
	/**
	 * Reads by position, so the query projection must list pk at index 0 and then the thirteen
	 * other columns in exactly this order; reordering SyncRecord.KEYS shifts values into the wrong
	 * fields.
	 */
	private SyncRecord readRecord(Cursor cursor) {
		SyncRecord record = new SyncRecord();
		record.setPk(cursor.getInt(0));
		record.setCommentEnglish(cursor.getString(1));
		record.setCommentLocale(cursor.getString(2));
		record.setChangeData(cursor.getString(3));
		record.setOperationType(cursor.getString(4));
		record.setObjectType(cursor.getString(5));
		record.setRecordType(cursor.getString(6));
		record.setRecordDate(cursor.getString(7));
		record.setCloudId(cursor.getString(8));
		record.setProfileCount(cursor.getString(9));
		record.setRecordCount(cursor.getString(10));
		record.setMinDate(cursor.getString(11));
		record.setMaxDate(cursor.getString(12));
		record.setClientId(cursor.getString(13));
		return record;
	}
	
	/**
	 * Walks from the first row until past the last; on an empty cursor isAfterLast is already
	 * true, so an empty list comes back. The cursor is closed here and must not be reused by the
	 * caller.
	 */
	private List<SyncRecord> readAllRecords(Cursor cursor) {
		List<SyncRecord> result = new ArrayList<SyncRecord>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SyncRecord record = readRecord(cursor);
			result.add(record);
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	
	@Override
	public void addSyncItem(SyncRecord record) {
		// insertOrThrow raises an SQLException on a failed insert instead of returning -1 as
		// insert does.
		database.insertOrThrow("change", null, toValues(record));
	}
	
	@Override
	public void updateAccount(String type, String oldEmail, String content) {
		// Deletes every row whose recordtype, recorddate and cloudid equal type, oldEmail and
		// content respectively; no match is not an error.
		database.delete("change", "recordtype = ? and recorddate = ? and cloudid = ?", new String[] {type, oldEmail, content});
	}
	
	@Override
	public void updateSyncItem(SyncRecord record) {
		// Deletes the row with this record's pk; no other field of the record is read.
		database.delete("change", "pk = ?", new String[] {String.valueOf(record.getPk())});
	}
	
	@Override
	public void removeSyncItem(SyncRecord record) {
		database.delete("change", "pk = ?", new String[] {String.valueOf(record.getPk())});
	}
	
	@Override
	public void clearSyncItems() {
		// A null where clause matches every row, so the table is emptied.
		database.delete("change", null, null);
	}
	
	@Override
	public List<SyncRecord> getSyncItems() {
		// ordered by the first key column
		return readAllRecords(database.query("change", SyncRecord.KEYS, null, null, null, null, SyncRecord.KEYS[0]));
	}
}
