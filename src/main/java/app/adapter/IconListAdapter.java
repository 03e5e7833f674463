/*
 * Lists every EntryRecord.Category in declaration order, one row per enum constant, each showing a
 * capitalized label and an icon looked up through DocTypeLabels. Positions map directly to
 * Category.values() indexes, so getItem and getView agree on which category a row shows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.cycle.EntryRecord;
import app.format.StringUtils;
import app.resources.DocTypeLabels;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

/**
 * Adapter listy kategorii zdarzeń: dla każdej kategorii ikona oraz opis.
 */
public class IconListAdapter extends BaseAdapter {

    private Context context;

    /**
     * @param context Kontekst.
     */
    public IconListAdapter(final Context context) {
        this.context = context;
    }

    public int getCount() {
        // The count follows the enum, so adding a constant adds a row.
        return app.cycle.EntryRecord.Category.values().length;
    }

    public Object getItem(final int arg0) {
        return app.cycle.EntryRecord.Category.values()[arg0];
    }

    public long getItemId(final int pos) {
        return pos;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        EntryRecord.Category event;
        // values() returns a new array on each call; position indexes into it the same way as in
        // getItem.
        event = EntryRecord.Category.values()[position];

        final ViewGroup itemView = (ViewGroup) ((LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(LayoutIds.add_entry_item, null);
        TextView titleView;

        // Set title.
        titleView = itemView.findViewById(IdResources.add_entry_item_title);
        // The label resource comes from DocTypeLabels, and StringUtils.capitalize raises its first
        // letter.
        titleView.setText(StringUtils.capitalize(this.context
                .getString(DocTypeLabels.getLabelResId(event))));

        // Set icon.
        ImageView iconView = itemView.findViewById(IdResources.add_entry_item_icon);
        // Passing null as the theme loads the drawable without applying any theme attributes.
        iconView.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(),
                app.resources.DocTypeLabels.getIconResId(event), null));

        return itemView;
    }
}
