/*
 * Edits pill reminder settings for three modes: a daily reminder, a periodic take and break cycle
 * with an optional advance reminder, and a reminder over a defined range of days. Ticking one
 * mode's check box clears the other two. onCreate copies the saved values from the user profile
 * into fields, and onViewCreated binds the views and buttons. Each button opens a separate input
 * fragment through the fragment host, and public setters store new values without redrawing.
 * refreshViews is the one place that turns the fields into check box states, row visibility and
 * button texts. saveSettings writes the fields back, commits storage and reschedules
 * notifications.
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

import app.format.AppUtils;
import app.format.StringUtils;
import app.format.TimeUtils;

import app.ui.BaseFragment;
import app.ui.DateInputFragment;
import app.ui.DecimalTimeInputFragment;
import app.ui.DecimalValueInputFragment;
import app.ui.MessageEditFragment;
import app.ui.TimeInputFragment;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;
import com.dorsanex.view.CalendarDayState;
import com.dorsanex.view.ExportRecord;
import com.dorsanex.view.IntPair;
import com.dorsanex.view.ReportRow;
import com.dorsanex.view.TimeConfig;

/**
 * Keeps a working copy of the settings in fields, so nothing reaches the profile until
 * saveSettings runs; the profile is read only in loadState and written only in saveSettings.
 */
public class ContraceptivePillFragment extends BaseFragment {

  /**
   * refreshViews sets these check boxes from the time fields on every call, and their checked
   * state is never read back.
   */
  private CheckBox dailyCheckBox;
  private CheckBox periodicCheckBox;
  private Button dailyTimeButton;
  private Button periodicStartDateButton;
  private Button periodicTakeDaysButton;
  private Button periodicBreakDaysButton;
  private Button periodicNotificationTimeButton;
  private Button periodicRemindButton;
  private Button definedTimeButton;
  private Button definedStartDayButton;
  private Button definedEndDayButton;
  private TextView definedMessageView;
  private TextView periodicTakeDaysView;
  private TextView dailyTextView;
  private TextView periodicBreakTextView;
  private TextView periodicRemindTextView;
  private CheckBox definedCheckBox;
  /**
   * For the daily, periodic and defined modes, a time above 0 means the mode is on and 0 means it
   * is off; refreshViews derives each check box and detail row from this test alone.
   */
  private int dailyNotificationTime;
  private String dailyNotificationText;
  private int periodicNotificationTime;
  /**
   * Null while the periodic mode is off; refreshViews then shows an empty date button.
   */
  private CalendarDate periodicStartDate;
  private int periodicTakeDays;
  private int periodicBreakDays;
  /**
   * How many days ahead the periodic advance reminder fires: 0, 1 and more than 1 each pick a
   * different text and title in refreshViews, setPeriodicRemindText and
   * schedulePeriodicRemindTextNotification.
   */
  private int periodicBeforeNotificationDays;
  /**
   * A value above 0 shows the advance reminder row. A value of 0 hides it and makes the remind
   * dialog start from 1 day and the current time.
   */
  private int periodicBeforeNotificationTime;
  /**
   * Day numbers that bound the defined range. enableDefined starts them at 16 and 25; the from
   * dialog is built with the end day as its end index, and the to dialog with the start day as its
   * start index.
   */
  private int definedStartDay;
  private int definedEndDay;
  private int definedTime;
  private String definedMessage;
  /**
   * Custom message texts. A blank value makes refreshViews show the quoted built-in string
   * resource instead, and saveSettings stores the value as it is.
   */
  private String periodicBreakNotificationText;
  private String periodicRegularNotificationText;
  private String periodicTomorrowNotificationText;
  private String periodicBreakText;

  /**
   * Turning one mode on first clears the other two, so after any check box click at most one mode
   * is on. Each disable call redraws with the listeners detached, so the cleared boxes uncheck
   * without running their own handlers. The daily time starts at the current time.
   */
  private void enableDaily() {
    disableDefined();
    disablePeriodic();
    dailyNotificationTime = TimeUtils.currentMinutes();
    refreshViews();
  }

