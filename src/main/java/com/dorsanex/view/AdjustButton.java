/*
 * Builds a "+" or "-" button, chosen by isAdd, with 21sp text and a fixed width of 43dp converted
 * to pixels.
 */
package com.dorsanex.view;

import android.content.Context;
import android.widget.Button;

public class AdjustButton extends Button {
    public AdjustButton(Context context, boolean isAdd) {
        super(context);
        float scale = getContext().getResources().getDisplayMetrics().density;
        // For example, at density 2 this gives 86px, which is set as both the minimum and the
        // exact width.
        int widthPx = (int)(43 * scale);
        if (isAdd) {
            setText("+");
        } else {
            setText("-");
        }

        setTextSize(21);
        setMinWidth(widthPx);
        setWidth(widthPx);
    }
}
