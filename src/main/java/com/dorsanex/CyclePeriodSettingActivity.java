/*
 * Edits the cycle settings: three pickers for cycle, period and luteal length, plus two checkbox
 * pairs that choose standard or advanced mode for the cycle and for the period. onCreate sets each
 * picker's range, loads the stored values and attaches a click listener to each checkbox.
 * saveRecord reads every widget back into a freshly fetched settings object and saves it.
 * cancelRecord closes the screen without saving.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.proactiveapp.decimalpicker.DecimalPicker;
import com.dorsanex.model.CycleMode;
import com.dorsanex.model.CycleSettings;
import com.dorsanex.util.VersionUtil;

public class CyclePeriodSettingActivity extends GenericActivity
{
    private DecimalPicker cycleLengthPicker;

    private DecimalPicker periodLengthPicker;

    private DecimalPicker lutealLengthPicker;

    /**
     * Each pair stands for one mode setting, and leaving both boxes unchecked means NONE.
     */
    CheckBox standardCycleCheckBox, advancedCycleCheckBox, standardPeriodCheckBox,
            advancedPeriodCheckBox;

    @Override
    public final boolean isChildActivity()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getString(Strings.cyclePeriod));
        setContentView(Layouts.cyclePeriodSetting);
        cycleLengthPicker = (DecimalPicker) findViewById(Ids.cycleLengthPicker);
        periodLengthPicker = (DecimalPicker) findViewById(Ids.periodLengthPicker);
        lutealLengthPicker = (DecimalPicker) findViewById(Ids.lutealLengthPicker);
        standardCycleCheckBox = (CheckBox) findViewById(Ids.standardCycleCheckBox);
        advancedCycleCheckBox = (CheckBox) findViewById(Ids.advancedCycleCheckBox);
        standardPeriodCheckBox = (CheckBox) findViewById(Ids.standardPeriodCheckBox);
        advancedPeriodCheckBox = (CheckBox) findViewById(Ids.advancedPeriodCheckBox);
        // The picker limits are set before the stored values are loaded below: cycle 15 to 365,
        // period 2 to 20, luteal 8 to 18.
        cycleLengthPicker.setMinValue(15);
        cycleLengthPicker.setMaxValue(365);
        periodLengthPicker.setMinValue(2);
        periodLengthPicker.setMaxValue(20);
        lutealLengthPicker.setMinValue(8);
        lutealLengthPicker.setMaxValue(18);
        // Hiding only affects the view. The luteal picker is still loaded here and its value is
        // still saved in saveRecord.
        if (VersionUtil.isLutealLengthHidden(this))
        {
            findViewById(Ids.lutealLengthLabel).setVisibility(View.GONE);
            findViewById(Ids.lutealLengthPicker).setVisibility(View.GONE);
            findViewById(Ids.lutealLengthHint).setVisibility(View.GONE);
        }
        CycleSettings set = getDataManager().getCycleSettings();
        // Lengths are cast to float for the pickers, and saveRecord passes getValue() straight
        // back to the setters.
        cycleLengthPicker.setValue((float) set.getCycleLength());
        periodLengthPicker.setValue((float) set.getPeriodLength());
        lutealLengthPicker.setValue((float) set.getLutealLength());
        // A box is checked only when the stored mode equals its own mode, so NONE leaves both
        // boxes of the pair unchecked.
        standardCycleCheckBox.setChecked(set.getCycleMode() == CycleMode.STANDARD);
        advancedCycleCheckBox.setChecked(set.getCycleMode() == CycleMode.ADVANCED);
        standardPeriodCheckBox.setChecked(set.getPeriodMode() == CycleMode.STANDARD);
        advancedPeriodCheckBox.setChecked(set.getPeriodMode() == CycleMode.ADVANCED);
        standardCycleCheckBox.setOnClickListener(new StandardCycleClickListener(this));
        advancedCycleCheckBox.setOnClickListener(new AdvancedCycleClickListener(this));
        standardPeriodCheckBox.setOnClickListener(new StandardPeriodClickListener(this));
        advancedPeriodCheckBox.setOnClickListener(new AdvancedPeriodClickListener(this));
    }

    public void saveRecord(View v)
    {
        CycleSettings set = this.getDataManager().getCycleSettings();
        set.setCycleLength(cycleLengthPicker.getValue());
        set.setPeriodLength(periodLengthPicker.getValue());
        set.setLutealLength(lutealLengthPicker.getValue());
        // The mode starts at NONE, then the standard box is tested, then the advanced box. If both
        // are checked, the later test wins; for example, standard and advanced both checked gives
        // ADVANCED.
        CycleMode mc = CycleMode.NONE;
        if (standardCycleCheckBox.isChecked())
            mc = CycleMode.STANDARD;
        if (advancedCycleCheckBox.isChecked())
            mc = CycleMode.ADVANCED;
        set.setCycleMode(mc);
        CycleMode mp = CycleMode.NONE;
        if (standardPeriodCheckBox.isChecked())
            mp = CycleMode.STANDARD;
        if (advancedPeriodCheckBox.isChecked())
            mp = CycleMode.ADVANCED;
        set.setPeriodMode(mp);
        // The settings object fetched above is changed in place and saved, and the screen closes
        // right after.
        this.getDataManager().saveCycleSettings(set);
        this.finish();
    }

    public void cancelRecord(View v)
    {
        this.finish();
    }
}
