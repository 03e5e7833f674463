/*
 * Shows one labelled statistic: it inflates its layout and offers setters for the name text, the
 * number, and which of two ring shapes is visible.
 */
package com.dorsanex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.IdRes;
import com.dorsanex.LayoutRes;
import com.dorsanex.MainApplication;

import app.cycle2.CalendarModel;

public class CycleStatsView extends LinearLayout {

    private TextView nameView;
    private boolean lightMode = false;
    private TextView valueView;
    private Context context;
    private MyShapeView firstShape;
    private MyShapeView secondShape;

    public CycleStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // context is stored first because getCalendarModel, called just below, reads it.
        this.context = context;
        //do theme conversions
        int orientation = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (orientation == Configuration.UI_MODE_NIGHT_NO)
            lightMode = true;
        else if (!getCalendarModel().getDisplaySettings().isLightTheme())
            lightMode = true;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(LayoutRes.cycleStatsView, this);
        nameView = findViewById(IdRes.statsName);
        valueView = findViewById(IdRes.statsValue);
        firstShape = findViewById(IdRes.statsShape);
        secondShape = findViewById(IdRes.statsSecondShape);
    }

    protected CalendarModel getCalendarModel() {
        return ((MainApplication) context.getApplicationContext()).getCalendarModel();
    }

    public void setName(int nameResId) {
        nameView.setText(nameResId);
    }

    /**
     * Type 1 shows only the second shape; any other value shows only the first.
     */
    public void setType(int type) {
        if (type == 1) {
            secondShape.setVisibility(View.VISIBLE);
            firstShape.setVisibility(View.GONE);
        } else {
            secondShape.setVisibility(View.GONE);
            firstShape.setVisibility(View.VISIBLE);
        }
    }

    public void setValue(int value) {
        // Zero is shown as "-" and any other value as its number, so 0 becomes "-" and 14 becomes
        // "14".
        if (value != 0)
            valueView.setText(String.valueOf(value));
        else
            valueView.setText("-");
    }
}
