/*
 * Lists the setting entries through a ModeListAdapter and forwards each tapped entry to the
 * hosting activity, which must implement SelectionListener. The adapter is created in
 * onActivityCreated, so refresh and onResume reload and redraw it only after that point. In light
 * mode the list gets a white background and no dividers in either mode.
 */
package app.ui;

import app.adapter.ModeListAdapter;
import app.cycle.SettingsItem2;
import app.cycle2.CalendarModel;
import app.format.SelectionListener;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;

import com.dorsanex.MainApplication;

public class SettingListFragment extends ListFragment {
    private ModeListAdapter settingsAdapter;
    private SelectionListener settingSelectedListener;

    /**
     * Reads the calendar model held by the application object.
     */
    private CalendarModel getAppRepository() {
        return ((MainApplication) getContext().getApplicationContext()).getCalendarModel();
    }

    /**
     * Callable only after onActivityCreated, once the adapter exists; reloads its data, then
     * notifies the list to redraw.
     */
    public void refresh() {
        Log.d("SettingListFragment", "refresh");
        settingsAdapter.refresh();
        settingsAdapter.notifyChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("SettingListFragment", "onActivityCreated");
        settingsAdapter = new ModeListAdapter(getContext());
        setListAdapter(settingsAdapter);
        int nightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO || !getAppRepository().getSelectedFeature().isDarkModeEnabled()) {
            getListView().setBackgroundColor(Color.WHITE);
        }
        // A divider height of 0 removes the gaps between rows.
        getListView().setDividerHeight(0);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView av, View v, int position, long id) {
                // The clicked item is cast to SettingsItem2, so the adapter must supply items of
                // that type.
                SettingsItem2 e = (SettingsItem2) av.getAdapter().getItem(position);
                // The listener is set in onAttach, before this handler is installed.
                if (settingSelectedListener != null) {
                    settingSelectedListener.accept(e);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time with a RuntimeException when the host does not implement the
        // listener.
        if (context instanceof SelectionListener) {
            settingSelectedListener = (SelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SettingItemSelectedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("SettingListFragment", "onResume");
        // Resume follows onActivityCreated, so the adapter is present here.
        settingsAdapter.refresh();
        settingsAdapter.notifyChanged();
    }
}
