/*
 * Editor for an ovulation reminder with a time of day, a number of days ahead, and three custom
 * messages for the same-day, next-day and several-days cases. The profile is read once in onCreate
 * into fields. The time, days and text buttons open input fragments, and the public setters write
 * results back into those fields. updateViews treats a minute count above 0 as the reminder being
 * on and chooses which message to show from daysBefore. Saving stores the fields, reschedules
 * notifications and ends editing.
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

public class OvulationReminderFragment extends BaseFragment {

  private CheckBox enableCheck;
  private Button timeButton;
  private TextView textView;
  private Button daysBeforeButton;
  /**
   * Reminder time; above 0 means on, 0 means off.
   */
  private int minutes;
  /**
   * Days ahead of ovulation: 0 selects the today text, 1 the tomorrow text, and any higher count
   * the days-before text.
   */
  private int daysBefore;
  /**
   * Custom message texts, one per daysBefore case; blank means the default string is shown.
   */
  private String todayText;
  private String tomorrowText;
  private String daysBeforeText;

  /**
   * Checking the box starts at the current time with zero days before, which selects the today
   * message.
   */
  private void enableReminder() {
    this.minutes = TimeUtils.currentMinutes();
    this.daysBefore = 0;
    updateViews();
  }

  /**
   * Zeroing minutes is what hides the settings layout, because updateViews tests minutes > 0.
   */
  private void disableReminder() {
    this.minutes = 0;
    this.daysBefore = 0;
    updateViews();
  }

  /**
   * Detaching lets updateViews call setChecked without running enableReminder, which would reset
   * the time and days and redraw again.
   */
  private void setCheckListener(boolean set) {
    if (set) {
      this.enableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          if (isChecked) {
            enableReminder();
          } else {
            disableReminder();
          }
        }
      });
    } else {
      this.enableCheck.setOnCheckedChangeListener(null);
    }
  }

  private void loadSettings() {
    UserProfile profile = getDataStore().getProfile();
    this.minutes = profile.getOvulationNotificationTime();
    this.daysBefore = profile.getOvulationNotificationDaysBefore();
    this.todayText = profile.getOwnOvulationTodayNotificationText();
    this.tomorrowText = profile.getOwnOvulationInXNotificationText();
    this.daysBeforeText = profile.getOwnOvulationTomorrowNotificationText();
  }

  private void updateViews() {
    // Kept detached until the end of the method, so the setChecked calls below are not taken as
    // user toggles.
    setCheckListener(false);
    if (this.minutes > 0) {
      this.enableCheck.setChecked(true);
      this.rootView.findViewById(IdResources.ovulationSettingsLayout).setVisibility(View.VISIBLE);
      if (this.minutes > 0) {
        this.timeButton.setText(AppUtils.formatTime(getContext(), this.minutes));
      } else {
        this.timeButton.setText(AppStrings.not_set);
      }
      // For example, daysBefore 3 gives "3 " followed by the localized days string.
      this.daysBeforeButton.setText(this.daysBefore + " " + getString(AppStrings.days));
      // Message selection is keyed on daysBefore: 0 uses the today text, 1 the tomorrow text, and
      // anything else the days-before text, each falling back to its default string when blank.
      if (this.daysBefore == 0) {
        if (StringUtils.isBlank(this.todayText)) {
          this.textView.setText(StringUtils.quote(getString(AppStrings.ovulation_today_notification)));
        } else {
          this.textView.setText(StringUtils.quote(this.todayText));
        }
      } else if (this.daysBefore == 1) {
        if (StringUtils.isBlank(this.tomorrowText)) {
          this.textView.setText(StringUtils.quote(getString(AppStrings.ovulation_tomorrow_notification)));
        } else {
          this.textView.setText(StringUtils.quote(this.tomorrowText));
        }
      } else {
        if (StringUtils.isBlank(this.daysBeforeText)) {
          // The default message's " X " is replaced by the count, so 3 days turns " X " into " 3
          // "; only an X padded by spaces matches.
          this.textView.setText(StringUtils.quote(getString(AppStrings.ovulation_in_x_days_notification).replace(" X ", " " + this.daysBefore + " ")));
        } else {
          this.textView.setText(StringUtils.quote(this.daysBeforeText));
        }
      }
    } else {
      this.enableCheck.setChecked(false);
      this.rootView.findViewById(IdResources.ovulationSettingsLayout).setVisibility(View.GONE);
    }
    setCheckListener(true);
  }

  /**
   * Number input limited to 0 through 100 that starts at the current day count.
   */
  public void showDaysBeforeDialog() {
    ReportRow row = new ReportRow();
    row.setName(getString(AppStrings.days_before));
    row.setStartIndex(0);
    row.setEndIndex(100);
    row.setCount(this.daysBefore);
    BaseFragment fragment = new DecimalValueInputFragment();
    fragment.setupNumberInput(row, "OVULATION_DAYS_BEFORE_TAG");
    getFragmentHost().showFragment(fragment, "OVULATION_DAYS_BEFORE_TAG");
  }

  /**
   * Chooses title and starting text with the same daysBefore branches as setText, so an edited
   * text lands in the field matching the title shown, as long as daysBefore does not change in
   * between.
   */
  public void sendTextNotification() {
    String text;
    String initialValue;
    if (this.daysBefore == 0) {
      text = getString(AppStrings.ovulation_today_notification);
      initialValue = this.todayText;
    } else if (this.daysBefore == 1) {
      text = getString(AppStrings.ovulation_tomorrow_notification);
      initialValue = this.tomorrowText;
    } else {
      text = getString(AppStrings.ovulation_in_x_days_notification).replace(" X ", " " + this.daysBefore + " ");
      initialValue = this.daysBeforeText;
    }
    BaseFragment fragment = new MessageEditFragment();
    fragment.setupTextInput(text, initialValue, "OVULATION_TEXT_TAG");
    getFragmentHost().showFragment(fragment, "OVULATION_TEXT_TAG");
  }

  /**
   * Opens a time input seeded with the current minute count.
   */
  public void sendTimeNotification() {
    TimeConfig config = new TimeConfig();
    config.setText(getString(AppStrings.notification_time));
    config.setCount(this.minutes);
    BaseFragment fragment = new TimeInputFragment();
    fragment.setupTimeInput(config, "OVULATION_TIME_TAG");
    getFragmentHost().showFragment(fragment, "OVULATION_TIME_TAG");
  }

  /**
   * When unchecked, time and days are reset to 0 but all three custom texts are still stored.
   */
  public void saveSettings() {
    UserProfile profile = getDataStore().getProfile();
    if (this.enableCheck.isChecked()) {
      profile.setOvulationNotificationTime(this.minutes);
      profile.setOvulationNotificationDaysBefore(this.daysBefore);
      profile.setOwnOvulationTodayNotificationText(this.todayText);
      profile.setOwnOvulationInXNotificationText(this.tomorrowText);
      // Each text goes back through the setter paired with the getter used for it in loadSettings,
      // so a value returns to the same profile field it came from.
      profile.setOwnOvulationTomorrowNotificationText(this.daysBeforeText);
    } else {
      profile.setOvulationNotificationTime(0);
      profile.setOvulationNotificationDaysBefore(0);
      profile.setOwnOvulationTodayNotificationText(this.todayText);
      profile.setOwnOvulationInXNotificationText(this.tomorrowText);
      profile.setOwnOvulationTomorrowNotificationText(this.daysBeforeText);
    }
    getDataStore().saveProfile(profile);
    getDataStore()
        .saveProfileFields(
            profile,
            new String[] {
              "ovulationNotificationTime",
              "ovulationNotificationDaysBefore",
              "ownOvulationTodayNotificationText",
              "ownOvulationInXNotificationText",
              "ownOvulationTomorrowNotificationText"
          });
    getApp().getNotificationScheduler().reschedule();
    finishEditing();
  }

  /**
   * Only stores the count; updateViews must run to refresh the button and message, and setText
   * reads this value to choose its target.
   */
  public void setDaysBefore(int days) {
    this.daysBefore = days;
  }

  /**
   * Which field receives the text depends on daysBefore at the moment of the call.
   */
  public void setText(String text) {
    if (this.daysBefore == 0) {
      this.todayText = text;
    } else if (this.daysBefore == 1) {
      this.tomorrowText = text;
    } else {
      this.daysBeforeText = text;
    }
  }

  public void setTime(int minutes) {
    this.minutes = minutes;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loaded once per fragment instance, so field values survive a rebuilt view instead of being
    // reread.
    loadSettings();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuResources.save, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(
        LayoutIds.ovulation_notification, container, false);
    setHasOptionsMenu(true);
    this.rootView = view;
    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == IdResources.actionSave) {
      saveSettings();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(IdResources.mainLayout)
        .setBackgroundColor(getResources().getColor(ColorResources.background));
    // Opens the screen with the soft keyboard hidden.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    Toolbar toolbar = view.findViewById(IdResources.toolbar);
    toolbar.setTitle(AppStrings.ovulation_notification);
    getHostActivity().setSupportActionBar(toolbar);
    getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    this.enableCheck = view.findViewById(IdResources.notificationCheckBox);
    this.timeButton = view.findViewById(IdResources.timeButton);
    this.daysBeforeButton = view.findViewById(IdResources.daysBeforeButton);
    this.textView = view.findViewById(IdResources.ovulationTextView);
    this.daysBeforeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDaysBeforeDialog();
      }
    });
    this.timeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendTimeNotification();
      }
    });
    ((Button) view.findViewById(IdResources.ovulationTextButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendTextNotification();
      }
    });
    // Runs after every view field is assigned, since updateViews reads all of them.
    updateViews();
  }
}
