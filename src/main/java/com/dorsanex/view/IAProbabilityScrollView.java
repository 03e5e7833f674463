/*
 * Horizontally scrolling strip that shows one ValueRowView per bleeding record in a single row.
 * init adds an inner LinearLayout, horizontal by default, as the scroll view's only child.
 * setProbabilities clears that layout and rebuilds it from the given list.
 */
package com.dorsanex.view;

import app.cycle.BleedingRecord;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

public class IAProbabilityScrollView extends HorizontalScrollView {
    private LinearLayout container;
    private Context context;

    public IAProbabilityScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IAProbabilityScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        container = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        addView(container);
    }

    /**
     * Replaces all rows on each call. The raw list is cast per element, so an element that is not
     * a BleedingRecord throws ClassCastException during the loop.
     */
    public void setProbabilities(List records) {
        container.removeAllViews();
        for (BleedingRecord item : (List<BleedingRecord>) records) {
            ValueRowView view = new ValueRowView(context, item);
            container.addView(view);
        }
    }

}
