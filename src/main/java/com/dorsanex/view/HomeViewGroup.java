/*
 * Inflates the home cycle summary layout into itself and keeps the views it finds. It fills them
 * from the application's CalendarModel only when updateContent is called, so nothing refreshes on
 * its own. The edit button only forwards to the Refreshable the host set, if any, so a click
 * before setEditPeriodListener does nothing. setTabletMode only switches the button's visibility.
 */
package com.dorsanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cycle.CalendarDate;
import app.cycle2.CalendarModel;
import app.format.AppUtils;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;

/**
 * Cycle summary block of the home screen: today's cycle day, the next-period and fertility status
 * line and the next forecast period start, with a button that asks the listener to edit the
 * period.
 */
public class HomeViewGroup extends LinearLayout {

    private TextView cycleDayText;
    private TextView statusText;
    private TextView nextPeriodText;
    private Button editPeriodButton;
    private Refreshable editPeriodListener;

    public HomeViewGroup(Context context) {
        super(context);
        init(context);
    }

    public HomeViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors share this. The lookups must follow the inflate, which attaches the layout
     * as children of this group, or they would find nothing.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(LayoutIds.home_view_group, this);
        cycleDayText = (TextView) findViewById(IdResources.homeCycleDayText);
        statusText = (TextView) findViewById(IdResources.homeCycleStatusText);
        nextPeriodText = (TextView) findViewById(IdResources.homeNextPeriodText);
        editPeriodButton = (Button) findViewById(IdResources.homeEditPeriodButton);
        editPeriodButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editPeriodListener != null) {
                    editPeriodListener.refresh();
                }
            }
        });
    }

    private CalendarModel getCalendarModel() {
        // The model lives on the application object, so the application context must be a
        // MainApplication or this cast fails.
        return ((MainApplication) getContext().getApplicationContext()).getCalendarModel();
    }

    public void setEditPeriodListener(Refreshable listener) {
        this.editPeriodListener = listener;
    }

    /**
     * Reads today's state from the model; a day number of 0 (no period recorded) hides the cycle
     * day line, and no forecast hides the next-period line.
     */
    public void updateContent() {
        CalendarModel model = getCalendarModel();
        CalendarDate today = CalendarDate.today();
        int cycleDay = model.getCycleDayCount(today);
        if (cycleDay > 0) {
            // The line is the localized label, a colon and the number, for example "<label>: 12"
            // on day 12.
            cycleDayText.setText(getContext().getString(AppStrings.cycleDayLabel) + ": " + cycleDay);
            cycleDayText.setVisibility(VISIBLE);
        } else {
            cycleDayText.setVisibility(GONE);
        }
        // The true flag is passed to AppUtils as given, and this method never hides the status
        // line.
        statusText.setText(AppUtils.buildCycleStatusText(getContext(), true));
        CalendarDate next = model.getNextForecastDay(today);
        if (next != null) {
            // The forecast start is shown as a short date after the localized label.
            nextPeriodText.setText(getContext().getString(AppStrings.next_period_label) + ": "
                    + AppUtils.formatShortDate(getContext(), next));
            nextPeriodText.setVisibility(VISIBLE);
        } else {
            nextPeriodText.setVisibility(GONE);
        }
    }

    /**
     * Beside the day panel the period can be edited there, so the button is hidden.
     */
    public void setTabletMode(boolean tabletMode) {
        editPeriodButton.setVisibility(tabletMode ? GONE : VISIBLE);
    }
}
