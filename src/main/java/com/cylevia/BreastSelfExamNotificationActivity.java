/*
 * Lets the user turn a breast self-exam reminder on or off and choose when it fires. A reminder
 * has a time of day plus either a number of days after the period or a fixed day of the month.
 * onCreate builds the views, loads Settings from the data service into them, and hooks the
 * checkbox and both radio buttons to updateVisibility, which shows only the controls that apply.
 * saveSettings reads the widgets back into the same Settings object, writes it through
 * updateSettings and closes the screen. Of the two schedule fields, at most one is saved non-zero
 * and the other is stored as 0.
 */
package com.cylevia;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.proactiveapp.decimalpicker.DecimalPicker;
import com.dorsanex.GenericAppCompatActivity;
import com.dorsanex.model.Settings;
import com.dorsanex.util.TimeUtil;

public class BreastSelfExamNotificationActivity extends GenericAppCompatActivity {

    private CheckBox notificationCheckBox;
    private TimePicker notificationTimePicker;
    private RadioButton daysAfterRadioButton;
    private RadioButton dayOfMonthRadioButton;
    /**
     * Pickers for the two schedule modes. onCreate limits them to 1..15 days after the period and
     * to days 1..31 of the month.
     */
    private DecimalPicker daysAfterPicker;
    private DecimalPicker dayOfMonthPicker;

