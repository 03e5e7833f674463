/*
 * Lets the user turn the ring insert and remove notification on or off, and edit its first insert
 * date, its time and two custom message texts. onCreate copies the stored profile into the fields.
 * Each edit method opens an input screen with its own request code, and onActivityResult uses that
 * code to put the returned value back into the matching field. Every change ends in
 * updateFieldVisibility, which redraws the values and shows them only while the checkbox is
 * checked. The profile is written only in saveAndClose; leaving through the up arrow drops all
 * edits.
 */
package com.dorsanex;

import app.cycle.CalendarDate;
import cycle.CycleSettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.view.DateInputConfig;
import com.dorsanex.view.TimeConfig;

import app.format.AppUtils;
import app.format.StringUtils;
import app.format.TimeUtils;

public class NuvaringNotificationActivity extends GenericAppCompatActivity {

	private CheckBox enabledCheckBox;

	private Button notificationTimeButton;

	private TextView messageTextView;

	private TextView removeMessageTextView;

	/**
	 * Starts as today when the notification is off, becomes null when the user unchecks, and is
	 * saved as null while disabled.
	 */
	private CalendarDate firstInsertDate;

	/**
	 * Holds the value from TimeUtils.currentMinutes() or from the time input screen; 0 or less is
	 * shown as not set.
	 */
	private int notificationHour;

	/**
	 * A blank value means the standard insert message is shown in its place.
	 */
	private String ownMessageText;

	private String ownRemoveMessageText;

	private Button firstDateButton;

	/**
	 * Fills the buttons and the quoted message previews from the fields, then shows or hides the
	 * whole settings block based only on the checkbox. When the box is unchecked the texts are not
	 * refreshed, because their rows are hidden.
	 */
	private void updateFieldVisibility() {
		if (enabledCheckBox.isChecked()) {
			if (firstInsertDate != null) {
				firstDateButton.setText(AppUtils.formatDateSystem(this, firstInsertDate));
			} else {
				firstDateButton.setText("");
			}
			if (notificationHour > 0) {
				notificationTimeButton.setText(AppUtils.formatTime(this, notificationHour));
			} else {
				notificationTimeButton.setText(AppStrings.not_set);
			}
			// A custom text that is blank falls back to the standard resource text, so the preview
			// is never empty.
			if (StringUtils.isBlank(ownMessageText)) {
				messageTextView.setText(StringUtils.quote(getString(AppStrings.nuvaring_insert_message)));
			} else {
				messageTextView.setText(StringUtils.quote(ownMessageText));
			}
			if (StringUtils.isBlank(ownRemoveMessageText)) {
				removeMessageTextView.setText(StringUtils.quote(getString(AppStrings.nuvaring_remove_message)));
			} else {
				removeMessageTextView.setText(StringUtils.quote(ownRemoveMessageText));
			}
			findViewById(IdResources.first_date_layout).setVisibility(View.VISIBLE);
			findViewById(IdResources.notification_time_layout).setVisibility(View.VISIBLE);
			findViewById(IdResources.message_section_label).setVisibility(View.VISIBLE);
			findViewById(IdResources.insert_message_label).setVisibility(View.VISIBLE);
			findViewById(IdResources.remove_message_label).setVisibility(View.VISIBLE);
			findViewById(IdResources.message_section_divider).setVisibility(View.VISIBLE);
			findViewById(IdResources.insert_message_layout).setVisibility(View.VISIBLE);
			findViewById(IdResources.remove_message_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(IdResources.first_date_layout).setVisibility(View.GONE);
			findViewById(IdResources.notification_time_layout).setVisibility(View.GONE);
			findViewById(IdResources.message_section_label).setVisibility(View.GONE);
			findViewById(IdResources.insert_message_label).setVisibility(View.GONE);
			findViewById(IdResources.remove_message_label).setVisibility(View.GONE);
			findViewById(IdResources.message_section_divider).setVisibility(View.GONE);
			findViewById(IdResources.insert_message_layout).setVisibility(View.GONE);
			findViewById(IdResources.remove_message_layout).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		cancelAndClose();
		return true;
	}

	/**
	 * Request code 1 makes onActivityResult read the result back as a CalendarDate.
	 */
	public void editFirstInsertDate(View view) {
		DateInputConfig state = new DateInputConfig();
		state.setTitle(getString(AppStrings.first_insert_date));
		state.setDate(firstInsertDate);
		startCalendarDateInput(state, 1);
	}

	/**
	 * Sends both the standard and the custom text. The screen returns the custom text under the
	 * same key, which request code 3 stores in ownMessageText.
	 */
	public void editInsertMessageText(View view) {
		Intent intent = new Intent(NotificationAction.MESSAGE_TEXT_INPUT
				.getClassName(this));
		intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(AppStrings.nuvaring_insert_message));
		intent.putExtra("OWN_MESSAGE_TEXT_VALUE", ownMessageText);
		startActivityForResult(intent, 3);
	}

	/**
	 * Request code 2 makes onActivityResult read the result back as an int time.
	 */
	public void editNotificationTime(View view) {
		Intent intent = new Intent(NotificationAction.TIME_INPUT.getClassName(this));
		TimeConfig config = new TimeConfig();
		config.setTitle(getString(AppStrings.time));
		config.setTime(notificationHour);
		intent.putExtra("params", config);
		startActivityForResult(intent, 2);
	}

	/**
	 * Uses the same message screen as the insert text; only request code 4 tells the two apart
	 * when the result returns.
	 */
	public void editRemoveMessageText(View view) {
		Intent intent = new Intent(NotificationAction.MESSAGE_TEXT_INPUT
				.getClassName(this));
		intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(AppStrings.nuvaring_remove_message));
		intent.putExtra("OWN_MESSAGE_TEXT_VALUE", ownRemoveMessageText);
		startActivityForResult(intent, 4);
	}

