/*
 * Asks the server to recover the password for an email address passed in through the launching
 * intent's "email" extra. The recover button starts an AsyncTask that calls
 * NetAccountClient.recoverPassword. The task returns an empty string on success and an error text
 * otherwise, and onPostExecute chooses the dialog from that. On success the server's reply is
 * appended to the confirmation, and OK ends the activity with RESULT_OK.
 */
package com.dorsanex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import account.NetAccountClient;

import dialog.AlertDialogBuilder;

import model.ErrorMessages;

import util.DialogUtil;

public class AccountRecoverPasswordActivity extends GenericAppCompatActivity implements View.OnClickListener {

  /**
   * Set once in onCreate from the intent extra and read by the background task; it is null when
   * the caller passed none.
   */
  private String email;

  private void recoverPassword() {
    new AsyncTask<Void, Void, String>() {
      // Created as a field initializer of the anonymous task, so the dialog appears as soon as the
      // task is constructed, before execute is called.
      ProgressDialog progress = ProgressDialog.show(AccountRecoverPasswordActivity.this, "", getString(R.string.please_wait), true);
      // The server's reply, written in doInBackground and appended on a new line after the success
      // message.
      String result;

      @Override
      protected String doInBackground(Void... voids) {
        try {
          NetAccountClient client = NetAccountClient.getInstance();
          result = client.recoverPassword(AccountRecoverPasswordActivity.this, email);
          return "";
        } catch (Exception e) {
          e.printStackTrace();
          // The message, or the exception's description when the message is null, so
          // onPostExecute always gets a non-empty error.
          return e.getMessage() != null ? e.getMessage() : e.toString();
        }
      }

      @Override
      protected void onPostExecute(String error) {
        try {
          progress.cancel();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // An empty string means success; any other text is handed to ErrorMessages.translate as it
        // is.
        if (error.length() > 0) {
          final String msg = ErrorMessages.translate(AccountRecoverPasswordActivity.this, error);
          DialogUtil.showMessage(AccountRecoverPasswordActivity.this, null, msg);
        } else {
          hideKeyboard();
          AlertDialogBuilder alert = new AlertDialogBuilder(AccountRecoverPasswordActivity.this);
          alert.setTitle(R.string.recover_password);
          alert.setMessage(getString(R.string.password_recovered)
              .concat(System.lineSeparator())
              .concat(result));
          alert.setCancelable(false);
          alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Tells the starting activity that the recovery request went through, then closes.
              setResult(RESULT_OK);
              finish();
            }
          });
          alert.show();
        }
      }
    }.execute();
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
  public void onClick(View view) {
    if (view.getId() == R.id.recover_password_button) {
      recoverPassword();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_recover_password);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.recover_password_title);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button

    Intent intent = getIntent();
    email = intent.getStringExtra("email");

    // The email line below is built as HTML so the address itself is shown in bold after the
    // localized label.
    findViewById(R.id.recover_password_button).setOnClickListener(this);
    ((TextView) findViewById(R.id.recover_password_email)).setText(Html.fromHtml(getString(R.string.email)
        .concat(": <b>")
        .concat(email)
        .concat("</b>")));
  }
}
