/*
 * Orders TrackingItems by the display names that PillTypeResources maps them to, read from the
 * Context's strings.
 */
package app.format;

import app.cycle.TrackingItem;

import app.resources.PillTypeResources;

import android.content.Context;

import java.util.Comparator;

public class LocalizedLabelComparator implements Comparator {
    private Context context;

    public LocalizedLabelComparator(Context context) {
        this.context = context;
    }

    public int compareByLabel(TrackingItem item1, TrackingItem item2) {
        int firstNameResId = PillTypeResources.getNameResId(item1);
        int secondNameResId = PillTypeResources.getNameResId(item2);
        String firstName = context.getString(firstNameResId);
        String secondName = context.getString(secondNameResId);
        // String.compareTo compares UTF-16 code units, not locale collation, so uppercase sorts
        // before lowercase and accented letters sort after all plain Latin ones.
        return firstName.compareTo(secondName);
    }

    /**
     * Raw Comparator: any object other than a TrackingItem throws ClassCastException.
     */
    @Override
    public int compare(Object object1, Object object2) {
        return compareByLabel((TrackingItem) object1, (TrackingItem) object2);
    }

}
