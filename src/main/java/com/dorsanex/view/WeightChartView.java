/*
 * Hosts a TemperatureChart that plots weight and serves as its data provider. The chart asks
 * getChartConfig for a date range and receives colours, weight records, value bounds and a value
 * step. It calls formatValue to label values in the user's weight unit. Records are fetched with a
 * 15-day margin beyond the range, plus the averaging window before the start, and are replaced by
 * a moving average when that preference is positive. Zoom changes are relayed to an optional
 * listener, and onWeekChanged reapplies the calendar's first week day.
 */
package com.dorsanex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.dorsanex.MainApplication;

import calendar.CalendarModel;
import chart.ChartConfig;
import chart.ChartDataProvider;
import chart.ChartValueSource;
import chart.ChartZoomListener;
import chart.TemperatureChart;
import model.CalendarDay;
import model.TemperatureRecords;
import model.WeightFormatter;
import model.WeightUnit;
import preferences.UserPreferences;
import resources.ContextResources;

public class WeightChartView extends ChartView implements ChartDataProvider {
	private TemperatureChart chart;
	private ChartZoomListener zoomListener;
	private boolean darkMode = false;

	public WeightChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDensity();
		initChart();
	}

	private void initDensity() {
		float density = getContext().getResources().getDisplayMetrics().density;
	}

	private void initChart() {
		// darkMode becomes true in system day mode or with a non-light skin. It is fixed at
		// construction and is passed to the chart and to the colour lookup.
		if (((getResources().getConfiguration().uiMode &
				Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) ||
				!getCalendarModel().getSkin().isLightSkin())
			darkMode = true;
		chart = new TemperatureChart(getContext(), this,
				((MainApplication) getContext().getApplicationContext()).getChartSettings(),
				darkMode);
		// Adds a margin of 2.0 below the lowest value and above the highest value drawn.
		chart.setMinValueMargin(2.0f);
		chart.setMaxValueMargin(2.0f);
		chart.setFirstWeekDay(getCalendarModel().getFirstWeekDay());
		addView(chart);
	}

	private void refreshFirstWeekDay() {
		chart.setFirstWeekDay(getCalendarModel().getFirstWeekDay());
		chart.invalidate();
	}

	@Override
	public String formatValue(float value) {
		WeightUnit unit = getCalendarModel().getSettings().getWeightUnit();
		// Falls back to the default unit when the settings hold none.
		if (unit == null) {
			unit = WeightUnit
					.getDefault();
		}
		return WeightFormatter.of(value,
                unit).format(new ContextResources(getContext()));
	}

	@Override
	public void onZoomChanged() {
		if (zoomListener != null) {
			zoomListener.onZoom();
		}
	}

	@Override
	public ChartConfig getChartConfig(CalendarDay startDate, CalendarDay endDate) {
		// Preferences are read on every config request, so a changed averaging window applies the
		// next time the chart asks.
		UserPreferences preferences = new UserPreferences(getContext());
		int extraDays = preferences.getWeightAverageDays();
		CalendarModel calendarModel = getCalendarModel();
		ChartConfig config = new ChartConfig();
		config.setColors(getCalendarModel().getSkin().getChartColors(darkMode));

		// With 7 averaging days, a range from D to E loads records from D minus 22 days to E plus
		// 15 days.
		CalendarDay fromDate = startDate.addDays((extraDays + 15) * -1);
		CalendarDay toDate = endDate.addDays(15);
		TemperatureRecords logEntries = calendarModel.getWeightRecords(
				fromDate, toDate);
		// When averaging is on, line dots are hidden and the average runs from 15 days before the
		// start up to the first date with data. If there are no records at all, the end of the
		// fetched range is used instead.
		if (extraDays > 0) {
			chart.setShowLineDots(false);
			CalendarDay firstNotEmpty = logEntries.getFirstNotEmptyDate();
			if (firstNotEmpty == null) {
				firstNotEmpty = toDate;
			}
			logEntries = logEntries.getAveraged(startDate.addDays(-15), firstNotEmpty,
					extraDays);
		} else {
			chart.setShowLineDots(true);
		}
		config.setValueSource(new ChartValueSource(logEntries));
		float min = calendarModel.getMinWeight().getValue();
		float max = calendarModel.getMaxWeight().getValue();
		// Aims for about ten steps across the weight range. For 50 to 95 the step is round(4.5),
		// which is 5. For 60 to 64 it rounds to 0 and is raised to 1.
		float valueStep = Math.round((max - min) / 10);
		if (valueStep < 1.0f) {
			valueStep = 1.0f;
		}
		chart.setValueStep(valueStep);

		// The bounds come from the calendar's overall minimum and maximum weight, not from the
		// records in this range.
		config.setMinValue(min);
		config.setMaxValue(max);
		config.setOneDayStripeGraph(getOneDayStripeGraph());
		return config;
	}

	public void resetZoom() {
		chart.resetZoom();
	}

	public void onWeekChanged() {
		refreshFirstWeekDay();
	}

	public void setWeightZoomListener(ChartZoomListener zoomListener) {
		this.zoomListener = zoomListener;
	}

	public void setZoom(int newZoom) {
		chart.setZoom(newZoom);
	}
}
