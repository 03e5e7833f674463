/*
 * Set of dates to mark with full-height bars, in a color that defaults to red; lookups use the
 * set's own equality.
 */
package chart;

import android.graphics.Color;

import app.cycle.CalendarDate;

import java.util.Set;

public class Highlights {
	private int color = Color.RED;
	private Set dates;

	public Highlights(Set dates) {
		this.dates = dates;
	}

	public boolean containsDate(CalendarDate date) {
		return dates.contains(date);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
