/*
 * Edits the ovulation notification: its time, how many days ahead to notify (0–100), and three
 * custom texts for the today, tomorrow and in-X-days cases. There is no separate enabled flag. A
 * time above 0 means enabled, and updateViews sets the checkbox and the visibility of the settings
 * from notificationTime. The edit methods open input screens with request codes 1–3, and
 * onActivityResult writes the results back into the fields and redraws. saveAndClose copies the
 * fields into the profile, persists five entries and reschedules notifications.
 */
package com.dorsanex;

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

import com.dorsanex.view.NumberInputConfig;
import com.dorsanex.view.TimeConfig;

import app.format.AppUtils;
import app.format.StringUtils;
import app.format.TimeUtils;

public class OvulationNotificationActivity extends GenericAppCompatActivity {

	private CheckBox enabledCheckBox;

	private Button notificationTimeButton;

	private Button daysBeforeButton;

	private TextView messageTextView;

	/**
	 * Also stands in for the enabled state: any value above 0 checks the box in updateViews.
	 */
	private int notificationTime;

	/**
	 * Chooses which of the three message slots is shown and edited: 0 is today, 1 is tomorrow, and
	 * anything higher is in X days.
	 */
	private int daysBefore;

	/**
	 * This field and the two below hold custom texts; a blank one means the standard resource text
	 * is shown.
	 */
	private String todayMessageText;

	private String tomorrowMessageText;

	private String inXDaysMessageText;

	/**
	 * Checking the box starts from the current time and 0 days. A nonzero time keeps the box
	 * checked when updateViews sets it again from the fields.
	 */
	private void setDefaultNotification() {
		notificationTime = TimeUtils.currentMinutes();
		daysBefore = 0;
		updateViews();
	}

	/**
	 * A time of 0 makes updateViews uncheck the box and hide the settings.
	 */
	private void clearNotification() {
		notificationTime = 0;
		daysBefore = 0;
		updateViews();
	}

