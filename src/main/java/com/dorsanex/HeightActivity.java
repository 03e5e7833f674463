/*
 * Lets the user edit one height and returns it to the calling activity as a serialized Length in
 * the "result_value" extra. onCreate takes the Length from the "height" extra or builds a new one,
 * then updateUnitViews and showHeight lay out the pickers for its unit. The shared radio listener
 * reads the pickers back, converts the value to the chosen unit and redraws. Both save paths build
 * the result through getHeightFromInputs, which writes into the shared height field, and differ
 * only in the "extra_value" flag. Up navigation returns RESULT_CANCELED with no data.
 */
package com.dorsanex;

import app.cycle.Length;
import app.cycle.LengthUnit;
import app.cycle.YearMonth;
import format.DescriptionFormatter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.proactiveapp.decimalpicker.DecimalPicker;

public class HeightActivity extends GenericAppCompatActivity {
    private DecimalPicker mainValuePicker;
    private TextView mainUnitTextView;
    private DecimalPicker inchMonthPicker;
    private TextView inchTextView;
    private RadioButton cmLengthUnitRadio;
    private RadioButton feetLengthUnitRadio;
    private TextView lengthUnitTextView;
    /**
     * Height being edited. getHeightFromInputs changes this same object and returns it, so it must
     * be non-null before any picker is read; onCreate makes sure of that.
     */
    private Length height;
    /**
     * True only when the caller passed a "height" extra; it decides whether the details menu group
     * is shown.
     */
    private boolean useExistingHeight;
    /**
     * Unit the pickers are currently laid out for. updateUnitViews, showHeight and
     * getHeightFromInputs all branch on it, so it must change together with a redraw.
     */
    private LengthUnit heightUnit;

    @Override
    public boolean onSupportNavigateUp() {
        cancelAndFinish();
        return true;
    }

    public void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * An "extra_value" of 0 tells the caller the user chose to finish rather than continue.
     */
    public void saveAndFinish() {
        Intent i = new Intent();

        height = getHeightFromInputs();
        i.putExtra("result_value", height);
        i.putExtra("extra_value", 0);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Same as saveAndFinish except that "extra_value" is 1, the continue flag.
     */
    public void saveAndContinue() {
        Intent i = new Intent();

        height = getHeightFromInputs();
        i.putExtra("result_value", height);
        i.putExtra("extra_value", 1);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Reads the pickers in the layout given by heightUnit. For INCH, the main picker and the
     * second picker are whole numbers joined through YearMonth into one decimal value. For any
     * other unit, the main picker value is taken as is. The result is stored in height and the
     * same object is returned.
     */
    private Length getHeightFromInputs() {
        if (heightUnit == LengthUnit.INCH) {
            float years = mainValuePicker.getValue();
            float months = inchMonthPicker.getValue();
            // The int casts would truncate fractions, but both pickers use step 1 with zero
            // decimal places, so their values are whole anyway.
            YearMonth d = new YearMonth((int) years, (int) months);
            height.setValue(d.getDecimalYears());
        } else {
            float value = mainValuePicker.getValue();
            height.setValue(value);
        }
        return height;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.LAYOUT_HEIGHT);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(StringResources.title_edit_height_weight);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lengthUnitTextView = (TextView) findViewById(IdResources.heightUnitLabel);
        lengthUnitTextView.setVisibility(View.INVISIBLE);
        mainValuePicker = (DecimalPicker) findViewById(IdResources.mainPicker);
        mainValuePicker.setMinValue(0);
        mainValuePicker.setMaxValue(300);
        mainValuePicker.setStep(1);
        mainValuePicker.setDecimalPlaces(0);
        mainUnitTextView = (TextView) findViewById(IdResources.mainUnitTextView);
        inchMonthPicker = (DecimalPicker) findViewById(IdResources.inchMonthPicker);
        inchMonthPicker.setMinValue(0);
        inchMonthPicker.setMaxValue(11);
        inchMonthPicker.setStep(1);
        inchMonthPicker.setDecimalPlaces(0);
        inchTextView = (TextView) findViewById(IdResources.inchLabel);
        cmLengthUnitRadio = (RadioButton) findViewById(IdResources.cmLengthUnitRadio);
        feetLengthUnitRadio = (RadioButton) findViewById(IdResources.inchLengthUnitRadio);

        // A missing extra gives null, and a new Length is built below; otherwise the caller's
        // object is edited directly.
        height = (Length) getIntent().getSerializableExtra("height");
        if (height == null) {
            // The stored settings unit may be null, in which case the library default unit is
            // used.
            LengthUnit unit = getDataStore().getSettings().getLengthUnit();
            if (unit == null) {
                unit = LengthUnit.getDefault();
            }
            // The starting value is the default unit's maximum, paired with the chosen unit.
            height = Length.of(LengthUnit.getDefault().getMaxValue(), unit);
        } else {
            useExistingHeight = true;
        }

        // heightUnit must be set before updateUnitViews and showHeight, because both branch on it.
        heightUnit = height.getUnit();
        updateUnitViews();
        showHeight(height.getMetricValue());

        // The radios are checked before the listeners are attached at the end of onCreate, so this
        // first selection does not trigger a conversion.
        if (heightUnit == LengthUnit.CENTIMETER) {
            cmLengthUnitRadio.setChecked(true);
        } else if (heightUnit == LengthUnit.INCH) {
            feetLengthUnitRadio.setChecked(true);
        }

        // Both radios share this listener, so one switch can run it more than once. Each run
        // reads, converts and redraws according to whatever the radios show at that moment.
        CompoundButton.OnCheckedChangeListener radioListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The inputs are read while heightUnit still holds the previous unit, so the
                // picker values are interpreted in the old unit before conversion. Updating
                // heightUnit first would misread them.
                height = getHeightFromInputs();
                if (cmLengthUnitRadio.isChecked()) {
                    height = height.convertTo(LengthUnit.CENTIMETER);
                } else if (feetLengthUnitRadio.isChecked()) {
                    height = height.convertTo(LengthUnit.INCH);
                }
                heightUnit = height.getUnit();
                updateUnitViews();
                showHeight(height.getMetricValue());
            }
        };
        cmLengthUnitRadio.setOnCheckedChangeListener(radioListener);
        feetLengthUnitRadio.setOnCheckedChangeListener(radioListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResources.height_menu, menu);

