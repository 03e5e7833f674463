/*
 * Edits the weight recorded for one calendar date, shown in kilograms, pounds or stone. setDate
 * must be called before the menu and view are created: onViewCreated loads the record for that
 * date, or the model's default, and onCreateOptionsMenu hides the delete group when no record
 * exists. The value shown lives in two DecimalPickers and the unit field. currentWeight and
 * showWeight translate between them, and the unit radio buttons convert the value when switched.
 * Saving replaces any stored record in the model and then tells GoogleFitModule and the host
 * activity. Deleting does the same after a yes/no dialog.
 */
package app.ui;

import app.cycle.CalendarDate;
import app.cycle.FortnightSpan;
import app.cycle.Weight;
import app.cycle.WeightUnit;
import app.cycle2.CalendarModel;
import format.SymbolFormatter;
import dialog.AlertDialogBuilder;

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

import com.proactiveapp.decimalpicker.DecimalPicker;

public class WeightInputFragment extends BaseFragment {
    private CalendarDate date;
    private RadioButton kilogramButton;
    private RadioButton poundButton;
    private RadioButton stoneButton;
    private DecimalPicker weightPicker;
    private TextView unitLabel;
    private DecimalPicker poundsPicker;
    private TextView poundsLabel;
    /**
     * The unit the pickers currently display. currentWeight, showWeight and updateUnitViews all
     * branch on it, so any change should be followed by updateUnitViews and showWeight, as the
     * radio listener does.
     */
    private WeightUnit unit;
    private TextView hiddenUnitLabel;

    /**
     * Works in the current unit. In kilograms or pounds the main picker moves by a whole unit
     * (70.4 becomes 71.4). In stone the combined reading from currentWeight is changed and then
     * split again by showWeight.
     */
    private void adjustWeight(float amount) {
        float value = currentWeight() + amount;
        showWeight(value);
    }

    private float currentWeight() {
        // In stone mode the first picker holds whole stones and the second the remaining pounds
        if (unit == WeightUnit.STONE) {
            // Both picker values are cast to int. In this mode both pickers step by 1 with no
            // decimal places, so the cast drops nothing.
            FortnightSpan span = new FortnightSpan((int) weightPicker.getValue(),
                    (int) poundsPicker.getValue());
            return span.getTotalWeeks();
        } else {
            return weightPicker.getValue();
        }
    }

    /**
     * Stone mode gives a whole-number main picker and shows the second picker, whose range of 0 to
     * 13 is set in onViewCreated. The other units step by 0.1 with one decimal place and hide the
     * second picker. Both unit labels get the same text.
     */
    private void updateUnitViews() {
        if (unit == WeightUnit.STONE) {
            weightPicker.setStep(1);
            weightPicker.setDecimalPlaces(0);
            poundsPicker.setVisibility(View.VISIBLE);
            poundsLabel.setVisibility(View.VISIBLE);
            rootView.findViewById(com.dorsanex.IdResources.weight_decimal_label).setVisibility(View.GONE);
        } else {
            weightPicker.setStep(0.1f);
            weightPicker.setDecimalPlaces(1);
            poundsPicker.setVisibility(View.GONE);
            poundsLabel.setVisibility(View.GONE);
            rootView.findViewById(com.dorsanex.IdResources.weight_decimal_label).setVisibility(View.VISIBLE);
        }
        SymbolFormatter f = new SymbolFormatter(getActivity());
        this.unitLabel.setText(f.getUnitName(unit));
        this.hiddenUnitLabel.setText(f.getUnitName(unit));
    }

    /**
     * Reverses currentWeight. In stone mode, FortnightSpan splits the value across the two
     * pickers. Otherwise the value goes to the main picker and the second is set to 0, so a
     * stone-mode value does not stay behind in it.
     */
    private void showWeight(float value) {
        if (unit == WeightUnit.STONE) {
            FortnightSpan span = new FortnightSpan(value);
            weightPicker.setValue(span.getWeeks());
            poundsPicker.setValue(span.getDays());
        } else {
            weightPicker.setValue(value);
            poundsPicker.setValue(0);
        }
    }