    /**
     * Recomputes visibility from the current checked states rather than from a listener argument,
     * so onCreate and every listener can call it the same way. With the checkbox off, everything
     * below it is hidden whatever the radio state. With it on, the time controls and both radio
     * buttons show, and only the picker for the checked mode is visible.
     */
    private void updateVisibility() {
        if (notificationCheckBox.isChecked()) {
            daysAfterRadioButton.setVisibility(View.VISIBLE);
            dayOfMonthRadioButton.setVisibility(View.VISIBLE);

            notificationTimePicker.setVisibility(View.VISIBLE);
            findViewById(R.id.notification_time_textview).setVisibility(View.VISIBLE);

            if (daysAfterRadioButton.isChecked()) {
                findViewById(R.id.days_after_textview).setVisibility(View.VISIBLE);
                daysAfterPicker.setVisibility(View.VISIBLE);

                findViewById(R.id.day_of_month_textview).setVisibility(View.GONE);
                dayOfMonthPicker.setVisibility(View.GONE);
            }

            if (dayOfMonthRadioButton.isChecked()) {
                findViewById(R.id.days_after_textview).setVisibility(View.GONE);
                daysAfterPicker.setVisibility(View.GONE);

                findViewById(R.id.day_of_month_textview).setVisibility(View.VISIBLE);
                dayOfMonthPicker.setVisibility(View.VISIBLE);
            }
        } else {
            daysAfterRadioButton.setVisibility(View.GONE);
            dayOfMonthRadioButton.setVisibility(View.GONE);

            notificationTimePicker.setVisibility(View.GONE);
            findViewById(R.id.notification_time_textview).setVisibility(View.GONE);

            findViewById(R.id.days_after_textview).setVisibility(View.GONE);
            daysAfterPicker.setVisibility(View.GONE);

            findViewById(R.id.day_of_month_textview).setVisibility(View.GONE);
            dayOfMonthPicker.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the screen and returns true.
     */
    @Override
    public boolean b() {
        close();
        return true;
    }

    @Override
    public boolean e() {
        return true;
    }

    public void close() {
        this.finish();
    }

    /**
     * Reads the widgets directly rather than any cached copy, so what is saved is exactly what the
     * screen shows when Save is pressed.
     */
    public void saveSettings() {
        Settings settings = this.getDataService().getSettings();
        if (notificationCheckBox.isChecked()) {
            // Clearing focus first commits an entry still being typed into the picker's text
            // field, so the hour and minute read below include it.
            notificationTimePicker.clearFocus();
            settings.setBreastSelfExamNotificationTime(TimeUtil.toTime(notificationTimePicker.getCurrentHour(),
                    notificationTimePicker.getCurrentMinute()));

            // Choosing one mode writes 0 to the other, so a 0 in a schedule field means that mode
            // is unused. onCreate relies on this when it decides which radio button to check.
            if (daysAfterRadioButton.isChecked()) {
                // The cast to int drops any fractional part of the picker value.
                settings.setBreastSelfExamDaysAfterPeriod((int)daysAfterPicker.getValue());
                settings.setBreastSelfExamDayOfMonth(0);
            }
            if (dayOfMonthRadioButton.isChecked()) {
                settings.setBreastSelfExamDayOfMonth((int) dayOfMonthPicker.getValue());
                settings.setBreastSelfExamDaysAfterPeriod(0);
            }
        } else {
            // With the reminder off, the time and both schedule fields are all stored as 0.
            settings.setBreastSelfExamNotificationTime(0);
            settings.setBreastSelfExamDayOfMonth(0);
            settings.setBreastSelfExamDaysAfterPeriod(0);
        }
        // Settings is written back before finish, so the change is stored before the screen
        // closes.
        this.getDataService().updateSettings(settings);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens, even though a picker may take
        // focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.breast_self_exam_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.breast_self_exam);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.notificationCheckBox = (CheckBox) findViewById(R.id.notification_checkbox);
        this.notificationTimePicker = (TimePicker) findViewById(R.id.notification_time_timepicker);
        this.daysAfterRadioButton = (RadioButton) findViewById(R.id.days_after_radiobutton);
        this.dayOfMonthRadioButton = (RadioButton) findViewById(R.id.day_of_month_radiobutton);
        this.daysAfterPicker = (DecimalPicker) findViewById(R.id.days_after_decimalpicker);
        this.dayOfMonthPicker = (DecimalPicker) findViewById(R.id.day_of_month_decimalpicker);

        // Defaults used when no saved value overrides them: 7 days after the period, or day 1 of
        // the month.
        daysAfterPicker.setMinValue(1);
        daysAfterPicker.setMaxValue(15);
        daysAfterPicker.setValue(7);
        dayOfMonthPicker.setMinValue(1);
        dayOfMonthPicker.setMaxValue(31);
        dayOfMonthPicker.setValue(1);

        Settings settings = this.getDataService().getSettings();
        // Days-after is the default mode. It stays checked when the reminder is off or when both
        // saved fields are 0. If both saved fields are non-zero, the day-of-month branch runs last
        // and is checked last.
        daysAfterRadioButton.setChecked(true);
        if (settings.isBreastSelfExamNotificationEnabled()) {
            this.notificationCheckBox.setChecked(true);
            // The stored time is split back into hour and minute with the same TimeUtil used by
            // saveSettings.
            notificationTimePicker.setCurrentHour(TimeUtil.getHour(settings.getBreastSelfExamNotificationTime()));
            notificationTimePicker.setCurrentMinute(TimeUtil.getMinute(settings.getBreastSelfExamNotificationTime()));
            if (settings.getBreastSelfExamDaysAfterPeriod() != 0) {
                daysAfterRadioButton.setChecked(true);
                daysAfterPicker.setValue(settings.getBreastSelfExamDaysAfterPeriod());
            }
            if (settings.getBreastSelfExamDayOfMonth() != 0) {
                dayOfMonthRadioButton.setChecked(true);
                dayOfMonthPicker.setValue(settings.getBreastSelfExamDayOfMonth());
            }
        }

        // set listeners
        this.notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateVisibility();
            }
        });

        // Each radio button fires when it gains or loses its check, and either change alters which
        // picker shows.
        this.daysAfterRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateVisibility();
            }
        });

        this.dayOfMonthRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateVisibility();
            }
        });

        // The listeners are attached only after the saved state is applied, so the setChecked
        // calls above do not trigger them. This one explicit call sets the initial visibility.
        updateVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // saveSettings finishes the activity itself. Any other item, including the toolbar up
        // arrow enabled in onCreate, is handled only by the superclass.
        if (id == R.id.action_save) saveSettings();

        return super.onOptionsItemSelected(item);
    }
}
