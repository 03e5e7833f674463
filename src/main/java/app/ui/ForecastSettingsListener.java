/*
 * Single-method callback contract whose implementers tell the two forecasts apart by the tag
 * passed with the values.
 */
package app.ui;

import com.dorsanex.view.PeriodInfo;

/**
 * Receives the forecast settings chosen on ForecastSettingsFragment, with the tag the screen was
 * opened with (PERIOD_FORECAST_TAG or FERTILITY_FORECAST_TAG).
 */
public interface ForecastSettingsListener {

    void saveForecastSettings(PeriodInfo periodInfo, String tag);

}