	/**
	 * While the listener is attached, user toggles reach setDefaultNotification or
	 * clearNotification. updateViews removes it before changing the box and attaches it again at
	 * the end.
	 */
	private void updateCheckListener(boolean active) {
		if (active) {
			enabledCheckBox.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton btn, boolean checked) {
							if (checked) {
								setDefaultNotification();
							} else {
								clearNotification();
							}
						}
					});
		} else {
			enabledCheckBox.setOnCheckedChangeListener(null);
		}
	}

	/**
	 * Reads the stored values into the fields, then draws them. The checkbox state comes only from
	 * the stored time.
	 */
	private void loadSettings() {
		CycleSettings settings = getDataStore().getProfile();
		notificationTime = settings.getOvulationNotificationTime();
		daysBefore = settings.getOvulationNotificationDaysBefore();
		todayMessageText = settings.getOwnOvulationTodayNotificationText();
		tomorrowMessageText = settings.getOwnOvulationTomorrowNotificationText();
		inXDaysMessageText = settings.getOwnOvulationInXNotificationText();
		updateViews();
	}

	private void updateViews() {
		// the listener is detached so that setting the checkbox here does not reset the values
		updateCheckListener(false);
		if (notificationTime > 0) {
			enabledCheckBox.setChecked(true);
			findViewById(IdResources.ovulation_settings_layout).setVisibility(View.VISIBLE);
			if (notificationTime > 0) {
				notificationTimeButton.setText(AppUtils.formatTime(this, notificationTime));
			} else {
				notificationTimeButton.setText(AppStrings.not_set);
			}
			// Example: daysBefore 3 gives the label "3 " followed by the days string.
			daysBeforeButton.setText(daysBefore + " " + getString(AppStrings.days));
			// The message slot follows daysBefore, the same way editMessageText and
			// onActivityResult choose it.
			if (daysBefore == 0) {
				if (StringUtils.isBlank(todayMessageText)) {
					messageTextView.setText(StringUtils.quote(getString(AppStrings.ovulation_today_message)));
				} else {
					messageTextView.setText(StringUtils.quote(todayMessageText));
				}
			} else if (daysBefore == 1) {
				if (StringUtils.isBlank(tomorrowMessageText)) {
					messageTextView.setText(StringUtils.quote(getString(AppStrings.ovulation_tomorrow_message)));
				} else {
					messageTextView.setText(StringUtils.quote(tomorrowMessageText));
				}
			} else {
				if (StringUtils.isBlank(inXDaysMessageText)) {
					// Example: with daysBefore 5, each " X " in the standard text becomes " 5 ".
					// An X without a space on each side is left as it is.
					messageTextView.setText(StringUtils.quote(getString(AppStrings.ovulation_in_x_days_message).replace(" X ", " " + daysBefore + " ")));
				} else {
					messageTextView.setText(StringUtils.quote(inXDaysMessageText));
				}
			}
		} else {
			enabledCheckBox.setChecked(false);
			findViewById(IdResources.ovulation_settings_layout).setVisibility(View.GONE);
		}
		updateCheckListener(true);
	}

	@Override
	public boolean onSupportNavigateUp() {
		cancelAndClose();
		return true;
	}

	/**
	 * Limits the value to 0–100; request code 2 sends the result to daysBefore.
	 */
	public void editDaysBefore(View view) {
		NumberInputConfig state = new NumberInputConfig();
		state.setTitle(getString(AppStrings.days_before));
		state.setMinValue(0);
		state.setMaxValue(100);
		state.setValue(daysBefore);
		startDecimalValueInput(state, 2);
	}

	/**
	 * The text edited depends on the current daysBefore. Changing the days between 1 and a higher
	 * value later switches to a different slot, and the text edited now stays in its own slot.
	 */
	public void editMessageText(View view) {
		Intent intent = new Intent(NotificationAction.MESSAGE_TEXT_INPUT
				.getClassName(this));
		String standardText;
		String ownText;
		if (daysBefore == 0) {
			standardText = getString(AppStrings.ovulation_today_message);
			ownText = todayMessageText;
		} else if (daysBefore == 1) {
			standardText = getString(AppStrings.ovulation_tomorrow_message);
			ownText = tomorrowMessageText;
		} else {
			// Gives the input screen the same X substitution the preview uses, so the standard
			// text shows the real day count.
			standardText = getString(AppStrings.ovulation_in_x_days_message).replace(" X ", " " + daysBefore + " ");
			ownText = inXDaysMessageText;
		}
		intent.putExtra("STANDARD_MESSAGE_TEXT_VALUE", standardText);
		intent.putExtra("OWN_MESSAGE_TEXT_VALUE", ownText);
		startActivityForResult(intent, 3);
	}

	public void editNotificationTime(View view) {
		Intent intent = new Intent(NotificationAction.TIME_INPUT.getClassName(this));
		TimeConfig config = new TimeConfig();
		config.setTitle(getString(AppStrings.time));
		config.setTime(notificationTime);
		intent.putExtra("params", config);
		startActivityForResult(intent, 1);
	}

	public void cancelAndClose() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result redraws here; a cancelled result leaves both the fields and the views
		// as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				notificationTime = data.getIntExtra("result_value", 0);
			} else if (requestCode == 2) {
				daysBefore = data.getIntExtra("result_value", 0);
			} else if (requestCode == 3) {
				// The returned text goes into the slot chosen by daysBefore at the moment the
				// result arrives.
				String ownText = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
				if (daysBefore == 0) {
					todayMessageText = ownText;
				} else if (daysBefore == 1) {
					tomorrowMessageText = ownText;
				} else {
					inXDaysMessageText = ownText;
				}
			}
			updateViews();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(LayoutIds.ovulation_notification);
		Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
		toolbar.setTitle(AppStrings.ovulation_notification);
		setSupportActionBar(toolbar);
		O().r(true);

		enabledCheckBox = (CheckBox) findViewById(IdResources.notification_enabled_checkbox);
		notificationTimeButton = (Button) findViewById(IdResources.notification_time_button);
		daysBeforeButton = (Button) findViewById(IdResources.days_before_button);
		messageTextView = (TextView) findViewById(IdResources.ovulation_message_text);
		loadSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuResources.save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == IdResources.save_item) {
			saveAndClose();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * When disabled, the time and the days are stored as 0, but all three custom texts are kept.
	 * The five keys below name the entries to persist, and rescheduling applies the new values
	 * before the screen closes.
	 */
	public void saveAndClose() {
		CycleSettings settings = getDataStore().getProfile();
		if (enabledCheckBox.isChecked()) {
			settings.setOvulationNotificationTime(notificationTime);
			settings.setOvulationNotificationDaysBefore(daysBefore);
			settings.setOwnOvulationTodayNotificationText(todayMessageText);
			settings.setOwnOvulationTomorrowNotificationText(tomorrowMessageText);
			settings.setOwnOvulationInXNotificationText(inXDaysMessageText);
		} else {
			settings.setOvulationNotificationTime(0);
			settings.setOvulationNotificationDaysBefore(0);
			settings.setOwnOvulationTodayNotificationText(todayMessageText);
			settings.setOwnOvulationTomorrowNotificationText(tomorrowMessageText);
			settings.setOwnOvulationInXNotificationText(inXDaysMessageText);
		}
		getDataStore().setProfile(settings);
		getDataStore().saveProfileEntry(settings, 
				new String[]{"ovulationNotificationTime",
				"ovulationNotificationDaysBefore",
				"ownOvulationTodayNotificationText",
				"ownOvulationInXNotificationText",
				"ownOvulationTomorrowNotificationText"});
		getMainApplication().getNotificationScheduler().reschedule();
		finish();
	}
}
