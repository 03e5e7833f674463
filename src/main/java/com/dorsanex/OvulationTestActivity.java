/*
 * Records, changes or deletes the ovulation test result for one day, which arrives as an integer
 * date key in the "date" extra. onCreate checks the stored result and loads the stored time.
 * Saving replaces any entry for that date with the chosen result and time; deleting asks for
 * confirmation first. The time can come from the time input screen (request 1001) or from the
 * onTimeSet callback, and both update testTime and its button. The caller gets RESULT_OK after a
 * save or a delete, and RESULT_CANCELED after leaving through up.
 */
package com.dorsanex;

import app.cycle.CalendarDate;
import app.cycle.TestResult2;
import app.cycle2.CalendarModel;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.view.TimeConfig;

import app.format.AppUtils;
import app.format.TimeUtils;

import dialog.AlertDialogBuilder;

public class OvulationTestActivity extends GenericAppCompatActivity implements
		TimePickerDialog.OnTimeSetListener {

	private CalendarDate testDate;

	private RadioButton positiveRadio;

	private RadioButton negativeRadio;

	private RadioButton uncertainRadio;

	private Button testTimeButton;

	/**
	 * Stays 0, shown as not set, until a stored test or a picked time sets it.
	 */
	private int testTime;

	private void updateTimeButton() {
		if (testTime > 0) {
			testTimeButton.setText(AppUtils.formatTime(this, testTime));
		} else {
			testTimeButton.setText(AppStrings.not_set);
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		cancelAndClose();
		return true;
	}

	public void cancelAndClose() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * "Yes" deletes the stored test if one exists and returns RESULT_OK; "no" only closes the
	 * dialog and leaves the screen open.
	 */
	public void showDeleteDialog() {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setMessage(AppStrings.delete_confirmation);
		builder.setPositiveButton(AppStrings.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						CalendarModel model = getDataStore();
						if (model.hasOvulationTest(testDate)) {
							model.deleteOvulationTest(testDate);
						}
						setResult(RESULT_OK, new Intent());
						finish();
					}
				});
		builder.setNegativeButton(AppStrings.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Any existing entry is removed first, so the add below leaves exactly one entry for the date.
	 * If no radio button is checked, nothing is added, so saving with no choice works like a
	 * delete. The checks run in order, and a later checked button overrides an earlier one.
	 */
	public void saveResult() {
		CalendarModel model = getDataStore();
		if (model.hasOvulationTest(testDate)) {
			model.deleteOvulationTest(testDate);
		}
		TestResult2 testResult = null;
		if (positiveRadio.isChecked()) {
			testResult = TestResult2.POSITIVE;
		}
		if (negativeRadio.isChecked()) {
			testResult = TestResult2.NEGATIVE;
		}
		if (uncertainRadio.isChecked()) {
			testResult = TestResult2.UNCERTAIN;
		}
		if (testResult != null) {
			getDataStore().addOvulationTest(testDate, testResult, testTime);
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				testTime = data.getIntExtra("result_value", 0);
			}
		}
		updateTimeButton();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(LayoutIds.ovulation_test);
		Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
		toolbar.setTitle(AppStrings.ovulation_test);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		positiveRadio = (RadioButton) findViewById(IdResources.positive_radio);
		negativeRadio = (RadioButton) findViewById(IdResources.negative_radio);
		uncertainRadio = (RadioButton) findViewById(IdResources.uncertain_radio);
		testTimeButton = (Button) findViewById(IdResources.test_time_button);
		// The extra is cast to Integer and then turned into a CalendarDate.
		testDate = CalendarDate.fromDateKey((Integer) getIntent()
				.getSerializableExtra("date"));
		if (getDataStore().hasOvulationTest(testDate)) {
			if (getDataStore().getOvulationTestResult(testDate) == TestResult2.POSITIVE) {
				positiveRadio.setChecked(true);
			} else if (getDataStore().getOvulationTestResult(testDate) == TestResult2.NEGATIVE) {
				negativeRadio.setChecked(true);
			} else {
				uncertainRadio.setChecked(true);
			}
			testTime = getDataStore().getOvulationTestTime(testDate);
		}
		updateTimeButton();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuResources.save_delete, menu);
		// The delete group is shown only when the date already has a stored test.
		if (!getDataStore().hasOvulationTest(testDate)) {
			menu.setGroupVisible(IdResources.delete_group, false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == IdResources.action_save) {
			saveResult();
		} else if (id == IdResources.action_delete) {
			showDeleteDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Example: 7:30 becomes the minutes value from TimeUtils.toMinutes(7, 30), and the button is
	 * redrawn from it.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		testTime = TimeUtils.toMinutes(hourOfDay, minute);
		updateTimeButton();
	}

	public void setTime(View view) {
		Intent intent = new Intent(NotificationAction.TIME_INPUT.getClassName(this));
		TimeConfig config = new TimeConfig();
		config.setText(getString(AppStrings.time));
		config.setCount(testTime);
		intent.putExtra("params", config);
		// Request code 1001 is the only code onActivityResult acts on.
		startActivityForResult(intent, 1001);
	}
}
