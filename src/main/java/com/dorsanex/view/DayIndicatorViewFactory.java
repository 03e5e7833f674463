/*
 * Turns the calendar model's records and predictions for one fixed day into small views for a
 * calendar cell. Each public method asks the shared model about that day and returns either a view
 * or null; the list methods return an empty list when nothing applies, so callers can place
 * whatever comes back and skip nulls. Icons go through buildIcon, whose size depends on the
 * compact flag. The two text builders size their text by whether the day also has the other value,
 * so temperature and weight can share a compact cell.
 */
package com.dorsanex.view;

import app.cycle.CalendarDate;
import app.cycle.Mood;
import app.cycle.MoonPhase;
import app.cycle.TrackingItem;
import app.cycle.YesNo;
import app.cycle2.CalendarModel;
import app.format.AppEditions;
import app.format.AppUtils;
import app.format.OfferTitleComparator;
import app.resources.MucusResources;
import app.resources.OptionResources;
import app.resources.TestResultResources;
import app.resources.PillTypeResources;
import app.resources.PregnancyTestResources;
import app.resources.SortOptionResources;
import app.resources.SymptomResources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

import format.SymbolFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class DayIndicatorViewFactory {

    private CalendarDate day;
    private Context context;
    private MainApplication app;
    private boolean compact;
    /**
     * Color for both the text views and the count overlay on icons; no method of this class
     * changes it after construction.
     */
    private int textColor = Color.DKGRAY;

    public DayIndicatorViewFactory(Context context, CalendarDate day, boolean compact) {
        this.context = context;
        // The application object is looked up once so that each query can reach the shared
        // calendar model; the context must belong to a MainApplication, or the cast fails.
        this.app = (MainApplication)context.getApplicationContext();
        this.day = day;
        this.compact = compact;
    }

    private CalendarModel getCalendarModel() {
        return app.getCalendarModel();
    }

    private View createIcon(int resourceId) {
        return buildIcon(resourceId, 0);
    }

    private View buildIcon(int resourceId, int extra) {
        AppCompatImageView image = new AppCompatImageView(context);
        Resources r = context.getResources();
        float sizePx;
        // Compact mode uses the larger 12.5dp size and normal mode uses 10dp; at density 2.0 that
        // is 25 or 20 pixels, and the int cast truncates any fraction.
        if (compact) {
            sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.5f, r.getDisplayMetrics());
        } else {
            sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, r.getDisplayMetrics());
        }
        image.setLayoutParams(new LinearLayout.LayoutParams((int)sizePx, (int)sizePx));
        image.setImageResource(resourceId);
        // A positive extra wraps the image in a FrameLayout with a right-aligned 7dp number on
        // top, so extra 3 shows a 3 over the icon; zero or less returns the bare image.
        if (extra > 0) {
            ViewGroup parent = new FrameLayout(context);
            parent.addView(image);
            TextView text = new TextView(context);
            text.setTextColor(textColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            text.setText(String.valueOf(extra));
            text.setGravity(Gravity.RIGHT);
            parent.addView(text);
            return parent;
        } else {
            return image;
        }
    }

    public View buildDayTextView() {
        if (getCalendarModel().hasTemperature(day)) {
            TextView text = new TextView(context);
            text.setTextColor(textColor);
            text.setHorizontallyScrolling(true);
            // In compact cells the temperature shrinks to 7.7sp when a weight is also shown, so
            // both lines fit, and uses 8.4sp when it is alone; normal cells always use 7sp.
            if (compact) {
                if (getCalendarModel().hasWeight(day)) {
                    AppUtils.setTextSizeSp(text, (float) 7.7);
                } else {
                    AppUtils.setTextSizeSp(text, (float) 8.4);
                }
            } else {
                AppUtils.setTextSizeSp(text, (float) 7);
            }
            text.setText(getCalendarModel().getTemperature(day).formatWithSymbol(true));
            return text;
        } else {
            return null;
        }
    }

    public View buildSecondaryTextView() {
        if (getCalendarModel().hasWeight(day)) {
            TextView text = new TextView(context);
            text.setTextColor(textColor);
            text.setHorizontallyScrolling(true);
            // Mirrors the temperature sizing: 7.7sp beside a temperature, 8sp alone in compact
            // cells, and 7sp otherwise.
            if (compact) {
                if (getCalendarModel().hasTemperature(day)) {
                    AppUtils.setTextSizeSp(text, (float) 7.7);
                } else {
                    AppUtils.setTextSizeSp(text, (float) 8);
                }
            } else {
                AppUtils.setTextSizeSp(text, (float) 7);
            }
            text.setText(getCalendarModel().getWeightRecord(day).formatWithUnit(new SymbolFormatter(context)));
            return text;
        } else {
            return null;
        }
    }

    public View createPeriodIcon() {
        if (getCalendarModel().hasBloodPressure(day))
            return createIcon(ResourceIds.ic_day_blood_pressure);
        else
            return null;
    }

    public View createCategoryIcon() {
        // The mucus record is mapped to an image through MucusResources, so each recorded mucus
        // value picks its own icon.
        if (getCalendarModel().hasCervicalMucus(day))
            return createIcon(MucusResources.getFertilityImageResId(getCalendarModel().getCervicalMucus(day)));
        else
            return null;
    }

    public View createMarkIcon() {
        if (getCalendarModel().isBirthPredicted(day))
            return createIcon(ResourceIds.ic_day_birth_predicted);
        else
            return null;
    }

    public View createFlagIcon() {
        if (getCalendarModel().isFertilityMiddlePredicted(day))
            return createIcon(ResourceIds.ic_day_fertility_middle);
        else
            return null;
    }

    public View createAlertIcon() {
        if (getCalendarModel().isFertilityStartPredicted(day))
            return createIcon(ResourceIds.ic_day_fertility_start);
        else
            return null;
    }

    public View createNoteIcon() {
        if (getCalendarModel().isFertilityEndPredicted(day))
            return createIcon(ResourceIds.ic_day_fertility_end);
        else
            return null;
    }

    /**
     * Adds one icon per recorded mood; the list is empty, never null, when the day has none.
     */
    public List createMultiIcons() {
        List result = new ArrayList();
        if (getCalendarModel().hasMood(day)) {
            for (Mood mood : (Set<Mood>) getCalendarModel().getMoods(day))
                result.add(createIcon(SortOptionResources.getIconResId(mood)));
        }
        return result;
    }

    public View createMoodIcon() {
        // The moon phase icon needs all three conditions: the pro edition, the moon phase setting,
        // and a phase the model returns for the day. Failing any of them gives null.
        if (AppEditions.isPro(context)) {
            if (getCalendarModel().getSettings().getMoonPhaseEnabled()) {
                MoonPhase phase = getCalendarModel().getMoonPhaseOf(day);
                if (phase != null)
                    return createIcon(OptionResources.getIconResId(phase));
                else
                    return null;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public View createPillIcon() {
        // For a day with a note, the intensity variant is chosen only outside the lite edition and
        // only when an intensity is stored; otherwise the plain note icon is used.
        if (getCalendarModel().hasNote(day))
            return createIcon(!AppEditions.isLite(context) && getCalendarModel().getNoteIntensity(day) != null ? ResourceIds.ic_day_note_intensity : ResourceIds.ic_day_note);
        else
            return null;
    }

    public View createSexIcon() {
        if (getCalendarModel().isOvulationFirstDay(day))
            return createIcon(ResourceIds.ic_day_ovulation_first);
        else
            return null;
    }

    public View createBbtIcon() {
        if (getCalendarModel().isOvulationDay(day))
            return createIcon(ResourceIds.ic_day_ovulation);
        else
            return null;
    }

    public View createFlowIcon() {
        // The recorded ovulation test result picks the resource id through TestResultResources, so
        // the icon follows the result.
        if (getCalendarModel().hasOvulationTest(day))
            return createIcon(TestResultResources.getTextResId(getCalendarModel().getOvulationTestResult(day)));
        else
            return null;
    }

    public View createOvulationIcon() {
        if (getCalendarModel().isPeriodMiddlePredicted(day))
            return createIcon(ResourceIds.ic_day_period_middle);
        else
            return null;
    }

    public View createTestIcon() {
        if (getCalendarModel().isPeriodStartPredicted(day))
            return createIcon(ResourceIds.ic_day_period_start);
        else
            return null;
    }

    public View createPregnancyIcon() {
        if (getCalendarModel().isPeriodEndPredicted(day))
            return createIcon(ResourceIds.ic_day_period_end);
        else
            return null;
    }

    /**
     * Adds one icon per record type stored for the day, mapped through PillTypeResources; the list
     * is empty when there are none.
     */
    public List createSymptomIcons() {
        List result = new ArrayList();
        if (getCalendarModel().hasRecordTypes(day)) {
            for (TrackingItem t : (Set<TrackingItem>) getCalendarModel().getRecordTypesOn(day))
                result.add(createIcon(PillTypeResources.getImageResId(t)));
        }
        return result;
    }

    public View createMainIcon() {
        // Checks run in priority order and the first match wins, so a pregnancy day shows only the
        // pregnancy icon even if it is also marked fertile or has an ovulation record.
        if (getCalendarModel().isInAnyPregnancy(day))
            return createIcon(ResourceIds.ic_day_pregnancy);
        if (getCalendarModel().isFertilityDay(day))
            return createIcon(ResourceIds.ic_day_fertility);
        if (getCalendarModel().isEstimatedFertile(day))
            return createIcon(ResourceIds.ic_day_estimated_fertile);
        if (getCalendarModel().isPeakFertility(day))
            return createIcon(ResourceIds.ic_day_peak_fertility);
        if (getCalendarModel().hasOvulation(day))
            return createIcon(ResourceIds.ic_day_ovulation_record);
        return null;
    }

    public View createActivityIcon() {
        if (getCalendarModel().hasPregnancyTest(day))
            return createIcon(PregnancyTestResources.getTextResId(getCalendarModel().getPregnancyTestResult(day)));
        else
            return null;
    }

    public View createYesNoIcon() {
        // Shown only when a value is recorded and the condom setting is on; YES and NO get their
        // own icons, and any other YesNo value yields null.
        YesNo option = getCalendarModel().getProtectedSex(day);
        if ((option != null) && getCalendarModel().getSettings().getSexCondomEnabled()) {
            if (option == YesNo.NO) {
                return createIcon(ResourceIds.ic_day_protection_no);
            } else if (option == YesNo.YES) {
                return createIcon(ResourceIds.ic_day_protection_yes);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public View createCountIcon() {
        if (getCalendarModel().hasSexRecord(day) && getCalendarModel().getSettings().getSexTimeEnabled()) {
            int count = getCalendarModel().getSexDuration(day);
            // A duration of 2 or more draws the icon with the number over it, exactly 1 draws the
            // plain icon, and 0 or a negative value gives no icon.
            if (count > 1) {
                return buildIcon(ResourceIds.ic_day_sex_duration, count);
            } else if (count == 1) {
                return createIcon(ResourceIds.ic_day_sex_duration);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public View createIntegerIcon() {
        Integer option = getCalendarModel().getSexIntensity(day);
        if ((option != null) && getCalendarModel().getSettings().getSexOrgasmEnabled()) {
            // A stored intensity of 0 gets its own icon, and every other value, including
            // negatives, shares the intensity icon; null or the orgasm setting off gives no icon.
            if (option == 0) {
                return createIcon(ResourceIds.ic_day_intensity_zero);
            } else {
                return createIcon(ResourceIds.ic_day_intensity);
            }
        } else {
            return null;
        }
    }

    public View createSecondCountIcon() {
        // Same pattern as the duration icon, but driven by the sex count and not gated by any
        // setting.
        if (getCalendarModel().hasSexRecord(day)) {
            int count = getCalendarModel().getSexCount(day);
            if (count > 1) {
                return buildIcon(ResourceIds.ic_day_sex, count);
            } else if (count == 1) {
                return createIcon(ResourceIds.ic_day_sex);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public List createSortedIcons() {
        List result = new ArrayList();
        // Icons follow the symptom order left by sorting with OfferTitleComparator. The sort
        // reorders the array that TrackingItem.symptoms refers to, not a copy. Only symptoms with
        // a record on the day get an icon.
        if (getCalendarModel().hasCycleRecord(day)) {
            TrackingItem[] tracker = TrackingItem.symptoms;
            Arrays.sort(tracker, new OfferTitleComparator(context));
            for (TrackingItem t : tracker) {
                if (getCalendarModel().hasRecordOf(day, t))
                    result.add(createIcon(SymptomResources.getSymptomIconRes(t)));
            }
        }
        return result;
    }
}
