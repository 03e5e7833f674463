/*
 * Edits the daily multivitamin pill reminder time kept in UserSettings. reminderTime is the single
 * piece of state: 0 means off, and a positive value is a time handled by ReminderTimes.
 * refreshReminderViews redraws the checkbox and time field from it. The checkbox, the time picker
 * and the initial load each change reminderTime and then refresh. Nothing is stored until the save
 * action writes it, reschedules the reminder and closes the screen; the back arrow closes without
 * saving.
 */
package com.dorsanex;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.util.Calendar;

import util.DialogUtil;
import util.ReminderTimes;

import model.UserSettings;

public class MultivitaminPillNotificationActivity extends GenericAppCompatActivity {

  private CheckBox pillCheckBox;
  private TextInputEditText timeField;
  private TextInputLayout timeLayout;
  /**
   * 0 means no reminder; positive values are built and split with ReminderTimes.
   */
  private int reminderTime;

  /**
   * Checking the box starts from ReminderTimes' default time, not from any time picked earlier.
   */
  private void enableReminder() {
    reminderTime = ReminderTimes.getDefaultTime();
    refreshReminderViews();
  }

  private void disableReminder() {
    reminderTime = 0;
    refreshReminderViews();
  }

  /**
   * Lets refreshReminderViews detach the listener while it sets the checkbox itself.
   */
  private void setCheckListenerEnabled(boolean enabled) {
    if (enabled) {
      pillCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            enableReminder();
          } else {
            disableReminder();
          }
        }
      });
    } else {
      pillCheckBox.setOnCheckedChangeListener(null);
    }
  }

  private void loadReminderTime() {
    UserSettings u = getDataService().getUserSettings();
    reminderTime = u.getMultivitaminPillNotificationTime();
    refreshReminderViews();
  }

  private void refreshReminderViews() {
    // Without detaching, setChecked would fire the listener when the state changes; for example,
    // redrawing a loaded time would check the box, call enableReminder and overwrite the loaded
    // time with the default.
    setCheckListenerEnabled(false);
    if (reminderTime > 0) {
      pillCheckBox.setChecked(true);
      findViewById(R.id.reminder_time_container).setVisibility(View.VISIBLE);
      if (reminderTime > 0) {
        timeField.setText(DialogUtil.formatTime(this, reminderTime));
      } else {
        timeField.setText(R.string.not_set);
      }
    } else {
      pillCheckBox.setChecked(false);
      findViewById(R.id.reminder_time_container).setVisibility(View.GONE);
    }
    setCheckListenerEnabled(true);
  }

  @Override
  public boolean onSupportNavigateUp() {
    closeScreen();
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_multivitamin_pill_notification);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.multivitamin_pill_reminder);
    setSupportActionBar(toolbar);
    getSupportActionBar().r(true); // show back button

    pillCheckBox = (CheckBox) findViewById(R.id.reminder_checkbox);
    timeField = (TextInputEditText) findViewById(R.id.reminder_time_edit);
    timeLayout = (TextInputLayout) findViewById(R.id.reminder_time_layout);
    View.OnClickListener onClickTime = (view) -> {
      showTimePicker();
    };
    timeField.setOnClickListener(onClickTime);
    timeLayout.setEndIconOnClickListener(onClickTime);

    // Sets the views from the stored setting, so a stored 0 opens with the box unchecked and the
    // time row hidden.
    loadReminderTime();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_save, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_save) {
      saveReminderTime();
    }
    return super.onOptionsItemSelected(item);
  }

  public void closeScreen() {
    finish();
  }

  public void showTimePicker() {
    // Opens at the current wall-clock time when no reminder is set, otherwise at the stored
    // reminder's hour and minute.
    Calendar c = Calendar.getInstance();
    int hour = c.get(Calendar.HOUR_OF_DAY);
    int minute = c.get(Calendar.MINUTE);

    if (reminderTime > 0) {
      hour = ReminderTimes.getHour(reminderTime);
      minute = ReminderTimes.getMinute(reminderTime);
    }

    // Matches the picker's clock to the device's 12- or 24-hour setting.
    int clockFormat = DateFormat.is24HourFormat(this) ? TimeFormat.CLOCK_24H : TimeFormat.CLOCK_12H;
    final MaterialTimePicker picker = new MaterialTimePicker.Builder()
        .n(clockFormat)
        .o(R.string.select_time)
        .l(1) // MaterialTimePicker.INPUT_MODE_KEYBOARD
        .k(hour)
        .m(minute)
        .build();
    picker.N(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Rebuilds reminderTime from the two values the picker returns, then resyncs the checkbox
        // and time text through refreshReminderViews.
        reminderTime = ReminderTimes.toTime(picker.P(), picker.Q());
        refreshReminderViews();
      }
    });
    picker.show(getSupportFragmentManager(), "TIME_PICKER");
  }

  /**
   * An unchecked box saves 0 whatever reminderTime holds. Only the
   * multivitaminPillNotificationTime field is named in the save. After saving, the reminder
   * scheduler is asked to reschedule, listeners are told through onUserSettingsChanged, and the
   * activity finishes.
   */
  public void saveReminderTime() {
    UserSettings settings = getDataService().getUserSettings();
    if (pillCheckBox.isChecked()) {
      settings.setMultivitaminPillNotificationTime(reminderTime);
    } else {
      settings.setMultivitaminPillNotificationTime(0);
    }
    getDataService().saveUserSettings(settings, new String[] { "multivitaminPillNotificationTime" });
    getApplicationManager().getReminderScheduler().rescheduleMultivitaminPillReminder();
    getDataService().onUserSettingsChanged(settings);
    finish();
  }
}
