/*
 * Builds one day cell for a month calendar grid. The cell is a vertical LinearLayout around a
 * RelativeLayout container, which holds a SpecificFlowLayout of the day number, the cycle-day text
 * and the mood icons, plus an optional marker pinned bottom-right. applyStyles and its helpers set
 * the backgrounds and share the highlighted flag. The flow layout's padding calculators read that
 * flag and markerView each time they run. The size argument picks text and marker sizes, and
 * darkTheme picks backgrounds and the border width.
 */
package com.dorsanex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cycle2.CalendarModel;
import app.data.PreferenceStorage;
import app.format.AppUtils;

import com.dorsanex.IdResources;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

public class MonthDayView extends LinearLayout {

    // views
    private SpecificFlowLayout flowLayout;
    private RelativeLayout container;
    private View markerView;

    // state
    private boolean highlighted = false;
    /**
     * Size step: 2 gives the largest text and marker, 1 the middle, and any other value the
     * smallest.
     */
    private final int size;
    /**
     * Read once from the isCalendarRoundedCorners preference. It selects the dark or light
     * background resources and replaces the stored border width with a fixed one.
     */
    private final boolean darkTheme;

    private MainApplication app;

    public MonthDayView(Context context, int size) {
        super(context);

        this.size = size;

        app = (MainApplication) getContext().getApplicationContext();

        darkTheme = new PreferenceStorage(context).isCalendarRoundedCorners();

        // Order matters: configureLayout reads darkTheme, and createFlowLayout adds into the
        // container. applyStyles sets both the container background and the flow layout padding,
        // so it needs both views to exist.
        configureLayout();

        createContainer();

        createFlowLayout();

        applyStyles(true, true, true);
        // Flow children end up in this order: day number, cycle-day text, then every mood icon.
        // The marker goes into the container instead.
        MoodIconFactory builder = new MoodIconFactory(getContext(), size);
        addDayNumber(true, true);
        addCycleDay(builder);
        addMarker(builder);
        addExtraViews(builder);
    }

    private void addFlowChild(View child) {
        if (null != child) {
            flowLayout.addView(child);
        }
    }

    private void applyBackground(int style) {
        // The two plain backgrounds go through applyNormalBackground, which turns the highlight
        // off. Any other resource is set on this view and turns the highlight on.
        if (style == ResourceIds.BACKGROUND_DARK || style == ResourceIds.BACKGROUND_LIGHT) {
            applyNormalBackground();
        } else {
            setBackgroundResource(style);
            enableHighlight();
        }
    }

    private void createContainer() {
        container = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        addView(container);
    }