  /**
   * Clears the daily and periodic modes, then sets the defined time to the current time and the
   * range to day 16 through day 25.
   */
  private void enableDefined() {
    disableDaily();
    disablePeriodic();
    definedTime = TimeUtils.currentMinutes();
    definedStartDay = 16;
    definedEndDay = 25;
    refreshViews();
  }

  /**
   * Defaults example: the start date is today, with 21 take days and 7 break days. The advance
   * reminder is set to 1 day ahead at the same time as the main notification, so the remind button
   * reads "-1", the day unit and that time.
   */
  private void enablePeriodic() {
    disableDaily();
    disableDefined();
    periodicStartDate = CalendarDate.today();
    periodicTakeDays = 21;
    periodicBreakDays = 7;
    periodicNotificationTime = TimeUtils.currentMinutes();
    periodicBeforeNotificationDays = 1;
    periodicBeforeNotificationTime = periodicNotificationTime;
    refreshViews();
  }

  /**
   * Setting the time to 0 is what marks the mode as off; the custom daily text stays in place and
   * is still saved.
   */
  private void disableDaily() {
    dailyNotificationTime = 0;
    refreshViews();
  }

  /**
   * Zeros the time and both days but keeps definedMessage, so the defined day buttons then read 0.
   */
  private void disableDefined() {
    definedTime = 0;
    definedStartDay = 0;
    definedEndDay = 0;
    refreshViews();
  }

  /**
   * Clears every periodic value, including setting the start date to null, but keeps the custom
   * periodic texts.
   */
  private void disablePeriodic() {
    periodicStartDate = null;
    periodicTakeDays = 0;
    periodicBreakDays = 0;
    periodicNotificationTime = 0;
    periodicBeforeNotificationDays = 0;
    periodicBeforeNotificationTime = 0;
    refreshViews();
  }

