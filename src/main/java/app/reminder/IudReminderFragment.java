/*
 * Lets the user switch an IUD reminder on or off and edit its start date, notification time,
 * period in years, check interval in months and two custom texts, one for the check notice and one
 * for removal. onCreate copies every value from the user profile. onViewCreated binds the buttons
 * and labels, wires each control to an input fragment shown under its own tag, and draws the state
 * through refreshView. The public setters only store values. saveSettings writes all six profile
 * fields, records their names as changed, reschedules notifications and closes the fragment.
 */
package app.reminder;

import app.cycle.CalendarDate;
import app.cycle.UserProfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.BaseFragment;
import app.ui.DateInputFragment;
import app.ui.DecimalValueInputFragment;
import app.ui.MessageEditFragment;
import app.ui.TimeInputFragment;

import app.format.AppUtils;
import app.format.StringUtils;
import app.format.TimeUtils;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;
import com.dorsanex.view.CalendarDayState;
import com.dorsanex.view.ReportRow;
import com.dorsanex.view.TimeConfig;

public class IudReminderFragment extends BaseFragment {

    private CheckBox enableCheckBox;

    /**
     * A notificationTime above 0 means the reminder is on. The pickers offer 1 to 10 for
     * yearsInterval and 1 to 36 for monthsInterval.
     */
    private int notificationTime;
    private int yearsInterval;
    private int monthsInterval;
    private CalendarDate firstDate;

    private Button yearsButton;
    private Button yearsButtonTime;
    private Button monthsButton;
    private TextView checkMessageView;
    private TextView removeMessageView;
    private Button dateButton;

    /**
     * Custom notification texts; when one is null or blank, refreshView shows the built-in default
     * for it instead.
     */
    private String checkMessage;
    private String removeMessage;

    /**
     * Switching on sets the time from TimeUtils.currentMinutes(), the start date to today and both
     * intervals to 1; the two texts are kept.
     */
    private void enableReminder() {
        notificationTime = TimeUtils.currentMinutes();
        firstDate = CalendarDate.today();
        yearsInterval = 1;
        monthsInterval = 1;
        refreshView();
    }

    /**
     * Switching off sets the time and both intervals to 0 and the date to null; the texts stay,
     * and saveSettings stores them even when off.
     */
    private void disableReminder() {
        notificationTime = 0;
        firstDate = null;
        yearsInterval = 0;
        monthsInterval = 0;
        refreshView();
    }

