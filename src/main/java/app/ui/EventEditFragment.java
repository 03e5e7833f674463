/*
 * Edits the note for one calendar day, together with an optional time of day and a reminder
 * offset. setDay must be called first, and onViewCreated loads any stored note into the fields.
 * The time button opens a TimePickerDialog whose result comes back through onTimeSet, and the
 * reminder button opens a single-choice list; both update the fields and refresh the button
 * labels. Saving replaces the stored note with the current fields. A few exact note texts divert
 * the save into diagnostic dialogs showing screen metrics or the configured ad platforms, and
 * those dialogs then close the editor.
 */
package app.ui;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import adplatforms.AdPlatformStore;
import app.ads.AdPlatform;
import app.cycle.CalendarDate;
import app.cycle.ReminderOffset;
import app.cycle2.CalendarModel;
import dialog.AlertDialogBuilder;
import app.format.AppEditions;
import app.format.AppUtils;
import app.format.TimeUtils;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;

import java.util.Calendar;

public class EventEditFragment extends BaseFragment implements TimePickerDialog.OnTimeSetListener {
    private CalendarDate day;
    private EditText noteEdit;
    /**
     * Minutes value built by TimeUtils.toMinutes. Only values above zero count as a set time, both
     * for the button label and for the picker's starting time.
     */
    private int timeOfDay;
    /**
     * Null means no reminder; in the reminder list that choice sits at position 0, ahead of the
     * ReminderOffset values.
     */
    private ReminderOffset reminder;
    private Button eventTimeButton;
    private Button reminderButton;

