/*
 * Builds an ordered list of bleeding records from day entries passed in one at a time, merging
 * some consecutive actual entries into a single record. Callers read the result through
 * getRecords, which hands out the live list rather than a copy.
 */
package app.cycle;

import java.util.ArrayList;
import java.util.List;

public class BleedingLog {
	private List records;

	public BleedingLog() {
		this.records = new ArrayList();
	}

	/**
	 * Predicted entries are always appended. An actual entry extends the last record by setting
	 * its end day only when it has probability 0, the last record has probability 0 and is not
	 * predicted, and both share the same cycle day. For example, two zero-probability actual
	 * entries on cycle day 5 give one record that spans both days.
	 */
	public void addRecord(CalendarDate day, int probability, int cycleDay, boolean predicted, boolean confirmed) {
		if (predicted) {
			BleedingRecord newRecord = new BleedingRecord(day, null, probability, cycleDay, predicted, confirmed);
			this.records.add(newRecord);
		} else {
			if (this.records.size() > 0) {
				BleedingRecord lastRecord = (BleedingRecord) this.records.get(this.records.size() - 1);
				if (probability != 0 || lastRecord.getProbability() != 0 || lastRecord.isPredicted()) {
					// add new record
					BleedingRecord newRecord = new BleedingRecord(day, null, probability, cycleDay, predicted, confirmed);
					this.records.add(newRecord);
				} else {
					// put to record
					if (cycleDay == lastRecord.getCycleDay()) {
						// put end day
						lastRecord.setEndDay(day);
						this.records.set(this.records.size() - 1, lastRecord);
					} else {
						// add new record
						BleedingRecord newRecord = new BleedingRecord(day, null, probability, cycleDay, predicted, confirmed);
						this.records.add(newRecord);
					}					
				}
			} else {
				BleedingRecord newRecord = new BleedingRecord(day, null, probability, cycleDay, predicted, confirmed);
				this.records.add(newRecord);
			}
		}
	}

	public List getRecords() {
		return records;
	}

}
