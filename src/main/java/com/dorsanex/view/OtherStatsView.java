/*
 * A statistic row that inflates a layout holding a name, a value, a sub-name and an icon. It takes
 * the icon from the view's XML attributes, and its setters fill the texts from resource ids or a
 * number.
 */
package com.dorsanex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.DrawableRes;
import com.dorsanex.IdRes;
import com.dorsanex.LayoutRes;
import com.dorsanex.MainApplication;
import com.dorsanex.R;

import app.cycle2.CalendarModel;

public class OtherStatsView extends LinearLayout {

	private TextView nameView, valueView, subNameView;
	private ImageView iconView;
    private Context context;
	private int iconResId;
	private boolean lightMode = false;

	public OtherStatsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
        this.context = context;

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.OtherStatsView);
		
		// Falls back to the default statistics icon when the attribute is not set in the layout.
		iconResId = a.getResourceId(R.styleable.OtherStatsView_icon,
                DrawableRes.defaultStatsIcon);
		// Recycled right after the read, so the TypedArray must not be touched after this line.
		a.recycle();

		// Same light mode rule as the other views; this class never reads the flag.
		if (((context.getResources().getConfiguration().uiMode &
				Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) ||
				!getCalendarModel().getSkin().isLightSkin())
			lightMode = true;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutRes.otherStatsView, this);
		nameView = (TextView) findViewById(IdRes.statsName);
		valueView = (TextView) findViewById(IdRes.statsValue);
		subNameView = (TextView) findViewById(IdRes.statsSubName);
		iconView = (ImageView) findViewById(IdRes.statsIcon);
		// The icon is set only here, so it cannot change after construction.
		iconView.setImageResource(iconResId);
	}

	protected CalendarModel getCalendarModel() {
		MainApplication application = (MainApplication) context.getApplicationContext();
		return application.getCalendarModel();
	}

	public void setName(int name) {
		nameView.setText(name);
	}

	public void setSubName(int subNameId) {
		String subName = getResources().getString(subNameId);
		// Wraps the resolved string in parentheses, so a sub-name of "weekly" is shown as
		// "(weekly)".
		subNameView.setText("(".concat(subName).concat(")"));
	}

	public void setValue(float value) {
		// Formats to one decimal place in the default locale, so 12.34f shows as "12.3", or "12,3"
		// under a comma-decimal locale.
		valueView .setText(String.format("%.1f", value));
	}
}
