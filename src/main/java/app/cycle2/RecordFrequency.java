/*
 * Measures how regularly dated records cover an inclusive window: the number of dates inside it
 * divided by the number of numberOfDays-long slots between the later of start and the first date
 * inside it, and end.
 */
package app.cycle2;

import app.cycle.CalendarDate;

import java.util.List;

public abstract class RecordFrequency {

	public static float recordRatio(List dates, CalendarDate start, CalendarDate end, int numberOfDays) {
		int recordCount = 0;
		CalendarDate firstDay = null;
		for (Object date : dates) {
			CalendarDate day = (CalendarDate)date;
			if (day.toDateKey() >= start.toDateKey() && day.toDateKey() <= end.toDateKey()) {
				if (firstDay == null || day.toDateKey() < firstDay.toDateKey()) {
					firstDay = day;
				}
				recordCount++;
			}
		}
		if (recordCount == 0) {
			return 0;
		}
		int possiblePeriods = CalendarDate.daysBetween(start, end) + 1;
		if (firstDay.toDateKey() > start.toDateKey()) {
			possiblePeriods = CalendarDate.daysBetween(firstDay, end) + 1;
		}
		// A 10-day span with numberOfDays 7 gives ceil(10/7) = 2 slots, so 3 records give 1.5.
		float maxDaysWithRecords = (float)Math.ceil((possiblePeriods / (float)numberOfDays));
		if (maxDaysWithRecords < 1) {
			maxDaysWithRecords = 1;
		}
		return recordCount / maxDaysWithRecords;
	}
}
