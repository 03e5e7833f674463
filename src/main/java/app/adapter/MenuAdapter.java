/*
 * Supplies the rows of a selection list of tracking items. The constructor builds one mixed list:
 * the pills that are not hormone therapies, sorted by localized label, then an Integer separator,
 * then the hormone therapies sorted the same way. getView renders each TrackingItem as an
 * icon-and-name row and anything else as a section header. Items contained in selectedItems are
 * drawn bold with a check mark, and whether that mark is dark or light is fixed when the adapter
 * is created.
 */
package app.adapter;

import app.cycle.TrackingItem;
import app.cycle2.CalendarModel;
import app.format.LocalizedLabelComparator;
import app.resources.PillTypeResources;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class MenuAdapter extends BaseAdapter {
    private List<Object> items;
    private Context context;
    /**
     * The caller's set is kept by reference and read on each getView, so changes to it show once
     * the list redraws.
     */
    private Set selectedItems;
    private boolean darkIcons = false;

    public MenuAdapter(Context context, Set selectedItems) {
        this.context = context;
        this.selectedItems = selectedItems;
        int nightModeFlags =
                context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        // Light check icons are used only when the UI mode flag is not NO and the selected feature
        // has dark mode enabled; every other case uses dark ones. The choice is made once, here in
        // the constructor.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO || !getSettings().getSelectedFeature().isDarkModeEnabled()) {
            darkIcons = true;
        }
        // Arrays.sort works on the arrays held by the static fields themselves, so their shared
        // order changes to this context's localized order.
        TrackingItem[] trackingItems = TrackingItem.pills;
        Arrays.sort(trackingItems, new LocalizedLabelComparator(context));
        TrackingItem[] therapies = TrackingItem.hormoneTherapies;
        Arrays.sort(therapies, new LocalizedLabelComparator(context));
        this.items = new ArrayList<Object>();
        for (int i = 0; i < trackingItems.length; i++) {
            TrackingItem item = trackingItems[i];
            // Hormone therapies are skipped here so that each appears only once, in the section
            // after the separator.
            if (item.isHormoneTherapy()) {
                continue;
            }
            items.add(item);
        }
        items.add(Integer.valueOf(0)); // separator line
        for (int i = 0; i < therapies.length; i++) {
            TrackingItem item = therapies[i];
            items.add(item);
        }
    }

    protected CalendarModel getSettings() {
        MainApplication app = (MainApplication) context.getApplicationContext();
        return app.getCalendarModel();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int pos) {
        // Uses an exact class match: TrackingItem rows are type 1 and the Integer separator is
        // type 0.
        return (items.get(pos).getClass().equals(TrackingItem.class) ? 1 : 0);
    }

    @Override
    public View getView(int position, View convView, ViewGroup parent) {
        Object item = items.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (item.getClass().equals(TrackingItem.class)) {
            TrackingItem t = (TrackingItem) item;
            ViewGroup layout = (ViewGroup) inflater.inflate(LayoutIds.tracking_item_row, null);
            TextView tv = (TextView) layout.findViewById(IdResources.tracking_item_name);
            ImageView currentIcon = (ImageView) layout.findViewById(IdResources.tracking_item_icon);
            currentIcon.setImageResource(PillTypeResources.getIconResId(t));
            tv.setText(" " + context.getString(PillTypeResources.getNameResId(t)));
            // Only selected rows get bold text and a check image. Unselected rows keep the
            // layout's defaults, since every row is freshly inflated.
            if (selectedItems.contains(t)) {
                tv.setTypeface(null, Typeface.BOLD);
                ImageView checkIcon = (ImageView) layout.findViewById(IdResources.tracking_item_check);
                if (darkIcons) {
                    checkIcon.setImageResource(ResourceIds.check_dark);
                } else {
                    checkIcon.setImageResource(ResourceIds.check_light);
                }
            }
            return layout;
        } else {
            ViewGroup layout = (ViewGroup) inflater.inflate(LayoutIds.section_header_row, null);
            TextView tv = (TextView) layout.findViewById(IdResources.section_header_text);
            // The only entry that is not a TrackingItem is the separator, which shows the hormone
            // therapies section title.
            tv.setText(AppStrings.hormone_therapies_title);
            return layout;
        }
    }
}
