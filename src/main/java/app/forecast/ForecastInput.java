/*
 * Carries the solver's data: the profile's cycle length in start, and the recorded lengths in
 * order with the oldest first, read as Number values.
 */
package app.forecast;

import java.util.ArrayList;
import java.util.List;

/**
 * What the forecast solver learns from: the profile's cycle length and the recorded cycle lengths.
 */
public class ForecastInput {
	private int start;
	/**
	 * This is a raw list, and the setter replaces the reference. A null element makes solve throw
	 * a NullPointerException when it calls intValue.
	 */
	private List cycleLengths = new ArrayList();

	public void setStart(int start) {
		this.start = start;
	}

	public int getStart() {
		return start;
	}

	public void setCycleLengths(List cycleLengths) {
		this.cycleLengths = cycleLengths;
	}

	public List getCycleLengths() {
		return cycleLengths;
	}
}
