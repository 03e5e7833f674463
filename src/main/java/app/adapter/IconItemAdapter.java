/*
 * Shows menu entries as icon-plus-label rows, in both the closed view and the dropdown of the
 * widget it serves, through one shared inflation helper. Every icon is tinted with a single colour
 * read from the application's skin theme when the adapter is built. positionOf maps a menu action
 * back to the index of its entry.
 */
package app.adapter;

import app.cycle.MenuEntry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.R;

import java.util.ArrayList;

public class IconItemAdapter extends ArrayAdapter {

    private ArrayList<MenuEntry> items;

    private int tintColor;


    public IconItemAdapter(Context context, ArrayList items) {
        super(context, 0, items);
        MainApplication app = (MainApplication) context.getApplicationContext();
        // The tint is read once here; a theme change does not reach this adapter until a new one
        // is built.
        tintColor = app.getCalendarModel().getSkinTheme().getColorN(context);
        this.items = items;
    }

    /**
     * Returns the index of the first entry with the given action, or items.size() when none
     * matches, which is one past the last index; e.g. three entries and no match gives 3, so
     * callers must range-check before using it.
     */
    public int positionOf(MenuEntry.MenuAction action) {
        int i = 0;
        for(MenuEntry entry : items) {
            if (entry.getAction() == action) {
                return i;
            }
            i++;
        }
        return i;
    }

    private View inflateItemView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated on every call and convertView is not reused; attachToRoot false
        // applies the parent's layout params without adding the view to it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.icon_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView label = (TextView) view.findViewById(R.id.label);

        MenuEntry item = (MenuEntry) getItem(position);
        // A null entry leaves the icon and label as the layout defines them.
        if (item != null) {
            icon.setColorFilter(tintColor);
            icon.setImageResource(item.getIconId());
            label.setText(item.getLabel());
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return inflateItemView(position, convertView, parent);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inflateItemView(position, convertView, parent);
    }
}
