/*
 * Day-by-day values for the chart's curve, looked up one date at a time.
 */
package chart;

import app.cycle.CalendarDate;
import app.cycle.DayValueMap;

public class ValueLine {
	private DayValueMap source;

	public ValueLine(DayValueMap source) {
		this.source = source;
	}

	Float valueAt(CalendarDate date) {
		return source.getValue(date);
	}
}
