package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.adapter.CycleListAdapter2;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;

/**
 * Lists profiles. Tapping a row edits that profile, and the add action opens an empty editor.
 */
public class ProfileListFragment extends BaseFragment {

    private ListView listView;
    private CycleListAdapter2 adapter;

    private void openProfileEditor() {
        ProfileEditFragment fragment = new ProfileEditFragment();
        getNavigator().showFragment(fragment, "PROFILE_EDIT_TAG");
    }

    /**
     * Adds the profile list menu items to those of the base class.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.profileList, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.profileList, container, false);
        // Without this the fragment's menu items would never be shown.
        setHasOptionsMenu(true);
        rootView = v;

        return v;
    }

    /**
     * Opens the editor for the add action but still defers to the base class and returns its
     * result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdResources.actionAdd) {
            openProfileEditor();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(IdResources.mainLayout).setBackgroundColor(getResources().getColor(ColorResources.screenBackground));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.profiles);

        getMainActivity().setSupportActionBar(toolbar);
        getMainActivity().O().r(true);

        listView = (ListView) view.findViewById(IdResources.profileList);
        // Rows are drawn without dividers.
        listView.setDividerHeight(0);
        adapter = new CycleListAdapter2(getContext());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, final int position, long id) {
                ProfileEditFragment fragment = new ProfileEditFragment();
                // The adapter's row id is used directly as the profile id.
                fragment.setProfileId(id);
                getNavigator().showFragment(fragment, "PROFILE_EDIT_TAG");
            }
        });
    }
}
