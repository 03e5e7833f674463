/*
 * Lets the user choose how a pregnancy is dated (none, last menstrual period, due date or
 * conception), set its length and two-week offset, and then hands the choice back to the caller.
 * onCreate copies the incoming DayData "params" extra into a PregnancyPeriod, which all the
 * handlers share. Row clicks in the PeriodTypeAdapter list open a date or number picker under
 * request code 1, 3, 4 or 2. onActivityResult writes the picked value into the PregnancyPeriod and
 * rebuilds the rows. The confirm menu item packs the PregnancyPeriod back into DayData and
 * finishes with RESULT_OK, while up navigation finishes with RESULT_CANCELED.
 */
package com.dorsanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PeriodTypeAdapter;
import app.cycle.CalendarDate;
import app.cycle.ListItem;
import app.cycle.PregnancyDateType;
import app.cycle.PregnancyPeriod;
import app.format.DateUtils;
import com.dorsanex.view.CalendarDayState;
import com.dorsanex.view.DayData;
import com.dorsanex.view.ReportRow;

public class PregnancyPeriodTypeActivity extends GenericAppCompatActivity {
    private PeriodTypeAdapter adapter;
    protected LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private PregnancyPeriod periodData;

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation discards the edits, so the caller receives RESULT_CANCELED and no extras.
        this.cancel();
        return true;
    }

    public void cancel() {
        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    /**
     * Opens the calendar picker for a conception date under request code 4. It starts at the
     * current typeDate whatever its type, or at today when no date is set.
     */
    public void pickConceptionDate() {
        CalendarDayState params = new CalendarDayState();
        params.setText(getString(AppStrings.conceptionDateTitle));
        params.setStartDay(this.periodData.typeDate == null ? CalendarDate.today() : this.periodData.typeDate);
        startCalendarDateInput(params, 4);
        return;
    }

    /**
     * Opens the calendar picker for a due date under request code 3.
     */
    public void pickDueDate() {
        CalendarDayState params = new CalendarDayState();
        params.setText(getString(AppStrings.dueDateTitle));
        // Start day is today when there is no date. For an LMP period it is the due date from
        // getDueDate, so the picker opens on the equivalent due date rather than on the LMP
        // itself. Otherwise it is typeDate as stored.
        params.setStartDay(this.periodData.typeDate == null ? CalendarDate.today() : (this.periodData.periodType == PregnancyDateType.LMP ? this.periodData.getDueDate() : this.periodData.typeDate));
        startCalendarDateInput(params, 3);
        return;
    }

    /**
     * Opens the calendar picker for the last menstrual period under request code 1, choosing the
     * start day by the branches below.
     */
    public void pickLmpDate() {
        CalendarDayState params = new CalendarDayState();
        params.setText(getString(AppStrings.lmpDateTitle));
        CalendarDate date = this.periodData.typeDate;
        if (date == null) {
            CalendarDate today = CalendarDate.today();
            // With no date yet, the picker opens on the store's last ovulation date. It falls back
            // to today when there is none or when DateUtils.monthsBetween puts it more than 6
            // months from today; for example, an ovulation date 8 months back opens on today.
            date = getDataStore().getLastOvulationDate();
            if (date == null) {
                date = today;
            } else if (DateUtils.monthsBetween(date, today) > 6) {
                date = today;
            }
        } else if (this.periodData.periodType == PregnancyDateType.DUE_DATE) {
            date = this.periodData.getLmpDate();
        }
        params.setStartDay(date);
        startCalendarDateInput(params, 1);
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker leaves periodData untouched.
        if (resultCode == Activity.RESULT_OK) {
            // Each date request code sets both the date and the period type, so picking a date
            // also switches the selected type, and a conception date also clears hasTwoWeekOffset.
            // Request code 2 carries an int length that defaults to 0 if the extra is absent.
            if (requestCode == 1) {
                this.periodData.typeDate = (CalendarDate) intent.getSerializableExtra("result_value");
                this.periodData.periodType = PregnancyDateType.LMP;
            } else if (requestCode == 3) {
                this.periodData.typeDate = (CalendarDate) intent.getSerializableExtra("result_value");
                this.periodData.periodType = PregnancyDateType.DUE_DATE;
            } else if (requestCode == 4) {
                this.periodData.typeDate = (CalendarDate) intent.getSerializableExtra("result_value");
                this.periodData.periodType = PregnancyDateType.CONCEPTION;
                this.periodData.hasTwoWeekOffset = false;
            } else if (requestCode == 2) {
                this.periodData.pregnancyLength = intent.getIntExtra("result_value", 0);
            }
            // Rows are rebuilt only after an accepted result, so the list shows the new type and
            // values.
            this.adapter.buildItems(this.periodData);
        }
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.pregnancyPeriodType);
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DayData data = (DayData) getIntent().getSerializableExtra("params");
        // Starts from a fresh PregnancyPeriod. When the caller passes DayData, its cycle, day,
        // length and flag overwrite the type, date, length and two-week offset.
        this.periodData = new PregnancyPeriod(CalendarDate.today(), null);
        if (data != null) {
            this.periodData.periodType = data.getCycle();
            this.periodData.typeDate = data.getDay();
            this.periodData.pregnancyLength = data.getLength();
            this.periodData.hasTwoWeekOffset = data.isFlagged();
        }
        this.recyclerView = (RecyclerView) findViewById(IdResources.periodTypeList);
        // The NONE row resets in place, clearing the date and offset and rebuilding the rows.
        // Every other row opens its matching picker, whose answer arrives later in
        // onActivityResult.
        this.adapter = new PeriodTypeAdapter(this, new PeriodTypeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ListItem item) {
                if (item.field == ListItem.ItemField.PERIOD_TYPE_NONE) {
                    periodData.periodType = PregnancyDateType.NONE;
                    periodData.typeDate = null;
                    periodData.hasTwoWeekOffset = false;
                    adapter.buildItems(periodData);
                } else if (item.field == ListItem.ItemField.PERIOD_TYPE_LMP) {
                    pickLmpDate();
                } else if (item.field == ListItem.ItemField.PERIOD_TYPE_DUE_DATE) {
                    pickDueDate();
                } else if (item.field == ListItem.ItemField.PERIOD_TYPE_CONCEPTION) {
                    pickConceptionDate();
                } else if (item.field == ListItem.ItemField.PERIOD_LENGTH) {
                    pickPeriodLength();
                }
            }
        }, new PeriodTypeAdapter.ItemToggleListener() {
            @Override
            public void onToggle(ListItem item, boolean value) {
                // The toggle only updates periodData and does not rebuild the rows.
                if (item.field == ListItem.ItemField.PERIOD_TWO_WEEKS) {
                    periodData.hasTwoWeekOffset = value;
                }
            }
        });
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.buildItems(this.periodData);
        return;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.pregnancyPeriodType, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Confirm saves and finishes, and the call still falls through to the superclass handler.
        if (item.getItemId() == IdResources.confirmItem) {
            this.saveAndFinish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the numeric picker under request code 2, bounded from 200 to 360 and preset to the
     * current pregnancyLength.
     */
    public void pickPeriodLength() {
        ReportRow params = new ReportRow();
        params.setName(getString(AppStrings.pregnancyLengthTitle));
        params.setStartIndex(200);
        params.setEndIndex(360);
        params.setCount(this.periodData.pregnancyLength);
        startDecimalValueInput(params, 2);
        return;
    }

    /**
     * Reverses the field mapping in onCreate (length, day, cycle, flag) under the same "params"
     * key. A caller can therefore pass the result back in unchanged to reopen this screen in the
     * same state.
     */
    public void saveAndFinish() {
        DayData data = new DayData();
        data.setLength(this.periodData.pregnancyLength);
        data.setDay(this.periodData.typeDate);
        data.setCycle(this.periodData.periodType);
        data.setFlagged(this.periodData.hasTwoWeekOffset);
        Intent result = new Intent();
        result.putExtra("params", data);
        this.setResult(Activity.RESULT_OK, result);
        this.finish();
    }
}
