/*
 * Pregnancy test editor that reuses the result buttons, time button and menu of
 * TestResultFragment. onViewCreated hides the uncertain choice and loads the day's stored result
 * and time. saveResult replaces the stored test, and showDeleteDialog removes it after
 * confirmation. Both hand control back through the navigation callbacks, which the host uses to
 * close the editor.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import app.cycle.TestResult;
import app.cycle2.CalendarModel;
import com.dorsanex.AppStrings;
import com.dorsanex.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Editor for the pregnancy test of one day: the ovulation test editor without its uncertain
 * result, saving a pregnancy test. The fragment twin of PregnancyTestActivity.
 */
public class PregnancyTestResultFragment extends TestResultFragment {

    @Override
    public void showDeleteDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setMessage(AppStrings.deleteConfirmation);
        // The test is deleted only from the positive button; the negative button has a null
        // listener and just dismisses the dialog.
        builder.setPositiveButton(AppStrings.confirmLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getCalendarModel().deletePregnancyTest(entry);
                getNavigation().notifyTestDeleted();
            }
        });
        builder.setNegativeButton(AppStrings.cancelLabel, null);
        builder.show();
    }

    /**
     * Any stored test is removed first; with neither button checked, saving therefore deletes the
     * test.
     */
    @Override
    public void saveResult() {
        CalendarModel calendarModel = getCalendarModel();
        calendarModel.deletePregnancyTest(entry);
        if (positiveButton.isChecked() || negativeButton.isChecked()) {
            // Positive wins the ternary, so NEGATIVE is stored only when the negative button alone
            // is checked; the time chosen with the time button is saved with it.
            calendarModel.addPregnancyTest(entry,
                    positiveButton.isChecked() ? TestResult.POSITIVE : TestResult.NEGATIVE, time);
        }
        getNavigation().notifyTestSaved();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The delete action is visible only while a pregnancy test is stored for the entry.
        menu.setGroupVisible(R.id.delete_group, getCalendarModel().hasPregnancyTest(entry));
    }

    /**
     * The ovulation editor's screen, showing the day's pregnancy test in place of its ovulation test.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getBaseActivity().getSupportActionBar().setTitle(AppStrings.pregnancyTestTitle);
        uncertainButton.setVisibility(View.GONE);
        TestResult result = getCalendarModel().getPregnancyTestResult(entry);
        // A null or any other result leaves both buttons unchecked, which saves as a deletion
        // unless the user picks one.
        positiveButton.setChecked(result == TestResult.POSITIVE);
        negativeButton.setChecked(result == TestResult.NEGATIVE);
        time = getCalendarModel().getPregnancyTestCount(entry);
        updateTimeButton();
    }
}
