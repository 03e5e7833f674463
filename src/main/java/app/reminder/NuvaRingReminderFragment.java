/*
 * Editor for a ring reminder made of a time of day, a first date and two custom messages, one for
 * insertion and one for removal. Settings are read from the profile once in onCreate into fields.
 * The time, date and text buttons open input fragments, and the public setters put values back
 * into those same fields. updateViews draws the screen from the fields, treating a minute count
 * above 0 as the sign that the reminder is on. Saving writes the fields to the profile,
 * reschedules notifications and ends editing.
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

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;
import com.dorsanex.view.CalendarDayState;
import com.dorsanex.view.TimeConfig;

import app.format.AppUtils;
import app.format.StringUtils;
import app.format.TimeUtils;

public class NuvaRingReminderFragment extends BaseFragment {

  private CheckBox enableCheck;
  private Button timeButton;
  private Button dateButton;
  private TextView insertTextView;
  private TextView removeTextView;
  /**
   * Reminder time; any value above 0 means the reminder is on and 0 means off, which is the only
   * test updateViews uses.
   */
  private int minutes;
  /**
   * First date of the ring cycle; null when the reminder is off, which leaves the date button
   * empty.
   */
  private CalendarDate date;
  /**
   * Custom message texts; when blank, the built-in default string is shown in their place.
   */
  private String insertText;
  private String removeText;

  /**
   * Checking the box starts from the current time and today's date, so the enabled screen has
   * values to show at once.
   */
  private void enableReminder() {
    this.minutes = TimeUtils.currentMinutes();
    this.date = CalendarDate.today();
    updateViews();
  }

  /**
   * Setting minutes to 0 is what collapses the settings, since updateViews keys everything off
   * minutes > 0.
   */
  private void disableReminder() {
    this.minutes = 0;
    this.date = null;
    updateViews();
  }

  /**
   * Attaching and detaching lets updateViews set the box without firing this listener. Otherwise,
   * setChecked(true) would call enableReminder, which resets the time to now and calls updateViews
   * again.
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
    this.insertText = profile.getOwnNuvaringInsertNotificationText();
    this.removeText = profile.getOwnNuvaringRemoveNotificationText();
    this.minutes = profile.getNuvaringNotificationTime();
    this.date = profile.getNuvaringFirstDate();
  }

  private void updateViews() {
    // Detached until the end of this method, so the programmatic setChecked below is not treated
    // as a user toggle.
    setCheckListener(false);
    if (this.minutes > 0) {
      this.enableCheck.setChecked(true);
      if (this.date != null) {
        this.dateButton.setText(AppUtils.formatDateSystem(getContext(), this.date));
      } else {
        // A missing date shows as an empty button rather than failing in formatting.
        this.dateButton.setText("");
      }
      if (this.minutes > 0) {
        this.timeButton.setText(AppUtils.formatTime(getContext(), this.minutes));
      } else {
        this.timeButton.setText(AppStrings.not_set);
      }
      // A blank custom text falls back to the default insert string; either way the text is shown
      // wrapped by StringUtils.quote.
      if (StringUtils.isBlank(this.insertText)) {
        this.insertTextView.setText(StringUtils.quote(getString(AppStrings.nuvaring_insert_notification)));
      } else {
        this.insertTextView.setText(StringUtils.quote(this.insertText));
      }
      if (StringUtils.isBlank(this.removeText)) {
        this.removeTextView.setText(StringUtils.quote(getString(AppStrings.nuvaring_remove_notification)));
      } else {
        this.removeTextView.setText(StringUtils.quote(this.removeText));
      }
      // All eight rows are shown or hidden together, driven only by minutes, so a date or text
      // alone never makes them visible.
      this.rootView.findViewById(IdResources.nuvaringDateLayout).setVisibility(View.VISIBLE);
      this.rootView.findViewById(IdResources.nuvaringTimeLayout).setVisibility(View.VISIBLE);
      this.rootView.findViewById(IdResources.insertTextTitle).setVisibility(View.VISIBLE);
      this.rootView.findViewById(IdResources.insertTextLayout).setVisibility(View.VISIBLE);
      this.rootView.findViewById(IdResources.removeTextTitle).setVisibility(View.VISIBLE);
      this.rootView.findViewById(IdResources.removeTextLayout).setVisibility(View.VISIBLE);
      this.rootView.findViewById(IdResources.insertTextDivider).setVisibility(View.VISIBLE);
      this.rootView.findViewById(IdResources.removeTextDivider).setVisibility(View.VISIBLE);
    } else {
      this.enableCheck.setChecked(false);
      this.rootView.findViewById(IdResources.nuvaringDateLayout).setVisibility(View.GONE);
      this.rootView.findViewById(IdResources.nuvaringTimeLayout).setVisibility(View.GONE);
      this.rootView.findViewById(IdResources.insertTextTitle).setVisibility(View.GONE);
      this.rootView.findViewById(IdResources.insertTextLayout).setVisibility(View.GONE);
      this.rootView.findViewById(IdResources.removeTextTitle).setVisibility(View.GONE);
      this.rootView.findViewById(IdResources.removeTextLayout).setVisibility(View.GONE);
      this.rootView.findViewById(IdResources.insertTextDivider).setVisibility(View.GONE);
      this.rootView.findViewById(IdResources.removeTextDivider).setVisibility(View.GONE);
    }
    setCheckListener(true);
  }

  /**
   * Opens a date input that starts at the current date, which may be null; the same tag string is
   * passed to the input setup and used for the shown fragment.
   */
  public void sendDateNotification() {
    CalendarDayState state = new CalendarDayState();
    state.setText(getString(AppStrings.nuvaring_first_date));
    state.setStartDay(this.date);
    BaseFragment fragment = new DateInputFragment();
    fragment.setupDateInput(state, "NUVARING_DATE_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "NUVARING_DATE_NOTIFICATION_TAG");
  }

  /**
   * The current custom text, which may be blank, is passed as the editor's starting value, with
   * the default insert string as its title.
   */
  public void sendInsertNotification() {
    String title = getString(AppStrings.nuvaring_insert_notification);
    String message = this.insertText;
    BaseFragment fragment = new MessageEditFragment();
    fragment.setupTextInput(title, message, "NUVARING_INSERT_TEXT_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "NUVARING_INSERT_TEXT_NOTIFICATION_TAG");
  }

  /**
   * Opens a time input seeded with the current minute count.
   */
  public void sendTimeNotification() {
    TimeConfig config = new TimeConfig();
    config.setText(getString(AppStrings.notification_time));
    config.setCount(this.minutes);
    BaseFragment fragment = new TimeInputFragment();
    fragment.setupTimeInput(config, "NUVARING_TIME_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "NUVARING_TIME_NOTIFICATION_TAG");
  }

  /**
   * Same flow as the insert editor but for the removal text and with its own tag.
   */
  public void sendRemoveNotification() {
    String title = getString(AppStrings.nuvaring_remove_notification);
    String message = this.removeText;
    BaseFragment fragment = new MessageEditFragment();
    fragment.setupTextInput(title, message, "NUVARING_REMOVE_TEXT_NOTIFICATION_TAG");
    getFragmentHost().showFragment(fragment, "NUVARING_REMOVE_TEXT_NOTIFICATION_TAG");
  }

  /**
   * Custom texts are saved on both paths so they survive turning the reminder off; only the time
   * and date are cleared, to 0 and null, when the box is unchecked.
   */
  public void saveSettings() {
    UserProfile profile = getDataStore().getProfile();
    if (this.enableCheck.isChecked()) {
      profile.setNuvaringNotificationTime(this.minutes);
      profile.setNuvaringFirstDate(this.date);
      profile.setOwnNuvaringInsertNotificationText(this.insertText);
      profile.setOwnNuvaringRemoveNotificationText(this.removeText);
    } else {
      profile.setOwnNuvaringInsertNotificationText(this.insertText);
      profile.setOwnNuvaringRemoveNotificationText(this.removeText);
      profile.setNuvaringNotificationTime(0);
      profile.setNuvaringFirstDate(null);
    }
    getDataStore().saveProfile(profile);
    // Lists the four profile fields that were just set above.
    getDataStore()
        .saveProfileFields(
            profile,
            new String[] {
              "nuvaringNotificationTime",
              "nuvaringFirstDate",
              "ownNuvaringInsertNotificationText",
              "ownNuvaringRemoveNotificationText"
        });
    getApp().getNotificationScheduler().reschedule();
    finishEditing();
  }

  /**
   * These setters only store the value; nothing on screen changes until updateViews runs.
   */
  public void setDate(CalendarDate date) {
    this.date = date;
  }

  public void setInsertText(String text) {
    this.insertText = text;
  }

  public void setRemoveText(String text) {
    this.removeText = text;
  }

  public void setTime(int minutes) {
    this.minutes = minutes;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loaded once per fragment instance rather than on each view creation, so values held in the
    // fields outlive a rebuilt view.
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
        LayoutIds.nuvaring_notification, container, false);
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
    Toolbar toolbar = view.findViewById(IdResources.toolbar);
    toolbar.setTitle(AppStrings.nuvaring_notification);
    getHostActivity().setSupportActionBar(toolbar);
    getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    this.enableCheck = view.findViewById(IdResources.notificationCheckBox);
    this.timeButton = view.findViewById(IdResources.timeButton);
    this.dateButton = view.findViewById(IdResources.dateButton);
    this.insertTextView = view.findViewById(IdResources.insertTextView);
    this.removeTextView = view.findViewById(IdResources.removeTextView);
    this.timeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendTimeNotification();
      }
    });
    this.dateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendDateNotification();
      }
    });
    ((Button) view.findViewById(IdResources.insertTextButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendInsertNotification();
      }
    });
    ((Button) view.findViewById(IdResources.removeTextButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendRemoveNotification();
      }
    });
    // Runs only after every button, text view and the checkbox are assigned, since updateViews
    // touches all of them.
    updateViews();
  }
}
