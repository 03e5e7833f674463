/*
 * Backs up the active profiles to a server under an email address. saveBackup checks the email,
 * stores it in the settings, exports the profiles to XML and uploads them in an AsyncTask. It then
 * shows either the returned backup code or the error message in a dialog whose OK button leaves
 * the screen. The save button stays disabled while the email field is empty.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import app.cycle.Settings2;
import app.cycle.UserProfile;
import app.format.CrashLogger;
import app.format.EmailUtils;
import app.backup.BackupClient;
import app.seltevex.XmlExporter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Date;
import java.util.List;

public class ServerBackupFragment extends BaseFragment {
    private EditText nameInput;
    private Button saveButton;

    /**
     * The steps run in order and each can stop the save. An invalid email shows an alert and
     * changes nothing. A valid email is saved to the settings even if the following entry count
     * turns out to be zero, in which case only a "no data" toast is shown and nothing is uploaded.
     */
    public void saveBackup() {
        Settings2 settings = getModel().getSettings();
        String email = nameInput.getText().toString();

        if (!EmailUtils.isValidEmail(email)) {
            app.format.AppUtils.showAlert(getContext(), null, getString(com.dorsanex.AppStrings.invalid_email));
            return;
        }
        settings.setEmail(email);
        getModel().setSettings(settings, false);
        // Declared final because the anonymous task below uses it in doInBackground.
        final List<UserProfile> profileList = getModel().getActiveProfilesWithKeys();
        int xmlCount = 0;
        for (UserProfile profile : profileList) {
            xmlCount += profile.getExtraEntries().size();
        }
        if (xmlCount == 0) {
            Toast toast = Toast.makeText(getContext(), com.dorsanex.AppStrings.no_data_to_backup, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        AsyncTask<Void, Void, Void> backupTask = new AsyncTask<Void, Void, Void>() {
            // Created when the task object is built, on the thread that calls saveBackup.
            ProgressDialog progress = new ProgressDialog(getContext());
            // Written in doInBackground and read in onPostExecute. AsyncTask makes writes done in
            // doInBackground visible in onPostExecute.
            private Exception error;
            private String result;

            protected void onPreExecute() {
                CrashLogger.logValue("asyncTask", 24);
                progress.setMessage(getString(com.dorsanex.AppStrings.progress_message));
                progress.setIndeterminate(true);
                progress.show();
            }

            protected Void doInBackground(Void... params) {
                CrashLogger.logValue("asyncTask", 25);
                try {
                    String backup = XmlExporter.exportCyleVia(profileList);
                    // Uses the outer settings object's email. The returned string is shown to the
                    // user as the backup code. If the upload throws, the settings update below is
                    // skipped.
                    result = BackupClient.getInstance().uploadBackup(getContext(), settings.getEmail(), backup);
                    // Reads the settings again instead of reusing the outer object, and records
                    // the current date through setFirstLaunch only after a successful upload.
                    Settings2 settings = getModel().getSettings();
                    settings.setFirstLaunch(new Date());
                    getModel().setSettings(settings, false);
                } catch (Exception e) {
                    error = e;
                }
                return null;
            }

            protected void onPostExecute(Void params) {
                CrashLogger.logValue("asyncTask", 26);
                try {
                    progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the fragment was detached while the upload ran, no dialog is shown.
                if (getContext() == null) {
                    return;
                }
                String message;
                if (error != null) {
                    message = error.getMessage();
                } else {
                    // Three lines: the completion text, the code label followed by the server's
                    // result, and a hint.
                    message = getString(com.dorsanex.AppStrings.backup_completed) + "\n" +
                            getString(com.dorsanex.AppStrings.backup_code) + " " + result + "\n" +
                            getString(com.dorsanex.AppStrings.backup_code_hint);
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
                builder.setMessage(message);
                builder.setPositiveButton(getString(com.dorsanex.AppStrings.ok), new DialogInterface.OnClickListener() {
                    // The same handler closes the screen after both a success and an error.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        ServerBackupFragment.this.hideKeyboard();
                        ServerBackupFragment.this.navigateBack();
                    }
                });
                builder.setIcon(com.dorsanex.ColorIds.dialog_accent);
                builder.show();
            }
        };

        backupTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(com.dorsanex.LayoutIds.fragment_server_backup, container, false);
        setHasOptionsMenu(true);
        rootView = fragmentView;
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(com.dorsanex.IdResources.background_layout).setBackgroundColor(getResources().getColor(com.dorsanex.ColorResources.screen_background));

        final Toolbar toolbar = (Toolbar) view.findViewById(com.dorsanex.IdResources.toolbar);
        toolbar.setTitle(com.dorsanex.AppStrings.backup_to_server);
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Settings2 settings = getModel().getSettings();
        saveButton = (Button) view.findViewById(com.dorsanex.IdResources.backup_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBackup();
            }
        });
        nameInput = (EditText) view.findViewById(com.dorsanex.IdResources.email_input);
        nameInput.setText(settings.getEmail());

        // Sets the starting state. The watcher is added after setText, so prefilling does not fire
        // it, and later edits keep the button in sync.
        if (settings.getEmail() == null || settings.getEmail().length() == 0) {
            saveButton.setEnabled(false);
        }
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only checks for emptiness. Email validation waits until saveBackup runs.
                if (s.length() == 0) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }
            }
        });
    }

}
