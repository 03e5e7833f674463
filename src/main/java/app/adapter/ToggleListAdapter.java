/*
 * Lists the items of the BadgeCounter singleton, drawing unread ones in bold with a visible
 * checkbox and read ones in normal weight with the checkbox removed. Count and items are read from
 * the store on every call, so each redraw reflects its current state.
 */
package app.adapter;

import inbox.BadgeCounter;
import inbox.BadgeItem;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.R;

public class ToggleListAdapter extends BaseAdapter {

    private Context context;
    private BadgeCounter itemStore;

    public ToggleListAdapter(Context context) {
        this.context = context;
        itemStore = BadgeCounter.getInstance(context);
    }

    public int getCount() {
        return itemStore.getCount();
    }

    public Object getItem(int position) {
        return itemStore.getItems().get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated fresh and convertView is not reused.
        BadgeItem item = (BadgeItem) BadgeCounter.getInstance(context).getItems().get(position);
        LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.hamburger_item, null);
        TextView titleView = (TextView)rowView.findViewById(R.id.hamburgerTitleView);
        // Read state is looked up by the item's id; GONE also frees the checkbox's space in the
        // row, unlike INVISIBLE.
        if (itemStore.isRead(item.getId())) {
            titleView.setTypeface(null, Typeface.NORMAL);
            View checkbox = rowView.findViewById(R.id.checkbox);
            checkbox.setVisibility(View.GONE);
        } else {
            titleView.setTypeface(null, Typeface.BOLD);
            View checkbox = rowView.findViewById(R.id.checkbox);
            checkbox.setVisibility(View.VISIBLE);
        }
        titleView.setText(item.getTitle());
        return rowView;
    }
}
