/*
 * Mutable visible window of a day count and a start date, by default 40 days starting 35 days
 * before today.
 */
package chart;

import app.cycle.CalendarDate;

public class ChartRange {
	private int days = 40;
	private CalendarDate fromDate = CalendarDate.today().plusDays(days * -1 + 5);

	public int getDays() {
		return days;
	}

	public CalendarDate getFromDate() {
		return fromDate;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public void setFromDate(CalendarDate fromDate) {
		this.fromDate = fromDate;
	}
}