    public void showDeleteDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this.getActivity());
        builder.setMessage(com.dorsanex.AppStrings.delete_weight_confirmation);
        builder.setPositiveButton(com.dorsanex.AppStrings.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The local record is deleted only when one exists, but GoogleFitModule is
                        // asked to remove the date's weight either way. The host is then cast to
                        // GenericAppCompatActivity, so it must be one.
                        CalendarModel model = getModel();
                        if (model.hasWeight(date))
                            model.deleteWeight(date);
                        new app.cycle2.GoogleFitModule(getActivity(), model.getProfile()).removeWeight(date);
                        ((com.dorsanex.GenericAppCompatActivity) getActivity()).onWeightDeleted();
                    }
                });
        builder.setNegativeButton(com.dorsanex.AppStrings.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    public void saveWeight() {
        CalendarModel model = getModel();
        // The reading is taken in the current unit. Any existing record for the date is deleted
        // first, so setWeight stores a fresh one. No confirmation is asked, unlike the delete
        // path.
        Weight w = Weight.fromUnitValue(currentWeight(), unit);
        if (model.hasWeight(date)) {
            model.deleteWeight(date);
        }
        model.setWeight(date, w);
        new app.cycle2.GoogleFitModule(getActivity(), model.getProfile()).addWeight(date, w);
        ((com.dorsanex.GenericAppCompatActivity) getActivity()).onWeightSaved();
    }

    public void setDate(CalendarDate date) {
        this.date = date;
    }

    /**
     * Has the same effect as the minus button's click listener. The View parameter is not used.
     */
    public void minus1(View view) {
        adjustWeight(-1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.dorsanex.MenuResources.weight_menu, menu);
        CalendarModel model = getModel();
        // Delete is hidden when there is nothing recorded for the date. The menu is built after
        // setDate, so date must already be set.
        if (!model.hasWeight(date)) {
            menu.setGroupVisible(com.dorsanex.IdResources.delete_group, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.dorsanex.LayoutIds.weight_input,
                container, false);
        setHasOptionsMenu(true);
        this.rootView = rootView;
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.dorsanex.IdResources.action_save) {
            saveWeight();
        } else if (item.getItemId() == com.dorsanex.IdResources.action_delete) {
            showDeleteDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(com.dorsanex.IdResources.background_layout)
                .setBackgroundColor(
                        getResources().getColor(
                                com.dorsanex.ColorResources.background));

        Toolbar toolbar = (Toolbar) view
                .findViewById(com.dorsanex.IdResources.toolbar);
        toolbar.setTitle(com.dorsanex.AppStrings.weight_title);
        getAppCompatActivity().setSupportActionBar(toolbar);
        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.hiddenUnitLabel = (TextView) view
                .findViewById(com.dorsanex.IdResources.hidden_unit_text);
        this.hiddenUnitLabel.setVisibility(View.INVISIBLE);
        this.weightPicker = (DecimalPicker) view
                .findViewById(com.dorsanex.IdResources.weight_picker);
        // The range 0 to 999 applies in whichever unit is shown. These step and decimal settings
        // suit kilograms and pounds, and updateUnitViews overrides them for stone.
        this.weightPicker.setMinValue(0);
        this.weightPicker.setMaxValue(999);
        this.weightPicker.setStep(0.1f);
        this.weightPicker.setDecimalPlaces(1);
        this.unitLabel = (TextView) view
                .findViewById(com.dorsanex.IdResources.weight_unit_text);

        this.poundsPicker = (DecimalPicker) view
                .findViewById(com.dorsanex.IdResources.pounds_picker);
        this.poundsPicker.setMinValue(0);
        // Holds the pounds left over in stone mode, as whole numbers from 0 to 13.
        this.poundsPicker.setMaxValue(13);
        this.poundsPicker.setStep(1);
        this.poundsPicker.setDecimalPlaces(0);

        this.poundsLabel = (TextView) view
                .findViewById(com.dorsanex.IdResources.pounds_unit_text);

        this.kilogramButton = (RadioButton) view
                .findViewById(com.dorsanex.IdResources.kilogram_radio);
        this.poundButton = (RadioButton) view
                .findViewById(com.dorsanex.IdResources.pound_radio);
        this.stoneButton = (RadioButton) view
                .findViewById(com.dorsanex.IdResources.stone_radio);

        CalendarModel model = getModel();
        Weight w = model.getWeightRecord(date);
        if (w == null) {
            // With no record for the date, the model's default weight sets both the starting value
            // and the starting unit.
            w = model.getWeightDefault();
        }
        unit = w.getUnit();
        // The pickers get the step and decimal places of the unit before showWeight writes the
        // value into them.
        updateUnitViews();
        showWeight(w.getValue());

        // The matching radio button is checked before the listeners are attached below, so setting
        // the starting state does not trigger a conversion.
        if (unit == WeightUnit.KILOGRAM) {
            kilogramButton.setChecked(true);
        } else if (unit == WeightUnit.POUND) {
            poundButton.setChecked(true);
        } else if (unit == WeightUnit.STONE) {
            stoneButton.setChecked(true);
        }

        class CheckedListener implements CompoundButton.OnCheckedChangeListener {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // unit still holds the previous unit here, so the current reading is read in that
                // unit. It is then converted to whichever button is now checked, and the views are
                // switched to the new unit.
                Weight w = Weight.fromUnitValue(currentWeight(), unit);
                if (kilogramButton.isChecked()) {
                    w = w.convertTo(WeightUnit.KILOGRAM);
                } else if (poundButton.isChecked()) {
                    w = w.convertTo(WeightUnit.POUND);
                } else if (stoneButton.isChecked()) {
                    w = w.convertTo(WeightUnit.STONE);
                }

                unit = w.getUnit();
                updateUnitViews();
                showWeight(w.getValue());
            }
        }
        CheckedListener listener = new CheckedListener();
        kilogramButton.setOnCheckedChangeListener(listener);
        poundButton.setOnCheckedChangeListener(listener);
        stoneButton.setOnCheckedChangeListener(listener);

        Button minus = (Button) view
                .findViewById(com.dorsanex.IdResources.minus_button);
        minus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                adjustWeight(-1);
            }
        });

        Button plus = (Button) view
                .findViewById(com.dorsanex.IdResources.plus_button);
        plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                adjustWeight(1);
            }
        });

        initializeView();
    }

    /**
     * Has the same effect as the plus button's click listener. The View parameter is not used.
     */
    public void plus1(View view) {
        adjustWeight(1);
    }

}
