/*
 * Flattens a two-level map into list rows: each outer key, a data group name, becomes a header
 * row, followed by one row per inner entry, whose key is an app package name and whose value's
 * size is shown as a count. Each call walks the map in iteration order to turn a position into a
 * row, so getCount, getItem, getItemViewType and getView agree only while that order holds steady.
 * setData replaces the whole map.
 */
package app.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.fitness.data.DataType;
import com.dorsanex.R;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.fitness.data.HealthDataTypes;

public class SourceListAdapter extends BaseAdapter {

    private Context context;
    private Map data;

    public SourceListAdapter(Context context) {
        this.context = context;
        this.data = new HashMap();
    }

    /**
     * Returns null when the package is not installed; setText(null) then shows empty text.
     */
    private String getAppLabel(String packageName) {
        PackageManager pm = this.context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        return ai != null ? pm.getApplicationLabel(ai).toString() : null;
    }

    /**
     * Walks back from position to the nearest header and returns its key. Example: rows [G1, a, b,
     * G2, c] and position 2 step to 1, then to 0, which is a header, giving G1. A header position
     * returns its own key; if no header is found the loop stops at -1 and row 0 is read, which is
     * null for empty data.
     */
    public String getGroupKey(int position) {
        while (this.getItemViewType(position) == 0)
            if (--position < 0)
                break;
        return (String) getItem(position >= 0 ? position : 0);
    }

    public void setData(Map data) {
        this.data = data;
        // Invalidated rather than changed: the list treats the old rows as gone.
        this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // Counts one row per outer key plus one per inner entry; e.g. {weight: {a, b}, temp: {c}}
        // gives 2 + 3 = 5.
        int i = 0;
        for (Map.Entry<String, Map> entry: ((Map<String, Map>) this.data).entrySet()) {
            i += 1;
            for (Map.Entry<String, Map> ds: ((Map<String, Map>) entry.getValue()).entrySet()) {
                i += 1;
            }
        }
        return i;
    }

    @Override
    public Object getItem(int position) {
        // Returns the outer key String for a header, or a new one-entry map {package: value} for
        // an app row; e.g. in {weight: {a, b}}, 0 gives "weight" and 2 gives {b: …}. Past the end
        // it returns null.
        int i = 0;
        for (Map.Entry<String, Map> entry: ((Map<String, Map>) this.data).entrySet()) {
            if (i == position) {
                return entry.getKey();
            }
            i += 1;
            for (Map.Entry<String, Map> ds: ((Map<String, Map>) entry.getValue()).entrySet()) {
                if (i == position) {
                    Map<String, Map> m = new HashMap<>();
                    m.put(ds.getKey(), ds.getValue());
                    return m;
                }
                i += 1;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 1 for a group header, 0 for an app entry
    @Override
    public int getItemViewType(int position) {
        int i = 0;
        for (Map.Entry<String, Map> entry: ((Map<String, Map>) this.data).entrySet()) {
            if (i == position) {
                return 1;
            }
            i += 1;
            for (Map.Entry<String, Map> ds: ((Map<String, Map>) entry.getValue()).entrySet()) {
                if (i == position) {
                    return 0;
                }
                i += 1;
            }
        }
        // Positions past the end count as app rows.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // disable group items
        return (getItemViewType(position) == 0);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView;
        int itemType = this.getItemViewType(position);
        LayoutInflater inflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (itemType == 0) {

            itemView = inflater.inflate(R.layout.source_entry, null);
            Map<String, Map> appData = (HashMap<String, Map>) this.getItem(position);

            TextView appLabel = (TextView) itemView.findViewById(R.id.appLabel);
            TextView dataGroups = (TextView) itemView.findViewById(R.id.dataGroups);

            // The map from getItem holds one entry, so the body runs once.
            for (Map.Entry<String, Map> ds: appData.entrySet()) {
                appLabel.setText(this.getAppLabel(ds.getKey()));
                // Shows the inner map's size, a space, then the data_groups string; e.g. size 3
                // gives "3 " followed by that string.
                dataGroups.setText(
                        String.valueOf(ds.getValue().size()).concat(" ")
                                .concat(this.context.getString(R.string.data_groups)));
                break; // Use the first entry only
            }
        } else {
            itemView = inflater.inflate(R.layout.source_group, null);
            TextView groupName = (TextView) itemView.findViewById(R.id.appLabel);

            String group = (String) this.getItem(position);
            // Only the weight and basal body temperature groups get a label; any other group key
            // shows blank.
            if (DataType.TYPE_WEIGHT.getName().equals(group)) {
                groupName.setText(R.string.weight);
            } else if (HealthDataTypes.TYPE_BASAL_BODY_TEMPERATURE.getName().equals(group)) {
                groupName.setText(R.string.healthData);
            } else {
                groupName.setText("");
            }
        }
        return itemView;
    }

}
