/*
 * Pill editor built on ListSelectFragment. onViewCreated loads the entry's stored pills into
 * selectedItems and lists them through a MenuAdapter, and taps toggle membership in that set.
 * saveSelection then reconciles the stored records with the set and tells the navigation that the
 * entry was saved.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.adapter.MenuAdapter;
import app.cycle.TrackingItem;
import app.cycle2.CalendarModel;
import com.dorsanex.AppStrings;

import java.util.Set;

/**
 * Editor for the pills taken on one calendar entry: the mood editor over the pill list, each pill
 * stored as a record of its own. As with moods, saving with nothing chosen removes them.
 */
public class ItemSelectFragment extends ListSelectFragment {

    /**
     * Removes only the unticked pills and adds only the new ones, so a stored pill keeps its count.
     */
    @Override
    public void saveSelection() {
        CalendarModel model = getCalendarModel();
        Set<TrackingItem> stored = model.getPills(entry);
        // The first pass deletes records whose pill was unticked; the second adds a record with
        // count 1 for each newly ticked pill; pills in both sets are left alone. Example: stored
        // {A,B} and selected {B,C} deletes A, adds C, and B keeps its stored count.
        for (TrackingItem pill : stored) {
            if (!selectedItems.contains(pill)) {
                model.deleteRecordIfSet(entry, pill);
            }
        }
        for (Object pill : selectedItems) {
            if (!stored.contains(pill)) {
                model.addRecordWithCount(entry, (TrackingItem) pill, 1);
            }
        }
        getNavigation().onEntrySaved();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getHostActivity().getSupportActionBar().setTitle(AppStrings.pill);
        selectedItems = getCalendarModel().getPills(entry);
        final MenuAdapter adapter = new MenuAdapter(getContext(), selectedItems);
        listView.setAdapter(adapter);
        // remove returns false when the pill was not selected, so a single call unticks a selected
        // pill and, failing that, the add ticks it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                Object item = adapter.getItem(position);
                // The hormone therapy header row is not a pill.
                if (item instanceof TrackingItem && !selectedItems.remove(item))
                    selectedItems.add(item);
                // Redraws the rows so the tick marks follow the changed set.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
