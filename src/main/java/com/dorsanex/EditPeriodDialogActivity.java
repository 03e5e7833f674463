package com.dorsanex;

import app.cycle.CalendarDate;
import app.cycle2.CalendarModel;
import app.format.AppUtils;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

/**
 * Edits today's period marks from the home screen's "Edit period" button: today as a period start
 * and as a period end. Saving writes only the marks that changed and returns RESULT_OK.
 */
public class EditPeriodDialogActivity extends GenericAppCompatActivity {

    private final CalendarDate today = CalendarDate.today();
    private CheckBox startCheckBox;
    private CheckBox endCheckBox;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void saveAndFinish() {
        CalendarModel model = getDataStore();
        if (startCheckBox.isChecked() != model.isPeriodStart(today)) {
            if (startCheckBox.isChecked()) {
                model.addPeriodStart(today);
            } else {
                model.deleteStartPeriod(today);
            }
        }
        if (endCheckBox.isChecked() != model.isPeriodEnd(today)) {
            if (endCheckBox.isChecked()) {
                model.addEndPeriod(today);
            } else {
                model.deleteEndPeriod(today);
            }
        }
        getProfileStore().getRefreshNotifier().notifyDataChanged();
        getProfileStore().getRefreshNotifier().notifyPeriodsChanged();
        setResult(RESULT_OK);
        finish();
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
