/*
 * Declares stepping between dates, checking whether a date is marked, and listing dates and
 * cycles.
 */
package app.cycle;

import java.util.List;

public interface DayProvider {

    CalendarDate getNextDate(CalendarDate date);

    CalendarDate getPreviousDate(CalendarDate date);

    boolean isMarked(CalendarDate date);

    List getAllDates();

    List getDatesBetween(CalendarDate date);

    List getCycles();

}
