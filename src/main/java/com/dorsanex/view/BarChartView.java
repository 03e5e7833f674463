/*
 * Draws a bar chart with one bar per DayCount item against a percent scale whose labels and
 * gridlines sit at the right edge. setItems swaps in the list and forces a redraw. onDraw rebuilds
 * every paint from the display density and the AppUtils scale factor on each pass, then draws the
 * scale and then the bars. Bar heights map counts onto a fixed vertical range, where a count of 40
 * reaches the top gridline area. The second item also gets a marker line and a circle labelled
 * with its day and month.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.cycle.DayCount;
import app.cycle2.CalendarModel;
import app.format.AppUtils;

import com.dorsanex.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class BarChartView extends View {
    /**
     * Kept for the extra-large-screen checks and for month formatting.
     */
    private Context context;

    /**
     * Untyped list; onDraw casts each element to DayCount.
     */
    private List items;
    private Paint labelPaint;
    private Paint highPaint;
    private Paint lowPaint;
    private Paint linePaint;
    private Paint valuePaint;
    private Paint emptyPaint;
    /**
     * Scale factor from AppUtils; text sizes are a base size times this value times density.
     */
    private float textSize;
    private float density;

    public BarChartView(Context context) {
        super(context);
        this.context = context;
        items = new ArrayList();
    }

    /**
     * Runs at the start of every onDraw, so settings changed during a draw, such as the centre
     * alignment set on labelPaint, do not carry over to the next frame.
     */
    private void initPaints() {
        getCalendarModel().getSelectedFeature();

        textSize = AppUtils.getScaleFactor(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.DKGRAY);

        emptyPaint = new Paint();
        emptyPaint.setAntiAlias(true);
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(Color.rgb(194, 184, 187));

        highPaint = new Paint();
        highPaint.setAntiAlias(true);
        highPaint.setStyle(Paint.Style.FILL);
        highPaint.setColor(Color.rgb(146, 93, 163));

        lowPaint = new Paint();
        lowPaint.setAntiAlias(true);
        lowPaint.setStyle(Paint.Style.FILL);
        lowPaint.setColor(Color.rgb(182, 129, 188));

        linePaint = new Paint();
        linePaint.setStrokeWidth(3);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.rgb(50, 105, 144));

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    private CalendarModel getCalendarModel() {
        return ((MainApplication) getContext().getApplicationContext()).getCalendarModel();
    }

    public void setItems(List items) {
        this.items = items;
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        initPaints();

        // An empty list draws nothing, not even the percent scale.
        if (items.size() == 0) {
            return;
        }

        // Leaves a 5px margin at the bottom and the right.
        int chartBottom = getHeight() - 5;
        int chartRight = getWidth() - 5;

        // highestPercent is the y of the 0% baseline, at 80% of chartBottom, and lowestPercent is
        // the y near the top. For example, a height of 205 gives chartBottom 200 and a baseline at
        // y 160.
        int highestPercent = (int)(chartBottom * 0.8);
        int lowestPercent = 5;
        int barsRight = chartRight;

        for (int i = 0; i < 4; i++) {
            // Rows step by 30% of the range: with a baseline of 160 and a top of 5, the range is
            // 155, so y is 160, 113.5, 67 and 20.5.
            float y = (float)(highestPercent - (highestPercent - lowestPercent) * i * 0.30);
            float labelSize = 10 * textSize * density;
            if (AppUtils.isXLargeScreen(context))
            {
                labelSize = 7 * textSize * density;
            }
            labelPaint.setTextSize(labelSize);
            Rect rect = new Rect();
            // Labels read 0, 12, 24 and 36, matching the bar scale of count/40. A count of 12
            // lands exactly on the 12% line, since 12/40 = 0.3.
            String label = "" + (int)(i * 12) + "%";
            labelPaint.getTextBounds(label, 0, label.length(), rect);
            canvas.drawText(label, chartRight - rect.width(), y + rect.height() / 2f, labelPaint);
            // The 0% row gets a label only, with no gridline, because the bar bottoms sit on it.
            if (i != 0) {
                canvas.drawLine(5, y, chartRight - rect.width(), y, labelPaint);
            }
            // Overwritten on every pass, so after the loop it is the left edge of the last label
            // drawn ("36%") minus 5px.
            barsRight = chartRight - rect.width() - 5;
        }

        // The division is done in integers before the float is stored. For example, barsRight 300
        // with 7 items gives 290/7 = 41, and the leftover pixels stay empty at the right.
        float barWidth = (barsRight - 10) / items.size();
        // Centre of the first slot, 10px in from the left.
        float xOffset = 10 + barWidth / 2;
        float dayLabelSize = 8 * textSize * density;
        if (AppUtils.isXLargeScreen(context))
        {
            dayLabelSize = 6 * textSize * density;
        }
        int i = 0;
        for (Object object : this.items) {
            DayCount item = (DayCount)object;
            float x = xOffset + i * barWidth;
            double v = item.getCount();

            // Only the second item gets this marker: a full-height line, a filled circle of radius
            // dayLabelSize at the bottom, the day number drawn in the circle, and the month
            // abbreviation drawn below the day number.
            if (i == 1) {
                canvas.drawLine(x, 5, x, chartBottom, linePaint);
                canvas.drawCircle(x, chartBottom - dayLabelSize, dayLabelSize, linePaint);

                String text = String.valueOf(item.getKey().getDay());
                Rect rect = new Rect();
                float dayOfMonthSize = 6 * textSize * density;
                if (AppUtils.isXLargeScreen(context))
                {
                    dayOfMonthSize = 4 * textSize * density;
                }
                valuePaint.setTextSize(dayOfMonthSize);
                valuePaint.getTextBounds(text, 0, text.length(), rect);
                canvas.drawText(text, x , chartBottom - dayLabelSize - rect.height() / 4f, valuePaint);

                String text2 = AppUtils.formatMonthAbbrev(context, item.getKey());
                Rect rect2 = new Rect();
                valuePaint.getTextBounds(text2, 0, text2.length(), rect2);
                canvas.drawText(text2, x , chartBottom - dayLabelSize + rect2.height() * 1.25f, valuePaint);
            }

            // Other items show their day number only when the count is positive. Centre alignment
            // is set here, after the percent labels have already been drawn left-aligned.
            if (v > 0 && i != 1) {
                String text = String.valueOf(item.getKey().getDay());
                Rect rect = new Rect();
                labelPaint.getTextBounds(text, 0, text.length(), rect);
                labelPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, x , chartBottom - dayLabelSize + rect.height() / 2f, labelPaint);
            }

            if (v == 0) {
                v = 2.5d; // zero values still get a small bar
            }

            Paint color;
            // Counts above 10 use the darker highPaint.
            if (v > 10) {
                color = highPaint;
            } else {
                color = lowPaint;
            }
            // The half-width is barWidth/4, so each bar covers half its slot. For example, a slot
            // of 41 gives 10.25 on each side.
            float barSize = barWidth / 2 * 0.5f;

            // For example, v=12 with a baseline of 160 and a top of 5 gives 160 - 155*12/40 =
            // 113.5, the 12% line. A zero count, raised to 2.5, tops out near 150.3.
            float barY = (float)(highestPercent - (highestPercent - lowestPercent) * v / 40);
            canvas.drawRect(x - barSize, barY, x + barSize, highestPercent, color);
            i++;
        }
    }

    /**
     * The width request is the horizontal padding plus the suggested minimum. The height request
     * is the suggested minimum alone. Both are resolved against the parent's specs.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Try for a width based on our minimum
        int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        int w = resolveSizeAndState(minw, widthMeasureSpec, 1);

        int minh = getSuggestedMinimumHeight();
        int h = resolveSizeAndState(minh, heightMeasureSpec, 0);

        setMeasuredDimension(w, h);
    }
}
