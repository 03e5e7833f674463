/*
 * Screen that either backs up or restores the user's data, chosen by the boolean "backup" extra.
 * onCreate hides the controls of the other mode. Backup either writes the exported data directly
 * or opens a server-backup screen. Restore either goes through a confirmation dialog or opens a
 * server-restore screen. Both server screens are started for a result, and a successful return
 * from either one closes this screen too.
 */
package com.dorsanex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsanex.backup.BackupSerializer;
import com.dorsanex.backup.BackupWriter;
import com.dorsanex.model.UserSettings;
import com.dorsanex.util.DialogUtil;

import java.util.Date;

public class BackupRestoreActivity extends GenericActivity
{
    /**
     * Auto-backup toggle. In backup mode it is loaded and wired to a listener; in restore mode it
     * is hidden.
     */
    private CheckBox backupCheckBox;

    // Shows a progress dialog and runs the restore task
    static void startRestore(BackupRestoreActivity activity)
    {
        ProgressDialog dialog = ProgressDialog.show(activity, "",
                activity.getString(Strings.restoreInProgress), true);
        // An empty Void array is passed as the task's parameters, because the activity and the
        // dialog reach the task through its constructor.
        new RestoreTask(activity, dialog).execute(new Void[0]);
    }

    @Override
    public final boolean isChildActivity()
    {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes 1 and 2 are the ones used by backupServer and restoreServer. RESULT_OK
        // from either child closes this screen as well, while any other result leaves it open.
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK)
            this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If the extra is missing, the default of true opens the screen in backup mode.
        boolean isBackup = getIntent().getBooleanExtra("backup", true);
        if (isBackup)
            setTitle(getString(Strings.backup));
        else
            setTitle(getString(Strings.restore));
        setContentView(Layouts.backupRestore);
        this.backupCheckBox = (CheckBox) findViewById(Ids.backupCheckBox);
        if (isBackup)
        {
            backupCheckBox.setText(getString(Strings.autoBackup) + " (" + getString(Strings.autoBackupHint) + ")");
            // The checkbox is set from the stored flag before the listener is attached, so loading
            // the initial value does not trigger the listener.
            UserSettings settings = getDataManager().getSettings();
            backupCheckBox.setChecked(settings.isAutoBackupEnabled());
            backupCheckBox.setOnCheckedChangeListener(new BackupCheckListener(this));
            // Each mode hides the other mode's two buttons, so only one pair of actions is
            // visible.
            findViewById(Ids.restoreSDCardButton).setVisibility(View.GONE);
            findViewById(Ids.restoreServerButton).setVisibility(View.GONE);
        }
        else
        {
            backupCheckBox.setVisibility(View.GONE);
            findViewById(Ids.backupSDCardButton).setVisibility(View.GONE);
            findViewById(Ids.backupServerButton).setVisibility(View.GONE);
        }
    }

    public void backupSDCard(View v)
    {
        try
        {
            // Export, serialize and write run in order. If any of them throws, the last-backup
            // date is left unchanged, and the screen stays open with an error dialog.
            BackupWriter.write(BackupSerializer.serialize(this.getDataManager().exportData()));
            UserSettings settings = this.getDataManager().getSettings();
            settings.setLastBackupDate(new Date());
            this.getDataManager().saveSettings(settings, false);
            Toast toast = Toast.makeText(this, Strings.backupDone, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            this.finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            DialogUtil.showMessage(this, "Error", e.getMessage());
        }
    }

    public void backupServer(View v)
    {
        Intent i = new Intent(IntentAction.BACKUP_TO_SERVER.getAction(this));
        startActivityForResult(i, 1);
    }

    public void restoreServer(View v)
    {
        Intent i = new Intent(IntentAction.RESTORE_FROM_SERVER.getAction(this));
        startActivityForResult(i, 2);
    }

    public void restoreSDCard(View v)
    {
        // The confirmation dialog is built in code, with the warning in a padded vertical layout.
        // The restore itself happens only through the positive-button listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(Strings.restoreConfirmTitle));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(5, 5, 5, 5);
        TextView messageText = new TextView(this);
        messageText.setText(Strings.restoreWarning);
        messageText.setTextColor(DialogUtil.textColor);
        layout.addView(messageText);
        builder.setView(layout);

        builder.setPositiveButton(Strings.restore,
                new RestoreConfirmListener(this));

        builder.setNeutralButton(Strings.cancel,
                new RestoreCancelListener(this));

        builder.show();
    }

    public void close(View v)
    {
        this.finish();
    }
}
