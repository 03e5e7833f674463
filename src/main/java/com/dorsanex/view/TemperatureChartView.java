/*
 * Draws a temperature timeline chart with a round toggle button in the top-right corner that turns
 * a coverline trend on and off. The chart calls buildData, which loads temperatures from 30 days
 * before the range to 30 days after it. It also adds the one-day highlight stripes and a trend
 * line from buildStripes. buildStripes walks the same window day by day and cuts the readings into
 * cycles at each period start. For each finished cycle it stores a single peak value over the days
 * that cycle's readings cover. The coverline preference is read fresh from PreferenceStorage each
 * time, and the toggle writes it before restyling the button and invalidating the graph.
 */
package com.dorsanex.view;

import app.cycle.CalendarDate;
import app.cycle.DateRange;
import app.cycle.DateRangeValues;
import app.cycle.DayValueMap;
import app.cycle.Temperature;
import app.cycle.TemperatureUnit;
import app.cycle2.CalendarModel;
import app.cycle2.ValueSeries;
import app.data.PreferenceStorage;
import chart.ChartData;
import chart.ChartDataProvider;
import chart.TimelineChartView;
import chart.TrendLine;
import chart.ValueLine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorsanex.AppStrings;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

public class TemperatureChartView extends BaseGraphLayout implements ChartDataProvider {

    private TimelineChartView graph;
    private ImageButton toggleButton;
    private int accentColor;
    private boolean lightMode = false;

    public TemperatureChartView(Context context) {
        super(context);
        initGraph();
        initButton();
    }

    private TrendLine buildStripes(CalendarDate startDate, CalendarDate endDate, DayValueMap data) {
        // With the preference off, no series is ever created, so no readings are collected and the
        // returned trend line is empty.
        boolean showStrips = (new PreferenceStorage(getContext()).isShowBmtCoverline());
        // The walk spans 30 days on each side of the range, the same window buildData loads.
        CalendarDate date = startDate.plusDays(-30);
        CalendarDate lastDate = endDate.plusDays(30);
        DateRangeValues trendValues = new DateRangeValues();

        CalendarModel model = getCalendarModel();

        ValueSeries currentSeries = null;
        CalendarDate currentStart = null;
        while (date.isOnOrBefore(lastDate)) {
            boolean periodStart = model.isPeriodStart(date);
            // A series is closed and a new one begun at every period start and on the last day of
            // the walk, so the unfinished cycle at the end is stored too.
            if ((periodStart || date.equals(lastDate)) && showStrips) {
                // store finished series
                if (currentSeries != null) {
                    // When findPeakValue returns null, that cycle adds no range to the trend.
                    Float value = currentSeries.findPeakValue();
                    if (value != null) {
                        // Series keys are 1-based cycle days, so key 1 is currentStart itself:
                        // keys 3 to 20 map to currentStart + 2 through currentStart + 19.
                        CalendarDate from = currentStart.plusDays(currentSeries.getMinKey() - 1);
                        CalendarDate to = currentStart.plusDays(currentSeries.getMaxKey() - 1);
                        DateRange range = new DateRange(from, to);
                        trendValues.setValue(range, value);
                    }
                }
                // start new series
                if (model.getSettings().getTemperatureUnit() == TemperatureUnit.CELSIUS)
                    currentSeries = new ValueSeries(0.11f, 0.1f);
                else
                    currentSeries = new ValueSeries(0.2f, 0.1f);
            }
            // currentStart moves only after the old series has been stored above, so the stored
            // range is measured from the cycle that just ended.
            if (periodStart)
                currentStart = date;
            Float value = data.getValue(date);
            if (value != null) {
                // Readings before the first period start in the window are dropped, since there is
                // no cycle start to count from yet.
                if (currentStart != null && currentSeries != null) {
                    // The period start day is day 1, e.g. a reading three days after it is added
                    // as day 4.
                    int day = CalendarDate.daysBetween(currentStart, date) + 1;
                    currentSeries.addValue(day, value);
                }
            }
            date = date.nextDay();
        }

        return new TrendLine(trendValues);
    }

