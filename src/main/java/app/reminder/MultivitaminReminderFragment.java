/*
 * Screen for turning one daily pill reminder on or off and picking the time it fires. The inflated
 * layout is kept in rootView by onCreateView, and onViewCreated then sets the toolbar, copies any
 * stored time into the checkbox and time picker, and links the checkbox to the picker's
 * visibility. The done menu item triggers saving, which stores the picked time, or 0 when the box
 * is unchecked, in the profile. It then persists the profile, reschedules notifications and
 * finishes editing.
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

public class MultivitaminReminderFragment extends BaseFragment {

  private CheckBox pillCheck;
  private TimePicker timePicker;

  /**
   * Toggles the picker and its label as a pair, using GONE so hidden rows collapse. Depends on
   * rootView, which is only set once onCreateView has run.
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
      // Dropping focus first commits any digits still being entered in the picker, so the values
      // read below are the ones shown.
      this.timePicker.clearFocus();
      profile.setMultivitaminPillNotificationTime(
          TimeUtils.toMinutes(this.timePicker.getCurrentHour(), this.timePicker.getCurrentMinute()));
    } else {
      // Unchecking stores 0, the no-reminder value, rather than leaving the previous time in
      // place.
      profile.setMultivitaminPillNotificationTime(0);
    }
    getDataStore().saveProfile(profile);
    getDataStore()
        .saveProfileFields(
            profile,
            new String[] {
              "multivitaminPillNotificationTime"
            });
    // Runs on both the checked and unchecked path, after the profile is written, so a cleared
    // reminder is passed to the scheduler as well.
    getApp().getNotificationScheduler().reschedule();
    finishEditing();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuResources.done, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(
        LayoutIds.multivitamin_notification, container, false);
    setHasOptionsMenu(true);
    this.rootView = view;
    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // This screen's menu is the done resource, so the done id rather than a save id is what
    // triggers saving here.
    if (item.getItemId() == IdResources.actionDone) {
      saveSettings();
    }
    // Items other than done, such as the up arrow set in onViewCreated, are left to the base
    // class; done also returns the base result once saved.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(IdResources.mainLayout)
        .setBackgroundColor(getResources().getColor(ColorResources.background));
    Toolbar toolbar = view.findViewById(IdResources.toolbar);
    toolbar.setTitle(AppStrings.multivitamin_pill_notification);
    getHostActivity().setSupportActionBar(toolbar);
    getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    this.pillCheck = view.findViewById(IdResources.notificationCheckBox);
    this.timePicker = view.findViewById(IdResources.notificationTimePicker);
    UserProfile profile = getDataStore().getProfile();
    // Only a stored time checks the box and loads its hours and minutes into the picker; without
    // one the box stays unchecked and the picker starts hidden.
    if (profile.hasMultivitaminPillNotificationTime()) {
      this.pillCheck.setChecked(true);
      this.timePicker.setCurrentHour(TimeUtils.hoursOf(profile.getMultivitaminPillNotificationTime()));
      this.timePicker.setCurrentMinute(TimeUtils.minutesOf(profile.getMultivitaminPillNotificationTime()));
      setTimeVisible(true);
    } else {
      setTimeVisible(false);
    }
    // Attached only after the stored state is applied, so that setChecked call does not fire it;
    // each later toggle changes visibility only, with nothing saved until done is chosen.
    this.pillCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        setTimeVisible(b);
      }
    });
  }
}
