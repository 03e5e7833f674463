/*
 * Builds a tappable grid for recording cervical mucus: a top row with one icon-and-label cell per
 * Fertility value, then for every MucusCategory a header row and a row of columns listing that
 * category's MucusFeature labels per fertility level. Taps write into the held MucusSelection,
 * either setting the fertility or toggling a feature, and then updateHighlights repaints
 * everything from that selection. Three maps built in buildViews tie model values to views:
 * summaryViews and detailViews give the label to recolour, and rowGroups gives each fertility's
 * vertical stripe of columns. buildViews must run before any highlight call, since those maps
 * start out null.
 */
package com.dorsanex.view;

import app.cycle.Fertility;
import app.cycle.MucusCategory;
import app.cycle.MucusFeature;
import app.cycle.MucusSelection;
import app.cycle.Skin;

import app.format.AppUtils;
import app.resources.MucusResources;

import com.dorsanex.ColorResources;
import com.dorsanex.DimenResources;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Hashtable and List are used raw here, so every lookup in updateHighlights casts its result back
 * to TextView, List or ViewGroup.
 */
public class CervicalMucusView extends LinearLayout {
    private Skin theme;
    private float density;
    private MucusSelection cervicalMucus;
    private boolean lightMode;
    private Context context;
    private Hashtable summaryViews;
    private Hashtable detailViews;
    private Hashtable rowGroups;

    public CervicalMucusView(Context context, Skin theme) {
        super(context);
        this.context = context;
        density = getResources().getDisplayMetrics().density;

        buildViews(theme);
    }

    /**
     * Columns share a row's width equally through weight 1, and the optional 1 dp side margins
     * form the gaps between neighbours. Callers pass i > 0 and i < length - 1, so the first column
     * gets only a right margin, the last only a left, and inner ones both. Two adjacent columns
     * are therefore 2 dp apart; at density 2.0 each margin is Math.round(2.0) = 2 px.
     */
    private ViewGroup createColumn(boolean marginLeft, boolean marginRight) {
        LinearLayout col = new LinearLayout(getContext());
        col.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        if (marginLeft)
            layoutParams.leftMargin = (int) Math.round(1 * density);
        if (marginRight)
            layoutParams.rightMargin = (int) Math.round(1 * density);
        col.setGravity(Gravity.CENTER);
        col.setLayoutParams(layoutParams);
        return col;
    }

