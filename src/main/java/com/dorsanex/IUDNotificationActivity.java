/*
 * Edits the IUD reminder settings held in the stored UserProfile. loadSettings copies the profile
 * into fields and refreshViews renders them. The edit methods open input screens whose results
 * come back through onActivityResult, keyed by request code: 1 start date, 2 years, 3 notification
 * time, 4 check months, 5 check message, 6 remove message. A notificationTime above zero means
 * reminders are on, and the checkbox either fills in defaults or clears the fields. saveAndFinish
 * writes the fields back, syncs the named profile fields and reschedules notifications; up
 * navigation drops all edits.
 */
package com.dorsanex;

import app.cycle.CalendarDate;
import app.cycle.UserProfile;
import app.format.AppUtils;
import app.format.StringUtils;
import app.format.TimeUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.view.ReportRow;
import com.dorsanex.view.TimeConfig;
import com.dorsanex.view.CalendarDayState;

public class IUDNotificationActivity extends GenericAppCompatActivity {

    /**
     * Null while reminders are off; refreshViews shows empty button text when it is null.
     */
    private CalendarDate startDate;
    /**
     * Years between checks, offered in the range 1 to 10 by editTimeYears.
     */
    private int timePeriod;
    private Button yearsButton;
    private Button checkIntervalButton;
    private String ownMessageText;
    private CheckBox enableCheckBox;
    private Button startDateButton;
    /**
     * Minutes value for the reminder time. Zero means disabled: both refreshViews and
     * saveAndFinish branch on whether it is above zero.
     */
    private int notificationTime;
    private Button notificationTimeButton;
    private TextView messageTextLabel;
    private TextView removeMessageLabel;
    private String removeMessageText;
    /**
     * Months used for the check reminder, offered in the range 1 to 36 by editCheckMonths.
     */
    private int checkInterval;

    @Override
    public boolean onSupportNavigateUp() {
        discardAndFinish();
        return true;
    }

    /**
     * Nothing is written to the profile, so all edited fields are lost when the activity closes.
     */
    public void discardAndFinish() {
        finish();
    }

    public void saveAndFinish() {
        UserProfile record = getDataStore().getUserProfile();
        // When reminders are off, the stored period and interval are reset to 1 and the start date
        // to null, whatever disableIud set. Custom messages are kept in both branches.
        if (notificationTime > 0) {
            record.setIudNotificationTime(notificationTime);
            record.setIudTimePeriod(timePeriod);
            record.setIudCheckInterval(checkInterval);
            record.setIudStartDate(startDate);
            record.setOwnIudCheckMessageText(ownMessageText);
            record.setOwnIudRemoveMessageText(removeMessageText);
        } else {
            record.setIudNotificationTime(0);
            record.setIudTimePeriod(1);
            record.setIudCheckInterval(1);
            record.setIudStartDate(null);
            record.setOwnIudCheckMessageText(ownMessageText);
            record.setOwnIudRemoveMessageText(removeMessageText);
        }

        getDataStore().saveUserProfile(record);
        // These names must match the profile properties set above so the sync covers each changed
        // value.
        getDataStore().syncFields(record, new String[] {
                "iudNotificationTime",
                "iudStartDate",
                "iudTimePeriod",
                "iudCheckInterval",
                "ownIudCheckMessageText",
                "ownIudRemoveMessageText"
        });
        // Rescheduling runs after the profile is saved, so the scheduler works from the new
        // values.
        getMainApp().getNotificationScheduler().reschedule();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.LAYOUT_IUD_NOTIFICATION);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(StringResources.title_iud_notification);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        enableCheckBox = (CheckBox) findViewById(IdResources.enableCheckBox);
        startDateButton = (Button) findViewById(IdResources.startDateButton);
        ((TextView) findViewById(IdResources.yearsButtonLabel)).setText(
                getString(StringResources.iud_check_every) + " (" + getString(StringResources.years_unit) + ")");
        ((TextView) findViewById(IdResources.iudCheckTextView)).setText(
                getString(StringResources.when_to_check_label) + " (" + getString(StringResources.months_unit) + ")");
        yearsButton = (Button) findViewById(IdResources.yearsButton);
        notificationTimeButton = (Button) findViewById(IdResources.notificationTimeButton);
        checkIntervalButton = (Button) findViewById(IdResources.checkIntervalButton);
        messageTextLabel = (TextView) findViewById(IdResources.messageTextLabel);
        removeMessageLabel = (TextView) findViewById(IdResources.removeMessageLabel);
        ((TextView) findViewById(IdResources.messageTextTextView)).setText(getString(StringResources.message_text).concat(" (")
                .concat(getString(StringResources.when_to_check_message)).concat(")"));
        ((TextView) findViewById(IdResources.removeMessageTextTextView)).setText(getString(StringResources.message_text).concat(" (")
                .concat(getString(StringResources.when_to_remove_message)).concat(")"));

