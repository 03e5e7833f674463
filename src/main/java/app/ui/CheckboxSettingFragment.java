/*
 * Edits one boolean setting, the moon phase flag. Once the view exists, the checkbox is filled
 * from the model's settings. The confirm menu item writes the flag back into the settings and
 * closes the screen. The settings object is read from the calendar model, changed, and passed back
 * through setSettings before closeScreen runs, so the model has the change before the screen goes
 * away. The list only shows the adapter's rows and plays no part in saving.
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
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.adapter.EnumOptionAdapter;
import app.cycle.Settings2;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;

/**
 * Settings screen for the moon phase option: a checkbox plus an informational list.
 */
public class CheckboxSettingFragment extends BaseFragment {

    /**
     * Bound in onViewCreated. updateCheckBox and saveCheckBox both read it, so neither may run
     * before the view has been created.
     */
    private CheckBox checkBox;

    private ListView listView;
    private EnumOptionAdapter adapter;

    public CheckboxSettingFragment() {
    }

    private void updateCheckBox() {
        Settings2 settings = getCalendarModel().getSettings();
        checkBox.setChecked(settings.getMoonPhaseEnabled());
    }

    /**
     * Copies the checkbox state into the settings object returned by getSettings, so its other
     * fields keep the values they held. The object is then handed back to the model, and the
     * screen closes.
     */
    public void saveCheckBox() {
        Settings2 settings = getCalendarModel().getSettings();
        settings.setMoonPhaseEnabled(checkBox.isChecked());
        getCalendarModel().setSettings(settings, true);
        closeScreen();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.settingsEditor, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.sexTimeSettings, container, false);
        // Without this call the fragment gets no onCreateOptionsMenu callback, and the confirm
        // item never appears.
        setHasOptionsMenu(true);
        contentView = rootView;
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdResources.confirm) {
            saveCheckBox();
        }
        // The superclass result is returned for every item, including right after a save.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(IdResources.background).setBackgroundColor(getResources().getColor(ColorResources.screenBackground));
        Toolbar toolbar = ((Toolbar) view.findViewById(IdResources.toolbar));
        toolbar.setTitle(getString(AppStrings.sexTimeSettings));
        getHostActivity().setSupportActionBar(toolbar);
        getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        checkBox = (CheckBox) view.findViewById(IdResources.sexTimeCheckBox);
        listView = (ListView) view.findViewById(IdResources.sexTimeList);
        adapter = new EnumOptionAdapter(getContext());
        listView.setAdapter(adapter);
        finishViewSetup();
        // Runs last, after finishViewSetup, so the checkbox ends up showing the stored value once
        // setup is complete.
        updateCheckBox();
    }
}
