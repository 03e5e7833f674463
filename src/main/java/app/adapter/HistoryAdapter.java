/*
 * Feeds a ListView with one row per stored dataset, each built from a DatasetInfo and shown as a
 * text summary plus a platform icon. setEntries can put a synthetic entry with an empty dataset id
 * at the front, filled from cloud values held in PreferenceStorage. describeEntry recognises that
 * empty id and renders the entry as a cloud sync status line instead of a dataset summary. An
 * optional DocumentSyncState passed in with the entries adds a record count to that status line.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.PreferenceStorage;
import app.data.model.DatasetInfo;
import app.data.model.DocumentSyncState;
import app.format.StringUtils;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.ResourceIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private List entries;
    private Context context;
    /**
     * Set together with the entries. While it is null, the sync line gets no record count.
     */
    private DocumentSyncState syncStatus;

    public HistoryAdapter(Context context) {
        this.context = context;
        this.entries = new ArrayList();
        this.syncStatus = null;
    }

    /**
     * Builds the row text for the entry at position. A dataset entry gives its creation time, an
     * optional record count, its size, the app name and version, its type and its id, over two
     * lines. The sync entry gives its outcome and the time of the last check.
     */
    public String describeEntry(int position) {
        DatasetInfo i = (DatasetInfo) entries.get(position);
        Calendar createTimestamp = Calendar.getInstance();
        createTimestamp.setTimeInMillis(i.getCreatedTs());
        Calendar syncTimestamp = Calendar.getInstance();
        syncTimestamp.setTimeInMillis(i.getSyncTimestamp());
        // The first pattern ends in a comma and a space so that the record count or the size can
        // follow it directly. Both patterns use the default locale.
        DateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss, ");
        DateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        // An empty dataset id marks the service line added by setEntries.
        if (!i.getDatasetId().equals("")) {
            String entryCount = "";
            // A count of zero or less is left out entirely, so for example an entry with 0 records
            // goes straight from the timestamp to the size.
            if (i.getRecordCount() > 0) {
                entryCount = (String.valueOf(i.getRecordCount()) + " " + context.getString(AppStrings.records) + ", ");
            }
            String datetime = sdf.format(createTimestamp.getTime()) + entryCount + StringUtils.formatSize(i.getStorageSizeBytes(), true) + "\r\n" + i.getAppName() + ", v." + i.getAppVersion() + ", " + StringUtils.capitalize(
                    i.getType()
            ) + ", #" + i.getDatasetId();
            return datetime;
        } else {
            String datetime = sdf.format(createTimestamp.getTime()) + " " + context.getString(AppStrings.cloud_sync);
            // On the service line the type field holds the stored last cloud error. Any non-empty
            // type therefore means the sync failed, and a null or empty one means it succeeded.
            if ((i.getType() != null) && !i.getType().equals("")) {
                datetime += (": " + context.getString(AppStrings.sync_failed));
            } else {
                datetime += (": " + context.getString(AppStrings.sync_succeeded));
            }
            // A check timestamp of 0 means no check was recorded, so the last-check part is left
            // out.
            if (i.getSyncTimestamp() != 0) {
                datetime += ", " + context.getString(AppStrings.last_check) + ": " + sdf2.format(syncTimestamp.getTime());
            }
            if (syncStatus != null) {
                if (syncStatus.getRecordCount() > 0) {
                    datetime += ", " + syncStatus.getRecordCount() + " " + context.getString(AppStrings.records);
                }
            }
            return datetime;
        }
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * When insertServiceLine is true, the sync entry is inserted at index 0 of the caller's own
     * list, and the adapter then keeps that same list as its data.
     */
    public void setEntries(List entries, boolean insertServiceLine, DocumentSyncState syncState) {
        if (insertServiceLine) {
            DatasetInfo infoEntry = new DatasetInfo("");
            PreferenceStorage pref = new PreferenceStorage(context);
            infoEntry.setCreatedTs(pref.getCloudTimestamp());
            infoEntry.setSyncTimestamp(pref.getCloudCheckTimestamp());
            infoEntry.setType(pref.getCloudLastError());
            // The os marker SYNCICON makes getView show the sync icon for this row.
            infoEntry.setOs("SYNCICON");
            entries.add(0, infoEntry);
        }
        this.syncStatus = syncState;
        this.entries = entries;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so nothing from an earlier row carries over.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rowLayout = (ViewGroup) inflater.inflate(LayoutIds.history_row, null);
        TextView tv = (TextView) rowLayout.findViewById(IdResources.history_text);
        tv.setText(describeEntry(position));
        DatasetInfo i = (DatasetInfo) entries.get(position);
        ImageView img = (ImageView) rowLayout.findViewById(IdResources.history_icon);
        if (i.getOs().equals("I")) {
            img.setImageResource(ResourceIds.ios_icon);
        } else if (i.getOs().equals("A")) {
            img.setImageResource(ResourceIds.android_icon);
        } else if (i.getOs().equals("SYNCICON")) {
            img.setImageResource(ResourceIds.sync_icon);
        } else {
            img.setImageDrawable(null);
        }
        return rowLayout;
    }
}
