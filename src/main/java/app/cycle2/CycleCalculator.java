/*
 * Predicts cycle-related calendar days from one profile and its records. compute steps a forecast
 * cycle length forward from the last recorded period start to get predicted starts, and widens
 * each one into bleed days. For every recorded and predicted start it then estimates a day in the
 * interval before it and marks days around that day as low or high. The is…Day queries call
 * compute lazily through ensureComputed, and the scans call those queries too, so a date past
 * today can move today forward and rebuild the lists during a compute. PLUS-level period forecasts
 * also fill per-day percentages and a peak day.
 */
package app.cycle2;

import app.cycle.CalendarDate;
import app.cycle.CycleDayInfo;
import app.cycle.DateRange;
import app.cycle.MemberLevel;
import app.cycle.PregnancyPeriod;
import app.cycle.UserProfile;

import app.forecast.ForecastConfig;
import app.forecast.ForecastInput;
import app.forecast.ForecastResult;
import app.forecast.ForecastSolver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CycleCalculator {
    private ProfileProvider profile;
    private CycleRecords dataSource;
    private CalendarDate peakDay;
    /**
     * When positive in PLUS mode, this replaces the solver-derived cycle length, and
     * overrideValues then serve as the per-day values.
     */
    private int overrideCycle;
    private BigDecimal[] overrideValues;

    /**
     * Recorded cycle starts followed by predicted ones. findLastDayBefore and findFirstDayAfter
     * search this list.
     */
    private List sortedDays;
    private List bleedDays;

    private List lowDays;


    private CalendarDate today;
    private int forecastCycleLength;
    /**
     * Maps a CalendarDate to an integer percentage; only collectDays fills it, and only in PLUS
     * mode.
     */
    private Map dayValues;
    private List highDays;
    private List startDays;

    public CycleCalculator(CalendarDate today, ProfileProvider profile, CycleRecords dataSource) {
        this.today = today;
        this.profile = profile;
        this.dataSource = dataSource;
    }

    /**
     * Returns false when period forecasting is NONE or MENOPAUSE, or when isInPeriod matches the
     * last period start. In either case compute predicts no cycle starts.
     */
    private boolean isCycleActive() {
        if (profile.getProfile().getPeriodForecast() == MemberLevel.NONE ||
                profile.getProfile().getPeriodForecast() == MemberLevel.MENOPAUSE) {
            return false;
        }

        CalendarDate last = dataSource.getLastPeriodStart();
        if (isInPeriod(last)) {
            return false;
        }

        return true;
    }

    /**
     * Marks up to maxSteps days after date and stops early at a recorded period day or at any day
     * already marked. Days more than three past date are high and the rest are low. With maxSteps
     * 3 every day is low; with 5, days +1 to +3 are low and +4 and +5 are high.
     */
    private void scanForward(CalendarDate date, int maxSteps) {
        CalendarDate maxDate = date.plusDays(maxSteps);
        CalendarDate minOvulationEnd = date.plusDays(3);

        while (true) {
            date = date.plusDays(1);
            if (date.toDateKey() > maxDate.toDateKey()) {
                break;
            }

            if (dataSource.hasPeriodDate(date)) {
                break;
            }
            if (isExcluded(date)) {
                break;
            }

            if (date.toDateKey() > minOvulationEnd.toDateKey()) {
                highDays.add(date);
            } else {
                lowDays.add(date);
            }
        }
    }

    /**
     * Walks backward as scanForward walks forward. Days more than four before date are high and
     * the rest are low. With maxSteps 4, days −1 to −4 are all low; with 6, days −5 and −6 become
     * high.
     */
    private void scanBackward(CalendarDate date, int maxSteps) {
        CalendarDate maxDate = date.plusDays(-1 * maxSteps);
        CalendarDate minOvulationEnd = date.plusDays(-4);

        while (true) {
            date = date.plusDays(-1);
            if (date.toDateKey() < maxDate.toDateKey()) {
                break;
            }

            if (dataSource.hasPeriodDate(date)) {
                break;
            }
            if (isExcluded(date)) {
                break;
            }

            if (date.toDateKey() < minOvulationEnd.toDateKey()) {
                highDays.add(date);
            } else {
                lowDays.add(date);
            }
        }
    }

    /**
     * Accepts date only when it is not before start (this check is skipped when start is null), is
     * not a recorded period day, is not already marked, and no pregnancy overlaps the span from
     * date to end.
     */
    private boolean isCandidate(CalendarDate date, CalendarDate start, CalendarDate end) {
        if (start != null && date.toDateKey() < start.toDateKey()) {
            return false;
        }

        if (dataSource.hasPeriodDate(date)) {
            return false;
        }

        if (isExcluded(date)) {
            return false;
        }

        if (overlapsAny(date, end)) {
            return false;
        }

        return true;
    }

    /**
     * A date after today moves today to six months past that date before recomputing, so the
     * predicted starts reach beyond it. Otherwise compute runs only when a list does not exist
     * yet.
     */
    private void ensureComputed(CalendarDate date) {
        if (date.toDateKey() > today.toDateKey()) {
            today = date.plusMonths(6);
            compute();
        } else if (bleedDays == null || lowDays == null || startDays == null || highDays == null) {
            compute();
        }
    }

    /**
     * Turns each start into periodLength consecutive days, so a start on the 1st with length 5
     * yields the 1st to the 5th. ADVANCED period forecasts use the length from the records over
     * the configured recent months when it is non-zero.
     */
    private List expandDays(List days) {
        int periodLength = profile.getProfile().getPeriodLength();
        UserProfile profile_ = profile.getProfile();

        if (profile_.getPeriodForecast() == MemberLevel.ADVANCED) {
            int periodLengthAt = dataSource.getPeriodLengthAt(profile_.getPeriodForecastLastMonths());
            if (periodLengthAt != 0) {
                periodLength = periodLengthAt;
            }
        }

        List result = new ArrayList();
        for (int i = 0; i < days.size(); ++i) {
            CalendarDate d = (CalendarDate) days.get(i);
            for (int j = 0; j < periodLength; ++j) {
                result.add(d);
                d = d.plusDays(1);
            }
        }
        return result;
    }

    /**
     * Recorded starts come first, so in compute an index at or past their count means a predicted
     * day. Predicted days are added only when fertility forecasting is neither NONE nor MENOPAUSE.
     */
    private List collectAllDays(List cycleDays) {
        List result = new ArrayList();

        for (CalendarDate cycleStart : (List<CalendarDate>) dataSource.getCycleStarts()) {
            result.add(cycleStart);
        }

        if (profile.getProfile().getFertilityForecast() != MemberLevel.NONE &&
                profile.getProfile().getFertilityForecast() != MemberLevel.MENOPAUSE) {
            for (Object cycleDay : cycleDays) {
                result.add(cycleDay);
            }
        }

        return result;
    }

    /**
     * Returns offsets that widen the marking windows of predicted cycles. Both stay 0 unless
     * fertility forecasting is ADVANCED and the records count at least three cycles in the recent
     * months. Example: cycle length 28 with daysBefore 22 gives min 6, and daysAfter 31 gives max
     * 3.
     */
    private CycleCalculator.Range computeWindow() {
        CycleCalculator.Range range = new CycleCalculator.Range();
        UserProfile profile_ = profile.getProfile();
        if (profile_.getFertilityForecast() == MemberLevel.ADVANCED) {
            int ignoreDays = Integer.MAX_VALUE;
            if (profile_.getFertilityIgnoreCycleLength() > 0) {
                ignoreDays = profile_.getFertilityIgnoreCycleLength();
            }

            int minCycles = 3;
            if (dataSource.getCycleDayCount(profile_.getFertilityForecastLastMonths(), ignoreDays) >= minCycles) {
                CycleDayInfo info = dataSource.getDayInfo(profile_.getFertilityForecastLastMonths(), minCycles, ignoreDays);
                if (info != null) {
                    int cycleStep = profile.getProfile().getCycleLength();
                    if (info.getDaysBefore() > 0) {
                        range.min = cycleStep - info.getDaysBefore();
                    }
                    if (info.getDaysAfter() > 0) {
                        range.max = info.getDaysAfter() - cycleStep;
                    }
                }
            }
        }
        return range;
    }

    /**
     * Uses a recorded day between the two dates when there is one. Otherwise it counts the luteal
     * phase length back from maxDate, so maxDate on the 29th with a 14-day phase gives the 15th.
     */
    private CalendarDate estimateDay(CalendarDate minDate, CalendarDate maxDate) {
        CalendarDate date = dataSource.findOvulationBetween(minDate, maxDate);
        if (date != null) {
            return date;
        }
        int days = profile.getProfile().getLutealPhaseLength();
        CalendarDate result = maxDate.plusDays(-1 * days);
        return result;
    }

    /**
     * Returns true when date falls within a pregnancy or any pregnancy starts on or after it. A
     * null date is replaced by MIN_DATE before the checks.
     */
    private boolean isInPeriod(CalendarDate date) {
        if (date == null) {
            date = CalendarDate.MIN_DATE;
        }
        for (PregnancyPeriod pregnancyPeriod : (List<PregnancyPeriod>) dataSource.getPregnancies()) {
            if (pregnancyPeriod.isWithinRange(date)) {
                return true;
            }

            if (pregnancyPeriod.getStartDate().toDateKey() >= date.toDateKey()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a PregnancyPeriod from the two dates only to reuse its overlap test against each
     * recorded pregnancy.
     */
    private boolean overlapsAny(CalendarDate startDate, CalendarDate endDate) {
        PregnancyPeriod range = new PregnancyPeriod(startDate, endDate);
        for (PregnancyPeriod pregnancyPeriod : (List<PregnancyPeriod>) dataSource.getPregnancies()) {
            if (pregnancyPeriod.overlaps(range)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasHighDays() {
        return highDays != null && highDays.size() > 0;
    }

    public void setOverrideValues(BigDecimal[] values) {
        overrideValues = values;
    }

    /**
     * Every run starts from fresh lists, so results never carry over between recomputes. Predicted
     * starts reach only to today plus the luteal phase length plus one day.
     */
    public void compute() {
        lowDays = new ArrayList();
        startDays = new ArrayList();
        bleedDays = new ArrayList();
        highDays = new ArrayList();
        dayValues = new HashMap();
        peakDay = null;
        forecastCycleLength = profile.getProfile().getCycleLength();

        List days = new ArrayList();
        if (isCycleActive()) {
            days = collectDays(today.plusDays(profile.getProfile().getLutealPhaseLength() + 1));
        }

        bleedDays = expandDays(days);
        sortedDays = collectAllDays(days);

        // Without fertility forecasting, bleed days and sortedDays are filled, while start, low
        // and high days stay empty.
        if (profile.getProfile().getFertilityForecast() == MemberLevel.NONE) {
            return;
        }

        Range range = computeWindow();

        // the scans below may trigger a recompute, so keep iterating over this list
        List allDays = sortedDays;
        CalendarDate prevDay = null;
        for (int i = 0; i < allDays.size(); ++i) {
            CalendarDate day = (CalendarDate) allDays.get(i);
            if (i > 0) {
                prevDay = (CalendarDate) allDays.get(i - 1);
            } else {
                prevDay = null;
            }

            // For the first entry prevDay is null, so the candidate check has no lower bound.
            CalendarDate startDate = estimateDay(prevDay, day);
            if (!isCandidate(startDate, prevDay, day)) {
                continue;
            }

            // Only estimated days go into startDays. A day found in the records still anchors the
            // scans but is not listed.
            if (dataSource.findOvulationBetween(prevDay, day) == null) {
                startDays.add(startDate);
            }

            // Recorded cycles keep the fixed windows of 4 days back and 3 forward. Predicted ones
            // add the Range offsets, with those defaults as a floor. With min 6 and max 3 the
            // windows are 10 back and 6 forward, which give four low and six high days before, and
            // three low and three high after, unless a scan stops early.
            boolean predicted = i >= dataSource.getCycleStarts().size();

            int daysBefore = 4;
            int daysAfter = 3;

            if (predicted) {
                daysBefore += range.min;
                daysAfter += range.max;

                if (daysBefore < 4) {
                    daysBefore = 4;
                }
                if (daysAfter < 3) {
                    daysAfter = 3;
                }
            }

            scanBackward(startDate, daysBefore);
            scanForward(startDate, daysAfter);
        }
    }

    /**
     * Returns predicted cycle starts after the last recorded period start, each one forecast cycle
     * length apart, up to and including maxDate. The result is empty when no period is recorded.
     * It also sets forecastCycleLength, and in PLUS mode it sets dayValues and peakDay.
     */
    public List collectDays(CalendarDate maxDate) {
        CalendarDate date = dataSource.getLastPeriodStart();

        List result = new ArrayList();
        if (date == null) {
            return result;
        }

        UserProfile profile_ = profile.getProfile();
        int steps = profile_.getCycleLength();

        // In ADVANCED mode a non-zero cycle length from the records over the recent months
        // replaces the profile length. An ignore setting of 0 or less passes Integer.MAX_VALUE
        // instead.
        if (profile_.getPeriodForecast() == MemberLevel.ADVANCED) {
            int ignoreDays = Integer.MAX_VALUE;
            if (profile_.getPeriodIgnoreCycleLength() > 0) {
                ignoreDays = profile_.getPeriodIgnoreCycleLength();
            }
            int cycleLengthAt = dataSource.getCycleLengthAt(profile_.getPeriodForecastLastMonths(), ignoreDays);
            if (cycleLengthAt != 0) {
                steps = cycleLengthAt;
            }
        } else if (profile_.getPeriodForecast() == MemberLevel.PLUS) {
            BigDecimal[] values = overrideValues;
            if (overrideCycle > 0) {
                steps = overrideCycle;
            } else {
                ForecastInput input = new ForecastInput();
                input.setStart(steps);

                // The solver input is the day counts of the date ranges the records return,
                // keeping only counts from 1 up to maxCycleLength. maxCycleLength is 9999 when the
                // ignore setting is 0.
                List lengths = new ArrayList();
                List ranges = dataSource.getCycleCalculator().getDatesBetween(dataSource.getPredictedDate(365));

                int maxCycleLength = profile.getProfile().getPeriodIgnoreCycleLength();
                if (maxCycleLength == 0) {
                    maxCycleLength = 9999;
                }
                for (DateRange range : (List<DateRange>) ranges) {
                    if (range.getDayCount() > 0 && range.getDayCount() <= maxCycleLength) {
                        lengths.add(range.getDayCount());
                    }
                }
                input.setCycleLengths(lengths);

                ForecastConfig config = new ForecastConfig();
                config.setPopulation(100);
                config.setMin(1);
                config.setMax(maxCycleLength);
                config.setOrder(3);

                ForecastResult result_ = ForecastSolver.solve(config, input);

                // A solver period above 1 sets steps to that period minus one; otherwise the
                // profile length stays.
                if (result_.getPeriod() > 1) {
                    steps = result_.getPeriod() - 1;
                }
                values = result_.getValues();
            }

            CalendarDate calendar = date.plusDays(0);
            CalendarDate maxCalendar = date.plusDays(steps);

            // Walks day by day from the last period start and turns each value into a percentage:
            // 0.25 becomes 25 and is stored, while 0.005 becomes 0 and is skipped. peakDay ends on
            // the last stored day. The walk stops at a value of 100 or more, or when the day's
            // distance from start plus steps reaches either limit below. A null values array skips
            // the walk.
            for (BigDecimal value : values != null ? values : new BigDecimal[0]) {
                int intValue = (int) (value.floatValue() * 100);

                if (intValue > 1) {
                    dayValues.put(calendar, intValue);
                    peakDay = calendar.plusDays(0);
                }

                if (intValue >= 100) {
                    break;
                }

                if (CalendarDate.daysBetween(maxCalendar, calendar) > 8) {
                    break;
                }

                if (CalendarDate.daysBetween(maxCalendar, calendar) >= profile_.getPeriodLength() + 2) {
                    break;
                }

                calendar = calendar.plusDays(1);
            }
        }

        forecastCycleLength = steps;

        // The loop ends only if steps is positive. With the last start on day 0, steps 28 and
        // maxDate on day 70, it returns days 28 and 56.
        while (true) {
            date = date.plusDays(steps);
            if (date.toDateKey() > maxDate.toDateKey()) {
                break;
            }
            result.add(date);
        }

        return result;
    }

    public CalendarDate getToday() {
        return today;
    }

    public CalendarDate getPeakDay() {
        return peakDay;
    }

    /**
     * Scans from the end and returns the first day at or before date, which is the latest such day
     * when sortedDays is ascending. Returns null before any compute or when no day qualifies.
     */
    public CalendarDate findLastDayBefore(CalendarDate date) {
        if (sortedDays == null) {
            return null;
        }

        int i = sortedDays.size() - 1;
        int dateKey = date.toDateKey();
        while (i >= 0) {
            CalendarDate d = (CalendarDate) sortedDays.get(i);
            if (d.toDateKey() <= dateKey) {
                return d;
            }
            --i;
        }

        return null;
    }

    /**
     * Scans from the front and returns the first day at or after date. Returns null before any
     * compute or when no day qualifies.
     */
    public CalendarDate findFirstDayAfter(CalendarDate date) {
        if (sortedDays == null) {
            return null;
        }

        int i = 0;
        int dateKey = date.toDateKey();
        while (i < sortedDays.size()) {
            CalendarDate d = (CalendarDate) sortedDays.get(i);
            if (d.toDateKey() >= dateKey) {
                return d;
            }
            ++i;
        }

        return null;
    }

    /**
     * Returns 0 for a day without a stored percentage.
     */
    public Integer getDayValue(CalendarDate date) {
        if (dayValues.containsKey(date)) {
            return (Integer) dayValues.get(date);
        } else {
            return 0;
        }
    }

    public int getForecastCycleLength() {
        return forecastCycleLength;
    }

    public boolean isLowDay(CalendarDate day) {
        ensureComputed(day);
        return lowDays.contains(day);
    }

    /**
     * Each of the four checks may call ensureComputed, so a future date here can rebuild every
     * list.
     */
    public boolean isExcluded(CalendarDate date) {
        return isBleedDay(date) || isStartDay(date) || isLowDay(date) || isHighDay(date);
    }

    public boolean isStartDay(CalendarDate date) {
        ensureComputed(date);
        return startDays.contains(date);
    }

    public boolean isBleedDay(CalendarDate date) {
        ensureComputed(date);
        return bleedDays.contains(date);
    }

    public boolean hasDayValue(CalendarDate date) {
        return dayValues.containsKey(date);
    }

    public boolean isHighDay(CalendarDate date) {
        ensureComputed(date);
        return highDays.contains(date);
    }

    public void setOverrideCycle(int cycle) {
        overrideCycle = cycle;
    }

    /**
     * Holds the offsets from computeWindow; both stay 0 unless the records supply them.
     */
    private class Range {
        public int min;
        public int max;
    }
}
