/*
 * Records, edits or deletes the pregnancy test result and time for one day, identified by the
 * integer date key in the "date" extra. onCreate loads any stored result into the two radio
 * buttons and the stored time into the time field. onCreateOptionsMenu hides the delete group when
 * the day has no test. The time arrives either from a time-input activity under request code 1001
 * or through onTimeSet, and both paths refresh the button text. Saving replaces the stored test
 * and deleting asks for confirmation first; both finish with RESULT_OK.
 */
package com.dorsanex;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import app.cycle.CalendarDate;
import app.cycle.TestResult;
import app.cycle2.CalendarModel;
import app.format.AppUtils;
import app.format.TimeUtils;
import com.dorsanex.view.TimeConfig;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PregnancyTestActivity extends GenericAppCompatActivity implements
        TimePickerDialog.OnTimeSetListener {
    private CalendarDate date;
    /**
     * Time of day in minutes, as produced by TimeUtils.toMinutes. A value of 0 or less means no
     * time is set and shows the timeNotSet text.
     */
    private int time;
    private Button timeButton;
    private RadioButton positiveButton;
    private RadioButton negativeButton;

    private void updateTimeText() {
        if (this.time > 0) {
            this.timeButton.setText(AppUtils.formatTime(this, this.time));
        } else {
            this.timeButton.setText(AppStrings.timeNotSet);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.cancel();
        return true;
    }

    public void cancel() {
        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    public void showDeleteDialog() {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
        alert.setMessage(AppStrings.deleteConfirmation);
        alert.setPositiveButton(AppStrings.confirmLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CalendarModel dataStore = getDataStore();
                        // The existence check guards the delete, and the result is RESULT_OK with
                        // an empty Intent whether or not a test was stored.
                        if (dataStore
                                .hasPregnancyTest(PregnancyTestActivity.this.date)) {
                            dataStore
                                    .deletePregnancyTest(PregnancyTestActivity.this.date);
                        }
                        PregnancyTestActivity.this.setResult(Activity.RESULT_OK,
                                new Intent());
                        PregnancyTestActivity.this.finish();
                    }
                });
        alert.setNegativeButton(AppStrings.cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    public void save() {
        CalendarModel dataStore = getDataStore();
        // The old record is removed first, so saving with neither button checked leaves the day
        // with no test at all.
        if (dataStore.hasPregnancyTest(this.date)) {
            dataStore.deletePregnancyTest(this.date);
        }
        TestResult result = this.positiveButton.isChecked() ? TestResult.POSITIVE
                : null;
        // If both buttons were checked, negative wins because it is evaluated second.
        result = this.negativeButton.isChecked() ? TestResult.NEGATIVE
                : result;
        if (result != null) {
            getDataStore().addPregnancyTest(this.date, result, this.time);
        }
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only results from the time input (code 1001) change the time, but the text is refreshed
        // either way.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                this.time = (int) data.getIntExtra("result_value",
                        0);
            }
        }
        this.updateTimeText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.pregnancyTest);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.pregnancyTestTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.positiveButton = (RadioButton) findViewById(IdResources.positiveRadio);
        this.negativeButton = (RadioButton) findViewById(IdResources.negativeRadio);
        this.timeButton = (Button) findViewById(IdResources.timeButton);

        // The extra is cast to an Integer date key, and CalendarDate.fromDateKey turns it into the
        // day this screen edits.
        this.date = CalendarDate.fromDateKey((Integer) this.getIntent().getSerializableExtra(
                "date"));
        if (getDataStore().hasPregnancyTest(this.date)) {
            // Any stored result other than POSITIVE is shown as negative.
            if (getDataStore().getPregnancyTestResult(this.date) == TestResult.POSITIVE) {
                this.positiveButton.setChecked(true);
            } else {
                this.negativeButton.setChecked(true);
            }
            // The stored time is read through getPregnancyTestCount. Without a stored test, time
            // keeps its default 0 and the button shows the not-set text.
            this.time = getDataStore().getPregnancyTestCount(this.date);
        }

        this.updateTimeText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(MenuResources.pregnancyTest, menu);

        if (!getDataStore().hasPregnancyTest(this.date)) {
            menu.setGroupVisible(IdResources.deleteGroup, false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdResources.saveItem) {
            this.save();
        } else if (item.getItemId() == IdResources.deleteItem) {
            this.showDeleteDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeSet(TimePicker timepicker, int hour, int min) {
        // Converts the dialog's hour and minute into the same minutes format used for the stored
        // time.
        this.time = TimeUtils.toMinutes(hour, min);
        this.updateTimeText();
    }

    public void setTime(View v) {
        Intent timeIntent = new Intent(NotificationAction.TIME_INPUT.getClassName(this));
        TimeConfig params = new TimeConfig();
        params.setText(this.getString(AppStrings.testTimeTitle));
        // The input screen is preset with the current minutes value and replies to
        // onActivityResult under code 1001.
        params.setCount(this.time);
        timeIntent.putExtra("params", params);
        this.startActivityForResult(timeIntent, 1001);
    }
}
