/*
 * Edits a reading of three numbers stored for one calendar date through the model's blood pressure
 * methods, with the numbers held in a PartialDate. setEntry must be called before the menu and
 * view are created. onViewCreated configures three whole-number pickers and fills them from the
 * date's stored value, or from the latest one in the model when there is none. Saving truncates
 * the picker values to ints and replaces the stored value. Deleting removes it after a
 * confirmation dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.cycle.CalendarDate;
import app.cycle.PartialDate;
import app.cycle2.CalendarModel;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.proactiveapp.decimalpicker.DecimalPicker;

public class ValueEditorFragment extends BaseFragment {

    private DecimalPicker firstPicker;

    private DecimalPicker secondPicker;

    private DecimalPicker thirdPicker;

    /**
     * The date being edited. The menu, view setup, save and delete all read it, so it must be set
     * first.
     */
    private CalendarDate entry;

    public ValueEditorFragment() {
    }

    public void confirmDelete() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setMessage(AppStrings.deleteConfirmation);
        builder.setPositiveButton(AppStrings.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CalendarModel model = getCalendarModel();
                if (model.hasBloodPressure(entry))
                    model.deleteBloodPressure(entry);
                // Runs even when nothing was stored for the date.
                getNavigation().onEntryDeleted();
            }
        });
        builder.setNegativeButton(AppStrings.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void saveValues() {
        CalendarModel model = getCalendarModel();
        // Any stored value is removed first, then the new one is added.
        if (model.hasBloodPressure(entry))
            model.deleteBloodPressure(entry);
        // Picker values are floats and are cast to int, which drops any fraction; for example,
        // 120.0 becomes 120. onViewCreated fills the pickers from getMonth, getDay and getYear in
        // that order, so a value round-trips only if this constructor takes its arguments in the
        // same order.
        PartialDate date = new PartialDate(
                (int) firstPicker.getValue(),
                (int) secondPicker.getValue(),
                (int) thirdPicker.getValue()
        );
        model.addBloodPressure(entry, date);
        getNavigation().onEntrySaved();
    }

    public void setEntry(CalendarDate entry) {
        this.entry = entry;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.entryEditor, menu);
        // Delete stays hidden when the date has no stored value.
        if (!getCalendarModel().hasBloodPressure(entry)) {
            menu.setGroupVisible(IdResources.deleteGroup, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.bloodPressureEditor, container, false);
        setHasOptionsMenu(true);
        contentView = rootView;
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == IdResources.save) {
            saveValues();
        } else if (itemId == IdResources.delete) {
            confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(IdResources.background)
                .setBackgroundColor(getResources().getColor(ColorResources.screenBackground));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.bloodPressure);
        getHostActivity().setSupportActionBar(toolbar);
        getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // All three pickers share a range of 0 to 200, a step of 1 and no decimals.
        firstPicker = (DecimalPicker) view.findViewById(IdResources.firstValuePicker);
        firstPicker.setMinValue(0);
        firstPicker.setMaxValue(200);
        firstPicker.setStep(1);
        firstPicker.setDecimalPlaces(0);

        secondPicker = (DecimalPicker) view.findViewById(IdResources.secondValuePicker);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(200);
        secondPicker.setStep(1);
        secondPicker.setDecimalPlaces(0);

        thirdPicker = (DecimalPicker) view.findViewById(IdResources.thirdValuePicker);
        thirdPicker.setMinValue(0);
        thirdPicker.setMaxValue(200);
        thirdPicker.setStep(1);
        thirdPicker.setDecimalPlaces(0);

        PartialDate currentValue;
        if (getCalendarModel().hasBloodPressure(entry)) {
            currentValue = getCalendarModel().getBloodPressure(entry);
        } else {
            // Supplies the starting values for a date with no entry. It must not return null,
            // because the lines below call methods on it.
            currentValue = getCalendarModel().getLatestBloodPressure();
        }
        // Month, day and year go to the first, second and third pickers, the same order saveValues
        // reads them back.
        firstPicker.setValue(currentValue.getMonth());
        secondPicker.setValue(currentValue.getDay());
        thirdPicker.setValue(currentValue.getYear());

        finishViewSetup();
    }
}
