/*
 * Lays out a weight timeline chart and feeds it data. The chart is built with this view as its
 * ChartDataProvider, so it calls back into buildData for a date range and into formatLabel for
 * axis values. buildData reads the moving-average setting and loads weights from the model with a
 * margin around the range. It smooths the series when the average is above zero, then takes the
 * axis bounds and value step from the model's minimum and maximum weight. refresh only invalidates
 * the graph.
 */
package com.dorsanex.view;

import app.cycle.CalendarDate;
import app.cycle.DayValueMap;
import app.cycle.Weight;
import app.cycle.WeightUnit;
import app.cycle2.CalendarModel;
import app.data.PreferenceStorage;
import chart.ChartData;
import chart.ChartDataProvider;
import chart.TimelineChartView;
import chart.ValueLine;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.dorsanex.MainApplication;

import format.SymbolFormatter;

public class CycleChartView extends BaseGraphLayout implements ChartDataProvider {

    private TimelineChartView graph;
    private boolean lightMode = false;

    public CycleChartView(Context context) {
        super(context);
        initMetrics();
        initGraph();
        loadSettings();
    }

    private void initMetrics() {
        float scale = getContext().getResources().getDisplayMetrics().density;
    }

    private void initGraph() {
        // Light mode is used unless the system is in night mode and the selected feature is also
        // dark themed; only both together give the dark chart.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO ||
             !getCalendarModel().getSelectedFeature().isDarkTheme()) {
            lightMode = true;
        }
        // Passing this as the provider is what routes the chart's label and data requests to
        // formatLabel and buildData below.
        graph = new TimelineChartView(getContext(), this,
                ((MainApplication) getContext().getApplicationContext()).getSecondTimer(), lightMode);
        graph.setMinValueMargin(2f);
        graph.setMaxValueMargin(2f);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Places the graph below a sibling whose view id is 1, when the parent layout holds one.
        params.addRule(RelativeLayout.BELOW, 1);
        graph.setLayoutParams(params);
        addView(graph);
    }

    private void loadSettings() {
        new PreferenceStorage(getContext()).getWeightChartAverage();
    }

    private void refreshGraph() {
        graph.invalidate();
    }

    public void refresh() {
        refreshGraph();
    }

    @Override
    public String formatLabel(float value) {
        CalendarModel model = getCalendarModel();
        WeightUnit unit = model.getSettings().getWeightScale();
        // With no unit in the settings, labels fall back to the default weight unit.
        if (unit == null)
            unit = WeightUnit.defaultUnit();
        return Weight.fromUnitValue(value, unit).formatRounded(new SymbolFormatter(getContext()));
    }

    @Override
    public ChartData buildData(CalendarDate startDate, CalendarDate endDate) {
        PreferenceStorage preferenceStorage = new PreferenceStorage(getContext());
        int movingAverage = preferenceStorage.getWeightChartAverage();

        CalendarModel model = getCalendarModel();
        ChartData data = new ChartData();
        data.setColor(getCalendarModel().getSelectedFeature().getChartColor(!lightMode));
        // Loading starts movingAverage + 15 days before startDate, e.g. a 7-day average loads from
        // 22 days earlier, so the smoothed line already has history at the left edge.
        CalendarDate loadStart = startDate.plusDays((movingAverage + 15) * -1);
        CalendarDate loadEnd = endDate.plusDays(15);
        DayValueMap weights = model.getWeightSeries(loadStart, loadEnd);
        if (movingAverage > 0) {
            graph.setShowLineDots(false);
            // Smooth the series with a moving average over the configured number of days
            CalendarDate lastDate = weights.getLastDay();
            // If the loaded series has no last day, the average runs up to loadEnd instead.
            CalendarDate averageEnd = lastDate != null ? lastDate : loadEnd;
            weights = weights.computeMovingAverage(startDate.plusDays(-15), averageEnd, movingAverage);
        } else {
            graph.setShowLineDots(false);
        }
        data.setValueLine(new ValueLine(weights));
        float minValue = model.getMinWeight().getValue();
        float maxValue = model.getMaxWeight().getValue();
        // The step is a tenth of the weight range rounded to a whole number, with 1 as the floor:
        // 60 to 85 gives 2.5, rounded to 3; 60 to 64 gives 0.4, rounded to 0, then raised to 1.
        float step = Math.round((maxValue - minValue) / 10.0f);
        float valueStep = step < 1.0f ? 1.0f : step;
        graph.setValueStep(valueStep);
        data.setMinValue(minValue);
        data.setMaxValue(maxValue);
        data.setHighlights(getOneDayStripeGraph());
        return data;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
