/*
 * Callback receiving an event string with its year, month and day.
 */
package com.dorsanex.view;

public interface SelectionListener {
    public void onSelect(String event, int yearOfEvent, int monthOfEvent, int dayOfEvent);
}
