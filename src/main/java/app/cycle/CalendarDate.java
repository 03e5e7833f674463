/*
 * Represents a calendar day as a year, a zero-based month (as in Calendar.MONTH) and a day of
 * month, with no time of day. Instances come from the static factories and are not changed
 * afterwards; day arithmetic returns new instances. nextDay and short positive plusDays shifts
 * walk months using the leap-aware month lengths, while longer or negative shifts, plusMonths and
 * plusYears go through a noon Calendar in the default time zone. The integer date key orders dates
 * and drives compareTo, hashCode and DateRange, and the key and noon millis are cached in fields
 * on first use.
 */
package app.cycle;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.format.CrashLogger;

public class CalendarDate implements Serializable, Cloneable, Comparable {

	public static final CalendarDate MIN_DATE = new CalendarDate(0, 12, 31);

	public static final CalendarDate MAX_DATE = new CalendarDate(9999, 12, 31);

	/**
	 * Indexed by zero-based month; February's 28 is replaced by 29 in daysInMonth for leap years.
	 */
	private static final int[] DAYS_IN_MONTH = new int[] {
		31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
	};

	/**
	 * Running totals of DAYS_IN_MONTH, e.g. index 2 = 31 + 28 = 59, so March 1 is day 60 of a
	 * common year.
	 */
	private static final int[] DAYS_BEFORE_MONTH = new int[] {
		0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334
	};

	/**
	 * Same running totals with a 29-day February, so index 2 is 60.
	 */
	private static final int[] DAYS_BEFORE_MONTH_LEAP = new int[] {
		0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335
	};

	// days from 1970-01-01 to January 1st of each year from 1970 to 2050
	private static final int[] DAYS_BEFORE_YEAR = new int[] {
		0, 365, 730, 1096, 1461, 1826, 2191, 2557, 2922, 3287, 3652, 4018,
		4383, 4748, 5113, 5479, 5844, 6209, 6574, 6940, 7305, 7670, 8035,
		8401, 8766, 9131, 9496, 9862, 10227, 10592, 10957, 11323, 11688,
		12053, 12418, 12784, 13149, 13514, 13879, 14245, 14610, 14975,
		15340, 15706, 16071, 16436, 16801, 17167, 17532, 17897, 18262,
		18628, 18993, 19358, 19723, 20089, 20454, 20819, 21184, 21550,
		21915, 22280, 22645, 23011, 23376, 23741, 24106, 24472, 24837,
		25202, 25567, 25933, 26298, 26663, 27028, 27394, 27759, 28124,
		28489, 28855, 29220
	};

	private int year;

	/**
	 * Zero-based, 0 = January through 11 = December; getMonthNumber gives the one-based form.
	 */
	private int month;

	private int day;

	/**
	 * Noon of this date in epoch millis, filled by getTimeInMillis; 0 means not yet computed.
	 */
	private long cachedMillis = 0;

	private int cachedDateKey = 0;

	private int cachedMonthDateKey = 0;

	/**
	 * Reads the current day from a Calendar in the default time zone and locale.
	 */
	private CalendarDate() {
		Calendar cal = Calendar.getInstance();
		this.year = cal.get(Calendar.YEAR);
		this.month = cal.get(Calendar.MONTH);
		this.day = cal.get(Calendar.DAY_OF_MONTH);
	}

	private CalendarDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * Reverses toDateKey: 20240105 gives year 2024, remainder 105, month 1 (February), day 5; a
	 * month above 11 is clamped to 11.
	 */
	private CalendarDate(int key) {
		this.year = key / 10000;
		int monthdaykey = key - (this.year * 10000);
		this.month = monthdaykey / 100;
		this.day = monthdaykey - (this.month * 100);
		if (this.month > 11) {
			this.month = 11;
		}
	}

