/*
 * Lets the user pick the app language from a radio group. onViewCreated relabels the group's
 * children and gives them ids 0 to n: id 0 is the system default and id i+1 stands for
 * AppUtils.supportedLocales[i]. saveChoice maps the checked id back the same way, saves the
 * settings, updates the activity's language and closes the fragment. The save action in the
 * options menu triggers saveChoice.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import app.cycle.Settings2;
import app.format.AppUtils;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;

public class RadioChoiceFragment extends BaseFragment {

  private RadioGroup radioGroup;

  public void saveChoice() {
    Settings2 settings = getCalendarModel().getSettings();
    // The id is the locale index shifted by one, so id 3 saves supportedLocales[2]. Id 0 (system
    // default) and -1 (nothing checked) both store a null locale.
    int ind = radioGroup.getCheckedRadioButtonId();
    if (ind > 0)
      settings.setLocale(AppUtils.supportedLocales[ind - 1]);
    else
      settings.setLocale(null);
    getCalendarModel().setSettings(settings, true);
    getMainActivity().updateLanguage();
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
    View view = inflater.inflate(LayoutIds.fragment_radio_choice, container, false);
    setHasOptionsMenu(true);
    rootView = view;
    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == IdResources.action_save)
      saveChoice();

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    v.findViewById(IdResources.status_bar_background).setBackgroundColor(getResources().getColor(ColorResources.blue_status_bar_color));
    Toolbar toolbar = v.findViewById(IdResources.toolbar);
    toolbar.setTitle(AppStrings.language);
    getAppCompatActivity().setSupportActionBar(toolbar);
    getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    radioGroup = v.findViewById(IdResources.radioGroup);
    // the first button stands for "no locale chosen"
    RadioButton button = (RadioButton) radioGroup.getChildAt(0);
    button.setText(AppStrings.system_default);
    // The ids are reassigned so that a checked id equals the button's position. This requires the
    // group to hold at least labelResIds.length + 1 buttons, and labelResIds must line up index by
    // index with supportedLocales.
    button.setId(0);
    for (int i = 0; i < AppUtils.labelResIds.length; i++) {
      button = (RadioButton) radioGroup.getChildAt(i + 1);
      button.setText(AppUtils.labelResIds[i]);
      button.setId(i + 1);
    }

    Settings2 settings = getCalendarModel().getSettings();
    // Stays 0, which selects the system default, when no locale is stored or the stored one is not
    // in supportedLocales.
    int ind = 0;
    if (settings.getLocale() != null) {
      for (int i = 0; i < AppUtils.supportedLocales.length; i++) {
        if (settings.getLocale().equals(AppUtils.supportedLocales[i])) {
          ind = i + 1;
          break;
        }
      }
    }

    radioGroup.check(ind);

  }

}
