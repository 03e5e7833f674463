/*
 * Builds the home screen for today: a date header, a row of small icons and text rows summarising
 * what is recorded or forecast for the day, a status line, and either the cycle view group or the
 * pregnancy or menopause circle. onCreate fixes the light or dark palette and loads the pulse
 * animator. onCreateView and onViewCreated bind the views. onResume calls refreshHomeElements,
 * which resets the selected date to today, rebuilds the icon row from the calendar model and
 * switches view visibility. The quick-action button pulses until it is tapped once, and that tap
 * is remembered in stored preferences.
 */
package app.ui;

import app.cycle.CalendarDate;
import app.cycle.EntryRecord;
import app.cycle.Fertility;
import app.cycle.Mood;
import app.cycle.Settings2;
import app.cycle.TrackingItem;
import app.cycle.YesNo;
import app.cycle2.CalendarModel;
import app.data.PreferenceStorage;
import app.format.AppEditions;
import app.format.AppUtils;
import app.format.ButtonDrawables;
import app.format.OfferTitleComparator;
import app.format.StatusResolver;
import app.resources.DocTypeLabels;
import app.resources.MucusResources;
import app.resources.OptionResources;
import app.resources.PillTypeResources;
import app.resources.PregnancyTestResources;
import app.resources.SortOptionResources;
import app.resources.SymptomResources;
import app.resources.TestResultResources;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorsanex.AppStrings;
import com.dorsanex.DimenResources;
import com.dorsanex.DrawableIds;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.NotificationAction;
import com.dorsanex.ResourceIds;
import com.dorsanex.view.BarView;
import com.dorsanex.view.HomeViewGroup;
import com.dorsanex.view.IALayoutView;
import com.dorsanex.view.MenopauseCircleView;
import com.dorsanex.view.PregnancyCircleView;
import com.dorsanex.view.Refreshable;
import com.dorsanex.view.StripedDrawable;

