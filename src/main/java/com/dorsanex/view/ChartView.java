/*
 * Base layout for chart views: gives subclasses the app-wide calendar model and a stripe graph
 * that marks every day of the recorded period history in the period colour.
 */
package com.dorsanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorsanex.MainApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import calendar.CalendarModel;
import chart.StripeGraph;
import model.CalendarDay;
import model.DateRange;

public abstract class ChartView extends RelativeLayout {
    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected CalendarModel getCalendarModel() {
        return ((MainApplication) getContext().getApplicationContext()).getCalendarModel();
    }

    protected StripeGraph getOneDayStripeGraph() {
        // A set keeps each day once even when ranges overlap; an empty history gives an empty
        // stripe graph.
        Set<CalendarDay> graph = new HashSet<>();
        List<DateRange> ranges = getCalendarModel().getPeriodHistory().getRanges();
        for (DateRange dateRange : ranges) {
            graph.addAll(dateRange.getDays());
        }
        StripeGraph stripeGraph = new StripeGraph(graph);
        stripeGraph.setColor(getCalendarModel().getDisplaySettings().getPeriodColor(getContext()));
        return stripeGraph;
    }
}
