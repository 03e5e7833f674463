/*
 * Hosts a temperature chart and a toggle button in one relative layout, and serves as the chart's
 * own data provider. When the chart calls buildChartData, the view loads temperature records for
 * the requested span padded by 30 days on each side, adds the period-day stripe graph, and builds
 * average-temperature bands per cycle when the hint preference is on. The button flips that same
 * stored preference, restyles itself and redraws the chart. When a zoom listener has been set, it
 * is told each time the chart reports a zoom.
 */
package com.dorsanex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.material.snackbar.Snackbar;
import com.dorsanex.DrawableResources;
import com.dorsanex.MainApplication;
import com.dorsanex.StringRes;

import settings.UserPreferences;
import calendar.CalendarModel;
import calendar.TemperatureWindow;
import chart.ChartConfig;
import chart.ChartDataProvider;
import chart.ChartValueSource;
import chart.TemperatureBands;
import chart.TemperatureChart;
import chart.TemperatureZoomListener;
import model.CalendarDay;
import model.DateRange;
import model.TemperatureFormat;
import model.TemperatureRangeMap;
import model.TemperatureRecords;
import model.TemperatureUnit;

public class BMTChartView extends ChartView implements ChartDataProvider {

    /**
     * Decided once in setupChart and used both to build the chart and to pick chart colours in
     * buildChartData; nothing later recomputes it.
     */
    private boolean darkTheme = false;
    private ImageButton zoomButton;
    private int buttonColor;
    /**
     * Created in the constructor before any other method can run, so resetChart, setZoom and
     * refreshChart can use it without a null check.
     */
    private TemperatureChart chart;
    private TemperatureZoomListener temperatureZoomListener;

