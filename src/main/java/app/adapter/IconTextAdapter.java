/*
 * Supplies an AdapterView with one row per AppVariant constant, showing the icon and name that the
 * variant itself provides.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cycle.AppVariant;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

public class IconTextAdapter extends BaseAdapter {
    private Context context;

    public IconTextAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        // AppVariant.values() builds a fresh array on each call, and count, item and row all index
        // it in declaration order, so positions stay consistent across calls.
        return AppVariant.values().length;
    }

    public Object getItem(int position) {
        return AppVariant.values()[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        AppVariant item = AppVariant.values()[position];

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated anew for every row with no parent, and the recycled view argument is not used.
        ViewGroup subview = (ViewGroup) inflater.inflate(LayoutIds.iconTextRow, null);
        TextView nameView = (TextView) subview.findViewById(IdResources.iconTextName);
        ImageView iconView = (ImageView) subview.findViewById(IdResources.iconTextIcon);
        iconView.setImageResource(item.getIconResId());
        nameView.setText(item.getName());
        return subview;
    }
}
