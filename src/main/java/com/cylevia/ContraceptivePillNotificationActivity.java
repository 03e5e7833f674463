/*
 * Edits the contraceptive-pill reminders: either a simple daily reminder, or a periodic cycle of
 * take days and break days with a start date, a reminder time and an advance notice given as days
 * plus a time. The screen works on private copies of the Settings values. loadFields fills them
 * once in onCreate; each edit method opens an input screen with a request code; onActivityResult
 * stores the returned value; and updateViews redraws every control from the fields. The checkbox
 * handlers keep the two modes apart, because turning daily on clears the periodic fields and
 * turning periodic on clears the daily time. Nothing is stored until saveSettings copies all
 * fields back and closes the screen.
 */
package com.cylevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorsanex.ActivityType;
import com.dorsanex.GenericAppCompatActivity;
import com.dorsanex.model.Settings;
import com.dorsanex.model.SimpleDate;
import com.dorsanex.util.FormatUtil;
import com.dorsanex.util.TimeUtil;
import com.dorsanex.view.DateInputParameters;
import com.dorsanex.view.DaysTimeInputParameters;
import com.dorsanex.view.DaysTimeValue;
import com.dorsanex.view.IntegerInputParameters;
import com.dorsanex.view.TimeInputParameters;

public class ContraceptivePillNotificationActivity extends GenericAppCompatActivity {

    private CheckBox dailyCheckBox;
    private Button dailyTimeButton;
    private CheckBox periodicCheckBox;
    private Button firstDateButton;
    private Button takeDaysButton;
    private Button breakDaysButton;
    private Button periodicTimeButton;
    private Button beforeButton;

    /**
     * Working copies of the pill settings. A time of 0 means that reminder is off: updateViews
     * ticks each checkbox only when dailyTime or periodicTime is above 0, and treats the advance
     * notice as unset while beforeTime is 0.
     */
    private int dailyTime;
    private SimpleDate firstDate;
    private int takeDays;
    private int breakDays;
    private int periodicTime;
    private int beforeDays;
    private int beforeTime;

    /**
     * Clears every periodic field but leaves dailyTime alone, then redraws. It runs both when the
     * periodic checkbox is unticked and at the start of enableDaily, so switching to daily drops
     * the whole periodic setup.
     */
    private void resetFields() {
        this.firstDate = null;
        this.takeDays = 0;
        this.breakDays = 0;
        this.periodicTime = 0;
        this.beforeDays = 0;
        this.beforeTime = 0;
        updateViews();
    }

    /**
     * Copy all settings into fields
     */
    private void loadFields() {
        Settings settings = this.getDataService().getSettings();
        this.dailyTime = settings.getPillDailyNotificationTime();
        this.firstDate = settings.getPillFirstDate();
        this.takeDays = settings.getPillTakeDays();
        this.breakDays = settings.getPillBreakDays();
        this.periodicTime = settings.getPillPeriodicNotificationTime();
        this.beforeDays = settings.getPillBeforeDays();
        this.beforeTime = settings.getPillBeforeTime();
        updateViews();
    }

    /**
     * Update screen with fields values
     */
    private void updateViews() {
        // The checkbox handlers are removed while the boxes are set from the fields and are
        // restored at the end. Without this, setChecked here would fire enableDaily,
        // enablePeriodic or resetFields, which would change the very fields being drawn and
        // re-enter this method.
        setDailyListener(false);
        setPeriodicListener(false);
        if (this.dailyTime > 0) {
            this.dailyCheckBox.setChecked(true);
            findViewById(R.id.daily_layout).setVisibility(View.VISIBLE);
        } else {
            this.dailyCheckBox.setChecked(false);
            findViewById(R.id.daily_layout).setVisibility(View.GONE);
        }

        if (this.dailyTime > 0) {
            this.dailyTimeButton.setText(FormatUtil.formatTime(this, this.dailyTime));
        } else {
            this.dailyTimeButton.setText(R.string.time_not_specified);
        }

        if (this.periodicTime > 0) {
            this.periodicCheckBox.setChecked(true);
            findViewById(R.id.periodic_layout).setVisibility(View.VISIBLE);
        } else {
            this.periodicCheckBox.setChecked(false);
            findViewById(R.id.periodic_layout).setVisibility(View.GONE);
        }

        if (this.firstDate != null) {
            this.firstDateButton.setText(FormatUtil.formatDate(this, this.firstDate));
        } else {
            // firstDate is null after resetFields or when none was saved, so the button is left
            // blank.
            this.firstDateButton.setText("");
        }

        // Counts show as the number followed by the day abbreviation, for example 21 and 7 right
        // after enablePeriodic.
        this.takeDaysButton.setText(this.takeDays + " " + getString(R.string.day_abbrev));
        this.breakDaysButton.setText(this.breakDays + " " + getString(R.string.day_abbrev));

        if (this.periodicTime > 0) {
            this.periodicTimeButton.setText(FormatUtil.formatTime(this, this.periodicTime));
        } else {
            this.periodicTimeButton.setText(R.string.time_not_specified);
        }

        // The advance notice shows as a minus sign, the day count, the day abbreviation, a comma
        // and the formatted time. It is shown only while beforeTime is above 0, so a non-zero
        // beforeDays with time 0 still reads as not set.
        if (this.beforeTime > 0) {
            this.beforeButton.setText("-" + this.beforeDays + " " + getString(R.string.day_abbrev) + ", "
                    + FormatUtil.formatTime(this, this.beforeTime));
        } else {
            this.beforeButton.setText(R.string.not_set);
        }
        setDailyListener(true);
        setPeriodicListener(true);
    }

