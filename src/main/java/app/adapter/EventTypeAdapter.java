/*
 * Feeds a ListView with the reminder types. The constructor fixes the list once, from
 * EventType.getTrackedTypes() minus PREGNANCY. getView fills each row and reads the current
 * profile from the application's CalendarModel on every bind, so the on/off text follows the
 * stored notification times. Header rows and reminder rows use separate layouts, which the
 * view-type methods keep apart for recycling.
 */
package app.adapter;

import app.cycle.EventType;
import app.cycle.UserProfile;
import app.cycle2.CalendarModel;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import source.DataSource;

/**
 * The reminder list: one row per tracked EventType that has a reminder screen, with its title and
 * whether the current profile has that reminder on (a notification time is set);
 * BIRTH_CONTROL_HEADER is drawn as a section header that cannot be tapped.
 */
public class EventTypeAdapter extends BaseAdapter {

    private Context context;
    private EventType[] types;

    public EventTypeAdapter(Context context) {
        this.context = context;
        // PREGNANCY is tracked but has no reminder screen that the list could open.
        List<EventType> listed = new ArrayList<EventType>(Arrays.asList(EventType.getTrackedTypes()));
        listed.remove(EventType.PREGNANCY);
        this.types = listed.toArray(new EventType[0]);
    }

    /**
     * Looked up on every call instead of kept, so a model replaced on the application is picked
     * up. The context's application must be a MainApplication for the cast to succeed.
     */
    protected CalendarModel getRepository() {
        return ((MainApplication) context.getApplicationContext()).getCalendarModel();
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public Object getItem(int position) {
        return types[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts: header rows and reminder rows. Declaring them lets the list recycle a view
        // only into a row of the same kind, which getView relies on when it reuses convertView
        // without checking its layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are type 0 and all other rows type 1; both values must stay below
        // getViewTypeCount().
        return types[position] == EventType.BIRTH_CONTROL_HEADER ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling the header row keeps it from taking taps or selection.
        return types[position] != EventType.BIRTH_CONTROL_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventType type = types[position];
        LayoutInflater inflater = LayoutInflater.from(context);
        if (type == EventType.BIRTH_CONTROL_HEADER) {
            View row = convertView != null ? convertView
                    : inflater.inflate(LayoutIds.event_type_header, parent, false);
            ((TextView) row.findViewById(IdResources.event_type_header_text)).setText(type.getTitleRes());
            return row;
        }
        View row = convertView != null ? convertView
                : inflater.inflate(LayoutIds.event_type_row, parent, false);
        ((TextView) row.findViewById(IdResources.event_type_name)).setText(type.getTitleRes());
        UserProfile profile = getRepository().getProfile();
        // A missing profile shows the reminder as off, and so does a notification time of 0 or
        // below.
        boolean on = profile != null && DataSource.getNotificationTime(profile, type) > 0;
        ((TextView) row.findViewById(IdResources.event_type_state)).setText(on ? AppStrings.reminder_on : AppStrings.reminder_off);
        return row;
    }
}
