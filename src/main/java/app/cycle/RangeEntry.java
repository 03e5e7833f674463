/*
 * Pairs a date range with an optional date that ends its span.
 */
package app.cycle;

public class RangeEntry {

	private DateRange range;
	private CalendarDate date;
	
	public RangeEntry(DateRange inRange, CalendarDate inDate) {
		this.range = inRange;
		this.date = inDate;
	}
	
	public CalendarDate getDate() {
		return date;
	}
	
	public DateRange getRange() {
		return range;
	}
	
}
