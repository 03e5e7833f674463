/*
 * A name and value row for a date statistic, inflated from a layout. setName takes a string
 * resource, and setValue takes a date.
 */
package com.dorsanex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.IdRes;
import com.dorsanex.LayoutRes;
import com.dorsanex.MainApplication;

import app.cycle2.CalendarModel;
import app.format.AppUtils;
import app.cycle.CalendarDate;

public class PeriodStatsView extends LinearLayout {

	private TextView nameView, valueView;
    private Context context;
	private boolean lightMode = false;

	public PeriodStatsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
        this.context = context;

		// Reads the skin through getCalendarModel, which needs context already stored, so the
		// assignment above must stay first.
		if (((context.getResources().getConfiguration().uiMode &
				Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) ||
				!getCalendarModel().getSkin().isLightSkin())
			lightMode = true;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutRes.periodStatsView, this);
		nameView = (TextView) findViewById(IdRes.statsName);
		valueView = (TextView) findViewById(IdRes.statsValue);
	}

	/**
	 * Casts the application context, so the application object must be a MainApplication.
	 */
	protected CalendarModel getCalendarModel() {
		MainApplication application = (MainApplication) context.getApplicationContext();
		return application.getCalendarModel();
	}

	public void setName(int name) {
		nameView.setText(name);
	}

	/**
	 * A null date shows "-". Otherwise the date is formatted in the system date format for this
	 * view's context.
	 */
	public void setValue(CalendarDate value) {
		if (value != null)
			valueView.setText(AppUtils.formatDateSystem(
                    context, value));
		else
			valueView.setText("-");
	}
}
