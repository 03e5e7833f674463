/*
 * Backs a list view with a list of Quota objects and turns each one into three lines of text:
 * start time, end time and duration. The list can be swapped with setItems, or redrawn with
 * refresh after it was changed in place.
 */
package app.adapter;

import app.cycle.Quota;
import app.format.AppUtils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

import java.util.ArrayList;
import java.util.List;

public class FetalMovementAdapter extends BaseAdapter {

    private final Context context;
    private List items;

    public FetalMovementAdapter(Context context) {

        this.context = context;
        this.items = new ArrayList();
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * Keeps a reference to the caller's list, so later changes the caller makes to it appear after
     * refresh.
     */
    public void setItems(List items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(final int position) {
        Log.d("FetalMovementsLA", "getItem");
        return this.items.get(position);
    }

    public long getItemId(final int pos) {
        return pos;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final LayoutInflater li = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call.
        final ViewGroup itemView = (ViewGroup) li.inflate(LayoutIds.fetal_movement_item, null);
        final TextView text = itemView.findViewById(IdResources.fetal_movement_item_title);
        final Quota item = (Quota) this.items.get(position);
        String desc = this.context.getString(AppStrings.start_time)
                + ": ";
        // A value of zero or less leaves nothing after the colon; used and total are formatted
        // with formatTime, and remaining is formatted with formatTime24.
        if (item.getUsed() > 0) {
            desc += AppUtils.formatTime(this.context, item.getUsed());
        }
        // System.lineSeparator puts each label on its own line in the TextView.
        desc += System.lineSeparator() + this.context.getString(AppStrings.end_time)
                + ": ";
        if (item.getTotal() > 0) {
            desc += AppUtils.formatTime(this.context, item.getTotal());
        }
        desc += System.lineSeparator() + this.context.getString(AppStrings.duration)
                + ": ";
        if (item.getRemaining() > 0) {
            desc += AppUtils.formatTime24(this.context, item.getRemaining());
        }
        text.setText(desc);
        return itemView;
    }
}
