/*
 * A seven-day strip that inflates a layout with seven day labels and seven marker icons. showWeek
 * fills the labels from a chosen day, and updateSelection then marks one of those days. The days
 * array holds the shown dates in slot order. Both methods and the click handler share it, and the
 * handler maps a tapped label back to its date for the listener. showWeek reads firstDay and
 * colorPrimary when it runs, so set them before calling it.
 */
package com.dorsanex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.ColorResources;
import com.dorsanex.DrawableResources;
import com.dorsanex.IdRes;
import com.dorsanex.LayoutRes;
import com.dorsanex.MainApplication;

import calendar.CalendarModel;
import model.CalendarDay;

public class OneWeekView extends LinearLayout {

    private OneWeekClickListener clickListener;
    private CalendarDay[] days;
    private Context context;
    private TextView[] dayLabels;
    private ImageView[] dayIcons;
    private int firstDay, colorPrimary;
    private boolean darkMode = false;

    public OneWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // darkMode becomes true when the system reports day mode or the skin is not a light skin.
        // It only changes the text colour of a selected today.
        if (((context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) ||
                !getCalendarModel().getSkin().isLightSkin())
            darkMode = true;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.oneWeekView, this);
        dayLabels = new TextView[7];
        dayIcons = new ImageView[7];
        View.OnClickListener ocl = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // tags hold the day index offset by 100
                Integer index = (Integer) v.getTag();
                // Tags run from 100 to 106, so a tag of 103 gives slot 3. Before showWeek has run,
                // that slot is still null and the listener receives null.
                int dayIndex = (index - 100);
                if (clickListener != null) {
                    clickListener.onDayClick(days[dayIndex]);
                }
            }
        };

        dayLabels[0] = (TextView) findViewById(IdRes.dayText1);
        dayLabels[1] = (TextView) findViewById(IdRes.dayText2);
        dayLabels[2] = (TextView) findViewById(IdRes.dayText3);
        dayLabels[3] = (TextView) findViewById(IdRes.dayText4);
        dayLabels[4] = (TextView) findViewById(IdRes.dayText5);
        dayLabels[5] = (TextView) findViewById(IdRes.dayText6);
        dayLabels[6] = (TextView) findViewById(IdRes.dayText7);

        for (int i = 0; i < 7; i++) {
            // Each label's tag stores its slot index plus 100, which the click handler subtracts
            // again.
            dayLabels[i].setTag(i + 100);
            dayLabels[i].setOnClickListener(ocl);
            dayLabels[i].setTypeface(null, Typeface.BOLD);
            dayLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }

        dayIcons[0] = (ImageView) findViewById(IdRes.dayIcon1);
        dayIcons[1] = (ImageView) findViewById(IdRes.dayIcon2);
        dayIcons[2] = (ImageView) findViewById(IdRes.dayIcon3);
        dayIcons[3] = (ImageView) findViewById(IdRes.dayIcon4);
        dayIcons[4] = (ImageView) findViewById(IdRes.dayIcon5);
        dayIcons[5] = (ImageView) findViewById(IdRes.dayIcon6);
        dayIcons[6] = (ImageView) findViewById(IdRes.dayIcon7);
        // Slots stay null until showWeek fills them, so updateSelection needs showWeek to have run
        // first.
        days = new CalendarDay[7];
    }

    public void updateSelection(CalendarDay selectedDay) {
        for (int i = 0; i < 7; i++) {
            // selectedDay must not be null. A day that matches no slot leaves every icon hidden
            // and every label in its unselected colour.
            if (selectedDay.equals(days[i])) {
                if (days[i].equals(CalendarDay.today())) {
                    // if current day is selected
                    if(darkMode)
                        dayLabels[i].setTextColor(getResources().getColor(ColorResources.selectedTodayText));
                    else
                        dayLabels[i].setTextColor(colorPrimary);
                    // A selected today gets its own marker image, distinct from the one for any
                    // other selected day.
                    dayIcons[i].setImageResource(DrawableResources.todaySelected);
                }
                else {
                    // if not current day is selected
                    dayLabels[i].setTextColor(getResources().getColor(
                            ColorResources.selectedDayText));
                    dayIcons[i].setImageResource(DrawableResources.daySelected);
                }
                dayIcons[i].setVisibility(VISIBLE);
            }
            else {
                // An unselected today keeps the primary colour, so today stays highlighted after
                // the selection moves elsewhere.
                if (days[i].equals(CalendarDay.today())) {
                    // if current day is not selected
                    dayLabels[i].setTextColor(colorPrimary);
                }
                else {
                    dayLabels[i].setTextColor(getResources().getColor(ColorResources.unselectedDayText));
                }
                dayIcons[i].setVisibility(GONE);
            }

        }
    }

    public void showWeek(CalendarDay selectedDay) {
        // Counts how many days the selected day lies after the week start. For example, with
        // firstDay 2 and a day of week 5, the strip starts 3 days back. With a day of week 1, the
        // result -1 wraps to 6. firstDay must use the same numbering as getDayOfWeek.
        int indexDay = selectedDay.getDayOfWeek() - firstDay;
        if (indexDay < 0)
            indexDay += 7;
        CalendarDay firstCalendarDay = selectedDay.addDays(indexDay * -1);
        CalendarDay calendarDay = firstCalendarDay;

        for (int i = 0; i < 7; i++) {
            days[i] = calendarDay.addDays(0);
            dayLabels[i].setText(String.valueOf(calendarDay.getDayOfMonth()));
            if (calendarDay.equals(CalendarDay.today())) {
                // highlight the current day
                dayLabels[i].setTextColor(colorPrimary);
            }
            else {
                dayLabels[i].setTextColor(getResources().getColor(ColorResources.defaultDayText));
            }
            // Every marker is hidden here, so call updateSelection afterwards to show the
            // selection.
            dayIcons[i].setVisibility(GONE);

            calendarDay = calendarDay.nextDay();
        }
    }

    /**
     * Requires the application object to be a MainApplication, and uses the context stored in
     * init.
     */
    protected CalendarModel getCalendarModel() {
        MainApplication application = (MainApplication) context.getApplicationContext();
        return application.getCalendarModel();
    }

    public void setColorPrimary(int colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    public void setFirstDay(int firstDay) {
        this.firstDay = firstDay;
    }

    public void setOneWeekClickListener(OneWeekClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
