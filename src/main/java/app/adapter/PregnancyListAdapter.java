/*
 * Lists the pregnancy periods held by the application's CalendarModel, one row each showing the
 * date range and the period type label. The list is fetched in the constructor and again on each
 * reload() call, which also re-renders the rows.
 */
package app.adapter;

import app.cycle.PregnancyPeriod;
import app.cycle2.CalendarModel;
import app.format.AppUtils;
import app.resources.DueDateBasisResources;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;

import java.util.List;

public class PregnancyListAdapter extends BaseAdapter {

    private final Context context;
    private List items;

    public PregnancyListAdapter(Context context) {
        this.context = context;
        reload();
    }

    protected CalendarModel getRepository() {
        return ((MainApplication) context.getApplicationContext()).getCalendarModel();
    }

    /**
     * Replaces the list with the model's current one and re-renders the rows.
     */
    public void reload() {
        items = getRepository().getPregnancyPeriods();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        Log.d("PregnancyListAdapter", "getItem");
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rowView = (ViewGroup) inflater.inflate(LayoutIds.pregnancy_list_item, null);

        TextView noteText = (TextView) rowView.findViewById(IdResources.pregnancy_dates);
        TextView symptomsText = (TextView) rowView.findViewById(IdResources.pregnancy_type);

        PregnancyPeriod entry = (PregnancyPeriod) items.get(position);
        String displayDate = AppUtils.formatShortDate(context, entry.getStartDate());

        // An end date gives a range in the form start - end; without one, the start date is
        // followed by the no-end-date text in parentheses.
        if (entry.getEndDate() != null) {
            displayDate += " - " + AppUtils.formatShortDate(context, entry.getEndDate());
        } else {
            displayDate += " (" + context.getString(AppStrings.no_end_date) + ")";
        }
        noteText.setText(displayDate);

        symptomsText.setText(context.getString(AppStrings.period_type_label) + ": " + context.getString(DueDateBasisResources.getLabelResId(entry.periodType)));

        return rowView;
    }
}
