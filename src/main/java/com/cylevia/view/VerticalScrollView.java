/*
 * Keeps vertical scrolling from swallowing sideways swipes. The view adds up the absolute
 * horizontal and vertical travel since each ACTION_DOWN. Once horizontal travel is larger, it
 * declines to intercept, so a child can take the gesture.
 */
package com.cylevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves mostly horizontal gestures to its children.
 */
public class VerticalScrollView extends ScrollView {
    private float lastX;
    private float lastY;
    private float totalDeltaX;
    private float totalDeltaY;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.totalDeltaX = 0;
                this.totalDeltaY = 0;
                this.lastX = event.getX();
                this.lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX();
                float deltaY = event.getY();
                // Absolute values make direction irrelevant: moving 5 px left then 5 px right adds
                // 10 to the horizontal total, not 0.
                this.totalDeltaX += Math.abs(deltaX - this.lastX);
                this.totalDeltaY += Math.abs(deltaY - this.lastY);
                this.lastX = deltaX;
                this.lastY = deltaY;
                // Equal totals do not count as horizontal. They fall through to the ScrollView's
                // normal decision, as do all non-move events.
                if (this.totalDeltaX > this.totalDeltaY) {
                    // Mostly horizontal movement: do not intercept, let the child handle it
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
