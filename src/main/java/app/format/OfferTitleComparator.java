/*
 * Orders TrackingItem objects alphabetically by the localized summary text that SymptomResources
 * maps each item to, resolved through the held Context. The raw compare casts both arguments, so
 * any other element type throws ClassCastException.
 */
package app.format;

import app.cycle.TrackingItem;

import app.resources.SymptomResources;

import android.content.Context;

import java.util.Comparator;

public class OfferTitleComparator implements Comparator
{
    private Context context;

    public OfferTitleComparator(Context context)
    {
        this.context = context;
    }

    public int compareItems(TrackingItem left, TrackingItem right)
    {
        String leftTitle = this.context.getString(SymptomResources.getSymptomSummaryRes(left));
        String rightTitle = this.context.getString(SymptomResources.getSymptomSummaryRes(right));
        return leftTitle.compareTo(rightTitle);
    }

    @Override
    public int compare(Object left, Object right)
    {
        return compareItems((TrackingItem)left, (TrackingItem)right);
    }
}
