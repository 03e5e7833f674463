/*
 * Lets the user turn a recurring breast self-exam reminder on or off and set its time, its
 * schedule and its message, then writes them back to the user profile. onCreate copies the profile
 * values into fields, onViewCreated binds the widgets and calls updateView, and from then on each
 * checkbox or radio change edits the fields and calls updateView again to redraw. A
 * notificationTime above zero means the reminder is on. A daysAfter above zero selects the
 * days-after-period schedule, otherwise dayOfMonth is used. The public setters store new values
 * without redrawing, and the save menu item persists the fields and reschedules notifications.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.BaseFragment;
import app.ui.DecimalValueInputFragment;
import app.ui.MessageEditFragment;
import app.ui.TimeInputFragment;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;
import com.dorsanex.view.ReportRow;
import com.dorsanex.view.TimeConfig;

import app.format.AppUtils;
import app.format.StringUtils;
import app.format.TimeUtils;

public class BreastExamReminderFragment extends BaseFragment {

  private Button scheduleButton;
  private Button timeButton;
  private TextView scheduleLabel;
  private TextView noteText;
  /**
   * Days after a period for the days-after schedule; zero when the day-of-month schedule is active
   * or the reminder is off.
   */
  private int daysAfter;
  /**
   * Day of the month for the day-of-month schedule (the picker offers 1 to 31); zero when the
   * days-after schedule is active or the reminder is off.
   */
  private int dayOfMonth;
  private CheckBox enabledCheckBox;
  private RadioButton afterRadio;
  private RadioButton dayOfMonthRadio;
  /**
   * Time value from TimeUtils.currentMinutes or the time dialog; zero marks the reminder as off,
   * and both updateView and saveSettings branch on it.
   */
  private int notificationTime;
  /**
   * Custom message; when null or blank the built-in breast_exam_notification_text is shown in its
   * place.
   */
  private String ownText;

  /**
   * Zeroing daysAfter matters because updateView tests daysAfter first; with it at zero this mode
   * wins. The day defaults to the 1st.
   */
  private void selectDayOfMonthMode() {
    daysAfter = 0;
    dayOfMonth = 1;
    updateView();
  }

  /**
   * Resets to a 7-day offset and clears dayOfMonth, so daysAfter > 0 checks the days-after radio
   * on redraw.
   */
  private void selectDaysAfterMode() {
    daysAfter = 7;
    dayOfMonth = 0;
    updateView();
  }

  /**
   * Turning the reminder on seeds the current time and the days-after schedule at 7 days,
   * replacing any earlier choice.
   */
  private void enableWithDefaults() {
    notificationTime = TimeUtils.currentMinutes();
    daysAfter = 7;
    dayOfMonth = 0;
    updateView();
  }

  /**
   * Zeroing notificationTime is what marks the reminder off; updateView then hides the details
   * section.
   */
  private void disable() {
    notificationTime = 0;
    daysAfter = 0;
    dayOfMonth = 0;
    updateView();
  }

  /**
   * Detaching lets updateView call setChecked without re-entering enableWithDefaults or disable,
   * which would reset the fields and call updateView again.
   */
  private void setEnabledListener(boolean enabled) {
    if (enabled) {
      enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
          if (checked) {
            enableWithDefaults();
          } else {
            disable();
          }
        }
      });
    } else {
      enabledCheckBox.setOnCheckedChangeListener(null);
    }
  }

  /**
   * Only a radio that becomes checked acts; the callback for the one being unchecked does nothing
   * because checked is false.
   */
  private void setModeListeners(boolean enabled) {
    if (enabled) {
      afterRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
          if (checked) {
            selectDaysAfterMode();
          }
        }
      });
      dayOfMonthRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
          if (checked) {
            selectDayOfMonthMode();
          }
        }
      });
    } else {
      afterRadio.setOnCheckedChangeListener(null);
      dayOfMonthRadio.setOnCheckedChangeListener(null);
    }
  }

  /**
   * Runs from onCreate before any view exists, so it only fills fields and touches no widgets.
   */
  private void loadSettings() {
    UserProfile profile = getProfileStore().getProfile();
    notificationTime = profile.getBreastSelfExamNotificationTime();
    daysAfter = profile.getBreastSelfExamNotificationDaysAfter();
    dayOfMonth = profile.getBreastSelfExamNotificationMonthDay();
    ownText = profile.getOwnBreastNotificationText();
  }

  /**
   * Listeners come off first because the setChecked calls below would otherwise fire them;
   * checking afterRadio would call selectDaysAfterMode, force daysAfter back to 7 and recurse into
   * updateView.
   */
  private void updateView() {
    setEnabledListener(false);
    setModeListeners(false);

    if (notificationTime > 0) {
      enabledCheckBox.setChecked(true);
      rootView.findViewById(IdResources.breast_exam_details).setVisibility(View.VISIBLE);
      if (notificationTime > 0) {
        timeButton.setText(AppUtils.formatTime(getContext(), notificationTime));
      } else {
        timeButton.setText(AppStrings.no_time);
      }
      // Example: daysAfter 7 and dayOfMonth 0 check afterRadio and show "7 " plus the days unit;
      // daysAfter 0 and dayOfMonth 15 check dayOfMonthRadio and show "15 " plus the unit.
      if (daysAfter > 0) {
        afterRadio.setChecked(true);
        dayOfMonthRadio.setChecked(false);
        scheduleLabel.setText(getString(AppStrings.days_after_period));
        scheduleButton.setText(daysAfter + " " + getString(AppStrings.days_unit));
      } else {
        afterRadio.setChecked(false);
        dayOfMonthRadio.setChecked(true);
        scheduleLabel.setText(getString(AppStrings.day_of_month));
        scheduleButton.setText(dayOfMonth + " " + getString(AppStrings.days_unit));
      }
      if (StringUtils.isBlank(ownText)) {
        noteText.setText(StringUtils.quote(getString(AppStrings.breast_exam_notification_text)));
      } else {
        noteText.setText(StringUtils.quote(ownText));
      }
    } else {
      // When off, only the checkbox and the details visibility change; the time, schedule and note
      // widgets keep their last text.
      enabledCheckBox.setChecked(false);
      rootView.findViewById(IdResources.breast_exam_details).setVisibility(View.GONE);
    }
      // Reattached only after all widget state is set, so only user taps from here on reach the
      // handlers.
      setEnabledListener(true);
      setModeListeners(true);
  }

  /**
   * Stores the value without redrawing; the screen shows it at the next updateView call.
   */
  public void setDaysAfter(int daysAfter) {
    this.daysAfter = daysAfter;
  }

  public void setDayOfMonth(int dayOfMonth) {
    this.dayOfMonth = dayOfMonth;
  }

  /**
   * The range and preset follow the active mode: days-after offers 1 to 15 preset to daysAfter,
   * day-of-month offers 1 to 31 preset to dayOfMonth, and the tag tells the two apart.
   */
  public void showDaysPicker() {
    String tag;
    BaseFragment dialog = new DecimalValueInputFragment();
    ReportRow daysData = new ReportRow();
    daysData.setStartIndex(1);
    if (daysAfter > 0) {
      tag = "BREAST_EXAM_DAYS_AFTER_TAG";
      daysData.setName(getString(AppStrings.days_after_period));
      daysData.setEndIndex(15);
      daysData.setCount(daysAfter);
    } else {
      tag = "BREAST_EXAM_DAY_OF_MONTH_TAG";
      daysData.setName(getString(AppStrings.day_of_month));
      daysData.setEndIndex(31);
      daysData.setCount(dayOfMonth);
    }
    dialog.setValueInfo(daysData, tag);
    getFragmentHost().showFragment(dialog, tag);
  }

  /**
   * The dialog gets the default message as its label and the current custom text, which may be
   * null.
   */
  public void showTextDialog() {
    String tag = "BREAST_EXAM_TEXT_TAG";
    BaseFragment dialog = new MessageEditFragment();
    dialog.setTextValue(getString(AppStrings.breast_exam_notification_text), ownText, tag);
    getFragmentHost().showFragment(dialog, tag);
  }

  /**
   * Preloads the dialog with notificationTime, which is zero while the reminder is off.
   */
  public void showTimeDialog() {
    String tag = "BREAST_EXAM_TIME_TAG";
    BaseFragment dialog = new TimeInputFragment();
    TimeConfig timeData = new TimeConfig();
    timeData.setText(getString(AppStrings.notification_time));
    timeData.setCount(notificationTime);
    dialog.setTimeInfo(timeData, tag);
    getFragmentHost().showFragment(dialog, tag);
  }

  /**
   * When off, all three schedule values are stored as zero while the custom text is kept. The
   * profile is updated, the four listed fields persisted, the data store saved and notifications
   * rescheduled before the screen closes; until this runs, edits live only in this fragment's
   * fields.
   */
  public void saveSettings() {
    UserProfile settings = getProfileStore().getProfile();
    if (notificationTime > 0) {
      settings.setBreastSelfExamNotificationTime(notificationTime);
      settings.setBreastSelfExamNotificationDaysAfter(daysAfter);
      settings.setBreastSelfExamNotificationMonthDay(dayOfMonth);
      settings.setOwnBreastNotificationText(ownText);
    } else {
      settings.setBreastSelfExamNotificationTime(0);
      settings.setBreastSelfExamNotificationMonthDay(0);
      settings.setBreastSelfExamNotificationDaysAfter(0);
      settings.setOwnBreastNotificationText(ownText);
    }
    getProfileStore().updateProfile(settings);
    getProfileStore().persistFields(settings,
            new String[]{"breastSelfExamNotificationTime", "breastSelfExamNotificationDaysAfter",
                    "breastSelfExamNotificationMonthDay", "ownBreastNotificationText"});
    getApp().getDataStore().save();
    getApp().getNotificationScheduler().reschedule();
    closeScreen();
  }

  /**
   * Stores the text without redrawing the note preview.
   */
  public void setText(String text) {
    this.ownText = text;
  }

  public void setTime(int time) {
    this.notificationTime = time;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loading here, before onCreateView, means the fields are filled when onViewCreated calls
    // updateView.
    loadSettings();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuResources.save_menu, menu);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    View view = layoutInflater.inflate(LayoutIds.breast_exam_reminder, viewGroup, false);
    setHasOptionsMenu(true);
    // updateView finds the details section through rootView, so it has to be set before
    // onViewCreated runs.
    this.rootView = view;
    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // The item is still passed to the superclass after saving, and its result is returned.
    if (menuItem.getItemId() == IdResources.save_record) {
      saveSettings();
    }
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    view.findViewById(IdResources.main_layout).setBackgroundColor(getResources().getColor(ColorResources.screen_background));
    // Keeps the soft keyboard hidden when the screen opens.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    Toolbar toolbar = view.findViewById(IdResources.toolbar);
    toolbar.setTitle(AppStrings.breast_self_exam);
    getHostActivity().setSupportActionBar(toolbar);
    getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // All of these must be bound before the updateView call at the end, which uses each of them.
    this.enabledCheckBox = (CheckBox) view.findViewById(IdResources.breast_exam_checkbox);
    this.afterRadio = (RadioButton) view.findViewById(IdResources.days_after_radio);
    this.dayOfMonthRadio = (RadioButton) view.findViewById(IdResources.day_of_month_radio);
    this.scheduleButton = (Button) view.findViewById(IdResources.schedule_button);
    this.scheduleLabel = (TextView) view.findViewById(IdResources.schedule_label);
    this.timeButton = (Button) view.findViewById(IdResources.notification_time_button);
    this.noteText = (TextView) view.findViewById(IdResources.breast_exam_text);

    scheduleButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showDaysPicker();
      }
    });

    timeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showTimeDialog();
      }
    });

    ((Button)view.findViewById(IdResources.edit_breast_exam_text_button)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showTextDialog();
      }
    });

    // First draw of the loaded settings; it also attaches the checkbox and radio listeners for the
    // first time.
    updateView();
  }
}
