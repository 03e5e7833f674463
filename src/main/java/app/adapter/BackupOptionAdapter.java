/*
 * Lists backup or restore options, one row per BackupType, each with a title and up to two detail
 * lines showing when the related backup last ran. The two factory methods choose which fixed array
 * of types is shown. getView reads the timestamps from the Settings2 of the application's
 * CalendarModel on every bind, so refresh() is enough to show updated dates.
 */
package app.adapter;

import app.cycle.BackupType;
import app.cycle.Settings2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;
import app.cycle2.CalendarModel;

import java.util.ArrayList;
import java.util.List;

public class BackupOptionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Fixed array taken from BackupType; its order is the row order.
     */
    private BackupType[] options;

    private BackupOptionAdapter(Context context, BackupType[] options) {
        this.context = context;
        this.options = options;
    }

    public static BackupOptionAdapter createBackupAdapter(Context context) {
        return new BackupOptionAdapter(context, BackupType.defaultBackupTypes);
    }

    public static BackupOptionAdapter createRestoreAdapter(Context context) {
        return new BackupOptionAdapter(context, BackupType.sdCardRestoreTypes);
    }

    protected CalendarModel getRepository() {
        return ((MainApplication) context.getApplicationContext()).getCalendarModel();
    }

    /**
     * Only re-renders; the option array never changes, and dates are read afresh in getView.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is ignored, so every row is built
        // from scratch.
        BackupType item = options[position];

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rowView = (ViewGroup) inflater.inflate(LayoutIds.backup_option_item, null);

        TextView titleText = (TextView) rowView.findViewById(IdResources.backup_title);
        TextView[] detailsTextArray = {
                (TextView) rowView.findViewById(IdResources.backup_detail_1),
                (TextView) rowView.findViewById(IdResources.backup_detail_2),
        };

        // Both detail lines start hidden and are shown only for entries buildDetails returns;
        // every branch there yields at most two, matching the two views.
        detailsTextArray[0].setVisibility(View.GONE);
        detailsTextArray[1].setVisibility(View.GONE);

        titleText.setText(getTitle(item));
        String[] details = buildDetails(item);
        for (int i = 0; i < details.length; i++) {
            String s = details[i];
            if (s != null) {
                detailsTextArray[i].setVisibility(View.VISIBLE);
                detailsTextArray[i].setText(details[i]);
            }
        }

        return rowView;
    }

    /**
     * Returns zero to two lines, each a label followed by a timestamp's string form. Null
     * timestamps are skipped, so a type with no recorded value shows only its title. Types not
     * matched below give an empty array.
     */
    private String[] buildDetails(BackupType item) {
        List result = new ArrayList();

        Settings2 settings = getRepository().getSettings();

        if (item == BackupType.BACKUP_SD_CARD) {
            if (settings.getLastManualBackup() != null) {
                result.add(context.getString(AppStrings.last_manual_backup) + " " + settings.getLastManualBackup());
            }
        } else if (item == BackupType.BACKUP_SERVER) {
            if (settings.getFirstLaunch() != null) {
                result.add(context.getString(AppStrings.last_server_backup) + " " + settings.getFirstLaunch());
            }
        } else if (item == BackupType.AUTOMATIC_BACKUP) {
            if (settings.getLastAutomaticBackupSdCard() != null) {
                result.add(context.getString(AppStrings.last_automatic_backup_sd_card) + " " + settings.getLastAutomaticBackupSdCard());
            }
            if (settings.getLastAutomaticBackupServer() != null) {
                result.add(context.getString(AppStrings.last_automatic_backup_server) + " " + settings.getLastAutomaticBackupServer());
            }
        } else if (item == BackupType.RESTORE_SD_CARD) {
            // When both SD card backups exist, only the newer one is shown, and equal times pick
            // the automatic one. Example: a manual time of 2000 and an automatic time of 1500 give
            // the manual line.
            if (settings.getLastManualBackup() != null && settings.getLastAutomaticBackupSdCard() != null) {
                if (settings.getLastManualBackup().getTime() > settings.getLastAutomaticBackupSdCard().getTime()) {
                    result.add(context.getString(AppStrings.last_manual_backup) + " " + settings.getLastManualBackup());
                } else {
                    result.add(context.getString(AppStrings.last_automatic_backup_sd_card) + " " + settings.getLastAutomaticBackupSdCard());
                }
            } else {
                if (settings.getLastManualBackup() != null) {
                    result.add(context.getString(AppStrings.last_manual_backup) + " " + settings.getLastManualBackup());
                }
                if (settings.getLastAutomaticBackupSdCard() != null) {
                    result.add(context.getString(AppStrings.last_automatic_backup_sd_card) + " " + settings.getLastAutomaticBackupSdCard());
                }
            }
        } else if (item == BackupType.RESTORE_SERVER) {
            // Server restore can show two lines: the value under the server backup label and the
            // last automatic server backup.
            if (settings.getFirstLaunch() != null) {
                result.add(context.getString(AppStrings.last_server_backup) + " " + settings.getFirstLaunch());
            }
            if (settings.getLastAutomaticBackupServer() != null) {
                result.add(context.getString(AppStrings.last_automatic_backup_server) + " " + settings.getLastAutomaticBackupServer());
            }
        }

        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Returns null for any type not listed, which the TextView shows as empty text.
     */
    private String getTitle(BackupType item) {
        if (item == BackupType.BACKUP_SD_CARD) {
            return context.getString(AppStrings.backup_sd_card);
        } else if (item == BackupType.BACKUP_SERVER) {
            return context.getString(AppStrings.backup_server);
        } else if (item == BackupType.AUTOMATIC_BACKUP) {
            return context.getString(AppStrings.automatic_backup);
        } else if (item == BackupType.RESTORE_SD_CARD) {
            return context.getString(AppStrings.restore_sd_card);
        } else if (item == BackupType.RESTORE_SERVER) {
            return context.getString(AppStrings.restore_server);
        } else {
            return null;
        }
    }
}
