/*
 * Indexes records two ways at once: by date to a map from tracking item to record, and by tracking
 * item to a list of records. add and remove update both indexes; get, contains and listForDate
 * read the date index, while listForType and hasAny read the type index. Both are HashMaps, so
 * lookups rely on the equals and hashCode of CalendarDate and TrackingItem.
 */
package app.cycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordStore {
	private Map recordsByDate;
	private Map recordsByType;
	private static final List EMPTY = new ArrayList();

	public RecordStore() {
		this.recordsByDate = new HashMap(512);
		this.recordsByType = new HashMap(TrackingItem.values().length);
	}

	private void addToDateIndex(Record record) {
		Map dayRecords = (Map) this.recordsByDate.get(record.getDate());
		if (dayRecords == null) {
			dayRecords = new HashMap();
			this.recordsByDate.put(record.getDate(), dayRecords);
		}

		// A date holds at most one record per tracking item; adding another for the same pair
		// replaces it here.
		dayRecords.put(record.getType(), record);
	}

	private void addToTypeIndex(Record record) {
		List typeRecords = (List) this.recordsByType.get(record.getType());
		if (typeRecords == null) {
			typeRecords = new ArrayList(64);
			this.recordsByType.put(record.getType(), typeRecords);
		}

		// The list keeps insertion order and appends without looking for an earlier record of the
		// same date.
		typeRecords.add(record);
	}

	private void removeFromDateIndex(CalendarDate cycleDay, TrackingItem type) {
		Map dayRecords = (Map) this.recordsByDate.get(cycleDay);
		if (dayRecords != null) {
			// The inner map stays even when emptied, so containsDate keeps returning true for that
			// date until clear.
			dayRecords.remove(type);
		}

	}

	private void removeFromTypeIndex(CalendarDate cycleDay, TrackingItem type) {
		List typeRecords = (List) this.recordsByType.get(type);
		if (typeRecords != null) {
			Iterator iterator = typeRecords.iterator();

			while (iterator.hasNext()) {
				Record val = (Record) iterator.next();
				if (val.getDate().equals(cycleDay)) {
					// Iterator.remove drops every record of this type on the given date without a
					// ConcurrentModificationException.
					iterator.remove();
				}
			}
		}

	}

	public void add(Record record) {
		this.addToDateIndex(record);
		this.addToTypeIndex(record);
	}

	public void clear() {
		this.recordsByDate.clear();
		this.recordsByType.clear();
	}

	public Record get(CalendarDate cycleDay, TrackingItem trackingItem) {
		Map m = (Map) this.recordsByDate.get(cycleDay);
		return m != null ? (Record) m.get(trackingItem) : null;
	}

	public List listForDate(CalendarDate cycleDay) {
		Map map = (Map) this.recordsByDate.get(cycleDay);
		// Builds a new list whose order follows HashMap iteration, not insertion; an unknown date
		// gives an empty list.
		ArrayList list = new ArrayList();
		if (map != null) {
			Iterator iter = map.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				list.add((Record) entry.getValue());
			}
		}

		return list;
	}

	public List listForType(TrackingItem trackingItem) {
		List typeRecords = (List) this.recordsByType.get(trackingItem);
		// Returns the store's own list, so later adds and removes show through it; the shared
		// EMPTY list covers types never added.
		return typeRecords != null ? typeRecords : EMPTY;
	}

	/**
	 * Emptied type lists stay as keys after removals, so the loop skips them and returns true on
	 * the first non-empty list.
	 */
	public boolean hasAny() {
		Iterator iterator = this.recordsByType.keySet().iterator();

		List typeRecords;
		do {
			if (!iterator.hasNext()) {
				return false;
			}

			TrackingItem type = (TrackingItem) iterator.next();
			typeRecords = (List) this.recordsByType.get(type);
		} while (typeRecords == null || typeRecords.size() <= 0);

		return true;
	}

	public boolean contains(CalendarDate cycleDay, TrackingItem type) {
		Map m = (Map) this.recordsByDate.get(cycleDay);
		return m != null ? m.containsKey(type) : false;
	}

	public boolean containsDate(CalendarDate cycleDay) {
		return this.recordsByDate.containsKey(cycleDay);
	}

	public void remove(CalendarDate cycleDay, TrackingItem trackingItem) {
		this.removeFromDateIndex(cycleDay, trackingItem);
		this.removeFromTypeIndex(cycleDay, trackingItem);
	}
}
