/*
 * Wraps date-range values as one bar series: each range is a bar, its value the bar height, and
 * its color defaults to red.
 */
package chart;

import android.graphics.Color;

import app.cycle.DateRange;
import app.cycle.DateRangeValues;

import java.util.Set;

public class Series {
	private int color = Color.RED;
	private DateRangeValues source;

	public Series(DateRangeValues source) {
		this.source = source;
	}

	public int getColor() {
		return color;
	}

	public Set getPoints() {
		return source.getRanges();
	}

	/**
	 * Returns the source's maximum value.
	 */
	public Float getMaxValue() {
		return source.getMaxValue();
	}

	public Float valueAt(DateRange range) {
		return source.getValue(range);
	}

	public void setColor(int color) {
		this.color = color;
	}
}
