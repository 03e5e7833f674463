/*
 * Shows the pregnancy weeks in a vertical list backed by PregnancyWeekAdapter, and scrolls it to
 * today's entry each time the screen resumes. Up navigation simply finishes the activity.
 */
package com.dorsanex;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PregnancyWeekAdapter;
import app.cycle.CalendarDate;

public class PregnancyWeekListActivity extends GenericAppCompatActivity {
    private PregnancyWeekAdapter adapter;
    protected LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    private void close() {
        finish();
    }

    private void scrollToCurrentWeek() {
        // getPregnancyDayNumber is treated as a 1-based number, so subtracting 1 gives the 0-based
        // adapter position; a value of 1 scrolls to the first row.
        this.recyclerView.scrollToPosition(this.getDataStore().getPregnancyDayNumber(CalendarDate.today()) - 1);
    }

    @Override
    public boolean onSupportNavigateUp() {
        close();
        return true;
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        setContentView(LayoutResources.pregnancyWeekList);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getIntent().getIntExtra("index", 1);
        this.recyclerView = (RecyclerView) findViewById(IdResources.weekList);
        // White background unless the system is in night mode and the dark setting is on
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO
                || !getDataStore().getSelectedFeature().isDarkModeEnabled()) {
            this.recyclerView.setBackgroundColor(Color.WHITE);
        }
        this.adapter = new PregnancyWeekAdapter(this);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        // Scrolling in onResume rather than onCreate repeats it whenever the user returns, so the
        // list moves back to today's entry even if the day changed while the screen was paused.
        scrollToCurrentWeek();
    }
}
