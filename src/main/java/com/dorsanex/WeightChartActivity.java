/*
 * Shows the user's weight history as a line chart. The ChartView is created in onCreate with this
 * activity as its listener, and it calls back into buildSeries for the points and into formatLabel
 * for the axis text. buildSeries walks day by day over a range widened by 15 days at each end and
 * adds a point wherever a weight record exists. It tracks the minimum and maximum weights and
 * pushes a step size for the axis into the chart. The callbacks use chartView, so onCreate must
 * run before the chart asks for a series.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevia.R;
import com.dorsanex.chart.ChartListener;
import com.dorsanex.chart.ChartSeries;
import com.dorsanex.chart.ChartView;
import com.dorsanex.model.Day;
import com.dorsanex.model.Settings;
import com.dorsanex.model.WeightRecord;
import com.dorsanex.data.DataManager;

public class WeightChartActivity extends GenericActivity implements ChartListener {
    private ChartView chartView;

    @Override
    public final ChartSeries buildSeries(Day firstDay, Day lastDay) {
        DataManager dataManager = getController();
        ChartSeries series = new ChartSeries();
        Day currentDay = new Day(firstDay);
        // The walk starts 15 days before the requested first day and ends 15 days after the last
        // day, so records just outside the requested range are included too.
        currentDay.addDays(-15);
        Day lastDay2 = new Day(lastDay);
        lastDay2.addDays(15);

        // The bounds start from the first and last weight records, which must exist when the chart
        // asks for a series, and are widened by every weight added to the series.
        float firstWeight = dataManager.getFirstWeightRecord().getWeight();
        float lastWeight = dataManager.getLastWeightRecord().getWeight();
        float min = Math.min(firstWeight, lastWeight);
        float max = Math.max(firstWeight, lastWeight);

        // Days are compared by getIndex, and the loop includes lastDay2 itself.
        while (currentDay.getIndex() <= lastDay2.getIndex()) {
            WeightRecord currentRecord = dataManager.getWeightRecord(currentDay);
            if (currentRecord != null) {
                float weight = currentRecord.getWeight();
                min = Math.min(min, weight);
                max = Math.max(max, weight);
                // A fresh Day is stored for each point because currentDay keeps being advanced by
                // addDays.
                series.addPoint(new Day(currentDay), weight);
            }
            currentDay.addDays(1);
        }

        // Math.round of the double gives a whole number. For example, min 70 and max 95 give
        // 25/12.5=2, so the step is 2; a spread of 5 gives 0.4, which rounds to 0 and is then
        // raised to 1.
        float stepSize = Math.round((max - min) / 12.5);

        if (stepSize < 1) {
            stepSize = 1;
        }

        chartView.setStepSize(stepSize);
        series.setMin(min);
        series.setMax(max);
        return series;
    }

    @Override
    public final String formatLabel(float label) {
        // Falls back to the default settings when the current user has none.
        Settings settings = getController().getCurrentUser().getSettings();
        if (settings == null) {
            settings = Settings.defaultSettings();
        }
        // This WeightRecord is never stored; it only lends its formatting, under the user's
        // settings, to the axis value.
        WeightRecord dummyWeightRecord = new WeightRecord(settings);
        dummyWeightRecord.setWeight(label);
        return dummyWeightRecord.format(this);
    }

    @Override
    protected final void onDataRestored() {
        super.onDataRestored();
        // Asks the chart to measure and draw again once the data has been restored.
        chartView.requestLayout();
        chartView.invalidate();
    }

    @Override
    public final int showLanguageDialog() {
        // Returns the stored language index from the preferences.
        return getController().getPreferences().getLanguageIndex();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.chart);
        updateTopBar(Screen.WEIGHT_CHART);
        String appName = AppSettings.getAppName(this);
        // The title reads as the app name, a dash, then the weight string.
        setTitle(new StringBuilder(String.valueOf(appName)).append(" - ").append(getString(R.string.weight)).toString());
        // The chart is built in code, with this activity as both its context and its listener, and
        // is then added to chart_layout.
        chartView = new ChartView(this, this);
        chartView.setLineWidth(2.0f);
        ViewGroup chartLayout = (ViewGroup) findViewById(R.id.chart_layout);
        chartLayout.addView(chartView);
        // The ad area is removed from layout for ad-free installs.
        if (AppSettings.isAdFree(this)) {
            findViewById(R.id.ad_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ads are refreshed on destroy only when AppSettings reports that they need it.
        if (AppSettings.needsAdRefresh(this)) {
            refreshAds();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
