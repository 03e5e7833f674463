/*
 * Callback interface notified with the calendar day that was selected.
 */
package com.dorsanex.view;

import app.cycle.CalendarDate;

public interface DaySelectionListener {
    void onDaySelected(CalendarDate day);
}
