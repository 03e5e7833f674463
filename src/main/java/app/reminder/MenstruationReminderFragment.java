/*
 * Lets the user switch the period reminder on or off and choose its time, how many days before the
 * period it fires, and a custom text. The user profile keeps three texts, one each for the period
 * today, tomorrow and in several days. daysBefore chooses which of the three is shown, edited and
 * set. onCreate copies the values from the profile, onViewCreated binds the widgets and draws them
 * through refreshView, and the public setters only store values. saveSettings uses the check box
 * to decide what to write, then saves, records the changed fields, reschedules notifications and
 * closes.
 */
package app.reminder;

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
import com.dorsanex.view.ReportRow;
import com.dorsanex.view.TimeConfig;

public class MenstruationReminderFragment extends BaseFragment {
    private CheckBox enableCheckBox;
    private Button timeButton;
    private Button daysBeforeButton;
    private TextView messageText;

    /**
     * notificationTime above 0 shows the reminder as on; daysBefore is picked from 0 to 100.
     */
    private int notificationTime;
    private int daysBefore;
    /**
     * One custom text per case: daysBefore 0 uses todayMessage, 1 uses tomorrowMessage, and any
     * other value uses inXDaysMessage.
     */
    private String todayMessage;
    private String tomorrowMessage;
    private String inXDaysMessage;

    /**
     * Switching on takes the time from TimeUtils.currentMinutes() and sets daysBefore to 1, so the
     * tomorrow text is the one shown first.
     */
    private void enableReminder() {
        notificationTime = TimeUtils.currentMinutes();
        daysBefore = 1;
        refreshView();
    }

    /**
     * Switching off zeroes the time and daysBefore; the three texts are kept.
     */
    private void disableReminder() {
        notificationTime = 0;
        daysBefore = 0;
        refreshView();
    }

    /**
     * The picker allows 0 to 100 and opens on the current daysBefore.
     */
    private void openDaysBeforePicker() {
        ReportRow row = new ReportRow();
        row.setName(getString(AppStrings.days_before));
        row.setStartIndex(0);
        row.setEndIndex(100);
        row.setCount(daysBefore);

        DecimalValueInputFragment fragment = new DecimalValueInputFragment();
        fragment.setupNumberInput(row, "MENSTRUATION_DAYS_BEFORE_TAG");
        getFragmentHost().showFragment(fragment, "MENSTRUATION_DAYS_BEFORE_TAG");
    }

