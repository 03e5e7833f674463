/*
 * Shows a list of backup or restore options and sends each tap to a local-file backup, a
 * local-file restore, or a screen for server or automatic backup. The two local actions need the
 * storage permission. When it is missing, the method stores which action was asked for in
 * pendingAction and requests the permission, and onRequestPermissionsResult calls that action
 * again once it is granted. A local backup exports the active profiles to XML and writes the file
 * on the calling thread. A restore reads and parses the file in an AsyncTask, replaces every
 * profile in the model and reports the result in a toast.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.adapter.BackupOptionAdapter;
import app.cycle.BackupType;
import app.cycle.Settings2;
import app.cycle.UserProfile;
import app.format.CrashLogger;
import permission.PermissionHelper;
import app.seltevex.BackupStorage;
import app.seltevex.ProfileXmlParser;
import app.seltevex.XmlExporter;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.List;

public class BackupFragment extends BaseFragment {
    private BackupOptionAdapter adapter;
    private ListView listView;
    /**
     * Read only in onViewCreated, so selectRestore must be called before the view is created to
     * get the restore title and option list instead of the backup ones.
     */
    private boolean useDefaultTitle = true;
    // action to resume once the storage permission is granted: 1 = backup, 2 = restore
    private int pendingAction;

    /**
     * Called only from the confirmation dialog in confirmRestore, which runs after the permission
     * and the restore lock have been checked. The progress dialog is shown on the calling thread
     * before the task starts.
     */
    private void restoreFromSdCard() {
        final ProgressDialog progress = ProgressDialog.show(getContext(), "", getString(com.dorsanex.AppStrings.progress_message), true);
        AsyncTask<Void, Void, String> restoreTask = new AsyncTask<Void, Void, String>() {

            // Every failure is turned into a message string instead of being thrown. A missing
            // file gives the localized text with the exception detail in parentheses, and any
            // other exception gives "Error: " plus its message. onPostExecute shows that string as
            // the toast.
            protected String doInBackground(Void... params) {
                CrashLogger.logValue("asyncTask", 92);
                String result = null;
                try {
                    String backup = BackupStorage.readBackupFile();
                    List<UserProfile> profiles = ProfileXmlParser.parseProfiles(backup);
                    // Runs only after the whole file has been read and parsed, so a read or parse
                    // exception leaves the model's current profiles in place.
                    getModel().replaceAllProfiles(profiles);
                    // The restored profiles' reminders get their alarms.
                    getApp().getNotificationScheduler().reschedule();
                    result = getString(com.dorsanex.AppStrings.restore_completed);
                } catch (FileNotFoundException e) {
                    result = getString(com.dorsanex.AppStrings.backup_file_not_found) + "(" + e.getMessage() + ")";
                } catch (Exception e) {
                    result = "Error: " + e.getMessage();
                }
                return result;
            }

            // Runs on the main thread after the background work ends. A failing dismiss is only
            // printed, so the toast and the list refresh still happen.
            protected void onPostExecute(String result) {
                CrashLogger.logValue("asyncTask", 93);
                try {
                    progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // getContext() is null once the fragment has been detached while the task ran; the
                // toast is skipped then, but the adapter is still refreshed.
                if (getContext() != null) {
                    Toast toast = Toast.makeText(getContext(), result, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // Refreshes the option list after every restore attempt, whether it succeeded or
                // failed.
                adapter.refresh();
            }
        };

        restoreTask.execute();
    }

    public void showAutomaticBackupSettings() {
        PermissionToggleFragment permissionFragment = new PermissionToggleFragment();
        getFragmentHost().showFragment(permissionFragment, "AUTOMATIC_BACKUP_SETTING_TAG");
    }

    /**
     * pendingAction is set before the permission check so that a later grant re-enters this
     * method. Extra entries are counted across all active profiles, and the file is written only
     * if the total is above zero. For example, profiles with 0 and 3 entries give 3, so the file
     * is written; two profiles with 0 give 0, which shows the "no data" toast and leaves any
     * earlier file untouched. An exception from export or write is shown in an alert.
     */
    public void backupToSdCard() {
        pendingAction = 1;
        if (PermissionHelper.hasPermission(PermissionHelper.STORAGE, getActivity())) {
            try {
                String fileContent;
                List<UserProfile> profileList = getModel().getActiveProfilesWithKeys();
                int xmlCount = 0;
                for (UserProfile profile : profileList) {
                    xmlCount += profile.getExtraEntries().size();
                }
                if (xmlCount > 0) {
                    fileContent = XmlExporter.exportCyleVia(profileList);
                    BackupStorage.writeBackupFile(fileContent);

                    // The manual-backup date is recorded only after writeBackupFile returned
                    // without throwing.
                    Settings2 settings = getModel().getSettings();
                    settings.setLastManualBackup(new Date());
                    getModel().setSettings(settings, false);
                    Toast toast = Toast.makeText(getContext(), com.dorsanex.AppStrings.backup_completed, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    adapter.refresh();
                } else {
                    Toast toast = Toast.makeText(getContext(), com.dorsanex.AppStrings.no_data_to_backup, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                app.format.AppUtils.showAlert(getContext(), "Error", e.getMessage());
            }
        } else {
            // The answer arrives in onRequestPermissionsResult, which calls this method again if
            // the permission was granted.
            PermissionHelper.requestPermission(PermissionHelper.STORAGE, this);
        }
    }

    public void showServerBackup() {
        ServerBackupFragment fragment = new ServerBackupFragment();
        getFragmentHost().showFragment(fragment, "BACKUP_TO_SERVER_TAG");
    }

    /**
     * The restore lock is checked before the permission, so a locked restore never triggers a
     * permission prompt. pendingAction is still set to 2, so a grant from an earlier request can
     * lead back here and hit the lock alert.
     */
    public void confirmRestore() {
        pendingAction = 2;
        boolean restoreLocked = getModel().getSettings().isRestoreLocked();
        if (restoreLocked) {
            app.format.AppUtils.showAlert(getContext(), null, getString(com.dorsanex.AppStrings.restore_not_allowed));
            return;
        }
        if (PermissionHelper.hasPermission(PermissionHelper.STORAGE, getActivity())) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
            builder.setTitle(getString(com.dorsanex.AppStrings.restore_confirm_title));

            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(5, 5, 5, 5);

            TextView textView = new TextView(getContext());
            textView.setText(com.dorsanex.AppStrings.restore_confirm_message);
            layout.addView(textView);

            builder.setView(layout);

            builder.setPositiveButton(com.dorsanex.AppStrings.restore, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    restoreFromSdCard();
                }
            });
            builder.setNegativeButton(com.dorsanex.AppStrings.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel leaves this whole screen, not just the dialog.
                    navigateBack();
                }
            });
            builder.show();
        } else {
            PermissionHelper.requestPermission(PermissionHelper.STORAGE, this);
        }
    }

    public void showRestoreFromServer() {
        BackupRestoreFragment fragment = new BackupRestoreFragment();
        getFragmentHost().showFragment(fragment, "BACKUP_FROM_SERVER_TAG");
    }

    public void selectRestore() {
        useDefaultTitle = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(com.dorsanex.LayoutIds.fragment_backup, container, false);
        setHasOptionsMenu(true);
        rootView = fragmentView;
        return fragmentView;
    }

    /**
     * Only the STORAGE request code is handled. On a grant the pending action runs again and
     * re-checks the permission itself. If pendingAction is still 0, a grant does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        switch (code) {
            case PermissionHelper.STORAGE: {
                // An empty grantResults array, which is what a cancelled request returns, counts
                // as a denial and shows the rationale alert.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingAction == 2) {
                        confirmRestore();
                    } else if (pendingAction == 1) {
                        backupToSdCard();
                    }
                } else {
                    app.format.AppUtils.showAlert(getContext(), "Error",
                            PermissionHelper.permissionRationale(PermissionHelper.STORAGE, getContext()));
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(com.dorsanex.IdResources.background_layout).setBackgroundColor(getResources().getColor(com.dorsanex.ColorResources.screen_background));

        String title;
        // The title and the adapter are chosen together, so the restore title always comes with
        // the restore options.
        if (useDefaultTitle) {
            title = getString(com.dorsanex.AppStrings.backup);
            adapter = BackupOptionAdapter.createBackupAdapter(getContext());
        } else {
            title = getString(com.dorsanex.AppStrings.restore);
            adapter = BackupOptionAdapter.createRestoreAdapter(getContext());
        }

        Toolbar toolbar = (Toolbar) view.findViewById(com.dorsanex.IdResources.toolbar);
        toolbar.setTitle(title);
        getBaseActivity().setSupportActionBar(toolbar);
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) view.findViewById(com.dorsanex.IdResources.backup_options_list);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are BackupType values; any value not listed below is
                // ignored.
                BackupType optionName = (BackupType) parent.getItemAtPosition(position);
                if (optionName == BackupType.BACKUP_SD_CARD) {
                    backupToSdCard();
                } else if (optionName == BackupType.BACKUP_SERVER) {
                    showServerBackup();
                } else if (optionName == BackupType.AUTOMATIC_BACKUP) {
                    showAutomaticBackupSettings();
                } else if (optionName == BackupType.RESTORE_SD_CARD) {
                    confirmRestore();
                } else if (optionName == BackupType.RESTORE_SERVER) {
                    showRestoreFromServer();
                }
            }
        });
    }

}
