/*
 * A horizontal row that acts as a checkbox, with a title on the left and a checkbox image on the
 * right, and a click anywhere on the row toggles it. Every change to the checked state or the skin
 * goes through updateIcon, which picks the image and its tint. The skin is optional. Without a
 * skin, a checked box keeps whatever tint an earlier call set.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorsanex.DrawableRes;

import app.cycle.Skin;

public class CyleviaCheckbox extends LinearLayout implements View.OnClickListener {
	private TextView titleView;
	private ImageView icon;
	private boolean checked;
    private Context context;
	private Skin displaySettings;

	public CyleviaCheckbox(Context context) {
		super(context);
        this.context = context;
		init();
	}

	public CyleviaCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		setOrientation(HORIZONTAL);
		setClickable(true);
		setFocusable(true);
		setOnClickListener(this);
		// Resolves the theme's selectable background so the row shows the platform's press
		// feedback. The resource id is applied at the end of init.
		TypedValue outValue = new TypedValue();
		getContext().getTheme().resolveAttribute(
				android.R.attr.selectableItemBackground, outValue, true);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Converts 2dp to pixels with truncation, so at density 3 this gives 6 px of top and
		// bottom padding.
		int vPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
		setPadding(0, vPadding, 0, vPadding);
		setLayoutParams(p);

		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// With weight 1 the title takes the width left after the icon is measured, which keeps the
		// icon at the right edge.
		titleLayoutParams.weight = 1;
		titleView = new AppCompatTextView(context);
		titleView.setLayoutParams(titleLayoutParams);
		titleView.setTextSize(18);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		titleView.setPadding(padding, padding, padding, padding);
		addView(titleView);

		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconLayoutParams.gravity = Gravity.CENTER;
		icon = new AppCompatImageView(context);
		icon.setLayoutParams(iconLayoutParams);
		icon.setPadding(padding, padding, padding, padding);
		addView(icon);

		setBackgroundResource(outValue.resourceId);
		updateIcon();
	}

	@SuppressWarnings("deprecation")
	private void updateIcon() {
		// A grey tint is used for the unchecked image.
		int colorIcon = Color.parseColor("#D7D7DA");

		if (checked) {
			icon.setImageResource(DrawableRes.checkboxChecked);
			// Only a checked box that has a skin is retinted to the accent colour. Without a skin,
			// the grey filter from the unchecked state stays on the checked image.
			if(displaySettings != null) {
				colorIcon = displaySettings.getAccentColor(context);
				icon.setColorFilter(colorIcon);
			}
		} else {
			icon.setImageResource(DrawableRes.checkboxUnchecked);
			icon.setColorFilter(colorIcon);
		}
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	public void onClick(View v) {
		checked = !checked;
		updateIcon();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true routes every touch to this row's own handling, so the title and icon
		// never receive one and a tap on either toggles the box through onClick.
		return true;
	}

	/**
	 * Redraws the icon directly without going through onClick, so no click callback runs.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		updateIcon();
	}

	public void setTitle(int resourceId) {
		titleView.setText(resourceId);
	}

	/**
	 * The new skin's accent colour is applied at once if the box is already checked.
	 */
	public void setSkin(Skin settings) {
		this.displaySettings = settings;
		updateIcon();
	}
}
