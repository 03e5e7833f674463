/*
 * Holds a month, day and year. format gives month/day/year, or month/day when the year is zero,
 * e.g. 3/14.
 */
package app.cycle;

public class PartialDate {

	private int month;
	private int day;
	private int year;
	
	public PartialDate (int inMonth, int inDay, int inYear) {
		this.month = inMonth;
		this.day = inDay;
		this.year = inYear;
	}
	
	public int getDay() {
		return day;
	}
	
	public int getYear() {
		return year;
	}
	
	public int getMonth() {
		return month;
	}
	
	public String format() {
		if (year != 0) {
			return month + "/" + day + "/" + year;
		} else {
			return month + "/" + day;
		}
	}
	
}
