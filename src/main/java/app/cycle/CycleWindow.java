package app.cycle;

public class CycleWindow {
	private DateRange window;
	private int cycleDay;

	public CycleWindow(CycleDay start, int cycleDay) {
		this.cycleDay = cycleDay;
		// The window always covers seven days from start.
		this.window = new DateRange(start, 7);
	}

	public DateRange getWindow() {
		return window;
	}

	public int getCycleDay() {
		return cycleDay;
	}

	public boolean isInWindow(CycleDay day) {
		return this.window.contains(day);
	}

}
