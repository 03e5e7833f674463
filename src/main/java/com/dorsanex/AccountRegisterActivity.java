/*
 * Creates a new account from an email address and a password typed twice. submitRegistration
 * checks the email format, then that the trimmed password is non-empty and matches its
 * confirmation. Each failed check shows an alert and stops. Only after all checks pass does an
 * AsyncTask call createNativeAccount in the background behind a progress dialog. On the main
 * thread the handler either shows a mapped error, with a special title for an insecure password,
 * or a non-cancelable success dialog whose OK closes the screen.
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

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class AccountRegisterActivity extends GenericAppCompatActivity implements View.OnClickListener {
    private EditText confirmPasswordField;
    private EditText emailField;
    private EditText passwordField;

    private void submitRegistration() {
        // The email is checked first and is not trimmed. The password checks below run only for an
        // address that passes.
        final String email = this.emailField.getText().toString();
        if (!EmailUtils.isValidEmail(email)) {
            AppUtils.showAlert(this, null, getString(AppStrings.invalid_email));
            return;
        }
        // The passwords are trimmed, so a confirmation that differs only by surrounding spaces
        // still matches.
        final String password = this.passwordField.getText().toString().trim();
        String confirmPassword = this.confirmPasswordField.getText().toString().trim();
        if (password.length() == 0) {
            AppUtils.showAlert(this, null, getString(AppStrings.enter_password));
        } else if (!password.equals(confirmPassword)) {
            AppUtils.showAlert(this, null, getString(AppStrings.passwords_do_not_match));
        } else {
            new AsyncTask() {
                // Set only when the background call throws. A null value in handleResult means the
                // account was created.
                private Exception error;
                ProgressDialog progressDialog = ProgressDialog.show(AccountRegisterActivity.this, "", AccountRegisterActivity.this.getString(AppStrings.registering_account), true);

                private Void runInBackground(Void... params) {
                    // Logs one value when the background step starts and the next value when the
                    // result is handled.
                    CrashLogger.logValue("asyncTask", 134);
                    try {
                        NetAccountApi.getInstance().createNativeAccount(AccountRegisterActivity.this, email, password);
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.error = e;
                        return null;
                    }
                }

                private void handleResult(Void result) {
                    CrashLogger.logValue("asyncTask", 135);
                    try {
                        // Wrapped so that a failure to dismiss the dialog never prevents the
                        // outcome from being shown.
                        this.progressDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (this.error != null) {
                        String str = email;
                        // The email is supplied as a format argument, so the mapped server message
                        // can include the address.
                        String errorMessage = ServerError.getMessageWithArgs(AccountRegisterActivity.this, this.error.getMessage(), new String[]{str});
                        // The null check covers error messages that fromName does not map to a
                        // known ServerError.
                        ServerError serverError = ServerError.fromName(this.error.getMessage());
                        String title = null;
                        // Only PASSWORD_NOT_SECURE gets a title. Every other error is shown with a
                        // null title, and the form stays open for correction.
                        if (serverError != null && serverError.equals(ServerError.PASSWORD_NOT_SECURE)) {
                            title = AccountRegisterActivity.this.getString(AppStrings.password_not_secure);
                        }
                        AppUtils.showAlert(AccountRegisterActivity.this, title, errorMessage);
                        return;
                    }
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(AccountRegisterActivity.this);
                    builder.setTitle(AppStrings.account_title);
                    // Three texts separated by blank lines built from CR LF pairs: the completion
                    // notice, the login hint and the sync hint.
                    builder.setMessage(AccountRegisterActivity.this.getString(AppStrings.registration_complete).concat("\r\n").concat("\r\n").concat(AccountRegisterActivity.this.getString(AppStrings.registration_login_hint)).concat("\r\n").concat("\r\n").concat(AccountRegisterActivity.this.getString(AppStrings.registration_sync_hint)));
                    // Not cancelable, so the only way out is OK, which hides the keyboard and
                    // closes the screen.
                    builder.setCancelable(false);
                    builder.setPositiveButton(AppStrings.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AccountRegisterActivity.this.hideKeyboard();
                            AccountRegisterActivity.this.finish();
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
                    handleResult((Void) obj);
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
        if (v.getId() == IdResources.register_button) {
            submitRegistration();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.account_register);
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.create_account);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.emailField = (EditText) findViewById(IdResources.register_email);
        this.passwordField = (EditText) findViewById(IdResources.register_password);
        this.confirmPasswordField = (EditText) findViewById(IdResources.register_confirm_password);
        findViewById(IdResources.register_button).setOnClickListener(this);
    }
}
