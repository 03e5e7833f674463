/*
 * Tile for one entry type, stacked vertically and sharing its parent's space by weight. The
 * constructor inflates the tracker item layout, picks the icon and label from the EntryType, and
 * resizes for large and small screens; updateState then repaints the tile from four flags. The
 * accent color is read once at construction and reused for every tint, and the darkText flag
 * decides the label color while the tile is enabled.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cycle.EntryType;
import app.format.AppUtils;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

public class TrackerItemView extends LinearLayout {
    /**
     * Inflated layout root holding the label, icon, badge, indicator and container views.
     */
    public LinearLayout root;

    private TextView label;
    private ImageView icon;
    private ImageView badge;
    private ImageView indicator;
    private RelativeLayout container;

    /**
     * Accent color from the color settings, read once in the constructor; a later settings change
     * does not reach an existing tile.
     */
    private int tintColor;

    private EntryType type;

    private boolean darkText;

    public TrackerItemView(Context context, EntryType type, boolean darkText) {
        super(context);
        // The context must belong to a MainApplication, or the cast fails.
        MainApplication app = (MainApplication)context.getApplicationContext();
        tintColor = app.getCalendarModel()
                .getColorSettings().getAccentColor(context);

        this.darkText = darkText;
        this.type = type;

        setOrientation(LinearLayout.VERTICAL);
        // Fills the parent in both directions with weight 1, so sibling tiles in a LinearLayout
        // share the space by weight.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        setLayoutParams(params);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false, so the layout params come from this parent without
        // attaching the layout yet; root is added to this view explicitly further down, after the
        // icon is set.
        root = (LinearLayout) inflater.inflate(LayoutIds.tracker_item, this,
                false);
        label = (TextView) root.findViewById(IdResources.tracker_item_label);
        icon = (ImageView) root.findViewById(IdResources.tracker_item_icon);
        badge = (ImageView) root.findViewById(IdResources.tracker_item_badge);
        indicator = (ImageView) root.findViewById(IdResources.tracker_item_indicator);
        // On large screens the icon, badge and indicator all get one shared params object sized
        // 120dp square, for example 240 pixels at density 2.0, so the three stay the same size;
        // the label grows to 20sp.
        if (((MainApplication)context.getApplicationContext()).isLargeScreen()) {
            float screenDensity = context.getResources().getDisplayMetrics().density;
            int sizePx = Math.round(120 * screenDensity);
            RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams)icon.getLayoutParams();
            iParams.width = sizePx;
            iParams.height = sizePx;
            icon.setLayoutParams(iParams);
            badge.setLayoutParams(iParams);
            indicator.setLayoutParams(iParams);
            AppUtils.setTextSizeSp(label, (float) 20);
        }
        container = (RelativeLayout) root.findViewById(IdResources.tracker_item_container);
        // Must run after the icon is looked up and after the type is assigned, since it reads
        // both.
        setIconResource();

        this.addView(root);

        // Entry types without a case keep whatever label text the layout defines.
        switch (type) {
        case START_PERIOD:
            label.setText(AppStrings.start_period);
            break;
        case END_PERIOD:
            label.setText(AppStrings.end_period);
            break;
        case BBT:
            label.setText(AppStrings.bbt);
            break;
        case SYMPTOMS:
            label.setText(AppStrings.symptoms);
            break;
        case PILL:
            label.setText(AppStrings.pill);
            break;
        case WEIGHT:
            label.setText(AppStrings.weight);
            break;
        case MOOD:
            label.setText(AppStrings.mood);
            break;
        case SEX:
            label.setText(AppStrings.sex);
            break;
        case NOTE:
            label.setText(AppStrings.note);
            break;
        case CERVICAL_MUCUS:
            label.setText(AppStrings.cervical_mucus);
            break;
        case OVULATION_DATE:
            label.setText(AppStrings.ovulation_date);
            break;
        case OVULATION_TEST:
            label.setText(AppStrings.ovulation_test);
            break;
        case PREGNANCY_TEST:
            label.setText(AppStrings.pregnancy_test);
            break;
        case BLOOD_PRESSURE:
            label.setText(AppStrings.blood_pressure);
            break;
        case PREGNANCY:
            label.setText(AppStrings.pregnancy);
            break;
        case CYCLE_END:
            label.setText(AppStrings.cycle_end);
            break;
        case DOC_APPOINTMENTS:
            label.setText(AppStrings.doc_appointments);
            break;
        case WAIST:
            label.setText(AppStrings.waist);
            break;
        case CONTRACTIONS:
            label.setText(AppStrings.contractions);
            break;
        case FETAL_MOVEMENTS:
            label.setText(AppStrings.fetal_movements);
            break;
        default:
            break;
        }
        // Small screens set the label to GONE, freeing its space and leaving only the icon.
        if (AppUtils.getScreenSizeName(context).equals("small"))
            label.setVisibility(View.GONE);
    }

    private void setIconResource() {
        // Maps each entry type to its icon drawable; types without a case leave the layout's icon
        // unchanged.
        switch (type) {
        case START_PERIOD:
            icon.setImageResource(ResourceIds.ic_entry_start_period);
            break;
        case END_PERIOD:
            icon.setImageResource(ResourceIds.ic_entry_end_period);
            break;
        case BBT:
            icon.setImageResource(ResourceIds.ic_entry_bbt);
            break;
        case SYMPTOMS:
            icon.setImageResource(ResourceIds.ic_entry_symptoms);
            break;
        case PILL:
            icon.setImageResource(ResourceIds.ic_entry_pill);
            break;
        case WEIGHT:
            icon.setImageResource(ResourceIds.ic_entry_weight);
            break;
        case MOOD:
            icon.setImageResource(ResourceIds.ic_entry_mood);
            break;
        case SEX:
            icon.setImageResource(ResourceIds.ic_entry_sex);
            break;
        case NOTE:
            icon.setImageResource(ResourceIds.ic_entry_note);
            break;
        case CERVICAL_MUCUS:
            icon.setImageResource(ResourceIds.ic_entry_cervical_mucus);
            break;
        case OVULATION_DATE:
            icon.setImageResource(ResourceIds.ic_entry_ovulation_date);
            break;
        case OVULATION_TEST:
            icon.setImageResource(ResourceIds.ic_entry_ovulation_test);
            break;
        case PREGNANCY_TEST:
            icon.setImageResource(ResourceIds.ic_entry_pregnancy_test);
            break;
        case BLOOD_PRESSURE:
            icon.setImageResource(ResourceIds.ic_entry_blood_pressure);
            break;
        case PREGNANCY:
            icon.setImageResource(ResourceIds.ic_entry_pregnancy);
            break;
        case CYCLE_END:
            icon.setImageResource(ResourceIds.ic_entry_cycle_end);
            break;
        case DOC_APPOINTMENTS:
            icon.setImageResource(ResourceIds.ic_entry_doc_appointments);
            break;
        case WAIST:
            icon.setImageResource(ResourceIds.ic_entry_waist);
            break;
        case CONTRACTIONS:
            icon.setImageResource(ResourceIds.ic_entry_contractions);
            break;
        case FETAL_MOVEMENTS:
            icon.setImageResource(ResourceIds.ic_entry_fetal_movements);
            break;
        default:
            break;
        }
    }

    /**
     * The multiple flag alone decides the enabled state of the tile and every child view; the
     * other three flags matter only when it is true.
     */
    public void updateState(boolean active, boolean added, boolean estimated,
            boolean multiple) {
        super.setEnabled(multiple);
        root.setEnabled(multiple);
        label.setEnabled(multiple);
        icon.setEnabled(multiple);
        badge.setEnabled(multiple);
        indicator.setEnabled(multiple);
        container.setEnabled(multiple);
        // Enabled tiles color the label by darkText: black when it is set, light gray otherwise.
        if (multiple) {
            if (darkText)
                label.setTextColor(Color.BLACK);
            else
                label.setTextColor(Color.LTGRAY);
            // An active tile tints the badge and icon with the accent color and clears the
            // indicator, ignoring added and estimated.
            if (active) {
                badge.setImageResource(ResourceIds.ic_badge_active);
                badge.setColorFilter(tintColor);
                icon.setColorFilter(tintColor);
                indicator.setImageDrawable(null);
            } else {
                icon.setColorFilter(null);
                badge.setImageResource(ResourceIds.ic_badge_inactive);
                badge.setColorFilter(tintColor);
                // Added wins over estimated: estimated shows only when not added, so with added
                // and estimated both true the added indicator is shown, and with neither set no
                // indicator is shown.
                if (estimated && !added) {
                    indicator.setImageResource(ResourceIds.ic_indicator_estimated);
                    indicator.setColorFilter(null);
                } else if (added) {
                    indicator.setImageResource(ResourceIds.ic_indicator_added);
                    indicator.setColorFilter(null);
                } else {
                    indicator.setImageDrawable(null);
                    indicator.setColorFilter(null);
                }
            }
        } else {
            // Disabled tiles drop all tint, show the gray disabled badge, clear the indicator and
            // gray the label whatever darkText is.
            icon.setColorFilter(null);
            badge.setImageResource(ResourceIds.ic_badge_disabled);
            badge.setColorFilter(Color.LTGRAY);
            indicator.setImageDrawable(null);
            indicator.setColorFilter(null);
            label.setTextColor(Color.LTGRAY);
        }
    }
}
