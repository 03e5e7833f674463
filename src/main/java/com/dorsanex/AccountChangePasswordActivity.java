/*
 * Lets a signed-in user set a new password. onCreate binds the two fields and wires the button to
 * onClick, which calls submitPasswordChange. That method validates the input on the main thread,
 * then an AsyncTask sends the password with the stored account token on a background thread while
 * a progress dialog is shown. The main-thread result handler closes the dialog and then either
 * shows the server error or confirms the change and closes the screen.
 */
package com.dorsanex;

import app.cycle.ServerError;
import app.data.PreferenceStorage;
import app.format.AppUtils;
import app.format.CrashLogger;
import app.data.model.NetAccountApi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

public class AccountChangePasswordActivity extends GenericAppCompatActivity implements View.OnClickListener {
    private EditText confirmPasswordField;
    private EditText newPasswordField;

    private void submitPasswordChange() {
        // Both fields are trimmed, so surrounding spaces never reach the server, and a field
        // holding only spaces counts as empty.
        final String password = this.newPasswordField.getText().toString().trim();
        String confirmPassword = this.confirmPasswordField.getText().toString().trim();
        if (password.length() == 0) {
            AppUtils.showAlert(this, null, getString(AppStrings.enter_password));
        } else if (!password.equals(confirmPassword)) {
            AppUtils.showAlert(this, null, getString(AppStrings.passwords_do_not_match));
        } else {
            // A raw AsyncTask. The typed helpers runInBackground and handleResult are reached
            // through the untyped doInBackground and onPostExecute overrides, which cast their
            // arguments.
            new AsyncTask() {
                // Set only when the background call throws, then read in handleResult. A null
                // value at that point means the change succeeded.
                private Exception error;
                // Initialised when the task object is built on the main thread, so the dialog is
                // already showing before execute starts the background step.
                ProgressDialog progressDialog = ProgressDialog.show(AccountChangePasswordActivity.this, "", AccountChangePasswordActivity.this.getString(AppStrings.changing_password), true);

                private Void runInBackground(Void... params) {
                    // Logs one value as the background step starts and the next value when the
                    // result is handled, the same pairing the other account screens use with their
                    // own numbers.
                    CrashLogger.logValue("asyncTask", 128);
                    try {
                        PreferenceStorage storage = new PreferenceStorage(AccountChangePasswordActivity.this);
                        // the session stays valid: the token is kept, not replaced by the password
                        NetAccountApi.getInstance().changeNativePassword(AccountChangePasswordActivity.this, storage.getAccountToken(), password);
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.error = e;
                        return null;
                    }
                }

                private void handleResult(Void result) {
                    CrashLogger.logValue("asyncTask", 129);
                    try {
                        // Wrapped so that a failure to dismiss the dialog never prevents the
                        // outcome from being shown.
                        this.progressDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (this.error != null) {
                        // The exception message is passed to ServerError.getMessage to obtain
                        // user-facing text, shown as a long, centred toast. The screen stays open
                        // so the user can retry.
                        Toast toast = Toast.makeText(AccountChangePasswordActivity.this, ServerError.getMessage(AccountChangePasswordActivity.this, this.error.getMessage()), 1);
                        toast.setGravity(17, 0, 0);
                        toast.show();
                        return;
                    }
                    Toast toast2 = Toast.makeText(AccountChangePasswordActivity.this, AccountChangePasswordActivity.this.getString(AppStrings.password_changed), 1);
                    toast2.setGravity(17, 0, 0);
                    toast2.show();
                    // The keyboard is hidden before finish, while the activity's window still
                    // exists.
                    AccountChangePasswordActivity.this.hideKeyboard();
                    AccountChangePasswordActivity.this.finish();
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
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up leaves without saving; whatever was typed is discarded without a prompt.
        hideKeyboard();
        finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdResources.change_password_button) {
            submitPasswordChange();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.account_change_password);
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(getString(AppStrings.change_password));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.newPasswordField = (EditText) findViewById(IdResources.new_password);
        this.confirmPasswordField = (EditText) findViewById(IdResources.confirm_new_password);
        findViewById(IdResources.change_password_button).setOnClickListener(this);
    }
}
