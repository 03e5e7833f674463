/*
 * Turns the ovulation reminder on or off and, when it is on, sets its time of day and a day count
 * taken from a decimal picker. onCreate loads these values from Settings into the widgets, wires
 * the checkbox to updateVisibility and applies the visibility once. saveSettings reads the widgets
 * back, writes zeros when the reminder is off, stores the Settings through the data service and
 * closes the screen.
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
import android.widget.TimePicker;

import com.proactiveapp.decimalpicker.DecimalPicker;
import com.dorsanex.GenericAppCompatActivity;
import com.dorsanex.model.Settings;
import com.dorsanex.util.TimeUtil;

public class OvulationNotificationActivity extends GenericAppCompatActivity {

    private CheckBox notificationCheckBox;
    private TimePicker notificationTimePicker;
    private DecimalPicker periodBeforePicker;

    /**
     * Shows the time and day-count pickers with their labels only while the checkbox is ticked.
     */
    private void updateVisibility() {
        if (notificationCheckBox.isChecked()) {
            notificationTimePicker.setVisibility(View.VISIBLE);
            findViewById(R.id.notification_time_textview).setVisibility(View.VISIBLE);

            periodBeforePicker.setVisibility(View.VISIBLE);
            findViewById(R.id.period_before_textview).setVisibility(View.VISIBLE);
        } else {
            notificationTimePicker.setVisibility(View.GONE);
            findViewById(R.id.notification_time_textview).setVisibility(View.GONE);

            periodBeforePicker.setVisibility(View.GONE);
            findViewById(R.id.period_before_textview).setVisibility(View.GONE);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens, even though a picker may take
        // focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.ovulation_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.ovulation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.notificationCheckBox = (CheckBox) findViewById(R.id.notification_checkbox);
        this.notificationTimePicker = (TimePicker) findViewById(R.id.notification_time_timepicker);
        this.periodBeforePicker = (DecimalPicker) findViewById(R.id.period_before_decimalpicker);

        Settings settings = this.getDataService().getSettings();
        // No range or default value is set on periodBeforePicker in this code, so with the
        // reminder off the picker keeps whatever value it starts with.
        if (settings.isOvulationNotificationEnabled()) {
            this.notificationCheckBox.setChecked(true);
            notificationTimePicker.setCurrentHour(TimeUtil.getHour(settings.getOvulationNotificationTime()));
            notificationTimePicker.setCurrentMinute(TimeUtil.getMinute(settings.getOvulationNotificationTime()));
            periodBeforePicker.setValue(settings.getOvulationDaysBefore());
        }

        // set listeners
        this.notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateVisibility();
            }
        });

        // The listener was attached after the checkbox was set from Settings, so this call applies
        // the initial visibility.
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
        // saveSettings finishes the activity itself; any other item goes only to the superclass.
        if (id == R.id.action_save) saveSettings();

        return super.onOptionsItemSelected(item);
    }

    public void saveSettings() {
        Settings settings = this.getDataService().getSettings();
        if (notificationCheckBox.isChecked()) {
            // Clearing focus first commits any entry still being typed into the picker, so the
            // hour and minute read below include it.
            notificationTimePicker.clearFocus();
            settings.setOvulationNotificationTime(TimeUtil.toTime(notificationTimePicker.getCurrentHour(),
                    notificationTimePicker.getCurrentMinute()));

            // The cast to int drops any fractional part of the picker value.
            settings.setOvulationDaysBefore((int)periodBeforePicker.getValue());
        } else {
            // With the reminder off, both the time and the day count are stored as 0.
            settings.setOvulationNotificationTime(0);
            settings.setOvulationDaysBefore(0);
        }
        this.getDataService().updateSettings(settings);
        this.finish();
    }
}