  /**
   * Fills the row with 1 as the start index, the current end day as the end index and the current
   * start day as the count; with the defaults that is 1, 25 and 16. setupValueInput and
   * showFragment both receive the same tag string.
   */
  private void showDefinedFromDialog() {
    ReportRow reportRow = new ReportRow();
    reportRow.setName(getString(AppStrings.Q5));
    reportRow.setStartIndex(1);
    reportRow.setEndIndex(definedEndDay);
    reportRow.setCount(definedStartDay);
    DecimalValueInputFragment fragment = new DecimalValueInputFragment();
    fragment.setupValueInput(reportRow, "CONTRACEPTIVE_PILL_DEFINED_FROM_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "CONTRACEPTIVE_PILL_DEFINED_FROM_NOTIFICATION_TAG");
  }

  /**
   * Both cycle lengths are edited in a row with start index 0 and end index 99, prefilled with the
   * current value, which is 0 while the periodic mode is off.
   */
  private void showPeriodicBreakDaysDialog() {
    ReportRow reportRow = new ReportRow();
    reportRow.setName(getString(AppStrings.I1));
    reportRow.setStartIndex(0);
    reportRow.setEndIndex(99);
    reportRow.setCount(periodicBreakDays);
    DecimalValueInputFragment fragment = new DecimalValueInputFragment();
    fragment.setupValueInput(reportRow, "CONTRACEPTIVE_PILL_PERIODIC_BREAK_DAYS_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_BREAK_DAYS_NOTIFICATION_TAG");
  }

  /**
   * Built the same way as the break-days dialog, but with its own title string and its own tag.
   */
  private void showPeriodicTakeDaysDialog() {
    ReportRow reportRow = new ReportRow();
    reportRow.setName(getString(AppStrings.hg));
    reportRow.setStartIndex(0);
    reportRow.setEndIndex(99);
    reportRow.setCount(periodicTakeDays);
    DecimalValueInputFragment fragment = new DecimalValueInputFragment();
    fragment.setupValueInput(reportRow, "CONTRACEPTIVE_PILL_PERIODIC_TAKE_DAYS_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_TAKE_DAYS_NOTIFICATION_TAG");
  }

  /**
   * Passing false sets the listener to null. refreshViews relies on this pair to change a check
   * box without running enableDaily or disableDaily again, which would reset the times and call
   * refreshViews from inside refreshViews.
   */
  private void setDailyListener(boolean on) {
    if (on) {
      dailyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // A check fills in fresh defaults and an uncheck zeroes the time; both paths end in
          // refreshViews.
          if (isChecked) {
            enableDaily();
          } else {
            disableDaily();
          }
        }
      });
    } else {
      dailyCheckBox.setOnCheckedChangeListener(null);
    }
  }

  /**
   * Same detach and attach pattern as setDailyListener, for the defined-days check box.
   */
  private void setDefinedListener(boolean on) {
    if (on) {
      definedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            enableDefined();
          } else {
            disableDefined();
          }
        }
      });
    } else {
      definedCheckBox.setOnCheckedChangeListener(null);
    }
  }

  /**
   * Same detach and attach pattern as setDailyListener, for the periodic check box.
   */
  private void setPeriodicListener(boolean on) {
    if (on) {
      periodicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            enablePeriodic();
          } else {
            disablePeriodic();
          }
        }
      });
    } else {
      periodicCheckBox.setOnCheckedChangeListener(null);
    }
  }

  /**
   * Runs once from onCreate, before any view exists, and only fills fields; the views first show
   * these values when onViewCreated calls refreshViews.
   */
  private void loadState() {
    UserProfile profile = getDataStore().getProfile();
    dailyNotificationTime = profile.getPillNotificationTime();
    dailyNotificationText = profile.getOwnContraceptiveRegularNotificationText();
    periodicStartDate = profile.getPeriodicContraceptivePillFirstDate();
    periodicTakeDays = profile.getPeriodicContraceptivePillTakeDays();
    periodicBreakDays = profile.getPeriodicContraceptivePillBreakDays();
    periodicNotificationTime = profile.getPeriodicContraceptivePillNotificationTime();
    periodicBeforeNotificationDays = profile.getPeriodicContraceptivePillBeforeNotificationDays();
    periodicBeforeNotificationTime = profile.getPeriodicContraceptivePillBeforeNotificationTime();
    definedTime = profile.getDefinedNotificationTime();
    definedStartDay = profile.getDefinedStartDay();
    definedEndDay = profile.getDefinedEndDay();
    definedMessage = profile.getOwnDefinedNotificationMessageText();
    periodicBreakNotificationText = profile.getOwnContraceptiveStopNotificationText();
    periodicRegularNotificationText = profile.getOwnContraceptiveTodayNotificationText();
    periodicTomorrowNotificationText = profile.getOwnContraceptiveTomorrowNotificationText();
    periodicBreakText = profile.getOwnContraceptiveInXNotificationText();
  }

  private void refreshViews() {
    // Listeners are detached so that setting the check boxes does not re-trigger enable/disable.
    setDailyListener(false);
    setPeriodicListener(false);
    setDefinedListener(false);
    // Each mode's detail row uses the same time > 0 test as its check box, so a mode that is off
    // hides its row.
    if (dailyNotificationTime > 0) {
      dailyCheckBox.setChecked(true);
      rootView.findViewById(IdResources.D2).setVisibility(View.VISIBLE);
      // A blank custom text falls back to the quoted default string resource. The same fallback
      // pattern repeats for each message view below.
      if (StringUtils.isBlank(dailyNotificationText)) {
        dailyTextView.setText(StringUtils.quote(getString(AppStrings.fg)));
      } else {
        dailyTextView.setText(StringUtils.quote(dailyNotificationText));
      }
    } else {
      dailyCheckBox.setChecked(false);
      rootView.findViewById(IdResources.D2).setVisibility(View.GONE);
    }
    if (dailyNotificationTime > 0) {
      // When no time is set, setText with a resource id shows the placeholder string from
      // resources instead of a formatted time.
      dailyTimeButton.setText(AppUtils.formatTime(getContext(), dailyNotificationTime));
    } else {
      dailyTimeButton.setText(AppStrings.vg);
    }
    if (periodicNotificationTime > 0) {
      periodicCheckBox.setChecked(true);
      rootView.findViewById(IdResources.F8).setVisibility(View.VISIBLE);
      if (StringUtils.isBlank(dailyNotificationText)) {
        periodicTakeDaysView.setText(StringUtils.quote(getString(AppStrings.fg)));
      } else {
        periodicTakeDaysView.setText(StringUtils.quote(dailyNotificationText));
      }
      if (StringUtils.isBlank(periodicBreakNotificationText)) {
        periodicBreakTextView.setText(StringUtils.quote(getString(AppStrings.xf)));
      } else {
        periodicBreakTextView.setText(StringUtils.quote(periodicBreakNotificationText));
      }
    } else {
      periodicCheckBox.setChecked(false);
      rootView.findViewById(IdResources.F8).setVisibility(View.GONE);
    }
    if (periodicStartDate != null) {
      periodicStartDateButton.setText(AppUtils.formatDateSystem(getContext(), periodicStartDate));
    } else {
      periodicStartDateButton.setText("");
    }
    // Both day counts are always drawn, as 0 plus the day unit when the periodic mode is off.
    periodicTakeDaysButton.setText(periodicTakeDays + " " + getString(AppStrings.S3));
    periodicBreakDaysButton.setText(periodicBreakDays + " " + getString(AppStrings.S3));
    if (periodicNotificationTime > 0) {
      periodicNotificationTimeButton.setText(AppUtils.formatTime(getContext(), periodicNotificationTime));
    } else {
      periodicNotificationTimeButton.setText(AppStrings.vg);
    }
    // The remind row's visibility depends on the advance time, not on the periodic check box.
    if (periodicBeforeNotificationTime > 0) {
      rootView.findViewById(IdResources.Qa).setVisibility(View.VISIBLE);
      // Example: 2 days ahead gives "-2 ", the day unit, ", " and the formatted advance time.
      periodicRemindButton.setText("-" + periodicBeforeNotificationDays + " " + getString(AppStrings.S3)
          + ", " + AppUtils.formatTime(getContext(), periodicBeforeNotificationTime));
      // The text is chosen using the same three day ranges as setPeriodicRemindText. A negative
      // day count matches none of them and leaves the previous text on screen.
      if (periodicBeforeNotificationDays == 0) {
        if (StringUtils.isBlank(periodicRegularNotificationText)) {
          periodicRemindTextView.setText(StringUtils.quote(getString(AppStrings.tf)));
        } else {
          periodicRemindTextView.setText(StringUtils.quote(periodicRegularNotificationText));
        }
      } else if (periodicBeforeNotificationDays == 1) {
        if (StringUtils.isBlank(periodicTomorrowNotificationText)) {
          periodicRemindTextView.setText(StringUtils.quote(getString(AppStrings.uf)));
        } else {
          periodicRemindTextView.setText(StringUtils.quote(periodicTomorrowNotificationText));
        }
      } else if (periodicBeforeNotificationDays > 1) {
        if (StringUtils.isBlank(periodicBreakText)) {
          // The " X " placeholder is replaced together with its surrounding spaces, so for 3 days
          // " X " becomes " 3 ". An X without a space on both sides is left unchanged.
          periodicRemindTextView.setText(StringUtils.quote(getString(AppStrings.sf).replace(" X ", " " + periodicBeforeNotificationDays + " ")));
        } else {
          periodicRemindTextView.setText(StringUtils.quote(periodicBreakText));
        }
      }
    } else {
      rootView.findViewById(IdResources.Qa).setVisibility(View.GONE);
      periodicRemindButton.setText(AppStrings.Na);
    }
    if (definedTime > 0) {
      definedTimeButton.setText(AppUtils.formatTime(getContext(), definedTime));
    } else {
      definedTimeButton.setText(AppStrings.vg);
    }
    // The defined block follows the daily pattern. Its day buttons are drawn unconditionally and
    // show 0 once the mode is cleared.
    if (definedTime > 0) {
      definedCheckBox.setChecked(true);
      rootView.findViewById(IdResources.W2).setVisibility(View.VISIBLE);
      if (StringUtils.isBlank(definedMessage)) {
        definedMessageView.setText(StringUtils.quote(getString(AppStrings.fg)));
      } else {
        definedMessageView.setText(StringUtils.quote(definedMessage));
      }
    } else {
      definedCheckBox.setChecked(false);
      rootView.findViewById(IdResources.W2).setVisibility(View.GONE);
    }
    definedStartDayButton.setText(definedStartDay + " " + getString(AppStrings.S3));
    definedEndDayButton.setText(definedEndDay + " " + getString(AppStrings.S3));
    // The listeners are attached again only after every check box has its final state, so none of
    // the setChecked calls above runs a handler.
    setDailyListener(true);
    setPeriodicListener(true);
    setDefinedListener(true);
  }

  /**
   * Like every setter here, this only stores the value; none of them calls refreshViews, so the
   * screen shows the new value only after refreshViews runs again.
   */
  public void setPeriodicBreakText(String text) {
    periodicBreakNotificationText = text;
  }

  public void setDailyTime(int minutes) {
    dailyNotificationTime = minutes;
  }

  public void setDefinedFrom(int startDay) {
    definedStartDay = startDay;
  }

  public void setDefinedMessage(String message) {
    definedMessage = message;
  }

  public void setDefinedTime(int time) {
    definedTime = time;
  }

  public void setDefinedTo(int endDay) {
    definedEndDay = endDay;
  }

  public void setDailyText(String text) {
    dailyNotificationText = text;
  }

  public void setPeriodicBreakDays(int days) {
    periodicBreakDays = days;
  }

  public void setPeriodicStartDate(CalendarDate date) {
    periodicStartDate = date;
  }

  public void setPeriodicNotifyTime(int time) {
    periodicNotificationTime = time;
  }

  /**
   * A null pair turns the advance reminder off by zeroing both parts. Otherwise the first value is
   * the day count and the second is the time.
   */
  public void setPeriodicRemind(IntPair beforeInfo) {
    if (beforeInfo != null) {
      periodicBeforeNotificationDays = beforeInfo.getFirst();
      periodicBeforeNotificationTime = beforeInfo.getSecond();
    } else {
      periodicBeforeNotificationDays = 0;
      periodicBeforeNotificationTime = 0;
    }
  }

  public void setPeriodicTakeDays(int days) {
    periodicTakeDays = days;
  }

  /**
   * The target field depends on the current day count, so the count must be set before the text. A
   * count of 1 stores the tomorrow text, above 1 the in-X-days text, and 0 or below the regular
   * text.
   */
  public void setPeriodicRemindText(String text) {
    if (periodicBeforeNotificationDays == 1) {
      periodicTomorrowNotificationText = text;
    } else if (periodicBeforeNotificationDays > 1) {
      periodicBreakText = text;
    } else {
      periodicRegularNotificationText = text;
    }
  }

  /**
   * Opens the message editor with the current break text, which may be blank or null. Its title is
   * the same resource that refreshViews shows when the break text is blank.
   */
  public void scheduleBreakTextNotification() {
    MessageEditFragment fragment = new MessageEditFragment();
    String title = getString(AppStrings.xf);
    String text = periodicBreakNotificationText;
    fragment.setupMessageInput(title, text, "CONTRACEPTIVE_PILL_PERIODIC_BREAK_TEXT_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_BREAK_TEXT_NOTIFICATION_TAG");
  }

  /**
   * Time editors are prefilled through the TimeConfig count with the current time value, which is
   * 0 while the mode is off.
   */
  public void scheduleDailyTimeNotification() {
    TimeConfig timeConfig = new TimeConfig();
    timeConfig.setText(getString(AppStrings.Qa));
    timeConfig.setCount(dailyNotificationTime);
    TimeInputFragment fragment = new TimeInputFragment();
    fragment.setupTimeInput(timeConfig, "CONTRACEPTIVE_PILL_DAILY_TIME_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "CONTRACEPTIVE_PILL_DAILY_TIME_NOTIFICATION_TAG");
  }

  /**
   * Fills the row with the current start day as the start index, 99 as the end index and the end
   * day as the count; with the defaults that is 16, 99 and 25.
   */
  public void showDefinedToDialog() {
    ReportRow reportRow = new ReportRow();
    reportRow.setName(getString(AppStrings.xg));
    reportRow.setStartIndex(definedStartDay);
    reportRow.setEndIndex(99);
    reportRow.setCount(definedEndDay);
    DecimalValueInputFragment fragment = new DecimalValueInputFragment();
    fragment.setupValueInput(reportRow, "CONTRACEPTIVE_PILL_DEFINED_TO_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "CONTRACEPTIVE_PILL_DEFINED_TO_NOTIFICATION_TAG");
  }

  /**
   * The title is the default-text resource that refreshViews shows when the defined message is
   * blank.
   */
  public void scheduleDefinedMessageNotification() {
    MessageEditFragment fragment = new MessageEditFragment();
    String title = getString(AppStrings.fg);
    String text = definedMessage;
    fragment.setupMessageInput(title, text, "CONTRACEPTIVE_PILL_DEFINED_MESSAGE_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "CONTRACEPTIVE_PILL_DEFINED_MESSAGE_NOTIFICATION_TAG");
  }

  public void scheduleDefinedTimeNotification() {
    TimeConfig timeConfig = new TimeConfig();
    timeConfig.setText(getString(AppStrings.Qa));
    timeConfig.setCount(definedTime);
    TimeInputFragment fragment = new TimeInputFragment();
    fragment.setupTimeInput(timeConfig, "CONTRACEPTIVE_PILL_DEFINED_TIME_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "CONTRACEPTIVE_PILL_DEFINED_TIME_NOTIFICATION_TAG");
  }

  /**
   * Opened from both the daily text button and the periodic take-days text button, so both edit
   * dailyNotificationText.
   */
  public void scheduleDailyTextNotification() {
    MessageEditFragment fragment = new MessageEditFragment();
    String title = getString(AppStrings.fg);
    String text = dailyNotificationText;
    fragment.setupMessageInput(title, text, "CONTRACEPTIVE_PILL_DAILY_TEXT_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "CONTRACEPTIVE_PILL_DAILY_TEXT_NOTIFICATION_TAG");
  }

  /**
   * The date editor gets the current start date, which is null while the periodic mode is off.
   */
  public void scheduleStartDateNotification() {
    CalendarDayState calendarDayState = new CalendarDayState();
    calendarDayState.setText(getString(AppStrings.nf));
    calendarDayState.setStartDay(periodicStartDate);
    DateInputFragment fragment = new DateInputFragment();
    fragment.setupDateInput(calendarDayState, "CONTRACEPTIVE_PILL_PERIODIC_START_DATE_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_START_DATE_NOTIFICATION_TAG");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // State must be loaded here, before onViewCreated calls refreshViews, or the views would show
    // zero values.
    loadState();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Adds the menu that holds the save item; this callback runs because onCreateView calls
    // setHasOptionsMenu(true).
    inflater.inflate(MenuResources.l, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.M, container, false);
    setHasOptionsMenu(true);
    // rootView is the base class field that refreshViews searches for the detail rows, so it must
    // be set before onViewCreated runs.
    rootView = view;
    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // After saving, control still passes to the base class, so its result decides whether the
    // click counts as handled.
    if (item.getItemId() == IdResources.E) {
      saveSettings();
    }
    return super.onOptionsItemSelected(item);
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(IdResources.m1).setBackgroundColor(getResources().getColor(ColorResources.r));
    Toolbar myToolbar = view.findViewById(IdResources.jd);
    myToolbar.setTitle(AppStrings.k3);
    // The toolbar becomes the support action bar before the up arrow is enabled on it, since
    // getSupportActionBar reads that bar.
    getToolbarHost().setSupportActionBar(myToolbar);
    getToolbarHost().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Every view field is looked up before refreshViews runs at the end, because refreshViews
    // dereferences all of them.
    dailyCheckBox = view.findViewById(IdResources.C2);
    dailyTimeButton = view.findViewById(IdResources.E2);
    dailyTimeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        scheduleDailyTimeNotification();
      }
    });
    Button dailyTextButton = view.findViewById(IdResources.x6);
    dailyTextButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        scheduleDailyTextNotification();
      }
    });
    periodicCheckBox = view.findViewById(IdResources.D8);
    periodicStartDateButton = view.findViewById(IdResources.E8);
    periodicTakeDaysButton = view.findViewById(IdResources.H8);
    periodicBreakDaysButton = view.findViewById(IdResources.C8);
    periodicNotificationTimeButton = view.findViewById(IdResources.G8);
    periodicRemindButton = view.findViewById(IdResources.B8);
    dailyTextView = view.findViewById(IdResources.X7);
    periodicStartDateButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        scheduleStartDateNotification();
      }
    });
    periodicTakeDaysButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        showPeriodicTakeDaysDialog();
      }
    });
    Button periodicTakeTextButton = view.findViewById(IdResources.Tc);
    periodicTakeTextButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        scheduleDailyTextNotification();
      }
    });
    periodicBreakDaysButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        showPeriodicBreakDaysDialog();
      }
    });
    Button periodicBreakTextButton = view.findViewById(IdResources.z1);
    periodicBreakTextButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        scheduleBreakTextNotification();
      }
    });
    periodicNotificationTimeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        schedulePeriodicTimeNotification();
      }
    });
    periodicRemindButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        schedulePeriodicRemindNotification();
      }
    });
    Button periodicRemindTextButton = view.findViewById(IdResources.Pa);
    periodicRemindTextButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        schedulePeriodicRemindTextNotification();
      }
    });
    definedCheckBox = view.findViewById(IdResources.U2);
    definedTimeButton = view.findViewById(IdResources.X2);
    definedTimeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        scheduleDefinedTimeNotification();
      }
    });
    definedStartDayButton = view.findViewById(IdResources.Y2);
    definedStartDayButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        showDefinedFromDialog();
      }
    });
    definedEndDayButton = view.findViewById(IdResources.V2);
    definedEndDayButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        showDefinedToDialog();
      }
    });
    definedMessageView = view.findViewById(IdResources.S7);
    Button definedMessageButton = view.findViewById(IdResources.S2);
    definedMessageButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        scheduleDefinedMessageNotification();
      }
    });
    periodicTakeDaysView = view.findViewById(IdResources.a8);
    periodicBreakTextView = view.findViewById(IdResources.Q7);
    periodicRemindTextView = view.findViewById(IdResources.Y7);
    TextView takeDaysTitle = view.findViewById(IdResources.Sc);
    // Each section title is the J9 string followed by " (", the section's own string and ")".
    takeDaysTitle.setText(getString(AppStrings.J9).concat(" (").concat(getString(AppStrings.hg)).concat(")"));
    TextView breakDaysTitle = view.findViewById(IdResources.y1);
    breakDaysTitle.setText(getString(AppStrings.J9).concat(" (").concat(getString(AppStrings.I1)).concat(")"));
    TextView notifTitle = view.findViewById(IdResources.Oa);
    notifTitle.setText(getString(AppStrings.J9).concat(" (").concat(getString(AppStrings.eg)).concat(")"));
    // Runs last so every field, view and click listener is in place. This is also the first point
    // at which the check box listeners are attached.
    refreshViews();
  }

  public void schedulePeriodicTimeNotification() {
    TimeConfig timeConfig = new TimeConfig();
    timeConfig.setText(getString(AppStrings.Qa));
    timeConfig.setCount(periodicNotificationTime);
    TimeInputFragment fragment = new TimeInputFragment();
    fragment.setupTimeInput(timeConfig, "CONTRACEPTIVE_PILL_PERIODIC_NOTIF_TIME_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_NOTIF_TIME_NOTIFICATION_TAG");
  }

  /**
   * The remind editor pairs a day count, with start index 0 and end index 99, with a time. When no
   * advance time is set it starts from 1 day and the current time instead of zeros.
   */
  public void schedulePeriodicRemindNotification() {
    ExportRecord exportRecord = new ExportRecord();
    exportRecord.setName(getString(AppStrings.l3));
    exportRecord.setStartIndex(0);
    exportRecord.setEndIndex(99);
    if (periodicBeforeNotificationTime > 0) {
      exportRecord.setCount(periodicBeforeNotificationDays);
      exportRecord.setPosition(periodicBeforeNotificationTime);
    } else {
      exportRecord.setCount(1);
      exportRecord.setPosition(TimeUtils.currentMinutes());
    }
    DecimalTimeInputFragment fragment = new DecimalTimeInputFragment();
    fragment.setupDecimalTimeInput(exportRecord, "CONTRACEPTIVE_PILL_PERIODIC_REMIND_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_REMIND_NOTIFICATION_TAG");
  }

  /**
   * The title and the stored text are picked from the day count as in refreshViews, so 4 days
   * shows the sf text with " 4 " in place of " X ". For a negative count both stay empty strings.
   */
  public void schedulePeriodicRemindTextNotification() {
    String title = "";
    String text = "";
    if (periodicBeforeNotificationDays == 0) {
      title = getString(AppStrings.tf);
      text = periodicRegularNotificationText;
    } else if (periodicBeforeNotificationDays == 1) {
      title = getString(AppStrings.uf);
      text = periodicTomorrowNotificationText;
    } else if (periodicBeforeNotificationDays > 1) {
      title = getString(AppStrings.sf).replace(" X ", " " + periodicBeforeNotificationDays + " ");
      text = periodicBreakText;
    }
    MessageEditFragment fragment = new MessageEditFragment();
    fragment.setupMessageInput(title, text, "CONTRACEPTIVE_PILL_PERIODIC_REMIND_TEXT_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "CONTRACEPTIVE_PILL_PERIODIC_REMIND_TEXT_NOTIFICATION_TAG");
  }

  /**
   * Copies every field back onto the profile object loaded from the data store, including blank or
   * null texts and zeroed times for modes that are off.
   */
  public void saveSettings() {
    UserProfile profile = getDataStore().getProfile();

    profile.setPillNotificationTime(dailyNotificationTime);

    profile.setPeriodicContraceptivePillFirstDate(periodicStartDate);
    profile.setPeriodicContraceptivePillTakeDays(periodicTakeDays);
    profile.setPeriodicContraceptivePillBreakDays(periodicBreakDays);
    profile.setPeriodicContraceptivePillNotificationTime(periodicNotificationTime);
    profile.setPeriodicContraceptivePillBeforeNotificationDays(periodicBeforeNotificationDays);
    profile.setPeriodicContraceptivePillBeforeNotificationTime(periodicBeforeNotificationTime);
    profile.setOwnContraceptiveRegularNotificationText(dailyNotificationText);

    profile.setDefinedNotificationTime(definedTime);
    profile.setDefinedStartDay(definedStartDay);
    profile.setDefinedEndDay(definedEndDay);
    profile.setOwnDefinedNotificationMessageText(definedMessage);

    profile.setOwnContraceptiveStopNotificationText(periodicBreakNotificationText);
    profile.setOwnContraceptiveTodayNotificationText(periodicRegularNotificationText);
    profile.setOwnContraceptiveTomorrowNotificationText(periodicTomorrowNotificationText);
    profile.setOwnContraceptiveInXNotificationText(periodicBreakText);

    // The profile is set in memory first. It is then saved under the listed keys, which name the
    // same settings as the setters above, and after that the storage is committed.
    getDataStore().setProfile(profile);

    getDataStore().saveProfile(profile, new String[]{
        "pillNotificationTime",
        "periodicContraceptivePillNotificationTime",
        "periodicContraceptivePillFirstDate",
        "periodicContraceptivePillTakeDays",
        "periodicContraceptivePillBreakDays",
        "periodicContraceptivePillBeforeNotificationDays",
        "periodicContraceptivePillBeforeNotificationTime",
        "definedNotificationTime",
        "definedStartDay",
        "definedEndDay",
        "ownContraceptiveRegularNotificationText",
        "ownContraceptiveStopNotificationText",
        "ownContraceptiveTodayNotificationText",
        "ownContraceptiveTomorrowNotificationText",
        "ownContraceptiveInXNotificationText",
        "ownDefinedNotificationMessageText",
    });
    getAppState().getStorage().commit();
    // Rescheduling runs only after the commit, and finishEditing runs last, once every value is
    // stored.
    getApp().getNotificationScheduler().reschedule();
    finishEditing();
  }
}
