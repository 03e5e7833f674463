/*
 * Lets the user enable a contraceptive patch reminder and set its first patch date, its
 * notification time and three custom messages for putting a patch on, taking it off and replacing
 * it, then saves them to the user profile. Values are copied from the profile in onCreate, drawn
 * by updateView once onViewCreated binds the widgets, changed by the checkbox handler or the
 * public setters, and written back by saveSettings from the save menu item. A notificationTime
 * above zero means the reminder is on, and turning it off also clears the date.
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

public class ContraceptivePatchReminderFragment extends BaseFragment {

  private CheckBox enabledCheckBox;
  private Button patchDateButton;
  private TextView onTextView;
  private TextView offTextView;
  private TextView replaceTextView;
  /**
   * First patch date; null while the reminder is off, and shown as an empty button label when
   * null.
   */
  private CalendarDate patchDate;
  /**
   * Zero marks the reminder off; any positive value shows the details section and is saved
   * unchanged.
   */
  private int notificationTime;
  private Button timeButton;
  /**
   * Custom texts for the three notifications; a null or blank value makes the preview fall back to
   * the built-in string.
   */
  private String ownOnText;
  private String ownOffText;
  private String ownReplaceText;

  /**
   * Turning the reminder on seeds the current time and today's date, replacing any earlier date.
   */
  private void enableWithToday() {
    notificationTime = TimeUtils.currentMinutes();
    patchDate = CalendarDate.today();
    updateView();
  }

  /**
   * Clearing the date along with the time matches what saveSettings stores for the off state.
   */
  private void disable() {
    notificationTime = 0;
    patchDate = null;
    updateView();
  }

  /**
   * Detaching lets updateView call setChecked without re-entering enableWithToday or disable,
   * which would reset the time and date and call updateView again.
   */
  private void setEnabledListener(boolean enabled) {
    if (enabled) {
      enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
          if (checked) {
            enableWithToday();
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
   * Runs from onCreate before the widgets exist, so it only fills fields.
   */
  private void loadSettings() {
    UserProfile profile = getProfileStore().getProfile();
    patchDate = profile.getPatchFirstDate();
    notificationTime = profile.getPatchNotificationTime();
    ownOnText = profile.getOwnPatchOnNotificationText();
    ownOffText = profile.getOwnPatchOffNotificationText();
    ownReplaceText = profile.getOwnPatchReplaceNotificationText();
  }

  /**
   * Preloads the dialog with patchDate, which is null while the reminder is off; the tag
   * identifies this dialog.
   */
  public void showDateDialog() {
    String tag = "CONTRACEPTIVE_PATCH_DATE_NOTIFICATION_TAG";
    BaseFragment dialog = new DateInputFragment();
    CalendarDayState dateData = new CalendarDayState();
    dateData.setText(getString(AppStrings.patch_first_date));
    dateData.setStartDay(patchDate);
    dialog.setDateInfo(dateData, tag);
    getFragmentHost().showFragment(dialog, tag);
  }

  /**
   * Each text dialog gets the default message as its label and the matching custom text, which may
   * be null; the three tags keep the dialogs apart.
   */
  public void showOffTextDialog() {
    String tag = "CONTRACEPTIVE_PATCH_OFF_TEXT_NOTIFICATION_TAG";
    BaseFragment dialog = new MessageEditFragment();
    dialog.setTextValue(getString(AppStrings.patch_off_notification_text), ownOffText, tag);
    getFragmentHost().showFragment(dialog, tag);
  }

  public void showOnTextDialog() {
    String tag = "CONTRACEPTIVE_PATCH_ON_TEXT_NOTIFICATION_TAG";
    BaseFragment dialog = new MessageEditFragment();
    dialog.setTextValue(getString(AppStrings.patch_on_notification_text), ownOnText, tag);
    getFragmentHost().showFragment(dialog, tag);
  }

  public void showReplaceTextDialog() {
    String tag = "CONTRACEPTIVE_PATCH_REPLACE_TEXT_NOTIFICATION_TAG";
    BaseFragment dialog = new MessageEditFragment();
    dialog.setTextValue(getString(AppStrings.patch_replace_notification_text), ownReplaceText, tag);
    getFragmentHost().showFragment(dialog, tag);
  }

  /**
   * Preloads the dialog with notificationTime, which is zero while the reminder is off.
   */
  public void showTimeDialog() {
    String tag = "CONTRACEPTIVE_PATCH_TIME_NOTIFICATION_TAG";
    BaseFragment dialog = new TimeInputFragment();
    TimeConfig timeData = new TimeConfig();
    timeData.setText(getString(AppStrings.notification_time));
    timeData.setCount(notificationTime);
    dialog.setTimeInfo(timeData, tag);
    getFragmentHost().showFragment(dialog, tag);
  }

  /**
   * Example: with the reminder on, a blank ownOnText and a set ownOffText, the on preview shows
   * the quoted default text and the off preview the quoted custom text.
   */
  private void updateView() {
    setEnabledListener(false);

    if (notificationTime > 0) {
      enabledCheckBox.setChecked(true);
      rootView.findViewById(IdResources.patch_details).setVisibility(View.VISIBLE);
      if (notificationTime > 0) {
        timeButton.setText(AppUtils.formatTime(getContext(), notificationTime));
      } else {
        timeButton.setText(AppStrings.no_time);
      }
      if (StringUtils.isBlank(ownOnText)) {
        onTextView.setText(StringUtils.quote(getString(AppStrings.patch_on_notification_text)));
      } else {
        onTextView.setText(StringUtils.quote(ownOnText));
      }
      if (StringUtils.isBlank(ownOffText)) {
        offTextView.setText(StringUtils.quote(getString(AppStrings.patch_off_notification_text)));
      } else {
        offTextView.setText(StringUtils.quote(ownOffText));
      }
      if (StringUtils.isBlank(ownReplaceText)) {
        replaceTextView.setText(StringUtils.quote(getString(AppStrings.patch_replace_notification_text)));
      } else {
        replaceTextView.setText(StringUtils.quote(ownReplaceText));
      }
      if (patchDate != null) {
        patchDateButton.setText(AppUtils.formatDateSystem(getContext(), patchDate));
      } else {
        patchDateButton.setText("");
      }
    } else {
      // When off, only the checkbox and the details visibility change; the labels inside keep
      // their last text.
      enabledCheckBox.setChecked(false);
      rootView.findViewById(IdResources.patch_details).setVisibility(View.GONE);
    }
    // Reattached only after the checkbox state is set, so only user taps from here on reach the
    // handler.
    setEnabledListener(true);
  }

  /**
   * When off, the time is stored as zero and the date as null, while all three custom texts are
   * kept. Then the profile is updated, the five listed fields persisted, the data store saved and
   * notifications rescheduled before the screen closes.
   */
  public void saveSettings() {
    UserProfile settings = getProfileStore().getProfile();
    if (notificationTime > 0) {
        settings.setPatchNotificationTime(notificationTime);
        settings.setPatchFirstDate(patchDate);
        settings.setOwnPatchOnNotificationText(ownOnText);
        settings.setOwnPatchOffNotificationText(ownOffText);
        settings.setOwnPatchReplaceNotificationText(ownReplaceText);
    } else {
      settings.setPatchNotificationTime(0);
      settings.setPatchFirstDate(null);
      settings.setOwnPatchOnNotificationText(ownOnText);
      settings.setOwnPatchOffNotificationText(ownOffText);
      settings.setOwnPatchReplaceNotificationText(ownReplaceText);
    }
    getProfileStore().updateProfile(settings);
    getProfileStore().persistFields(settings,
            new String[]{"patchNotificationTime", "patchFirstDate",
                    "ownPatchOnNotificationText", "ownPatchOffNotificationText",
                    "ownPatchReplaceNotificationText"});
    getApp().getDataStore().save();
    getApp().getNotificationScheduler().reschedule();
    closeScreen();
  }

  /**
   * The setters store values without redrawing; the screen shows them at the next updateView call.
   */
  public void setDate(CalendarDate date) {
    this.patchDate = date;
  }

  public void setOffText(String text) {
    this.ownOffText = text;
  }

  public void setOnText(String text) {
    this.ownOnText = text;
  }

  public void setReplaceText(String text) {
    this.ownReplaceText = text;
  }

  public void setTime(int time) {
    this.notificationTime = time;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loading here, before the view exists, means the fields are filled when onViewCreated calls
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
    View view = layoutInflater.inflate(LayoutIds.contraceptive_patch_reminder, viewGroup, false);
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

    Toolbar toolbar = view.findViewById(IdResources.toolbar);
    toolbar.setTitle(AppStrings.contraceptive_patch);
    getHostActivity().setSupportActionBar(toolbar);
    getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // All of these must be bound before the updateView call at the end, which uses each of them.
    this.enabledCheckBox = (CheckBox) view.findViewById(IdResources.patch_checkbox);
    this.timeButton = (Button) view.findViewById(IdResources.notification_time_button);
    this.patchDateButton = (Button) view.findViewById(IdResources.patch_date_button);
    this.onTextView = (TextView) view.findViewById(IdResources.patch_on_text);
    this.offTextView = (TextView) view.findViewById(IdResources.patch_off_text);
    this.replaceTextView = (TextView) view.findViewById(IdResources.patch_replace_text);

    timeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showTimeDialog();
      }
    });

    patchDateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showDateDialog();
      }
    });

    ((Button)view.findViewById(IdResources.edit_patch_replace_text_button)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showReplaceTextDialog();
      }
    });

    ((Button)view.findViewById(IdResources.edit_patch_off_text_button)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showOffTextDialog();
      }
    });

    ((Button)view.findViewById(IdResources.edit_patch_on_text_button)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showOnTextDialog();
      }
    });

    // First draw of the loaded settings; it also attaches the checkbox listener for the first
    // time.
    updateView();
  }
}
