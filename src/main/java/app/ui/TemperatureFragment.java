/*
 * Edits the temperature recorded for one calendar date. The date arrives through setEntry before
 * the menu and view are created. onViewCreated seeds the picker from the stored reading, or from
 * the model's minimum temperature when none exists, and records its unit in the unit field. The
 * step buttons change the picker value, and the Celsius and Fahrenheit buttons convert it, so unit
 * always names the unit the picker value is in. Saving builds a Temperature from the picker value
 * and unit and replaces any stored reading; deleting asks for confirmation first.
 */
package app.ui;

import app.cycle.CalendarDate;
import app.cycle.Temperature;
import app.cycle.TemperatureUnit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.cycle2.CalendarModel;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.proactiveapp.decimalpicker.DecimalPicker;

public class TemperatureFragment extends BaseFragment {

    private DecimalPicker temperaturePicker;

    private TextView valueLabel;

    private RadioButton celsiusButton;

    private RadioButton fahrenheitButton;

    /**
     * Unit of the value currently in the picker. saveValue and the unit listener both read it, so
     * it must change together with the picker value.
     */
    private TemperatureUnit unit;

    private CalendarDate entry;

    public TemperatureFragment() {
    }

    /**
     * Adds delta to the current picker value and leaves the unit alone. For example, 36.6 with a
     * delta of -1 gives 35.6.
     */
    private void adjustValue(float delta) {
        temperaturePicker.setValue(temperaturePicker.getValue() + delta);
    }

    private void updateLabel() {
        // Shows only the unit symbol; the number itself is shown by the picker.
        valueLabel.setText(unit.getSymbol());
    }

    public void confirmDelete() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setMessage(AppStrings.deleteConfirmation);
        builder.setPositiveButton(AppStrings.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CalendarModel model = getCalendarModel();
                // Navigation is told of the deletion only when a reading existed; otherwise the
                // dialog simply closes.
                if (model.hasTemperature(entry)) {
                    model.deleteTemperature(entry);
                    getNavigation().onEntryDeleted();
                }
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

    public void saveValue() {
        CalendarModel model = getCalendarModel();
        // The value is taken in the unit selected right now, so a reading saved while Fahrenheit
        // is shown is stored with that unit.
        Temperature temperature = Temperature.fromUnit(
                temperaturePicker.getValue(), unit);
        // Any stored reading is removed before the new one is set.
        if (model.hasTemperature(entry)) {
            model.deleteTemperature(entry);
        }
        model.setTemperature(entry, temperature);
        getNavigation().onEntrySaved();
    }

    public void setEntry(CalendarDate entry) {
        this.entry = entry;
    }

    /**
     * Same -0.1 step as the minus-tenth button wired in onViewCreated. It takes the clicked View
     * and ignores it.
     */
    public void minus01(View source) {
        adjustValue(-.1F);
    }

    public void minus1(View view) {
        adjustValue(-1.0F);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.entryEditor, menu);
        // Relies on entry being set before the menu is built. When no reading is stored, the
        // delete group is hidden.
        if (!getCalendarModel().hasTemperature(entry)) {
            menu.setGroupVisible(IdResources.deleteGroup, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.temperatureEditor, container, false);
        setHasOptionsMenu(true);
        contentView = rootView;
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == IdResources.save) {
            saveValue();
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
        toolbar.setTitle(AppStrings.temperature);
        getHostActivity().setSupportActionBar(toolbar);
        getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        temperaturePicker = (DecimalPicker) view.findViewById(IdResources.temperaturePicker);
        // The picker itself is disabled. Its value changes through the step buttons and the unit
        // conversion below.
        temperaturePicker.setEnabled(false);
        valueLabel = (TextView) view.findViewById(IdResources.temperatureUnit);
        celsiusButton = (RadioButton) view.findViewById(IdResources.celsius);
        fahrenheitButton = (RadioButton) view.findViewById(IdResources.fahrenheit);
        // Range 0 to 999 in steps of 0.01, shown with two decimals. The same range applies in both
        // units.
        temperaturePicker.setMinValue(0);
        temperaturePicker.setMaxValue(999);
        temperaturePicker.setStep(0.01F);
        temperaturePicker.setDecimalPlaces(2);

        Temperature currentValue = getCalendarModel().getTemperature(entry);
        if (currentValue == null)
            currentValue = getCalendarModel().getTemperatureMin();
        unit = currentValue.getUnit();
        temperaturePicker.setValue(currentValue.getValue());

        // These setChecked calls run before the listener is attached below, so loading the stored
        // unit does not trigger a conversion.
        if (currentValue.getUnit() == TemperatureUnit.CELSIUS)
            celsiusButton.setChecked(true);
        if (currentValue.getUnit() == TemperatureUnit.FAHRENHEIT)
            fahrenheitButton.setChecked(true);
        updateLabel();

        // Converts the shown value whenever the selected unit changes
        class UnitChangeListener implements CompoundButton.OnCheckedChangeListener {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Rebuilds the reading from the picker in the old unit, then converts it to
                // whichever button is checked. Both isChecked and the source button are ignored.
                // If both buttons read as checked, Fahrenheit wins because it is applied last.
                Temperature currentTemperature = Temperature.fromUnit(
                        temperaturePicker.getValue(), unit);
                if (celsiusButton.isChecked()) {
                    currentTemperature = currentTemperature.withUnit(TemperatureUnit.CELSIUS);
                }
                if (fahrenheitButton.isChecked()) {
                    currentTemperature = currentTemperature.withUnit(TemperatureUnit.FAHRENHEIT);
                }
                temperaturePicker.setValue(currentTemperature.getValue());
                // Updating unit on each call means a later callback for the same switch starts
                // from the converted value rather than converting the original again.
                unit = currentTemperature.getUnit();
                updateLabel();
            }
        }
        UnitChangeListener unitListener = new UnitChangeListener();
        celsiusButton.setOnCheckedChangeListener(unitListener);
        fahrenheitButton.setOnCheckedChangeListener(unitListener);

        // These four listeners give the same steps as minus1, minus01, plus1 and plus01.
        Button minusButton1 = (Button) view.findViewById(IdResources.minusOne);
        minusButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustValue(-1F);
            }
        });

        Button minusButton01 = (Button) view.findViewById(IdResources.minusTenth);
        minusButton01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustValue(-0.1F);
            }
        });

        Button plusButton1 = (Button) view.findViewById(IdResources.plusOne);
        plusButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustValue(1F);
            }
        });

        Button plusButton01 = (Button) view.findViewById(IdResources.plusTenth);
        plusButton01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustValue(0.1F);
            }
        });

        finishViewSetup();
    }

    /**
     * Same +0.1 step as the plus-tenth button. It takes the clicked View and ignores it.
     */
    public void plus01(View source) {
        adjustValue(.1F);
    }

    public void plus1(View view) {
        adjustValue(1.0F);
    }
}
