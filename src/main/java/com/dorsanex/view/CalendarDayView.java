/*
 * Builds one calendar cell: an outer vertical LinearLayout holding a RelativeLayout, which holds a
 * SpecificFlowLayout plus an optional 12dp corner icon. The flow layout holds the day number, the
 * cycle-day text and the indicator icons from DayIndicatorViewFactory. The constructor must create
 * both layouts before calling updateState or adding children, because background and style changes
 * touch innerLayout and flowLayout. Each background switch also sets the flow padding and the
 * highlighted flag. The flow layout's padding callbacks read that flag, and cornerView, to inset
 * content along circular arcs near the edges.
 */
package com.dorsanex.view;

import app.cycle.CalendarDate;
import app.cycle.Skin;
import app.cycle2.CalendarModel;
import app.format.AppUtils;
import app.format.ButtonDrawables;

import com.dorsanex.IdResources;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class CalendarDayView extends LinearLayout {
	private RelativeLayout innerLayout;

	private SpecificFlowLayout flowLayout;
	private View cornerView;

	private CalendarDate day;

    /**
     * Set by setSelectedStyle and cleared by setNormalStyle; when true, both padding calculators
     * add 2dp.
     */
    private boolean highlighted = false;
	
	private MainApplication app;
	/**
	 * Used when the constructor is given a margin of 0.
	 */
	private int margin = 1;
	/**
	 * Kept as PERIOD_START when the constructor receives a null type.
	 */
	private PeriodType periodType = PeriodType.PERIOD_START;
    /**
     * Skin for the period drawables; when null, updateState falls back to the model's selected
     * feature.
     */
    private Skin period;
    private boolean useAltColors;
	
	public enum PeriodType {
		PERIOD_START,
		PERIOD_MIDDLE,
		PERIOD_END,
		PERIOD_FORECAST
	}
	
	public CalendarDayView(Context context, CalendarDate date, PeriodType pt, boolean currentDay, int margin, Skin period, boolean useAltColors) {
		super(context);
        app = (MainApplication)getContext().getApplicationContext();
        this.period = period;
        this.useAltColors = useAltColors;

		// Assigned before configureLayout, which reads this.margin and useAltColors.
		if (margin != 0) {
			this.margin = margin;
		}

		if (pt != null) {
			periodType = pt;
		}

		configureLayout();
		createInnerLayout();
		createFlowLayout();

		day = date;
        setTag(date);
		// The constructor passes false for selected and today, so only currentDay and periodType
		// shape the initial background.
		updateState(false, false, currentDay);

		// One factory for this date feeds the corner icon and all content icons.
		DayIndicatorViewFactory indicators = new DayIndicatorViewFactory(getContext(), date, false);

        // Added first, so the day number is the flow's first child.
        addDayLabel(false, true);

        addCycleDay(indicators);
		// Runs after the padding calculators are created; they read cornerView at layout time, so
		// they see the value assigned here.
		addCornerView(indicators);
		addDayContents(indicators);
	}
	
	/**
	 * Skips null views, such as the cycle-day text when there is no cycle day.
	 */
	private void addChildView(View view) {
		if (view != null) {
            flowLayout.addView(view);
		}
	}

    /**
     * The two plain cell ids go through resetBackground, which keeps the normal style; any other
     * id sets the resource and switches to the selected style.
     */
    private void setBackgroundOrPlain(int resId) {
        if (resId == ResourceIds.selectedCellBg || resId == ResourceIds.normalCellBg) {
            resetBackground();
        } else {
            setBackgroundResource(resId);
            setSelectedStyle();
        }
    }

    /**
     * Any drawable set here marks the cell highlighted.
     */
    private void setCellBackground(Drawable background) {
        setBackground(background);
        setSelectedStyle();
    }

	private void createInnerLayout() {
        innerLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        innerLayout.setLayoutParams(params);
        addView(innerLayout);
	}

    private CalendarModel getCalendarModel() {
        return app.getCalendarModel();
    }

	private void createFlowLayout() {
        flowLayout = new SpecificFlowLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        flowLayout.setLayoutParams(params);
        flowLayout.setPadding(0, 0, 0, 0);

        final float density = getContext().getResources().getDisplayMetrics().density;

        flowLayout.setChildPaddingHorizontal(Math.round(1 * density));
        flowLayout.setChildPaddingVertical(Math.round(1 * density));

        // Coordinates are converted to dp, and the arc radius is 12dp. For example, x=0 adds 12 -
        // sqrt(144 - 144) = 12, giving 13dp unhighlighted, while x=12 adds 0. A second arc term
        // uses y - x.
        flowLayout.setLeftPaddingCalculator(new PaddingCalculator() {
            @Override
            public int calculatePadding(int leftX, int topY) {
                float x = leftX / density;
                float y = topY / density;
                float r = 12;
                float extra = CalendarDayView.this.highlighted ? 2f : 0;
                int padding = 1 + (int)extra;

                if (x <= r) {
                    padding = padding + (int)Math.round(r - Math.sqrt(Math.pow(r, 2) - Math.pow((r - x), 2)));
                }

                if (y - x <= r) {
                    padding = padding + (int)Math.round(r - Math.sqrt(Math.pow(r, 2) - Math.pow((r - (y - x)), 2)));
                }

                return Math.round(padding * density);
            }
        });

        // The arc radius of 1 adds at most 1dp, at x=0. While a corner icon exists and y - x is at
        // most 10, a further 8dp is added.
        flowLayout.setRightPaddingCalculator(new PaddingCalculator() {
            @Override
            public int calculatePadding(int leftX, int topY) {
                float x = leftX / density;
                float y = topY / density;
                float r = 1;
                float extra = CalendarDayView.this.highlighted ? 2f : 0;
                int padding = 1 + (int)extra;

                if (x <= r) {
                    padding = padding + (int)Math.round(r - Math.sqrt(Math.pow(r, 2) - Math.pow((r - x), 2)));
                }

                if (cornerView != null && y - x <= 10) {
                    padding = padding + 8;
                }

                return Math.round(padding * density);
            }
        });

        innerLayout.addView(flowLayout);
	}

	/**
	 * With alt colors, the margin becomes round(1.2 × density × scale factor); for example,
	 * density 2 and scale 1 give 2px per side. A weight of 1 shares row space equally with
	 * siblings of the same weight.
	 */
	private void configureLayout() {
		setOrientation(VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        float density = getContext().getResources().getDisplayMetrics().density;

        setPadding(0, 0, 0, 0);

        int m = margin;

        if (useAltColors) {
            m = Math.round(1.2f * density * AppUtils.getScaleFactor(getContext()));
        }

        layoutParams.setMargins(m, m, m, m);
		layoutParams.weight = 1.0f;

		setLayoutParams(layoutParams);
	}

	/**
	 * Adds the text from getCycleDayView, or nothing when that returns null.
	 */
	private void addCycleDay(DayIndicatorViewFactory indicators) {
		addChildView(getCycleDayView());
	}

	private void addDayLabel(boolean isToday, boolean dayExists) {
		View label = createDayNumberView(isToday, dayExists);
		flowLayout.addView(label);
	}

	/**
	 * The order of the calls sets the order in the flow. Views from the three lists are added
	 * without the null check.
	 */
	private void addDayContents(DayIndicatorViewFactory indicators) {
		addChildView(indicators.createMoodIcon());
		addChildView(indicators.createSexIcon());
		addChildView(indicators.createBbtIcon());
        addChildView(indicators.createMarkIcon());
        addChildView(indicators.createTestIcon());
        addChildView(indicators.createOvulationIcon());
		addChildView(indicators.createPregnancyIcon());
		addChildView(indicators.createAlertIcon());
		addChildView(indicators.createFlagIcon());
        addChildView(indicators.createNoteIcon());

        addChildView(indicators.createSecondCountIcon());
        addChildView(indicators.createYesNoIcon());
        addChildView(indicators.createIntegerIcon());
        addChildView(indicators.createCountIcon());
        addChildView(indicators.buildDayTextView());
        addChildView(indicators.buildSecondaryTextView());

        addChildView(indicators.createPillIcon());
        addChildView(indicators.createCategoryIcon());
        addChildView(indicators.createFlowIcon());
        addChildView(indicators.createActivityIcon());
        addChildView(indicators.createPeriodIcon());

        for (View icon : (List<View>) indicators.createMultiIcons()) {
            flowLayout.addView(icon);
        }

        for (View icon : (List<View>) indicators.createSortedIcons()) {
            flowLayout.addView(icon);
        }

        for (View icon : (List<View>) indicators.createSymptomIcons()) {
            flowLayout.addView(icon);
        }

        // The count includes the day label and the cycle-day text; past three children, an
        // overflow icon is handed to the flow layout.
        if (flowLayout.getChildCount() > 3) {
            ImageView tooMuchView = new ImageView(getContext());
            tooMuchView.setImageResource(ResourceIds.tooMuchIcon);
            flowLayout.setTooMuchView(tooMuchView);
        }
	}

    /**
     * The corner icon lives in innerLayout rather than the flow, as a 12dp square pinned
     * bottom-right. When the factory returns null, cornerView stays null, and the right calculator
     * checks for that.
     */
    private void addCornerView(DayIndicatorViewFactory indicators) {
        cornerView = indicators.createMainIcon();

        if (cornerView == null) {
            return;
        }

        float dpi = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)dpi, (int)dpi);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        cornerView.setLayoutParams(params);

        innerLayout.addView(cornerView);
    }

    private void setTodayBackground() {
        if (useAltColors)
        {
            innerLayout.setBackgroundResource(ResourceIds.periodOverlayAlt);
        }
        else {
            innerLayout.setBackgroundResource(ResourceIds.periodOverlay);
        }

        setSelectedStyle();
    }

    /**
     * Steps run in this order: reset, then the plain cell background when not the current day,
     * then the today overlay, then the selection or period drawable. The last step decides the
     * outer background.
     */
    private void updateState(boolean selected, boolean today, boolean currentDay) {
        resetBackground();

        if (!currentDay) {
            if (useAltColors) {
                setBackgroundOrPlain(ResourceIds.cellBgAlt);
            }
            else {
                setBackgroundOrPlain(ResourceIds.cellBg);
            }
        }

        if (today) {
            setTodayBackground();
        }

        Skin feature = (period == null) ? getCalendarModel().getSelectedFeature() : period;

        if (selected) {
            if (useAltColors)
            {
                setBackgroundOrPlain(ResourceIds.periodCellAlt);
            }
            else
            {
                setBackgroundOrPlain(ResourceIds.periodCell);
            }
        } else if (periodType == PeriodType.PERIOD_MIDDLE) {
            setCellBackground(ButtonDrawables.createMiddleDrawable(feature, getContext(), useAltColors));
        } else if (periodType == PeriodType.PERIOD_FORECAST) {
            // useAltColors is passed as the stripes' rounded flag. Unless today is set,
            // innerLayout also gets the forecast overlay.
            StripedDrawable stripes = new StripedDrawable(getContext(), feature, useAltColors);
            setCellBackground(ButtonDrawables.createForecastDrawable(stripes, getContext(), useAltColors));

            if (!today) {
                setForecastBackground();
            }
        } else if (periodType == PeriodType.PERIOD_START) {
            setCellBackground(ButtonDrawables.createStartDrawable(feature, getContext(), useAltColors));
        } else if (periodType == PeriodType.PERIOD_END) {
            setCellBackground(ButtonDrawables.createEndDrawable(feature, getContext(), useAltColors));
        }
    }

    /**
     * Resource 0 removes the inner overlay; the flow then returns to normal padding.
     */
    private void resetBackground() {
        if (useAltColors) {
            setBackgroundResource(ResourceIds.selectedCellBg);
        }
        else
        {
            setBackgroundResource(ResourceIds.normalCellBg);
        }

        innerLayout.setBackgroundResource(0);

        setNormalStyle();
    }

    /**
     * Scaled padding of top 3 and bottom 2, against 2 and 1 in the normal style.
     */
    private void setSelectedStyle() {
        AppUtils.setScaledPadding(flowLayout, 0, 3, 0, 2);

        highlighted = true;
    }

    private void setNormalStyle() {
        AppUtils.setScaledPadding(flowLayout, 0, 2, 0, 1);

        highlighted = false;
    }

    private void setForecastBackground() {
        if (useAltColors)
        {
            innerLayout.setBackgroundResource(ResourceIds.forecastOverlayAlt);
        }
        else {
            innerLayout.setBackgroundResource(ResourceIds.forecastOverlay);
        }

        setSelectedStyle();
    }

    /**
     * Both branches use 10sp; only the weight differs. Days outside the month are gray. The
     * constructor passes false and true.
     */
    public View createDayNumberView(boolean isToday, boolean dayExistsInMonth) {
        TextView tv = new TextView(getContext());
        tv.setIncludeFontPadding(false);
        tv.setId(IdResources.dayNumberId);
        tv.setTextColor(0xff464343);
        tv.setText(String.valueOf(day.getDay()));
        if (isToday) {
            tv.setTypeface(null, Typeface.BOLD);
            AppUtils.setTextSizeSp(tv, 10);
        } else {
            tv.setTypeface(null, Typeface.NORMAL);
            AppUtils.setTextSizeSp(tv, 10);
        }
        if (!dayExistsInMonth) {
            tv.setTextColor(Color.GRAY);
        }

        return tv;
    }

    /**
     * getDayOfPeriod is tried first and getCycleDayCount second; 0 from both means no view. For
     * example, 5 shows "(5)".
     */
    public View getCycleDayView() {
        int cycleDay = getCalendarModel().getDayOfPeriod(day);

        if (cycleDay == 0) {
            cycleDay = getCalendarModel().getCycleDayCount(day);
        }
        if (cycleDay != 0) {
            TextView tv = new TextView(getContext());
            tv.setIncludeFontPadding(false);
            AppUtils.setTextSizeSp(tv, 6.5f);
            tv.setText("(" + String.valueOf(cycleDay) + ")");
            tv.setTextColor(0xff942542);

            return tv;
        }

        return null;
    }
}
