/*
 * Serializable holder for one calendar cell's state: a start day, an end day, a highlight flag,
 * display text and a note. Its accessors store and return these values without checking them
 * against each other, so an end day before the start day is kept as given.
 */
package com.dorsanex.view;

import app.cycle.CalendarDate;

import java.io.Serializable;

public class CalendarDayState implements Serializable {
    private CalendarDate startDay;
    private CalendarDate endDay;
    private boolean highlighted;
    private String text;
    private String note;

    public CalendarDate getStartDay() {
        return startDay;
    }

    public String getNote() { return note; }

    public CalendarDate getEndDay() {
        return endDay;
    }

    public String getText() { return text; }

    public boolean isHighlighted() { return highlighted; }

    public void setStartDay(CalendarDate startDay) {
        this.startDay = startDay;
    }

    public void setEndDay(CalendarDate endDay) {
        this.endDay = endDay;
    }

    public void setHighlighted(boolean highlighted) { this.highlighted = highlighted; }

    public void setText(String text) { this.text = text; }
}
