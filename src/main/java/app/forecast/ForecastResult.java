/*
 * Holds the solver's answer; an empty array with period 0 means no cycle was usable. Both the
 * constructor and getValues share the given array.
 */
package app.forecast;

import java.math.BigDecimal;

/**
 * The expected cycle length and, for each day from the last period start on, the cumulative
 * probability that the next period has started by that day.
 */
public class ForecastResult {
	private final int period;
	private final BigDecimal[] values;

	public ForecastResult(int period, BigDecimal[] values) {
		this.period = period;
		this.values = values;
	}

	public int getPeriod() {
		return period;
	}

	public BigDecimal[] getValues() {
		return values;
	}
}