    // The listener is detached while the check box is updated from code
    private void setCheckListener(boolean set) {
        // Each user toggle goes to enableReminder or disableReminder, and both end in refreshView,
        // which swaps this listener out and back in.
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
     * Overwrites every field from the stored profile with no checks, so values a setter stored
     * before onCreate are replaced.
     */
    private void loadSettings() {
        UserProfile profile = getDataManager().getUserProfile();
        notificationTime = profile.getPeriodNotificationTime();
        daysBefore = profile.getPeriodNotificationDaysBefore();
        todayMessage = profile.getOwnPeriodTodayNotificationText();
        tomorrowMessage = profile.getOwnPeriodTomorrowNotificationText();
        inXDaysMessage = profile.getOwnPeriodInXNotificationText();
    }

    /**
     * Relies on the widgets and rootView bound earlier. Removing the listener first keeps
     * setChecked below from re-entering enableReminder or disableReminder.
     */
    private void refreshView() {
        setCheckListener(false);
        if (notificationTime > 0) {
            enableCheckBox.setChecked(true);
            rootView.findViewById(IdResources.daysBeforeBlock).setVisibility(View.VISIBLE);
            if (notificationTime > 0) {
                timeButton.setText(AppUtils.formatTime(getContext(), notificationTime));
            } else {
                timeButton.setText(AppStrings.not_set);
            }
            // For example, daysBefore 3 shows "3 " followed by the days word.
            daysBeforeButton.setText(daysBefore + " " + getString(AppStrings.days));
            // The message depends on how many days before the period it is shown
            if (daysBefore == 0) {
                if (StringUtils.isBlank(todayMessage)) {
                    messageText.setText(StringUtils.quote(getString(AppStrings.period_today_notification_text)));
                } else {
                    messageText.setText(StringUtils.quote(todayMessage));
                }
            } else if (daysBefore == 1) {
                if (StringUtils.isBlank(tomorrowMessage)) {
                    messageText.setText(StringUtils.quote(getString(AppStrings.period_tomorrow_notification_text)));
                } else {
                    messageText.setText(StringUtils.quote(tomorrowMessage));
                }
            } else {
                // The default several-days text has " X " replaced by the count, for example "in X
                // days" with daysBefore 4 becomes "in 4 days". A custom text is shown unchanged.
                if (StringUtils.isBlank(inXDaysMessage)) {
                    messageText.setText(StringUtils.quote(getString(AppStrings.period_in_x_days_notification_text).replace(" X ", " " + daysBefore + " ")));
                } else {
                    messageText.setText(StringUtils.quote(inXDaysMessage));
                }
            }
        } else {
            // The off state hides the days-before block.
            enableCheckBox.setChecked(false);
            rootView.findViewById(IdResources.daysBeforeBlock).setVisibility(View.GONE);
        }
        setCheckListener(true);
    }

    /**
     * Picks the title and starting text with the same daysBefore rule as refreshView; for example,
     * daysBefore 5 edits inXDaysMessage under the default text with 5 in place of X.
     */
    public void openMessageEditor() {
        String title;
        String startText;
        if (daysBefore == 0) {
            title = getString(AppStrings.period_today_notification_text);
            startText = todayMessage;
        } else if (daysBefore == 1) {
            title = getString(AppStrings.period_tomorrow_notification_text);
            startText = tomorrowMessage;
        } else {
            title = getString(AppStrings.period_in_x_days_notification_text).replace(" X ", " " + daysBefore + " ");
            startText = inXDaysMessage;
        }

        MessageEditFragment fragment = new MessageEditFragment();
        fragment.setupTextInput(title, startText, "MENSTRUATION_TEXT_TAG");
        getFragmentHost().showFragment(fragment, "MENSTRUATION_TEXT_TAG");
    }

    public void openTimePicker() {
        TimeConfig config = new TimeConfig();
        config.setText(getString(AppStrings.notification_time));
        config.setCount(notificationTime);

        TimeInputFragment fragment = new TimeInputFragment();
        fragment.setupTimeInput(config, "MENSTRUATION_TIME_TAG");
        getFragmentHost().showFragment(fragment, "MENSTRUATION_TIME_TAG");
    }

    /**
     * Decides from the check box, not from notificationTime. When checked, the fields are written
     * as they are. When unchecked, time and daysBefore are stored as 0, and the three texts are
     * still stored.
     */
    public void saveSettings() {
        UserProfile p = getDataManager().getUserProfile();
        if (enableCheckBox.isChecked()) {
            p.setPeriodNotificationTime(notificationTime);
            p.setPeriodNotificationDaysBefore(daysBefore);
            p.setOwnPeriodTodayNotificationText(todayMessage);
            p.setOwnPeriodTomorrowNotificationText(tomorrowMessage);
            p.setOwnPeriodInXNotificationText(inXDaysMessage);
        } else {
            p.setPeriodNotificationTime(0);
            p.setPeriodNotificationDaysBefore(0);
            p.setOwnPeriodTodayNotificationText(todayMessage);
            p.setOwnPeriodTomorrowNotificationText(tomorrowMessage);
            p.setOwnPeriodInXNotificationText(inXDaysMessage);
        }

        // Steps run in this order: save, record the five changed field names, reschedule
        // notifications, close.
        getDataManager().saveUserProfile(p);
        getDataManager().markProfileFieldsChanged(p, new String[]{
                "periodNotificationTime",
                "periodNotificationDaysBefore",
                "ownPeriodTodayNotificationText",
                "ownPeriodTomorrowNotificationText",
                "ownPeriodInXNotificationText"
        });
        getApp().getNotificationScheduler().reschedule();
        closeFragment();
    }

    /**
     * Only stores the value, with no redraw. It also changes which text slot setText writes to
     * next.
     */
    public void setDaysBefore(int daysBefore) {
        this.daysBefore = daysBefore;
    }

    /**
     * The slot is chosen by the daysBefore value at the time of the call; for example, 2 stores
     * into inXDaysMessage. daysBefore must stay the same between opening the editor and this call,
     * or the text lands in another slot.
     */
    public void setText(String message) {
        if (daysBefore == 0) {
            todayMessage = message;
        } else if (daysBefore == 1) {
            tomorrowMessage = message;
        } else {
            inXDaysMessage = message;
        }
    }

    /**
     * Stores without a redraw; refreshView shows the new time only when it next runs.
     */
    public void setTime(int notificationTime) {
        this.notificationTime = notificationTime;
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
        View v = inflater.inflate(LayoutIds.menstruation_reminder, container, false);
        // Needed for Android to call onCreateOptionsMenu; rootView is kept for refreshView's block
        // lookup.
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
        toolbar.setTitle(AppStrings.menstruation);
        getAppCompatActivity().setSupportActionBar(toolbar);
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These fields must be bound before refreshView runs, because it uses each of them.
        enableCheckBox = (CheckBox) view.findViewById(IdResources.enableCheckBox);
        timeButton = (Button) view.findViewById(IdResources.time_button_id);
        daysBeforeButton = (Button) view.findViewById(IdResources.days_before_button_id);
        messageText = (TextView) view.findViewById(IdResources.period_message_text_view_id);

        daysBeforeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDaysBeforePicker();
            }
        });

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTimePicker();
            }
        });

        Button messageButton = (Button) view.findViewById(IdResources.period_message_button_id);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMessageEditor();
            }
        });
        // Called last, once every widget and listener is in place.
        refreshView();
    }
}
