/*
 * Date arithmetic helpers: whole days between instants, the later of two nullable dates, and the
 * calendar-month distance between CalendarDates.
 */
package app.format;

import app.cycle.CalendarDate;

import java.util.Calendar;
import java.util.Date;

public abstract class DateUtils {
    /**
     * Truncates toward zero: 36 hours gives 1, and an end before the start gives a negative count.
     */
    public static int daysBetween(Date start, Date end) {
        return (int) ((end.getTime() - start.getTime()) / (24 * 60 * 60 * 1000));
    }

    /**
     * A null date counts as the epoch; if both are null the result is null, and otherwise it is a
     * new Date.
     */
    public static Date maxDate(Date date1, Date date2) {
        long longDate1 = 0;
        if (date1 != null) {
            longDate1 = date1.getTime();
        }
        long longDate2 = 0;
        if (date2 != null) {
            longDate2 = date2.getTime();
        }
        longDate1 = Math.max(longDate1, longDate2);
        if (longDate1 != 0) {
            return new Date(longDate1);
        }
        return null;
    }

    /**
     * Counts month boundaries only, ignoring the day of the month: Jan 31 to Feb 1 gives 1.
     */
    public static long monthsBetween(CalendarDate formerDay, CalendarDate laterDay) {
        Calendar startTime = formerDay.toNoonCalendar();
        Calendar endTime = laterDay.toNoonCalendar();
        long fullMonths = (endTime.get(Calendar.YEAR) - startTime.get(Calendar.YEAR)) * 12 +
                (endTime.get(Calendar.MONTH) - startTime.get(Calendar.MONTH));
        return fullMonths;
    }
}
