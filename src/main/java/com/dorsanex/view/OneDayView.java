/*
 * Draws one calendar day cell. The constructor inflates a layout and looks up its child views
 * once, and setData then binds a DayInfo by calling updateDayNumber, updateDayNote,
 * updateAppearance, updateIcons and updateBadges in that order. These methods share the fields
 * gridMode, fontSize, largeText, mediumText and scale, which start from the application in init
 * and are replaced from each DayInfo in setData. The expanded flag is set by the background
 * helpers and read later by the flow layout's padding calculators, which shape rows to fit the
 * cell's rounded corners. Icon sizes use a coefficient of 1.5 for fontSize 2 and 1.25 for fontSize
 * 1, doubled on tablets or multiplied by ratio on foldables.
 */
package com.dorsanex.view;

import app.cycle.DayInfo;
import app.format.AppUtils;
import app.format.ButtonDrawables;
import format.DescriptionFormatter;
import format.SymbolFormatter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsanex.ColorResources;
import com.dorsanex.DimenResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

public class OneDayView extends LinearLayout {
	
	/**
	 * Last DayInfo bound by setData, used to skip rebinding an equal day; every update method
	 * dereferences it, so none may run before the first setData.
	 */
	private DayInfo day;

	private LinearLayout background;
	/**
	 * True after a non-default background or frame switches the flow layout to the larger padding;
	 * the padding calculators add 2dp to their indent while it is set.
	 */
	private boolean expanded = false;
	private boolean largeText = false;
	private boolean mediumText = false;
	/**
	 * Icon size multiplier for foldables, used only when largeText is false, since tablets take
	 * the factor 2 instead.
	 */
	private final float ratio = 1.3f;

	private boolean gridMode;
	/**
	 * Compared only against 2 and 1; any other value falls through to the smallest icon and text
	 * sizes.
	 */
	private int fontSize;
	/**
	 * Text size multiplier, set to 2.0 for tablets and 1.0 otherwise in setData; it stays 1.0
	 * until the first bind.
	 */
	private float scale = 1.0f;
	private MainApplication app;
	private RelativeLayout frame;
	
	/**
	 * The four arrays hold ten slots each; slot i of bottomImages, bottomCounts and bottomFrames
	 * belongs to cycle parameter i, and topImages[i] to extra parameter i, so neither parameter
	 * array may be longer than ten.
	 */
	private ImageView[] topImages;
	private ImageView[] bottomImages;
	private TextView[] bottomCounts;
	private FrameLayout[] bottomFrames;
	private TextView topNote;
	private TextView middleNote;
	private TextView bottomNote;
	private SpecificFlowLayout flowLayout;
	private TextView dayNumber;
	private TextView dayNote;
	private ImageView iconView;
	private TextView percentView;
	private TextView countView;

	/**
	 * Two-argument constructor used for inflation from XML; all view lookup happens in init.
	 */
	public OneDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The two default backgrounds go through resetBackground, which also clears the today frame
	 * and restores the normal padding; any other resource switches to the expanded padding.
	 */
	private void applyBackground(int resId) {
		if (resId == ResourceIds.dayBackgroundGrid || resId == ResourceIds.dayBackground) {
			resetBackground();
		} else {
			background.setBackgroundResource(resId);
			enableExpandedPadding();
		}
	}

	private void applyDrawable(Drawable drawable) {
		background.setBackground(drawable);
		enableExpandedPadding();
	}

