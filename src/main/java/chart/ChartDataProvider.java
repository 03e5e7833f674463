/*
 * Supplies chart data for a date window and formats y-axis labels.
 */
package chart;

import app.cycle.CalendarDate;

public interface ChartDataProvider {
	public String formatLabel(float value);

	public ChartData buildData(CalendarDate start, CalendarDate end);
}