    // The listener is detached while the check box is updated from code
    private void setCheckListener(boolean set) {
        // Each user toggle goes to enableReminder or disableReminder; both end in refreshView,
        // which removes this listener and attaches a fresh one.
        if (set) {
            enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
            enableCheckBox.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Overwrites every field from the stored profile with no checks, so any value a setter stored
     * before onCreate is replaced.
     */
    private void loadSettings() {
        UserProfile profile = getDataManager().getUserProfile();
        firstDate = profile.getIudStartDate();
        notificationTime = profile.getIudNotificationTime();
        yearsInterval = profile.getIudTimePeriod();
        monthsInterval = profile.getIudCheckInterval();
        checkMessage = profile.getOwnIudCheckMessageText();
        removeMessage = profile.getOwnIudRemoveMessageText();
    }

    /**
     * Needs the widgets and rootView from onCreateView and onViewCreated. The listener is removed
     * first, so setChecked below does not re-enter enableReminder or disableReminder.
     */
    private void refreshView() {
        setCheckListener(false);
        if (notificationTime > 0) {
            enableCheckBox.setChecked(true);
            rootView.findViewById(IdResources.check_reminder_block_id).setVisibility(View.VISIBLE);
            // A null start date leaves the date button with an empty label.
            if (firstDate != null) {
                dateButton.setText(AppUtils.formatDateSystem(getContext(), firstDate));
            } else {
                dateButton.setText("");
            }
            // The intervals are shown as plain numbers, for example yearsInterval 5 becomes "5";
            // the unit is shown in the separate labels set in onViewCreated.
            yearsButton.setText(String.valueOf(yearsInterval));
            if (notificationTime > 0) {
                yearsButtonTime.setText(AppUtils.formatTime(getContext(), notificationTime));
            } else {
                yearsButtonTime.setText(AppStrings.not_set);
            }
            monthsButton.setText(String.valueOf(monthsInterval));
            // The check and removal texts each fall back on their own default when blank; the
            // stored fields stay blank.
            if (StringUtils.isBlank(checkMessage)) {
                checkMessageView.setText(StringUtils.quote(getString(AppStrings.iud_check_notification_text)));
            } else {
                checkMessageView.setText(StringUtils.quote(checkMessage));
            }
            if (StringUtils.isBlank(removeMessage)) {
                removeMessageView.setText(StringUtils.quote(getString(AppStrings.iud_remove_notification_text)));
            } else {
                removeMessageView.setText(StringUtils.quote(removeMessage));
            }

        } else {
            // The off state hides the whole check block, including its controls.
            enableCheckBox.setChecked(false);
            rootView.findViewById(IdResources.check_reminder_block_id).setVisibility(View.GONE);
        }
        setCheckListener(true);
    }

    /**
     * The editor starts from the stored check text, which may be null, under the default check
     * text as title.
     */
    public void openCheckMessageEditor() {
        String title = getString(AppStrings.iud_check_notification_text);
        String startText = checkMessage;

        MessageEditFragment fragment = new MessageEditFragment();
        fragment.setupTextInput(title, startText, "IUD_CHECK_MESSAGE_NOTIFICATION_TAG");
        getFragmentHost().showFragment(fragment, "IUD_CHECK_MESSAGE_NOTIFICATION_TAG");
    }

    /**
     * The number picker opens on monthsInterval within 1 to 36; its name reads as the
     * check-interval text followed by the months word in brackets.
     */
    public void openMonthsPicker() {
        ReportRow row = new ReportRow();
        row.setName(getString(AppStrings.iud_check_interval) + " (" + getString(AppStrings.months) + ")");
        row.setStartIndex(1);
        row.setEndIndex(36);
        row.setCount(monthsInterval);

        BaseFragment fragment = new DecimalValueInputFragment();
        fragment.setupNumberInput(row, "IUD_MONTHS_NOTIFICATION_TAG");
        getFragmentHost().showFragment(fragment, "IUD_MONTHS_NOTIFICATION_TAG");
    }

    /**
     * The picker opens on the current notificationTime.
     */
    public void openTimePicker() {
        TimeConfig config = new TimeConfig();
        config.setText(getString(AppStrings.notification_time));
        config.setCount(notificationTime);

        BaseFragment fragment = new TimeInputFragment();
        fragment.setupTimeInput(config, "IUD_TIME_NOTIFICATION_TAG");
        getFragmentHost().showFragment(fragment, "IUD_TIME_NOTIFICATION_TAG");
    }

    /**
     * Same as the check editor, but for the removal text and with its own tag.
     */
    public void openRemoveMessageEditor() {
        String title = getString(AppStrings.iud_remove_notification_text);
        String startText = removeMessage;

        MessageEditFragment fragment = new MessageEditFragment();
        fragment.setupTextInput(title, startText, "IUD_REMOVE_MESSAGE_NOTIFICATION_TAG");
        getFragmentHost().showFragment(fragment, "IUD_REMOVE_MESSAGE_NOTIFICATION_TAG");
    }


    /**
     * The picker opens on the current start date, which may be null.
     */
    public void openDatePicker() {
        CalendarDayState state = new CalendarDayState();
        state.setText(getString(AppStrings.start_date));
        state.setStartDay(firstDate);

        DateInputFragment fragment = new DateInputFragment();
        fragment.setupDateInput(state, "IUD_DATE_NOTIFICATION_TAG");
        getFragmentHost().showFragment(fragment, "IUD_DATE_NOTIFICATION_TAG");
    }

    /**
     * The number picker opens on yearsInterval within 1 to 10; its name combines the period text
     * with the years word in brackets.
     */
    public void openYearsPicker() {
        ReportRow row = new ReportRow();
        row.setName(getString(AppStrings.iud_time_period) + " (" + getString(AppStrings.years) + ")");
        row.setStartIndex(1);
        row.setEndIndex(10);
        row.setCount(yearsInterval);

        BaseFragment fragment = new DecimalValueInputFragment();
        fragment.setupNumberInput(row, "IUD_YEARS_NOTIFICATION_TAG");
        getFragmentHost().showFragment(fragment, "IUD_YEARS_NOTIFICATION_TAG");
    }

    /**
     * When on, all fields are copied as they are. When off, the time is stored as 0, both
     * intervals as 1 and the start date as null, while the two custom texts are still stored.
     */
    public void saveSettings() {
        UserProfile p = getDataManager().getUserProfile();
        if (notificationTime > 0) {
            p.setIudNotificationTime(notificationTime);
            p.setIudTimePeriod(yearsInterval);
            p.setIudCheckInterval(monthsInterval);
            p.setIudStartDate(firstDate);
            p.setOwnIudCheckMessageText(checkMessage);
            p.setOwnIudRemoveMessageText(removeMessage);
        } else {
            p.setIudNotificationTime(0);
            p.setIudTimePeriod(1);
            p.setIudCheckInterval(1);
            p.setIudStartDate(null);
            p.setOwnIudCheckMessageText(checkMessage);
            p.setOwnIudRemoveMessageText(removeMessage);
        }

        // Steps run in this order: save, record the six changed field names, reschedule
        // notifications, close.
        getDataManager().saveUserProfile(p);
        getDataManager().markProfileFieldsChanged(p, new String[]{
                "iudNotificationTime",
                "iudStartDate",
                "iudTimePeriod",
                "iudCheckInterval",
                "ownIudCheckMessageText",
                "ownIudRemoveMessageText"
        });
        getApp().getNotificationScheduler().reschedule();
        closeFragment();
    }

    /**
     * None of these setters calls refreshView; a new value shows only when refreshView next runs.
     */
    public void setCheckMessage(String checkMessage) {
        this.checkMessage = checkMessage;
    }

    public void setDate(CalendarDate firstDate) {
        this.firstDate = firstDate;
    }

    public void setMonths(int monthsInterval) {
        this.monthsInterval = monthsInterval;
    }

    public void setRemoveMessage(String removeMessage) {
        this.removeMessage = removeMessage;
    }

    public void setTime(int notificationTime) {
        this.notificationTime = notificationTime;
    }

    public void setYears(int yearsInterval) {
        this.yearsInterval = yearsInterval;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads before any view exists; onViewCreated draws the values later.
        loadSettings();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(MenuResources.save_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.iud_reminder, container, false);
        // Required for Android to call onCreateOptionsMenu and show the save item; rootView is
        // kept for refreshView's block lookup.
        setHasOptionsMenu(true);
        rootView = v;
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Saving closes the fragment; every item is still passed to the superclass, whose result
        // is returned.
        if (id == IdResources.save_record) {
            saveSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(IdResources.main_layout_id).setBackgroundColor(getResources().getColor(ColorResources.background_color));
        Toolbar toolbar = view.findViewById(IdResources.toolbar_id);
        toolbar.setTitle(AppStrings.iud);
        getAppCompatActivity().setSupportActionBar(toolbar);
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Note the ids: yearsButtonTime is the widget with time_button_id, and it opens the time
        // picker.
        enableCheckBox = (CheckBox) view.findViewById(IdResources.enable_check_reminder_check_box_id);
        dateButton = (Button) view.findViewById(IdResources.date_button_id);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        });

        // The labels are built the same way as the picker names, so a label and its picker title
        // match.
        TextView yearsCount = (TextView) view.findViewById(IdResources.years_count_id);
        yearsCount.setText(getString(AppStrings.iud_time_period) + " (" + getString(AppStrings.years) + ")");

        TextView monthsCount = (TextView) view.findViewById(IdResources.months_count_id);
        monthsCount.setText(getString(AppStrings.iud_check_interval) + " (" + getString(AppStrings.months) + ")");

        yearsButton = (Button) view.findViewById(IdResources.years_button_id);
        yearsButtonTime = (Button) view.findViewById(IdResources.time_button_id);
        monthsButton = (Button) view.findViewById(IdResources.months_button_id);
        checkMessageView = (TextView) view.findViewById(IdResources.check_message_text_view_id);
        removeMessageView = (TextView) view.findViewById(IdResources.remove_message_text_view_id);

        yearsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openYearsPicker();
            }
        });

        monthsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMonthsPicker();
            }
        });

        yearsButtonTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTimePicker();
            }
        });

        // Each message label joins the notification-text word with its case in brackets, either
        // check or removal.
        TextView checkMessageLabel = (TextView) view.findViewById(IdResources.check_message_label_id);
        checkMessageLabel.setText(getString(AppStrings.notification_text).concat(" (").concat(getString(AppStrings.check)).concat(")"));
        TextView removeMessageLabel = (TextView) view.findViewById(IdResources.remove_message_label_id);
        removeMessageLabel.setText(getString(AppStrings.notification_text).concat(" (").concat(getString(AppStrings.removal)).concat(")"));

        Button checkEditButton = (Button) view.findViewById(IdResources.check_message_button_id);
        checkEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCheckMessageEditor();
            }
        });

        Button removeEditButton = (Button) view.findViewById(IdResources.remove_message_button_id);
        removeEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRemoveMessageEditor();
            }
        });
        // Called last, because refreshView uses every widget bound above.
        refreshView();
    }

}
