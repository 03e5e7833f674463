package com.dorsanex;

import app.cycle.CalendarDate;
import app.cycle.EventType;
import app.cycle.MemberLevel;
import app.cycle.SelectedDay;
import app.cycle.SettingsItem;
import app.cycle.TrackingMode;
import app.cycle.UserProfile;
import app.cycle2.CalendarModel;
import app.adapter.SettingsAdapter2;
import com.dorsanex.view.CalendarDayState;
import source.DataSource;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Switches the menopause mode on or off (NotificationAction.MENOPAUSE_MODE), the twin of
 * StandardModeActivity. On, the profile's mode becomes MENOPAUSE from the date of the last period;
 * off, the menopause records go and the mode is TRACKING again. The change is applied on Up.
 */
public class MenopauseModeActivity extends GenericAppCompatActivity {

	private SettingsAdapter2 adapter;
	private boolean hasMedicationSettings;
	private boolean menopauseSelected;
	private boolean initialMenopause;
	private SelectedDay day;

	private void applyModeChange() {
		final CalendarModel calendarModel = getDataStore();
		if (menopauseSelected != initialMenopause || menopauseSelected && !day.getDay().equals(calendarModel.getMenopauseDate())) {
			calendarModel.deleteMenopause(null);
			if (menopauseSelected) {
				calendarModel.addMenopause(day.getDay());
			}
		}
		if (menopauseSelected != initialMenopause) {
			UserProfile profile = calendarModel.getProfile();
			// The forecast levels as StandardModeActivity restores them: MENOPAUSE stops the forecast.
			MemberLevel level = menopauseSelected ? MemberLevel.MENOPAUSE
					: calendarModel.getSettings().getAutomaticBackupEmail() ? MemberLevel.PLUS : MemberLevel.ADVANCED;
			profile.setPeriodForecast(level);
			profile.setFertilityForecast(level);
			profile.setApplicationMode(menopauseSelected ? TrackingMode.MENOPAUSE : TrackingMode.TRACKING);
			calendarModel.saveProfileEntry(profile, new String[] {"periodForecast", "fertilityForecast"});
			calendarModel.saveProfileIfEnabled(profile, new String[] {"applicationMode"});
			getMainApp().getForecastHelper().recalculate();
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
		UserProfile profile = calendarModel.getProfile();
		// Birth-control reminders lock the switch (the types after BIRTH_CONTROL_HEADER).
		boolean birthControl = false;
		for (EventType type : EventType.getTrackedTypes()) {
			birthControl |= type == EventType.BIRTH_CONTROL_HEADER;
			hasMedicationSettings |= birthControl && DataSource.getNotificationTime(profile, type) > 0;
		}
		menopauseSelected = initialMenopause = calendarModel.isMenopause();
		CalendarDate date = calendarModel.getMenopauseDate();
		if (date == null) {
			date = calendarModel.getLastPeriodStart(CalendarDate.today());
		}
		day = new SelectedDay(date == null ? CalendarDate.today() : date);
		setContentView(LayoutIds.standardModeLayout);
		Toolbar myToolbar = (Toolbar) findViewById(IdResources.toolbar);
		myToolbar.setTitle(AppStrings.menopause_mode);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		RecyclerView itemList = findViewById(IdResources.itemList);
		adapter = new SettingsAdapter2(this, new SettingsAdapter2.OnItemClickListener() {
			@Override
			public void onItemClick(SettingsItem item) {
				if (item.action == SettingsItem.SettingsAction.MENOPAUSE_DATE) {
					CalendarDayState params = new CalendarDayState();
					params.setText(getString(AppStrings.menopauseDateLabel));
					params.setStartDay(day.getDay());
					startCalendarDateInput(params, 1);
				}
			}
		}, new SettingsAdapter2.OnSwitchChangeListener() {
			@Override
			public void onSwitchChanged(SettingsItem item, boolean value) {
				menopauseSelected = value;
				adapter.buildItems(hasMedicationSettings, menopauseSelected, day);
			}
		});
		itemList.setLayoutManager(new LinearLayoutManager(this));
		itemList.setAdapter(adapter);
		adapter.buildItems(hasMedicationSettings, menopauseSelected, day);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			day.setDay((CalendarDate) intent.getSerializableExtra("result_value"));
			adapter.buildItems(hasMedicationSettings, menopauseSelected, day);
		}
	}
}
