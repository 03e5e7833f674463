/*
 * Lets the user choose the week start setting from eight radio buttons. onViewCreated relabels the
 * group's first eight children from labelIds, renumbers them, and checks the stored value. The
 * confirm menu item writes the checked button's id back into the settings and closes the screen.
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
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;

public class RadioSettingFragment extends BaseFragment {

    private RadioGroup radioGroup;

    /**
     * Index 0 is the default option, and indices 1 to 7 run Sunday to Saturday. This order fixes
     * the stored values, so reordering the entries changes what saved settings mean.
     */
    private int[] labelIds = {AppStrings.weekStartDefault, AppStrings.sunday, AppStrings.monday, AppStrings.tuesday,
            AppStrings.wednesday, AppStrings.thursday, AppStrings.friday, AppStrings.saturday};

    public RadioSettingFragment() {
    }

    public void saveSelection() {
        Settings2 settings = getCalendarModel().getSettings();
        // With Monday checked, getCheckedRadioButtonId returns 2 and 2 is stored. With no button
        // checked, RadioGroup returns -1, which is passed through as it is.
        settings.setWeekStart(radioGroup.getCheckedRadioButtonId());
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
        View rootView = inflater.inflate(LayoutIds.weekStartSettings, container, false);
        setHasOptionsMenu(true);
        contentView = rootView;
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdResources.confirm) {
            saveSelection();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(IdResources.background).setBackgroundColor(getResources().getColor(ColorResources.screenBackground));
        Toolbar toolbar = ((Toolbar) view.findViewById(IdResources.toolbar));
        toolbar.setTitle(AppStrings.weekStart);
        getHostActivity().setSupportActionBar(toolbar);
        getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        radioGroup = (RadioGroup) view.findViewById(IdResources.weekStartGroup);
        // Each button's id is its index, which is the stored setting value
        for (int i = 0; i < labelIds.length; i++) {
            // The layout group must have at least eight children, in label order, or getChildAt
            // returns null here.
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            radioButton.setText(labelIds[i]);
            radioButton.setId(i);
        }

        int weekStart = getCalendarModel().getSettings().getWeekStart();
        // Must run after the ids are reassigned, because check looks buttons up by id. A stored
        // value outside 0 to 7 matches no button.
        radioGroup.check(weekStart);
    }
}
