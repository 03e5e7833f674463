/*
 * Restores saved data from a backup identified by an email address. The email field is prefilled
 * from stored settings, and the restore button stays disabled while the field is empty. Pressing
 * the button calls performRestore, which validates the address, shows a blocking progress dialog
 * and runs the restore on a background thread. When the restore ends, it cancels the dialog, shows
 * the outcome as a centered toast and closes the fragment. The input field is assigned in
 * onViewCreated, so performRestore relies on that having run first.
 */
package app.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.backup.BackupClient;
import app.cycle.Settings2;
import app.format.AppUtils;
import app.format.CrashLogger;
import app.format.EmailUtils;

import com.proactiveapp.netbackup.BackupNotFoundException;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

public class BackupRestoreFragment2 extends BaseFragment {

  private EditText input;
  private Button saveButton;

  /**
   * An invalid address stops here with an alert, and no dialog or task is started. Otherwise the
   * string chosen in the background becomes the toast text: the success message by default,
   * replaced by a not-found or generic error message when the restore throws.
   */
  public void performRestore() {
    final String email = input.getText().toString();
    if (!EmailUtils.isValidEmail(email)) {
      AppUtils.showAlert(getContext(), null, getString(AppStrings.invalid_email));
      return;
    }
    // The progress dialog is indeterminate and is cancelled in onPostExecute whatever the outcome.
    ProgressDialog dialog = ProgressDialog.show(getContext(), "", getString(AppStrings.please_wait), true);
    // The application context is captured up front so the background work and the toast do not use
    // the fragment's own context.
    final android.content.Context appContext = getContext().getApplicationContext();

    new AsyncTask<Void, Void, String>() {

      @Override
      protected String doInBackground(Void... voids) {
        CrashLogger.logValue("asyncTask", 122);
        // Starts as the success message, and only an exception from restore replaces it.
        String result = appContext.getString(AppStrings.restore_successful);
        try {
          BackupClient.getInstance().restore(appContext, email);
        } catch (Exception e) {
          e.printStackTrace();
          // A missing backup gets its own message; any other exception falls back to the generic
          // error text.
          if (e instanceof BackupNotFoundException)
            result = appContext.getString(AppStrings.backup_not_found);
          else
            result = appContext.getString(AppStrings.error);
        }
        return result;
      }

      @Override
      protected void onPostExecute(String result) {
        CrashLogger.logValue("asyncTask", 123);
        try {
          // Cancelling is wrapped so an exception here cannot stop the toast and closeFragment
          // from running.
          dialog.cancel();
        } catch (Exception e) {
          e.printStackTrace();
        }
        Toast toast = Toast.makeText(appContext, result, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // The fragment closes after every restore attempt, whether it succeeded or not.
        closeFragment();
      }

    }.execute();

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.fragment_restore, container, false);
    setHasOptionsMenu(true);
    rootView = view;
    return view;
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    v.findViewById(IdResources.status_bar_background).setBackgroundColor(getResources().getColor(ColorResources.blue_status_bar_color));
    Toolbar toolbar = v.findViewById(IdResources.toolbar);
    toolbar.setTitle(AppStrings.restore_data);
    getAppCompatActivity().setSupportActionBar(toolbar);
    getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    input = (EditText) v.findViewById(IdResources.email);
    saveButton = (Button) v.findViewById(IdResources.restore_button);
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        performRestore();
      }
    });

    Settings2 settings = getCalendarModel().getSettings();
    // The button is disabled up front when the stored email is null or empty. This matches the
    // watcher below, which keeps the button enabled exactly when the field has text.
    input.setText(settings.getEmail());
    if (settings.getEmail() == null || settings.getEmail().length() == 0)
      saveButton.setEnabled(false);

    input.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Only emptiness is checked here; the address format is validated later in performRestore.
        if (editable.length() == 0)
          saveButton.setEnabled(false);
        else
          saveButton.setEnabled(true);
      }
    });
  }

}
