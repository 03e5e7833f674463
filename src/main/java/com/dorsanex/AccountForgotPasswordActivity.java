/*
 * Requests a password reset for an entered email address. The send button's click calls
 * submitPasswordReset, which checks the address format locally and, if it is valid, runs the
 * request in a background AsyncTask behind a progress dialog. The background step reports its
 * outcome as a string: empty for success, an error text otherwise. The main-thread handler then
 * shows either the mapped server error or a non-cancelable confirmation whose OK button closes the
 * activity.
 */
package com.dorsanex;

import app.cycle.ServerError;
import app.format.AppUtils;
import app.format.CrashLogger;
import app.format.EmailUtils;
import app.data.model.NetAccountApi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.proactiveapp.netaccount.PaaNetAccountServerException;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AccountForgotPasswordActivity extends GenericAppCompatActivity implements View.OnClickListener {
    private EditText emailField;

    private void submitPasswordReset() {
        // Not trimmed, so isValidEmail and the server both see the address exactly as typed.
        final String email = this.emailField.getText().toString();
        if (!EmailUtils.isValidEmail(email)) {
            AppUtils.showAlert(this, null, getString(AppStrings.invalid_email));
        } else {
            new AsyncTask() {
                // Created as the task object is built on the main thread, so the dialog appears
                // before the request starts.
                ProgressDialog progressDialog = ProgressDialog.show(AccountForgotPasswordActivity.this, "", AccountForgotPasswordActivity.this.getString(AppStrings.sending_request), true);

                // Returns "" on success. On failure it returns the exception's message, or its
                // toString when the message is null, so the handler only has to test the length.
                private String runInBackground(Void... voids) {
                    CrashLogger.logValue("asyncTask", 124);
                    try {
                        NetAccountApi.getInstance().requestPasswordReset(AccountForgotPasswordActivity.this, email);
                        return "";
                    } catch (Exception e) {
                        e.printStackTrace();
                        return e.getMessage() != null ? e.getMessage() : e.toString();
                    }
                }

                private void handleResult(String s) {
                    CrashLogger.logValue("asyncTask", 125);
                    try {
                        // Wrapped so that a failure to dismiss the dialog never prevents the
                        // outcome from being shown.
                        this.progressDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (s.length() > 0) {
                        // The screen stays open after an error so the address can be corrected and
                        // sent again.
                        AppUtils.showAlert(AccountForgotPasswordActivity.this, null, ServerError.getMessage(AccountForgotPasswordActivity.this, s));
                        return;
                    }
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AccountForgotPasswordActivity.this);
                    builder.setTitle(AppStrings.password_reset_title);
                    builder.setMessage(AppStrings.password_reset_message);
                    // Not cancelable, so OK is the only way out. OK hides the keyboard and then
                    // closes the screen.
                    builder.setCancelable(false);
                    builder.setPositiveButton(AppStrings.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AccountForgotPasswordActivity.this.hideKeyboard();
                            AccountForgotPasswordActivity.this.finish();
                        }
                    });
                    builder.show();
                }

                @Override
                protected Object doInBackground(Object[] objArr) {
                    return runInBackground((Void[]) objArr);
                }

                @Override
                protected void onPostExecute(Object obj) {
                    handleResult((String) obj);
                }
            }.execute(new Void[0]);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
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
        if (v.getId() == IdResources.send_reset_button) {
            submitPasswordReset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.account_forgot_password);
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(getString(AppStrings.forgot_password));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.emailField = (EditText) findViewById(IdResources.reset_email);
        findViewById(IdResources.send_reset_button).setOnClickListener(this);
    }
}
