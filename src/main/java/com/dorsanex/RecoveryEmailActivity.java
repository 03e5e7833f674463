/*
 * Shows, sets and removes the recovery email of the signed-in account. onCreate wires the submit
 * button and calls loadRecoveryEmail, whose AsyncTask fetches an AccountEmailInfo for the
 * session's account id. updateView then either leaves the field open for entry or locks it and
 * shows a verified or unverified status. The shared recoveryEmail field also drives
 * onCreateOptionsMenu, which offers the recovery-email menu group only once an address is set.
 * Submitting and removing both go through NetAccountClient.setRecoveryEmail on background tasks;
 * failures go to showError, and a success dialog's OK finishes the activity.
 */
package com.dorsanex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.proactiveapp.netaccount.PaaNetAccountServerException;

import java.net.UnknownHostException;

import account.AccountEmailInfo;
import account.NetAccountClient;

import dialog.AlertDialogBuilder;

import model.ErrorMessages;

import session.SessionInfo;

import util.DialogUtil;
import util.EmailValidator;

public class RecoveryEmailActivity extends GenericAppCompatActivity {

  private TextInputEditText emailField;
  private TextInputLayout emailLayout;
  private LinearLayout statusPanel;
  private ImageView statusIcon;
  private TextView warningText;
  private Button verifyButton;
  /**
   * Null until loadRecoveryEmail succeeds; it stays null after a failed load, which leaves the
   * screen in its entry state.
   */
  private AccountEmailInfo recoveryEmail;

  /**
   * Only an exception of exactly class UnknownHostException is replaced by the CHECK_INTERNET
   * server exception. Every message is handed to ErrorMessages.translate unchanged, with no code
   * parsing and no arguments.
   */
  private void showError(Exception e) {
    String msg;
    if (e.getClass().equals(UnknownHostException.class)) {
      e = new PaaNetAccountServerException("CHECK_INTERNET");
    }
    msg = ErrorMessages.translate(this, e.getMessage());
    DialogUtil.showMessage(this, null, msg);
  }

  private void loadRecoveryEmail() {
    final ProgressDialog progress = ProgressDialog.show(RecoveryEmailActivity.this, "",
        getString(R.string.please_wait), true);

    new AsyncTask<Void, Void, Void>() {
      private Exception error;
      private AccountEmailInfo result;

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          SessionInfo sessionInfo = new SessionInfo(RecoveryEmailActivity.this);
          result = NetAccountClient.getInstance().getRecoveryEmail(
              RecoveryEmailActivity.this,
              sessionInfo.getAccountId());
        } catch (Exception e) {
          // Kept for onPostExecute, which shows it through showError instead of updating the view.
          error = e;
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        try {
          progress.cancel();
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (error != null) {
          showError(error);
        } else {
          // Copied into the activity's field on the UI thread, and only on success, before
          // updateView reads it.
          recoveryEmail = this.result;
          updateView();
        }
      }
    }.execute();
  }

  private void updateView() {
    // A present but empty address counts as not set, the same test onCreateOptionsMenu uses; in
    // that case the entry field keeps its default editable state.
    if (recoveryEmail == null || recoveryEmail.getEmail().isEmpty()) {
      // No recovery email configured yet
      statusPanel.setVisibility(View.GONE);
      warningText.setVisibility(View.GONE);
    } else {
      emailField.setText(recoveryEmail.getEmail());
      // Once an address exists it can't be edited here: the submit button is hidden, and removal
      // goes through the menu.
      emailField.setFocusable(false);
      emailField.setEnabled(false);

      verifyButton.setVisibility(View.GONE);

      // Verified
      if (recoveryEmail.isVerified()) {
        statusIcon.setImageResource(R.drawable.ic_verified);
        // The verified and unverified icons are tinted green and red so the state shows at a
        // glance; the warning text appears only when the address is unverified.
        statusIcon.setColorFilter(ContextCompat.getColor(RecoveryEmailActivity.this, android.R.color.holo_green_dark));
        warningText.setVisibility(View.GONE);
      } else {
        statusIcon.setImageResource(R.drawable.ic_not_verified);
        statusIcon.setColorFilter(ContextCompat.getColor(RecoveryEmailActivity.this, android.R.color.holo_red_dark));
        warningText.setVisibility(View.VISIBLE);
      }
      statusPanel.setVisibility(View.VISIBLE);
    }

    // The menu may have been built while recoveryEmail was still null, so this rebuilds it to show
    // or hide the recovery-email group.
    invalidateOptionsMenu();
  }

