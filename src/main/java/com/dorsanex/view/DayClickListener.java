/*
 * Callback interface delivering a TrackingItem and a day-of-month number.
 */
package com.dorsanex.view;

import app.cycle.TrackingItem;

public interface DayClickListener {
    public void onDayClick(TrackingItem trackingItem, int dayOfMonth);
}
