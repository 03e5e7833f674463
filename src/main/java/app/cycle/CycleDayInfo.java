/*
 * Holds a minimum and a maximum cycle length, fixed at construction. The constructor stores min in
 * daysBefore and max in daysAfter, which the getters return.
 */
package app.cycle;

/**
 * Shortest and longest cycle length seen in a span of cycles.
 */
public class CycleDayInfo {
	private int daysBefore;
	private int daysAfter;

	public CycleDayInfo(int min, int max) {
		this.daysBefore = min;
		this.daysAfter = max;
	}

	/**
	 * The shortest cycle length.
	 */
	public int getDaysBefore() {
		return daysBefore;
	}

	/**
	 * The longest cycle length.
	 */
	public int getDaysAfter() {
		return daysAfter;
	}
}
