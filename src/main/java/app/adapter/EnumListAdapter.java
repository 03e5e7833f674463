/*
 * Feeds a list widget one row per MeasureType constant, in declaration order, each row showing
 * that constant's title string; the position doubles as the row id.
 */
package app.adapter;

import app.cycle.MeasureType;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.R;

public class EnumListAdapter extends BaseAdapter {

    private Context context;

    public EnumListAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        // values() returns a fresh copy of the constants on each call, but always in the same
        // order, so the indexes used by getCount, getItem and getView agree.
        return MeasureType.values().length;
    }

    public Object getItem(int position) {
        return MeasureType.values()[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MeasureType item = MeasureType.values()[position];
        LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a new row; with a null root the layout's
        // own root layout params are not applied.
        ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.measure_import_item, null);
        TextView titleView = (TextView)rowView.findViewById(R.id.titleView);
        titleView.setText(item.titleResId());
        return rowView;
    }
}
