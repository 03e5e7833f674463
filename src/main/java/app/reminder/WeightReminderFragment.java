/*
 * Screen for enabling one daily reminder and setting its time. onCreateView inflates the layout
 * and keeps it in rootView. onViewCreated then sets up the toolbar, copies any stored time into
 * the checkbox and time picker, and ties the picker's visibility to the checkbox. The save menu
 * item stores the picked time, or 0 when the box is off, in the profile. It then writes the
 * profile, has the notification scheduler reschedule and ends editing.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import app.ui.BaseFragment;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;

import app.format.TimeUtils;

public class WeightReminderFragment extends BaseFragment {

  private CheckBox pillCheck;
  private TimePicker timePicker;

  /**
   * Shows or hides the picker with its label, using GONE so the rows leave no gap. Needs rootView,
   * which onCreateView assigns before onViewCreated calls this.
   */
  private void setTimeVisible(boolean visible) {
    if (visible) {
      this.timePicker.setVisibility(View.VISIBLE);
      this.rootView.findViewById(IdResources.notificationTimeLabel).setVisibility(View.VISIBLE);
    } else {
      this.timePicker.setVisibility(View.GONE);
      this.rootView.findViewById(IdResources.notificationTimeLabel).setVisibility(View.GONE);
    }
  }

  public void saveSettings() {
    UserProfile profile = getDataStore().getProfile();
    if (this.pillCheck.isChecked()) {
      // Removing focus commits a value still being typed in the picker, so the hour and minute
      // read below reflect the screen.
      this.timePicker.clearFocus();
      profile.setWeightNotificationTime(
          TimeUtils.toMinutes(this.timePicker.getCurrentHour(), this.timePicker.getCurrentMinute()));
    } else {
      // 0 is the stored value for an unchecked reminder, so the old time is dropped rather than
      // kept.
      profile.setWeightNotificationTime(0);
    }
    getDataStore().saveProfile(profile);
    getDataStore()
        .saveProfileFields(
            profile,
            new String[] {
              "weightNotificationTime"
            });
    // Reached on both branches, after saving, so turning the reminder off is passed to the
    // scheduler too.
    getApp().getNotificationScheduler().reschedule();
    finishEditing();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuResources.save, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(
        LayoutIds.weight_notification, container, false);
    setHasOptionsMenu(true);
    this.rootView = view;
    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == IdResources.actionSave) {
      saveSettings();
    }
    // Other items, such as the up arrow enabled in onViewCreated, go to the base handling; save
    // also returns the base result after saving.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(IdResources.mainLayout)
        .setBackgroundColor(getResources().getColor(ColorResources.background));
    Toolbar toolbar = view.findViewById(IdResources.toolbar);
    toolbar.setTitle(AppStrings.weight_notification);
    getHostActivity().setSupportActionBar(toolbar);
    getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    this.pillCheck = view.findViewById(IdResources.notificationCheckBox);
    this.timePicker = view.findViewById(IdResources.notificationTimePicker);
    UserProfile profile = getDataStore().getProfile();
    // Only a stored time checks the box and loads its hours and minutes into the picker; otherwise
    // the box stays unchecked and the picker starts hidden.
    if (profile.hasWeightNotificationTime()) {
      this.pillCheck.setChecked(true);
      this.timePicker.setCurrentHour(TimeUtils.hoursOf(profile.getWeightNotificationTime()));
      this.timePicker.setCurrentMinute(TimeUtils.minutesOf(profile.getWeightNotificationTime()));
      setTimeVisible(true);
    } else {
      setTimeVisible(false);
    }
    // Set after the initial setChecked so loading stored state does not fire it; later toggles
    // only change visibility, and nothing is written until save is chosen.
    this.pillCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        setTimeVisible(b);
      }
    });
  }
}
