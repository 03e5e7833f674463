/*
 * Shows a list of time intervals, each held as a pair of Unix timestamps in seconds, as a
 * three-line text row: start and end clock times, the duration, and the gap to the next item in
 * the list. The gap assumes the list runs from newest to oldest, since it subtracts the next
 * item's end from this item's start.
 */
package app.adapter;

import app.cycle.DoublePair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An {@link BaseAdapter} used to represent a list of intervals in time.
 */
public class IntervalListAdapter extends BaseAdapter {

    /**
     * a list of double pair intervals represented as Unix timestamps.
     */
    private List items;

    /**
     * The calling contextual.
     */
    private final Context context;

    public IntervalListAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
    }

    /**
     * Redraws without replacing the list, for use after the current list has been changed in
     * place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself, so later changes to it show only after refresh or another
     * notify.
     */
    public void setItems(List items) {
        this.items = items;
        this.notifyDataSetChanged();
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

    /**
     * Inflates a fresh row on each call; convertView is not reused.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        ViewGroup itemLayout = (ViewGroup) inflater.inflate(LayoutIds.interval_list_item, null);
        TextView cycleTextView = (TextView) itemLayout.findViewById(IdResources.interval_text);
        DoublePair item = (DoublePair) items.get(position);
        String text;
        String nextDelayText;
        // Seconds are scaled to milliseconds; fractional seconds below one millisecond are
        // truncated by the cast.
        Date currentTime = new Date((long)(item.getFirst() * 1000.0));
        Date startTime = new Date((long) (item.getSecond() * 1000.0));

        // Clock times are formatted in the device's default time zone, without the date.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        // Duration in whole seconds, second timestamp minus first, truncated; for 1000 and 1045 it
        // shows 45.
        long currentTimestamp = (long) (item.getSecond() - item.getFirst());

        if (items.size() > 1 && position < items.size() - 1) {
            DoublePair nextItem = (DoublePair) items.get(position + 1);
            // Gap from the next item's end to this item's start; e.g. this start 1000 and next end
            // 935 give 65, shown as 1 minute then 05 seconds.
            long nextTimestamp = (long) (item.getFirst() - nextItem.getSecond());
            long nextTimestampMinutes = (long) Math.floor(nextTimestamp / 60);
            long nextTimestampSeconds = nextTimestamp % 60;
            nextDelayText = "";
            if (nextTimestampMinutes > 0) {
                nextDelayText += String.valueOf(nextTimestampMinutes) + " " + context.getString(AppStrings.minutes_unit) + " ";
            }
            // Seconds are zero-padded to two digits only when minutes are shown, so a gap of 45
            // reads as 45 seconds with no padding.
            if (nextTimestampSeconds < 10 && nextTimestampMinutes > 0) {
                nextDelayText += "0";
            }
            nextDelayText += String.valueOf(nextTimestampSeconds) + " " + context.getString(AppStrings.seconds_unit);
        }
        else {
            // The last item has no following interval to measure, so it shows a dash.
            nextDelayText = "-";
        }
        text = (dateFormat.format(currentTime) + " - " + dateFormat.format(startTime) + System.lineSeparator());
        text += context.getString(AppStrings.duration_label) + ": " + String.valueOf(currentTimestamp) + " " + context.getString(AppStrings.seconds_unit) + System.lineSeparator();
        text += context.getString(AppStrings.interval_label) + ": " + nextDelayText;
        cycleTextView.setText(text);
        return itemLayout;
    }
}
