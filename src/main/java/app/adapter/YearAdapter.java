/*
 * Shows one MultiYearView row per entry of the given list, binding each row to that entry as a
 * CalendarDate, and hands the same DayActionListener to every row for month clicks.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.cycle.CalendarDate;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.view.DayActionListener;
import com.dorsanex.view.MultiYearView;

import java.util.List;

public class YearAdapter extends RecyclerView.Adapter {
    private List months;
    private DayActionListener monthClickListener;

    public YearAdapter(List months, DayActionListener monthClickListener) {
        // The caller's list is kept by reference, not copied, so later changes to it are read
        // directly by getItemCount and bindMonth.
        this.months = months;
        this.monthClickListener = monthClickListener;
    }

    public void bindMonth(YearViewHolder holder, int position) {
        holder.getYearView().bindYear((CalendarDate) months.get(position));
        // Set on each bind after the date, so every row's view carries this adapter's listener.
        holder.getYearView().setCalendarMonthOnClickListener(monthClickListener);
    }

    @Override
    public YearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.multiYearRow, parent, false);
        return new YearViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return months.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMonth((YearViewHolder) holder, position);
    }

    /**
     * Static, so it holds no reference to the adapter; it looks up the MultiYearView once per
     * inflated row.
     */
    public static class YearViewHolder extends RecyclerView.ViewHolder {
        private final MultiYearView yearView;

        public YearViewHolder(View itemView) {
            super(itemView);
            yearView = itemView.findViewById(IdResources.multiYearView);
        }

        public MultiYearView getYearView() {
            return yearView;
        }
    }
}
