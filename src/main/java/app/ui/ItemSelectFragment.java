package app.ui;

import android.content.DialogInterface;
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

import app.adapter.MenuAdapter;
import app.cycle.CalendarDate;
import app.cycle.TrackingItem;
import app.cycle2.CalendarModel;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Set;

/**
 * Editor for the pills taken on one calendar entry; tapping a row adds the pill to the selection
 * or removes it. The pill twin of ListSelectFragment.
 */
public class ItemSelectFragment extends BaseFragment {

    private ListView listView;
    private MenuAdapter adapter;
    private CalendarDate entry;
    /**
     * The set the adapter reads; it is changed in place as rows are tapped.
     */
    private Set<TrackingItem> selectedItems;

    public ItemSelectFragment() {
    }

    public void confirmDelete() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setMessage(AppStrings.deleteConfirmation);
        builder.setPositiveButton(AppStrings.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CalendarModel model = getCalendarModel();
                for (TrackingItem pill : model.getPills(entry)) {
                    model.deleteRecordIfSet(entry, pill);
                }
                getNavigation().onEntryDeleted();
            }
        });
        builder.setNegativeButton(AppStrings.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Removes the pills that were unticked and adds the new ones, so saving with nothing chosen
     * works as a delete.
     */
    public void saveSelection() {
        CalendarModel model = getCalendarModel();
        for (TrackingItem pill : model.getPills(entry)) {
            if (!selectedItems.contains(pill)) {
                model.deleteRecordIfSet(entry, pill);
            }
        }
        Set<TrackingItem> stored = model.getPills(entry);
        for (TrackingItem pill : selectedItems) {
            if (!stored.contains(pill)) {
                model.addRecordWithCount(entry, pill, 1);
            }
        }
        getNavigation().onEntrySaved();
    }

    public void setEntry(CalendarDate entry) {
        this.entry = entry;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.entryEditor, menu);
        if (!getCalendarModel().hasPills(entry)) {
            menu.setGroupVisible(IdResources.deleteGroup, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.moodEditor, container, false);
        setHasOptionsMenu(true);
        contentView = rootView;
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == IdResources.save) {
            saveSelection();
        } else if (itemId == IdResources.delete) {
            confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(IdResources.background)
                .setBackgroundColor(getResources().getColor(ColorResources.screenBackground));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.pill);
        getHostActivity().setSupportActionBar(toolbar);
        getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        selectedItems = getCalendarModel().getPills(entry);
        listView = (ListView) view.findViewById(IdResources.moodList);
        adapter = new MenuAdapter(getContext(), selectedItems);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                Object item = adapter.getItem(position);
                // The hormone therapy header row is not a pill.
                if (item instanceof TrackingItem) {
                    TrackingItem pill = (TrackingItem) item;
                    if (selectedItems.contains(pill))
                        selectedItems.remove(pill);
                    else
                        selectedItems.add(pill);
                }
                adapter.notifyDataSetChanged();
            }
        });

        finishViewSetup();
    }
}
