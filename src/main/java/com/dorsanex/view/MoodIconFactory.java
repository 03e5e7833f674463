/*
 * Builds small mood icon views sized by a numeric level given at construction. Both public methods
 * go through buildIcon, which converts the chosen density-independent size to pixels and makes a
 * square image view. It adds a number overlay only when a positive count is passed; every call
 * here passes zero, so plain image views come back.
 */
package com.dorsanex.view;

import app.cycle.Mood;
import app.resources.SortOptionResources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class MoodIconFactory {

    private Context context;
    private MainApplication app;
    private int sizeLevel;
    private int textColor = Color.DKGRAY;

    public MoodIconFactory(Context context, int sizeLevel) {
        this.context = context;
        this.app = (MainApplication)context.getApplicationContext();
        this.sizeLevel = sizeLevel;
    }

    private View createIcon(int resourceId) {
        return buildIcon(resourceId, 0);
    }

    private View buildIcon(int resourceId, int extra) {
        AppCompatImageView image = new AppCompatImageView(context);
        Resources r = context.getResources();
        float sizePx;
        // Level 2 gives 15dp, level 1 gives 12.5dp, and any other value, including negatives,
        // gives 10dp. At density 2.0, level 1 becomes 25 pixels; the int cast truncates, so 15dp
        // at density 1.5 becomes 22 pixels.
        if (sizeLevel == 2) {
            sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, r.getDisplayMetrics());
        } else if (sizeLevel == 1) {
            sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.5f, r.getDisplayMetrics());
        } else {
            sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, r.getDisplayMetrics());
        }
        image.setLayoutParams(new LinearLayout.LayoutParams((int)sizePx, (int)sizePx));
        image.setImageResource(resourceId);
        if (extra > 0) {
            ViewGroup parent = new FrameLayout(context);
            parent.addView(image);
            TextView text = new TextView(context);
            text.setTextColor(textColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            text.setText(String.valueOf(extra));
            text.setGravity(Gravity.RIGHT);
            parent.addView(text);
            return parent;
        } else {
            return image;
        }
    }

    /**
     * Returns a new list holding one icon, for Mood.HAPPY, whatever moods are recorded.
     */
    public List<View> getMoodIcons() {
        List result = new ArrayList();
        result.add(createIcon(SortOptionResources.getIconResId(Mood.HAPPY)));
        return result;
    }

    public View getDefaultIcon() {
        return buildIcon(ResourceIds.ic_day_peak_fertility, 0);
    }
}