	public void cancelAndClose() {
		finish();
	}

	/**
	 * The custom texts are saved in both branches, so they are kept when the notification is
	 * turned off. Disabling stores time 0 and a null first date. The profile is set in memory, the
	 * four entries are persisted, and the scheduler is asked to reschedule before the screen
	 * closes.
	 */
	public void saveAndClose() {
		CycleSettings settings = getDataStore().getProfile();
		if (enabledCheckBox.isChecked()) {
			settings.setNuvaringNotificationTime(notificationHour);
			settings.setNuvaringFirstDate(firstInsertDate);
			settings.setOwnNuvaringInsertNotificationText(ownMessageText);
			settings.setOwnNuvaringRemoveNotificationText(ownRemoveMessageText);
		} else {
			settings.setOwnNuvaringInsertNotificationText(ownMessageText);
			settings.setOwnNuvaringRemoveNotificationText(ownRemoveMessageText);
			settings.setNuvaringNotificationTime(0);
			settings.setNuvaringFirstDate(null);
		}
		getDataStore().setProfile(settings);
		// These key names match the four setters above and name the profile entries to persist.
		getDataStore().saveProfileEntry(settings, 
				new String[]{"nuvaringNotificationTime",
				"nuvaringFirstDate",
				"ownNuvaringInsertNotificationText",
				"ownNuvaringRemoveNotificationText"});
		getMainApplication().getNotificationScheduler().reschedule();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result leaves every field as it was, but the views are still redrawn below.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				firstInsertDate = (CalendarDate) data.getSerializableExtra("result_value");
			} else if (requestCode == 2) {
				// A missing extra gives 0, which is shown as not set.
				notificationHour = data.getIntExtra("result_value", 0);
			} else if (requestCode == 3) {
				// A null or blank result brings back the standard insert message in the preview.
				ownMessageText = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
			} else if (requestCode == 4) {
				ownRemoveMessageText = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
			}
		}
		updateFieldVisibility();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(LayoutIds.nuvaring_notification);
		Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
		toolbar.setTitle(AppStrings.nuvaring);
		setSupportActionBar(toolbar);
		O().r(true);

		enabledCheckBox = (CheckBox) findViewById(IdResources.notification_enabled_checkbox);
		notificationTimeButton = (Button) findViewById(IdResources.notification_time_button);
		firstDateButton = (Button) findViewById(IdResources.first_date_button);
		messageTextView = (TextView) findViewById(IdResources.insert_message_text);
		removeMessageTextView = (TextView) findViewById(IdResources.remove_message_text);

		// The custom texts are loaded whether or not the notification is enabled, so unchecking
		// and saving does not erase them.
		CycleSettings settings = getDataStore().getProfile();
		ownMessageText = settings.getOwnNuvaringInsertNotificationText();
		ownRemoveMessageText = settings.getOwnNuvaringRemoveNotificationText();
		if (settings.isNuvaringNotificationEnabled()) {
			enabledCheckBox.setChecked(true);
			notificationHour = settings.getNuvaringNotificationTime();
			firstInsertDate = settings.getNuvaringFirstDate();
		} else {
			firstInsertDate = CalendarDate.today();
			notificationHour = 0;
		}

		// The listener is added only after setChecked(true) above, so loading the stored values
		// does not set off the reset below. Checking the box later replaces the date with today
		// and the time with the current time; unchecking clears both.
		enabledCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton btn, boolean checked) {
						if (checked) {
							firstInsertDate = CalendarDate.today();
							notificationHour = TimeUtils.currentMinutes();
						} else {
							firstInsertDate = null;
							notificationHour = 0;
						}
						updateFieldVisibility();
					}
				});
		// First draw of the fields and their visibility after loading.
		updateFieldVisibility();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuResources.save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the save item is handled here; every item still goes on to the superclass.
		if (item.getItemId() == IdResources.save_item) {
			saveAndClose();
		}
		return super.onOptionsItemSelected(item);
	}
}
