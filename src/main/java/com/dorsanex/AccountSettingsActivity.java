/*
 * Shows and edits the account's mailing subscription. onCreate calls loadSettings, which fetches
 * the current status with the stored account token in a background AsyncTask. On success it
 * records the value in remoteEnabled and sets the switch. Pressing Up compares the switch with
 * remoteEnabled: if they differ, applySetting sends the new value and closes the screen only after
 * a successful save; otherwise the screen closes at once. showError turns exceptions into alert
 * text.
 */
package com.dorsanex;

import app.cycle.ServerError;
import app.data.PreferenceStorage;
import app.format.AppUtils;
import app.format.CrashLogger;
import app.data.model.NetAccountApi;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.proactiveapp.netaccount.PaaNetAccountServerException;

import java.net.ConnectException;
import java.net.UnknownHostException;

public class AccountSettingsActivity extends GenericAppCompatActivity {
    /**
     * The last value the server reported. It stays false if loading fails, and it is compared with
     * the switch on Up to decide whether anything needs to be sent.
     */
    private boolean remoteEnabled = false;
    private SwitchMaterial toggleSwitch;

    private void showError(Exception e) {
        Exception errorConverted = e;
        // This is an exact class match, so subclasses of UnknownHostException are not converted
        // and keep their own message.
        if (e.getClass().equals(UnknownHostException.class)) {
            // Wrapping the lookup failure in a server exception named CHECK_INTERNET lets
            // ServerError.getMessage resolve it by name like any server-reported error.
            errorConverted = new PaaNetAccountServerException("CHECK_INTERNET");
        }
        AppUtils.showAlert(this, null, ServerError.getMessage(this, errorConverted.getMessage()));
    }

    private void loadSettings() {
        new AsyncTask() {
            private Exception error;
            private boolean loadedValue = false;
            ProgressDialog progressDialog = ProgressDialog.show(AccountSettingsActivity.this, "", AccountSettingsActivity.this.getString(AppStrings.please_wait), true);

            private Void runInBackground(Void... voids) {
                CrashLogger.logValue("asyncTask", 300);
                try {
                    PreferenceStorage storage = new PreferenceStorage(AccountSettingsActivity.this);
                    this.loadedValue = NetAccountApi.getInstance().getMailingSubscriptionStatus(AccountSettingsActivity.this, storage.getAccountToken());
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.error = e;
                    return null;
                }
            }

            private void handleResult(Void result) {
                CrashLogger.logValue("asyncTask", 301);
                try {
                    this.progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On a load error neither remoteEnabled nor the switch is changed.
                if (this.error != null) {
                    AccountSettingsActivity.this.showError(this.error);
                    return;
                }

                // Both the cached value and the switch are set, so leaving without touching the
                // switch closes the screen without a network call.
                AccountSettingsActivity.this.remoteEnabled = this.loadedValue;
                AccountSettingsActivity.this.toggleSwitch.setChecked(this.loadedValue);
            }

            @Override
            protected Object doInBackground(Object[] objArr) {
                return runInBackground((Void[]) objArr);
            }

            @Override
            protected void onPostExecute(Object obj) {
                handleResult((Void) obj);
            }
        }.execute(new Void[0]);
    }

    private void applySetting(final boolean enabled) {
        new AsyncTask() {
            private Exception error;
            ProgressDialog progressDialog = ProgressDialog.show(AccountSettingsActivity.this, "", AccountSettingsActivity.this.getString(AppStrings.please_wait), true);

            private Void runInBackground(Void... voids) {
                try {
                    PreferenceStorage storage = new PreferenceStorage(AccountSettingsActivity.this);
                    NetAccountApi.getInstance().setMailingSubscriptionStatus(AccountSettingsActivity.this, storage.getAccountToken(), enabled);
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.error = e;
                    return null;
                }
            }

            private void handleResult(Void result) {
                try {
                    this.progressDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (this.error != null) {
                    // Unknown-host, connection, authentication and document-not-found errors are
                    // dropped without an alert. In every error case the screen stays open, and
                    // because remoteEnabled still differs from the switch, the next Up retries the
                    // save.
                    if (!(this.error.getClass().equals(UnknownHostException.class) || this.error.getClass().equals(ConnectException.class) || ServerError.isAuthError(this.error.getMessage()) || ServerError.isDocumentNotFound(this.error.getMessage()))) {
                        AccountSettingsActivity.this.showError(this.error);
                    }
                    return;
                }
                // Closes only after the server accepted the value.
                AccountSettingsActivity.this.finish();
            }

            @Override
            protected Object doInBackground(Object[] objArr) {
                return runInBackground((Void[]) objArr);
            }

            @Override
            protected void onPostExecute(Object obj) {
                handleResult((Void) obj);
            }
        }.execute(new Void[0]);
    }

    @Override
    public boolean onSupportNavigateUp() {
        Log.d("AccountSettingsActivity", "onSupportNavigateUp");
        // For example, if the server reported true and the user turns the switch off, true differs
        // from false, so false is sent. Switching off and back on sends nothing.
        if (this.remoteEnabled != this.toggleSwitch.isChecked()) {
            applySetting(this.toggleSwitch.isChecked());
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.account_settings);
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.account_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toggleSwitch = (SwitchMaterial) findViewById(IdResources.mailing_switch);
        loadSettings();
    }
}