        // Loading runs last in onCreate, so every view refreshViews touches is already bound.
        loadSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResources.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == IdResources.save_record) {
            saveAndFinish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Removing the listener lets refreshViews call setChecked without entering enableIud or
     * disableIud. Those would reset the fields and call refreshViews again.
     */
    private void setCheckBoxListener(boolean useListener) {
        if (useListener) {
            enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        enableIud();
                    } else {
                        disableIud();
                    }
                }
            });
        } else {
            enableCheckBox.setOnCheckedChangeListener(null);
        }
    }

    private void loadSettings() {
        UserProfile record = getDataStore().getUserProfile();

        startDate = record.getIudStartDate();
        notificationTime = record.getIudNotificationTime();
        timePeriod = record.getIudTimePeriod();
        checkInterval = record.getIudCheckInterval();
        ownMessageText = record.getOwnIudCheckMessageText();
        removeMessageText = record.getOwnIudRemoveMessageText();

        refreshViews();
    }

    private void refreshViews() {
        // Must stay paired with the reattach at the end of this method.
        setCheckBoxListener(false);
        if (notificationTime > 0) {
            enableCheckBox.setChecked(true);
            findViewById(IdResources.moreSettingsLayout).setVisibility(View.VISIBLE);
            if (startDate != null) {
                startDateButton.setText(AppUtils.formatDateSystem(this, startDate));
            } else {
                startDateButton.setText("");
            }
            yearsButton.setText(String.valueOf(timePeriod));
            if (notificationTime > 0) {
                notificationTimeButton.setText(AppUtils.formatTime(this, notificationTime));
            } else {
                notificationTimeButton.setText(StringResources.notification_time_empty_text);
            }
            checkIntervalButton.setText(String.valueOf(checkInterval));
            // A blank own text falls back to the quoted default message for display only; the
            // field itself stays blank and is saved as it is.
            if (StringUtils.isBlank(ownMessageText)) {
                messageTextLabel.setText(StringUtils.quote(getString(StringResources.check_iud_message_default)));
            } else {
                messageTextLabel.setText(StringUtils.quote(ownMessageText));
            }
            if (StringUtils.isBlank(removeMessageText)) {
                removeMessageLabel.setText(StringUtils.quote(getString(StringResources.remove_iud_message_default)));
            } else {
                removeMessageLabel.setText(StringUtils.quote(removeMessageText));
            }
        } else {
            // When reminders are off, the detail layout is hidden and its buttons are not
            // refreshed.
            enableCheckBox.setChecked(false);
            findViewById(IdResources.moreSettingsLayout).setVisibility(View.GONE);
        }
        setCheckBoxListener(true);
    }

    /**
     * Turning reminders on starts from the current time of day, today's date and intervals of 1,
     * replacing any earlier values in the fields.
     */
    private void enableIud() {
        notificationTime = TimeUtils.currentMinutes();
        startDate = CalendarDate.today();
        timePeriod = 1;
        checkInterval = 1;
        refreshViews();
    }

    /**
     * Sets period and interval to zero here, but saveAndFinish stores 1 for both whenever
     * notificationTime is 0.
     */
    private void disableIud() {
        notificationTime = 0;
        startDate = null;
        timePeriod = 0;
        checkInterval = 0;
        refreshViews();
    }

    /**
     * Offers 1 to 10 years, preselected to timePeriod; the choice returns with request code 2.
     */
    public void editTimeYears(View view) {
        ReportRow row = new ReportRow();
        row.setName(getString(StringResources.iud_check_every) + " (" + getString(StringResources.years_unit) + ")");
        row.setStartIndex(1);
        row.setEndIndex(10);
        row.setCount(timePeriod);
        startDecimalValueInput(row, 2);
    }

    /**
     * Sends both the default and the current own text; the edited own text returns under the same
     * key with request code 5.
     */
    public void editCheckMessageText(View view) {
        Intent i = new Intent(NotificationAction.MESSAGE_TEXT_INPUT.getClassName(this));
        i.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(StringResources.check_iud_message_default));
        i.putExtra("OWN_MESSAGE_TEXT_VALUE", ownMessageText);
        startActivityForResult(i, 5);
    }

    /**
     * Offers 1 to 36 months, preselected to checkInterval; the choice returns with request code 4.
     */
    public void editCheckMonths(View view) {
        ReportRow row = new ReportRow();
        row.setName(getString(StringResources.when_to_check_label) + " (" + getString(StringResources.months_unit) + ")");
        row.setStartIndex(1);
        row.setEndIndex(36);
        row.setCount(checkInterval);
        startDecimalValueInput(row, 4);
    }

    /**
     * The current notificationTime is passed in a TimeConfig; the picked time returns with request
     * code 3.
     */
    public void editNotificationTime(View view) {
        Intent i = new Intent(NotificationAction.TIME_INPUT.getClassName(this));
        TimeConfig config = new TimeConfig();
        config.setText(getString(StringResources.notification_time));
        config.setCount(notificationTime);
        i.putExtra("params", config);
        startActivityForResult(i, 3);
    }

    public void editRemoveMessageText(View view) {
        Intent i = new Intent(NotificationAction.MESSAGE_TEXT_INPUT.getClassName(this));
        i.putExtra("STANDARD_MESSAGE_TEXT_VALUE", getString(StringResources.remove_iud_message_default));
        i.putExtra("OWN_MESSAGE_TEXT_VALUE", removeMessageText);
        startActivityForResult(i, 6);
    }

    /**
     * Passes the current start date, which may be null; the picked date returns with request code
     * 1.
     */
    public void editStartDate(View view) {
        CalendarDayState state = new CalendarDayState();
        state.setText(getString(StringResources.dialog_title_edit_start_date));
        state.setStartDay(startDate);
        startCalendarDateInput(state, 1);
    }

    @Override
    protected void onActivityResult(int fromWhere, int result, Intent data) {
        if (result == RESULT_OK) {
            if (fromWhere == 1) {
                startDate = (CalendarDate)data.getSerializableExtra("result_value");
            } else if (fromWhere == 2) {
                timePeriod = data.getIntExtra("result_value", 1);
            } else if (fromWhere == 4) {
                checkInterval = data.getIntExtra("result_value", 1);
            } else if (fromWhere == 3) {
                notificationTime = data.getIntExtra("result_value", 0);
            } else if (fromWhere == 5) {
                ownMessageText = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            } else if (fromWhere == 6) {
                removeMessageText = data.getStringExtra("OWN_MESSAGE_TEXT_VALUE");
            }
        }
        // The views are refreshed on every return, including after a cancel.
        refreshViews();
    }
}
