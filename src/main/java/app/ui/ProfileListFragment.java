/*
 * Lists profiles through CycleListAdapter2 and opens ProfileEditActivity to edit or add one.
 * Tapping a row passes the adapter's row id as the "pk" extra, while the add action in the options
 * menu passes -1. onResume reloads the adapter so that edits made in that activity appear on
 * return.
 */
package app.ui;

import android.content.Intent;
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
import com.dorsanex.ProfileEditActivity;

public class ProfileListFragment extends BaseFragment {

    private ListView listView;
    private CycleListAdapter2 adapter;

    private void openProfileEditor() {
        // The editor is ProfileEditActivity; pk -1 opens it for a new profile.
        startActivity(new Intent(getContext(), ProfileEditActivity.class).putExtra("pk", -1L));
    }

    /**
     * Adds the profile-list menu items. The add item is handled in onOptionsItemSelected.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.profileList, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.profileList, container, false);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        rootView = v;

        return v;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdResources.actionAdd) {
            openProfileEditor();
        }

        // Every item, including add, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(IdResources.mainLayout).setBackgroundColor(getResources().getColor(ColorResources.screenBackground));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.profiles);

        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) view.findViewById(IdResources.profileList);
        // A divider height of zero hides the lines between rows.
        listView.setDividerHeight(0);
        adapter = new CycleListAdapter2(getContext());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, final int position, long id) {
                // The id the adapter reports for the tapped row is passed on as the pk extra.
                startActivity(new Intent(getContext(), ProfileEditActivity.class).putExtra("pk", id));
            }
        });
    }

    /**
     * The editor is an activity, so the list is reloaded when the fragment shows again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until onViewCreated runs, and this check skips the reload in that case.
        if (adapter != null) {
            adapter.reload();
        }
    }
}
