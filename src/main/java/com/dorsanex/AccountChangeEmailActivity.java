/*
 * Lets a signed-in user change the account's email address. A click on the change button validates
 * the password and new-address fields and asks for confirmation. Then changeEmail makes the server
 * call through NetAccountClient on an AsyncTask while a progress dialog blocks the screen. A
 * failure becomes a translated error dialog via showChangeError, and a success shows a dialog
 * whose OK button closes the activity. onCreate also reads the session's account type and, for
 * non-native accounts, hides the password section and lists the social login steps instead.
 */
package com.dorsanex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.proactiveapp.netaccount.PaaNetAccountServerException;

import java.net.UnknownHostException;

import account.NetAccountClient;

import dialog.AlertDialogBuilder;

import model.AccountType;
import model.ErrorMessages;

import session.SessionInfo;

import util.DialogUtil;
import util.EmailValidator;

/**
 * Registered as the click listener of the change-email button only, and onClick filters by view
 * id, so other views routed here are ignored.
 */
public class AccountChangeEmailActivity extends GenericAppCompatActivity implements View.OnClickListener {

  private TextView accountLabel;
  private TextInputEditText passwordField;
  private TextInputEditText emailField;
  private TextInputLayout passwordLayout;
  private TextInputLayout emailLayout;

  /**
   * Rereads both fields, trimmed, on the UI thread and captures them as finals, so the background
   * task never touches views; the account name is taken from SessionInfo at call time.
   */
  private void changeEmail() {
    final String password = passwordField.getText().toString().trim();
    final String newEmail = emailField.getText().toString().trim();

    SessionInfo sessionInfo = new SessionInfo(this);
    final String account = sessionInfo.getAccountName();

    // Indeterminate and not cancelable by the user; it stays up from before the task starts until
    // onPostExecute, which blocks a second submission while the request runs.
    final ProgressDialog progress = ProgressDialog.show(AccountChangeEmailActivity.this, "", getString(R.string.please_wait), true);
    new AsyncTask<Void, Void, Void>() {
      // Written on the background thread and read in onPostExecute, where AsyncTask makes the
      // write visible; null means the change went through.
      Exception error;

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          SessionInfo sessionInfo = new SessionInfo(AccountChangeEmailActivity.this);
          // Runs off the UI thread; any exception, network failures included, is caught and stored
          // instead of escaping the task.
          NetAccountClient.getInstance().changeEmail(
              AccountChangeEmailActivity.this,
              account,
              password,
              newEmail);
        } catch (Exception e) {
          e.printStackTrace();
          error = e;
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        try {
          // Guarded so a failure to dismiss, for example when the activity's window is already
          // gone, doesn't skip the result handling below.
          progress.cancel();
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (error != null) {
          // The new address is passed as the message argument so the translated error text can
          // include it.
          showChangeError(error, new String[] { newEmail });
        } else {
          hideKeyboard();
          AlertDialogBuilder alert = new AlertDialogBuilder(AccountChangeEmailActivity.this);
          alert.setTitle(R.string.change_email);
          alert.setMessage(getString(R.string.email_changed));
          // Not cancelable, so OK is the only way out, and it finishes the activity.
          alert.setCancelable(false);
          alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              finish();
            }
          });
          alert.show();
        }
      }
    }.execute();
  }

  /**
   * Uses an exact class comparison, so only a plain UnknownHostException, not a subclass, is
   * swapped for a server exception carrying CHECK_INTERNET; that way it goes through the same
   * code-to-message path as server errors. Every message is parsed for a code and translated with
   * params filling the placeholders.
   */
  private void showChangeError(Exception error, String[] params) {
    if (error.getClass().equals(UnknownHostException.class)) {
      error = new PaaNetAccountServerException("CHECK_INTERNET");
    }
    String message = ErrorMessages.translateWithArgs(this, ErrorMessages.parseCode(error.getMessage()), params);
    DialogUtil.showMessage(this, null, message);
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

  /**
   * Checks run in order and stop at the first failure: empty password, then empty email, then a
   * malformed email. Each passed check clears its layout's error so a stale message doesn't
   * linger; for example, a blank password with a valid email marks only the password field.
   */
  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.change_email_button) {
      String password = passwordField.getText().toString().trim();
      String newEmail = emailField.getText().toString().trim();
      if (password.isEmpty()) {
        passwordLayout.setError(getString(R.string.password_required));
        return;
      }
      passwordLayout.setError(null);
      if (newEmail.isEmpty()) {
        emailLayout.setError(getString(R.string.new_email_required));
        return;
      }
      emailLayout.setError(null);
      if (!EmailValidator.isValid(newEmail)) {
        emailLayout.setError(getString(R.string.invalid_email));
        return;
      }
      emailLayout.setError(null);

      // Nothing is sent until the user confirms; the no button does nothing beyond closing the
      // dialog.
      String msg = getString(R.string.change_email_confirmation);
      AlertDialogBuilder alert = new AlertDialogBuilder(this);
      alert.setMessage(msg);
      alert.setPositiveButton(R.string.yes,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              changeEmail();
            }
          });
      alert.setNegativeButton(R.string.no,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
          });
      alert.show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_change_email);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(getString(R.string.change_email));
    setSupportActionBar(toolbar);
    getSupportActionBar().r(true); // show back button

    accountLabel = (TextView) findViewById(R.id.account_label);
    passwordField = (TextInputEditText) findViewById(R.id.password_edit);
    emailField = (TextInputEditText) findViewById(R.id.new_email_edit);
    passwordLayout = (TextInputLayout) findViewById(R.id.password_layout);
    emailLayout = (TextInputLayout) findViewById(R.id.new_email_layout);
    findViewById(R.id.change_email_button).setOnClickListener(this);

    SessionInfo sessionInfo = new SessionInfo(this);
    // Reads as the localized account word, a colon and a space, then the session's account name.
    accountLabel.setText(
        getString(R.string.account)
            .concat(": ")
            .concat(sessionInfo.getAccountName()));

    // Compares the session's stored type string with the name of the NATIVE constant.
    if (!sessionInfo.getAccountType().equals(AccountType.NATIVE.toString())) {
      // accounts not registered natively
      findViewById(R.id.password_container).setVisibility(View.GONE);
      findViewById(R.id.social_login_info).setVisibility(View.VISIBLE);

      TextView row1 = new TextView(this);
      row1.setText("1. ".concat(getString(R.string.social_login_step_1)));
      TextView row2 = new TextView(this);
      row2.setText("2. ".concat(getString(R.string.social_login_step_2)));

      LinearLayout newEmalLabels = (LinearLayout) findViewById(R.id.social_login_steps);
      newEmalLabels.addView(row1);
      newEmalLabels.addView(row2);
    }
  }
}