	/**
	 * The order matters: the layout must be inflated before any lookup, setupLayout needs
	 * background and app, and initFlowLayout looks up dayNumber and dayNote, which the update
	 * methods use later.
	 */
	private void init(Context context) {
		app = (MainApplication) context.getApplicationContext();

		System.currentTimeMillis();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated children directly to this LinearLayout.
		inflater.inflate(LayoutIds.oneDayView, this);

		// Provisional values from the application; setData overwrites all four from the DayInfo
		// before anything is drawn.
		fontSize = app.getLargeIconSize();
		largeText = app.isTablet();
		mediumText = app.isFoldable();
		gridMode = app.hasRoundedCorners();
		
		topImages = new ImageView[10];
		topImages[0] = (ImageView) findViewById(IdResources.topImage1);
		topImages[1] = (ImageView) findViewById(IdResources.topImage2);
		topImages[2] = (ImageView) findViewById(IdResources.topImage3);
		topImages[3] = (ImageView) findViewById(IdResources.topImage4);
		topImages[4] = (ImageView) findViewById(IdResources.topImage5);
		topImages[5] = (ImageView) findViewById(IdResources.topImage6);
		topImages[6] = (ImageView) findViewById(IdResources.topImage7);
		topImages[7] = (ImageView) findViewById(IdResources.topImage8);
		topImages[8] = (ImageView) findViewById(IdResources.topImage9);
		topImages[9] = (ImageView) findViewById(IdResources.topImage10);
		
		bottomImages = new ImageView[10];
		bottomImages[0] = (ImageView) findViewById(IdResources.bottomImage1);
		bottomImages[1] = (ImageView) findViewById(IdResources.bottomImage2);
		bottomImages[2] = (ImageView) findViewById(IdResources.bottomImage3);
		bottomImages[3] = (ImageView) findViewById(IdResources.bottomImage4);
		bottomImages[4] = (ImageView) findViewById(IdResources.bottomImage5);
		bottomImages[5] = (ImageView) findViewById(IdResources.bottomImage6);
		bottomImages[6] = (ImageView) findViewById(IdResources.bottomImage7);
		bottomImages[7] = (ImageView) findViewById(IdResources.bottomImage8);
		bottomImages[8] = (ImageView) findViewById(IdResources.bottomImage9);
		bottomImages[9] = (ImageView) findViewById(IdResources.bottomImage10);
		
		bottomCounts = new TextView[10];
		bottomCounts[0] = (TextView) findViewById(IdResources.bottomCount1);
		bottomCounts[1] = (TextView) findViewById(IdResources.bottomCount2);
		bottomCounts[2] = (TextView) findViewById(IdResources.bottomCount3);
		bottomCounts[3] = (TextView) findViewById(IdResources.bottomCount4);
		bottomCounts[4] = (TextView) findViewById(IdResources.bottomCount5);
		bottomCounts[5] = (TextView) findViewById(IdResources.bottomCount6);
		bottomCounts[6] = (TextView) findViewById(IdResources.bottomCount7);
		bottomCounts[7] = (TextView) findViewById(IdResources.bottomCount8);
		bottomCounts[8] = (TextView) findViewById(IdResources.bottomCount9);
		bottomCounts[9] = (TextView) findViewById(IdResources.bottomCount10);

		bottomFrames = new FrameLayout[10];
		bottomFrames[0] = (FrameLayout) findViewById(IdResources.bottomFrame1);
		bottomFrames[1] = (FrameLayout) findViewById(IdResources.bottomFrame2);
		bottomFrames[2] = (FrameLayout) findViewById(IdResources.bottomFrame3);
		bottomFrames[3] = (FrameLayout) findViewById(IdResources.bottomFrame4);
		bottomFrames[4] = (FrameLayout) findViewById(IdResources.bottomFrame5);
		bottomFrames[5] = (FrameLayout) findViewById(IdResources.bottomFrame6);
		bottomFrames[6] = (FrameLayout) findViewById(IdResources.bottomFrame7);
		bottomFrames[7] = (FrameLayout) findViewById(IdResources.bottomFrame8);
		bottomFrames[8] = (FrameLayout) findViewById(IdResources.bottomFrame9);
		bottomFrames[9] = (FrameLayout) findViewById(IdResources.bottomFrame10);
		
		this.topNote = (TextView) findViewById(IdResources.topNote);
		this.middleNote = (TextView) findViewById(IdResources.middleNote);
		this.bottomNote = (TextView) findViewById(IdResources.bottomNote);
		
		iconView = (ImageView) findViewById(IdResources.icon);
		percentView = (TextView) findViewById(IdResources.percent);
		countView = (TextView) findViewById(IdResources.count);

		background = (LinearLayout) findViewById(IdResources.background);

		setupLayout();

		frame = (RelativeLayout) findViewById(IdResources.frame);

		flowLayout = (SpecificFlowLayout) findViewById(IdResources.flowLayout);

		initFlowLayout();
	}

