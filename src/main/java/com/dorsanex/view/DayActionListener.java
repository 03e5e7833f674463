/*
 * Callback interface through which a view reports an action on one calendar day.
 */
package com.dorsanex.view;

import app.cycle.CalendarDate;

public interface DayActionListener {
    void onDayAction(CalendarDate day);
}