        // Unless an existing height was passed in, the details group keeps the visibility it has
        // in the inflated menu.
        if (useExistingHeight) {
            menu.setGroupVisible(IdResources.detailsGroup, true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == IdResources.save_and_continue) {
            saveAndContinue();
        } else if (item.getItemId() == IdResources.save_and_finish) {
            saveAndFinish();
        }

        // super is still called after a save item, so the base class also sees the selection.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both branches set the same step and decimal places. Only the second picker and its label
     * change visibility, and the float picker is hidden in both cases.
     */
    private void updateUnitViews() {

        if (heightUnit == LengthUnit.INCH) {
            mainValuePicker.setStep(1);
            mainValuePicker.setDecimalPlaces(0);
            inchMonthPicker.setVisibility(View.VISIBLE);
            inchTextView.setVisibility(View.VISIBLE);
            findViewById(IdResources.floatPicker).setVisibility(View.GONE);
        } else {
            mainValuePicker.setStep(1);
            mainValuePicker.setDecimalPlaces(0);
            inchMonthPicker.setVisibility(View.GONE);
            inchTextView.setVisibility(View.GONE);
            findViewById(IdResources.floatPicker).setVisibility(View.GONE);
        }

        DescriptionFormatter descFormatter = new DescriptionFormatter(this);
        mainUnitTextView.setText(descFormatter.formatUnit(heightUnit));
        // In INCH mode the main picker is labelled with the FEET unit, while the second picker,
        // ranging 0 to 11, keeps its own inch label.
        if (heightUnit == LengthUnit.INCH) {
            mainUnitTextView.setText(descFormatter.formatUnit(LengthUnit.FEET));
        }
        lengthUnitTextView.setText(descFormatter.formatUnit(heightUnit));
    }

    /**
     * For INCH, the value is split through YearMonth into a whole part for the main picker and a
     * remainder for the second picker. Other units show the value directly and reset the second
     * picker to 0.
     */
    private void showHeight(float value) {
        if (heightUnit == LengthUnit.INCH) {
            YearMonth d = new YearMonth(value);
            mainValuePicker.setValue(d.getYears());
            inchMonthPicker.setValue(d.getMonths());
        } else {
            mainValuePicker.setValue(value);
            inchMonthPicker.setValue(0);
        }
    }

}
