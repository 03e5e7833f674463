/*
 * Shows a 4-by-6 grid of toggle buttons, one per hour of the day, and keeps the chosen hours in an
 * HourSet. buildButtons creates the grid once from the constructor. It wires each button's click
 * to add or remove its hour, recolor every button and report the new count to the listener.
 * setHours swaps in another set and only recolors; it does not call the listener. The selected
 * color is read once from the calendar model's selected feature at construction.
 */
package com.dorsanex.view;

import app.cycle.HourSet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.format.AppUtils;
import com.google.android.material.button.MaterialButton;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

public class HoursView extends LinearLayout {

    /**
     * Indexed by hour 0 to 23, in the same order the grid is filled.
     */
    private View[] hourButtons = new View[24];

    private HourSet hours;

    private OnHoursChangedListener changeListener;

    private int selectedColor;

    public HoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the application context to be a MainApplication.
        selectedColor = ((MainApplication) context.getApplicationContext()).getCalendarModel()
                .getSelectedFeature().getColor(context);
        buildButtons();
    }

    public interface OnHoursChangedListener {
        void onHoursChanged(int hours);
    }

    private String hourLabel(int h) {
        if (DateFormat.is24HourFormat(getContext())) {
            // Html.fromHtml turns "<br/>" into a line break, so each button shows the start and
            // end times on two lines; h=23 gives "23:00-" over "24:00".
            return twoDigits(h) + ":00-<br/>" + twoDigits(h + 1) + ":00";
        } else {
            // Hours run 12, 1 .. 11 on a 12-hour clock. For example, h=13 gives "01:00-02:00 PM",
            // h=12 gives "12:00-01:00 PM" and h=0 gives "12:00-01:00 AM".
            int hourValue = (h + 11) % 12 + 1;
            String result = twoDigits(hourValue) + ":00-<br/>" + twoDigits(hourValue % 12 + 1) + ":00";
            result += h < 12 ? " AM" : " PM";
            return result;
        }
    }

    /**
     * Pads a single digit with a leading zero, so 7 becomes "07"; values with two or more digits
     * pass through unchanged.
     */
    private String twoDigits(int hourValue) {
        String hourString = String.valueOf(hourValue);
        if (hourString.length() == 1) {
            hourString = "0" + hourString;
        }
        return hourString;
    }

    private void buildButtons() {
        hours = new HourSet();

        setOrientation(VERTICAL);

        final int buttonHeight = 30;

        LinearLayout.LayoutParams panelLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams instance is shared by all 24 buttons, so changing it later would affect
        // every button.
        LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.toPixels(getContext(), buttonHeight));
        final int margin = AppUtils.toPixels(getContext(), 1);
        params.setMargins(margin, margin, margin, margin);
        // Weight 1 with MATCH_PARENT width in a horizontal row lets the six buttons share the row
        // width equally.
        params.weight = 1.0f;
        int index = 0;

        // Four rows of six; index counts across rows, so row y, column x holds hour y*6+x, for
        // example row 2, column 3 is hour 15.
        for (int y = 0; y < 4; y++) {
            final LinearLayout panel = new LinearLayout(getContext());
            panel.setOrientation(LinearLayout.HORIZONTAL);
            addView(panel, panelLayoutParams);
            for (int x = 0; x < 6; x++) {
                final MaterialButton btn = new MaterialButton(getContext());
                btn.setIncludeFontPadding(false);
                btn.setPadding(0, 0, 0, 0);
                btn.setLayoutParams(params);
                btn.setText(Html.fromHtml(hourLabel(index)));
                btn.setTextSize(10);
                int p = AppUtils.toPixels(getContext(), 1);
                btn.setPadding(p, p, p, p);
                // The click listener captures this copy, since index keeps changing after the
                // listener is created.
                final int hourValue = index;
                btn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Toggles membership, so a second tap on the same hour removes it again.
                        if (hours.containsHour(hourValue)) {
                            hours.removeHour(hourValue);
                        } else {
                            hours.addHour(hourValue);
                        }
                        // Recolors all 24 buttons, not only this one, then reports the total
                        // number of selected hours rather than the hour that was tapped.
                        updateButtonColors();
                        if (changeListener != null) {
                            changeListener.onHoursChanged(hours.size());
                        }
                    }

                });
                hourButtons[index] = btn;
                index++;
                panel.addView(btn);
            }
        }

        // Paints the starting state, in which the new empty set leaves every button unselected.
        updateButtonColors();
    }

    private void updateButtonColors() {
        for (int i = 0; i < 24; ++i) {
            Button btn = (Button) hourButtons[i];

            // Reapplies the background before tinting. SRC_IN keeps the drawable's shape and
            // replaces its color: selected color with white text for chosen hours, light gray with
            // black text otherwise.
            btn.setBackgroundResource(ResourceIds.hourButtonBackground);

            if (hours.containsHour(i)) {
                btn.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                btn.setTextColor(Color.WHITE);
            } else {
                btn.getBackground().setColorFilter(Color.parseColor("#cecece"), PorterDuff.Mode.SRC_IN);
                btn.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Returns the live set the buttons edit, so later taps change the object the caller holds.
     */
    public HourSet getHours() {
        return hours;
    }

    /**
     * Replaces the set without calling the change listener; the set must not be null, since
     * updateButtonColors queries it right away.
     */
    public void setHours(HourSet hours) {
        this.hours = hours;
        updateButtonColors();
    }

    public void setOnHoursChangedListener(OnHoursChangedListener listener) {
        this.changeListener = listener;
    }

}
