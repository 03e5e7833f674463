/*
 * A week strip inflated from a layout resource into this view. It sizes its week row from the
 * screen height and wires the seven day views to one shared click handler. The handler forwards
 * the CalendarDate stored as a clicked view's tag to the registered selection listener.
 */
package com.dorsanex.view;

import app.cycle.CalendarDate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

public class MultiWeekView extends LinearLayout {
    private OneDayView[] dayViews;
    private TextView titleView;
    private TextView subtitleView;
    protected DaySelectionListener dayClickListener;
    private OnClickListener dayClickHandler;
    private LinearLayout weekRow;
    private LinearLayout daysRow;

    public MultiWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        long start = System.currentTimeMillis();
        // The listener field is read at click time, so it can be set or replaced after
        // construction. Clicks are ignored when the tag is not a CalendarDate, including a null
        // tag, or when no listener is set.
        dayClickHandler = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof CalendarDate) {
                    CalendarDate date = (CalendarDate) tag;
                    if (dayClickListener != null) {
                        dayClickListener.onDaySelected(date);
                    }
                }
            }
        };

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(LayoutIds.g1, this);

        // Example: a 2400px-tall display gives 2400 × 0.6 / 6.5, about 221px, for the week row.
        int height = (int)(getContext().getResources().getDisplayMetrics().heightPixels * 0.6 / 6.5);
        titleView = findViewById(IdResources.vd);
        subtitleView = findViewById(IdResources.xd);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        weekRow = findViewById(IdResources.td);
        weekRow.setLayoutParams(params);
        daysRow = findViewById(IdResources.ud);
        dayViews = new OneDayView[7];
        // The array order follows these seven IDs. Every one must be found, because the loop below
        // calls each entry without a null check.
        dayViews[0] = findViewById(IdResources.C7);
        dayViews[1] = findViewById(IdResources.D7);
        dayViews[2] = findViewById(IdResources.E7);
        dayViews[3] = findViewById(IdResources.F7);
        dayViews[4] = findViewById(IdResources.G7);
        dayViews[5] = findViewById(IdResources.H7);
        dayViews[6] = findViewById(IdResources.I7);
        for (OneDayView dayView : dayViews) {
            dayView.setOnClickListener(dayClickHandler);
        }
    }

    /**
     * The listener receives the date from a clicked day's tag.
     */
    public void setCalendarDayOnClickListener(DaySelectionListener listener) {
        dayClickListener = listener;
    }
}