	private void initFlowLayout() {
		flowLayout.setPadding(0, 0, 0, 0);

		// The calculators convert the pixel arguments to dp with this density, work in dp, and
		// convert the indent back to pixels.
		final float density = getContext().getResources().getDisplayMetrics().density;
		flowLayout.setChildPaddingHorizontal(Math.round((float)density * 1));
		flowLayout.setChildPaddingVertical(Math.round((float)density * 1));
		// extra indent keeps content inside the rounded corners (radius 12dp)
		flowLayout.setLeftPaddingCalculator(new PaddingCalculator() {
			@Override
			public int calculatePadding(int left, int width) {
				float l = left / density;
				float w = width / density;
				float topIndent = 0;

				if (expanded) {
					topIndent = 2;
				} else {
					topIndent = 0;
				}
				topIndent += 1;

				if (l <= 12) {
					topIndent += Math.round(12 - Math.sqrt(Math.pow(12, 2) - Math.pow(12 - l, 2)));
				}

				if ((w - l) <= 12) {
					topIndent += Math.round(12 - Math.sqrt(Math.pow(12, 2) - Math.pow(12 - (w - l), 2)));
				}				
				// Back to pixels, e.g. a 4dp indent at density 2 gives 8px.
				return Math.round(topIndent * (float)density);
			}
		});
		// Uses the same left-edge curve, but instead of a right-corner curve adds a flat 8dp when
		// within 10dp of the right edge and any of the three badge views is not GONE, leaving room
		// for the badge.
		flowLayout.setRightPaddingCalculator(new PaddingCalculator() {
			@Override
			public int calculatePadding(int left, int width) {
				float l = left / density;
				float w = width / density;
				float topIndent = 0;

				if (expanded) {
					topIndent = 2;
				} else {
					topIndent = 0;
				}
				topIndent += 1;

				if (l <= 12) {
					topIndent += Math.round(12 - Math.sqrt(Math.pow(12, 2) - Math.pow(12 - l, 2)));
				}

				if ((w - l) <= 10 && (iconView.getVisibility() != GONE 
						|| countView.getVisibility() != GONE 
						|| percentView.getVisibility() != GONE)) {
					topIndent += 8;
				}
				return Math.round(topIndent * (float)density);
			}
		});

		dayNumber = (TextView) findViewById(IdResources.dayNumber);
		// Dropping the font's extra top and bottom spacing lets the small day number and note sit
		// tighter in the cell.
		dayNumber.setIncludeFontPadding(false);

		dayNote = (TextView) findViewById(IdResources.dayNote);
		dayNote.setIncludeFontPadding(false);

	}

	/**
	 * Gives the background a weight of 1 and equal margins on all sides: the application margin
	 * times 1.5, e.g. 4 becomes 6, or the gridDayMargin dimension in grid mode. It runs only from
	 * init, so it uses the application's grid flag, not the per-day one set in setData.
	 */
	private void setupLayout() {
		background.setOrientation(LinearLayout.VERTICAL);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		float density = dm.density;

		background.setPadding(0, 0, 0, 0);
		int dist = app.getMargin();
		int distPx = Math.round(dist * 1.5f);

		if (gridMode) {
			distPx = Math.round(getContext().getResources().getDimension(DimenResources.gridDayMargin));
		}
		params.setMargins(distPx, distPx, distPx, distPx);
		params.weight = 1;
		background.setLayoutParams(params);
	}