    /**
     * A new listener object is attached each time this is enabled. Passing false detaches it, so
     * setChecked calls made from code go unheard.
     */
    private void setDailyListener(boolean enable) {
        if (enable) {
            this.dailyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        enableDaily();
                    } else {
                        disableDaily();
                    }
                }
            });
        } else {
            this.dailyCheckBox.setOnCheckedChangeListener(null);
        }
    }

    private void setPeriodicListener(boolean enable) {
        if (enable) {
            this.periodicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        enablePeriodic();
                    } else {
                        // Unticking periodic clears all periodic fields through resetFields and
                        // leaves dailyTime as it was.
                        resetFields();
                    }
                }
            });
        } else {
            this.periodicCheckBox.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Switching daily on first clears the periodic fields and then sets the daily time to the
     * TimeUtil default. The redraw unticks the periodic box without firing its handler, because
     * handlers are detached during updateViews.
     */
    private void enableDaily() {
        resetFields();
        this.dailyTime = TimeUtil.getDefaultTime();
        updateViews();
    }

    private void disableDaily() {
        this.dailyTime = 0;
        updateViews();
    }

    /**
     * Turning periodic on clears the daily time and fills in a ready cycle: starting today, 21
     * take days, 7 break days, the default time, and an advance notice 1 day before at that same
     * time.
     */
    private void enablePeriodic() {
        disableDaily();
        this.firstDate = SimpleDate.today();
        this.takeDays = 21;
        this.breakDays = 7;
        this.periodicTime = TimeUtil.getDefaultTime();
        this.beforeDays = 1;
        this.beforeTime = this.periodicTime;
        updateViews();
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

    /**
     * Unlike the other editors, this one builds the intent itself from ActivityType.TIME_INPUT and
     * passes the parameters under the "params" extra. Request code 1 sends the answer to
     * dailyTime.
     */
    public void editDailyNotificationTime(View v) {
        Intent intent = new Intent(ActivityType.TIME_INPUT.getAction(this));
        TimeInputParameters timeDialog = new TimeInputParameters();
        timeDialog.setTitle(getString(R.string.notification_time));
        timeDialog.setValue(this.dailyTime);
        intent.putExtra("params", timeDialog);
        this.startActivityForResult(intent, 1);
    }

    /**
     * Allows 0..99 days. When no notice is set yet, the dialog starts from 1 day and the default
     * time rather than from the stored zeros. Request code 6 sends the answer back as a
     * DaysTimeValue.
     */
    public void editPeriodicBeforeNotification(View v) {
        DaysTimeInputParameters beforeDialog = new DaysTimeInputParameters();
        beforeDialog.setTitle(getString(R.string.contraceptive_pill_notify_before));
        beforeDialog.setMinValue(0);
        beforeDialog.setMaxValue(99);
        if (this.beforeTime > 0) {
            beforeDialog.setDays(this.beforeDays);
            beforeDialog.setTime(this.beforeTime);
        } else {
            beforeDialog.setDays(1);
            beforeDialog.setTime(TimeUtil.getDefaultTime());
        }
        startInputActivity(beforeDialog, 6);
    }

    /**
     * Break days are allowed from 0 to 99, starting from the current value. Request code 4 sends
     * the answer to breakDays.
     */
    public void editPeriodicBreakDays(View v) {
        IntegerInputParameters breakDialog = new IntegerInputParameters();
        breakDialog.setTitle(getString(R.string.break_n_days));
        breakDialog.setMinValue(0);
        breakDialog.setMaxValue(99);
        breakDialog.setValue(this.breakDays);
        startInputActivity(breakDialog, 4);
    }

    public void editPeriodicFirstDate(View v) {
        DateInputParameters dateDialog = new DateInputParameters();
        dateDialog.setTitle(getString(R.string.start_date));
        // Passes the current firstDate, which is null after resetFields. Request code 2 sends the
        // answer back as a SimpleDate.
        dateDialog.setDate(this.firstDate);
        startInputActivity(dateDialog, 2);
    }

    public void editPeriodicNotificationTime(View v) {
        TimeInputParameters timeDialog = new TimeInputParameters();
        timeDialog.setTitle(getString(R.string.notification_time));
        timeDialog.setValue(this.periodicTime);
        startInputActivity(timeDialog, 5);
    }

    /**
     * Take days are allowed from 0 to 99. Request code 3 sends the answer to takeDays.
     */
    public void editPeriodicTakeDays(View v) {
        IntegerInputParameters takeDialog = new IntegerInputParameters();
        takeDialog.setTitle(getString(R.string.take_n_days));
        takeDialog.setMinValue(0);
        takeDialog.setMaxValue(99);
        takeDialog.setValue(this.takeDays);
        startInputActivity(takeDialog, 3);
    }

    public void close() {
        this.finish();
    }

    /**
     * Copies every field back, including those zeroed or nulled by the mode switches, so turning a
     * mode off is saved as zeros. The Settings object comes from the data service and is written
     * through updateSettings before finish.
     */
    public void saveSettings() {
        Settings settings = getDataService().getSettings();
        settings.setPillDailyNotificationTime(this.dailyTime);
        settings.setPillFirstDate(this.firstDate);
        settings.setPillTakeDays(this.takeDays);
        settings.setPillBreakDays(this.breakDays);
        settings.setPillPeriodicNotificationTime(this.periodicTime);
        settings.setPillBeforeDays(this.beforeDays);
        settings.setPillBeforeTime(this.beforeTime);
        getDataService().updateSettings(settings);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result changes nothing and skips the redraw. For an accepted result, the
        // request code picks the field. An integer result defaults to 0 if the extra is missing,
        // and for a time that reads as off.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                this.dailyTime = data.getIntExtra("result_value", 0);
            } else if (requestCode == 2) {
                this.firstDate = (SimpleDate) data.getSerializableExtra("result_value");
            } else if (requestCode == 5) {
                this.periodicTime = data.getIntExtra("result_value", 0);
            } else if (requestCode == 3) {
                this.takeDays = data.getIntExtra("result_value", 0);
            } else if (requestCode == 4) {
                this.breakDays = data.getIntExtra("result_value", 0);
            } else if (requestCode == 6) {
                // A null advance-notice value clears both parts, so the button then shows not set.
                DaysTimeValue value = (DaysTimeValue) data.getSerializableExtra("result_value");
                if (value != null) {
                    this.beforeDays = value.getDays();
                    this.beforeTime = value.getTime();
                } else {
                    this.beforeDays = 0;
                    this.beforeTime = 0;
                }
            }
            // Redraws so the edited field appears. The checkbox handlers are detached during the
            // redraw, so a time that comes back as 0 unticks its box without resetting any other
            // field.
            updateViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contraceptive_pill_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.contraceptive_pill);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.dailyCheckBox = (CheckBox) findViewById(R.id.daily_checkbox);
        this.dailyTimeButton = (Button) findViewById(R.id.daily_notification_time_button);
        this.periodicCheckBox = (CheckBox) findViewById(R.id.periodic_checkbox);
        this.firstDateButton = (Button) findViewById(R.id.periodic_first_date_button);
        this.takeDaysButton = (Button) findViewById(R.id.periodic_take_days_button);
        this.breakDaysButton = (Button) findViewById(R.id.periodic_break_days_button);
        this.periodicTimeButton = (Button) findViewById(R.id.periodic_notification_time_button);
        this.beforeButton = (Button) findViewById(R.id.periodic_before_notification_button);

        // The views must be looked up first, because loadFields ends with updateViews, which uses
        // all of them.
        loadFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the save item is handled here. Other items, such as the toolbar up arrow, fall
        // through to the superclass.
        if (id == R.id.action_save) saveSettings();

        return super.onOptionsItemSelected(item);
    }
}