import format.DescriptionFormatter;
import format.SymbolFormatter;
import app.market.DeviceType;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class HomeFragment extends BaseFragment implements Refreshable {
    /**
     * Loaded in onCreate and aimed at the quick-action button; only startPulseAnimation starts it.
     */
    private AnimatorSet pulseAnimator;
    private TextView dateText;
    private ImageButton calendarButton;
    private ScrollView scrollView;
    private HomeViewGroup homeViewGroup;
    private TextView statusText;
    private PregnancyCircleView pregnancyCircle;
    private MenopauseCircleView menopauseCircle;
    private IALayoutView iaLayoutView;
    /**
     * Set to today by updateDateLabel on each refresh; openCalendarDay sends this date.
     */
    private CalendarDate selectedDate;
    private FloatingActionButton scrollTopButton;
    private ImageButton quickActionButton;
    /**
     * Set by the container before the view is shown; when true the icons panel is hidden and the
     * view group is switched to its tablet layout.
     */
    private boolean tabletMode = false;
    /**
     * True when the system is not in night mode or the selected feature disables dark mode; row
     * text is then black instead of light gray.
     */
    private boolean lightMode = false;

    /**
     * Needs a context, the animator from onCreate and the button from onViewCreated. Once the
     * button's click handler stores the ask-AI flag, every later call returns early, so the pulse
     * no longer appears. The isRunning check keeps repeated refreshes from restarting a pulse that
     * is already running.
     */
    private void startPulseAnimation() {
        if (getContext() == null) return;
        PreferenceStorage ps = new PreferenceStorage(getContext());
        if (ps.isAskAiButtonClicked()) return;
        if (!pulseAnimator.isRunning()) {
            pulseAnimator.setTarget(quickActionButton);
            pulseAnimator.start();
        }
    }

    /**
     * Square, status-sized icon with a drawable tinted for the selected feature; the status and
     * secondary builders below differ only in the ButtonDrawables factory they call.
     */
    private View createTintedIcon() {
        // Two dp of padding in pixels, e.g. density 2.0 gives 4 px and density 2.625 gives
        // round(5.25) = 5 px.
        int p = (int) Math.round(getResources().getDisplayMetrics().density * 2);
        ImageView cd = new ImageView(getContext());
        cd.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(DimenResources.statusIconSize), getResources().getDimensionPixelSize(DimenResources.statusIconSize)));
        Drawable d = ButtonDrawables.createTintedDrawable(getCalendarModel().getSelectedFeature(), getContext());
        cd.setImageDrawable(d);
        cd.setPadding(p, p, p, p);
        return cd;
    }

    /**
     * Same size and padding as the other status icons, but shows a striped background instead of
     * an image.
     */
    private View createGradientIcon() {
        int p = (int) Math.round(getResources().getDisplayMetrics().density * 2);
        ImageView cd = new ImageView(getContext());
        cd.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(DimenResources.statusIconSize), getResources().getDimensionPixelSize(DimenResources.statusIconSize)));
        cd.setBackgroundDrawable(new StripedDrawable(getContext()));
        cd.setPadding(p, p, p, p);
        return cd;
    }

    private View createIconRow(int iconId) {
        return createRow(iconId, null, 0);
    }

    private View createIconRowWithCount(int iconId, int count) {
        return createRow(iconId, null, count);
    }

    /**
     * Builds one entry of the icon row. A nonzero iconId makes an image view; a nonzero count
     * wraps that image in a vertical layout with a level bar under it; non-null text replaces the
     * result with a text view. The result must be non-null before padding is applied at the end,
     * so a call needs a nonzero iconId or non-null text.
     */
    private View createRow(int iconId, String text, int count) {
        Resources resources = getResources();
        float density = resources.getDisplayMetrics().density;
        int p = (int) Math.round(density * 2);
        View result = null;
        if (iconId != 0) {
            float scalingFactor = AppUtils.getScaleFactor(getContext());
            AppCompatImageView cd = new AppCompatImageView(getContext());
            result = cd;
            cd.setImageResource(iconId);
            int dim = resources.getDimensionPixelSize(DimenResources.rowIconSize);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dim, dim);
            llp.gravity = Gravity.TOP;
            cd.setLayoutParams(llp);
            cd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            cd.setAdjustViewBounds(true);
            if (count != 0) {
                LinearLayout layout = new LinearLayout(getContext());
                result = layout;
                layout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.TOP);
                layout.addView(cd);
                BarView barView = new BarView(getContext(), count);
                // Bar height is 7 dp times the app scale factor, e.g. density 2 and factor 1.5
                // give (int) 21.0 = 21 px, with a 2 dp (4 px) gap above the bar.
                llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (7 * density * scalingFactor));
                llp.topMargin = (int) (2 * density);
                barView.setLayoutParams(llp);
                layout.addView(barView);
            }
        }
        if (text != null) {
            TextView cd2 = new TextView(getContext());
            result = cd2;
            AppUtils.setTextSizeSp(cd2, 16.0f);
            // Text colour follows lightMode from onCreate so it contrasts with the white or dark
            // background.
            if (lightMode) {
                cd2.setTextColor(Color.BLACK);
            } else {
                cd2.setTextColor(Color.LTGRAY);
            }
            cd2.setText(text);
        }
        result.setPadding(p, p, p, p);
        return result;
    }

    private View createStatusIcon() {
        int p = (int) Math.round(getResources().getDisplayMetrics().density * 2);
        ImageView cd = new ImageView(getContext());
        cd.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(DimenResources.statusIconSize), getResources().getDimensionPixelSize(DimenResources.statusIconSize)));
        Drawable d = ButtonDrawables.createStatusDrawable(getCalendarModel().getSelectedFeature(), getContext());
        cd.setImageDrawable(d);
        cd.setPadding(p, p, p, p);
        return cd;
    }

    private View createSecondaryIcon() {
        int p = (int) Math.round(getResources().getDisplayMetrics().density * 2);
        ImageView cd = new ImageView(getContext());
        cd.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(DimenResources.statusIconSize), getResources().getDimensionPixelSize(DimenResources.statusIconSize)));
        Drawable d = ButtonDrawables.createSecondaryDrawable(getCalendarModel().getSelectedFeature(), getContext());
        cd.setImageDrawable(d);
        cd.setPadding(p, p, p, p);
        return cd;
    }

    private View createTextRow(String text) {
        return createRow(0, text, 0);
    }

    /**
     * Sends today's date key to the calendar-day screen. It is started from the activity with
     * request code 1005, so the result goes to the activity's onActivityResult, not to this
     * fragment.
     */
    private void openCalendarDay() {
        Intent calendarIntent = new Intent(NotificationAction.CALENDAR_DAY.getAction(getContext()));
        calendarIntent.putExtra("date", selectedDate.toDateKey());
        getActivity().startActivityForResult(calendarIntent, 1005);
    }

    /**
     * Rebuilds the icon row for today from scratch. hasIcon records whether anything is shown that
     * counts as an entry, so the calendar button can show an add icon for an empty day and an edit
     * icon otherwise.
     */
    private void populateHomeElements() {
        // In tablet mode the panel is hidden and nothing is built.
        if (tabletMode) {
            rootView.findViewById(IdResources.homeIconsPanel).setVisibility(View.GONE);
            return;
        }
        SymbolFormatter f = new SymbolFormatter(getContext());
        DescriptionFormatter df = new DescriptionFormatter(getContext());
        LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(IdResources.homeIconsLayout);
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        bottomLayout.removeAllViews();
        CalendarModel ar = getCalendarModel();
        Settings2 a = ar.getSettings();
        // The row is built for today rather than for selectedDate, although both equal today after
        // updateDateLabel.
        CalendarDate today = CalendarDate.today();

        boolean hasIcon = false;
        if (ar.isMenstruationDay(today)) {
            bottomLayout.addView(createSecondaryIcon());
            hasIcon = true;
        }
        if (ar.isMenstruationForecast(today)) {
            bottomLayout.addView(createStatusIcon());
            hasIcon = true;
        }
        if (ar.isOvulationDay(today)) {
            bottomLayout.addView(createTintedIcon());
            hasIcon = true;
        }
        // this marker alone does not count as an icon for the calendar button
        if (ar.isFertileDay(today)) {
            bottomLayout.addView(createGradientIcon());
        }


        if (ar.hasBirth(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.birthIcon));
            hasIcon = true;
        }
        if (ar.hasMiscarriage(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.miscarriageIcon));
            hasIcon = true;
        }
        if (ar.hasPregnancyEnd(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.pregnancyEndIcon));
            hasIcon = true;
        }
        if (ar.hasConception(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.conceptionIcon));
            hasIcon = true;
        }
        if (ar.hasBreastfeeding(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.breastfeedingIcon));
            hasIcon = true;
        }

        // Postpartum takes precedence over pregnancy and menopause; each branch sets statusText
        // visibility itself.
        if (ar.isPostpartum(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.postpartumIcon));
            statusText.setVisibility(View.GONE);
            hasIcon = true;
        } else {
            if (ar.isPregnant(today)) {
                bottomLayout.addView(createIconRow(ResourceIds.pregnancyIcon));
                statusText.setVisibility(View.GONE);
                hasIcon = true;

                // A pregnancy week of 0 or less shows "> 42" only when the model reports overdue;
                // otherwise the status line stays hidden from the line above. E.g. week 12 shows
                // the week label followed by ": 12".
                int dpo = ar.getPregnancyWeek(today);
                if (dpo <= 0) {
                    if (ar.isPregnancyOverdue(today)) {
                        statusText.setText(getResources().getString(AppStrings.pregnancyWeek) + " > 42");
                        statusText.setVisibility(View.VISIBLE);
                    }
                } else {
                    statusText.setText(getResources().getString(AppStrings.pregnancyWeek) + ": " + dpo);
                    statusText.setVisibility(View.VISIBLE);
                }
            } else if (ar.isMenopause()) {
                // The menopause day icon is added without setting hasIcon.
                if (ar.isMenopauseDay(today)) {
                    bottomLayout.addView(createIconRow(ResourceIds.menopauseIcon));
                }

                // In menopause the status line shows the model's ovulation day when there is one,
                // and is hidden otherwise.
                CalendarDate ovulationDay = ar.getOvulationDay();
                if (ovulationDay != null) {
                    statusText.setText(getResources().getString(AppStrings.ovulationDayLabel) + ": " + AppUtils.formatShortDate(getContext(), ovulationDay));
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setVisibility(View.GONE);
                }
            } else {
                statusText.setVisibility(View.GONE);
            }
        }


        // The moon phase icon needs both the pro edition and the enabled setting.
        if (AppEditions.isPro(getContext())) {
            if (ar.getSettings().getMoonPhaseEnabled()) {
                bottomLayout.addView(createIconRow(OptionResources.getIconResId(ar.getMoonPhaseOf(today))));
                hasIcon = true;
            }
        }

        // A taken pill takes precedence over a missed pill on the same day.
        if (ar.hasPillTaken(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.pillTakenIcon));
            hasIcon = true;
        } else if (ar.hasPillMissed(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.pillMissedIcon));
            hasIcon = true;
        }
        if (ar.hasRing(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.ringIcon));
            hasIcon = true;
        }
        if (ar.hasPatchApplied(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.patchAppliedIcon));
            hasIcon = true;
        }
        if (ar.hasPatchRemoved(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.patchRemovedIcon));
            hasIcon = true;
        }
        if (ar.hasPatchChanged(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.patchChangedIcon));
            hasIcon = true;
        }
        if (ar.hasInjection(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.injectionIcon));
            hasIcon = true;
        }
        if (ar.hasImplant(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.implantIcon));
            hasIcon = true;
        }
        if (ar.hasIud(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.iudIcon));
            hasIcon = true;
        }
        if (ar.hasSex(today)) {
            // One sex icon per recorded time, e.g. a count of 2 adds two icons.
            int sexTimes = ar.getSexCount(today);
            for (int i = 0; i < sexTimes; i++) {
                bottomLayout.addView(createIconRow(ResourceIds.sexIcon));
            }
            YesNo condom = ar.getSexCondom(today);
            // Condom and orgasm icons need a recorded value and the matching setting; a null value
            // adds nothing.
            if (condom != null && a.getSexCondomEnabled()) {
                if (condom == YesNo.NO) {
                    bottomLayout.addView(createIconRow(ResourceIds.noCondomIcon));
                } else if (condom == YesNo.YES) {
                    bottomLayout.addView(createIconRow(ResourceIds.condomIcon));
                }
            }

            Integer orgasms = ar.getSexOrgasms(today);
            if (orgasms != null && a.getSexOrgasmEnabled()) {
                // Zero orgasms adds one "none" icon; a count n above zero adds n icons.
                if (orgasms == 0) {
                    bottomLayout.addView(createIconRow(ResourceIds.noOrgasmIcon));
                } else {
                    for (int i = 0; i < orgasms; i++) {
                        bottomLayout.addView(createIconRow(ResourceIds.orgasmIcon));
                    }
                }
            }

            // Adds one duration icon per unit of duration, and only when the info-line setting is
            // on.
            int duration = ar.getSexDuration(today);
            if (a.getShowInfoLine()) {
                for (int i = 0; i < duration; i++) {
                    bottomLayout.addView(createIconRow(ResourceIds.sexDurationIcon));
                }
            }
            hasIcon = true;
        }
        if (ar.hasPills(today)) {
            // One icon per pill type, in the set's iteration order.
            Set<TrackingItem> options = (Set<TrackingItem>) ar.getPills(today);
            for (TrackingItem o : options) {
                bottomLayout.addView(createIconRow(PillTypeResources.getIconResId(o)));
            }
            hasIcon = true;
        }
        if (ar.hasWakeTime(today)) {
            bottomLayout.addView(createTextRow(ar.getWakeTime(today).formatWithSymbol(true)));
            hasIcon = true;
        }
        if (ar.hasBloodPressure(today)) {
            bottomLayout.addView(createTextRow(ar.getBloodPressure(today).format()));
            hasIcon = true;
        }
        if (ar.hasWeight(today)) {
            bottomLayout.addView(createTextRow(ar.getWeight(today).formatWithUnit(f)));
            hasIcon = true;
        }
        if (ar.hasNote(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.noteIcon));
            hasIcon = true;
        }
        if (ar.hasEntryRecords(today)) {
            List<EntryRecord> docs = (List<EntryRecord>) ar.getEntryRecords(today);
            for (EntryRecord d : docs) {
                bottomLayout.addView(createIconRow(DocTypeLabels.getIconResId(d.getType())));
            }
            hasIcon = true;
        }
        if (ar.hasMedication(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.medicationIcon));
            hasIcon = true;
        }
        if (ar.hasFertility(today)) {
            Fertility fert = ar.getFertility(today);
            if (fert != null) {
                bottomLayout.addView(createIconRow(MucusResources.getFertilityImageResId(fert)));
                hasIcon = true;
            }
        }
        if (ar.hasTestResult(today)) {
            bottomLayout.addView(createIconRow(TestResultResources.getLabelResId(ar.getTestResult(today))));
            // The time text is added only when a positive time is stored; 0 or less means no time.
            if (ar.getTestResultTime(today) > 0) {
                bottomLayout.addView(createTextRow(AppUtils.formatTime(getContext(), ar.getTestResultTime(today))));
            }
            hasIcon = true;
        }
        if (ar.hasPregnancyTest(today)) {
            bottomLayout.addView(createIconRow(PregnancyTestResources.getShortTextResId(ar.getPregnancyTestResult(today))));
            if (ar.getPregnancyTestTime(today) > 0) {
                bottomLayout.addView(createTextRow(AppUtils.formatTime(getContext(), ar.getPregnancyTestTime(today))));
            }
            hasIcon = true;
        }
        if (ar.hasDateTimeEntry(today)) {
            bottomLayout.addView(createTextRow(AppUtils.formatTime(getContext(), ar.getNoteCount(today))));
            hasIcon = true;
        }
        if (ar.hasMoods(today)) {
            Set<Mood> moods = (Set<Mood>) ar.getMoods(today);
            for (Mood m : moods) {
                // hasIcon is set inside the loop, so an empty mood set leaves it unchanged.
                hasIcon = true;
                bottomLayout.addView(createIconRow(SortOptionResources.getIconResId(m)));
            }
        }
        if (ar.hasSymptoms(today)) {
            // sorts the shared array in place
            TrackingItem[] symptoms = TrackingItem.symptoms;
            // Because the sort is in place, TrackingItem.symptoms stays reordered for every other
            // user of the array.
            Arrays.sort(symptoms, new OfferTitleComparator(getContext()));
            // Each present symptom gets its title icon plus a bar for its level, in the
            // comparator's order; level 0 gives no bar, because createRow adds the bar only for a
            // nonzero count.
            for (int i = 0; i < symptoms.length; i++) {
                if (ar.hasSymptom(today, symptoms[i])) {
                    bottomLayout.addView(createIconRowWithCount(SymptomResources.getSymptomTitleRes(symptoms[i]), ar.getSymptomLevel(today, symptoms[i])));
                    hasIcon = true;
                }
            }
        }
        // A reminder adds its icon and skips the early return, so it leads to the edit icon even
        // when hasIcon is false; only a day with neither a reminder nor an entry gets the add
        // icon.
        if (ar.hasReminder(today)) {
            bottomLayout.addView(createIconRow(ResourceIds.reminderIcon));
        } else if (!hasIcon) {
            calendarButton.setImageResource(ResourceIds.calendarAddIcon);
            return;
        }
        calendarButton.setImageResource(ResourceIds.calendarEditIcon);
    }

    /**
     * The selected date is reset to today on each refresh, so the header follows a change of date
     * at the next resume.
     */
    private void updateDateLabel() {
        selectedDate = CalendarDate.today();
        dateText.setText(AppUtils.formatWeekdayDate(getContext(), selectedDate));
    }

    /**
     * Redraws the circles without rebuilding content; either circle may be null before
     * onViewCreated.
     */
    public void invalidateCircles() {
        Log.d("HomeFragment", "refreshHomeElements");
        if (pregnancyCircle != null) {
            pregnancyCircle.invalidate();
        }
        if (menopauseCircle != null) {
            menopauseCircle.invalidate();
        }
    }

    /**
     * Full refresh: date header, icon row, then visibility of the main views. The cycle view group
     * shows only when neither pregnant nor in menopause. Each circle shows for its own state and
     * is invalidated so it redraws with current data.
     */
    public void refreshHomeElements() {
        updateDateLabel();
        populateHomeElements();

        if (homeViewGroup != null) {
            if (!getCalendarModel().isPregnant(selectedDate) && !getCalendarModel().isMenopause()) {
                homeViewGroup.setVisibility(View.VISIBLE);
                homeViewGroup.updateContent();
                homeViewGroup.setTabletMode(tabletMode);
            } else {
                homeViewGroup.setVisibility(View.GONE);
            }
        }
        if (pregnancyCircle != null) {
            if (getCalendarModel().isPregnant(selectedDate)) {
                pregnancyCircle.setVisibility(View.VISIBLE);
                pregnancyCircle.invalidate();
            } else {
                pregnancyCircle.setVisibility(View.GONE);
            }
        }
        if (menopauseCircle != null) {
            if (getCalendarModel().isMenopause()) {
                menopauseCircle.setVisibility(View.VISIBLE);
                menopauseCircle.invalidate();
            } else {
                menopauseCircle.setVisibility(View.GONE);
            }
        }
        if (iaLayoutView != null) {
            iaLayoutView.refresh();
        }

        // Runs last and relies on onViewCreated having bound the quick-action button.
        startPulseAnimation();
    }

    /**
     * Takes effect at the next refreshHomeElements.
     */
    public void setTabletMode(boolean value) {
        tabletMode = value;
    }

    @Override
    public void refresh() {
        // Refreshable callback, registered with the home view group in onViewCreated; opens the
        // edit-period dialog from this fragment with request code 10023.
        startActivityForResult(new Intent(NotificationAction.EDIT_PERIOD_DIALOG.getAction(getContext())), 10023);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Night bits of the current configuration; onViewCreated repeats the same test for
        // backgrounds.
        int nightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO || !getCalendarModel().getSelectedFeature().isDarkModeEnabled()) {
            lightMode = true;
        }

        pulseAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), DrawableIds.iconDrawable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.homeFragment, container, false);
        // rootView must be set here because onViewCreated and populateHomeElements look up views
        // through it.
        rootView = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is rebuilt on every resume so it shows current model data and today's date.
        refreshHomeElements();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dateText = (TextView) rootView.findViewById(IdResources.homeDateText);
        calendarButton = (ImageButton) rootView.findViewById(IdResources.homeCalendarButton);
        scrollView = (ScrollView) rootView.findViewById(IdResources.homeScrollView);
        homeViewGroup = (HomeViewGroup) rootView.findViewById(IdResources.homeViewGroup);
        homeViewGroup.setEditPeriodListener(this);

        pregnancyCircle = (PregnancyCircleView) rootView.findViewById(IdResources.pregnancyCircle);

        statusText = (TextView) rootView.findViewById(IdResources.homeStatusText);

        menopauseCircle = (MenopauseCircleView) rootView.findViewById(IdResources.menopauseCircle);

        iaLayoutView = (IALayoutView) rootView.findViewById(IdResources.iaLayout);
        // The IA layout is hidden for the basic, lite and restricted device types.
        DeviceType status = StatusResolver.getStatusFromResource(getContext());
        if (status == DeviceType.BASIC || status == DeviceType.LITE || status == DeviceType.RESTRICTED) {
            iaLayoutView.setVisibility(View.GONE);
        }

        LinearLayout bottomLayout = (LinearLayout) rootView.findViewById(IdResources.homeIconsLayout);
        // Tapping the icon row or the calendar button opens today's day in the calendar.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalendarDay();
            }
        });
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalendarDay();
            }
        });
        // Panel and button backgrounds are built from the selected feature.
        rootView.findViewById(IdResources.homeIconsPanel).setBackgroundDrawable(ButtonDrawables.createRoundedDrawable(getCalendarModel().getSelectedFeature(), getContext()));
        calendarButton.setBackgroundDrawable(ButtonDrawables.createPressableDrawable(getCalendarModel().getSelectedFeature(), getContext()));

        int nightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        // Light mode forces white backgrounds on the scroll view and the home background.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO || !getCalendarModel().getSelectedFeature().isDarkModeEnabled()) {
            scrollView.setBackgroundColor(Color.WHITE);
            rootView.findViewById(IdResources.homeBackground).setBackgroundColor(Color.WHITE);
        }

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
            }
        });

        scrollTopButton = (FloatingActionButton) rootView.findViewById(IdResources.scrollDownButton);
        // Hidden at start; a tap pages the scroll view down by one screen.
        scrollTopButton.setVisibility(View.GONE);

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.pageScroll(View.FOCUS_DOWN);
            }
        });

        quickActionButton = (ImageButton) rootView.findViewById(IdResources.quickActionButton);
        quickActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing this flag makes startPulseAnimation return early from now on, before the
                // ask-AI screen opens.
                PreferenceStorage ps = new PreferenceStorage(getContext());
                ps.setAskAiButtonClicked(true);
                getHomeActivity().showAskAi();
            }
        });
    }
}