	/**
	 * Shows the cycle icons in the bottom slots and the extra icons in the top slots, then the
	 * temperature, weight and waist notes, counting every shown item so the flow layout can show a
	 * more icon when there are over three.
	 */
	private void updateIcons() {
		final int extraParams[] = day.getExtraParams();
		final int cycleParams[] = day.getCycleParams();

		Resources resources = getResources();
		int count = 0;

		for (int i = 0; i < cycleParams.length; i++) {
			if (cycleParams[i] != 0)
			{
				count++;
				// Example: fontSize 1 on a foldable gives 1.25 × 1.3 = 1.625, so 16.25dp; fontSize
				// 2 on a tablet gives 1.5 × 2 = 3, so 30dp. The int cast below truncates the pixel
				// value.
				float koef = 1;
				
				if (fontSize == 2)
					koef = 1.5f;
				else if(fontSize == 1)
					koef = 1.25f;
				
				if (largeText)
					koef *= 2;
				else if (mediumText)
					koef *= ratio;
				
				float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						10 * koef,
						resources.getDisplayMetrics());

				Log.d("OneDayView", "koef: " + koef + ", px: " + px);
				// The layout params are written back with setLayoutParams so the new size takes
				// effect on the next layout.
				ViewGroup.LayoutParams params = bottomImages[i].getLayoutParams();
				params.width = (int) px;
				params.height = (int) px;
				bottomImages[i].setLayoutParams(params);

				bottomFrames[i].setVisibility(VISIBLE);
				bottomImages[i].setImageResource(cycleParams[i]);
				// Only the slot holding the sex icon shows a count, and only when the count is
				// above one; otherwise the count view is hidden so a reused cell shows no old
				// number.
				if (cycleParams[i] == ResourceIds.sexIcon) {
					if (day.getSexCount() > 1) {
						bottomCounts[i].setVisibility(VISIBLE);
						if (fontSize == 2)
							AppUtils.setTextSizeSp(bottomCounts[i], 9.0f * scale);
						else if (fontSize == 1)
							AppUtils.setTextSizeSp(bottomCounts[i], 7.7f * scale);
						else
							AppUtils.setTextSizeSp(bottomCounts[i], 6.0f * scale);
						bottomCounts[i].setText(String.valueOf(day.getSexCount()));
					} else
						bottomCounts[i].setVisibility(GONE);
				} else {
					bottomCounts[i].setVisibility(GONE);
				}
			} else {
				bottomFrames[i].setVisibility(GONE);
			}
		}
		
		// Only the visibility of the first cycleParams.length slots is set in the loop above, so
		// the slots beyond it are hidden here; a recycled cell shows no stale icons.
		{
			for (int i = cycleParams.length; i < bottomImages.length; i++)
				bottomFrames[i].setVisibility(GONE);
		}


