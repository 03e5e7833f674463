/*
 * Edits the symptom records of one day. SymptomListView holds the rows, and a horizontal strip of
 * tabs (NumberGridAdapter over string resource ids) rebuilds that list in different ways. After
 * every rebuild, refreshSymptomValues copies the stored levels back into the rows. Save compares
 * each row with the model and adds or deletes records as needed. Delete asks for confirmation and
 * then removes all of the day's symptoms. setDay must be called before the view is created,
 * because the first refresh reads the model for that day.
 */
package app.ui;

import app.cycle.CalendarDate;
import app.cycle.TrackingItem;
import app.cycle2.CalendarModel;
import app.adapter.NumberGridAdapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.view.ClearableEditText;
import com.dorsanex.view.SymptomListView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class SymptomsFragment extends BaseFragment implements NumberGridAdapter.OnItemClickListener {
    private SymptomListView symptomListView;
    private NumberGridAdapter symptomAdapter;
    private CalendarDate day;
    private LinearLayoutManager layoutManager;
    private ClearableEditText searchInput;

    /**
     * Only rows that have an item and a stored record get a level. All other rows keep the level
     * they already show.
     */
    private void refreshSymptomValues() {
        CalendarModel model = getModel();
        int symptomCount = symptomListView.getSymptomCount();
        for (int i = 0; i < symptomCount; i++) {
            TrackingItem item = symptomListView.getSymptom(i);
            if (item != null) {
                if (model.hasRecordOf(day, item)) {
                    symptomListView.setSymptomLevel(i, model.getRecordValue(day, item));
                }
            }
        }
    }

    /**
     * Yes deletes every symptom of the day and closes through the navigator; No only dismisses the
     * dialog.
     */
    public void confirmDeleteSymptoms() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(com.dorsanex.AppStrings.delete_symptoms_question);
        builder.setPositiveButton(com.dorsanex.AppStrings.yes,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getModel().deleteSymptoms(day);
                getNavigator().closeAfterDelete();
            }
        });
        builder.setNegativeButton(com.dorsanex.AppStrings.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * A value of 0 means no record. The cases for old to new are: 0 to 0 does nothing, 2 to 0
     * deletes, 0 to 3 adds with count 3, 2 to 3 deletes and then adds 3, and 2 to 2 does nothing.
     * After the loop, the views are flagged and refreshed, and the screen closes.
     */
    public void saveSymptoms() {
        CalendarModel model = getModel();
        int symptomCount = symptomListView.getSymptomCount();
        for (int i = 0; i < symptomCount; i++) {
            TrackingItem item = symptomListView.getSymptom(i);
            if (item != null) {
                int value = symptomListView.getSymptomValue(i);
                int oldValue = model.getRecordValue(day, item);
                if (oldValue > 0 && value == 0) {
                    model.deleteRecordIfSet(day, item);
                } else if (oldValue == 0 && value > 0) {
                    model.addRecordWithCount(day, item, value);
                } else if (oldValue > 0 && value > 0 && oldValue != value) {
                    // A changed level is replaced by deleting and then adding, not updated in
                    // place.
                    model.deleteRecordIfSet(day, item);
                    model.addRecordWithCount(day, item, value);
                }
            }
        }
        getRefresher().setNeedsRefresh(true);
        getRefresher().refreshViews();
        getNavigator().closeAfterSave();
    }

    /**
     * Must be called before onViewCreated, since refreshSymptomValues there queries the model with
     * this day.
     */
    public void setDay(CalendarDate day) {
        this.day = day;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The search tab shows and focuses the search field and passes an empty query to the list.
        // Any other tab hides the keyboard and clears and hides the field.
        if (symptomAdapter.getItemAt(position) == com.dorsanex.AppStrings.search) {
            searchInput.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            symptomListView.addSymptom("");
            refreshSymptomValues();
        } else {
            hideKeyboard();
            // setSelectedValue runs only at the end of this method. So when the previous tab was
            // search, clearing the text here still reaches the watcher while search is selected.
            searchInput.setText("");
            searchInput.clearFocus();
            searchInput.setVisibility(View.GONE);
        }
        // This chain is separate from the one above. The search tab matches none of these cases
        // and only gets the selection and scroll below.
        if (symptomAdapter.getItemAt(position) == com.dorsanex.AppStrings.symptoms) {
            symptomListView.clearSymptoms();
            refreshSymptomValues();
        } else if (symptomAdapter.getItemAt(position) == com.dorsanex.AppStrings.frequent_symptoms) {
            symptomListView.expandAll();
            refreshSymptomValues();
        } else if (symptomAdapter.getItemAt(position) == com.dorsanex.AppStrings.marked_symptoms) {
            symptomListView.collapseAll();
            refreshSymptomValues();
        }
        symptomAdapter.setSelectedValue(symptomAdapter.getItemAt(position));
        // Puts the tapped tab at the start edge of the strip.
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(com.dorsanex.MenuResources.menu_edit, menu);
        // The edit menu is reused with its extra group hidden, leaving the save and delete actions
        // handled below.
        menu.setGroupVisible(com.dorsanex.IdResources.menu_extra_group, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(com.dorsanex.LayoutIds.fragment_symptoms, container, false);
        setHasOptionsMenu(true);
        rootView = fragmentView;
        return fragmentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.dorsanex.IdResources.action_save) {
            saveSymptoms();
        } else if (id == com.dorsanex.IdResources.action_delete) {
            confirmDeleteSymptoms();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(com.dorsanex.IdResources.background_layout).setBackgroundColor(getResources().getColor(com.dorsanex.ColorResources.screen_background));

        Toolbar toolbar = (Toolbar) view.findViewById(com.dorsanex.IdResources.toolbar);
        int defaultFeature = com.dorsanex.AppStrings.symptoms;
        toolbar.setTitle(defaultFeature);
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        symptomListView = (SymptomListView) view.findViewById(com.dorsanex.IdResources.symptom_list);
        // Runs as soon as the list view is found, which is why day must already be set.
        refreshSymptomValues();

        // The order here is the tab order: the default symptoms tab first and search last. The
        // adapter also receives the model's selected feature.
        List<Integer> featureList = new ArrayList<Integer>();
        featureList.add(defaultFeature);
        featureList.add(com.dorsanex.AppStrings.frequent_symptoms);
        featureList.add(com.dorsanex.AppStrings.marked_symptoms);
        featureList.add(com.dorsanex.AppStrings.search);

        searchInput = (ClearableEditText) view.findViewById(com.dorsanex.IdResources.symptom_search);
        RecyclerView featureView = (RecyclerView) view.findViewById(com.dorsanex.IdResources.symptom_tabs);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setStackFromEnd(true);
        featureView.setLayoutManager(layoutManager);
        symptomAdapter = new NumberGridAdapter(getContext(), featureList, defaultFeature, getModel().getSelectedFeature());
        symptomAdapter.setOnItemClickListener(this);
        featureView.setAdapter(symptomAdapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only acts while search is the selected tab, so text changes made under any other
                // tab leave the list alone.
                if (symptomAdapter.getSelectedValue() == com.dorsanex.AppStrings.search) {
                    s.length();
                    symptomListView.addSymptom(s.toString());
                    refreshSymptomValues();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        refreshContent();

    }

}
