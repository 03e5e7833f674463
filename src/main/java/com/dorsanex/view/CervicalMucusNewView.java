/*
 * Edits a set of cervical mucus symptoms through an inflated layout that holds three groups of
 * symptom tiles: feeling, colour and type. Each tile is looked up in a table keyed by symptom,
 * tagged with that symptom, and given a click handler that toggles the symptom in the held
 * CervicalMucus and then calls refresh. refresh rebinds every tile with its selected state and
 * with whether its mucus type matches the overall type of the selection, then updates the header
 * icon and label. Callers read the result with getCervicalMucus or replace it with
 * setCervicalMucus.
 */
package com.dorsanex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.DrawableResources;
import com.dorsanex.IdRes;
import com.dorsanex.LayoutRes;
import com.dorsanex.MainApplication;

import java.util.Hashtable;

import calendar.CalendarModel;
import formatting.SymptomFormatter;
import model.CervicalMucus;
import model.CervicalMucusSymptom;
import model.DisplaySettings;
import model.MucusType;

public class CervicalMucusNewView extends LinearLayout {

    /**
     * Changed in place by the click handlers. getCervicalMucus returns this same instance, and
     * setCervicalMucus stores the caller's instance, so later toggles change the caller's object
     * directly.
     */
    private CervicalMucus cervicalMucus;
    /**
     * Raw table from symptom to its CervicalMucusSymptomView. Hashtable rejects null values, so
     * every id listed in init must exist in the inflated layout.
     */
    private Hashtable symptomViews;
    private ImageView icon;
    private TextView label;
    private boolean darkTheme;
    private DisplaySettings settings;
    private Context context;

    public CervicalMucusNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        cervicalMucus = new CervicalMucus();
        settings = getCalendarModel().getDisplaySettings();
        //do theme conversions
        int orientation = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (orientation == Configuration.UI_MODE_NIGHT_NO)
            darkTheme = true;
        else if (!settings.isLightTheme())
            darkTheme = true;


        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(LayoutRes.cervicalMucusView, this);
        icon = findViewById(IdRes.mucusIcon);
        label = findViewById(IdRes.mucusLabel);

        LinearLayout feelingViews = findViewById(IdRes.feelingGroup);
        // Clips each group's children to the outline of the group's background.
        feelingViews.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        feelingViews.setClipToOutline(true);

        LinearLayout colorViews = findViewById(IdRes.colorGroup);
        colorViews.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        colorViews.setClipToOutline(true);

        LinearLayout typeViews = findViewById(IdRes.typeGroup);
        typeViews.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        typeViews.setClipToOutline(true);

        symptomViews = new Hashtable();
        symptomViews.put(CervicalMucusSymptom.FEELING_DRY, findViewById(IdRes.feelingDry));
        symptomViews.put(CervicalMucusSymptom.FEELING_WET, findViewById(IdRes.feelingWet));
        symptomViews.put(CervicalMucusSymptom.FEELING_DAMP, findViewById(IdRes.feelingDamp));
        symptomViews.put(CervicalMucusSymptom.FEELING_DAMP_SLICK, findViewById(IdRes.feelingDampSlick));
        symptomViews.put(CervicalMucusSymptom.FEELING_OILY, findViewById(IdRes.feelingOily));

        symptomViews.put(CervicalMucusSymptom.COLOR_NONE, findViewById(IdRes.colorNone));
        symptomViews.put(CervicalMucusSymptom.COLOR_WHITE, findViewById(IdRes.colorWhite));
        symptomViews.put(CervicalMucusSymptom.COLOR_TURBID, findViewById(IdRes.colorTurbid));
        symptomViews.put(CervicalMucusSymptom.COLOR_TURBID_PURE, findViewById(IdRes.colorTurbidPure));
        symptomViews.put(CervicalMucusSymptom.COLOR_TRANSPARENT, findViewById(IdRes.colorTransparent));

        symptomViews.put(CervicalMucusSymptom.TYPE_NONE, findViewById(IdRes.typeNone));
        symptomViews.put(CervicalMucusSymptom.TYPE_THICK, findViewById(IdRes.typeThick));
        symptomViews.put(CervicalMucusSymptom.TYPE_STICKY_CLOTTED, findViewById(IdRes.typeStickyClotted));
        symptomViews.put(CervicalMucusSymptom.TYPE_STRETCHY, findViewById(IdRes.typeStretchy));
        symptomViews.put(CervicalMucusSymptom.TYPE_SLICK_GLUTINOUS, findViewById(IdRes.typeSlickGlutinous));
        symptomViews.put(CervicalMucusSymptom.TYPE_RAW_EGG_WHITE, findViewById(IdRes.typeRawEggWhite));

        // Loops over every enum value rather than over the table, so symptoms that have no tile
        // are skipped by the null check below.
        for (CervicalMucusSymptom symptom : CervicalMucusSymptom.values()) {
            CervicalMucusSymptomView symptomView = (CervicalMucusSymptomView) symptomViews.get(symptom);
            if (symptomView != null) {
                // The tag is how the listener knows which symptom was clicked: it reads the tag
                // back from the clicked view.
                symptomView.setTag(symptom);
                symptomView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CervicalMucusSymptom symptom = (CervicalMucusSymptom) v.getTag();
                        Log.d("CervicalMucusNewView", symptom.name());
                        // Toggles the symptom: removes it if present, otherwise adds it, then
                        // redraws every tile, because one change can alter the overall mucus type
                        // and therefore which tiles match it.
                        if (cervicalMucus.hasSymptom(symptom))
                            cervicalMucus.removeSymptom(symptom);
                        else
                            cervicalMucus.addSymptom(symptom);
                        refresh();
                    }
                });
            }
        }
        // The first refresh shows the state of the new, empty CervicalMucus.
        refresh();
    }

    private void refresh() {
        for (CervicalMucusSymptom symptom : CervicalMucusSymptom.values()) {
            CervicalMucusSymptomView symptomView = (CervicalMucusSymptomView) symptomViews.get(symptom);
            if (symptomView != null) {
                if (cervicalMucus.hasSymptom(symptom)) {
                    // The third argument compares the tile's mucus type with the overall type by
                    // reference, so it is also true when both are null.
                    symptomView.bind(symptom, true, symptom.getMucusType() == cervicalMucus.getMucusType());
                } else {
                    symptomView.bind(symptom, false, symptom.getMucusType() == cervicalMucus.getMucusType());
                }
            }
        }
        MucusType mucusType = cervicalMucus.getMucusType();
        // With no overall type the label is set to GONE, so it takes up no space in the header.
        if (mucusType != null) {
            icon.setImageResource(SymptomFormatter.getIconResId(mucusType));
            label.setVisibility(VISIBLE);
            label.setText(SymptomFormatter.getName(mucusType));
        } else {
            icon.setImageResource(DrawableResources.mucusNoneIcon);
            label.setVisibility(GONE);
        }
    }

    protected CalendarModel getCalendarModel() {
        // Casts the application context, so this view works only inside a MainApplication.
        return ((MainApplication) context.getApplicationContext()).getCalendarModel();
    }

    public CervicalMucus getCervicalMucus() {
        return cervicalMucus;
    }

    public void setCervicalMucus(CervicalMucus cervicalMucus) {
        // Stores the given instance without copying and redraws; a null argument would fail in
        // refresh.
        this.cervicalMucus = cervicalMucus;
        refresh();
    }

}
