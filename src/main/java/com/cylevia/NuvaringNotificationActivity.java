/*
 * Turns the ring reminder on or off and, when it is on, records a reminder time and a first date.
 * onCreate fills the pickers from Settings and ties the checkbox to updateVisibility, which shows
 * or hides every dependent control together. saveSettings reads the pickers back into the Settings
 * from the data service, stores a null date and a zero time when the reminder is off, writes the
 * result through updateSettings and closes the screen.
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
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dorsanex.GenericAppCompatActivity;
import com.dorsanex.model.Settings;
import com.dorsanex.model.SimpleDate;
import com.dorsanex.util.TimeUtil;

public class NuvaringNotificationActivity extends GenericAppCompatActivity {

    private CheckBox notificationCheckBox;
    private TimePicker notificationTimePicker;
    private DatePicker firstDatePicker;

    /**
     * Every control below the checkbox, the pickers as well as the help texts and labels, simply
     * follows the checkbox state; none has a rule of its own.
     */
    private void updateVisibility() {
        if (notificationCheckBox.isChecked()) {
            notificationTimePicker.setVisibility(View.VISIBLE);
            firstDatePicker.setVisibility(View.VISIBLE);
            findViewById(R.id.nuvaring_help1_textview).setVisibility(View.VISIBLE);
            findViewById(R.id.nuvaring_help2_textview).setVisibility(View.VISIBLE);
            findViewById(R.id.firstdate_textview).setVisibility(View.VISIBLE);
            findViewById(R.id.notification_time_textview).setVisibility(View.VISIBLE);
            findViewById(R.id.nuvaring_inserted_textview).setVisibility(View.VISIBLE);
            findViewById(R.id.nuvaring_removed_textview).setVisibility(View.VISIBLE);
        } else {
            notificationTimePicker.setVisibility(View.GONE);
            firstDatePicker.setVisibility(View.GONE);
            findViewById(R.id.nuvaring_help1_textview).setVisibility(View.GONE);
            findViewById(R.id.nuvaring_help2_textview).setVisibility(View.GONE);
            findViewById(R.id.firstdate_textview).setVisibility(View.GONE);
            findViewById(R.id.notification_time_textview).setVisibility(View.GONE);
            findViewById(R.id.nuvaring_inserted_textview).setVisibility(View.GONE);
            findViewById(R.id.nuvaring_removed_textview).setVisibility(View.GONE);
        }
    }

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

    public void saveSettings() {
        Settings settings = this.getDataService().getSettings();
        if (notificationCheckBox.isChecked()) {
            // Clearing focus on both pickers first commits any entry still being typed, so the
            // reads below include it.
            firstDatePicker.clearFocus();
            notificationTimePicker.clearFocus();
            settings.setNuvaringNotificationTime(TimeUtil.toTime(notificationTimePicker.getCurrentHour(),
                    notificationTimePicker.getCurrentMinute()));

            // DatePicker.getMonth is zero-based and is passed to SimpleDate.of unchanged. onCreate
            // passes date.getMonth straight back to updateDate, which also takes a zero-based
            // month.
            SimpleDate date = SimpleDate.of(firstDatePicker.getYear(),
                    firstDatePicker.getMonth(),
                    firstDatePicker.getDayOfMonth());
            settings.setNuvaringFirstDate(date);
        } else {
            // With the reminder off, the time is stored as 0 and the first date as null.
            settings.setNuvaringNotificationTime(0);
            settings.setNuvaringFirstDate((SimpleDate)null);
        }
        this.getDataService().updateSettings(settings);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens, even though a picker may take
        // focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.nuvaring_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.nuvaring);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.notificationCheckBox = (CheckBox) findViewById(R.id.notification_checkbox);
        this.notificationTimePicker = (TimePicker) findViewById(R.id.notification_time_timepicker);
        this.firstDatePicker = (DatePicker) findViewById(R.id.firstdate_datepicker);

        Settings settings = this.getDataService().getSettings();
        // When the reminder is off, or the saved date is null, the pickers keep their own initial
        // values.
        if (settings.isNuvaringNotificationEnabled()) {
            this.notificationCheckBox.setChecked(true);
            notificationTimePicker.setCurrentHour(TimeUtil.getHour(settings.getNuvaringNotificationTime()));
            notificationTimePicker.setCurrentMinute(TimeUtil.getMinute(settings.getNuvaringNotificationTime()));

            SimpleDate date = settings.getNuvaringFirstDate();
            if (date != null)
                firstDatePicker.updateDate(date.getYear(), date.getMonth(), date.getDay());
        }

        // set listeners
        this.notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateVisibility();
            }
        });

        // The listener is attached only after the checkbox is set from Settings, so this call
        // applies the first visibility.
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
        // Only the save item is handled here. Other items, including the up arrow, go to the
        // superclass.
        if (id == R.id.action_save) saveSettings();

        return super.onOptionsItemSelected(item);
    }
}
