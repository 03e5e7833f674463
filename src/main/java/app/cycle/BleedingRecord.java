/*
 * Holds one bleeding span: a start day, an end day that stays null until BleedingLog extends the
 * record, a probability, a cycle day, and predicted and confirmed flags.
 */
package app.cycle;

public class BleedingRecord {
	private CalendarDate startDay;
	private CalendarDate endDay;
	private int probability;
	private int cycleDay;
	private boolean predicted;
	private boolean confirmed;

	public BleedingRecord(CalendarDate startDay, CalendarDate endDay, int probability, int cycleDay, boolean predicted, boolean confirmed) {
		this.startDay = startDay;
		this.endDay = endDay;
		this.probability = probability;
		this.cycleDay = cycleDay;
		this.predicted = predicted;
		this.confirmed = confirmed;
	}

	public int getCycleDay() {
		return cycleDay;
	}

	public CalendarDate getEndDay() {
		return endDay;
	}

	public CalendarDate getStartDay() {
		return startDay;
	}

	public int getProbability() {
		return probability;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality looks only at start day and probability, so two records that differ only in end
		// day, cycle day or flags compare equal.
		BleedingRecord r = (BleedingRecord) obj;
		return this.startDay.equals(r.startDay) && (this.probability == r.probability);
	}

	public boolean isPredicted() {
		return predicted;
	}

	public void setEndDay(CalendarDate endDay) {
		this.endDay = endDay;
	}

	@Override
	public String toString() {
		// Output reads like "firstDay: X, endDay: Y, probability: 0"; the endDay part is left out
		// while the end day is null.
		String res = "firstDay: " + startDay.toString();
		if (endDay != null) {
			res += ", endDay: " + endDay.toString();
		}
		res += ", probability: " + probability;
		return res;
	}

}
