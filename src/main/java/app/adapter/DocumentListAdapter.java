/*
 * Shows a list of EntryRecord rows, each with a type icon, a type label and a two-line detail of
 * time and reminder. The list comes from the constructor as an empty list, or from setItems, and
 * getView reads it by position. refresh redraws when the caller has changed that same list in
 * place.
 */
package app.adapter;

import app.cycle.EntryRecord;
import app.format.AppUtils;
import app.format.StringUtils;
import app.resources.DocTypeLabels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

import java.util.ArrayList;
import java.util.List;

public class DocumentListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Stays untyped; getView casts each element to EntryRecord, so every element must be one.
     * setItems keeps the caller's list as given.
     */
    private List items;

    public DocumentListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override  // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override  // android.widget.Adapter
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override  // android.widget.Adapter
    public long getItemId(int position) {
        // The id is the position, so ids move when rows are added or removed.
        return position;
    }

    @Override  // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no state carries
        // over from an earlier row.
        ViewGroup view = (ViewGroup) ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(LayoutIds.b0, null);
        ImageView iconIcon = (ImageView) view.findViewById(IdResources.l3);
        TextView labelText = (TextView) view.findViewById(IdResources.k3);
        TextView detailText = (TextView) view.findViewById(IdResources.i3);
        EntryRecord entry = (EntryRecord) this.items.get(position);
        iconIcon.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), DocTypeLabels.getIconResId(entry.getType()), null));
        labelText.setText(StringUtils.capitalize(this.context.getString(DocTypeLabels.getLabelResId(entry.getType()))));
        // For the OTH type, a non-empty note replaces the generic type label. An empty note keeps
        // the capitalized label from the line above.
        if (entry.getType().equals(EntryRecord.Category.OTH) && entry.getNote().length() > 0) {
            labelText.setText(entry.getNote());
        }
        // The detail has two lines joined by the platform line separator: the time label with the
        // formatted value, then the reminder label with the reminder text chosen for the entry's
        // flow.
        detailText.setText(this.context.getString(AppStrings.Y4).concat(": ").concat(AppUtils.formatTime(this.context, entry.getValue())).concat(System.lineSeparator()).concat(this.context.getString(AppStrings.Vd)).concat(": ").concat(this.context.getString(AppUtils.getReminderLabelResId(entry.getFlow()))));
        return view;
    }
}
