/*
 * Settings tab host. It inflates a layout with a list container and a detail container, and places
 * one SettingListFragment as a child in the list container. The child is looked up by tag before
 * one is created, so after recreation the restored instance is reused instead of a second being
 * added. refresh forwards to the list only while the list is attached.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.format.AppUtils;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

/**
 * The settings tab (tab 4) of the full edition: the settings list, plus, on the two-pane layout,
 * the container in which the host shows the chosen settings screen (MainMDActivity.showTabFragment
 * places it in settingsContainer).
 */
public class SettingsFragment extends BaseFragment {
    private SettingListFragment settingListFragment;

    public void refresh() {
        // Guards against calls made before onViewCreated or after the child has been removed.
        if (settingListFragment != null && settingListFragment.isAdded()) {
            settingListFragment.refresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.settings_container_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The main screen is two-pane in landscape (AppUtils.isLandscape, as MainMDActivity asks);
        // only then does it show the chosen settings screen in the detail container.
        boolean twoPane = AppUtils.isLandscape(getContext());
        // GONE rather than INVISIBLE, so the hidden container takes no space in the layout.
        view.findViewById(IdResources.settingsContainer).setVisibility(twoPane ? View.VISIBLE : View.GONE);
        settingListFragment = (SettingListFragment) getChildFragmentManager().findFragmentByTag("SETTINGS_LIST_TAG");
        if (settingListFragment == null) {
            settingListFragment = new SettingListFragment();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(IdResources.settingsListContainer, settingListFragment, "SETTINGS_LIST_TAG").commit();
        }
    }
}
