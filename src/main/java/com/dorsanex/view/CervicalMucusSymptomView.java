/*
 * Shows one symptom tile: its layout is inflated once, and bind fills the icon, label and
 * background from the symptom's mucus type, then sets the selection indicator and the label
 * weight.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.IdRes;
import com.dorsanex.LayoutRes;
import com.dorsanex.MainApplication;

import calendar.CalendarModel;
import formatting.SymptomFormatter;
import utils.ViewUtils;
import model.CervicalMucusSymptom;
import model.MucusType;

public class CervicalMucusSymptomView extends LinearLayout {


    private Context context;
    private ImageView icon;
    private TextView label;
    private ImageView indicator;

    public CervicalMucusSymptomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.cervicalMucusSymptomView, this);
        icon = findViewById(IdRes.symptomIcon);
        label = findViewById(IdRes.symptomLabel);
        indicator = findViewById(IdRes.symptomIndicator);
    }


    /**
     * The label is bold when the tile is selected, or when it is not selected but intersect is
     * true; for example selected false and intersect true still gives bold. It is normal weight
     * only when both are false.
     */
    public void bind(CervicalMucusSymptom symptom, boolean selected, boolean intersect) {
        MucusType mucusType = symptom.getMucusType();
        // Icon, label and background are set only while the icon has no drawable, so a tile keeps
        // the look from its first bind and later binds update only the selection state. A symptom
        // with no mucus type never gets an icon or label here.
        if (mucusType != null && icon.getDrawable() == null) {
            icon.setImageResource(SymptomFormatter.getSmallIconResId(mucusType));
            label.setText(symptom.getLabel());
            setBackgroundResource(SymptomFormatter.getBackgroundResId(mucusType));
        }
        ViewUtils.updateSelectionIndicator(selected, indicator, getCalendarModel().getDisplaySettings(), context, "#383837");
        if (selected) {
            label.setTypeface(null, Typeface.BOLD);
        } else {
            label.setTypeface(null, Typeface.NORMAL);
            if (intersect)
                label.setTypeface(null, Typeface.BOLD);
        }
    }


    protected CalendarModel getCalendarModel() {
        // Casts the application context, so this view works only inside a MainApplication.
        return ((MainApplication) context.getApplicationContext()).getCalendarModel();
    }

}
