/*
 * Shows a block of three consecutive months, each drawn by a month view with a text label, plus a
 * year header above blocks that begin at month 0. bindYear must run before clicks or backgrounds
 * are used, because it resolves the selectable background that bindMonth applies. A click on a
 * month forwards that month's first day to the registered action listener.
 */
package com.dorsanex.view;

import app.cycle.CalendarDate;
import app.cycle2.CalendarModel;
import app.format.AppUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;

public class MultiYearView extends LinearLayout {
    private TypedValue selectableBackground;
    private TextView headerText;
    private MultiMonthView month1View;
    private MultiMonthView month2View;
    private MultiMonthView month3View;
    protected DayActionListener monthClickListener;
    private TextView month1Label;
    private TextView month2Label;
    private TextView month3Label;
    private boolean lightMode = false;
    
    public MultiYearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Uses the same light-mode rule as the month views: the system is not in night mode, or the
     * selected feature is not selectable. In light mode one inflated child gets a white
     * background.
     */
    private void initViews(Context context) {
        if ((getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO
                || !getCalendarModel().getSelectedFeature().isSelectable()) {
        	lightMode = true;
        }
        long start = System.currentTimeMillis();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.i1, this);

        if (lightMode) {
            findViewById(IdResources.W6).setBackgroundColor(Color.WHITE);
        }

        headerText = findViewById(IdResources.Md);
        month1Label = findViewById(IdResources.Za);
        month2Label = findViewById(IdResources.ab);
        month3Label = findViewById(IdResources.bb);
        month1View = findViewById(IdResources.F6);
        month2View = findViewById(IdResources.G6);
        month3View = findViewById(IdResources.H6);
    }

    /**
     * Dividing 13 by fontScale cancels system font scaling on the label. The click handler reads
     * the date back from the clicked view when the click happens, so it reflects the latest bind.
     * selectableBackground must already be resolved by bindYear.
     */
    private void bindMonth(MultiMonthView monthView, TextView label, CalendarDate monthFirstDay) {
        float scale = getContext().getResources().getConfiguration().fontScale;
        AppUtils.setTextSizeSp(label, 13f / scale);
        monthView.setMonthFirstDay(monthFirstDay);
        label.setText(getContext().getString(AppUtils.getMonthResId(monthFirstDay.getMonth())));

        monthView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (monthClickListener != null) {
                	monthClickListener.onDayAction(((MultiMonthView) v).getMonthFirstDay());
            	}
            }
        });
        monthView.setBackgroundResource(selectableBackground.resourceId);
    }
    
    private CalendarModel getCalendarModel() {
		return ((MainApplication) this.getContext().getApplicationContext()).getCalendarModel();
    }

    /**
     * period is the first of the three months. A block whose period.getMonth() is 0 shows the year
     * header, and a block starting at month 3 hides it, with GONE so it takes no space.
     */
    public void bindYear(CalendarDate period) {
        long start = System.currentTimeMillis();

        // Resolved fresh on every bind, and before the bindMonth calls that read it.
        selectableBackground = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, selectableBackground, true);

        CalendarDate month1Date = period;

        if (month1Date.getMonth() == 0) {
            float scale = getContext().getResources().getConfiguration().fontScale;
            AppUtils.setTextSizeSp(headerText, 14f / scale);
            headerText.setText(String.valueOf(period.getYear()));
            headerText.setVisibility(VISIBLE);
        } else {
            headerText.setVisibility(GONE);
        }

        bindMonth(month1View, month1Label, month1Date);
        bindMonth(month2View, month2Label, month1Date.plusMonths(1));
        bindMonth(month3View, month3Label, month1Date.plusMonths(2));
    }

    /**
     * The listener is read at click time, so setting it after bindYear still takes effect.
     */
    public void setCalendarMonthOnClickListener(DayActionListener listener) {
        monthClickListener = listener;
    }
}
