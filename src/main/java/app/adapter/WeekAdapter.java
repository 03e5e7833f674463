/*
 * Shows one row per CycleCalendar week in a RecyclerView: an optional header with cycle and period
 * lengths, plus seven OneDayView cells filled from the week's days. setWeeks replaces the data
 * through a DiffUtil pass that uses SettingsDiffCallback. One shared click handler forwards a
 * tapped day to the DaySelectionListener when the view's tag is a CalendarDate. Before each cell
 * is filled, bindWeek copies display settings from the application onto the day object.
 */
package app.adapter;

import app.cycle.CalendarDate;
import app.cycle.CycleCalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;
import com.dorsanex.view.DaySelectionListener;
import com.dorsanex.view.OneDayView;

import java.util.ArrayList;
import java.util.List;

public class WeekAdapter extends RecyclerView.Adapter {
    private MainApplication app;
    /**
     * The adapter's own list. The constructor and setWeeks copy entries into it, so the caller's
     * list object is never held, though the week objects themselves are shared.
     */
    private List weeks = new ArrayList();

    private View.OnClickListener clickHandler;
    private DaySelectionListener dayClickListener;

    public WeekAdapter(List weeks, DaySelectionListener dayClickListener, Context context) {
        app = (MainApplication) context.getApplicationContext();
        this.weeks.addAll(weeks);
        this.dayClickListener = dayClickListener;

        clickHandler = new View.OnClickListener() {
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof CalendarDate) {
                    // Taps on views whose tag is not a CalendarDate, or made when no listener was
                    // given, do nothing.
                    if (dayClickListener != null) {
                        CalendarDate day = (CalendarDate) tag;
                        dayClickListener.onDaySelected(day);
                    }
                }
            }
        };
    }

    public WeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        System.currentTimeMillis();
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.weekRow, parent, false);
        return new WeekViewHolder(view);
    }

    public void setWeeks(List newWeeks) {
        // The diff must be computed before the list is cleared, since the callback reads
        // this.weeks as the old list. Updates are dispatched only after the new entries are in
        // place, so rebinds see them.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new SettingsDiffCallback(this.weeks, newWeeks));
        this.weeks.clear();
        this.weeks.addAll(newWeeks);
        result.dispatchUpdatesTo(this);
    }

    public void bindWeek(WeekViewHolder weekViewHolder, int week) {
        System.currentTimeMillis();
        CycleCalendar cy = (CycleCalendar) weeks.get(week);

        // The header is shown only for weeks where a period starts; otherwise it is hidden, so a
        // recycled row drops an earlier header.
        if (cy.isPeriodStarted()) {
            weekViewHolder.titleView.setText(cy.getCycleLength());
            weekViewHolder.subtitleView.setText(String.valueOf(cy.getPeriodLength()));
            weekViewHolder.headerView.setVisibility(View.VISIBLE);
        }
        else
            weekViewHolder.headerView.setVisibility(View.GONE);

        // Runs over the holder's seven cells, so cy.getDays() must hold at least seven entries,
        // and index i of the days pairs with index i of dayViews.
        for (int i = 0; i < weekViewHolder.dayViews.length; ++i) {
            // These setters change the shared day objects in place on every bind, using the
            // application's current values.
            cy.getDays()[i].setHighlighted(app.hasRoundedCorners());
            cy.getDays()[i].setIconSize(app.getLargeIconSize());
            cy.getDays()[i].setTablet(app.isTablet());
            cy.getDays()[i].setFoldable(app.isFoldable());
            cy.getDays()[i].setMaxFontSize(app.getMaxFontSizePx());
            weekViewHolder.dayViews[i].setData(cy.getDays()[i]);

            // Non-selectable days get no listener; a recycled view loses the one it was given before.
            if (cy.getDays()[i].isSelectable()) {
                weekViewHolder.dayViews[i].setOnClickListener(clickHandler);
            } else {
                weekViewHolder.dayViews[i].setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return weeks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWeek((WeekAdapter.WeekViewHolder) holder, position);
    }

    public class WeekViewHolder extends RecyclerView.ViewHolder {
        private OneDayView[] dayViews = new OneDayView[7];
        private TextView titleView;
        private TextView subtitleView;
        private LinearLayout contentView;
        private LinearLayout headerView;

        public WeekViewHolder(View view) {
            super(view);

            // Row height is a fixed share of the screen height
            int height = (int)((double) view.getResources().getDisplayMetrics().heightPixels * 0.6 / 6.5);

            titleView = (TextView) view.findViewById(IdResources.weekTitle);
            subtitleView = (TextView) view.findViewById(IdResources.weekSubtitle);
            // With a 2000-pixel-tall display, the content height is 2000 × 0.6 / 6.5 ≈ 184.6,
            // truncated to 184 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            contentView = (LinearLayout) view.findViewById(IdResources.weekContent);
            contentView.setLayoutParams(params);
            headerView = (LinearLayout) view.findViewById(IdResources.weekHeader);

            dayViews[0] = (OneDayView) view.findViewById(IdResources.weekDay1);
            dayViews[1] = (OneDayView) view.findViewById(IdResources.weekDay2);
            dayViews[2] = (OneDayView) view.findViewById(IdResources.weekDay3);
            dayViews[3] = (OneDayView) view.findViewById(IdResources.weekDay4);
            dayViews[4] = (OneDayView) view.findViewById(IdResources.weekDay5);
            dayViews[5] = (OneDayView) view.findViewById(IdResources.weekDay6);
            dayViews[6] = (OneDayView) view.findViewById(IdResources.weekDay7);
        }
    }
}
