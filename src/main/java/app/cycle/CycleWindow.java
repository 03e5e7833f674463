/*
 * Pairs a cycle day with a DateRange built from a start date and 7, and answers whether a given
 * date falls inside that range.
 */
package app.cycle;

public class CycleWindow {
	private DateRange window;
	private int cycleDay;

	public CycleWindow(CalendarDate start, int cycleDay) {
		this.cycleDay = cycleDay;
		this.window = new DateRange(start, 7);
	}

	public DateRange getWindow() {
		return window;
	}

	public int getCycleDay() {
		return cycleDay;
	}

	public boolean isInWindow(CalendarDate day) {
		return this.window.contains(day);
	}

}
