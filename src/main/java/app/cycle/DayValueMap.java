/*
 * Stores one float per date, remembers the latest date stored, and derives a new map of trailing
 * moving averages over a span of dates.
 */
package app.cycle;

import java.util.HashMap;
import java.util.Map;

public class DayValueMap {
	private CalendarDate lastDay;

	private Map values;

	public DayValueMap() {
		this.lastDay = null;
		this.values = new HashMap();
	}

	public void putValue(CalendarDate day, float value) {
		this.values.put(day, value);
		// lastDay only moves forward; storing an earlier day replaces that day's value but leaves
		// lastDay alone.
		if (this.lastDay == null || this.lastDay.isBefore(day)) {
			this.lastDay = day;
		}
	}

	/**
	 * For each day from `from` through `to`, averages the values found in the `width` days ending
	 * on that day, skipping days with no value. For example, width 3 with 60 on day 1 and 62 on
	 * day 3 gives 61 for day 3. A day whose window holds no values gets no entry, and a width
	 * below 1 yields an empty map.
	 */
	public DayValueMap computeMovingAverage(CalendarDate from, CalendarDate to, int width) {
		DayValueMap result = new DayValueMap();
		CalendarDate curr = from;
		while (curr.isOnOrBefore(to)) {
			CalendarDate from1 = curr.plusDays((width - 1) * -1);
			CalendarDate to1 = curr;
			CalendarDate curr1 = from1;
			float sum = 0;
			int count = 0;
			while (curr1.isOnOrBefore(to1)) {
				Float soap1 = getValue(curr1);
				if (soap1 != null) {
					sum = sum + soap1;
					count++;
				}
				curr1 = curr1.nextDay();
			}
			if (count > 0) {
				result.putValue(curr, sum / count);
			}
			curr = curr.nextDay();
		}
		return result;
	}

	public CalendarDate getLastDay() {
		return lastDay;
	}

	/**
	 * Returns null for a day with no stored value; the averaging loop relies on this to skip gaps.
	 */
	public Float getValue(CalendarDate day) {
		return (Float) this.values.get(day);
	}

}