    public BMTChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The chart is added before the button, and RelativeLayout draws later children on top, so
        // the button sits over the chart's top-right corner.
        setupChart();
        setupZoomButton();
    }

    /**
     * Walks every day from 30 days before calendarDay to 30 days after end and splits the span at
     * each period start. Each segment's temperatures go into a TemperatureWindow keyed by cycle
     * day. When the next period start or the last day is reached, the finished window's average,
     * if it has one, is stored under the date range of its start and end cycle days. With hints
     * off no window is ever created, so the bands come back empty.
     */
    private TemperatureBands buildTemperatureData(CalendarDay calendarDay,
                                                  CalendarDay end, TemperatureRecords temperatureRecords) {
        boolean showHints = new UserPreferences(getContext()).isTemperatureHintEnabled();
        // The 30-day padding matches the range loaded in buildChartData, so the walk covers
        // exactly the days whose records were fetched.
        CalendarDay start = calendarDay.addDays(-30);
        CalendarDay to = end.addDays(30);
        TemperatureRangeMap temperatureRangeMap = new TemperatureRangeMap();
        CalendarDay periodStart = null;
        TemperatureWindow avgWindow = null;
        CalendarModel calendarModel = getCalendarModel();
        for (CalendarDay d = start; d.isBeforeOrEqual(to); d = d.nextDay()) {
            boolean startsFromPeriod = calendarModel.isPeriodStart(d);
            // Matching the last day as well flushes the segment that is still open when the loop
            // ends.
            if (startsFromPeriod || d.equals(to)) {
                if (showHints) {
                    // On the first period start in the span there is no earlier window to flush.
                    if (avgWindow != null) {
                        Float temp = avgWindow.getAverage();
                        if (temp != null) {
                            // Cycle days are 1-based, so subtracting one turns them into offsets
                            // from periodStart: a window from cycle day 3 to day 8 in a cycle
                            // starting on the 10th covers the 12th to the 17th.
                            DateRange window = new DateRange(periodStart.addDays(avgWindow
                                    .getStartDay() - 1), periodStart.addDays(avgWindow
                                    .getEndDay() - 1));
                            temperatureRangeMap.put(window, temp);
                        }
                    }
                    // A new window is started for each segment, and its parameters depend on the
                    // user's temperature unit.
                    if (calendarModel.getUserSettings().getTemperatureUnit() == TemperatureUnit.CELSIUS) {
                        avgWindow = new TemperatureWindow(0.11f, 0.1f); //0.2f / 1.8f = 0.11f
                    } else {
                        avgWindow = new TemperatureWindow(0.2f, 0.1f);
                    }
                }
            }
            // periodStart changes only after the flush above, because the flush still needs the
            // previous segment's start to turn its cycle days into dates.
            if (startsFromPeriod)
                periodStart = d;
            Float temp = temperatureRecords.getTemperature(d);
            // Days before the first period start in the span have no cycle day and are skipped, as
            // are days with no reading.
            if (temp != null && periodStart != null && avgWindow != null) {
                // Adding one makes the period start itself cycle day 1.
                avgWindow.addValue(CalendarDay.daysBetween(periodStart, d) + 1, temp);
            }
        }
        TemperatureBands temperatureBands = new TemperatureBands(temperatureRangeMap);
        return temperatureBands;
    }

    private void setupChart() {
        int orientation = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        // darkTheme is set from the system night-mode bits together with the app's light-theme
        // display setting.
        if (orientation == Configuration.UI_MODE_NIGHT_NO)
            darkTheme = true;
        else if (!getCalendarModel().getDisplaySettings().isLightTheme())
            darkTheme = true;
        chart = new TemperatureChart(getContext(), this, ((MainApplication) getContext().getApplicationContext()).getChartSettings(), darkTheme);
        // Pads the value axis by 1.0 below the minimum and above the maximum, and steps it in
        // units of 0.2.
        chart.setMinValueMargin(1.0f);
        chart.setMaxValueMargin(1.0f);
        chart.setValueStep(0.2f);
        chart.setFirstWeekDay(getCalendarModel().getFirstWeekDay());
        addView(chart);
    }

    private void setupZoomButton() {
        zoomButton = new ImageButton(getContext());
        // The accent colour is read once and kept in buttonColor for every later call to
        // updateButtonStyle.
        buttonColor = getCalendarModel().getDisplaySettings().getAccentColor(getContext());
        float scale = getContext().getResources().getDisplayMetrics().density;
        // 50 dp and 5 dp are turned into pixels with the screen density; a density of 2.0 gives a
        // 100 px button with a 10 px margin.
        int buttonSize = (int) (50 * scale);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                buttonSize, buttonSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        int margin = (int) (5 * scale);
        layoutParams.setMargins(0, margin, margin, 0);
        zoomButton.setImageResource(DrawableResources.temperatureButtonIcon);
        zoomButton.setLayoutParams(layoutParams);
        // Flips the stored hint preference. The explanatory snackbar appears only when hints are
        // switched on. Afterwards the chart is redrawn and the button is restyled for the new
        // state.
        zoomButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserPreferences userPreferences = new UserPreferences(getContext());
                if (userPreferences.isTemperatureHintEnabled()) {
                    userPreferences.setTemperatureHintEnabled(false);
                } else {
                    userPreferences.setTemperatureHintEnabled(true);
                    showHint();
                }
                refreshControls();
            }
        });
        addView(zoomButton);
        // Styles the new button to match the preference as it is already stored.
        updateButtonStyle();
    }

    /**
     * Reads the first week day again so that a changed setting takes effect on the next redraw.
     */
    private void refreshChart() {
        chart.setFirstWeekDay(getCalendarModel().getFirstWeekDay());
        chart.invalidate();
    }

    /**
     * Both states tint the background with the accent colour. They differ in the background
     * drawable used and in the icon tint: the icon is left untinted when hints are on and tinted
     * with the accent colour when they are off.
     */
    private void updateButtonStyle() {
        UserPreferences userPreferences = new UserPreferences(getContext());
        if (userPreferences.isTemperatureHintEnabled()) {
            zoomButton.setBackgroundResource(DrawableResources.temperatureButtonBackgroundOn);
            zoomButton.getBackground().setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
            zoomButton.setColorFilter(null);
            zoomButton.setImageResource(DrawableResources.temperatureButtonIcon);
        } else {
            zoomButton.setBackgroundResource(DrawableResources.temperatureButtonBackgroundOff);
            zoomButton.getBackground().setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
            zoomButton.setColorFilter(buttonColor);
            zoomButton.setImageResource(DrawableResources.temperatureButtonIcon);
        }
    }

    private void refreshControls() {
        refreshChart();
        updateButtonStyle();
    }

    private void showHint() {
        // Joins three hint strings with newlines into a single long-duration snackbar anchored to
        // this view.
        Snackbar mySnackbar = Snackbar.make(BMTChartView.this, getContext().getString(
                StringRes.temperatureHint1)+"\n"+getContext().getString(
                StringRes.temperatureHint2)+"\n"+getContext().getString(
                StringRes.temperatureHint3), Snackbar.LENGTH_LONG);
        mySnackbar.k0(20);
        mySnackbar.V();
    }

    @Override
    public String formatValue(float value) {
        TemperatureUnit temperatureUnit = getCalendarModel().getUserSettings().getTemperatureUnit();
        if (temperatureUnit != null) {
            return TemperatureFormat.create(value, temperatureUnit).format(true);
        } else {
            return String.valueOf(value);
        }
    }

    @Override
    public void onChartZoomed() {
        if (temperatureZoomListener != null) {
            temperatureZoomListener.onZoom();
        }
    }

    @Override
    public ChartConfig buildChartData(CalendarDay startDate, CalendarDay endDate) {
        CalendarModel calendarModel = getCalendarModel();
        chart.setShowLineDots(true);
        ChartConfig chartConfiguration = new ChartConfig();
        chartConfiguration.setColors(getCalendarModel().getDisplaySettings().getChartColors(darkTheme));
        // The same padded record set feeds both the plotted values and the band calculation.
        TemperatureRecords temperatureRecords = calendarModel.getTemperatures(startDate.addDays(-30), endDate.addDays(30));
        chartConfiguration.setValueSource(new ChartValueSource(temperatureRecords));
        chartConfiguration.setStripeGraph(getOneDayStripeGraph());
        TemperatureBands temperatureBands = buildTemperatureData(startDate, endDate, temperatureRecords);
        chartConfiguration.setBands(temperatureBands);
        // The axis limits come from the model's overall minimum and maximum temperature, not from
        // the records in this range.
        float min = calendarModel.getMinTemperature().getValue();
        float max = calendarModel.getMaxTemperature().getValue();
        chartConfiguration.setMinValue(min);
        chartConfiguration.setMaxValue(max);
        return chartConfiguration;
    }

    public void resetChart() {
        chart.reset();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setTemperatureZoomListener(TemperatureZoomListener
                                                   listener) {
        // Stored for onChartZoomed, which does nothing while this is null.
        this.temperatureZoomListener = listener;
    }

    public void setZoom(int zoom) {
        chart.setZoom(zoom);
    }
}
