/*
 * Draws a fixed row of three equal rectangles across the view. The first count rectangles use the
 * filled paint and the rest light grey. Count is set once in the constructor, so showing another
 * level needs a new view.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Small level bar drawn under an icon: three segments, of which the first count are filled. A
 * symptom of intensity 2 shows two filled segments and one empty one.
 */
public class BarView extends View {
    private static final int SEGMENTS = 3;

    private final int count;
    private final Paint filledPaint = new Paint();
    private final Paint emptyPaint = new Paint();

    public BarView(Context context, int count) {
        super(context);
        this.count = count;
        filledPaint.setStyle(Paint.Style.FILL);
        filledPaint.setColor(0xffe53935);
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(Color.LTGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gap is a quarter of the height. For a 100×20 view the gap is 5, each segment is (100
        // − 10) / 3 = 30 wide, and the segments start at 0, 35 and 70.
        float gap = getHeight() / 4f;
        float segmentWidth = (getWidth() - gap * (SEGMENTS - 1)) / SEGMENTS;
        for (int i = 0; i < SEGMENTS; i++) {
            float left = i * (segmentWidth + gap);
            // A count of 0 or less leaves every segment empty, and a count of 3 or more fills them
            // all.
            canvas.drawRect(left, 0, left + segmentWidth, getHeight(), i < count ? filledPaint : emptyPaint);
        }
    }
}
