package com.dorsanex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.cycle.DateRange;
import app.format.AppUtils;
import app.format.EmailUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valtalio.ReportSender;

/**
 * The assistant's doctor card, "Open" (NotificationAction.REPORT_TO_DOCTOR): sends the recorded
 * cycles as a doctor report (valtalio.ReportSender) to the e-mail address typed here.
 */
public class ReportToDoctorActivity extends GenericAppCompatActivity {

	private EditText emailField;

	/** The instance on screen now; a rotation replaces it while a report is still sending. */
	private static ReportToDoctorActivity current;

	/** The report's data: {"cycles":[{"start","end","days"}]}, an open cycle without end and days. */
	private String reportText() throws JSONException {
		JSONArray cycles = new JSONArray();
		for (DateRange cycle : getDataStore().getRecordsList()) {
			JSONObject item = new JSONObject().put("start", cycle.getStart().toDateKeyString());
			if (cycle.getEnd() != null) {
				item.put("end", cycle.getEnd().toDateKeyString()).put("days", cycle.getDayCount());
			}
			cycles.put(item);
		}
		return new JSONObject().put("cycles", cycles).toString();
	}

	public void sendReport() {
		final String email = emailField.getText().toString().trim();
		if (!EmailUtils.isValidEmail(email)) {
			AppUtils.showAlert(this, null, getString(AppStrings.invalid_email));
			return;
		}
		final ProgressDialog dialog = ProgressDialog.show(this, "", getString(AppStrings.please_wait), true);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					ReportSender.getInstance().sendReport(ReportToDoctorActivity.this, email, reportText(), null, null);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean sent) {
				ReportToDoctorActivity activity = current;
				if (activity == ReportToDoctorActivity.this) {
					dialog.cancel();
				}
				Toast.makeText(getApplicationContext(), sent ? AppStrings.doctorReportSent : AppStrings.doctorReportError, Toast.LENGTH_LONG).show();
				if (sent && activity != null) {
					activity.finish();
				}
			}
		}.execute();
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.report_to_doctor);
		Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
		toolbar.setTitle(AppStrings.doctorWidgetTitle);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		emailField = (EditText) findViewById(IdResources.doctor_email);
		current = this;
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuResources.send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == IdResources.send_item) {
			sendReport();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
