/*
 * Orders Moods by the display names that SortOptionResources maps them to, read from the Context's
 * strings.
 */
package app.format;

import app.cycle.Mood;

import app.resources.SortOptionResources;

import android.content.Context;

import java.util.Comparator;

public class LocalizedNameComparator implements Comparator {
    private Context context;

    public LocalizedNameComparator(Context context) {
        this.context = context;
    }

    public int compareByName(Mood firstMood, Mood secondMood) {
        int firstNameResId = SortOptionResources.getNameResId(firstMood);
        int secondNameResId = SortOptionResources.getNameResId(secondMood);
        String firstName = context.getString(firstNameResId);
        String secondName = context.getString(secondNameResId);
        // Plain code-unit order, not locale collation, so letter case and accents affect the
        // order.
        return firstName.compareTo(secondName);
    }

    /**
     * Raw Comparator: any object other than a Mood throws ClassCastException.
     */
    @Override
    public int compare(Object object1, Object object2) {
        return compareByName((Mood) object1, (Mood) object2);
    }

}
