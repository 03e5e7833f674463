/*
 * Edits one day's record: onViewCreated reads the stored count, hours, yes/no answer, intensity
 * and duration for the day given to setDay and pushes each value into its widgets through the set*
 * helpers, which keep each seek bar, label and icon in step. Listeners on the checkboxes and seek
 * bars send user changes back through those same helpers, so the widgets hold the current edit.
 * saveDay reads the widgets through the get* helpers, removes any stored record and adds a new one
 * only when some value is set. setDay must be called before the view is built, because
 * onViewCreated and the options menu query the model with that day.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.cycle.CalendarDate;
import app.cycle.HourSet;
import app.cycle.Settings2;
import app.cycle.YesNo;
import app.cycle2.CalendarModel;
import dialog.AlertDialogBuilder;
import com.proactiveapp.decimalpicker.DecimalPicker;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;
import com.dorsanex.NotificationAction;
import com.dorsanex.ResourceIds;
import com.dorsanex.view.HoursView;

public class DayEntryFragment extends BaseFragment {

  /**
   * Whole-number count from 0 to 24; saveDay stores 0 as -1, and onViewCreated shows a stored -1
   * as 0.
   */
  private DecimalPicker hoursPicker;

  private SeekBar intensitySeekBar;

  private TextView intensityText;

  private TextView intensityIcon;

  private SeekBar durationSeekBar;

  private TextView durationText;

  private TextView durationIcon;

  /**
   * Day being edited; it keys every model lookup, deletion and save in this fragment.
   */
  private CalendarDate day;

  private HoursView hoursView;

  private CheckBox noCheckBox;

  private CheckBox yesCheckBox;

  private TextView answerIcon;

  /**
   * NO is checked first, so it wins if both boxes are checked; null when neither is.
   */
  private YesNo getAnswer() {
    if (noCheckBox.isChecked()) {
      return YesNo.NO;
    } else if (yesCheckBox.isChecked()) {
      return YesNo.YES;
    }
    return null;
  }

  /**
   * The raw progress is the duration; 0 means no value.
   */
  private int getDuration() {
    return durationSeekBar.getProgress();
  }

  // Progress 0 means no value, otherwise the value is progress - 1
  private Integer getIntensity() {
    if (intensitySeekBar.getProgress() == 0) {
      return null;
    }
    // Example: progress 1 gives 0, which setIntensity shows with the "no" label and the zero icon.
    return intensitySeekBar.getProgress() - 1;
  }

  /**
   * The other box is unchecked before this one is checked, and the icon follows the answer; null
   * clears both boxes and shows the empty icon.
   */
  private void setAnswer(YesNo answer) {
    if (answer == null) {
      noCheckBox.setChecked(false);
      yesCheckBox.setChecked(false);
      answerIcon.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.icon_none, 0, 0, 0);
    } else if (answer == YesNo.NO) {
      yesCheckBox.setChecked(false);
      noCheckBox.setChecked(true);
      answerIcon.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.icon_no, 0, 0, 0);
    } else if (answer == YesNo.YES) {
      noCheckBox.setChecked(false);
      yesCheckBox.setChecked(true);
      answerIcon.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.icon_yes, 0, 0, 0);
    }
  }

  /**
   * Value 0 shows "-" and the empty icon; any other value shows its number and the duration icon.
   */
  private void setDuration(int value) {
    durationSeekBar.setProgress(value);
    if (value == 0) {
      durationText.setText("-");
    } else {
      durationText.setText(String.valueOf(value));
    }
    if (value == 0) {
      durationIcon.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.icon_none, 0, 0, 0);
    } else {
      durationIcon.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.icon_duration, 0, 0, 0);
    }
  }

  /**
   * Reverses getIntensity: a value v becomes progress v + 1, so 2 sets progress 3 and the label
   * "2"; null sets progress 0, the "-" label and the empty icon.
   */
  private void setIntensity(Integer value) {
    if (value != null) {
      intensitySeekBar.setProgress((value + 1));
      if (value == 0) {
        intensityText.setText(AppStrings.no);
      } else {
        intensityText.setText(value.toString());
      }
      if (value == 0) {
        intensityIcon.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.icon_intensity_zero, 0, 0, 0);
      } else {
        intensityIcon.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.icon_intensity, 0, 0, 0);
      }
    } else {
      intensitySeekBar.setProgress(0);
      intensityText.setText("-");
      intensityIcon.setCompoundDrawablesWithIntrinsicBounds(ResourceIds.icon_none, 0, 0, 0);
    }
  }

  public void showConfirmDialog() {
    AlertDialogBuilder dialog = new AlertDialogBuilder(getContext());

    dialog.setMessage(AppStrings.delete_confirmation);
    dialog.setPositiveButton(AppStrings.yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // Only the positive button deletes, and only when a record exists; the calendar is then
        // refreshed.
        CalendarModel model = getCalendarModel();
        if (model.hasSexRecord(day)) {
          model.deleteSexRecord(day);
        }
        getNavigator().refreshCalendar();
      }
    });
    dialog.setNegativeButton(AppStrings.no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    dialog.show();
  }

  public void saveDay() {
    CalendarModel model = getCalendarModel();

    // A count of zero is stored as -1 (not set)
    int count = (int) hoursPicker.getValue();
    if (count == 0) {
      count = -1;
    }
    int duration = getDuration();
    HourSet hours = hoursView.getHours();
    // The old record is removed first so the add below replaces it rather than adding beside it.
    if (model.hasSexRecord(day)) {
      model.deleteSexRecord(day);
    }
    // Hours alone do not keep a record: with count 0, no answer, intensity progress 0 and duration
    // 0, the day ends up with no record even if hours were picked.
    if (count != -1 || getAnswer() != null || getIntensity() != null || duration != 0) {
      model.addSexRecord(day, count, hours, getAnswer(), getIntensity(), duration);
    }
    getNavigator().closeDay();
  }

  public void setDay(CalendarDate day) {
    this.day = day;
  }

  /**
   * Each of the four sections follows its own setting. It reads rootView, so it only works once
   * onCreateView has run.
   */
  public void updateVisibility() {
    Settings2 settings = getCalendarModel().getSettings();
    if (!settings.getSexTimeEnabled()) {
      hoursView.setVisibility(View.GONE);
    } else {
      hoursView.setVisibility(View.VISIBLE);
    }
    if (!settings.getSexCondomEnabled()) {
      rootView.findViewById(IdResources.answer_layout).setVisibility(View.GONE);
    } else {
      rootView.findViewById(IdResources.answer_layout).setVisibility(View.VISIBLE);
    }
    if (!settings.getSexOrgasmEnabled()) {
      rootView.findViewById(IdResources.intensity_layout).setVisibility(View.GONE);
    } else {
      rootView.findViewById(IdResources.intensity_layout).setVisibility(View.VISIBLE);
    }
    if (!settings.getShowInfoLine()) {
      rootView.findViewById(IdResources.duration_layout).setVisibility(View.GONE);
    } else {
      rootView.findViewById(IdResources.duration_layout).setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuResources.day_entry_menu, menu);
    // The delete group is hidden when the day has nothing stored to delete.
    if (!getCalendarModel().hasSexRecord(day)) {
      menu.setGroupVisible(IdResources.delete_group, false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.day_entry_fragment, container, false);
    setHasOptionsMenu(true);

    rootView = view;

    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == IdResources.action_save) {
      saveDay();
    } else if (id == IdResources.action_delete) {
      showConfirmDialog();
    }
    // Handled items are still passed to the superclass, which handles the rest.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Applied again on every resume so that changes made on the show/hide settings screen take
    // effect on return.
    updateVisibility();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    view.findViewById(IdResources.main_layout)
        .setBackgroundColor(getResources().getColor(ColorResources.background));

    Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
    toolbar.setTitle(AppStrings.sex_entry_title);
    getBaseActivity().setSupportActionBar(toolbar);
    ActionBar actionBar = getBaseActivity().getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    // The picker's range is set before any value is pushed into it, including values from the
    // hours listener below.
    hoursPicker = (DecimalPicker) view.findViewById(IdResources.hours_picker);
    hoursPicker.setMinValue(0);
    hoursPicker.setMaxValue(24);
    hoursPicker.setStep(1);
    hoursPicker.setDecimalPlaces(0);

    hoursView = (HoursView) view.findViewById(IdResources.hours_view);
    hoursView.setOnHoursChangedListener(new HoursView.OnHoursChangedListener() {

      @Override
      public void onHoursChanged(int value) {
        // Changes in the hours view are copied into the count picker.
        hoursPicker.setValue(value);
      }

    });

    // Defaults for a day with no record: a count of 1, empty hours, no answer, no intensity and
    // duration 0.
    int count = 1;
    HourSet hours = new HourSet();
    YesNo protection = null;
    Integer intensity = null;
    int duration = 0;
    if (getCalendarModel().hasSexRecord(day)) {
      count = getCalendarModel().getSexCount(day);
      // A stored -1 means the count is not set; it is shown as 0, and saveDay turns 0 back into
      // -1.
      if (count == -1) {
        count = 0;
      }
      hours = getCalendarModel().getSexRecord(day);
      protection = getCalendarModel().getProtectedSex(day);
      intensity = getCalendarModel().getSexIntensity(day);
      duration = getCalendarModel().getSexDuration(day);
    }
    hoursPicker.setValue(count);
    hoursView.setHours(hours);

    // Each group's views are looked up before its set* call, because those helpers write to these
    // fields.
    answerIcon = (TextView) view.findViewById(IdResources.answer_icon);
    noCheckBox = (CheckBox) view.findViewById(IdResources.answer_no);
    yesCheckBox = (CheckBox) view.findViewById(IdResources.answer_yes);
    noCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          setAnswer(YesNo.NO);
        } else {
          setAnswer(null);
        }
      }

    });
    yesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          setAnswer(YesNo.YES);
        } else {
          setAnswer(null);
        }
      }

    });
    setAnswer(protection);

    intensityIcon = (TextView) view.findViewById(IdResources.intensity_icon);
    intensityText = (TextView) view.findViewById(IdResources.intensity_text);
    intensitySeekBar = (SeekBar) view.findViewById(IdResources.intensity_seekbar);
    intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress == 0) {
          setIntensity(null);
        } else {
          setIntensity((progress - 1));
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }

    });
    // setProgress fires the listener above, which calls setIntensity again with the same value.
    setIntensity(intensity);

    durationIcon = (TextView) view.findViewById(IdResources.duration_icon);
    durationText = (TextView) view.findViewById(IdResources.duration_text);
    durationSeekBar = (SeekBar) view.findViewById(IdResources.duration_seekbar);
    durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setDuration(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }

    });
    setDuration(duration);

    Button button = (Button) view.findViewById(IdResources.show_hide_button);
    button.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Opens the show/hide settings screen with the flag that focuses it on these parameters.
        Intent intent = new Intent(NotificationAction.SHOW_HIDE_SETTING.getAction(getContext()));
        intent.putExtra("showOnlySexParams", true);
        startActivityForResult(intent, 1);
      }

    });

    // Runs only after all the sections are in place, because it hides or shows them.
    updateVisibility();

    setupLayout();
  }

}
