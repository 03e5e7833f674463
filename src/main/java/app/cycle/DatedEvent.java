package app.cycle;

/**
 * An event of one CalendarMark type spanning from startDate to endDate.
 */
public class DatedEvent {
	private CalendarMark type;

	private CycleDay startDate;

	private CycleDay endDate;

	public CycleDay getEndDate() {
		return endDate;
	}

	public CycleDay getStartDate() {
		return startDate;
	}

	public CalendarMark getType() {
		return type;
	}

	public void setEndDate(CycleDay endDate) {
		this.endDate = endDate;
	}

	public void setStartDate(CycleDay startDate) {
		this.startDate = startDate;
	}

	public void setType(CalendarMark type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Null fields print as "null".
		return this.type + " " + this.startDate + " - " + this.endDate;
	}
}
