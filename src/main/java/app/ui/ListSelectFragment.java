/*
 * Edits the set of moods recorded for one calendar date. The caller sets the date with setEntry
 * before the view is created. onViewCreated loads that date's moods into selectedItems and gives
 * the same set to the list adapter, so tapping a row toggles membership and the adapter redraws
 * from that set. Saving replaces whatever the model holds for the date with the current set.
 * Deleting removes the moods after a confirmation dialog. Both paths end by notifying the
 * navigation object.
 */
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

import app.adapter.SortOptionAdapter;
import app.cycle.CalendarDate;
import app.cycle.Mood;
import app.cycle2.CalendarModel;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MenuResources;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Set;

public class ListSelectFragment extends BaseFragment {

    protected ListView listView;
    private SortOptionAdapter adapter;
    /**
     * The date being edited. It must be set through setEntry before onViewCreated, because view
     * setup, saving and deleting all read it.
     */
    protected CalendarDate entry;
    /**
     * Raw set shared by reference with the adapter, which reads it to show the selected rows. The
     * click listener adds and removes Mood values in it.
     */
    protected Set selectedItems;

    public ListSelectFragment() {
    }

    public void confirmDelete() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setMessage(AppStrings.deleteConfirmation);
        builder.setPositiveButton(AppStrings.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CalendarModel model = getCalendarModel();
                if (model.hasMood(entry))
                    model.deleteMood(entry);
                // Navigation is told of the deletion even when the date had no moods stored.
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
     * Clears the stored moods first and adds the selection only if it is non-empty. Saving with
     * nothing selected therefore just removes the date's moods.
     */
    public void saveSelection() {
        CalendarModel model = getCalendarModel();
        if (model.hasMood(entry))
            model.deleteMood(entry);
        if (selectedItems.size() > 0)
            model.addMoods(entry, selectedItems);
        getNavigation().onEntrySaved();
    }

    public void setEntry(CalendarDate entry) {
        this.entry = entry;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.entryEditor, menu);
        // The delete group is hidden no matter what the model holds for this date.
        menu.setGroupVisible(IdResources.deleteGroup, false);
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
        toolbar.setTitle(AppStrings.moods);
        getHostActivity().setSupportActionBar(toolbar);
        getHostActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Needs entry to be set already, since the moods are looked up for that date.
        selectedItems = getCalendarModel().getMoods(entry);
        listView = (ListView) view.findViewById(IdResources.moodList);
        adapter = new SortOptionAdapter(getContext(), selectedItems);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // A row whose item is null is ignored, but the list is still redrawn.
                Mood mood = (Mood) adapter.getItem(position);
                if (mood != null) {
                    // Tapping toggles the mood: one already selected is removed, and any other is
                    // added.
                    if (selectedItems.contains(mood))
                        selectedItems.remove(mood);
                    else
                        selectedItems.add(mood);
                }
                adapter.notifyDataSetChanged();
            }
        });

        finishViewSetup();
    }
}
