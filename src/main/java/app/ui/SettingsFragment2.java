/*
 * Lists the cycle settings and opens an editor for whichever row is tapped. Each length row copies
 * its current profile value into a ReportRow with fixed bounds and hands it to a
 * DecimalValueInputFragment. The two forecast rows copy several profile values into a DayStats for
 * a ForecastSettingsFragment. showScreen then places the editor either in the settings host
 * activity or in the main activity's tab, while the numbering row starts a separate activity
 * instead.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.adapter.PredictionAdapter;
import app.cycle.CycleSetting;
import app.cycle.UserProfile;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.NotificationAction;
import com.dorsanex.SettingsHostActivity;
import com.dorsanex.view.DayStats;
import com.dorsanex.view.ReportRow;

public class SettingsFragment2 extends BaseFragment {
    private ListView listView;
    private PredictionAdapter adapter;

    /**
     * Cycle length bounds are 15 and 365, passed as the start and end index, with the profile's
     * current value as the count.
     */
    private void openCycleLengthDialog() {
        UserProfile profile = getCalendarModel().getProfile();
        ReportRow reportRow = new ReportRow();
        reportRow.setName(getString(AppStrings.cycle_length));
        reportRow.setStartIndex(15);
        reportRow.setEndIndex(365);
        reportRow.setCount(profile.getCycleLength());
        BaseFragment f = new DecimalValueInputFragment();
        // The same tag string is given both to the editor and to showScreen.
        f.showDecimalInput(reportRow, "CYCLE_LENGTH_TAG");

        showScreen(f, "CYCLE_LENGTH_TAG");
    }

    private void openLutealLengthDialog() {
        UserProfile profile = getCalendarModel().getProfile();
        ReportRow reportRow = new ReportRow();
        reportRow.setName(getString(AppStrings.luteal_phase_length));
        // Bounds are 8 to 20; this is the only length editor that also gets a description text.
        reportRow.setStartIndex(8);
        reportRow.setEndIndex(20);
        reportRow.setCount(profile.getLutealPhaseLength());
        reportRow.setDescription(getString(AppStrings.luteal_phase_length_description));
        BaseFragment f = new DecimalValueInputFragment();
        f.showDecimalInput(reportRow, "LUTEAL_LENGTH_TAG");

        showScreen(f, "LUTEAL_LENGTH_TAG");
    }

    private void openPeriodLengthDialog() {
        UserProfile profile = getCalendarModel().getProfile();
        ReportRow reportRow = new ReportRow();
        reportRow.setName(getString(AppStrings.period_length));
        // Bounds are 2 to 50 for the period length.
        reportRow.setStartIndex(2);
        reportRow.setEndIndex(50);
        reportRow.setCount(profile.getPeriodLength());
        BaseFragment f = new DecimalValueInputFragment();
        f.showDecimalInput(reportRow, "PERIOD_LENGTH_TAG");

        showScreen(f, "PERIOD_LENGTH_TAG");
    }

    private void openPeriodForecastDialog() {
        UserProfile profile = getCalendarModel().getProfile();
        DayStats dayStats = new DayStats();
        // The title string and a layout id go in through setCount and setOffset. The profile's
        // forecast mode, ignore-cycle-length value, fertile window days and last-months value fill
        // the remaining fields.
        dayStats.setCount(AppStrings.period_forecast);
        dayStats.setOffset(LayoutIds.period_forecast);
        dayStats.setPeriod(profile.getPeriodForecast());
        dayStats.setStartDay(profile.getPeriodIgnoreCycleLength());
        dayStats.setEndDay(profile.getFertileWindowDays());
        dayStats.setShift(profile.getPeriodForecastLastMonths());
        BaseFragment f = new ForecastSettingsFragment();
        f.showForecastSettings(dayStats, "PERIOD_FORECAST_TAG");

        showScreen(f, "PERIOD_FORECAST_TAG");
    }

    private void openFertilityForecastDialog() {
        UserProfile profile = getCalendarModel().getProfile();
        DayStats dayStats = new DayStats();
        dayStats.setCount(AppStrings.fertility_forecast);
        dayStats.setOffset(LayoutIds.fertility_forecast);
        dayStats.setPeriod(profile.getFertilityForecast());
        dayStats.setStartDay(profile.getFertilityIgnoreCycleLength());
        dayStats.setEndDay(profile.getFertileWindowDays());
        // Differs from the period forecast only in using the fertility values and in setting flags
        // to 1.
        dayStats.setFlags(1);
        dayStats.setShift(profile.getFertilityForecastLastMonths());
        BaseFragment f = new ForecastSettingsFragment();
        f.showForecastSettings(dayStats, "FERTILITY_FORECAST_TAG");

        showScreen(f, "FERTILITY_FORECAST_TAG");
    }

    private void openCycleNumbering() {
        // The cycle settings screen is ShowHideSettingActivity; the extra tells it to show only
        // its numbering option.
        Intent intent = new Intent(NotificationAction.SHOW_HIDE_SETTING.getAction(getContext()));
        intent.putExtra("showOnlyCycleDayNumbering", true);
        // Request code 1001 is returned with any result from the launched activity.
        startActivityForResult(intent, 1001);
    }

    /**
     * Shows an input screen: in the settings tab of the main screen, or in the portrait settings
     * host.
     */
    private void showScreen(Fragment f, String tag) {
        // Any host other than SettingsHostActivity is treated as the main activity.
        if (getActivity() instanceof SettingsHostActivity) {
            ((SettingsHostActivity) getActivity()).showFragment(f, tag);
        } else {
            getMainActivity().showTabFragment(f, tag);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.cycle_settings, container, false);
        setHasOptionsMenu(true);
        rootView = v;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(IdResources.main_layout).setBackgroundColor(getResources().getColor(ColorResources.background));

        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.cycle_settings);
        getAppActivity().setSupportActionBar(toolbar);
        getAppActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView)view.findViewById(IdResources.list_view);
        // Zero divider height removes the gaps between setting rows.
        listView.setDividerHeight(0);
        adapter = new PredictionAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are CycleSetting values from PredictionAdapter, compared by identity; a row
                // that matches none of the six cases does nothing.
                CycleSetting item = (CycleSetting)adapterView.getItemAtPosition(i);
               if (item == CycleSetting.CYCLE_LENGTH) {
                    openCycleLengthDialog();
               } else if (item == CycleSetting.PERIOD_LENGTH) {
                    openPeriodLengthDialog();
              } else if (item == CycleSetting.LUTEAL_PHASE_LENGTH) {
                   openLutealLengthDialog();
               } else if (item == CycleSetting.PERIOD_FORECAST) {
                    openPeriodForecastDialog();
                } else if (item == CycleSetting.FERTILITY_FORECAST) {
                   openFertilityForecastDialog();
                } else if (item == CycleSetting.CYCLE_DAY_NUMBERING) {
                   openCycleNumbering();
                }
            }
        });
    }
}
