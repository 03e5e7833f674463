/*
 * A horizontal row showing an icon and a year, with the text in the skin's accent colour. The
 * field year caches the number last shown. setYear redraws only when the number changes.
 * setYearText shows a text resource instead and resets year to 0, so any nonzero year passed next
 * is drawn again.
 */
package com.dorsanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.DrawableRes;
import com.dorsanex.MainApplication;

import app.cycle2.CalendarModel;

public class YearButtonView extends LinearLayout{

	private TextView yearText;
	private ImageView icon;
    private Context context;
	private CalendarModel calendarModel;
	/**
	 * 0 means no year number is currently shown.
	 */
	private int year = 0;

	public YearButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public YearButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
        this.context = context;
		MainApplication application = (MainApplication) context.getApplicationContext();
		calendarModel = application.getCalendarModel();

		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		icon = new ImageView(context);
		icon.setLayoutParams(iconLayoutParams);
		icon.setImageResource(DrawableRes.yearIcon);
		addView(icon);

		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textLayoutParams.weight = 1;
		textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		yearText = new TextView(context);
		yearText.setLayoutParams(textLayoutParams);
		// The accent colour is read once here, so a later skin change does not recolour an
		// existing view.
		yearText.setTextColor(calendarModel.getSkin().getAccentColor(context));
		yearText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		addView(yearText);
	}

	public void setYear(int newYear) {
		// Skips the redraw when the same year is set again.
		if(newYear != year) {
			year = newYear;
			yearText.setText(String.valueOf(newYear));
		}
	}

	/**
	 * Returns 0 while a text resource is shown instead of a year.
	 */
	public int getYearInt() {
		return year;
	}

	public void setYearText(int textId) {
		year = 0;
		yearText.setText(textId);
	}
}
