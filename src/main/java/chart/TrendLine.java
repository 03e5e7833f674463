/*
 * Adapts date-range values as a trend: each range becomes one dashed horizontal segment at its
 * value.
 */
package chart;

import app.cycle.DateRange;
import app.cycle.DateRangeValues;

import java.util.Set;

public class TrendLine {
	private DateRangeValues source;

	public TrendLine(DateRangeValues source) {
		this.source = source;
	}

	public Set getPoints() {
		return source.getRanges();
	}

	public Float valueAt(DateRange range) {
		return source.getValue(range);
	}

}
