/*
 * Shows two checkboxes for today's period start and end, and hosts a DayDetailFragment added
 * without a container so that the day panel's start and end logic can be reused. saveAndFinish
 * handles at most one differing mark per call. It relies on the panel calling onRefresh after
 * storing that mark, and onRefresh calls saveAndFinish again. Once both marks match the model, or
 * the end mark is not offered, it sets RESULT_OK and finishes.
 */
package com.dorsanex;

import app.cycle.CalendarDate;
import app.cycle2.CalendarModel;
import app.format.AppUtils;
import app.ui.CalendarRefreshListener;
import app.ui.DayDetailFragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

/**
 * Edits today's period marks from the home screen's "Edit period" button: today as a period start
 * and as a period end. Saving changes only the marks that changed, as the day panel would, and
 * returns RESULT_OK.
 */
public class EditPeriodDialogActivity extends GenericAppCompatActivity implements CalendarRefreshListener {

    /**
     * Fixed when the activity is created, so a screen left open past midnight still edits that
     * earlier day.
     */
    private final CalendarDate today = CalendarDate.today();
    private CheckBox startCheckBox;
    private CheckBox endCheckBox;
    private DayDetailFragment dayPanel;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * A changed mark goes through the day panel's own start and end paths, with their checks and
     * questions; once one has stored its change, onRefresh comes back here for the next. The end
     * step follows isEndOffered for today as it stands then.
     */
    public void saveAndFinish() {
        CalendarModel model = getDataStore();
        // Example: today is stored as a start but the box is unticked. The first call runs the
        // start path; the panel stores the change and calls onRefresh. The second call finds the
        // start matching and moves on to the end mark.
        if (startCheckBox.isChecked() != model.isPeriodStart(today)) {
            dayPanel.onStartPeriodClick();
        } else if (endCheckBox.isChecked() != model.isPeriodEnd(today) && isEndOffered(model)) {
            dayPanel.onEndPeriodClick();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /** End is offered only inside a period or on an end day, as on the day panel. */
    private boolean isEndOffered(CalendarModel model) {
        return model.isWithinPeriod(today) || model.isPeriodEnd(today);
    }

    @Override
    public void onRefresh() {
        // Observers learn of the change before the next step reads the model again.
        getProfileStore().getRefreshNotifier().notifyDataChanged();
        getProfileStore().getRefreshNotifier().notifyPeriodsChanged();
        saveAndFinish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.edit_period_dialog);

        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.editPeriodButton);
        toolbar.setSubtitle(AppUtils.formatDateSystem(this, today));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        startCheckBox = (CheckBox) findViewById(IdResources.periodStartCheckBox);
        endCheckBox = (CheckBox) findViewById(IdResources.periodEndCheckBox);
        startCheckBox.setChecked(getDataStore().isPeriodStart(today));
        endCheckBox.setChecked(getDataStore().isPeriodEnd(today));
        // Disabled rather than hidden, so the stored end state stays visible.
        endCheckBox.setEnabled(isEndOffered(getDataStore()));
        dayPanel = new DayDetailFragment();
        // commitNow attaches the panel at once, so its start and end methods can be called as soon
        // as save is tapped.
        getSupportFragmentManager().beginTransaction().add(dayPanel, "ONE_DAY_TAG").commitNow();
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
