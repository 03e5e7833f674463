/*
 * Charts cycle and period lengths on a timeline. The constructor builds a TimelineChartView with
 * this layout as its data provider, so the chart pulls series through buildData and axis text
 * through formatLabel. Both series are rebuilt from the calendar model's cycle history on each
 * call. Every included range becomes a bar that starts on its first day, is maxDays days wide and
 * is as tall as its day count.
 */
package com.dorsanex.view;

import android.content.Context;
import android.content.res.Configuration;

import app.cycle.CalendarDate;
import app.cycle.DateRange;
import app.cycle.DateRangeValues;
import app.cycle.PregnancyPeriod;

import chart.ChartData;
import chart.ChartDataProvider;
import chart.Series;
import chart.TimelineChartView;

import com.dorsanex.AppStrings;
import com.dorsanex.MainApplication;

import java.util.List;

public class CycleGraphLayout extends BaseGraphLayout implements ChartDataProvider {

    private TimelineChartView graph;

    /**
     * Bar width in days, not a limit on the plotted value: a 28-day cycle starting on day D is
     * drawn from D to D plus 10 days, with height 28.
     */
    private int maxDays = 10;

    public CycleGraphLayout(Context context) {
        super(context);
        initGraph();
    }

    private void initGraph() {
        // The chart is light unless the system is in night mode and the app's dark theme setting
        // is on; with that setting off, light mode is forced even at night.
        boolean lightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO;
        if (!getCalendarModel().getColorSettings().isDarkThemeEnabled())
            lightMode = true;
        graph = new TimelineChartView(getContext(), this,
                ((MainApplication) getContext().getApplicationContext()).getChartStyle(), lightMode);
        graph.setMaxValueMargin(3);
        graph.setValueStep(3);
        addView(graph);
    }

    private Series getCyclesBarGraph() {
        DateRangeValues result = new DateRangeValues();
        List cycles = getCalendarModel().getCycleHistory().getCycles();
        // An empty history yields null, so buildData keeps its default maximum of 30 and adds no
        // cycle series.
        if (cycles.size() == 0)
            return null;
        // cycles overlapping a pregnancy are left out
        next_cycle: for (Object obj : cycles) {
            DateRange cycle = (DateRange) obj;
            DateRange count = new DateRange(cycle.getStart(),
                    cycle.getStart().plusDays(maxDays));
            PregnancyPeriod cyclePeriod = new PregnancyPeriod(cycle.getStart(),
                    cycle.getEnd());
            for (PregnancyPeriod p : (List<PregnancyPeriod>) getCalendarModel().getPregnancyPeriods()) {
                if (cyclePeriod.overlaps(p)) {
                    continue next_cycle;
                }
            }
            result.setValue(count, cycle.getDayCount());
        }
        Series graph = new Series(result);
        graph.setColor(getCalendarModel().getColorSettings()
                .getCycleColor(getContext()));
        return graph;
    }

    private Series getPeriodsBarGraph() {
        DateRangeValues result = new DateRangeValues();
        List periods = getCalendarModel().getCycleHistory().getPeriods();
        // Zero or one period gives null; the loop stops before the last period in the list, so
        // three periods give two bars.
        if (periods.size() <= 1)
            return null;
        for (int i = 0; i < periods.size() - 1; i++) {
            DateRange p = (DateRange) periods.get(i); {
                DateRange count = new DateRange(p.getStart(),
                        p.getStart().plusDays(maxDays));
                result.setValue(count, p.getDayCount());
            }
        }
        Series graph = new Series(result);
        graph.setColor(getCalendarModel().getColorSettings()
                .getPeriodColor(getContext()));
        return graph;
    }

    @Override
    public String formatLabel(float value) {
      // The float is truncated, so 27.9 reads as 27 followed by the localized days unit.
      return (int) value + " " + getContext().getString(AppStrings.days_unit);
    }

    @Override
    public ChartData buildData(CalendarDate first, CalendarDate last) {
        ChartData data = new ChartData();
        data.setMinValue(0);
        data.setMaxValue(30);
        Series s1 = getCyclesBarGraph();
        if (s1 != null) {
            try {
                data.setMaxValue(s1.getMaxValue());
            } catch (Exception e) {
            }
          data.addSeries(s1);
        }
        Series s2 = getPeriodsBarGraph();
        if (s2 != null)
            data.addSeries(s2);
        return data;
    }
}
