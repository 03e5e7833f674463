/*
 * Models one pregnancy as a start date, an optional end date and a reference date whose meaning
 * periodType selects: a due date or a last-period date, the two being pregnancyLength days apart.
 * calculateWeeks turns that reference into a list of up to 42 week windows, which getWeekNumber
 * and isWeekEnd then search, so it must be run again after periodType, typeDate, hasTwoWeekOffset
 * or endDate change. Range checks compare integer date keys and treat a missing end as the maximum
 * date. Outcome checks combine endDate with endType.
 */
package app.cycle;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.format.CrashLogger;
import app.format.DateUtils;

public class PregnancyPeriod {
	
	private CalendarDate startDate;
	private CalendarDate endDate;
	
	public PregnancyDateType periodType;
	public CalendarDate typeDate;
	public PregnancyOutcome endType;
	public String notes;
	/**
	 * Days from the last-period date to the due date, 280 by default; used to convert one
	 * reference date into the other.
	 */
	public int pregnancyLength;
	public boolean enabled;
	public String label;
	public boolean hasTwoWeekOffset;
	
	/**
	 * Filled only by calculateWeeks and empty until then, so week lookups return 0 or false before
	 * it runs.
	 */
	private ArrayList weeks;
	private List otherEntries;
	
	public PregnancyPeriod(CalendarDate inStart, CalendarDate inEnd) {
		this.startDate = inStart;
		this.endDate = inEnd;
		this.periodType = PregnancyDateType.NONE;
		this.endType = PregnancyOutcome.NOT_SET;
		this.pregnancyLength = 280;
		this.weeks = new ArrayList();
		this.otherEntries = new ArrayList();
		this.enabled = false;
		
	}

	private CalendarDate getFirstDay() {
		return getZeroDate().plusDays(1);
	}
	
	/**
	 * Derives the day before week 1. With a due date the length is subtracted, so due date D gives
	 * D minus 280 days. Otherwise typeDate itself is used, moved 14 days later when
	 * hasTwoWeekOffset is set; the due-date branch ignores that flag. typeDate must be non-null,
	 * since its toString is called first.
	 */
	private CalendarDate getZeroDate() {
		CrashLogger.logKeyValue("typeDate", typeDate.toString());
		Log.d("PregnancyPeriod", typeDate.toString());
		if (periodType == PregnancyDateType.DUE_DATE) {
			CrashLogger.logKeyValue("getPregnancyPeriodZeroDate", "DUE_DATE");
			return typeDate.plusDays(this.pregnancyLength * -1);
		} else if (periodType == PregnancyDateType.LMP) {
			CrashLogger.logKeyValue("getPregnancyPeriodZeroDate", "LMP");
			if (hasTwoWeekOffset) {
				CrashLogger.logKeyValue("twoWeeks", "YES");
				return typeDate.plusDays(14);
			} else {
				return typeDate;
			}
		} else {
			CrashLogger.logKeyValue("getPregnancyPeriodZeroDate", "DEFAULT");
			if (hasTwoWeekOffset) {
				CrashLogger.logKeyValue("twoWeeks", "YES");
				return typeDate.plusDays(14);
			} else {
				return typeDate;
			}
		}
	}

	public List getOtherEntries() {
		return otherEntries;
	}

	/**
	 * Returns null for any type other than LMP or due date. The LMP case adds pregnancyLength
	 * without any two-week offset, so LMP day L gives a due date 280 days after L.
	 */
	public CalendarDate getDueDate() {
		if (periodType == PregnancyDateType.LMP) {
			return typeDate.plusDays(pregnancyLength);
		} else if (periodType == PregnancyDateType.DUE_DATE) {
			return typeDate;
		} else {
			return null;
		}
	}
	
	public CalendarDate getEndDate() {
		return endDate;
	}

	public CalendarDate getLmpDate() {
		if (periodType == PregnancyDateType.DUE_DATE) {
			return typeDate.plusDays(this.pregnancyLength * -1);
		} else if (periodType == PregnancyDateType.LMP) {
			return typeDate;
		} else {
			return null;
		}
	}

