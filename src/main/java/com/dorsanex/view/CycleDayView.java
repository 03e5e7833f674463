/*
 * Draws a fixed strip of 28 vertical bars with rounded ends, one per cycle day, each coloured by
 * that day's status in a CycleDayStatus. The paints and their colours are created once in the
 * constructor, while their stroke width is recomputed from the current view width on every draw.
 * setDayStatus has to be called before the first draw, because onDraw reads dayStatus without a
 * null check.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorsanex.MainApplication;

import calendar.CalendarModel;
import utils.DisplayUtils;
import model.CycleDayStatus;
import model.DisplaySettings;

public class CycleDayView extends View {

    /**
     * Pixels taken off each bar's width so that neighbouring bars leave a gap.
     */
    private final float strokeInset = 2;
    private float dayWidth;
    private Paint emptyPaint;
    private Paint periodPaint;
    private Paint spottingPaint;
    private Paint fertilePaint;
    private Paint ovulationPaint;
    private CycleDayStatus dayStatus;
    private float strokeWidth;
    private float density;
    private final Context context;

    public CycleDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * Each day gets one twenty-eighth of the current width: a 280 px view gives 10 px slots and 8
     * px thick bars.
     */
    private void updatePaints() {
        strokeWidth = DisplayUtils.getStrokeWidth(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
        dayWidth = (float) getWidth()
                / 28f;
        emptyPaint.setStrokeWidth(dayWidth - strokeInset);
        periodPaint.setStrokeWidth(dayWidth - strokeInset);
        spottingPaint.setStrokeWidth(dayWidth - strokeInset);
        fertilePaint.setStrokeWidth(dayWidth - strokeInset);
        ovulationPaint.setStrokeWidth(dayWidth - strokeInset);
    }

    private void initPaints() {
        DisplaySettings settings = getCalendarModel().getDisplaySettings();
        emptyPaint = new Paint();
        emptyPaint.setAntiAlias(true);
        emptyPaint.setColor(Color.parseColor("#e5e5e5"));
        emptyPaint.setStrokeCap(Paint.Cap.ROUND);
        periodPaint = new Paint();
        periodPaint.setAntiAlias(true);
        periodPaint.setColor(settings.getPeriodColor(context));
        periodPaint.setStrokeCap(Paint.Cap.ROUND);
        spottingPaint = new Paint();
        spottingPaint.setAntiAlias(true);
        spottingPaint.setColor(settings.getSpottingColor(context));
        spottingPaint.setStrokeCap(Paint.Cap.ROUND);
        fertilePaint = new Paint();
        fertilePaint.setAntiAlias(true);
        fertilePaint.setColor(settings.getFertileColor(context));
        fertilePaint.setStrokeCap(Paint.Cap.ROUND);
        ovulationPaint = new Paint();
        ovulationPaint.setAntiAlias(true);
        ovulationPaint.setColor(Color.parseColor("#a272b1"));
        ovulationPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private CalendarModel getCalendarModel() {
        return ((MainApplication) getContext().getApplicationContext()).getCalendarModel();
    }

    public void setDayStatus(CycleDayStatus dayStatus) {
        this.dayStatus = dayStatus;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updatePaints();
        // x starts at the centre of the first slot and moves one slot to the right per day.
        float x = dayWidth / 2f;
        for (int i = 1; i <= 28; i++) {
            Paint paint = emptyPaint;

            // The first matching status wins, in the order period, fertile, spotting, ovulation; a
            // day matching none is drawn with the empty paint.
            if (dayStatus.isPeriodDay(i)) {
                paint = periodPaint;

            } else if (dayStatus.isFertileDay(i)) {
                paint = fertilePaint;
            } else if (dayStatus.isSpottingDay(i)) {
                paint = spottingPaint;
            } else if (dayStatus.isOvulationDay(i)) {
                paint = ovulationPaint;
            }
            // The paints are shared across days and draws, so full alpha has to be restored here;
            // otherwise the fade set for days 26 to 28 would carry over into the next onDraw.
            paint.setAlpha(255);

            // the last days of the strip fade out
            if (i == 28) {
                // Alphas of 102, 153 and 204 out of 255 give 40%, 60% and 80% opacity for days 28,
                // 27 and 26.
                paint.setAlpha(102);
            } else if (i == 27) {
                paint.setAlpha(153);
            } else if (i == 26) {
                paint.setAlpha(204);
            }
            // Round caps extend half the stroke width past each end of the line, so the line is
            // inset by that amount at the top and bottom to keep the caps inside the view.
            canvas.drawLine(x, ((dayWidth - strokeInset) / 2f), x, getHeight()
                    - ((dayWidth - strokeInset) / 2f), paint);
            x += dayWidth;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks only for the padded suggested minimum width and the suggested minimum height,
        // leaving the parent's measure spec to set the final size.
        int desiredWidth = getPaddingLeft() + getSuggestedMinimumWidth()
                + getPaddingRight();
        int desiredHeight = getSuggestedMinimumHeight();
        int width = resolveSizeAndState(desiredWidth, widthMeasureSpec, 1);
        int height = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);
        setMeasuredDimension(width, height);
    }
}
