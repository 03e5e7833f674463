package app.cycle;

/**
 * Wraps a day with a public selected flag the caller sets directly.
 */
public class SelectedDay {
	private CycleDay day;
	public boolean selected;

	public SelectedDay(CycleDay day) {
		this.day = day;
	}

	public CycleDay getDay() {
		return day;
	}

	public void setDay(CycleDay day) {
		this.day = day;
	}

}