	/**
	 * Counts both ends: a period starting and ending on the same day has length 1. An open period
	 * gives 0.
	 */
	public int getLength() {
		if (endDate != null) {
			return CalendarDate.daysBetween(startDate, endDate) + 1;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the getCycleDay value of the first week window that contains the date, or 0 when
	 * none does or the weeks were never built.
	 */
	public int getWeekNumber(CalendarDate inDate) {
		Iterator i = weeks.iterator();
		while (i.hasNext()) {
			CycleWindow w = (CycleWindow) i.next();
			if (w.isInWindow(inDate)) {				
				return w.getCycleDay();
			}
		}
		return 0;
	}

	public CalendarDate getStartDate() {
		return startDate;
	}

	/**
	 * True on the end date of a period that ended in a birth, or on the date of any entry in
	 * otherEntries. Those entries are cast to BabyBirth, so the list must hold only that type when
	 * the outcome is a birth.
	 */
	public boolean isBirthDay(CalendarDate saveCycleStart) {
		if (endDate != null && endDate.equals(saveCycleStart) && this.endType == PregnancyOutcome.BABY_BIRTH) {
			return true;
		}
		if (endDate != null && this.endType == PregnancyOutcome.BABY_BIRTH) {
			Iterator i = otherEntries.iterator();
			while (i.hasNext()) {
				BabyBirth born = (BabyBirth) i.next();
				if (born.getDate().equals(saveCycleStart)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Both bounds are inclusive. An open end counts as MAX_DATE, so an ongoing period contains
	 * every date from its start on.
	 */
	public boolean isWithinRange(CalendarDate inDate) {
		int startKey = startDate.toDateKey();
		int endKey = CalendarDate.MAX_DATE.toDateKey();
		if (endDate != null) {
			endKey = endDate.toDateKey();
		}
		int checkKey = inDate.toDateKey();
		return checkKey >= startKey && checkKey <= endKey;
	}

	/**
	 * Only a period ending on exactly d with one of the four listed outcomes qualifies; NOT_SET
	 * and BABY_BIRTH do not.
	 */
	public boolean isNonBirthEnd(CalendarDate d) {
		if (endDate != null && endDate.equals(d)) {
			if (this.endType == PregnancyOutcome.NOT_PREGNANT
					|| this.endType == PregnancyOutcome.MISCARRIAGE
					|| this.endType == PregnancyOutcome.ABORTION
					|| this.endType == PregnancyOutcome.NO_REASON) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null bounds on either period become MIN_DATE or MAX_DATE, then the closed-interval test
	 * applies. For example, days 1 to 10 and days 10 to 20 overlap because they share day 10.
	 */
	public boolean overlaps(PregnancyPeriod other) {
		int otherStart = CalendarDate.MIN_DATE.toDateKey();
		int start = otherStart;
		if (startDate != null) {
			start = startDate.toDateKey();
		}
		int end = CalendarDate.MAX_DATE.toDateKey();
		if (this.endDate != null) {
			end = endDate.toDateKey();
		}
		int otherEnd = CalendarDate.MAX_DATE.toDateKey();
		if (other.endDate != null) {
			otherEnd = other.getEndDate().toDateKey();
		}
		otherStart = CalendarDate.MIN_DATE.toDateKey();
		if (other.startDate != null) {
			otherStart = other.getStartDate().toDateKey();
		}
		return (otherStart <= end && start <= otherEnd);
	}

	/**
	 * Only the first window containing the date is checked. The answer is whether the date is that
	 * window's last day.
	 */
	public boolean isWeekEnd(CalendarDate inDate) {
		Iterator i = weeks.iterator();
		while (i.hasNext()) {
			CycleWindow w = (CycleWindow) i.next();
			if (w.isInWindow(inDate)) {
				if (w.getWindow().end.equals(inDate)) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the list from scratch: window 1 starts the day after the zero date and each later
	 * window starts the day after the previous one ends, up to window 42. Building stops early
	 * once a window would start after endDate. With type NONE the list stays empty.
	 */
	public void calculateWeeks() {
		weeks.clear();
		if (this.periodType != PregnancyDateType.NONE) {
			CrashLogger.logKeyValue("PregnancyPeriod", this.toString());
			Log.d("PregnancyPeriod", this.toString());
			CalendarDate weekStart = getFirstDay();
			int weekCount = 1;
			while (weekCount <= 42) {
				if (endDate != null && endDate.toDateKey() < weekStart.toDateKey()) {
					return;
				}
				CycleWindow w = new CycleWindow(weekStart, weekCount);
				weeks.add(w);
				weekStart = w.getWindow().end.plusDays(1);
				weekCount += 1;
			}
		}
	}

	/**
	 * Counts days from the first day inclusive and divides by 7, dropping any remainder. A date
	 * 293 days after the first day gives 294 days, and 294 / 7 = 42, so it is past term. Type NONE
	 * is never past term.
	 */
	public boolean isPastTerm(CalendarDate saveCycleStart) {
		if (this.periodType == PregnancyDateType.NONE) {
			return false;
		} 
		CalendarDate startFirstTrimester = this.getFirstDay();
		int days = DateUtils.daysBetween(startFirstTrimester.toDate(), saveCycleStart.toDate());
		days += 1;
		int cycleDayNumber = days / 7;
		return (cycleDayNumber >= 42);
	}

	public void setOtherEntries(List list) {
		this.otherEntries = list;
	}

	public void setEndDate(CalendarDate d) {
		this.endDate = d;
	}

	public void setStartDate(CalendarDate d) {
		this.startDate = d;
	}

	/**
	 * Swaps only when an end exists and lies before the start, so later range checks see start no
	 * later than end.
	 */
	public void swapDates() {
		if (endDate != null && endDate.toDateKey() < startDate.toDateKey()) {
			CalendarDate temp = endDate;
			endDate = startDate;
			startDate = temp;
		}
	}

	/**
	 * Skips endDate and typeDate when they are null; startDate, periodType and endType must be
	 * non-null here.
	 */
	@Override
	public String toString() {
		String message = "";
		message = message.concat("startDate=").concat(startDate.toDateKeyString()).concat("\n");
		if (endDate != null) {
			message = message.concat("endDate=").concat(endDate.toDateKeyString()).concat("\n");
		}
		message = message.concat("periodType=").concat(periodType.toString()).concat("\n");
		message = message.concat("endType=").concat(endType.toString()).concat("\n");
		message = message.concat("pregnancyPeriodLength=").concat(String.valueOf(pregnancyLength)).concat("\n");
		if (typeDate != null) {
			message = message.concat("typeDate=").concat(typeDate.toDateKeyString()).concat("\n");
		}
		return message;
	}
}
