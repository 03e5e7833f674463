/*
 * Holds the display values for one calendar day: the day itself, its PregnancyDateType, a length
 * and a flagged marker. It is a Serializable bean whose setters store values without checks.
 */
package com.dorsanex.view;

import app.cycle.CalendarDate;
import app.cycle.PregnancyDateType;

import java.io.Serializable;

public class DayData implements Serializable {

	private int length;
	private PregnancyDateType cycle;
	private CalendarDate day;
	private boolean flagged;
	
	/**
	 * Leaves length at 0, flagged false, and cycle and day null until the setters run.
	 */
	public DayData() {
		
	}

	public int getLength() {
		return length;
	}

	public PregnancyDateType getCycle() {
		return cycle;
	}

	public CalendarDate getDay() {
		return day;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setCycle(PregnancyDateType cycle) {
		this.cycle = cycle;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public void setDay(CalendarDate day) {
		this.day = day;
	}

}
