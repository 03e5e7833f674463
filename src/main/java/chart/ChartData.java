/*
 * Holds everything one draw of the timeline needs: the bar series, an optional trend line, value
 * line and highlight set, the value line's color, and the value bounds the plot scales to. The
 * view reads these each frame and adds its own margins to the bounds. Bounds that are never set
 * stay at zero.
 */
package chart;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ChartData {
	List series = new ArrayList();
	private TrendLine trend;
	private ValueLine valueLine;
	/**
	 * Color of the value line's dots and curve.
	 */
	private int color = Color.rgb(116, 10, 123);
	private float maxValue;
	private float minValue;
	private Highlights highlights;

	public void addSeries(Series series) {
		this.series.add(series);
	}

	public List getSeries() {
		return series;
	}

	public TrendLine getTrend() {
		return trend;
	}

	public ValueLine getValueLine() {
		return valueLine;
	}

	public int getColor() {
		return color;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public Highlights getHighlights() {
		return highlights;
	}

	public float getMinValue() {
		return minValue;
	}

	public void setTrend(TrendLine trend) {
		this.trend = trend;
	}

	public void setValueLine(ValueLine valueLine) {
		this.valueLine = valueLine;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public void setHighlights(Highlights highlights) {
		this.highlights = highlights;
	}
}