    private void initGraph() {
        // Same rule as the weight chart: the dark chart is used only when the system is in night
        // mode and the selected feature is dark themed.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO ||
                !getCalendarModel().getSelectedFeature().isDarkTheme())
            lightMode = true;
        graph = new TimelineChartView(getContext(), this,
                ((MainApplication) getContext().getApplicationContext()).getSessionTimer(), lightMode);
        graph.setMinValueMargin(1f);
        graph.setMaxValueMargin(1f);
        // Axis labels are placed every 0.2 units.
        graph.setValueStep(0.2f);
        addView(graph);
    }

    private void initButton() {
        toggleButton = new ImageButton(getContext());
        accentColor = getCalendarModel().getSelectedFeature().getAccentColor(getContext());
        float scale = getContext().getResources().getDisplayMetrics().density;
        // The button is 50 dp square with 5 dp top and right margins, e.g. 150 px and 15 px at
        // density 3.
        int size = (int) (50 * scale);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int padding = (int) (5 * scale);
        layoutParams.setMargins(0, padding, padding, 0);
        toggleButton.setImageResource(ResourceIds.coverline_icon);
        toggleButton.setLayoutParams(layoutParams);
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStorage preferenceStorage = new PreferenceStorage(getContext());
                // Flips the stored preference, and shows the help toast only when the coverline is
                // being turned on.
                if (preferenceStorage.isShowBmtCoverline())
                    preferenceStorage.setShowBmtCoverline(false);
                else {
                    preferenceStorage.setShowBmtCoverline(true);
                    showHelpToast();
                }
                // Redraws the chart and restyles the button so both reflect the new preference.
                updateViews();
            }
        });
        addView(toggleButton);
        updateButtonStyle();
    }

    private void refreshGraph() {
        graph.invalidate();
    }

    private void updateButtonStyle() {
        boolean showBmtCoverline = (new PreferenceStorage(getContext())).isShowBmtCoverline();
        // On: filled background tinted with the accent color and an untinted icon. Off: outline
        // background and icon both tinted with the accent.
        if (showBmtCoverline) {
            toggleButton.setBackgroundResource(ResourceIds.round_button_filled);
            toggleButton.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            toggleButton.setColorFilter(null);
            toggleButton.setImageResource(ResourceIds.coverline_icon);
        }
        else {
            toggleButton.setBackgroundResource(ResourceIds.round_button_outline);
            toggleButton.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            toggleButton.setColorFilter(accentColor);
            toggleButton.setImageResource(ResourceIds.coverline_icon);
        }
    }

    private void updateViews() {
        refreshGraph();
        updateButtonStyle();
    }

    private void showHelpToast() {
        String text = getContext().getString(AppStrings.coverline_help_line1) + "\n" +
                getContext().getString(AppStrings.coverline_help_line2) + "\n" +
                getContext().getString(AppStrings.coverline_help_line3);
        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public String formatLabel(float value) {
        TemperatureUnit unit = getCalendarModel().getSettings().getTemperatureUnit();
        // Without a unit in the settings, the raw float is shown as a plain number.
        if (unit != null)
            return Temperature.fromUnit(value, unit).formatWithSymbol(true);
        else
            return String.valueOf(value);
    }

    @Override
    public ChartData buildData(CalendarDate startDate, CalendarDate endDate) {
        CalendarModel model = getCalendarModel();
        graph.setShowLineDots(false);
        ChartData data = new ChartData();
        data.setColor(getCalendarModel().getSelectedFeature().getChartColor(!lightMode));
        DayValueMap temperatures =
                model.getTemperatureSeries(startDate.plusDays(-30), endDate.plusDays(30));
        data.setValueLine(new ValueLine(temperatures));
        data.setHighlights(getOneDayStripeGraph());
        data.setTrend(buildStripes(startDate, endDate, temperatures));
        // Axis bounds come from the model's minimum and maximum temperature, not from the loaded
        // readings.
        float defaultValue = model.getMinTemperature().getValue();
        float lastValue = model.getMaxTemperature().getValue();
        data.setMinValue(defaultValue);
        data.setMaxValue(lastValue);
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
