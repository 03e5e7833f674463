/*
 * Restores profile data from a server backup. The user enters an email and password and confirms a
 * warning that data will be replaced. A worker thread then downloads the backup XML, parses it
 * into profiles and passes them to the data store. The thread reports back through a Handler
 * message whose bundle holds a success flag and an optional message; the main thread turns this
 * into a toast and close, or into an error dialog. The restore button is enabled only while the
 * email field is non-empty, and a second button opens BackupRestoreFragment2 through the
 * navigator.
 */
package app.ui;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.proactiveapp.netbackup.BackupNotFoundException;
import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

import app.cycle.Settings2;
import app.format.AppUtils;
import app.format.EmailUtils;
import app.backup.BackupClient;
import app.seltevex.ProfileXmlParser;

import java.util.List;

public class BackupRestoreFragment extends BaseFragment {

    /**
     * Bound in onViewCreated. Read on the main thread when validating, and by the worker thread
     * for the password.
     */
    private EditText emailInput;
    private EditText passwordInput;
    private Button restoreButton;

    /**
     * Shows a new BackupRestoreFragment2 under a fixed tag. No state from this screen is passed to
     * it.
     */
    public void openServerBackupDialog() {
        BackupRestoreFragment2 fragment = new BackupRestoreFragment2();
        getNavigator().showFragment(fragment, "BACKUP_RECOVER_FROM_SERVER_TAG");
    }

    /**
     * The checks run in order: a blocked-restore setting takes priority over a bad email, and the
     * confirm dialog is built only when both checks pass. Nothing is downloaded until the positive
     * button is pressed.
     */
    public void restoreFromServer() {

        // Captured as final here so the worker thread uses the address as it was at click time.
        // The password, by contrast, is read inside the thread.
        final String email = emailInput.getText().toString();

        if (getDataStore().getSettings().isRestoreBlocked()) {

            AppUtils.showAlert(getContext(), null, getString(AppStrings.restoreNotAllowed));

        } else if (!EmailUtils.isValidEmail(email)) {

            AppUtils.showAlert(getContext(), null, getString(AppStrings.invalidEmail));

        } else {

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());

            builder.setTitle(getString(AppStrings.restoreFromServer));

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // These padding values are raw pixels, not density-independent units.
            linearLayout.setPadding(5, 5, 5, 5);

            final TextView view1 = new TextView(getContext());
            linearLayout.addView(view1);
            // Passes a resource id, which TextView resolves to its string.
            view1.setText(AppStrings.replaceDataWarning);

            builder.setView(linearLayout);

            builder.setPositiveButton(AppStrings.restore, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Indeterminate, so it shows no amount of progress. It stays up until the
                    // handler receives the result.
                    final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getString(AppStrings.restoring), true);

                    // Created inside the click callback on the main thread, so handleMessage runs
                    // there and can touch views.
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle messageData = msg.getData();
                            boolean success = messageData.getBoolean("success");
                            String message = messageData.getString("message");
                            // Dismissed before the context check, so the progress dialog closes
                            // even if the fragment has detached.
                            progressDialog.dismiss();
                            // If the fragment has detached, handling stops here: no toast, close
                            // or error dialog follows the result.
                            if (getContext() == null) {
                                return;
                            }
                            if (success) {
                                Toast.makeText(getContext(), AppStrings.restoreCompleted, Toast.LENGTH_SHORT).show();
                                // A successful restore closes this screen.
                                close();
                            } else {

                                // Inflates the error layout with no parent, because it becomes the
                                // dialog's content view.
                                ViewGroup dialogLayout = (ViewGroup) ((LayoutInflater)
                                    getContext().getSystemService("layout_inflater"))
                                    .inflate(LayoutIds.restoreErrorDialog, null);

                                TextView errorMessage = (TextView) dialogLayout.findViewById(IdResources.errorMessageText);
                                // The message is either the backup-not-found string or the
                                // exception's own message, which may be null.
                                errorMessage.setText(message);

                                TextView descriptionMessage = (TextView) dialogLayout.findViewById(IdResources.errorDescriptionText);
                                descriptionMessage.setText(getString(AppStrings.restoreErrorLine1) + "\n"
                                    + getString(AppStrings.restoreErrorLine2));

                                MaterialAlertDialogBuilder errorDialogBuilder = new MaterialAlertDialogBuilder(getContext());
                                errorDialogBuilder.setTitle(AppStrings.error);
                                errorDialogBuilder.setView(dialogLayout);
                                errorDialogBuilder.setNegativeButton(AppStrings.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                });
                                errorDialogBuilder.create().show();
                            }

                        }

                    };

                    // Download, parsing and restore all run off the main thread. Each outcome,
                    // including failure, sends exactly one message.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            try {
                                String password = passwordInput.getText().toString();
                                String xml = BackupClient.getInstance().downloadBackup(getContext(), email, password);
                                List profileList = ProfileXmlParser.parseProfiles(xml);
                                // Reached only when download and parsing both succeed. If either
                                // throws, restoreProfiles is never called.
                                getDataStore().restoreProfiles(profileList);
                                bundle.putBoolean("success", true);
                            } catch (BackupNotFoundException e) {
                                bundle.putBoolean("success", false);
                                String message = getString(AppStrings.backupNotFound);
                                bundle.putString("message", message);
                            } catch (Exception e) {
                                bundle.putBoolean("success", false);
                                bundle.putString("message", e.getMessage());
                            }
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    };
                    thread.start();
                }
            });

            // Cancel closes the whole screen, not just the dialog.
            builder.setNegativeButton(getString(AppStrings.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        close();
                    }
                });

            builder.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.backupRestore, container, false);

        // Registers the fragment for options-menu callbacks. The toolbar becomes the action bar in
        // onViewCreated.
        setHasOptionsMenu(true);
        rootView = v;

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(IdResources.mainLayout).setBackgroundColor(getResources().getColor(ColorResources.screenBackground));
        Toolbar toolbar = (Toolbar) view.findViewById(IdResources.toolbar);
        toolbar.setTitle(AppStrings.restoreFromServer);

        getMainActivity().setSupportActionBar(toolbar);
        getMainActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Settings2 settings = getDataStore().getSettings();

        emailInput = (EditText) view.findViewById(IdResources.emailEdit);
        // Pre-filled with the stored email, which may be null or empty.
        emailInput.setText(settings.getEmail());

        passwordInput = (EditText) view.findViewById(IdResources.passwordEdit);

        restoreButton = (Button) view.findViewById(IdResources.restoreButton);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFromServer();
            }
        });

        Button showPopupButton = (Button) view.findViewById(IdResources.serverBackupButton);
        showPopupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openServerBackupDialog();
            }
        });

        // With no stored email the button starts disabled. The watcher below enables it as soon as
        // any text is typed, even a single character.
        if (settings.getEmail() == null || settings.getEmail().length() == 0) {
            restoreButton.setEnabled(false);
        }

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Only emptiness is checked here. The email format is validated in
                // restoreFromServer when the button is clicked.
                if (editable.length() == 0) {
                    restoreButton.setEnabled(false);
                } else {
                    restoreButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence,
                                          int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i,
                                      int i1, int i2) {

            }
        });
    }
}
