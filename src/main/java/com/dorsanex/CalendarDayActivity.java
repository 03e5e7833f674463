/*
 * Hosts one DayDetailFragment and the editors pushed over it on the back stack. onCreate builds
 * the screen and adds the panel only if no tagged instance was restored; onPostCreate then points
 * the panel at the day from the intent. The editors and the panel report back through the listener
 * methods. A deletion pops the editor, notifies the application's refresh notifier and redraws the
 * panel; an update does the same and also sets RESULT_OK.
 */
package com.dorsanex;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.cycle.CalendarDate;
import app.ui.CalendarRefreshListener;
import app.ui.DayDetailFragment;

/**
 * The day screen (CALENDAR_DAY): the day panel for the "date" extra (a date key), with the day
 * editors shown over it. Up and Back close the editor on top, then the screen. Once a record was
 * saved the result is RESULT_OK, which the main screen's request 1005 waits for.
 */
public class CalendarDayActivity extends GenericAppCompatActivity implements CalendarRefreshListener {

    private DayDetailFragment dayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.calendar_day_activity);
        setTitle(AppStrings.day);
        setupCommonViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An editor sets its own toolbar; once the last one has closed, the screen's comes back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Acts only once the stack is empty, that is after the last editor has closed;
                // pops in between leave the editor's toolbar in place.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setSupportActionBar((Toolbar) findViewById(IdResources.toolbar));
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
        });
        // Reusing the restored fragment avoids a second panel after recreation.
        dayFragment = (DayDetailFragment) getSupportFragmentManager().findFragmentByTag("ONE_DAY_TAG");
        if (dayFragment == null) {
            dayFragment = new DayDetailFragment();
            getSupportFragmentManager().beginTransaction().replace(IdResources.dayContainer, dayFragment, "ONE_DAY_TAG").commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // A missing "date" extra opens today, because today's key is the default.
        super.onPostCreate(savedInstanceState);
        // The panel's views exist once onStart has run.
        dayFragment.setSelectedDay(CalendarDate.fromDateKey(getIntent().getIntExtra("date", CalendarDate.today().toDateKey())));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** The panel changed a record itself (period start or end, ovulation), or an editor saved one. */
    @Override
    public void onRefresh() {
        setResult(RESULT_OK);
    }

    /** An editor removed a record: it closes, and the panel shows the day without it. */
    @Override
    public void refreshAfterDelete() {
        getSupportFragmentManager().popBackStack();
        getProfileStore().getRefreshNotifier().notifyDataChanged();
        dayFragment.refreshDisplay();
    }

    @Override
    public void refreshAfterUpdate() {
        // The same steps as a deletion plus the OK result, so the caller sees a change when this
        // screen closes.
        refreshAfterDelete();
        onRefresh();
    }

    @Override
    public void onWeightSaved() {
        // A saved weight counts as an update and a deleted one as a deletion.
        refreshAfterUpdate();
    }

    @Override
    public void onWeightDeleted() {
        refreshAfterDelete();
    }
}
