/*
 * Collects an email and a password typed twice, checks them on the device, then calls
 * NetAccountApi.createNativeAccount on a background AsyncTask while a progress dialog is shown.
 * The checks run in order and stop at the first failure with an alert. When the task ends,
 * onPostExecute closes the dialog and either turns the exception message into a ServerError text
 * or shows a success dialog whose OK button calls finishEditing and returnToSettings. Only the
 * buttonCreateAccount click starts this.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.cycle.ServerError;
import app.data.model.NetAccountApi;
import dialog.AlertDialogBuilder;
import app.format.AppUtils;
import app.format.CrashLogger;
import app.format.EmailUtils;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

public class PasswordChangeFragment extends BaseFragment implements View.OnClickListener {

  private EditText emailEdit;

  private EditText newPasswordEdit;

  private EditText confirmPasswordEdit;

  private void changePassword() {
    // The email is checked as typed, while both password fields are trimmed first.
    final String email = emailEdit.getText().toString();
    if (!EmailUtils.isValidEmail(email)) {
      AppUtils.showAlert(getContext(), null, getString(AppStrings.err_invalid_email_address));
      return;
    }
    final String password = newPasswordEdit.getText().toString().trim();
    final String confirmPassword = confirmPasswordEdit.getText().toString().trim();
    // A password made only of spaces is empty after trimming and stops here.
    if (password.length() == 0) {
      AppUtils.showAlert(getContext(), null, getString(AppStrings.empty_password_message));
      return;
    }
    if (!password.equals(confirmPassword)) {
      AppUtils.showAlert(getContext(), null, getString(AppStrings.msgInvalidPasswordConfirmation));
      return;
    }
    // Shown before the task starts; onPostExecute is the only place that closes it.
    final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "",
        getString(AppStrings.wait_action), true);

    new AsyncTask<Void, Void, Void>() {

      // Set on the background thread and read in onPostExecute; null means the call returned
      // normally.
      private Exception error;

      @Override
      protected Void doInBackground(Void... arg0) {
        CrashLogger.logValue("asyncTask", 100);
        try {
          // Any exception is caught and stored, so its message is what picks the error text shown
          // later.
          NetAccountApi.getInstance().createNativeAccount(getContext(), email, password);
        } catch (Exception e) {
          e.printStackTrace();
          error = e;
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        CrashLogger.logValue("asyncTask", 101);
        try {
          // Kept in its own try so that a failure closing the dialog does not stop the result
          // handling below.
          progressDialog.cancel();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // No context means the fragment is no longer attached, so no dialog can be shown.
        if (getContext() == null) {
          return;
        }
        if (error != null) {
          // The email is passed as a format argument for the server error text.
          String[] messageArgs = {email};
          String errorMessage = ServerError.getMessageWithArgs(getContext(),
              error.getMessage(), messageArgs);
          String warningMessage = null;
          // Only PASSWORD_NOT_SECURE adds a warning title; other or unknown error names show the
          // message with a null title.
          ServerError serverError = ServerError.fromName(error.getMessage());
          if (serverError != null) {
            if (serverError.equals(ServerError.PASSWORD_NOT_SECURE)) {
              warningMessage = getString(AppStrings.warning_password_not_secure);
            }
          }
          AppUtils.showAlert(getContext(), warningMessage, errorMessage);
        } else {
          AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
          builder.setTitle(AppStrings.success);
          builder.setMessage(
              getString(AppStrings.msgCodeSent) + "\r\n" + "\r\n" + getString(AppStrings.msgCheckEmail)
                  + "\r\n" + "\r\n" + getString(
                  AppStrings.use_confirmed_email));
          // Cannot be cancelled, so OK is the only way to close it, and that also leaves the
          // screen.
          builder.setCancelable(false);
          builder.setPositiveButton(AppStrings.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              finishEditing();
              returnToSettings();
            }
          });
          builder.show();
        }
      }

    }.execute();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == IdResources.buttonCreateAccount) {
      changePassword();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.password_change_fragment, container, false);
    setHasOptionsMenu(true);

    rootView = view;

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    view.findViewById(IdResources.main_layout)
        .setBackgroundColor(getResources().getColor(ColorResources.background));

    Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
    toolbar.setTitle(AppStrings.create_account_title);
    getBaseActivity().setSupportActionBar(toolbar);
    ActionBar actionBar = getBaseActivity().getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);

    emailEdit = (EditText) view.findViewById(IdResources.email_edit);
    newPasswordEdit = (EditText) view.findViewById(IdResources.password_edit);
    confirmPasswordEdit = (EditText) view.findViewById(IdResources.confirm_password_edit);
    view.findViewById(IdResources.buttonCreateAccount).setOnClickListener(this);
  }

}
