/*
 * Lists every Mood constant for an AdapterView, ordered with LocalizedNameComparator. Moods that
 * the calendar model returns from getAllCycles come first, then a null entry drawn as a separator,
 * then the rest. Moods in the caller's selected set are drawn bold with a check mark whose image
 * follows the light or dark choice made once in the constructor.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.MainApplication;

import app.cycle.Mood;
import app.cycle2.CalendarModel;
import app.format.LocalizedNameComparator;
import app.resources.SortOptionResources;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.ResourceIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class SortOptionAdapter extends BaseAdapter {
    private Context context;
    private List options;
    /**
     * Kept by reference and read on every getView call, so changes the caller makes to the set
     * show up when rows are next drawn.
     */
    private Set selectedOptions;
    private boolean lightMode = false;

    public SortOptionAdapter(Context context, Set selectedOptions) {
        this.context = context;
        this.selectedOptions = selectedOptions;
        int uiMode = context.getResources().getConfiguration().uiMode;
        // Dark is chosen only when the night bits are not UI_MODE_NIGHT_NO and the selected
        // feature is a dark theme; every other case is light.
        if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            lightMode = true;
        } else if (!getApp().getSelectedFeature().isDarkTheme()) {
            lightMode = true;
        }

        List availableOptions = getApp().getAllCycles();

        Mood[] moodItems = Mood.values();
        Arrays.sort(moodItems, new LocalizedNameComparator(context));
        options = new ArrayList();

        // Available options come first, then a separator (null), then the remaining ones
        for (int i = 0; i < moodItems.length; ++i) {
            if (availableOptions.contains(moodItems[i])) {
                options.add(moodItems[i]);
            }
            // The separator goes in right after the last available mood is added. For example,
            // sorted moods A, B, C, D with B and D available give B, D, null, and then A and C
            // from the second loop. With no available moods, or with an available entry that never
            // matches a mood, the sizes never match and no separator is added.
            if (options.size() == availableOptions.size() && options.size() != 0) {
                options.add(null);
            }
        }
        for (int i = 0; i < moodItems.length; ++i) {
            if (!availableOptions.contains(moodItems[i])) {
                options.add(moodItems[i]);
            }
        }
    }

    protected CalendarModel getApp() {
        return ((MainApplication) context.getApplicationContext()).getCalendarModel();
    }

    public int getCount() {
        return options.size();
    }

    public Object getItem(int position) {
        return options.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // The cast passes null through, which marks the separator row.
        Mood item = (Mood) options.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (item != null) {
            ViewGroup subview = (ViewGroup) inflater.inflate(LayoutIds.sortOptionRow, null);
            TextView nameView = (TextView) subview.findViewById(IdResources.sortOptionName);
            ImageView iconView = (ImageView) subview.findViewById(IdResources.sortOptionIcon);
            iconView.setImageResource(SortOptionResources.getIconResId(item));
            nameView.setText(" " + context.getString(SortOptionResources.getNameResId(item)));
            if (selectedOptions.contains(item)) {
                nameView.setTypeface(null, Typeface.BOLD);
                ImageView checkMark = (ImageView) subview.findViewById(IdResources.sortOptionCheckMark);
                if (lightMode) {
                    checkMark.setImageResource(ResourceIds.checkMarkLightMode);
                } else {
                    checkMark.setImageResource(ResourceIds.checkMarkDarkMode);
                }
            }
            return subview;
        } else {
            ViewGroup separator = (ViewGroup) inflater.inflate(LayoutIds.sortOptionSeparator, null);
            return separator;
        }
    }
}
