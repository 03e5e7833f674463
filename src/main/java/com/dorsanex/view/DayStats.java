/*
 * Serializable value holder pairing a MemberLevel with a start and end day and several integer
 * measures. Fields are filled through setters and stay null or zero until set. No checks tie
 * startDay to endDay.
 */
package com.dorsanex.view;

import app.cycle.MemberLevel;

import java.io.Serializable;

public class DayStats implements Serializable {
    private MemberLevel period;
    private int startDay;
    private int endDay;
    private int shift;
    private int offset;
    private int count;
    private int flags;

    public int getEndDay() {
        return endDay;
    }

    public MemberLevel getPeriod() {
        return period;
    }

    public int getStartDay() {
        return startDay;
    }

    public int getShift() { return shift; }

    public int getOffset() { return offset; }

    public int getCount() {
        return count;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public void setPeriod(MemberLevel period) {
        this.period = period;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public void setShift(int shift) {
        this.shift = shift;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