    private void createFlowLayout() {

        flowLayout = new SpecificFlowLayout(getContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        flowLayout.setLayoutParams(params);
        flowLayout.setPadding(0, 0, 0, 0);

        final float density = getContext().getResources().getDisplayMetrics().density;
        flowLayout.setChildPaddingHorizontal(Math.round(1 * density));
        flowLayout.setChildPaddingVertical(Math.round(1 * density));
        // Left padding in dp is 1, plus 2 while highlighted, plus the inset of a 12dp-radius arc
        // taken at the width and again at the height-minus-width difference. Each inset is rounded
        // to whole dp.
        flowLayout.setLeftPaddingCalculator(new PaddingCalculator() {

            @Override
            public int calculatePadding(int width, int height) {
                float widthDp = width / density;
                float heightDp = height / density;

                float padding = 1;
                if (highlighted)
                    padding += 2;

                // Example: a width of 6dp adds round(12 - sqrt(144 - 36)) = round(1.61) = 2, so an
                // unhighlighted cell has 3dp before the height term.
                if (widthDp <= 12) {
                    padding += ((float) (int) Math.round(12 - Math.sqrt(Math.pow(12, 2) - Math.pow(
                            12 - widthDp, 2))));
                }

                float diff = heightDp - widthDp;
                // A cell wider than tall makes diff negative and the square root's argument
                // negative. The result is NaN, which Math.round turns into 0, so nothing is added.
                if (diff <= 12) {
                    padding += ((float) (int) Math.round(12 - Math.sqrt(Math.pow(12, 2) - Math.pow(
                            12 - diff, 2))));
                }

                // Converts dp back to pixels: 3dp at density 2 returns 6.
                return Math.round(padding * density);
            }

        });
        flowLayout.setRightPaddingCalculator(new PaddingCalculator() {

            @Override
            public int calculatePadding(int width, int height) {
                float widthDp = width / density;
                float heightDp = height / density;

                float padding = 1;
                if (highlighted)
                    padding += 2;

                if (widthDp <= 12) {
                    padding += ((float) (int) Math.round(12 - Math.sqrt(Math.pow(12, 2) - Math.pow(
                            12 - widthDp, 2))));
                }

                float diff = heightDp - widthDp;
                // When the marker exists and the height exceeds the width by at most 10dp, a flat
                // 8dp is added on the right, the side where the marker sits.
                if (diff <= 10 && null != markerView) {
                    padding += 8;
                }

                return Math.round(padding * density);
            }

        });

        container.addView(flowLayout);
    }

    private CalendarModel getCalendarModel() {
        return app.getCalendarModel();
    }

    private void configureLayout() {
        setOrientation(VERTICAL);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        float density = getContext().getResources().getDisplayMetrics().density;
        setPadding(0, 0, 0, 0);

        // The stored border width is used directly as a pixel margin on all four sides unless
        // darkTheme replaces it.
        int border = new PreferenceStorage(getContext()).getCalendarBorderWidth();

        if (darkTheme) {
            // Example: density 2 and scale factor 1 give round(2.4) = 2 pixels.
            border = Math.round(1.2f * density * AppUtils.getScaleFactor(getContext()));
        }
        params.setMargins(border, border, border, border);

        // Weight 1 lets a LinearLayout parent share its space evenly among cells of equal weight.
        params.weight = 1;

        setLayoutParams(params);
    }

    private void addCycleDay(MoodIconFactory dayViewBuilder) {
        addFlowChild(getCycleDayView());
    }

    private void addDayNumber(boolean highlight, boolean isFuture) {
        View dayView = createDayTextView(highlight, isFuture);
        flowLayout.addView(dayView);
    }

    private void addExtraViews(MoodIconFactory dayViewBuilder) {
        for (View view : dayViewBuilder.getMoodIcons())
            flowLayout.addView(view);
    }

    private void addMarker(MoodIconFactory dayViewBuilder) {
        markerView = dayViewBuilder.getDefaultIcon();
        if (null != markerView) {
            // Marker side is 15dp for size 2, 12.5dp for size 1 and 10dp otherwise. The int cast
            // truncates, so 12.5dp at density 1.5 (18.75) becomes 18 pixels.
            float density = 10 * (size == 2 ? 1.5f
                    : size == 1 ? 1.25f
                    : 1.0f);
            Resources r = this.getResources();
            float px = TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, density,
                            r.getDisplayMetrics());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) px, (int) px);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            markerView.setLayoutParams(params);
            container.addView(markerView);
        }
    }

    private void applyTheme() {
        if (darkTheme) {
            container.setBackgroundResource(ResourceIds.BACKGROUND_DARK_CONTAINER);
        } else {
            container.setBackgroundResource(ResourceIds.BACKGROUND_LIGHT_CONTAINER);
        }
        // Container backgrounds count as highlighted, so the flow layout gets the larger padding.
        enableHighlight();
    }

    /**
     * Later steps override earlier ones. With the constructor's arguments (true, true, true), the
     * notes step is skipped, and applyTheme sets the container background. The border resource
     * then lands on this view, leaving highlighted true.
     */
    private void applyStyles(boolean maskSelected, boolean datePresent, boolean hasNotes) {

        applyNormalBackground();

        if (!hasNotes) {
            if (darkTheme) {
                applyBackground(ResourceIds.ROUNDED_DARK);
            } else {
                applyBackground(ResourceIds.ROUNDED_LIGHT);
            }
        }

        if (datePresent) {
            applyTheme();
        }

        if (maskSelected) {
            if (darkTheme) {
                applyBackground(ResourceIds.BORDER_DARK);
            } else {
                applyBackground(ResourceIds.BORDER_LIGHT);
            }
        }

    }

    private void applyNormalBackground() {

        if (darkTheme) {
            setBackgroundResource(ResourceIds.BACKGROUND_DARK);
        } else {
            setBackgroundResource(ResourceIds.BACKGROUND_LIGHT);
        }
        container.setBackgroundResource(0);
        disableHighlight();
    }

    private void enableHighlight() {
        // Top and bottom values are 3 and 2 here, versus 2 and 1 when off. The flag also adds 2dp
        // to both side paddings through the calculators.
        AppUtils.setScaledPadding(flowLayout, 0, 3, 0, 2);
        highlighted = true;
    }

    private void disableHighlight() {
        AppUtils.setScaledPadding(flowLayout, 0, 2, 0, 1);
        highlighted = false;
    }

    /**
     * Bold follows showBold, and showGrey false swaps the dark colour for grey. Text is 14, 12 or
     * 10 sp for size 2, 1 or any other value.
     */
    public View createDayTextView(boolean showBold, boolean showGrey) {
        TextView tv = new TextView(getContext());
        tv.setIncludeFontPadding(false);

        tv.setId(IdResources.DAY_NUMBER_TEXT);
        tv.setTextColor(0xFF464343);
        tv.setText("1");
        if (showBold) {
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            tv.setTypeface(null, Typeface.NORMAL);
        }
        if (size == 2) {
            AppUtils.setTextSizeSp(tv, 14);
        } else if (size == 1) {
            AppUtils.setTextSizeSp(tv, 12);
        } else {
            AppUtils.setTextSizeSp(tv, 10);
        }
        // grey text when the flag is not set
        if (!showGrey) {
            tv.setTextColor(0xFF888888);
        }
        return tv;
    }

    /**
     * Builds the bracketed cycle-day label at 8.5, 7.5 or 6.5 sp for size 2, 1 or any other value.
     */
    public View getCycleDayView() {
        TextView tv = new TextView(getContext());
        tv.setIncludeFontPadding(false);
        if (size == 2) {
            AppUtils.setTextSizeSp(tv, 8.5f);
        } else if (size == 1) {
            AppUtils.setTextSizeSp(tv, 7.5f);
        } else {
            AppUtils.setTextSizeSp(tv, 6.5f);
        }

        tv.setText("(" + "1" + ")");
        tv.setTextColor(0xFF942542);

        return tv;
    }

}
