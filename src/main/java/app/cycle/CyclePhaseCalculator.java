/*
 * Works out the four cycle phases for the cycle that contains today and sets each
 * SymptomPredictor's current and predicted dates. It then feeds the predictors the phase ranges of
 * up to three earlier cycles and puts into phases the predictors for today's phase and the phase
 * after it. The predictors are built once in the constructor and reused, so every computePhases
 * call adds more cycles to the same objects, while phases is replaced each time. Cycle dates come
 * from CycleCalculator, and recorded ovulation and period days come from CycleRecords.
 */
package app.cycle;

import java.util.ArrayList;
import java.util.List;

import app.cycle2.CycleCalculator;
import app.cycle2.CycleRecords;

public class CyclePhaseCalculator {

    private List phases;
    private SymptomPredictor menstrualPhase;
    private SymptomPredictor follicularPhase;
    private SymptomPredictor ovulationPhase;
    private SymptomPredictor lutealPhase;

    public CyclePhaseCalculator() {
        phases = new ArrayList();
        menstrualPhase = new SymptomPredictor(SymptomPredictor.Phase.MENSTURAL_PHASE);
        follicularPhase = new SymptomPredictor(SymptomPredictor.Phase.FOLLICULAR_PHASE);
        ovulationPhase = new SymptomPredictor(SymptomPredictor.Phase.OVULATION_PHASE);
        lutealPhase = new SymptomPredictor(SymptomPredictor.Phase.LUTEAL_PHASE);
    }

    public List getPhases() {
        return phases;
    }

    public void computePhases(CycleCalculator cycleCalculator, CycleRecords cycleRecords, int luteal) {
        phases = new ArrayList();

        // first compute today's... phases
        CalendarDate today = CalendarDate.today();

        CalendarDate start = cycleCalculator.findLastDayBefore(today);
        // Without a cycle start, the method returns with phases left empty.
        if (start == null) {
            return;
        }
        // Starting the search on the day after start keeps start itself from being found as the
        // next cycle.
        CalendarDate nextStart = cycleCalculator.findFirstDayAfter(start.plusDays(1));
        CalendarDate end;
        if (nextStart == null) {
            // last cycle, end date is invalid so use cycle day instead as a
            // last limit
            end = start.plusDays(cycleCalculator.getForecastCycleLength());
        } else {
            end = nextStart.plusDays(-1);
        }

        CalendarDate o = cycleRecords.findOvulationBetween(start, end);
        CalendarDate e = start.plusDays(0);
        CalendarDate newStart = null;
        // Walks day by day from start to end. newStart ends up as the last bleeding or recorded
        // period day reached, and when no ovulation is recorded, the first isStartDay day becomes
        // o. Once o is known, the walk stops at the first day without bleeding.
        while (true) {
            if (cycleCalculator.isBleedDay(e) || cycleRecords.hasPeriodDate(e)) {
                newStart = e.plusDays(0);
            } else {
                // not bleeding day. if we have an ovulation then we are done.
                if (o != null) {
                    break;
                }
            }
            if ((o == null) && cycleCalculator.isStartDay(e)) {
                o = e.plusDays(0);
            }
            e = e.plusDays(1);
            if (end.isBefore(e)) {
                break;
            }
        }

        menstrualPhase.setCurrentDate(start);
        menstrualPhase.setPredictedDate(newStart);
        follicularPhase.setCurrentDate(start);
        if (o == null) {
            // When no ovulation is found, o is placed luteal days before the cycle's end, counting
            // the end day: if end is cycle day 28 and luteal is 14, o becomes day 15.
            o = end.plusDays(luteal * (-1) + 1);
        }
        follicularPhase.setPredictedDate(o.plusDays(-1));
        ovulationPhase.setCurrentDate(o);
        ovulationPhase.setPredictedDate(o);
        lutealPhase.setCurrentDate(o.plusDays(1));
        lutealPhase.setPredictedDate(end);

        // now add up to three completed cycles
        CalendarDate cycleFrom = start.plusDays(0);
        for (int i = 0; i < 3; i++) {
            // Each earlier cycle runs from the start found before cycleFrom to the day before
            // cycleFrom. When no start is found, the iteration adds nothing and cycleFrom stays
            // where it is.
            CalendarDate prevStart = cycleCalculator.findLastDayBefore(cycleFrom.plusDays(-1));
            if (prevStart != null) {
                CalendarDate prevEnd = cycleFrom.plusDays(-1);
                CalendarDate prevOvulation = cycleRecords.findOvulationBetween(prevStart, prevEnd);
                CalendarDate tempDate = prevStart.plusDays(0);
                CalendarDate prevBleedEnd = null;
                while (true) {
                    if (cycleCalculator.isBleedDay(tempDate) || cycleRecords.hasPeriodDate(tempDate)) {
                        prevBleedEnd = tempDate.plusDays(0);
                    } else {
                        // not bleeding day. if we have an ovulation then we are done.
                        if (prevOvulation != null) {
                            break;
                        }
                    }
                    if ((prevOvulation == null) && cycleCalculator.isStartDay(tempDate)) {
                        prevOvulation = tempDate.plusDays(0);
                    }
                    tempDate = tempDate.plusDays(1);
                    if (prevEnd.isBefore(tempDate)) {
                        break;
                    }
                }
                if (prevOvulation == null) {
                    prevOvulation = prevEnd.plusDays(luteal * (-1) + 1);
                }
                menstrualPhase.addCycle(new DateRange(prevStart, prevBleedEnd));
                follicularPhase.addCycle(new DateRange(prevBleedEnd.plusDays(1), prevOvulation.plusDays(-1)));
                ovulationPhase.addCycle(new DateRange(prevOvulation, prevOvulation));
                lutealPhase.addCycle(new DateRange(prevOvulation.plusDays(1), prevEnd));
                cycleFrom = prevStart.plusDays(0);
            }
        }

        // Date keys are compared as ints to place today, and each branch adds the current phase
        // followed by the next one. In the luteal branch, the menstrual predictor is moved to the
        // next cycle, from end + 1 to end + forecast length + 1. If today falls in none of these
        // windows, phases stays empty.
        if (today.toDateKey() >= start.toDateKey() && today.toDateKey() <= newStart.toDateKey()) {
            menstrualPhase.updateScores(cycleRecords);
            phases.add(menstrualPhase);
            follicularPhase.updateScores(cycleRecords);
            phases.add(follicularPhase);
        } else if (today.toDateKey() > newStart.toDateKey() && today.toDateKey() < o.toDateKey()) {
            follicularPhase.updateScores(cycleRecords);
            phases.add(follicularPhase);
            ovulationPhase.updateScores(cycleRecords);
            phases.add(ovulationPhase);
        } else if (today.toDateKey() == o.toDateKey()) {
            ovulationPhase.updateScores(cycleRecords);
            phases.add(ovulationPhase);
            lutealPhase.updateScores(cycleRecords);
            phases.add(lutealPhase);
        } else if (today.toDateKey() > o.toDateKey() && today.toDateKey() <= end.toDateKey()) {
            lutealPhase.updateScores(cycleRecords);
            phases.add(lutealPhase);
            menstrualPhase.updateScores(cycleRecords);
            menstrualPhase.setCurrentDate(end.plusDays(1));
            menstrualPhase.setPredictedDate(end.plusDays(cycleCalculator.getForecastCycleLength() + 1));
            phases.add(menstrualPhase);
        }
    }
}
