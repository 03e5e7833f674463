/*
 * Builds a list holding one SymptomPredictor for the menopause phase. The predictor is fed three
 * past 30-day cycles counted back from today and then scored against the given records.
 */
package app.cycle;

import java.util.ArrayList;
import java.util.List;

import app.cycle2.CycleRecords;

public class PhaseListBuilder {
	private int rangeCount;
	private int cycleLength;
	private List phases;
	private SymptomPredictor phase;

	public PhaseListBuilder() {
		this.cycleLength = 30;
		this.rangeCount = 3;
		this.phases = new ArrayList();
	}

	public List getPhases() {
		return phases;
	}

	public void buildPhases(CycleRecords records) {
		this.phases = new ArrayList();
		this.phase = new SymptomPredictor(SymptomPredictor.Phase.MENOPAUSE_PHASE);
		CalendarDate today = CalendarDate.today();
		phase.setPredictedDate(today);
		// With cycleLength 30, the current date is today minus 29, and the first range below ends
		// at today minus 30. The ranges are therefore today-59..today-30, today-89..today-60 and
		// today-119..today-90.
		phase.setCurrentDate(today.plusDays(this.cycleLength * -1 + 1));
		CalendarDate from = today.plusDays(this.cycleLength * -1);
		int rangeCount = 3;
		for (int i = 0; i < rangeCount; i++) {
			phase.addCycle(new DateRange(from.plusDays(this.cycleLength * -1 + 1), from));
			from = from.plusDays(this.cycleLength * -1);
		}
		phase.updateScores(records);
		// Each call uses a new predictor holding only the cycles added above.
		phases.add(phase);
	}

}
