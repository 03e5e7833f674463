/*
 * Shows a list of app variants and opens a store listing for the one tapped. The adapter supplies
 * the AppVariant rows. A tap first tries to start the store app directly with the variant's market
 * URL. If any step of that attempt throws, a plain view intent for the same URL is started
 * instead. Unlike the editor screens, this one has no options menu.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.adapter.IconTextAdapter;
import app.cycle.AppVariant;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

public class StoreLinksFragment extends BaseFragment {

    private ListView listView;
    private IconTextAdapter adapter;

    public StoreLinksFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.otherApps, container, false);
        this.contentView = rootView;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(IdResources.background).setBackgroundColor(getResources().getColor(ColorResources.screenBackground));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.otherApps);
        getHostActivity().setSupportActionBar(toolbar);
        getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) view.findViewById(IdResources.otherAppsList);
        // Removes the dividers between rows.
        listView.setDividerHeight(0);

        adapter = new IconTextAdapter(getContext());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from IconTextAdapter and are cast to AppVariant, so the adapter must
                // return that type.
                AppVariant appVariant = (AppVariant) parent.getItemAtPosition(position);
                boolean appLaunched = false;
                try {
                    // getLaunchIntentForPackage returns null when the store package is not
                    // installed. The next line then throws, and control falls through to the view
                    // intent.
                    Intent marketIntent = getActivity().getPackageManager().
                            getLaunchIntentForPackage("com.android.vending");
                    // Targets the store's URL handler activity explicitly, so the market URL opens
                    // inside the store app.
                    marketIntent.setComponent(new ComponentName("com.android.vending",
                            "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                    marketIntent.setData(Uri.parse(appVariant.getMarketUrl()));
                    startActivity(marketIntent);
                    // Set only after startActivity returns without throwing.
                    appLaunched = true;
                } catch (Exception e) {
                }
                // Fall back to a generic view intent when the store app could not be used
                if (!appLaunched) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(appVariant.getMarketUrl()));
                    startActivity(browserIntent);
                }

            }
        });
    }
}
