/*
 * Serializable holder pairing a MemberLevel with a count and an index, filled through setters;
 * unset fields stay null or zero.
 */
package com.dorsanex.view;

import app.cycle.MemberLevel;

import java.io.Serializable;

public class PeriodInfo implements Serializable {
    private MemberLevel period;
    private int count;
    private int index;

    public MemberLevel getPeriod() {
        return period;
    }

    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public void setPeriod(MemberLevel period) {
        this.period = period;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
