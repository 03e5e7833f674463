/*
 * Draws three circles for an intensity from 0 to 3, filling the first "value" circles, and lets a
 * tap change it. Touches go through a GestureDetector; a single tap maps to the nearest circle.
 * The new value is stored, redrawn and sent to the DayClickListener along with the record type.
 * Circle positions come from computeGeometry, which onDraw reruns from the measured size, so
 * hit-testing uses the geometry from the last draw.
 */
package com.dorsanex.view;

import app.cycle.TrackingItem;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dorsanex.MainApplication;

public class IntensityView extends View {

    private TrackingItem recordType;

    private int value;

    private DayClickListener updateListener;

    private GestureDetector gestureDetector;

    private float radius = 0;

    private float padding = 0;

    private float spacing = 0;

    private int outlineColor;

    public IntensityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Circle indexes run from 1 to 3. Index 1 sits at padding + radius from the left edge, and
     * each next circle is spacing further right.
     */
    private float circleCenterX(int circleIndex) {
        return spacing * (circleIndex - 1) + radius + padding;
    }

    private void init(Context context) {
        outlineColor = Color.GRAY;
        // The outline stays gray only when the UI mode is not night-mode-no and the selected
        // feature has dark theme enabled; in every other case it is black.
        int c = context.getResources().getConfiguration().uiMode;
        int currentUiMode = c & Configuration.UI_MODE_NIGHT_MASK;
        if (currentUiMode == Configuration.UI_MODE_NIGHT_NO
                || !((MainApplication) context.getApplicationContext())
                        .getCalendarModel().getSelectedFeature().isDarkThemeEnabled()) {
            outlineColor = Color.BLACK;
        }
        gestureDetector = new GestureDetector(getContext(),
                new GestureListener());
    }

    /**
     * Example at density 2 with a 300 by 60 pixel view: radius 30, padding 14, spacing (300 - 28 -
     * 60) / 2 = 106, so the centers are at 44, 150 and 256. The height is halved in int
     * arithmetic, so a 61 pixel height also gives radius 30.
     */
    private void computeGeometry() {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        radius = getMeasuredHeight() / 2;
        padding = 7 * scale;
        spacing = (getMeasuredWidth() - 2 * padding - 2 * radius) / 2;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true from onDown keeps the detector receiving the rest of the gesture, which
         * onSingleTapUp depends on.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            Log.d("IntensityView", "onDown");
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            Log.d("IntensityView", "onLongPress");
        }

        /**
         * Scrolls are consumed and change nothing.
         */
        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2,
                float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {
            Log.d("IntensityView", "onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Log.d("IntensityView", "onSingleTapUp");
            return selectNearestValue(event);
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                float velocityX, float velocityY) {
            return false;
        }

        /**
         * Starts with a large minimum so the first circle always wins the first comparison.
         * Tapping a circle above the current value sets that value; tapping at or below it sets
         * one less. With value 2, a tap on circle 2 gives 1, on circle 1 gives 0, and on circle 3
         * gives 3.
         */
        private boolean selectNearestValue(MotionEvent event) {
            float x = event.getX();
            float minDistance = 100000;
            int closestValue = 0;
            for (int intensity = 1; intensity <= 3; ++intensity) {
                float temp = circleCenterX(intensity);
                float distance = Math.abs(temp - x);
                if (distance < minDistance) {
                    closestValue = intensity;
                    minDistance = distance;
                }
            }
            if (closestValue > value) {
                setValueAndNotify(closestValue);
            } else {
                setValueAndNotify(closestValue - 1);
            }
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.d("IntensityView", "dispatchTouchEvent");
        return super.dispatchTouchEvent(event);
    }

    /**
     * Every touch event goes to the gesture detector, and its result decides whether the view
     * keeps the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("IntensityView", "onTouchEvent");
        if (gestureDetector != null) {
            Log.d("IntensityView", "gestureDetector != null");
            return gestureDetector.onTouchEvent(event);
        } else {
            Log.d("IntensityView", "gestureDetector = null");
            return true;
        }
    }

    public void setRecordType(TrackingItem recordType) {
        this.recordType = recordType;
    }

    public void setUpdateListener(DayClickListener listener) {
        this.updateListener = listener;
    }

    /**
     * Stores the value and redraws without calling the listener, unlike setValueAndNotify.
     */
    public void setValue(int intensity) {
        this.value = intensity;
        requestLayout();
        invalidate();
    }

    /**
     * Same as setValue, then reports recordType and the new intensity through onDayClick when a
     * listener is set.
     */
    public void setValueAndNotify(int intensity) {
        this.value = intensity;
        requestLayout();
        invalidate();
        if (updateListener != null) {
            this.updateListener.onDayClick(recordType, intensity);
        }
    }

    public TrackingItem getRecordType() {
        return recordType;
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        computeGeometry();

        final float scale = getContext().getResources().getDisplayMetrics().density;

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeWidth(scale);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(outlineColor);

        // Each circle is drawn 2dp inside the radius with a 1dp outline. For indexes up to value,
        // a fixed fill color is painted over the same circle.
        for (int i = 1; i <= 3; ++i) {
            float cx = circleCenterX(i);
            float cy = getMeasuredHeight() / 2;
            float r = radius - 2 * scale;
            canvas.drawCircle(cx, cy, r, p);
            if (i <= value) {
                Paint p2 = new Paint();
                p2.setAntiAlias(true);
                p2.setStyle(Paint.Style.FILL);
                p2.setColor(Color.parseColor("#e77d89"));
                canvas.drawCircle(cx, cy, r, p2);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
