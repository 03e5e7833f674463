/*
 * Lists pregnancy periods from the application's calendar model as one text row each, showing the
 * start date and either the end date or a no-end-date note. The list is loaded at construction and
 * replaced wholesale by reloadItems.
 */
package app.adapter;

import app.cycle.PregnancyPeriod;
import app.cycle2.CalendarModel;
import app.format.AppUtils;

import android.content.Context;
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

public class CycleListAdapter extends BaseAdapter {

    private Context context;
    private List items;

    public CycleListAdapter(Context context) {
        this.context = context;
        reloadItems();
    }

    /**
     * Requires the application object to be a MainApplication.
     */
    protected CalendarModel getRepository() {
        MainApplication application = (MainApplication) context.getApplicationContext();
        return application.getCalendarModel();
    }

    /**
     * Replaces the list with a fresh one from the calendar model; call it after periods change, as
     * the adapter holds no other link to that data.
     */
    public void reloadItems() {
        items = getRepository().getPregnancyPeriods();
        notifyDataSetChanged();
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
        // Positions stand in for ids, so ids are not stable across reloads.
        return position;
    }

    /**
     * A new row is inflated on every call and convertView is not reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        ViewGroup itemLayout = (ViewGroup) inflater.inflate(LayoutIds.cycle_list_item, null);
        TextView cycleTextView = (TextView) itemLayout.findViewById(IdResources.cycle_text);
        PregnancyPeriod item = (PregnancyPeriod) items.get(position);
        String cycleText = AppUtils.formatDateSystem(context, item.getStartDate());
        // A period with a null end date is shown as open, for example start date followed by the
        // no-end-date string in parentheses.
        if (item.getEndDate() != null) {
            cycleText += " - ";
            cycleText += AppUtils.formatDateSystem(context, item.getEndDate());
        } else {
            cycleText += " (" + context.getString(AppStrings.no_end_date) + ")";
        }
        cycleTextView.setText(cycleText);
        return itemLayout;
    }
}
