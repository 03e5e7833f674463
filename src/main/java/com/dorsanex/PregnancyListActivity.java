package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.adapter.PregnancyListAdapter;
import app.cycle.CalendarDate;
import app.cycle.PregnancyPeriod;
import app.format.AppUtils;
import com.dorsanex.model.PregnancyPeriodsIntersectException;
import com.dorsanex.view.DayData;

import java.util.List;

/**
 * The pregnancy periods of the profile (NotificationAction.PREGNANCY_LIST). Tapping one opens its
 * dating screen (PregnancyPeriodTypeActivity); the confirmed dating is saved to that period. Started
 * for PREGNANCY_PERIOD_EDIT with "open_period_type" and "index" (the assistant panel's edit
 * button), it opens the dating screen of that period at once and closes with it. Opened as the
 * pregnancy mode (PREGNANCY_LIST) with no open pregnancy, it starts a new one from today: the
 * dating screen opens without "params", and its confirmed dating is saved to the new pregnancy.
 */
public class PregnancyListActivity extends GenericAppCompatActivity {

    private static final int REQUEST_PERIOD_TYPE = 1;
    private static final int REQUEST_NEW_PREGNANCY = 2;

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

        if (savedInstanceState != null) {
            editedIndex = savedInstanceState.getInt("edited_index", -1);
            closeAfterEdit = savedInstanceState.getBoolean("close_after_edit", false);
        }
        if (savedInstanceState == null && getIntent().getBooleanExtra("open_period_type", false)) {
            closeAfterEdit = true;
            openPeriodType(getIntent().getIntExtra("index", -1));
        } else if (savedInstanceState == null && !getDataStore().hasOpenPregnancyPeriod()) {
            startActivityForResult(new Intent(this, PregnancyPeriodTypeActivity.class), REQUEST_NEW_PREGNANCY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_PERIOD_TYPE) {
            if (resultCode == RESULT_OK && intent != null && editedIndex >= 0) {
                saveDating(editedIndex, (DayData) intent.getSerializableExtra("params"));
            }
            editedIndex = -1;
            if (closeAfterEdit) {
                finish();
            }
        } else if (requestCode == REQUEST_NEW_PREGNANCY && resultCode == RESULT_OK && intent != null) {
            try {
                getDataStore().addPregnancy(CalendarDate.today(), 0);
                saveDating(getDataStore().indexOfPregnancyPeriod(CalendarDate.today()), (DayData) intent.getSerializableExtra("params"));
            } catch (PregnancyPeriodsIntersectException e) {
                AppUtils.showAlert(this, null, getString(AppStrings.pregnancyPeriodsIntersect));
            }
        }
    }

    private void saveDating(int index, DayData data) {
        PregnancyPeriod period = getDataStore().getPregnancyPeriods().get(index);
        period.periodType = data.getCycle();
        period.typeDate = data.getDay();
        period.pregnancyLength = data.getLength();
        period.hasTwoWeekOffset = data.isFlagged();
        getDataStore().updatePregnancyPeriod(index, period);
        adapter.reload();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("edited_index", editedIndex);
        outState.putBoolean("close_after_edit", closeAfterEdit);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
