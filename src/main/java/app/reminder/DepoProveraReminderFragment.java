/*
 * Lets the user switch a Depo-Provera reminder on or off and set its time, first date and custom
 * notification text, then writes them to the user profile. onCreate fills the fields from the
 * profile, and onViewCreated binds the widgets and draws them through refreshView. The time, date
 * and text controls open input fragments under fixed tags, and the public setters are there to
 * store the chosen values. Those setters only store, so the screen changes only when refreshView
 * next runs. The save menu item runs saveSettings, which stores the profile, asks the notification
 * scheduler to reschedule and closes the fragment.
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
import com.dorsanex.view.TimeConfig;

public class DepoProveraReminderFragment extends BaseFragment {

    private CheckBox enableCheckBox;
    private Button timeButton;
    private Button dateButton;
    private TextView messageText;

    /**
     * -1 means the time has not been read yet, so loadSettings can tell it apart from 0, which
     * disableReminder uses for a switched-off reminder; any value above 0 counts as on.
     */
    private int notificationTime = -1;
    private CalendarDate firstDate;
    private String customText;

    /**
     * Switching on starts from the value TimeUtils.currentMinutes() returns and from today's date,
     * so refreshView sees a time above 0 and shows the block; customText is left as it was.
     */
    private void enableReminder() {
        notificationTime = TimeUtils.currentMinutes();
        firstDate = CalendarDate.today();
        refreshView();
    }

    /**
     * Switching off clears the time to 0 and the date to null but keeps customText, which
     * saveSettings also stores in the off case.
     */
    private void disableReminder() {
        notificationTime = 0;
        firstDate = null;
        refreshView();
    }

    // The listener is detached while the check box is updated from code
    private void setCheckListener(boolean set) {
        // A fresh listener sends each user toggle to enableReminder or disableReminder; both call
        // refreshView, which removes this listener and attaches a new one.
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

    // Only values that were not set before are taken from the profile
    private void loadSettings() {
        // Called from onCreate; a field still at its starting marker (-1 for the time, null for
        // date and text) is filled from the stored profile, while anything a setter already stored
        // stays.
        UserProfile profile = getDataManager().getUserProfile();
        if (firstDate == null)
            firstDate = profile.getDepoProveraFirstDate();
        if (notificationTime == -1)
            notificationTime = profile.getDepoProveraNotificationTime();
        if (customText == null)
            customText = profile.getOwnDepoProveraNotificationText();
    }

    /**
     * Needs onViewCreated to have bound the widgets and rootView first. Without removing the
     * listener, setChecked here would fire it and re-enter enableReminder or disableReminder.
     */
    private void refreshView() {
        setCheckListener(false);
        if (notificationTime > 0) {
            enableCheckBox.setChecked(true);
            rootView.findViewById(IdResources.reminder_block_id).setVisibility(View.VISIBLE);
            if (notificationTime > 0) {
                timeButton.setText(AppUtils.formatTime(getContext(), notificationTime));
            } else {
                timeButton.setText(AppStrings.not_set);
            }
            // A null or blank custom text shows the built-in default, quoted; customText itself
            // stays blank, so saving does not store the default.
            if (StringUtils.isBlank(customText)) {
                messageText.setText(StringUtils.quote(getString(AppStrings.depo_provera_notification_text)));
            } else {
                messageText.setText(StringUtils.quote(customText));
            }
            // With no date, the button shows an empty label.
            if (firstDate != null) {
                dateButton.setText(AppUtils.formatDateSystem(getContext(), firstDate));
            } else {
                dateButton.setText("");
            }
        } else {
            // The off state hides the whole reminder block, so the time, date and text controls
            // can't be reached.
            enableCheckBox.setChecked(false);
            rootView.findViewById(IdResources.reminder_block_id).setVisibility(View.GONE);
        }
        setCheckListener(true);
    }

    /**
     * The picker opens on the current firstDate, which may be null, and the same tag is given to
     * the input fragment and to showFragment.
     */
    public void openDatePicker() {
        CalendarDayState state = new CalendarDayState();
        state.setText(getString(AppStrings.depo_provera_first_date));
        state.setStartDay(firstDate);

        DateInputFragment fragment = new DateInputFragment();
        fragment.setupDateInput(state, "DEPO_PROVERA_DATE_NOTIFICATION_TAG");
        getFragmentHost().showFragment(fragment, "DEPO_PROVERA_DATE_NOTIFICATION_TAG");
    }

    /**
     * The editor starts from customText, which may be null or blank, and has the default
     * notification text as its title.
     */
    public void openMessageEditor() {
        String title = getString(AppStrings.depo_provera_notification_text);
        String startText = customText;

        MessageEditFragment fragment = new MessageEditFragment();
        fragment.setupTextInput(title, startText, "DEPO_PROVERA_TEXT_NOTIFICATION_TAG");
        getFragmentHost().showFragment(fragment, "DEPO_PROVERA_TEXT_NOTIFICATION_TAG");
    }

    /**
     * The current time is the picker's starting count, so it opens on the stored or just-enabled
     * time.
     */
    public void openTimePicker() {
        TimeConfig config = new TimeConfig();
        config.setText(getString(AppStrings.notification_time));
        config.setCount(notificationTime);

        TimeInputFragment fragment = new TimeInputFragment();
        fragment.setupTimeInput(config, "DEPO_PROVERA_TIME_NOTIFICATION_TAG");
        getFragmentHost().showFragment(fragment, "DEPO_PROVERA_TIME_NOTIFICATION_TAG");
    }


    /**
     * Writes the fields into the profile from the data manager. With a time of 0 or below, it
     * stores time 0 and no date; the custom text is stored in both cases.
     */
    public void saveSettings() {
        UserProfile profile = getDataManager().getUserProfile();
        if (notificationTime > 0) {
            profile.setDepoProveraNotificationTime(notificationTime);
            profile.setDepoProveraFirstDate(firstDate);
            profile.setOwnDepoProveraNotificationText(customText);
        } else {
            profile.setDepoProveraNotificationTime(0);
            profile.setDepoProveraFirstDate(null);
            profile.setOwnDepoProveraNotificationText(customText);
        }

        // Steps run in this order: save the profile, record the three changed field names, ask the
        // scheduler to reschedule, then close the fragment.
        getDataManager().saveUserProfile(profile);
        getDataManager().markProfileFieldsChanged(profile, new String[]{"depoProveraNotificationTime", "depoProveraFirstDate", "ownDepoProveraNotificationText"});
        getApp().getNotificationScheduler().reschedule();
        closeFragment();
    }

    /**
     * None of these setters calls refreshView, so a new value shows only when refreshView next
     * runs.
     */
    public void setDate(CalendarDate firstDate) {
        this.firstDate = firstDate;
    }

    public void setText(String customText) {
        this.customText = customText;
    }

    public void setTime(int notificationTime) {
        this.notificationTime = notificationTime;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings load before any view exists; onViewCreated later draws them.
        loadSettings();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(MenuResources.save_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.depo_provera_reminder, container, false);
        // Android calls onCreateOptionsMenu only after setHasOptionsMenu(true), so without it the
        // save action would not appear. rootView is kept for refreshView's lookup of the reminder
        // block.
        setHasOptionsMenu(true);
        rootView = v;
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The save item saves and closes. Every item, save included, still goes to the superclass,
        // whose result is returned.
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
        toolbar.setTitle(AppStrings.depo_provera);
        getAppCompatActivity().setSupportActionBar(toolbar);
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        enableCheckBox = (CheckBox) view.findViewById(IdResources.enable_reminder_check_box_id);
        timeButton = (Button) view.findViewById(IdResources.time_button_id);
        dateButton = (Button) view.findViewById(IdResources.first_date_button_id);
        messageText = (TextView) view.findViewById(IdResources.message_text_view_id);

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTimePicker();
            }
        });

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker();
            }
        });

        Button messageButton = (Button) view.findViewById(IdResources.depo_message_button_id);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMessageEditor();
            }
        });
        // Called last, because refreshView uses every widget bound above.
        refreshView();
    }

}
