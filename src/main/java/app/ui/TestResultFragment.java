/*
 * Records, replaces or deletes the ovulation test result and time of day for one CalendarDate in
 * the calendar model. setEntry must be called before the fragment is shown, because
 * onCreateOptionsMenu and onViewCreated both look up the existing test for that entry.
 * onViewCreated restores the radio choice and the time. The time button opens a TimePickerDialog
 * whose result comes back through onTimeSet. The menu either saves or asks to delete, and both
 * paths end by notifying navigation.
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
import android.widget.RadioButton;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import app.cycle.CalendarDate;
import app.cycle.TestResult2;
import app.cycle2.CalendarModel;
import app.format.AppUtils;
import app.format.TimeUtils;
import com.dorsanex.AppStrings;
import com.dorsanex.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Calendar;

public class TestResultFragment extends BaseFragment implements TimePickerDialog.OnTimeSetListener {

    protected RadioButton positiveButton;

    protected RadioButton negativeButton;

    protected RadioButton uncertainButton;

    private Button timeButton;

    protected CalendarDate entry;

    /**
     * The test time in the form produced by TimeUtils.toMinutes. A value of 0 means not set: the
     * button then shows a not-set label, and setTime opens at the current clock time instead.
     */
    protected int time;

    protected void updateTimeButton() {
        if (time > 0) {
            timeButton.setText(AppUtils.formatTime(getContext(), time));
        } else {
            timeButton.setText(AppStrings.TIME_NOT_SET);
        }
    }

    public void showDeleteDialog() {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getContext());
        alertDialogBuilder.setMessage(AppStrings.DELETE_CONFIRMATION);
        alertDialogBuilder.setPositiveButton(AppStrings.YES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                CalendarModel calendarModel = getCalendarModel();
                // Deletes only if a test exists, but navigation is notified either way.
                if (calendarModel.hasOvulationTest(entry)) {
                    calendarModel.deleteOvulationTest(entry);
                }
                getNavigation().notifyTestDeleted();
            }
        });
        alertDialogBuilder.setNegativeButton(AppStrings.NO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Any existing test is removed first, so adding never leaves two results for the entry. The
     * last checked radio button decides the result. If none is checked, the old test is deleted
     * and nothing is added, so saving with no choice clears the result. The time is stored as it
     * is, including 0 when it was never set.
     */
    public void saveResult() {
        CalendarModel calendarModel = getCalendarModel();
        if (calendarModel.hasOvulationTest(entry)) {
            calendarModel.deleteOvulationTest(entry);
        }
        TestResult2 result = null;
        if (positiveButton.isChecked()) {
            result = TestResult2.POSITIVE;
        }
        if (negativeButton.isChecked()) {
            result = TestResult2.NEGATIVE;
        }
        if (uncertainButton.isChecked()) {
            result = TestResult2.UNCERTAIN;
        }
        if (result != null) {
            getCalendarModel().addOvulationTest(entry, result, time);
        }
        getNavigation().notifyTestSaved();
    }

    public void setEntry(final CalendarDate entry) {
        this.entry = entry;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_delete, menu);
        // The delete item is hidden when the entry has no test, since there would be nothing to
        // remove.
        if (!getCalendarModel().hasOvulationTest(entry)) {
            menu.setGroupVisible(R.id.delete_group, false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_result, container, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save_result) {
            saveResult();
        } else if (itemId == R.id.action_delete) {
            showDeleteDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeSet(final TimePicker timePicker, final int hours, final int minutes) {
        // Called by the TimePickerDialog opened in setTime, with an hour from 0 to 23. The button
        // text is refreshed at once.
        time = TimeUtils.toMinutes(hours, minutes);
        updateTimeButton();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View parent = view.findViewById(R.id.main_content);
        parent.setBackgroundColor(getResources().getColor(R.color.main_background));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(AppStrings.OVULATION_TEST);
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        positiveButton = view.findViewById(R.id.positive_radio);
        negativeButton = view.findViewById(R.id.negative_radio);
        uncertainButton = view.findViewById(R.id.uncertain_radio);
        timeButton = view.findViewById(R.id.time_button);

        // Any stored result other than POSITIVE or NEGATIVE is shown as uncertain. The stored
        // count becomes the time, so a previously saved time reappears on the button.
        if (getCalendarModel().hasOvulationTest(entry)) {
            if (getCalendarModel().getOvulationTestResult(entry) == TestResult2.POSITIVE) {
                positiveButton.setChecked(true);
            } else if (getCalendarModel().getOvulationTestResult(entry) == TestResult2.NEGATIVE) {
                negativeButton.setChecked(true);
            } else {
                uncertainButton.setChecked(true);
            }
            time = getCalendarModel().getOvulationTestCount(entry);
        }

        Button button = view.findViewById(R.id.time_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setTime(null);
            }
        });

        // Runs after the stored time is loaded, so the button shows that time, or the not-set
        // label when time is 0.
        updateTimeButton();
    }

    /**
     * Opens the dialog at the stored time when one is set, otherwise at the current time; with
     * nothing stored at 14:05, for example, it opens at 14:05. The dialog follows the device's
     * 24-hour preference and reports back to onTimeSet on this fragment.
     */
    public void setTime(final View view) {
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        if (time > 0) {
            hours = TimeUtils.hoursOf(time);
            minutes = TimeUtils.minutesOf(time);
        }

        new TimePickerDialog(getContext(), this, hours, minutes,
                DateFormat.is24HourFormat(getContext())).show();
    }

}
