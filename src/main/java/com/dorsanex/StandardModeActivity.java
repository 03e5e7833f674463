/*
 * Shows a settings list with a switch and, on up navigation, moves the stored profile into
 * tracking mode when the switch was turned on during this visit. onCreate records whether tracking
 * was already active and whether an open pregnancy period exists. The adapter's switch listener
 * updates the selection and rebuilds the list. applyModeChange compares the selection with the
 * starting state before writing anything.
 */
package com.dorsanex;

import app.cycle.UserProfile;
import app.cycle.MemberLevel;
import app.cycle.Settings2;
import app.cycle.TrackingMode;
import app.cycle.SettingsItem;
import app.cycle2.CalendarModel;
import app.adapter.SettingsAdapter;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StandardModeActivity extends GenericAppCompatActivity {

	protected LinearLayoutManager layoutManager;
	private SettingsAdapter adapter;
	private RecyclerView itemList;
	/**
	 * True when the data store has an open pregnancy period; it is passed to every adapter
	 * rebuild.
	 */
	private boolean trackingAllowed;
	private boolean trackingSelected;
	/**
	 * trackingSelected and initialTracking both start false unless the profile is already in
	 * TRACKING mode.
	 */
	private boolean initialTracking;

	private void applyModeChange() {
		final CalendarModel calendarModel = getDataStore();
		// Only a change from off to on does any work; switching off, or making no change, just
		// closes the screen.
		if (trackingSelected != initialTracking) {
			if (trackingSelected) {
				Log.d("StandardModeActivity", "settings differ");
				if (calendarModel.hasPregnancies()) {
					calendarModel.deleteMenopause(calendarModel.getLatestPregnancy());
				}
				UserProfile profile = calendarModel.getProfile();
				Settings2 settings = calendarModel.getSettings();
				// Both forecast levels become PLUS when automatic backup email is on and ADVANCED
				// otherwise, and both ignore-cycle-length values copy the fertile window days.
				if (settings.getAutomaticBackupEmail()) {    
					profile.setPeriodForecast(MemberLevel.PLUS);
					profile.setFertilityForecast(MemberLevel.PLUS);
				}
				else {
					profile.setPeriodForecast(MemberLevel.ADVANCED);
					profile.setFertilityForecast(MemberLevel.ADVANCED);
				}
				profile.setPeriodIgnoreCycleLength(profile.getFertileWindowDays());
				profile.setFertilityIgnoreCycleLength(profile.getFertileWindowDays());
				profile.setApplicationMode(TrackingMode.TRACKING);
				// The four forecast fields are saved with saveProfileEntry and the mode separately
				// with saveProfileIfEnabled. Forecasts are then recalculated before the profile
				// and settings are stored in the model.
				calendarModel.saveProfileEntry(profile, new String[] {
						"periodForecast",
						"periodIgnoreCycleLength",
						"fertilityForecast",
						"fertilityIgnoreCycleLength"
				});
				calendarModel.saveProfileIfEnabled(profile, new String[] {"applicationMode"});
				getMainApp().getForecastHelper().recalculate();
				calendarModel.setProfile(profile);
				settings.setIntelligentAssistant(true);
				calendarModel.setSettings(settings, true);
			}
		}
		finish();
	}

	@Override
	public boolean onSupportNavigateUp() {
		applyModeChange();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final CalendarModel calendarModel = getDataStore();
		this.trackingAllowed = calendarModel.hasOpenPregnancyPeriod();
		if (calendarModel.getProfile().getApplicationMode()==TrackingMode.TRACKING) {
			this.trackingSelected = true;
			this.initialTracking = true;
		}
		setContentView(LayoutIds.standardModeLayout);
		Toolbar myToolbar = (Toolbar) findViewById(IdResources.toolbar);
		myToolbar.setTitle(AppStrings.standardModeTitle);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		itemList = findViewById(IdResources.itemList);

		adapter = new SettingsAdapter(StandardModeActivity.this, new SettingsAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(SettingsItem item) {
			}
		}, new SettingsAdapter.OnSwitchListener() {
			@Override
			public void onSwitchChanged(SettingsItem item, boolean checked) {
				trackingSelected = checked;
				adapter.rebuild(trackingAllowed, trackingSelected);
			}
		}
				);
		layoutManager = new LinearLayoutManager(this);
		itemList.setLayoutManager(layoutManager);
		itemList.setAdapter(adapter);
		adapter.rebuild(trackingAllowed, trackingSelected);
	}
}
