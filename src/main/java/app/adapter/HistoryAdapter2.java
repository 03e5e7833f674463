/*
 * Shows DatasetInfo entries as history rows. getView inflates one row per position, fills its text
 * from formatEntry and picks an OS icon from the entry's getOs code. The list is held by reference
 * and replaced whole through setItems, which also triggers a redraw. Positions double as item ids.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.model.DatasetInfo;
import app.format.StringUtils;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.ResourceIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryAdapter2 extends BaseAdapter {
    /**
     * Untyped list; formatEntry and getView cast each element to DatasetInfo, so any other element
     * type fails when its row is bound.
     */
    private List items;
    private Context context;

    public HistoryAdapter2(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    /**
     * Builds two lines. The first holds the timestamp, an optional record count and the formatted
     * size; CRLF follows, then the app name, version, capitalized type and dataset id. A count of
     * 3 gives '3 record(s), ' before the size, while 0 or less drops that part. String.concat
     * throws on a null argument, so each concatenated getter must return non-null.
     */
    public String formatEntry(int index) {
        DatasetInfo entry = (DatasetInfo)this.items.get(index);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(entry.getCreatedTs());
        // The pattern ends in ', ' so the next segment follows directly; it formats in the default
        // locale and time zone.
        DateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss, ");
        String records = "";
        if (entry.getRecordCount() > 0) {
            records = String.valueOf(entry.getRecordCount()) + " record(s), ";
        }
        return format.format(calendar.getTime()).concat(records).concat(StringUtils.formatSize(entry.getStorageSizeBytes(), true))
                .concat("\r\n")
                .concat(entry.getAppName())
                .concat(", v.")
                .concat(entry.getAppVersion())
                .concat(", ")
                .concat(StringUtils.capitalize(entry.getType()))
                .concat(", #")
                .concat(entry.getDatasetId());
    }

    /**
     * Keeps the caller's list itself and notifies so the view redraws; later edits to that list
     * need another notify.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call; the passed-in view is not reused.
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rowView = (ViewGroup) inflater.inflate(LayoutIds.historyItem, null);
        TextView textView = (TextView)rowView.findViewById(IdResources.historyItemText);
        textView.setText(formatEntry(i));
        DatasetInfo entry = (DatasetInfo)this.items.get(i);
        ImageView osIconView = (ImageView)rowView.findViewById(IdResources.historyOsIcon);
        // Only the exact codes "I" and "A" select an icon, and anything else clears the image;
        // getOs must not return null here.
        if (entry.getOs().equals("I")) {
            osIconView.setImageResource(ResourceIds.iosIcon);
        }
        else if (entry.getOs().equals("A")) {
            osIconView.setImageResource(ResourceIds.androidIcon);
        }
        else {
            osIconView.setImageDrawable(null);
        }
        return rowView;
    }
}
