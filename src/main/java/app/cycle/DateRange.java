/*
 * Holds an inclusive span between two CalendarDates, with day counts and day lists. Equality and
 * hashing go through toString, so ranges with the same start and end text are interchangeable as
 * map keys.
 */
package app.cycle;

import java.util.ArrayList;
import java.util.List;

public class DateRange {
	
	CalendarDate start;
	CalendarDate end;
	
	public DateRange(CalendarDate startDate, CalendarDate endDate) {
		this.start = startDate;
		this.end = endDate;
	}
	
	/**
	 * End is inclusive: days = 1 makes end equal to start, and days = 3 from Jan 1 ends on Jan 3.
	 */
	public DateRange(CalendarDate startDate, int days) {
		this.start = startDate;
		this.end = startDate.plusDays(days - 1);
	}
	
	public boolean equals(Object o) {
		return this.toString().equals(o.toString());
	}
	
	public boolean contains(CalendarDate date) {
		return date.toDateKey() >= this.start.toDateKey() &&
			   date.toDateKey() <= this.end.toDateKey();
	}
	
	/**
	 * Inclusive count: Jan 1 to Jan 3 gives 2 + 1 = 3.
	 */
	public int getDayCount() {
		return CalendarDate.daysBetween(this.start, this.end) + 1;
	}
	
	/**
	 * Returns an empty list when end is before start.
	 */
	public List getDays() {
		List days = new ArrayList();
		CalendarDate e = this.getEnd();
		CalendarDate d = this.start;
		while (d.toDateKey() <= e.toDateKey()) {
			days.add(d);
			d = d.plusDays(1);
		}
		return days;
	}
	
	/**
	 * Skips both ends: Jan 1 to Jan 3 yields only Jan 2, and a one- or two-day range yields
	 * nothing.
	 */
	public List getInnerDays() {
		List days = new ArrayList();
		CalendarDate e = this.getEnd();
		CalendarDate d = this.start.plusDays(1);
		while (d.toDateKey() < e.toDateKey()) {
			days.add(d);
			d = d.plusDays(1);
		}
		return days;
	}
	
	public int getDayOffset() {
		return CalendarDate.daysBetween(this.start, this.end);
	}
	
	public CalendarDate getEnd() {
		return end;
	}
	
	public CalendarDate getStart() {
		return start;
	}

	public int hashCode() {
		return this.toString().hashCode();
	}
	
	public String toString() {
		return this.start.toString() + "-" + this.end.toString();
	}

}
