/*
 * Holds a type mark with a start and end date through plain getters and setters, and renders as
 * the type followed by the start and end joined by a dash.
 */
package app.cycle;

public class DatedEvent {
	private CalendarMark type;

	private CalendarDate startDate;

	private CalendarDate endDate;

	public CalendarDate getEndDate() {
		return endDate;
	}

	public CalendarDate getStartDate() {
		return startDate;
	}

	public CalendarMark getType() {
		return type;
	}

	public void setEndDate(CalendarDate endDate) {
		this.endDate = endDate;
	}

	public void setStartDate(CalendarDate startDate) {
		this.startDate = startDate;
	}

	public void setType(CalendarMark type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return this.type + " " + this.startDate + " - " + this.endDate;
	}
}
