/*
 * Draws the basal temperature chart. onCreate places a ChartView that receives this activity as
 * its data provider. The view then pulls points through getChartData, value text through
 * formatValue and its line colour through getLineColor, all backed by the shared DataController.
 * When stored data are restored, the chart is laid out and drawn again.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevia.R;
import com.dorsanex.chart.ChartData;
import com.dorsanex.chart.ChartDataProvider;
import com.dorsanex.chart.ChartView;
import com.dorsanex.data.DataController;
import com.dorsanex.model.DayDate;
import com.dorsanex.model.Temperature;
import com.dorsanex.model.TemperatureUnit;

public class BMTChartActivity extends GenericActivity implements ChartDataProvider {
	private ChartView chartView;
	
	@Override
	public final ChartData getChartData(DayDate start, DayDate end) {
		DataController settings = this.getController();
    	ChartData chartData = new ChartData();
    	// The window is widened by 15 days on each side, so for start day 100 and end day 130 the
    	// loop visits days 85 to 145 inclusive, 61 days.
    	DayDate currentDate = new DayDate(start);
    	currentDate.addDays(-15);
    	DayDate realEndDate = new DayDate(end);
    	realEndDate.addDays(15);
    	while (currentDate.getDayNumber() <= realEndDate.getDayNumber()) {
    		// A day with no recorded temperature adds no point but can still be marked.
    		Temperature record = settings.getTemperature(currentDate);
    		if (record != null) {
    			float value = record.getValue();
    			// currentDate is advanced in place, so each stored date must be a fresh copy or
    			// every entry would follow the loop to its last day.
    			chartData.addValue(new DayDate(currentDate), value);
    		}
    		if (settings.isPeriodDay(currentDate) || settings.isOvulationDay(currentDate) || settings.isFertileDay(currentDate)) {
    			chartData.addMarkedDay(new DayDate(currentDate));
    		}
    		currentDate.addDays(1);
    	}
    	
    	// The vertical range comes from the configured temperature limits, not from the recorded
    	// values.
    	float minTemperature = settings.getMinTemperature().getValue();
    	float maxTemperature = settings.getMaxTemperature().getValue();
    	chartData.setMinValue(minTemperature);
    	chartData.setMaxValue(maxTemperature);
    	return chartData;
	}

	@Override
	public final String formatValue(float value) {
		TemperatureUnit format = this.getController().getSettings().getTemperatureUnit();
		String output;
		// Without a configured unit the raw float is shown, so 36.6 becomes "36.6".
		if (format != null) {
			Temperature number = new Temperature(format);
			number.setValue(value);
			output = number.toDisplayString();
		} else {
			output = String.valueOf(value);
		}
		return output;
	}

	@Override
	protected final void onDataRestored() {
		super.onDataRestored();
		// requestLayout and invalidate make the view measure and draw again with the restored
		// data.
		this.chartView.requestLayout();
		this.chartView.invalidate();
	}

	@Override
	public final int getLineColor() {
		return this.getController().getTheme().getChartLineColor();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setupActivity(this);
    	this.setContentView(R.layout.chart);
    	this.updateTopBar(AppScreen.BMT_CHART);
        this.setTitle(AppEdition.getAppName(this) + " - " + this.getString(R.string.bmt_chart));
        chartView = new ChartView(this, this);
        chartView.setScale(1.0F);
        ViewGroup chartLayout = (ViewGroup) this.findViewById(R.id.chart_layout);
        chartLayout.addView(chartView);
        // In the pro edition the ad area is set to GONE, which also frees its space in the layout.
        if (AppEdition.isPro(this)) {
	        View adLayout = findViewById(R.id.ad_layout);
	        adLayout.setVisibility(View.GONE);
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
		if (AppEdition.hasAds(this))
			this.refreshAds();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
