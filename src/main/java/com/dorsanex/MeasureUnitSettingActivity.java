/*
 * Lets the user choose temperature and weight units. onCreate checks the radio buttons that match
 * the stored settings. The toolbar's save item writes the checked buttons back into the settings
 * and closes the screen. The up arrow and cancelRecord close it without saving.
 */
package com.dorsanex;

import app.cycle.Settings2;
import app.cycle.TemperatureUnit;
import app.cycle.WeightUnit;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

public class MeasureUnitSettingActivity extends GenericAppCompatActivity {
    private RadioButton celsiusRadio;
    private RadioButton fahrenheitRadio;
    private RadioButton kilogramRadio;
    private RadioButton poundRadio;
    private RadioButton stoneRadio;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void cancelRecord(View view)
    {
        finish();
    }

    /**
     * Each checked button sets its unit, so if several were checked the last one in this order
     * wins. A group with nothing checked leaves that unit as it was.
     */
    public void saveMeasureUnits()
    {
        Settings2 settings = getDataStore().getSettings();

        if (celsiusRadio.isChecked())
            settings.setTemperatureUnit(TemperatureUnit.CELSIUS);
        if (fahrenheitRadio.isChecked())
            settings.setTemperatureUnit(TemperatureUnit.FAHRENHEIT);
        if (kilogramRadio.isChecked())
            settings.setWeightScale(WeightUnit.KILOGRAM);
        if (poundRadio.isChecked())
            settings.setWeightScale(WeightUnit.POUND);
        if (stoneRadio.isChecked())
            settings.setWeightScale(WeightUnit.STONE);

        // The cache is cleared before saving so that the maximum font size is measured again with
        // the new weight unit's sample text.
        getMainApp().resetSettingsCache();
        getDataStore().setSettings(settings, true);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.measureUnitSetting);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.measureUnitTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        celsiusRadio = (RadioButton)findViewById(IdResources.celsius);
        fahrenheitRadio = (RadioButton)findViewById(IdResources.fahrenheit);
        kilogramRadio = (RadioButton)findViewById(IdResources.kilogram);
        poundRadio = (RadioButton)findViewById(IdResources.pound);
        stoneRadio = (RadioButton)findViewById(IdResources.stone);

        Settings2 settings = getDataStore().getSettings();

        // Missing units fall back to the defaults. A temperature other than Celsius or Fahrenheit
        // leaves both of its buttons unchecked.
        TemperatureUnit reminderUnit = settings.getTemperatureUnit();
        if (reminderUnit == null)
            reminderUnit = TemperatureUnit.defaultUnit();

        if (reminderUnit == TemperatureUnit.CELSIUS)
            celsiusRadio.setChecked(true);
        else if (reminderUnit == TemperatureUnit.FAHRENHEIT)
            fahrenheitRadio.setChecked(true);

        WeightUnit weightUnit = settings.getWeightScale();
        if (weightUnit == null)
            weightUnit = WeightUnit.defaultUnit();

        if (weightUnit == WeightUnit.KILOGRAM)
            kilogramRadio.setChecked(true);
        else if (weightUnit == WeightUnit.POUND)
            poundRadio.setChecked(true);
        else if (weightUnit == WeightUnit.STONE)
            stoneRadio.setChecked(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResources.measureUnitMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         // Save also finishes the activity, and the item is still passed on to the superclass.
         if (item.getItemId() == IdResources.save) {
            saveMeasureUnits();
        }
        return super.onOptionsItemSelected(item);
    }
}
