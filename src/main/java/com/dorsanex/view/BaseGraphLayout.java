/*
 * Base Android relative layout for chart screens. It gives subclasses the shared calendar model
 * from the application object, and a highlight stripe built from the recorded period days.
 */
package com.dorsanex.view;

import android.content.Context;
import android.widget.RelativeLayout;

import app.cycle.CalendarDate;
import app.cycle.DateRange;
import app.cycle2.CalendarModel;

import chart.Highlights;

import com.dorsanex.MainApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseGraphLayout extends RelativeLayout {

    public BaseGraphLayout(Context context) {
        super(context);
    }

    protected CalendarModel getCalendarModel() {
        return ((MainApplication)getContext().getApplicationContext()).getCalendarModel();
    }

    /**
     * Collects every day of every period into a set, so a day covered by two overlapping ranges
     * appears once, then colors the highlights with the period color.
     */
    protected Highlights getOneDayStripeGraph() {
        Set<CalendarDate> days = new HashSet<CalendarDate>();
        for (DateRange range : (List<DateRange>) getCalendarModel().getCycleHistory().getPeriods())
            days.addAll(range.getDays());
        Highlights result = new Highlights(days);
        result.setColor(getCalendarModel().getColorSettings().getPeriodColor(getContext()));
        return result;
    }
}