    /**
     * Builds a centred label from labelId and also loads bannerLabelId, the longer text used when
     * the short one wraps. The size is divided by fontScale; if the helper applies it in sp, this
     * offsets the user's font scale, e.g. at scale 1.3 portrait gets 13 / 1.3 = 10 before scaling.
     */
    private TextView createLabel(int labelId, int bannerLabelId) {
        final String label = this.getContext().getString(labelId);
        final String bannerText = this.getContext().getString(bannerLabelId);

        final TextView tv = new TextView(this.getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(labelId);

        float fontScale = this.getContext().getResources().getConfiguration().fontScale;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            AppUtils.setTextSizeSp(tv, 10 / fontScale);
        else
            AppUtils.setTextSizeSp(tv, 13 / fontScale);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        int padding = (int) Math.round(1 * density);
        tv.setPadding(0, padding, 0, padding);

        // wrap the long label at its hyphens when it does not fit on one line
        if (!label.equals(bannerText)) {
            ViewTreeObserver vto = tv.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes the check run only on the first
                            // layout pass, not again after setText causes a relayout.
                            tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            if (tv.getLineCount() > 1) {
                                // A break goes after every hyphen, so "a-b" turns into "a-<br/>b",
                                // which Html.fromHtml renders as two bold lines.
                                String wrappedString = bannerText.replace("-", "-<br/>");
                                tv.setText(Html.fromHtml("<b>" + wrappedString + "</b>"));
                            }
                        }
                    }
            );
        }

        return tv;
    }

    /**
     * Rows with measureHeight true take the height of their content; the others get weight 1 so
     * that all feature rows split the vertical space that remains after the top and header rows.
     */
    private ViewGroup createRow(boolean measureHeight) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams;
        if (measureHeight) {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
        }
        row.setLayoutParams(layoutParams);
        row.setGravity(Gravity.CENTER);
        int padding = (int) Math.round(1 * density);
        row.setPadding(0, padding, 0, padding);
        return row;
    }

    private void buildViews(Skin theme) {
        cervicalMucus = new MucusSelection();
        this.theme = theme;
        // Light colours are used unless the theme is selectable and the night-mode bits are
        // something other than UI_MODE_NIGHT_NO; a theme that is not selectable always stays
        // light.
        if (((getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) || !theme.isSelectable()) {
            lightMode = true;
        } else {
            lightMode = false;
        }
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        summaryViews = new Hashtable();
        detailViews = new Hashtable();
        rowGroups = new Hashtable();

        // main summary selection

        final ViewGroup topRow = createRow(true);
        addView(topRow);

        Fertility[] fertilities = Fertility.values();
        for (int i = 0; i < fertilities.length; i++) {
            final Fertility fertility = fertilities[i];

            // create the group
            List rowViews = new ArrayList();
            // Each fertility's list collects its top-row column here and one column per category
            // below, so setRowHighlight can paint a whole vertical stripe for that fertility.
            rowGroups.put(fertility, rowViews);

            // add the cell to top row
            ViewGroup col = createColumn(i > 0, i < fertilities.length - 1);
            topRow.addView(col);
            rowViews.add(col);

            // add the image and label
            ViewGroup subCellView = getSubCellView();
            col.addView(subCellView);

            AppCompatImageView iv = new AppCompatImageView(getContext());
            iv.setImageResource(MucusResources.getFertilityImageResId(fertility));
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(
                    DimenResources.iconSize), getResources().getDimensionPixelSize(
                    DimenResources.iconSize));
            iconParams.gravity = Gravity.CENTER;
            iv.setLayoutParams(iconParams);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int iconPadding = (int) Math.round(3 * density);
            iv.setPadding(0, iconPadding, 0, iconPadding);
            subCellView.addView(iv);

            TextView tv = createLabel(MucusResources.getFertilityShortLabelResId
                    (fertility), MucusResources.getFertilityLabelResId
                    (fertility));
            // The handler reads the value back from the tag rather than the loop variable, so any
            // cell can share the same logic.
            subCellView.setTag(fertility);
            subCellView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fertility fertility = (Fertility) v.getTag();
                    cervicalMucus.setFertility(fertility);
                    updateHighlights();
                }
            });
            // The label, not the clickable cell, is stored, because highlighting only changes text
            // colour and weight.
            summaryViews.put(fertility, tv);
            subCellView.addView(tv);
        }

        MucusCategory[] categories = MucusCategory.values();
        for (MucusCategory category : categories) {
            // category header
            final ViewGroup category_row = createRow(true);
            addView(category_row);
            ViewGroup cell = createColumn(false, false);
            // Header rows use one unmargined column, so the category colour spans the full width.
            cell.setBackgroundColor(theme.getCategoryColor(getContext()));
            category_row.addView(cell);
            ViewGroup subCellView = getSubCellView();
            cell.addView(subCellView);
            TextView tv = new TextView(getContext());
            // Header text takes a fixed grey or white and is never passed to setTextHighlight, so
            // selection does not restyle it.
            if (lightMode)
                tv.setTextColor(Color.parseColor("#9b9a9a"));
            else
                tv.setTextColor(Color.parseColor("#ffffff"));

            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                AppUtils.setTextSizeSp(tv, 10);
            else
                AppUtils.setTextSizeSp(tv, 13);

            tv.setText(category.getLabelResId());
            subCellView.addView(tv);

            // features and fertility rows
            final ViewGroup features_row = createRow(false);
            addView(features_row);
            for (int i = 0; i < fertilities.length; i++) {
                final Fertility fertility_level = fertilities[i];

                // cell for this fertility and feature group
                ViewGroup col = createColumn(i > 0, i < fertilities.length - 1);
                features_row.addView(col);
                // add to group
                List rowViews = (List) rowGroups.get(fertility_level);
                rowViews.add(col);

                // The number of feature cells can differ per fertility; each goes into the same
                // column stacked vertically.
                MucusFeature[] features = category.getFeaturesFor(fertility_level);
                for (MucusFeature feature : features) {
                    // add the feature
                    ViewGroup subCellView2 = getSubCellView();
                    col.addView(subCellView2);

                    TextView tv2 = createLabel(feature.getLabelResId(),
                            feature.getLabelResId());
                    subCellView2.setTag(feature);
                    subCellView2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MucusFeature feature = (MucusFeature) v.getTag();
                            cervicalMucus.toggle(feature);
                            updateHighlights();
                        }
                    });
                    // Keyed by feature, so a feature returned for more than one fertility or
                    // category keeps only its last label here and only that one is restyled.
                    detailViews.put(feature, tv2);
                    subCellView2.addView(tv2);
                }
            }
        }
        // Paints the initial state from the fresh, empty MucusSelection created at the top of this
        // method.
        updateHighlights();
    }

    /**
     * Summary labels are styled by isPrimaryFertility, while the column stripes are compared
     * directly against getFertility. Every MucusFeature value is then looked up in detailViews, so
     * each one must have received a label in buildViews or setTextHighlight gets null.
     */
    private void updateHighlights() {
        Fertility[] fertilities = Fertility.values();
        Fertility primaryFertility = cervicalMucus.getFertility();
        for (Fertility f : fertilities) {
            TextView tv = (TextView) summaryViews.get(f);
            if (cervicalMucus.isPrimaryFertility(f)) {
                setTextHighlight(tv, true);
            } else {
                setTextHighlight(tv, false);
            }
            List group = (List) rowGroups.get(f);
            for (Object obj : group) {
                ViewGroup row = (ViewGroup) obj;
                if (f == primaryFertility) {
                    setRowHighlight(row, true);
                } else {
                    setRowHighlight(row, false);
                }
            }
        }

        MucusFeature[] features = MucusFeature.values();
        for (MucusFeature feature : features) {
            TextView tv = (TextView) detailViews.get(feature);
            if (cervicalMucus.isSelected(feature)) {
                setTextHighlight(tv, true);
            } else {
                setTextHighlight(tv, false);
            }
        }
    }

    /**
     * Sub-cells wrap their content height with a 3 dp margin above and below, e.g. Math.round(3 *
     * 1.5) = 5 px; in landscape the margin is set to 3 raw pixels instead.
     */
    private ViewGroup getSubCellView() {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.topMargin = (int) Math.round(3 * density);
        layoutParams.bottomMargin = (int) Math.round(3 * density);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.topMargin = 3;
            layoutParams.bottomMargin = 3;
        }
        cell.setLayoutParams(layoutParams);
        cell.setGravity(Gravity.CENTER);
        return cell;
    }

    /**
     * Selected stripes take the theme highlight colour in light mode or a medium grey in dark
     * mode; unselected ones take white or a dark grey, so every call overwrites any earlier
     * background.
     */
    private void setRowHighlight(ViewGroup row, boolean set) {
        if (set) {
            if (lightMode) {
                row.setBackgroundColor(theme.getHighlightColor(getContext()));
            } else {
                row.setBackgroundColor(0xFF707277);
            }
        } else {
            if (lightMode) {
                row.setBackgroundColor(0xFFFFFFFF);
            } else {
                row.setBackgroundColor(0xFF36373A);
            }
        }
    }

    /**
     * Selected labels turn white and bold; others go back to the mucusLabelColor resource in
     * normal weight.
     */
    private void setTextHighlight(TextView tv, boolean b) {
        if (b) {
            tv.setTextColor(0xFFFFFFFF);
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            // use the default text color
            tv.setTextColor(getResources().getColor(ColorResources
                    .mucusLabelColor));
            tv.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Returns the live selection object that clicks keep changing, not a snapshot of it.
     */
    public MucusSelection getCervicalMucus() {
        return cervicalMucus;
    }

    /**
     * The passed object itself is kept, so later taps mutate the caller's selection; it must be
     * non-null because updateHighlights calls getFertility on it straight away.
     */
    public void setCervicalMucus(MucusSelection mucus) {
        this.cervicalMucus = mucus;
        updateHighlights();
    }

    /**
     * Layout-inflated instances have no theme to receive, so they build with Skin.DEFAULT.
     */
    public CervicalMucusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        density = getResources().getDisplayMetrics().density;
        buildViews(Skin.DEFAULT);
    }


}
