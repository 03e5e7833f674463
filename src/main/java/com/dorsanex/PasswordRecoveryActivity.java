/*
 * Asks for the account email and, if it matches the email stored in settings, requests password
 * recovery from the server in a background task. The send menu group stays disabled until the
 * email field contains text. This screen overrides showLockScreen with an empty body, and it gets
 * its data store straight from MainApplication. Whatever the server outcome, a toast reports it
 * and the screen closes.
 */
package com.dorsanex;

import app.cycle.Settings2;
import app.cycle2.CalendarModel;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import server.ServerClient;

import app.format.AppUtils;
import app.format.CrashLogger;
import app.format.EmailUtils;

public class PasswordRecoveryActivity extends GenericAppCompatActivity {

	private EditText emailField;

	/**
	 * Works on the menu that onCreateOptionsMenu inflated into the toolbar.
	 */
	private void setMenuGroupEnabled(Boolean enabled) {
		Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
		Menu menu = toolbar.getMenu();
		menu.setGroupEnabled(IdResources.send_group, enabled);
	}

	@Override
	protected CalendarModel getDataStore() {
		return ((MainApplication) getApplicationContext()).getCalendarModel();
	}

	public void startPasswordRecovery() {
		Settings2 settings = getDataStore().getSettings();
		String email = emailField.getText().toString().trim();
		if (!EmailUtils.isValidEmail(email)) {
			AppUtils.showAlert(this, 
					null, 
					getString(AppStrings.email_not_matching));
			return;
		}
		if (settings.getEmail() != null
				&& settings.getEmail().trim().equalsIgnoreCase(email)) {
			final ProgressDialog dialog = ProgressDialog.show(this, "",
					getString(AppStrings.please_wait), true);
			// the recovery request runs off the main thread
			new AsyncTask<Void, Void, String>() {
				// Starts with the success message and switches to the error message if any step
				// throws. The value returned by recoverPassword becomes the stored password, saved
				// with setSettings(settings, false).
				@Override
				protected String doInBackground(Void... params) {
					CrashLogger.logValue("asyncTask", 80);
					String toastMessage = getString(AppStrings.password_sent);
					try {
						Settings2 settings = getDataStore().getSettings();
						String storedEmail = settings.getEmail();
						String password = settings.getPassword();
						settings.setPassword(ServerClient.getInstance().recoverPassword(PasswordRecoveryActivity.this, storedEmail, password));
						getDataStore().setSettings(settings, false);
					} catch (Exception e) {
						e.printStackTrace();
						toastMessage = getString(AppStrings.password_recovery_error);
					}
					return toastMessage;
				}

				// Runs after the background work. Closing the progress dialog is wrapped in a try
				// so a failure there cannot stop the toast, and the screen closes on success and
				// on error alike.
				@Override
				protected void onPostExecute(String result) {
					CrashLogger.logValue("asyncTask", 81);
					try {
						dialog.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast toast = Toast.makeText(PasswordRecoveryActivity.this,
							result, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					finish();
				}
			}.execute();
		} else {
			AppUtils.showAlert(this, 
					"", 
					getString(AppStrings.email_not_matching));
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		cancelAndClose();
		return true;
	}

	public void cancelAndClose() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.password_recovery);
		Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
		toolbar.setTitle(AppStrings.password_recovery);
		// The send group is disabled again in onCreateOptionsMenu once the menu is inflated; the
		// text watcher enables it later.
		toolbar.getMenu().setGroupEnabled(IdResources.send_group, false);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		emailField = (EditText) findViewById(IdResources.email_edit);
		// Any non-empty text, spaces included, enables sending; the trimmed check runs only when
		// the user sends.
		emailField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					setMenuGroupEnabled(false);
				} else {
					setMenuGroupEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// don't care
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// don't care
			}
		});

		// Exactly one of the two info views stays visible, depending on whether an email is
		// stored.
		Settings2 settings = getDataStore().getSettings();
		if (settings.getEmail() != null && settings.getEmail().length() > 0) {
			findViewById(IdResources.no_email_info).setVisibility(View.GONE);
		} else {
			findViewById(IdResources.email_info).setVisibility(View.GONE);
		}
	}

	@Override
	protected void showLockScreen() {
		// don't show
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuResources.send, menu);
		// Starts disabled so the user cannot send before typing an email.
		menu.setGroupEnabled(IdResources.send_group, false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == IdResources.send_item) {
			startPasswordRecovery();
		}
		return super.onOptionsItemSelected(item);
	}

}
