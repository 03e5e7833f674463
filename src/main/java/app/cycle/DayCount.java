/*
 * Immutable pairing of a calendar date with an integer count, where two instances are equal only
 * when both the date and the count match.
 */
package app.cycle;

public class DayCount {

	private CalendarDate key;
	
	private int count;
	
	public DayCount(CalendarDate key, int count) {
		this.key = key;
		this.count = count;
	}
	
	public CalendarDate getKey() {
		return key;
	}

	public int getCount() {
		return count;
	}
	
	@Override
	public boolean equals(Object o) {
		DayCount another = (DayCount)o;
		return (key.equals(another.key) && count == another.count);
	}

}
