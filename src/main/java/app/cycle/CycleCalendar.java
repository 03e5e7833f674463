/*
 * Keeps the display state of a calendar row: a period range, cycle and period lengths, a phase
 * skin, a DayInfo array and a fertile window derived from that array. The periodStarted and
 * irregularCycle setters recompute the window at once, so setDays must already have been called
 * with at least seven days before either setter is used. setCycleLength, setPeriodLength and
 * setDays do not recompute anything.
 */
package app.cycle;

public class CycleCalendar {
	private boolean periodStarted;
	private int cycleLength;
	private int periodLength;
	private DayInfo[] days;
	private boolean irregularCycle;
	private Skin currentPhase;
	private DateRange fertileWindow;
	private DateRange periodRange;

	public CycleCalendar(DateRange periodRange) {
		this.periodRange = periodRange;
	}

	public boolean isInPeriodRange(CalendarDate day) {
		return this.periodRange.contains(day);
	}

	public DateRange getPeriodRange() {
		return periodRange;
	}

	public int getCycleLength() {
		return cycleLength;
	}

	public DateRange getFertileWindow() {
		return fertileWindow;
	}

	public Skin getCurrentPhase() {
		return currentPhase;
	}

	public DayInfo[] getDays() {
		return days;
	}

	public int getPeriodLength() {
		return periodLength;
	}

	public boolean isPeriodStarted() {
		return periodStarted;
	}

	public boolean isIrregularCycle() {
		return irregularCycle;
	}

	public void setPeriodStarted(boolean periodStarted) {
		this.periodStarted = periodStarted;
		this.recalculateFertileWindow();
	}

	/**
	 * Passes the same icon size to every day in the array; the days must have been set first.
	 */
	public void updateDayNumbers(int size) {
		for (int i = 0; i < days.length; i++) {
			days[i].setIconSize(size);
		}
	}

	public void setIrregularCycle(boolean irregularCycle) {
		this.irregularCycle = irregularCycle;
		this.recalculateFertileWindow();
	}

	public void setCycleLength(int cycleLength) {
		this.cycleLength = cycleLength;
	}

	public void setCurrentPhase(Skin currentPhase) {
		this.currentPhase = currentPhase;
	}

	/**
	 * Applies the same highlight flag to every day in the array.
	 */
	public void setDaysHighlighted(boolean highlight) {
		for (int i = 0; i < days.length; i++) {
			days[i].setTablet(highlight);
		}
	}

	public void setDays(DayInfo[] days) {
		this.days = days;
	}

	public void setPeriodLength(int periodLength) {
		this.periodLength = periodLength;
	}

	/**
	 * Marks the days that share the month of a reference day (the last day when
	 * periodStarted is set, otherwise the first) and stores their first and last date.
	 */
	public void recalculateFertileWindow() {
		CalendarDate fertileStart = null;
		CalendarDate fertileEnd = null;
		// Only the first seven entries are read. With periodStarted the reference is days[6]. For
		// days running from Jan 30 to Feb 5, that marks Feb 1 to Feb 5 and the window becomes Feb
		// 1 to Feb 5. The other branches use days[0] and give Jan 30 to Jan 31.
		if (periodStarted) {
			CalendarDate last = days[6].getDate();
			for (int i = 0; i < 7; i++) {
				DayInfo curr = days[i];
				if (last.getMonthNumber() == curr.getDate().getMonthNumber()) {
					days[i].setCurrentMonth(true);
					// fertileStart is set once, at the first matching day, while fertileEnd
					// follows every match and so ends at the last one.
					if (fertileStart == null) {
						fertileStart = curr.getDate().plusDays(0);
					}
					fertileEnd = curr.getDate().plusDays(0);
				} else {
					days[i].setCurrentMonth(false);
				}
			}
		} else if (irregularCycle) {
			CalendarDate last = days[0].getDate();
			for (int i = 0; i < 7; i++) {
				DayInfo curr = days[i];
				if (last.getMonthNumber() == curr.getDate().getMonthNumber()) {
					days[i].setCurrentMonth(true);
					if (fertileStart == null) {
						fertileStart = curr.getDate().plusDays(0);
					}
					fertileEnd = curr.getDate().plusDays(0);
				} else {
					days[i].setCurrentMonth(false);
				}
			}
		} else {
			CalendarDate last = days[0].getDate();
			for (int i = 0; i < 7; i++) {
				DayInfo curr = days[i];
				if (last.getMonthNumber() == curr.getDate().getMonthNumber()) {
					days[i].setCurrentMonth(true);
					if (fertileStart == null) {
						fertileStart = curr.getDate().plusDays(0);
					}
					fertileEnd = curr.getDate().plusDays(0);
				} else {
					days[i].setCurrentMonth(false);
				}
			}
		}
		// The reference day always matches its own month, so both ends of the window are set
		// whenever seven days are present.
		this.fertileWindow = new DateRange(fertileStart, fertileEnd);
	}

}
