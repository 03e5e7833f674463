/*
 * Filters the recorded lengths to the configured range and takes a weighted mean of them. It
 * blends in the profile length and spreads day probabilities along a normal curve.
 */
package app.forecast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Local estimate of the next cycle length from the recorded ones. Cycles outside the configured
 * limits are ignored; the last `order` cycles count twice; the profile's cycle length joins with
 * a weight falling as cycles are recorded. The day probabilities follow a normal distribution
 * around the estimate with the recorded spread (at least two days).
 */
public class ForecastSolver {

	public static ForecastResult solve(ForecastConfig config, ForecastInput input) {
		List<Integer> lengths = new ArrayList<Integer>();
		for (Object o : input.getCycleLengths()) {
			int length = ((Number) o).intValue();
			if (length >= config.getMin() && length <= config.getMax()) {
				lengths.add(length);
			}
		}
		// If no length passes the filter, solve returns period 0 and no values.
		if (lengths.isEmpty()) {
			return new ForecastResult(0, new BigDecimal[0]);
		}
		double sum = 0;
		double weights = 0;
		for (int i = 0; i < lengths.size(); ++i) {
			// The last order entries get weight 2. With order 0, none are doubled; with order at
			// or above the count, all are, which gives the plain mean. For example, [28, 30, 29]
			// with order 1 gives sum 116 over weight 4, a mean of 29.
			double w = i >= lengths.size() - config.getOrder() ? 2 : 1;
			sum += w * lengths.get(i);
			weights += w;
		}
		// The prior's share, population/(population + 10n), shrinks as cycles add up. With
		// population 10, start 28 and the example above, the share is 10/40 = 0.25. That adds 28
		// to the sum and 1 to the weight, so the mean is 144/5 = 28.8.
		if (input.getStart() > 0 && config.getPopulation() > 0) {
			double prior = (double) config.getPopulation() / (config.getPopulation() + 10 * lengths.size());
			sum += prior * weights * input.getStart();
			weights += prior * weights;
		}
		double mean = sum / weights;
		double var = 0;
		for (int length : lengths) {
			var += (length - mean) * (length - mean);
		}
		// The spread uses the plain mean of squares around the weighted mean. In the example it is
		// about 0.84, so the floor raises it to 2.
		double sd = Math.max(2.0, Math.sqrt(var / lengths.size()));
		// answered as the estimate plus one, as the server's max_probability_day: the caller takes one off
		int period = (int) Math.round(mean) + 1;
		// Days reach four spreads past the mean; the example gives ceil(36.8) + 1 = 38 entries.
		int days = (int) Math.ceil(mean + 4 * sd) + 1;
		BigDecimal[] values = new BigDecimal[days];
		for (int d = 0; d < days; ++d) {
			// Adding 0.5 takes each day up to its end, so values[d] is the chance that the period
			// started by the end of day d.
			double p = cumulative((d - mean + 0.5) / sd);
			values[d] = new BigDecimal(p).setScale(4, RoundingMode.HALF_UP);
		}
		return new ForecastResult(period, values);
	}

	/**
	 * Standard normal distribution function (Abramowitz and Stegun 26.2.17).
	 */
	private static double cumulative(double x) {
		// The polynomial in t gives the lower tail for -|x|, and symmetry mirrors it for positive
		// x. At x = 0, t is 1 and the product comes to about 0.5.
		double t = 1 / (1 + 0.2316419 * Math.abs(x));
		double d = 0.3989423 * Math.exp(-x * x / 2);
		double p = d * t * (0.3193815 + t * (-0.3565638 + t * (1.781478 + t * (-1.821256 + t * 1.330274))));
		return x > 0 ? 1 - p : p;
	}
}