	private CalendarDate(Calendar cal) {
		this(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Expects "YYYY-MM-DD" with a one-based month at fixed positions 0–4, 5–7 and 8–10; the
	 * separator characters are not checked, and input shorter than 10 characters or with
	 * non-digits there throws.
	 */
	private CalendarDate(String str) {
		this.year = Integer.valueOf(str.substring(0, 4));
		this.month = Integer.valueOf(str.substring(5, 7)) - 1;
		this.day = Integer.valueOf(str.substring(8, 10));
	}

	public static CalendarDate today() {
		return new CalendarDate();
	}

	public static CalendarDate fromCalendar(Calendar cal) {
		return new CalendarDate(cal);
	}

	public static CalendarDate fromDate(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return new CalendarDate(c);
	}

	public static CalendarDate parse(String str) {
		return new CalendarDate(str);
	}

	public static CalendarDate ofOneBasedMonth(int year, int oneBasedMonth, int day) {
		return new CalendarDate(year, oneBasedMonth - 1, day);
	}

	public static CalendarDate ofZeroBasedMonth(int year, int zeroBasedMonth, int day) {
		return new CalendarDate(year, zeroBasedMonth, day);
	}

	public static CalendarDate fromDateKey(int key) {
		return new CalendarDate(key);
	}

	/**
	 * Gregorian rule: 2024 is leap, 1900 is not (divisible by 100), 2000 is (divisible by 400).
	 */
	public static boolean isLeapYear(int year) {
		if (year % 4 == 0) {
			if (year % 100 == 0) {
				return year % 400 == 0;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Signed result: positive when date2 is later, e.g. Jan 1 to Jan 3 gives 2.
	 */
	public static int daysBetween(CalendarDate date1, CalendarDate date2) {
		return date2.toEpochDay() - date1.toEpochDay();
	}

	private static int daysInMonth(int year, int month) {
		if (month == 1) {
			if (isLeapYear(year))
				return 29;
			return 28;
		}
		else {
			return DAYS_IN_MONTH[month];
		}
	}

	/**
	 * Returns a Calendar weekday constant such as Calendar.SUNDAY or Calendar.MONDAY.
	 */
	public static int firstDayOfWeek(Locale locale) {
		return Calendar.getInstance(locale).getFirstDayOfWeek();
	}

	public CalendarDate nextDay() {
		int d = this.day + 1;
		// No day of month 28 or lower can overflow its month, so this skips the month-length
		// lookup.
		if (d <= 28) {
			return new CalendarDate(this.year, this.month, d);
		}
		// Example 2024-02-29: d = 30 exceeds 29, so m becomes 2 and d resets to 1, giving March 1;
		// from December 31, m reaches 12 and wraps to January of the next year.
		int m = d > daysInMonth(this.year, this.month) ? this.month + 1 : this.month;
		int y = this.year;
		if (m > 11) {
			m = 0;
			y += 1;
		}
		d = m != this.month ? 1 : d;
		return new CalendarDate(y, m, d);
	}

	/**
	 * Calendar.add clamps the day, so February 29, 2024 plus one year gives February 28, 2025.
	 */
	public CalendarDate plusYears(int years) {
		Calendar cal = this.toNoonCalendar();
		cal.add(Calendar.YEAR, years);
		return new CalendarDate(cal);
	}

	public boolean isBefore(CalendarDate date) {
		return this.compareTo(date) < 0;
	}

	public boolean isOnOrBefore(CalendarDate date) {
		return this.compareTo(date) <= 0;
	}

	public Calendar toNoonCalendar() {
		return this.toCalendar(12, 0);
	}

	public Calendar toCalendar(int hour, int minute) {
		// getInstance starts at the current instant, so every field down to milliseconds is set
		// here; otherwise the current time would remain in the result.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, this.getYear());
		cal.set(Calendar.MONTH, this.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, this.getDay());
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public Calendar toEndOfDayCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, this.getYear());
		cal.set(Calendar.MONTH, this.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, this.getDay());
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal;
	}

	/**
	 * Sets the date fields and clears the time of day to midnight.
	 */
	public Calendar toMidnightCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, this.getYear());
		cal.set(Calendar.MONTH, this.getMonth());
		cal.set(Calendar.DAY_OF_MONTH, this.getDay());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Uses noon so a daylight-saving shift of an hour either way stays on the same calendar day.
	 */
	public Date toDate() {
		return toNoonCalendar().getTime();
	}

	public Date toDateAt(int hour, int minute) {
		return toCalendar(hour, minute).getTime();
	}

	/**
	 * Writes the one-based month; any exception from put is ignored and the object built so far is
	 * returned.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("year", this.year);
			json.put("month", this.getMonthNumber());
			json.put("day", this.day);
		} catch (Exception e) {}
		return json;
	}

	/**
	 * Depends on the default time zone at the first call; later calls return the cached value.
	 */
	public long getTimeInMillis() {
		if (this.cachedMillis == 0) {
			this.cachedMillis = this.toNoonCalendar().getTime().getTime();
		}
		return this.cachedMillis;
	}

	// year * 10000 + zero-based month * 100 + day
	public int toDateKey() {
		// Example: 2024-01-05 has month 0, so the key is 20240005; month and day stay below 100,
		// so keys sort in date order.
		if (this.cachedDateKey == 0) {
			this.cachedDateKey = this.year * 10000 + this.month * 100 + this.day;
		}
		return this.cachedDateKey;
	}

	public String toDateKeyString() {
		return String.valueOf(this.toDateKey());
	}

	// year * 10000 + one-based month * 100 + day
	public int toMonthDateKey() {
		if (this.cachedMonthDateKey == 0) {
			this.cachedMonthDateKey = this.year * 10000 + (this.month + 1) * 100 + this.day;
		}
		return this.cachedMonthDateKey;
	}

	public int getDay() {
		return day;
	}

	/**
	 * Shallow copy: the cached millis and keys are copied with the date fields.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Orders by date key; the argument must be a CalendarDate or the cast throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		CalendarDate a = (CalendarDate) o;
		int k1 = this.toDateKey();
		int k2 = a.toDateKey();
		if (k1 == k2) {
			return 0;
		}
		else if (k1 > k2) {
			return 1;
		}
		else {
			return -1;
		}
	}

	public boolean equals(Object o) {
		if (o instanceof CalendarDate) {
			CalendarDate date = (CalendarDate) o;
			return this.day == date.getDay() && this.month == date.getMonth() &&
				   this.year == date.getYear();
		}
		return false;
	}

	/**
	 * Consistent with equals, since equal year, month and day always give the same key.
	 */
	@Override
	public int hashCode() {
		return this.toDateKey();
	}

	public int daysInCurrentMonth() {
		return daysInMonth(this.year, this.month);
	}

	/**
	 * Days since 1970-01-01; for 1971-01-01 the table gives 365 + 1 - 1 = 365.
	 */
	public int toEpochDay() {
		if (this.year >= 1970 && this.year <= 2050) {
			return DAYS_BEFORE_YEAR[this.year - 1970] + this.getDayOfYear() - 1;
		}
		else {
			// slower path for years outside the precalculated table
			Calendar cal = Calendar.getInstance();
			// Both ends are at noon and the quotient is rounded, so a day that is an hour shorter
			// or longer from daylight saving still counts as one.
			cal.set(1970,0,1,12,0,0);
			return (int)Math.round(
				(double)(this.toNoonCalendar().getTime().getTime() - cal.getTime().getTime()) /
				(24.0 * 60 * 60 * 1000));
		}
	}

	/**
	 * Example: March 1, 2024 (leap, month 2) gives 60 + 1 = 61.
	 */
	public int getDayOfYear() {
		if (isLeapYear(this.year)) {
			return DAYS_BEFORE_MONTH_LEAP[this.month] + this.day;
		}
		else {
			return DAYS_BEFORE_MONTH[this.month] + this.day;
		}
	}

	public String toString() {
		// Month is shown one-based and month and day are padded to two digits, e.g. year 2024,
		// month 0, day 5 gives "2024-01-05", the layout parse reads back.
		StringBuffer buffer = new StringBuffer();
		buffer.append(year);
		buffer.append("-");
		if (month + 1 < 10)
			buffer.append("0");
		buffer.append(month + 1);
		buffer.append("-");
		if (day < 10)
			buffer.append("0");
		buffer.append(day);
		return buffer.toString();
	}

	public int getMonthNumber() {
		return this.month + 1;
	}

	public int getMonth() {
		return month;
	}

	/**
	 * Returns Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
	 */
	public int getWeekday() {
		return toNoonCalendar().get(Calendar.DAY_OF_WEEK);
	}

	public int getYear() {
		return year;
	}

	public CalendarDate plusDays(int days) {
		if (days == 1) {
			return this.nextDay();
		}
		int d = this.day + days;
		// Shifts that keep the day within 1 to 28, including small negative ones, stay in the same
		// month.
		if (d >= 1 && d <= 28)
			return new CalendarDate(this.year, this.month, d);
		// step month by month for shifts of less than a year
		if (days > 0 && days < 365) {
			int m = this.month;
			int y = this.year;
			d = this.day;
			while (days > 0) {
				CrashLogger.logValue("initByAddingDays", m);
				int restDays = daysInMonth(y, m) - d;
				if (days <= restDays) {
					d += days;
					days = 0;
				}
				else {
					m++;
					if (m > 11) {
						y += 1;
						m = 0;
					}
					// One extra day is used up by moving from the month's last day to day 1 of the
					// next month.
					days = days - restDays - 1;
					d = 1;
				}
			}
			return new CalendarDate(y, m, d);
		}
		else {
			// Negative shifts and shifts of a year or more let Calendar handle month and year
			// rollover.
			Calendar cal = this.toNoonCalendar();
			cal.add(Calendar.DAY_OF_MONTH, days);
			return new CalendarDate(cal);
		}
	}

	/**
	 * Calendar clamps the day of month, so January 31 plus one month gives the last day of
	 * February.
	 */
	public CalendarDate plusMonths(int months) {
		Calendar cal = this.toNoonCalendar();
		cal.add(Calendar.MONTH, months);
		return new CalendarDate(cal);
	}
	
}
