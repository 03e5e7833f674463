/*
 * Shows one checkbox bound to the landscape-mode flag in Settings2: onViewCreated loads the flag
 * into the box, and choosing the accept menu item writes the box state back through the calendar
 * model and pops the back stack. The toolbar title comes from the cloud_sync_title string.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.cycle.Settings2;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;

public class ToggleSettingFragment extends BaseFragment {

  private CheckBox checkBox;

  public void saveSetting() {
    Settings2 settings2 = getCalendarModel().getSettings();

    settings2.getLandscapeMode();
    checkBox.isChecked();
    // Only this line changes the settings object before it is stored.
    settings2.setLandscapeMode(checkBox.isChecked());
    // The whole settings object is written back with the second argument true, and the screen is
    // closed after that.
    getCalendarModel().setSettings(settings2, true);

    getActivity().getSupportFragmentManager().popBackStack();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(MenuResources.toggle_setting_menu, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.toggle_setting_fragment, container, false);
    setHasOptionsMenu(true);

    rootView = view;

    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Any other item, such as Up, is left to the superclass.
    if (item.getItemId() == IdResources.action_accept) {
      saveSetting();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    view.findViewById(IdResources.main_layout)
        .setBackgroundColor(getResources().getColor(ColorResources.background));

    Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
    toolbar.setTitle(AppStrings.cloud_sync_title);
    getBaseActivity().setSupportActionBar(toolbar);
    ActionBar actionBar = getBaseActivity().getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    checkBox = (CheckBox) view.findViewById(IdResources.setting_checkbox);
    Settings2 settings2 = getCalendarModel().getSettings();
    // The box starts from the stored flag, so accepting without a change writes the same value
    // back.
    checkBox.setChecked(settings2.getLandscapeMode());

    setupLayout();
  }

}
