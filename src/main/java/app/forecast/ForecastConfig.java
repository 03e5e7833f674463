/*
 * Holds the solver's limits, which are set one by one and then read by ForecastSolver.solve.
 * Cycles are kept only when they lie between min and max, both inclusive. The last order kept
 * cycles count twice, and population sets the profile length's prior weight.
 */
package app.forecast;

/**
 * Limits of the forecast solver: the prior weight of the profile's cycle length (population), the
 * shortest and longest cycle taken into account and how many recent cycles weigh most (order).
 */
public class ForecastConfig {
	private int population;
	private int min;
	private int max;
	private int order;

	public void setPopulation(int population) {
		this.population = population;
	}

	public int getPopulation() {
		return population;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMin() {
		return min;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getMax() {
		return max;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}
}
