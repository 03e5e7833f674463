/*
 * ViewPager subclass that ignores touch completely. Returning false from onInterceptTouchEvent
 * lets touches reach the child pages, and returning false from onTouchEvent means the pager itself
 * never drags. Pages therefore change only from code, such as setCurrentItem calls made by the
 * tabs.
 */
package com.dorsanex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the main screen's tabs. Pages change only through the tabs: a swipe is left to the
 * page's own content (the calendar pages months sideways).
 */
public class CyleViaViewPager extends ViewPager {

    public CyleViaViewPager(Context context) {
        super(context);
    }

    public CyleViaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
