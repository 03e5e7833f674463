/*
 * Lets the user pick a temperature unit (Celsius or Fahrenheit) and a weight unit (kilogram, pound
 * or stone) with radio buttons. onViewCreated reads the current units from settings, falls back to
 * each unit's defaultUnit when one is unset, and checks the matching buttons. The save action in
 * the options menu calls saveUnits, which writes the checked units back, persists the settings and
 * closes the fragment. The button fields are assigned in onViewCreated, so saveUnits depends on it
 * having run.
 */
package app.ui;

import app.cycle.TemperatureUnit;
import app.cycle.WeightUnit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import app.cycle.Settings2;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;

public class UnitSettingsFragment extends BaseFragment {

  private RadioButton celsiusButton;
  private RadioButton fahrenheitButton;
  private RadioButton kilogramButton;
  private RadioButton poundButton;
  private RadioButton stoneButton;

  public void saveUnits() {
    Settings2 settings = getCalendarModel().getSettings();
    // Temperature unit is stored through setTemperatureUnit and read back through getTemperatureUnit; both sides
    // must use the same pair or the choice will not survive reopening.
    if (celsiusButton.isChecked()) settings.setTemperatureUnit(TemperatureUnit.CELSIUS);
    if (fahrenheitButton.isChecked()) settings.setTemperatureUnit(TemperatureUnit.FAHRENHEIT);
    // A unit is written only when one of its buttons is checked. If no button in a group is
    // checked, the previous value in settings stays as it was.
    if (kilogramButton.isChecked()) settings.setWeightScale(WeightUnit.KILOGRAM);
    if (poundButton.isChecked()) settings.setWeightScale(WeightUnit.POUND);
    if (stoneButton.isChecked()) settings.setWeightScale(WeightUnit.STONE);
    getCalendarModel().setSettings(settings, true);
    closeFragment();
  }

  @Override
  public void onCreateOptionsMenu(
          Menu menu,
          MenuInflater inflater
  ) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuResources.menu_save, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.fragment_units, container, false);
    setHasOptionsMenu(true);
    rootView = view;
    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == IdResources.action_save)
      saveUnits();

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    v.findViewById(IdResources.status_bar_background).setBackgroundColor(getResources().getColor(ColorResources.blue_status_bar_color));
    Toolbar toolbar = v.findViewById(IdResources.toolbar);
    toolbar.setTitle(AppStrings.units);
    getAppCompatActivity().setSupportActionBar(toolbar);
    getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    celsiusButton = v.findViewById(IdResources.celsiusButton);
    fahrenheitButton = v.findViewById(IdResources.fahrenheitButton);
    kilogramButton =v.findViewById(IdResources.kilogramButton);
    poundButton = v.findViewById(IdResources.poundButton);
    stoneButton = v.findViewById(IdResources.stoneButton);

    Settings2 settings = getCalendarModel().getSettings();
    TemperatureUnit reminderSetting = settings.getTemperatureUnit();
    // An unset temperature unit falls back to TemperatureUnit.defaultUnit before the buttons are
    // matched. If the user saves without changing it, that default is written back as an explicit
    // choice.
    if (reminderSetting == null)
      reminderSetting = TemperatureUnit.defaultUnit();
    if (reminderSetting == TemperatureUnit.CELSIUS)
      celsiusButton.setChecked(true);
    else if (reminderSetting == TemperatureUnit.FAHRENHEIT)
      fahrenheitButton.setChecked(true);
    // Weight unit is read with getWeightScale and saved with setWeightScale, the same value.
    WeightUnit weightScale = settings.getWeightScale();
    // The same fallback applies to weight. A default that is none of the three listed units leaves
    // every weight button unchecked, and saveUnits then leaves the stored weight unit unchanged.
    if (weightScale == null)
      weightScale = WeightUnit.defaultUnit();
    if (weightScale == WeightUnit.KILOGRAM)
      kilogramButton.setChecked(true);
    else if (weightScale == WeightUnit.POUND)
      poundButton.setChecked(true);
    else if (weightScale == WeightUnit.STONE)
      stoneButton.setChecked(true);

    // Called last, after every button field has been assigned and checked from settings.
    afterViewsBound();
  }

}