		// Top slots have no frame or count, so visibility is set on the image itself.
		for (int i = 0; i < extraParams.length; i++) {
			if (extraParams[i] != 0)
			{
				count++;
				float koef = 1;
				
				if (fontSize == 2)
					koef = 1.5f;
				else if(fontSize == 1)
					koef = 1.25f;
				
				if (largeText)
					koef *= 2;
				else if (mediumText)
					koef *= ratio;
								
				float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						koef * 10,
						resources.getDisplayMetrics());
				ViewGroup.LayoutParams params = topImages[i].getLayoutParams();
				params.width = (int) px;
				params.height = (int) px;
				topImages[i].setLayoutParams(params);

				topImages[i].setVisibility(VISIBLE);
				topImages[i].setImageResource(extraParams[i]);
			} else {
				topImages[i].setVisibility(GONE);
			}
		}		
		
		{
			for (int i = extraParams.length; i < topImages.length; i++)
				topImages[i].setVisibility(GONE);
		}

		// With fontSize 1 or 2 a note uses 7.7 when another note is also shown and 8.4 when it is
		// alone; other sizes use 7.0, all times scale. The result is then capped at the day's
		// maximum.
		if (day.getTemperature() != null) {
			count++;
			this.topNote.setVisibility(VISIBLE);
			if (fontSize == 1 || fontSize == 2) {
				if (day.getWeight() != null || day.getWaist() != null)
					AppUtils.setTextSizeSp(this.topNote, 7.7f * scale);
				else
					AppUtils.setTextSizeSp(this.topNote, 8.4f * scale);
			} else
				AppUtils.setTextSizeSp(this.topNote, 7.0f * scale);
			// getTextSize returns pixels, so the cap is compared and applied in pixel units.
			if (this.topNote.getTextSize() > day.getMaxFontSize())
				this.topNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, day.getMaxFontSize());
			this.topNote.setText(day.getTemperature().formatWithSymbol(true));
		} else
			this.topNote.setVisibility(GONE);

		// Weight follows the same sizing rule as temperature, checking the other two notes for the
		// shared-size case.
		if (day.getWeight() != null) {
			count++;
			this.middleNote.setVisibility(VISIBLE);
			if (fontSize == 1 || fontSize == 2) {
				if (day.getTemperature() != null || day.getWaist() != null)
					AppUtils.setTextSizeSp(this.middleNote, 7.7f * scale);
				else
					AppUtils.setTextSizeSp(this.middleNote, 8.4f * scale);
			} else
				AppUtils.setTextSizeSp(this.middleNote, 7.0f * scale);
			if (this.middleNote.getTextSize() > day.getMaxFontSize())
				this.middleNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, day.getMaxFontSize());
			this.middleNote.setText(day.getWeight().formatWithUnit(new SymbolFormatter(getContext())));
		} else
			this.middleNote.setVisibility(GONE);

		// Waist follows the same sizing rule, with temperature and weight as the other notes.
		if (day.getWaist() != null) {
			count++;
			this.bottomNote.setVisibility(VISIBLE);
			if (fontSize == 1 || fontSize == 2) {
				if (day.getTemperature() != null || day.getWeight() != null)
					AppUtils.setTextSizeSp(this.bottomNote, 7.7f * scale);
				else
					AppUtils.setTextSizeSp(this.bottomNote, 8.4f * scale);
			} else
				AppUtils.setTextSizeSp(this.bottomNote, 7.0f * scale);
			if (this.bottomNote.getTextSize() > day.getMaxFontSize())
				this.bottomNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, day.getMaxFontSize());
			this.bottomNote.setText(day.getWaist().formatSimple(new DescriptionFormatter(getContext())));
		} else
			this.bottomNote.setVisibility(GONE);

		// Count covers cycle icons, extra icons and notes, e.g. two icons plus temperature and
		// weight gives 4 and installs the more icon; passing null clears one left from an earlier
		// bind.
		if (count > 3) {
			ImageView moreView = new ImageView(getContext());
			moreView.setImageResource(ResourceIds.moreIcon);
			flowLayout.setTooMuchView(moreView);
		} else {
			flowLayout.setTooMuchView(null);
		}
	}

	/**
	 * An ovulation icon, when present, hides both the percent and week badges; otherwise the
	 * percent and week badges are decided independently.
	 */
	private void updateBadges() {
		int periodOvulation = day.getFertilityOvulation();
		if (periodOvulation != 0) {
			Resources resources = getResources();

			float koef = 1;
			
			if (fontSize == 2)
				koef = 1.5f;
			else if(fontSize == 1)
				koef = 1.25f;
			
			if (largeText)
				koef *= 2;
			else if (mediumText)
				koef *= ratio;
						
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					koef * 10,
					resources.getDisplayMetrics());
			ViewGroup.LayoutParams params = iconView.getLayoutParams();
			params.width = (int) px;
			params.height = (int) px;
			iconView.setLayoutParams(params);

			iconView.setVisibility(VISIBLE);
			iconView.setImageResource(periodOvulation);

			percentView.setVisibility(GONE);
			countView.setVisibility(GONE);
		} else {
			iconView.setVisibility(GONE);

			// Example: 42 shows "42%", 90 and 95 show ">90%", and 10 or less hides the badge.
			final Integer probability = day.getProbability();
			if (probability > 10) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) percentView.getLayoutParams();
				int values = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						1,
						getResources().getDisplayMetrics());
				params.setMargins(0, 0, values, values);
				percentView.setLayoutParams(params);

				percentView.setPadding(values, values, values, values);
				percentView.setBackgroundColor(Color.WHITE);
				percentView.setTextColor(Color.DKGRAY);
				percentView.setHorizontallyScrolling(true);
				// The size passed is divided by the configuration's font scale, e.g. 8.4 at
				// fontScale 1.2 becomes 7.0.
				final float fontScale = getContext().getResources().getConfiguration().fontScale;
				if (fontSize == 2) {
					AppUtils.setTextSizeSp(percentView, 9.4f * scale / fontScale);
				}
				else if (fontSize == 1) {
					AppUtils.setTextSizeSp(percentView, 8.4f * scale / fontScale);
				}
				else {
					AppUtils.setTextSizeSp(percentView, 7.0f * scale / fontScale);
				}

				String intText = String.valueOf(probability);
				if (probability >= 90) {
					intText = ">90";
				}

				percentView.setText(intText + "%");
				percentView.setVisibility(VISIBLE);
			} else {
				percentView.setVisibility(GONE);
			}

			if (day.isFirstDay()) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) countView.getLayoutParams();
				// applyDimension of 0 is 0, so margins and padding are reset to zero here.
				int values = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						0,
						getResources().getDisplayMetrics());
				params.setMargins(0, 0, values, values);
				countView.setLayoutParams(params);

				countView.setPadding(values, values, values, values);
				countView.setTextColor(Color.WHITE);
				countView.setHorizontallyScrolling(true);
				final float fontScale = getContext().getResources().getConfiguration().fontScale;
				if (fontSize == 2) {
					AppUtils.setTextSizeSp(countView, 10.7f * scale / fontScale);
				}
				else if (fontSize == 1) {
					AppUtils.setTextSizeSp(countView, 9.6f * scale / fontScale);
				} else {
					AppUtils.setTextSizeSp(countView, 8.0f * scale / fontScale);
				}
				countView.setText(String.valueOf(day.getWeekNumber()));
				countView.setVisibility(VISIBLE);
			}
			else
				countView.setVisibility(GONE);
		}
	}

	/**
	 * Today's frame; only grid mode uses a separate frame for a forecast day.
	 */
	private void applyFrameBackground() {
		if (gridMode) {
			if (day.getPeriodState() == DayInfo.PeriodState.FORECAST) {
				frame.setBackgroundResource(ResourceIds.todayForecastFrameGrid);
			} else
				frame.setBackgroundResource(ResourceIds.todayFrameGrid);
		} else
			frame.setBackgroundResource(ResourceIds.todayFrame);
		enableExpandedPadding();
	}

	/**
	 * Resetting first clears any background, frame and padding from the previous day. The
	 * period-state drawable is applied after the today frame and replaces the background; text
	 * colors return to the defaults and switch to the period colors only for MIDDLE, START and
	 * END.
	 */
	private void updateAppearance() {
		resetBackground();

		if (!day.isCurrentMonth()) {
			if (gridMode) {
				applyBackground(ResourceIds.otherMonthBackgroundGrid);
			} else
				applyBackground(ResourceIds.otherMonthBackground);
		}
		if (day.isToday()) {
			applyFrameBackground();
		}

		dayNumber.setTextColor(getResources().getColor(ColorResources.dayNumberText));
		dayNote.setTextColor(getResources().getColor(ColorResources.dayNoteText));

		if (day.getPeriodState() == DayInfo.PeriodState.MIDDLE) {
			applyDrawable(ButtonDrawables.createMiddleDrawable(
					day.getSkin(),
					getContext(),
					gridMode));
			dayNumber.setTextColor(getResources().getColor(ColorResources.periodDayNumberText));
			dayNote.setTextColor(getResources().getColor(ColorResources.periodDayNoteText));
		} else if (day.getPeriodState() == DayInfo.PeriodState.FORECAST) {
			applyDrawable(
					ButtonDrawables.createForecastDrawable(
							new StripedDrawable(getContext(), day.getSkin(), gridMode),
							getContext(),
							gridMode));
			// A forecast day that is today keeps the today frame set above; other forecast days
			// get the forecast frame.
			if (!day.isToday())
				applyForecastBackground();
		} else if (day.getPeriodState() == DayInfo.PeriodState.START) {
			applyDrawable(ButtonDrawables.createStartDrawable(
					day.getSkin(),
					getContext(),
					gridMode));
			dayNumber.setTextColor(getResources().getColor(ColorResources.periodDayNumberText));
			dayNote.setTextColor(getResources().getColor(ColorResources.periodDayNoteText));
		} else if (day.getPeriodState() == DayInfo.PeriodState.END) {
			applyDrawable(ButtonDrawables.createEndDrawable(
					day.getSkin(),
					getContext(),
					gridMode));
			dayNumber.setTextColor(getResources().getColor(ColorResources.periodDayNumberText));
			dayNote.setTextColor(getResources().getColor(ColorResources.periodDayNoteText));
		} else if (day.getPeriodState() == DayInfo.PeriodState.PREGNANCY) {
			applyDrawable(ButtonDrawables.createPregnancyDrawable(
					getContext(),
					gridMode));
		}
	}

	/**
	 * Resource 0 removes the frame background, dropping any today or forecast frame.
	 */
	private void resetBackground() {
		if (gridMode) {
			background.setBackgroundResource(ResourceIds.dayBackgroundGrid);
		} else {
			background.setBackgroundResource(ResourceIds.dayBackground);
		}

		frame.setBackgroundResource(0);
		disableExpandedPadding();
	}

	/**
	 * Top and bottom padding of 3 and 2 instead of 2 and 1, and expanded makes the padding
	 * calculators add 2dp as well.
	 */
	private void enableExpandedPadding() {
		AppUtils.setScaledPadding(flowLayout, 0, 3, 0, 2);
		expanded = true;
	}

	private void disableExpandedPadding() {
		AppUtils.setScaledPadding(flowLayout, 0, 2, 0, 1);
		expanded = false;
	}

	private void applyForecastBackground() {
		if (gridMode) {
			frame.setBackgroundResource(ResourceIds.forecastFrameGrid);
		} else {
			frame.setBackgroundResource(ResourceIds.forecastFrame);
		}
		enableExpandedPadding();
	}
	
	/**
	 * A cycle day of 0 hides the note; otherwise it reads like "(14)", sized 8.0, 7.5 or 6.5 by
	 * fontSize, times scale over the font scale.
	 */
	private void updateDayNote() {
		if (day.getCycleDay() != 0) {
			dayNote.setVisibility(VISIBLE);
			dayNote.setText("(" + day.getCycleDay() + ")");
			float fontScale = getContext().getResources().getConfiguration().fontScale;
			if (fontSize == 2)
				AppUtils.setTextSizeSp(dayNote, 8.0f * scale / fontScale);
			else if (fontSize == 1)
				AppUtils.setTextSizeSp(dayNote, 7.5f * scale / fontScale);
			else
				AppUtils.setTextSizeSp(dayNote, 6.5f * scale / fontScale);
		} else
			dayNote.setVisibility(GONE);
	}
	
	/**
	 * Today's number is bold; sizes are 14, 12 or 10 by fontSize, times scale and divided by the
	 * configuration's font scale.
	 */
	private void updateDayNumber() {
		dayNumber.setText(String.valueOf(day.getDate().getDay()));
		if (day.isToday()) {
			dayNumber.setTypeface(null, Typeface.BOLD);
		} else {
			dayNumber.setTypeface(null, Typeface.NORMAL);
		}
		float fontScale = getContext().getResources().getConfiguration().fontScale;
		if (fontSize == 2)
			AppUtils.setTextSizeSp(dayNumber, 14 * scale / fontScale);
		else if (fontSize == 1)
			AppUtils.setTextSizeSp(dayNumber, 12 * scale / fontScale);
		else
			AppUtils.setTextSizeSp(dayNumber, 10 * scale / fontScale);
	}
	
	/**
	 * Returns at once when the day equals the one already bound. day is stored before the month
	 * check, so rebinding the same out-of-month day also returns early and the cell stays
	 * INVISIBLE rather than GONE, keeping its space in the grid.
	 */
	public void setData(DayInfo dayInfo) {
		if (day != null && day.equals(dayInfo))
			return;
		this.day = dayInfo;
		if (!day.isCurrentMonth()) {
			setVisibility(INVISIBLE);
			return;
		}
		
		// These fields must be set before the update calls below, which all read them.
		this.gridMode = day.isHighlighted();
		this.fontSize = day.getIconSize();
		this.largeText = day.isTablet();
		this.mediumText = day.isFoldable();
		if (largeText)
			scale = 2.0f;
		else
			scale = 1.0f;
		
		setVisibility(VISIBLE);
		// The tag holds the bound date, so code holding the view can tell which day it shows.
		setTag(dayInfo.getDate());

		updateDayNumber();
		updateDayNote();				
		updateAppearance();
		updateIcons();
		updateBadges();
	}

}
