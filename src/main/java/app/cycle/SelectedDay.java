/*
 * Holds a changeable day and a public selected flag, which is false until set.
 */
package app.cycle;

public class SelectedDay {
	private CalendarDate day;
	public boolean selected;

	public SelectedDay(CalendarDate day) {
		this.day = day;
	}

	public CalendarDate getDay() {
		return day;
	}

	public void setDay(CalendarDate day) {
		this.day = day;
	}

}
