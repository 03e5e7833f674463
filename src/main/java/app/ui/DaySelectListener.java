/*
 * Declares a callback that receives a chosen calendar day and a note string.
 */
package app.ui;

import app.cycle.CalendarDate;

public interface DaySelectListener {

    void onDaySelected(CalendarDate day, String note);
}