  /**
   * Runs from the delete confirmation. It sends an empty address for the session's account id; on
   * success it shows the removed message, and OK finishes the activity.
   */
  private void resendVerification() {
    final ProgressDialog progress = ProgressDialog.show(RecoveryEmailActivity.this, "",
        getString(R.string.please_wait), true);

    new AsyncTask<Void, Void, Void>() {
      private Exception error;

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          SessionInfo sessionInfo = new SessionInfo(RecoveryEmailActivity.this);
          NetAccountClient.getInstance().setRecoveryEmail(
              RecoveryEmailActivity.this,
              sessionInfo.getAccountId(), "");
        } catch (Exception e) {
          error = e;
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        try {
          progress.cancel();
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (error != null) {
          showError(error);
        } else {
          hideKeyboard();
          AlertDialogBuilder alert = new AlertDialogBuilder(RecoveryEmailActivity.this);
          alert.setTitle(R.string.recovery_email);
          alert.setMessage(getString(R.string.recovery_email_removed));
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
   * Sends the address as typed, after onCreate's checks, for the session's account id; on success
   * it shows the saved message, and OK finishes the activity.
   */
  private void submitRecoveryEmail(String email) {
    final ProgressDialog progress = ProgressDialog.show(RecoveryEmailActivity.this, "",
        getString(R.string.please_wait), true);

    new AsyncTask<Void, Void, Void>() {
      private Exception error;

      @Override
      protected Void doInBackground(Void... voids) {
        try {
          SessionInfo sessionInfo = new SessionInfo(RecoveryEmailActivity.this);
          NetAccountClient.getInstance().setRecoveryEmail(
              RecoveryEmailActivity.this,
              sessionInfo.getAccountId(), email);
        } catch (Exception e) {
          error = e;
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        try {
          progress.cancel();
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (error != null) {
          showError(error);
        } else {
          hideKeyboard();
          AlertDialogBuilder alert = new AlertDialogBuilder(RecoveryEmailActivity.this);
          alert.setTitle(R.string.recovery_email);
          alert.setMessage(getString(R.string.recovery_email_saved));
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

  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recovery_email);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.recovery_email);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button

    emailField = (TextInputEditText) findViewById(R.id.recovery_email_edit);
    emailLayout = (TextInputLayout) findViewById(R.id.recovery_email_layout);
    statusPanel = (LinearLayout) findViewById(R.id.recovery_email_status);
    statusIcon = (ImageView) findViewById(R.id.recovery_email_status_icon);
    warningText = (TextView) findViewById(R.id.recovery_email_warning);
    verifyButton = (Button) findViewById(R.id.recovery_email_submit);

    verifyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String email = emailField.getText().toString();

        // Empty comes first, then format; each passed check clears the error from an earlier
        // attempt before the next check can set its own.
        if (email.isEmpty()) {
          emailLayout.setError(getString(R.string.recovery_email_required));
          return;
        }

        emailLayout.setError(null);

        if (!EmailValidator.isValid(email)) {
          emailLayout.setError(getString(R.string.recovery_email_invalid));
          return;
        }

        emailLayout.setError(null);

        // Submit the recovery email to the server
        submitRecoveryEmail(email);
      }
    });

    // Runs after every view is bound, because updateView writes to those fields when the task
    // completes.
    loadRecoveryEmail();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_recovery_email, menu);
    // extra_group is always hidden on this screen.
    menu.setGroupVisible(R.id.extra_group, false);

    // Show this group only if a recovery email is set
    if (recoveryEmail != null && !recoveryEmail.getEmail().isEmpty()) {
      menu.setGroupVisible(R.id.recovery_email_group, true);
    } else {
      menu.setGroupVisible(R.id.recovery_email_group, false);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_delete) {
      AlertDialogBuilder alert = new AlertDialogBuilder(this);
      // Confirming runs resendVerification, which removes the address; no only dismisses the
      // dialog.
      alert.setMessage(R.string.remove_recovery_email_confirmation);
      alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          resendVerification();
        }
      });
      alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      alert.show();
    }

    return super.onOptionsItemSelected(item);
  }
}
