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
import app.cycle.TestResult;
import app.cycle2.CalendarModel;
import app.format.AppUtils;
import app.format.TimeUtils;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Calendar;

/**
 * Editor for the pregnancy test of one day: positive or negative, and the time of the test. The
 * fragment twin of PregnancyTestActivity.
 */
public class PregnancyTestResultFragment extends BaseFragment implements TimePickerDialog.OnTimeSetListener {

    private RadioButton positiveButton;

    private RadioButton negativeButton;

    private Button timeButton;

    private CalendarDate entry;

    /**
     * Minutes since midnight; 0 or less is shown as not set.
     */
    private int time;

    private void updateTimeButton() {
        if (time > 0) {
            timeButton.setText(AppUtils.formatTime(getContext(), time));
        } else {
            timeButton.setText(AppStrings.timeNotSet);
        }
    }

    public void showDeleteDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setMessage(AppStrings.deleteConfirmation);
        builder.setPositiveButton(AppStrings.confirmLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CalendarModel calendarModel = getCalendarModel();
                if (calendarModel.hasPregnancyTest(entry)) {
                    calendarModel.deletePregnancyTest(entry);
                }
                getMainActivity().notifyTestDeleted();
            }
        });
        builder.setNegativeButton(AppStrings.cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Any stored test is removed first; with neither button checked, saving therefore deletes the
     * test.
     */
    public void saveResult() {
        CalendarModel calendarModel = getCalendarModel();
        if (calendarModel.hasPregnancyTest(entry)) {
            calendarModel.deletePregnancyTest(entry);
        }
        TestResult result = null;
        if (positiveButton.isChecked()) {
            result = TestResult.POSITIVE;
        }
        if (negativeButton.isChecked()) {
            result = TestResult.NEGATIVE;
        }
        if (result != null) {
            calendarModel.addPregnancyTest(entry, result, time);
        }
        getMainActivity().notifyTestSaved();
    }

    public void setEntry(CalendarDate entry) {
        this.entry = entry;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.pregnancyTest, menu);
        if (!getCalendarModel().hasPregnancyTest(entry)) {
            menu.setGroupVisible(IdResources.deleteGroup, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.pregnancyTest, container, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == IdResources.saveItem) {
            saveResult();
        } else if (itemId == IdResources.deleteItem) {
            showDeleteDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
        time = TimeUtils.toMinutes(hours, minutes);
        updateTimeButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(IdResources.pregnancyTestRoot)
                .setBackgroundColor(getResources().getColor(ColorResources.background));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.pregnancyTestTitle);
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        positiveButton = (RadioButton) view.findViewById(IdResources.positiveRadio);
        negativeButton = (RadioButton) view.findViewById(IdResources.negativeRadio);
        timeButton = (Button) view.findViewById(IdResources.timeButton);
        // Replaces the layout's onClick, which names the activity twin's handler.
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime(v);
            }
        });

        if (getCalendarModel().hasPregnancyTest(entry)) {
            if (getCalendarModel().getPregnancyTestResult(entry) == TestResult.POSITIVE) {
                positiveButton.setChecked(true);
            } else {
                negativeButton.setChecked(true);
            }
            time = getCalendarModel().getPregnancyTestCount(entry);
        }
        updateTimeButton();
    }

    public void setTime(View view) {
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
