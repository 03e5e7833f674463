/*
 * Edit text that shows a tinted clear icon at its right end only while it has focus and holds
 * text; tapping the icon clears the text and any error. The view registers itself as its own
 * touch, focus and text listener through super, and overrides the public listener setters so that
 * outside listeners are stored and called after its own handling. Both constructors call
 * setupClearIcon, so the icon exists before any callback runs.
 */
package com.dorsanex.view;

import com.dorsanex.ResourceIds;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    private Drawable clearIcon;

    private View.OnFocusChangeListener focusListener;

    private View.OnTouchListener touchListener;

    private void setupClearIcon(Context context) {
        Drawable img = ContextCompat.getDrawable(context, ResourceIds.clearIcon);
        Drawable wrapped = DrawableCompat.wrap(img);
        // Tinting with the hint colour makes the icon match the placeholder text.
        DrawableCompat.setTint(wrapped, getCurrentHintTextColor());
        clearIcon = wrapped;
        // The bounds form a square whose side is the intrinsic height.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicHeight(), clearIcon.getIntrinsicHeight());

        setClearIconVisible(false);

        // super is required here because the overridden setters below only store a delegate and
        // would never install this view.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        clearIcon.setVisible(visible, false);
        final Drawable[] compoundDrawables = getCompoundDrawables();
        // Only the right drawable is swapped; the left, top and bottom drawables already set are
        // kept.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], visible ? clearIcon : null, compoundDrawables[3]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changes while unfocused, such as setText from code, never show the icon.
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int x = (int) event.getX();

        // The hit zone is the icon's width inside the right padding: width 500, padding 20, icon
        // 48 means x > 432. Every event there is consumed, so an outside listener never sees it.
        if (clearIcon.isVisible() && x > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                // Clearing the text fires onTextChanged with length 0, which hides the icon again
                // while the view keeps focus.
                setText("");
            }
            return true;
        }
        if (touchListener != null) {
            return touchListener.onTouch(v, event);
        } else {
            return false;
        }
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        // Keeps the caller's listener for chaining instead of replacing this view's own focus
        // handling.
        focusListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClearIcon(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClearIcon(context);
    }

}
