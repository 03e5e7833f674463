package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.adapter.PregnancyListAdapter;
import app.cycle.PregnancyPeriod;
import com.dorsanex.view.DayData;

import java.util.List;

/**
 * The pregnancy periods of the profile (NotificationAction.PREGNANCY_LIST). Tapping one opens its
 * dating screen (PregnancyPeriodTypeActivity); the confirmed dating is saved to that period. Started
 * for PREGNANCY_PERIOD_EDIT with "open_period_type" and "index" (the assistant panel's edit
 * button), it opens the dating screen of that period at once and closes with it.
 */
public class PregnancyListActivity extends GenericAppCompatActivity {

    private static final int REQUEST_PERIOD_TYPE = 1;

    private PregnancyListAdapter adapter;
    private int editedIndex = -1;
    private boolean closeAfterEdit;

    /**
     * Called by MainApplication after a sync, so the list shows the synced periods.
     */
    public void refreshList() {
        adapter.reload();
    }

    private void openPeriodType(int index) {
        List<PregnancyPeriod> periods = getDataStore().getPregnancyPeriods();
        if (index < 0 || index >= periods.size()) {
            if (closeAfterEdit) {
                finish();
            }
            return;
        }
        PregnancyPeriod period = periods.get(index);
        DayData data = new DayData();
        data.setCycle(period.periodType);
        data.setDay(period.typeDate);
        data.setLength(period.pregnancyLength);
        data.setFlagged(period.hasTwoWeekOffset);
        editedIndex = index;
        Intent intent = new Intent(this, PregnancyPeriodTypeActivity.class);
        intent.putExtra("params", data);
        startActivityForResult(intent, REQUEST_PERIOD_TYPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.pregnancy_list_activity);
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.pregnancy_list_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(IdResources.pregnancyList);
        adapter = new PregnancyListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPeriodType(position);
            }
        });

        if (savedInstanceState == null && getIntent().getBooleanExtra("open_period_type", false)) {
            closeAfterEdit = true;
            openPeriodType(getIntent().getIntExtra("index", -1));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_PERIOD_TYPE) {
            if (resultCode == RESULT_OK && intent != null && editedIndex >= 0) {
                DayData data = (DayData) intent.getSerializableExtra("params");
                PregnancyPeriod period = getDataStore().getPregnancyPeriods().get(editedIndex);
                period.periodType = data.getCycle();
                period.typeDate = data.getDay();
                period.pregnancyLength = data.getLength();
                period.hasTwoWeekOffset = data.isFlagged();
                getDataStore().updatePregnancyPeriod(editedIndex, period);
                adapter.reload();
            }
            editedIndex = -1;
            if (closeAfterEdit) {
                finish();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