    /**
     * Builds a plain-text list of the banner and interstitial platforms that AdPlatformStore
     * reports for the primary and secondary platforms, with each name followed by a space. Closing
     * this dialog closes the editor through the after-save path, because saveEvent skipped its own
     * close for this case.
     */
    private void showAdPlatforms() {
        AdPlatformStore manager = AdPlatformStore.of(getContext(), new AdPlatform[]{AdPlatform.PRIMARY, AdPlatform.SECONDARY});
        AdPlatform[] bannerAdPlatforms = manager.getBannerPlatforms();
        AdPlatform[] interstitialAdPlatforms = manager.getInterstitialPlatforms();

        StringBuffer message = new StringBuffer();
        message.append("Banner ad platforms: ");
        for (AdPlatform p : bannerAdPlatforms) {
            message.append(p.getName());
            message.append(" ");
        }
        message.append("\nInterstitial ad platforms: ");
        for (AdPlatform p : interstitialAdPlatforms) {
            message.append(p.getName());
            message.append(" ");
        }

        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getContext());
        alertDialogBuilder.setMessage(message.toString());
        alertDialogBuilder.setNegativeButton(AppStrings.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getNavigation().closeAfterSave();
                    }
                }
        );

        alertDialogBuilder.show();
    }

    /**
     * Shows the screen size class, density, and pixel and dp dimensions from AppUtils. As with the
     * ad dialog, its close button is what finally leaves the editor after the save.
     */
    private void showDebugInfo() {
        String message = "Size: " + AppUtils.getScreenSizeName(getContext()) +
                "\nDensity: " + AppUtils.getDensityName(getContext()) +
                "\nPixel size: " + AppUtils.describeScreenSizePx(getContext()) +
                "\nDensity size: " + AppUtils.describeScreenSizeDp(getContext());
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getContext());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setNegativeButton(AppStrings.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getNavigation().closeAfterSave();
                    }
                }
        );

        alertDialogBuilder.show();
    }

    /**
     * Called after each change to timeOfDay or reminder so that both button labels follow the
     * fields.
     */
    private void updateButtons() {
        if (timeOfDay > 0) {
            eventTimeButton.setText(AppUtils.formatTime(getContext(), timeOfDay));
        } else {
            eventTimeButton.setText(AppStrings.no_time);
        }
        reminderButton.setText(AppUtils.getReminderLabelResId(reminder));
    }

    public void showDeleteDialog() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getContext());
        alertDialogBuilder.setMessage(AppStrings.delete_confirmation);
        // Only the yes button changes the model, and it closes the editor whether or not a note
        // was stored.
        alertDialogBuilder.setPositiveButton(AppStrings.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                CalendarModel calendarModel = getCalendarModel();
                if (calendarModel.hasNote(day)) {
                    calendarModel.deleteNote(day);
                }
                getNavigation().closeAfterDelete();
            }
        });
        alertDialogBuilder.setNegativeButton(AppStrings.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    public void saveEvent() {
        CalendarModel calendarModel = getCalendarModel();
        // The text is read once here. The later comparisons use this copy, while the length check
        // reads the field again.
        String noteText = noteEdit.getText().toString();
        // Deleting first makes the save a replacement. With empty text the day is left with no
        // note, and the chosen time and reminder are dropped with it.
        if (calendarModel.hasNote(day)) {
            calendarModel.deleteNote(day);
        }
        if (noteEdit.getText().length() > 0) {
            getCalendarModel().addNote(day, noteText, timeOfDay, reminder);
        }
        // An exact match on this fixed text also triggers a cloud sync; the note is still saved
        // with that text as usual.
        if (noteText != null && "UNLOCK_CODE_PLACEHOLDER".equals(noteText)) {
            getCalendarModel().syncCloud();
        }
        // These two exact texts open a diagnostic dialog instead of closing, and that dialog's
        // close button calls closeAfterSave. Any other text dismisses the editor and closes right
        // away.
        if (noteText != null && "elpmaxe1970".equals(noteText)) {
            showDebugInfo();
        } else if (noteText != null && "ad_platforms_50505".equals(noteText)) {
            showAdPlatforms();
        } else {
            dismissEditor();
            getNavigation().closeAfterSave();
        }
    }

    public void setDay(CalendarDate day) {
        this.day = day;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.save_delete, menu);
        // The delete action is hidden when there is no stored note for the day.
        if (!getCalendarModel().hasNote(day)) {
            menu.setGroupVisible(IdResources.delete_group, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.event_edit, container, false);
        setHasOptionsMenu(true);
        rootView = v;
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdResources.action_save) {
            saveEvent();
        } else if (id == IdResources.action_delete) {
            showDeleteDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
        // The picker reports hour and minute separately; they are packed into the single minutes
        // value that saveEvent passes to addNote.
        this.timeOfDay = TimeUtils.toMinutes(hourOfDay, minutes);
        updateButtons();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(IdResources.main_layout).setBackgroundColor(getResources().getColor(ColorResources.background));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.note);
        getAppActivity().setSupportActionBar(toolbar);
        getAppActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.noteEdit = (EditText) view.findViewById(IdResources.note_edit);
        this.eventTimeButton = (Button) view.findViewById(IdResources.event_time_button);
        this.reminderButton = (Button) view.findViewById(IdResources.reminder_button);
        // On devices that AppUtils does not class as tablets, the note box gets 6 lines, raised to
        // 10 when the smallest screen width is at least 600 dp.
        if (!AppUtils.isTablet(getContext())) {
            this.noteEdit.setLines(6);
            if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                this.noteEdit.setLines(10);
            }
        }

        if (AppEditions.isLite(getContext())) {
            view.findViewById(IdResources.full_version_layout).setVisibility(View.GONE);
        }

        final CalendarModel calendarModel = getCalendarModel();
        // if we already have a note on this day, load it
        if (calendarModel.hasNote(day)) {
            this.noteEdit.setText(calendarModel.getNote(day));
            // getNoteCount and getNoteIntensity are read back into timeOfDay and reminder, the two
            // values saveEvent passes to addNote.
            timeOfDay = calendarModel.getNoteCount(day);
            reminder = calendarModel.getNoteIntensity(day);
        }
        ((Button) view.findViewById(IdResources.event_time_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventEditFragment.this.setEventTime(null);
            }
        });
        ((Button) view.findViewById(IdResources.reminder_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventEditFragment.this.setReminder(null);
            }
        });
        setupLayout();
        // Runs after loading so that the labels show the stored time and reminder, or the defaults
        // for a new note.
        updateButtons();
    }


    public void setEventTime(View v) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Without a saved time the picker opens at the current hour and minute; otherwise it opens
        // at the stored time, split back out by TimeUtils.
        if (timeOfDay > 0) {
            hour = TimeUtils.hoursOf(timeOfDay);
            minute = TimeUtils.minutesOf(timeOfDay);
        }
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getContext()));
        dialog.show();
    }

    public void setReminder(View v) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getContext());
        alertDialogBuilder.setTitle(getString(AppStrings.reminder));
        // Positions are shifted by one because position 0 means no reminder. Picking position 3
        // stores values()[2], and a stored reminder's getValue plus one chooses the preselected
        // row.
        int selected = 0;
        if (reminder != null) {
            selected = reminder.getValue()+1;
        }
        alertDialogBuilder.setSingleChoiceItems(AppUtils.getReminderLabels(getContext()), selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which > 0) {
                    reminder = ReminderOffset.values()[which - 1];
                } else {
                    reminder = null;
                }
                dialog.dismiss();
                updateButtons();
            }
        });

        alertDialogBuilder.show();
    }
}
