/*
 * Edits how strong each predicted symptom is on one day. onCreate picks the day from the "date"
 * extra and loads each row's stored intensity from the data store into SymptomPlusListView. On
 * save, each row is compared with the stored value and only changes are written. The refresh
 * notifier then fires and the screen finishes with RESULT_OK; Up leaves without writing.
 */
package com.dorsanex;

import app.cycle.CalendarDate;
import app.cycle.TrackingItem;
import app.cycle2.CalendarModel;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.view.SymptomPlusListView;

/**
 * The assistant's predicted symptoms, phase by phase with their percentages, each with its
 * intensity on the day of the "date" extra (a date key; today without it). Saving writes the
 * intensities that changed, as the day's symptom editor does.
 */
public class SymptomsPlusActivity extends GenericAppCompatActivity {

    private SymptomPlusListView symptomListView;
    /**
     * Set in onCreate and used by saveAndFinish, so both loops read and write the same day.
     */
    private CalendarDate day;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void saveAndFinish() {
        CalendarModel model = getDataStore();
        // Rows with no item are skipped, as in onCreate. For example, stored 2 and picked 0
        // deletes the record; stored 0 and picked 3 adds 3; stored 2 and picked 3 replaces it with
        // 3; equal values, including 0 and 0, write nothing.
        for (int i = 0; i < symptomListView.getSymptomCount(); i++) {
            TrackingItem item = symptomListView.getSymptom(i);
            if (item != null) {
                int value = symptomListView.getSymptomValue(i);
                int oldValue = model.getRecordValue(day, item);
                if (oldValue > 0 && value == 0) {
                    model.deleteRecordIfSet(day, item);
                } else if (oldValue != value && value > 0) {
                    // A change is written as a delete followed by an add, so the stored count ends
                    // up as the one picked.
                    model.deleteRecordIfSet(day, item);
                    model.addRecordWithCount(day, item, value);
                }
            }
        }
        // Fires once after all the rows are written, not once per row.
        getProfileStore().getRefreshNotifier().notifyDataChanged();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.symptoms_plus);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.predictedSymptomsLabel);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra reads as 0, which falls back to today.
        int dateKey = getIntent().getIntExtra("date", 0);
        day = dateKey != 0 ? CalendarDate.fromDateKey(dateKey) : CalendarDate.today();
        symptomListView = (SymptomPlusListView) findViewById(IdResources.symptom_plus_list);
        // Each symptom row gets its item and the day's stored intensity.
        for (int i = 0; i < symptomListView.getSymptomCount(); i++) {
            TrackingItem item = symptomListView.getSymptom(i);
            if (item != null) {
                // Each row starts at the stored intensity, which saveAndFinish later compares
                // against to find what changed.
                symptomListView.addSymptom(i, getDataStore().getRecordValue(day, item), item);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == IdResources.save_record) {
            saveAndFinish();
        }
        return super.onOptionsItemSelected(item);
    }
}
