/*
 * Supplies an AdapterView with one row per MoonPhase constant, in declaration order, each showing
 * the icon and name that OptionResources maps to that phase. Every row reports itself disabled, so
 * the list shows the phases but none can be picked.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cycle.MoonPhase;
import app.resources.OptionResources;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

public class EnumOptionAdapter extends BaseAdapter {
    private Context context;
    private MoonPhase[] options;

    public EnumOptionAdapter(Context context) {
        this.context = context;
        options = MoonPhase.values();
    }

    public int getCount() {
        return options.length;
    }

    public Object getItem(int position) {
        return options[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean isEnabled(int position) {
        return false;
    }

    public View getView(int position, View view, ViewGroup parent) {
        MoonPhase item = options[position];

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call with no parent, so the layout's root layout
        // parameters are not applied, and the view passed in is not reused.
        ViewGroup subview = (ViewGroup) inflater.inflate(LayoutIds.enumOptionRow, null);
        TextView nameView = (TextView) subview.findViewById(IdResources.enumOptionName);
        ImageView iconView = (ImageView) subview.findViewById(IdResources.enumOptionIcon);
        iconView.setImageResource(OptionResources.getIconResId(item));
        nameView.setText(" " + context.getString(OptionResources.getNameResId(item)));
        return subview;
    }
}
