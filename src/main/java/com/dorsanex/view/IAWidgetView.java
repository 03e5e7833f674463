/*
 * Builds one collapsible dashboard card whose content depends on a WidgetType. The card has a
 * header row with an icon, a title and an expand arrow, then a contentLayout for summary text,
 * then a detailsLayout for a chart, a probability strip or symptom rows. The constructors build
 * the shared frame. setWidgetType then creates the views for one type and stores them in fields,
 * and refresh reads the application's CalendarModel to fill them with forecast percentages,
 * symptom predictions, pregnancy status or suggested articles. Because refresh dereferences views
 * that only setWidgetType creates, setWidgetType must run first for the same type. Taps on rows
 * and buttons start activities through NotificationAction intents.
 */
package com.dorsanex.view;

import app.cycle.BleedingLog;
import app.cycle.CalendarDate;
import app.cycle.CyclePhaseCalculator;
import app.cycle.DayCounter;
import app.cycle.FeedItem;
import app.cycle.ItemCount;
import app.cycle.MemberLevel;
import app.cycle.PhaseListBuilder;
import app.cycle.PregnancyDateType;
import app.cycle.PregnancyPeriod;
import app.cycle.Skin;
import app.cycle.SymptomPredictor;
import app.cycle2.CalendarModel;
import app.cycle2.WebModule;
import app.data.PreferenceStorage;
import app.format.AppUtils;
import app.format.ButtonDrawables;
import app.resources.PregnancyLabels;
import app.resources.SymptomResources;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dorsanex.Colors;
import com.dorsanex.Dimens;
import com.dorsanex.Drawables;
import com.dorsanex.Layouts;
import com.dorsanex.MainApplication;
import com.dorsanex.NotificationAction;
import com.dorsanex.Strings;

import java.util.Iterator;
import java.util.List;

/**
 * Vertical LinearLayout whose three children, added by initViews in this order, are the header
 * row, contentLayout and detailsLayout; everything type-specific is added later into the last two.
 */
public class IAWidgetView extends LinearLayout {

    /**
     * Chooses which card setWidgetType builds and which branch refresh runs; DOCTOR_WIDGET has no
     * refresh branch, so its content stays exactly as setWidgetType built it.
     */
    public static enum WidgetType {
        PERIOD_WIDGET,
        FERTILITY_WIDGET,
        DOCTOR_WIDGET,
        SYMPTOM_WIDGET,
        PREGNANCY_WIDGET,
        MENOPAUSE_WIDGET,
        SUGGESTED_ARTICLE_WIDGET
    }

    TextView titleText;
    LinearLayout contentLayout;
    /**
     * Bold headline inside contentLayout; setWidgetType creates it only for the period, fertility,
     * symptom and pregnancy types, so it stays null for the doctor, menopause and
     * suggested-article cards.
     */
    TextView statusText;
    /**
     * Body text inside contentLayout; created by setWidgetType for every type except the doctor
     * and suggested-article cards, and capped at four or five lines depending on the type.
     */
    TextView detailText;
    /**
     * The part the expand arrow shows and hides; it holds the fertility chart, the probability
     * strip, or the symptom rows that refresh removes and rebuilds on every call.
     */
    LinearLayout detailsLayout;
    /**
     * Taken once from MainApplication in initViews; every forecast, fertility, pregnancy and
     * symptom query in refresh goes through this shared model.
     */
    CalendarModel appData;
    /**
     * Exists only after setWidgetType(FERTILITY_WIDGET); refresh toggles its visibility and always
     * hands it the DayCounter items, even when none were counted.
     */
    BarChartView fertilityChart;
    ImageView iconView;
    ImageView expandIcon;
    /**
     * Premium teaser rows (image plus open button) that refresh shows in place of the pregnancy or
     * menopause content when appData.hasPremium() is false.
     */
    LinearLayout pregnancyDoctorRow;
    LinearLayout menopauseDoctorRow;
    /**
     * Pregnancy-only buttons: weekListButton is shown while a week number is known,
     * periodEditButton when the term is past or the period type is NONE.
     */
    MaterialButton weekListButton;
    MaterialButton periodEditButton;
    /**
     * Inflated only for PERIOD_WIDGET; refresh passes it the BleedingLog records built by the
     * day-by-day probability walk.
     */
    IAProbabilityScrollView probabilityView;
    /**
     * Fixed array of three slots created for SUGGESTED_ARTICLE_WIDGET; refresh fills as many as
     * there are articles and hides the rest.
     */
    SuggestedArticleView[] suggestedArticleViews;
    /**
     * Boxed Boolean, true by default; the expand arrow toggles it and collapse sets it to false
     * along with hiding detailsLayout.
     */
    Boolean expanded = true;
    WidgetType widgetType;
    PreferenceStorage iconHelper;
    /**
     * Becomes true when the system is in night mode and the selected skin reports isSelectable();
     * the period probability strip uses it to pick the cell colour for non-period days.
     */
    private boolean darkTheme = false;

    public IAWidgetView(Context context) {
        super(context);
        initViews(context, null);
    }

    public IAWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public IAWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * Builds the shared frame. appData is read first because the theme choice below needs
     * appData.getSelectedFeature(). The 4 dp value px is used both as the card elevation and as
     * the bottom padding of detailsLayout; on a screen with density 2.0 it comes to 8 px.
     */
    private void initViews(Context context, AttributeSet attrs) {
        appData = ((MainApplication) context.getApplicationContext()).getCalendarModel();
        iconHelper = new PreferenceStorage(context);
        setOrientation(LinearLayout.VERTICAL);
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, r.getDisplayMetrics());
        setElevation(px);

        LinearLayout headerLayout = new LinearLayout(context);

        iconView = new ImageView(getContext());
        LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The icon's left, top and bottom margins are converted from 10 dp, so they scale with
        // screen density; its right margin is zero.
        int pxLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        int pxTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        tvparams.setMargins(pxLeft, pxTop, 0, pxTop);
        tvparams.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(tvparams);
        headerLayout.addView(iconView);

        titleText = new TextView(context);
        tvparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These title margins are passed as raw pixel values, not converted from dp. Weight 1 lets
        // the title take the remaining width of the header row, which pushes expandIcon to the
        // right edge.
        tvparams.setMargins(16, 8, 16, 8);
        tvparams.weight = 1;
        tvparams.gravity = Gravity.CENTER_VERTICAL;
        titleText.setLayoutParams(tvparams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        headerLayout.addView(titleText);

        expandIcon = new ImageView(context);
        LinearLayout.LayoutParams iconparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconparams.setMargins(0, 0, 8, 0);
        iconparams.gravity = Gravity.CENTER_VERTICAL;

        // Masks uiMode down to its night bits; dark header, card background and arrow resources
        // are used only when night mode is on and the skin is selectable, otherwise the light set
        // applies.
        if(((getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ) && appData.getSelectedFeature().isSelectable()) {
            darkTheme = true;
            headerLayout.setBackgroundResource(Drawables.headerBackgroundDark);
            this.setBackgroundResource(Drawables.widgetBackgroundDark);
            expandIcon.setImageResource(Drawables.expandIconDark);
        } else {
            headerLayout.setBackgroundResource(Drawables.headerBackground);
            this.setBackgroundResource(Drawables.widgetBackground);
            expandIcon.setImageResource(Drawables.expandIcon);
        }

        expandIcon.setLayoutParams(iconparams);
        headerLayout.addView(expandIcon);
        // The arrow acts as a toggle for every type except suggested articles, where the whole
        // header arrow is a link instead.
        expandIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (widgetType != WidgetType.SUGGESTED_ARTICLE_WIDGET) {
                    // Collapsing rotates the arrow to -90 degrees and hides detailsLayout with
                    // GONE, so it takes no space; expanding rotates back to 0 and shows it again.
                    if (expanded) {
                        expandIcon.animate().rotation(-90).start();
                        expanded = false;
                        detailsLayout.setVisibility(GONE);
                    } else {
                        expandIcon.animate().rotation(0).start();
                        expanded = true;
                        detailsLayout.setVisibility(VISIBLE);
                    }
                } else {
                    // For the suggested-article card a tap opens the SUGGESTED_ARTICLES action
                    // instead of toggling, since that card keeps its content in contentLayout.
                    Intent intent = new Intent(NotificationAction.SUGGESTED_ARTICLES.getAction(getContext()));
                    getContext().startActivity(intent);
                }
            }
        });

        LinearLayout.LayoutParams lpHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(lpHeader);
        addView(headerLayout);

        // contentLayout is given the same LayoutParams object as the header (match parent width,
        // wrap content height), and both body layouts have a 50 px minimum height.
        contentLayout = new LinearLayout(context);
        contentLayout.setMinimumHeight(50);
        contentLayout.setLayoutParams(lpHeader);
        addView(contentLayout);

        detailsLayout = new LinearLayout(context);
        detailsLayout.setMinimumHeight(50);
        LinearLayout.LayoutParams lpDetails = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailsLayout.setLayoutParams(lpDetails);
        detailsLayout.setPadding(0, 0, 0, (int)px);
        addView(detailsLayout);

        if (!expanded) {
            detailsLayout.setVisibility(GONE);
        }
    }

    /**
     * Starts the SYMPTOMS_PLUS action with today's date key under the "date" extra; every symptom
     * title, percentage, check icon and more button in refresh routes here.
     */
    private void openSymptomsPlus() {
        Intent intent = new Intent(NotificationAction.SYMPTOMS_PLUS.getAction(getContext()));
        intent.putExtra("date", CalendarDate.today().toDateKey());
        getContext().startActivity(intent);
    }

    /**
     * Fills the views that setWidgetType created, branching on widgetType. Each branch sets
     * visibility explicitly because an earlier refresh may have hidden a view. The period,
     * fertility and symptom branches share the same gate order: an open pregnancy period first,
     * then PLUS membership, then a known last ovulation date, then forecast validity.
     */
    public void refresh() {
        boolean showChart = false;
        // Period card: shows a probability percentage for today plus a strip of day cells built by
        // walking forward from two days ago.
        if (widgetType == WidgetType.PERIOD_WIDGET) {
            if (appData.hasOpenPregnancyPeriod()) {
                statusText.setVisibility(VISIBLE);
                statusText.setText(Strings.pregnancyLabel);
                detailText.setText(Strings.forecastUnavailableText);
            } else if (appData.getProfile().getMemberLevel() == MemberLevel.PLUS) {
                if (appData.getLastOvulationDate() != null) {
                    // Negates the days-until-next-period value, so a result of -3 gives daysTill
                    // 3; a positive daysTill is the count shown in the overdue text below.
                    int daysTill = appData.getDaysUntilNextPeriod() * -1;
                    CalendarDate forecastStartDate = appData.getForecastStart();
                    CalendarDate today = CalendarDate.today();
                    statusText.setVisibility(VISIBLE);
                    statusText.setText(Strings.forecastTitle);
                    boolean isForecastValid = false;
                    // Java binds && tighter than ||, so this reads: forecast start is known,
                    // daysBetween(today, start) is at least 0, and either today carries none of
                    // the four fertility flags or daysTill is at most 0.
                    if (forecastStartDate != null
                            && CalendarDate.daysBetween(today, forecastStartDate) >= 0
                            && (!appData.isFertilityDay(today) && !appData.isEstimatedFertile(today) && !appData.hasOvulation(today) && !appData.isPeakFertility(today)
                            || daysTill <= 0)) {
                        isForecastValid = true;
                    }
                    // The probability strip is filled only when the forecast is valid; otherwise
                    // the log stays empty.
                    showChart = isForecastValid;

                    if (isForecastValid) {
                        // On a period start, middle or end day the card says so instead of showing
                        // a percentage.
                        if (!appData.isPeriodStart(today) && !appData.isMiddlePeriod(today) && !appData.isPeriodEnd(today)) {
                            int forecastLabel = 0;
                            // forecastLabel stays 0 unless today is before the next period and is
                            // neither a fertility day nor estimated fertile, so such days print
                            // "0%".
                            if (appData.isBeforeNextPeriod(today) && !appData.isFertilityDay(today) && !appData.isEstimatedFertile(today)) {
                                forecastLabel = appData.getForecastLabel(today);
                            }
                            String forecastText;
                            // Values from 1 to 9 are shown as "<10%": a label of 7 prints "<10%",
                            // 0 prints "0%" and 45 prints "45%".
                            if (forecastLabel > 0 && forecastLabel < 10) {
                                forecastText = "<10%";
                            } else {
                                forecastText = forecastLabel + "%";
                            }
                            detailText.setText(getResources().getString(Strings.periodProbabilityLabel).concat(": ").concat(forecastText));
                        } else {
                            detailText.setText(Strings.periodTodayText);
                        }
                    } else if (daysTill > 0) {
                        // Invalid forecast with a positive daysTill: shows the overdue label with
                        // the count, e.g. 3 becomes ": 3. ", followed by the hint and the
                        // unavailable text.
                        detailText.setText(getResources().getString(Strings.overdueDaysLabel)
                                .concat(": ").concat(String.valueOf(daysTill))
                                .concat(". ")
                                .concat(getResources().getString(Strings.overdueHint))
                                .concat(" ")
                                .concat(getResources().getString(Strings.forecastUnavailableText)));
                    } else {
                        // Invalid forecast with daysTill at most 0: the headline is hidden and
                        // only the not-enough-data text remains.
                        statusText.setVisibility(GONE);
                        detailText.setText(Strings.notEnoughDataText);
                    }
                } else {
                    statusText.setVisibility(GONE);
                    detailText.setText(Strings.notEnoughDataText);
                }
            }
            else {
                // Members below PLUS see three feature lines joined with the platform line
                // separator and no headline.
                statusText.setVisibility(GONE);
                detailText.setText(getContext().getString(Strings.plusFeatureLine1)
                        .concat(System.getProperty("line.separator"))
                        .concat(getContext().getString(Strings.plusFeatureLine2))
                        .concat(System.getProperty("line.separator"))
                        .concat(getContext().getString(Strings.plusFeatureLine3)));
            }
            // A log is always created, so when the conditions below fail, setProbabilities at the
            // end receives an empty record list and the strip is emptied.
            BleedingLog log = new BleedingLog();
            if (!appData.hasOpenPregnancyPeriod() &&
                    appData.getProfile().getMemberLevel() == MemberLevel.PLUS &&
                    appData.getLastOvulationDate() != null &&
                    showChart) {
                // Walks day by day from two days ago for at most 50 days. Each day's percentage is
                // the forecast label, or 0 when the day is not before the next period or carries a
                // fertility flag. The walk stops at the first day whose percentage is lower than
                // the previous day's, and that day is not logged. For example, 0, 0, 12, 30, 55,
                // 80, 40 logs six days and stops at 40.
                int maxDays = 50;
                int count = 0;
                CalendarDate today = CalendarDate.today();
                CalendarDate date = today.plusDays(-2);
                int previousPercentage = 0;
                // walk forward from two days ago while the probability does not drop
                while (true) {
                    int percentage;
                    if (appData.isBeforeNextPeriod(date) && !appData.isFertilityDay(date) && !appData.isEstimatedFertile(date) && !appData.isPeakFertility(date)) {
                        percentage = appData.getForecastLabel(date);
                    } else {
                        percentage = 0;
                    }
                    // Because of this check, the walk ends as soon as a positive run falls,
                    // including a fall back to 0 after the peak.
                    if (percentage < previousPercentage) {
                        break;
                    }

                    boolean isToday = date.equals(today);
                    Skin skin = appData.getSelectedFeature();
                    int color;
                    // Non-period days get a plain white cell in the light theme and the skin's
                    // cell colour in the dark theme.
                    if (darkTheme) {
                        color = skin.getCellColor(getContext());
                    } else {
                        color = Color.WHITE;
                    }
                    boolean fill = false;
                    // Period start, middle and end days replace that colour with the skin's
                    // accent, secondary and primary colours and are drawn filled; the checks run
                    // in that order, so the first match wins.
                    if (appData.isPeriodStart(date)) {
                        color = ButtonDrawables.getAccentColor(skin, getContext());
                        fill = true;
                    } else if (appData.isMiddlePeriod(date)) {
                        color = ButtonDrawables.getSecondaryColor(skin, getContext());
                        fill = true;
                    } else if (appData.isPeriodEnd(date)) {
                        color = ButtonDrawables.getPrimaryColor(skin, getContext());
                        fill = true;
                    }
                    log.addRecord(date, percentage, color, isToday, fill);
                    date = date.plusDays(1);
                    // The counter is checked after the day is added, so the 50-day cap logs at
                    // most 50 records.
                    if (++count >= maxDays) {
                        break;
                    }
                    // previousPercentage is updated only after the cap check, so it always holds
                    // the last logged day's value.
                    previousPercentage = percentage;
                }
            }
            this.probabilityView.setProbabilities(log.getRecords());
        } else if (widgetType == WidgetType.FERTILITY_WIDGET) {
            // Fertility card: gives each of about two weeks of days a weight from its distance to
            // the nearest peak fertility day and shows today's weight as a percentage.
            DayCounter counter = new DayCounter();
            fertilityChart.setVisibility(VISIBLE);
            // During a pregnancy the chart is hidden and the forecast is reported as unavailable.
            if (appData.hasOpenPregnancyPeriod()) {
                fertilityChart.setVisibility(GONE);
                statusText.setVisibility(VISIBLE);
                statusText.setText(Strings.pregnancyLabel);
                detailText.setText(Strings.forecastUnavailableText);
            } else if (appData.getProfile().getMemberLevel() == MemberLevel.PLUS) {
                if (appData.getLastOvulationDate() != null) {
                    int daysTill = appData.getDaysUntilNextPeriod() * -1;
                    CalendarDate forecastStartDate = appData.getForecastStart();
                    CalendarDate today = CalendarDate.today();
                    statusText.setVisibility(VISIBLE);
                    statusText.setText(Strings.forecastTitle);
                    boolean isForecastValid = false;
                    if (forecastStartDate != null
                            && CalendarDate.daysBetween(today, forecastStartDate) >= 0
                            && (!appData.isFertilityDay(today) && !appData.isEstimatedFertile(today) && !appData.hasOvulation(today) && !appData.isPeakFertility(today)
                            || daysTill <= 0)) {
                        isForecastValid = true;
                    }

                    if (isForecastValid) {
                        // startDate is yesterday; feItem starts as a separate date value at the
                        // same day and moves backward while searching.
                        CalendarDate startDate = today.plusDays(-1);
                        CalendarDate feItem = startDate.plusDays(0);
                        int cycleCount = appData.getForecastCycleLength();
                        int feItemCount = 0;
                        // look back up to one cycle for a peak fertility day
                        while (true) {
                            if (feItemCount >= cycleCount) {
                                feItem = null;
                                break;
                            }
                            if (appData.isPeakFertility(feItem)) {
                                break;
                            }
                            feItem = feItem.plusDays(-1);
                            feItemCount++;
                        }
                        // If nothing is found backward, the same number of dates is searched
                        // forward from yesterday; feItem stays null if that also fails.
                        if (feItem == null) {
                            CalendarDate nextItem = startDate.plusDays(0);
                            for (int i = 0; i < cycleCount; i++) {
                                if (appData.isPeakFertility(nextItem)) {
                                    feItem = nextItem;
                                    break;
                                }
                                nextItem = nextItem.plusDays(1);
                            }
                        }
                        if (feItem != null) {
                            int total = 0;
                            // weight each day by its distance to the peak day
                            while (true) {
                                int daysBetween = CalendarDate.daysBetween(startDate, feItem);
                                boolean shifted = false;
                                if (daysBetween == 0) {
                                    counter.addCount(startDate, 10);
                                } else if (daysBetween == -1 || daysBetween == -2 || daysBetween == -3) {
                                    counter.addCount(startDate, 8);
                                } else if (daysBetween == 1 || daysBetween == 2) {
                                    counter.addCount(startDate, 30);
                                } else if (daysBetween == 3) {
                                    counter.addCount(startDate, 20);
                                } else if (daysBetween == 4) {
                                    counter.addCount(startDate, 10);
                                } else if (appData.isEstimatedFertile(startDate)) {
                                    counter.addCount(startDate, 6);
                                } else if (daysBetween < -3) {
                                    if (total >= 14) {
                                        break;
                                    }
                                    // move the peak day on by one cycle
                                    feItem = feItem.plusDays(cycleCount);
                                    shifted = true;
                                } else {
                                    counter.addCount(startDate, 0);
                                }
                                if (total >= 14) {
                                    break;
                                }
                                if (!shifted) {
                                    startDate = startDate.plusDays(1);
                                    total++;
                                }
                            }
                        }
                        // Shows today's weight from the counter; when it is 0, the no-fertility
                        // text is shown instead of "0%", and a weight of 30 reads ": 30%".
                        int percentage = counter.getCount(today);
                        String forecastText = percentage + "%";
                        if (percentage == 0) {
                            forecastText = getResources().getString(Strings.noFertilityText);
                        }
                        detailText.setText(getResources().getString(Strings.fertilityProbabilityLabel).concat(": ").concat(forecastText));
                    } else if (daysTill > 0) {
                        // An invalid forecast with a positive daysTill keeps the chart visible but
                        // reports fertility and the forecast as unavailable on separate lines.
                        detailText.setText(getResources().getString(Strings.fertilityProbabilityLabel)
                                .concat(": ")
                                .concat(getResources().getString(Strings.fertilityUnavailableText))
                                .concat(". ")
                                .concat(System.getProperty("line.separator"))
                                .concat(getResources().getString(Strings.forecastUnavailableText)));
                    } else {
                        statusText.setVisibility(GONE);
                        fertilityChart.setVisibility(GONE);
                        detailText.setText(Strings.notEnoughDataText);
                    }
                } else {
                    fertilityChart.setVisibility(GONE);
                    statusText.setVisibility(GONE);
                    detailText.setText(Strings.notEnoughDataText);
                }
            } else {
                fertilityChart.setVisibility(GONE);
                statusText.setVisibility(GONE);
                detailText.setText(getContext().getString(Strings.plusFeatureLine1)
                        .concat(System.getProperty("line.separator"))
                        .concat(getContext().getString(Strings.plusFeatureLine2))
                        .concat(System.getProperty("line.separator"))
                        .concat(getContext().getString(Strings.plusFeatureLine3)));
            }
            // Called on every path, so an empty counter (pregnancy, no PLUS, no peak found) clears
            // the chart.
            fertilityChart.setItems(counter.getItems());
        } else if (widgetType == WidgetType.SYMPTOM_WIDGET) {
            // Symptom card: during a pregnancy the predicted list is hidden and only the
            // unavailable text is shown.
            if (appData.hasOpenPregnancyPeriod()) {
                statusText.setVisibility(VISIBLE);
                statusText.setText(Strings.pregnancyLabel);
                detailText.setText(Strings.forecastUnavailableText);
                detailText.setVisibility(VISIBLE);
                detailsLayout.setVisibility(GONE);
            } else if (appData.getProfile().getMemberLevel() == MemberLevel.PLUS) {
                if (appData.getLastOvulationDate() != null) {
                    int daysTill = appData.getDaysUntilNextPeriod() * -1;
                    CalendarDate forecastStartDate = appData.getForecastStart();
                    CalendarDate today = CalendarDate.today();
                    statusText.setVisibility(VISIBLE);
                    statusText.setText(Strings.forecastTitle);
                    boolean isForecastValid = false;
                    if (forecastStartDate != null
                            && CalendarDate.daysBetween(today, forecastStartDate) >= 0
                            && (!appData.isFertilityDay(today) && !appData.isEstimatedFertile(today) && !appData.hasOvulation(today) && !appData.isPeakFertility(today)
                            || daysTill <= 0)) {
                        isForecastValid = true;
                    }

                    // With a valid forecast the headline is hidden and the symptom list is built
                    // afresh inside detailsLayout; padding units are 5 dp.
                    if (isForecastValid) {
                        Resources r = getResources();
                        float paddingDP = 5;
                        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDP, r.getDisplayMetrics());
                        statusText.setVisibility(GONE);
                        detailText.setVisibility(VISIBLE);
                        detailText.setText(getResources().getString(Strings.predictedSymptomsLabel) + ":");
                        CyclePhaseCalculator calculator = appData.getSummary();
                        // Old rows are removed first, so repeated refresh calls rebuild the list
                        // instead of stacking copies.
                        detailsLayout.removeAllViews();
                        LinearLayout.LayoutParams lp;
                        detailsLayout.setVisibility(VISIBLE);
                        detailsLayout.setOrientation(VERTICAL);
                        int symptomCount = 0;
                        // Each predicted phase adds a date row, then up to three symptom rows,
                        // then a more button once three are shown. A divider follows the first
                        // phase only.
                        for (SymptomPredictor predictor : (List<SymptomPredictor>) calculator.getPhases()) {
                            LinearLayout dateLayout = new LinearLayout(getContext());
                            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            dateLayout.setLayoutParams(lp);

                            // The second phase's date row gets 10 dp of top padding to separate it
                            // from the divider above.
                            if (symptomCount == 1) {
                                dateLayout.setPadding(0, px * 2, 0, 0);
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            tvlp.weight = 1;
                            TextView text = new TextView(getContext());
                            text.setTypeface(null, Typeface.BOLD);
                            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                            // The date reads as day number plus abbreviated month, e.g. "12 Mar";
                            // when the predicted date's key differs from the current date's key, "
                            // - 15 Mar" is appended to form a range.
                            stringBuilder.append(predictor.getCurrentDate().getDay()).append(" ").append(AppUtils.formatMonthAbbrev(getContext(), predictor.getCurrentDate()));
                            if (predictor.getCurrentDate().toDateKey() != predictor.getPredictedDate().toDateKey()) {
                                stringBuilder.append(" - ").append(predictor.getPredictedDate().getDay()).append(" ").append(AppUtils.formatMonthAbbrev(getContext(), predictor.getPredictedDate()));
                            }
                            text.setText(stringBuilder.toString());
                            text.setLayoutParams(tvlp);

                            dateLayout.addView(text);
                            TextView title = new TextView(getContext());
                            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                            title.setText(predictor.getTitle(getContext()));
                            title.setLayoutParams(tvlp);
                            title.setGravity(Gravity.CENTER);
                            // The phase title shares the weight-1 params with the date and is
                            // styled as a button with the selected skin's background; tapping it
                            // opens the symptom screen.
                            title.setBackground(ButtonDrawables.getButtonBackground(appData.getSelectedFeature(), getContext()));
                            title.setTextColor(getResources().getColor(Colors.buttonTextColor));
                            title.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openSymptomsPlus();
                                }
                            });
                            dateLayout.addView(title);
                            detailsLayout.addView(dateLayout);
                            int itemCount = 0;
                            for (ItemCount item : (List<ItemCount>) predictor.getSymptoms()) {
                                LinearLayout itemLayout = new LinearLayout(getContext());
                                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                itemLayout.setLayoutParams(lp);

                                itemLayout.setPadding(0, px, 0, px);

                                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;

                                // Symptom icons here use a fixed square size from a dimension
                                // resource, while the menopause list leaves its icons at their own
                                // size.
                                int iconSize = r.getDimensionPixelSize(Dimens.symptomIconSize);
                                LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(iconSize, iconSize);
                                lpIcon.gravity = Gravity.CENTER_VERTICAL;
                                ImageView icon = new ImageView(getContext());
                                icon.setImageResource(SymptomResources.getSymptomTitleRes(item.getItem()));
                                icon.setLayoutParams(lpIcon);
                                itemLayout.addView(icon);


                                LinearLayout.LayoutParams tvlp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                tvlp2.weight = 1;
                                tvlp2.gravity = Gravity.CENTER_VERTICAL;
                                TextView label = new TextView(getContext());
                                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                                label.setText(SymptomResources.getSymptomSummaryRes(item.getItem()));

                                label.setLayoutParams(tvlp2);
                                label.setPadding(px*2, 0, 0, 0);
                                itemLayout.addView(label);

                                TextView value = new TextView(getContext());
                                value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                                value.setText(item.getCount() + "%");
                                value.setLayoutParams(itemLayoutParams);
                                value.setPadding(px, 0, px, 0);
                                value.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openSymptomsPlus();
                                    }
                                });
                                // The percentage appears only when today has no record of this
                                // symptom; a recorded symptom shows just the checked icon.
                                if (!appData.hasRecordOf(today, item.getItem())) {
                                    itemLayout.addView(value);
                                }

                                ImageButton checked = new ImageButton(getContext());
                                if (appData.hasRecordOf(today, item.getItem())) {
                                    checked.setImageResource(Drawables.symptomChecked);
                                } else {
                                    checked.setImageResource(Drawables.symptomUnchecked);
                                }
                                checked.setLayoutParams(itemLayoutParams);
                                // The check icon's drawable is tinted with the skin's icon colour
                                // using SRC_ATOP, so only its opaque pixels take the colour.
                                checked.getDrawable().setColorFilter(appData.getSelectedFeature().getIconColor(getContext()), PorterDuff.Mode.SRC_ATOP);
                                checked.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openSymptomsPlus();
                                    }
                                });
                                itemLayout.addView(checked);
                                detailsLayout.addView(itemLayout);

                                // Stops a phase after three symptoms; itemCount then equals 3,
                                // which triggers the more button below.
                                if (++itemCount >= 3) {
                                    break;
                                }
                            }
                            // The more button appears whenever three rows were shown, including
                            // when the phase had exactly three symptoms.
                            if (itemCount >= 3) {
                                LinearLayout.LayoutParams more = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                MaterialButton moreButton = new MaterialButton(getContext());
                                moreButton.setText(Strings.moreButtonText);
                                more.gravity = Gravity.RIGHT;
                                moreButton.setLayoutParams(more);
                                moreButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        openSymptomsPlus();
                                    }
                                });
                                detailsLayout.addView(moreButton);
                            }
                            // A 2 px divider is added after the first phase only, separating it
                            // from the ones that follow.
                            if (symptomCount == 0) {
                                LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                View view = new View(getContext());
                                view.setLayoutParams(viewparams);
                                view.setBackgroundColor(getResources().getColor(Colors.dividerColor));
                                view.setMinimumHeight(2);
                                detailsLayout.addView(view);
                            }
                            symptomCount++;
                        }
                    } else if (daysTill > 0) {
                        // An invalid forecast with a positive daysTill shows the overdue count
                        // with the unavailable text and hides the list.
                        detailText.setText(getResources().getString(Strings.overdueDaysLabel)
                                .concat(": ").concat(String.valueOf(daysTill))
                                .concat(". ").concat(getResources().getString(Strings.forecastUnavailableText)));
                        detailText.setVisibility(VISIBLE);
                        detailsLayout.setVisibility(GONE);
                    } else {
                        detailsLayout.setVisibility(GONE);
                        statusText.setVisibility(GONE);
                        detailText.setText(Strings.notEnoughDataText);
                    }
                } else {
                    statusText.setVisibility(GONE);
                    detailText.setText(Strings.notEnoughDataText);
                    detailText.setVisibility(VISIBLE);
                    detailsLayout.setVisibility(GONE);
                }
            } else {
                statusText.setVisibility(GONE);
                detailText.setText(getContext().getString(Strings.plusFeatureLine1)
                        .concat(System.getProperty("line.separator"))
                        .concat(getContext().getString(Strings.plusFeatureLine2))
                        .concat(System.getProperty("line.separator"))
                        .concat(getContext().getString(Strings.plusFeatureLine3)));
                detailText.setVisibility(VISIBLE);
                detailsLayout.setVisibility(GONE);
            }
        } else if (widgetType == WidgetType.PREGNANCY_WIDGET) {
            // Pregnancy card: premium users see the status of the pregnancy period covering today;
            // others see the premium teaser row.
            CalendarDate today = CalendarDate.today();

            if (appData.hasPremium()) {
                this.pregnancyDoctorRow.setVisibility(GONE);
                PregnancyPeriod pregnancyPeriod = appData.getPregnancyPeriod(today);
                // When no pregnancy period covers today nothing is changed, so the views keep
                // whatever the previous refresh set.
                if (pregnancyPeriod != null) {
                    // An ended pregnancy and a birth day each show a fixed headline, hide both
                    // buttons and fill the body with two blank lines rather than hiding it.
                    if (pregnancyPeriod.isNonBirthEnd(today)) {
                        statusText.setText(this.getResources().getString(Strings.pregnancyEndedText));
                        detailText.setText("\n\n");
                        detailText.setVisibility(VISIBLE);
                        periodEditButton.setVisibility(GONE);
                        weekListButton.setVisibility(GONE);
                        statusText.setVisibility(VISIBLE);
                    } else if (pregnancyPeriod.isBirthDay(today)) {
                        statusText.setText(this.getResources().getString(Strings.birthText));
                        detailText.setText("\n\n");
                        detailText.setVisibility(VISIBLE);
                        periodEditButton.setVisibility(GONE);
                        weekListButton.setVisibility(GONE);
                        statusText.setVisibility(VISIBLE);
                    } else {
                        int weekNumber = pregnancyPeriod.getWeekNumber(today);
                        // A positive week number shows "label: 12"-style text, that week's
                        // description and the week-list button.
                        if (weekNumber > 0) {
                            statusText.setText(this.getResources().getString(Strings.pregnancyWeekLabel) + ": " + weekNumber);
                            statusText.setVisibility(VISIBLE);
                            detailText.setText(PregnancyLabels.getWeekDescription(weekNumber));
                            detailText.setVisibility(VISIBLE);
                            weekListButton.setVisibility(VISIBLE);
                            periodEditButton.setVisibility(GONE);
                        } else {
                            detailText.setVisibility(View.GONE);
                            weekListButton.setVisibility(View.GONE);
                            // Without a week number, a past-term period shows "> 42" and turns the
                            // edit button into the past-term action.
                            if (pregnancyPeriod.isPastTerm(today)) {
                                statusText.setText(this.getResources().getString(Strings.pregnancyWeekLabel) + " > 42");
                                statusText.setVisibility(VISIBLE);
                                periodEditButton.setText(Strings.pastTermButtonText);
                                periodEditButton.setVisibility(VISIBLE);
                            } else {
                                // A period type of NONE shows "?" and offers the edit button with
                                // its edit text; any other type shows "..." and hides the button.
                                if (pregnancyPeriod.periodType == PregnancyDateType.NONE) {
                                    statusText.setText(this.getResources().getString(Strings.pregnancyLabel) + ": ?");
                                    statusText.setVisibility(VISIBLE);
                                    periodEditButton.setText(Strings.pregnancyPeriodEditText);
                                    periodEditButton.setVisibility(VISIBLE);
                                } else {
                                    statusText.setText(this.getResources().getString(Strings.pregnancyLabel) + "...");
                                    statusText.setVisibility(VISIBLE);
                                    detailText.setText("\n\n");
                                    detailText.setVisibility(VISIBLE);
                                    periodEditButton.setVisibility(GONE);
                                }
                            }
                        }
                    }
                }
            } else {
                // Non-premium users get every pregnancy view hidden and only the teaser row
                // visible.
                periodEditButton.setVisibility(GONE);
                weekListButton.setVisibility(GONE);
                detailText.setVisibility(GONE);
                statusText.setVisibility(GONE);
                this.pregnancyDoctorRow.setVisibility(VISIBLE);
            }
        } else if (widgetType == WidgetType.MENOPAUSE_WIDGET) {
            // Menopause card: premium users get the statistics phases as symptom rows directly
            // under the predicted-symptoms label, with no date rows.
            if (appData.hasPremium()) {
                CalendarDate today = CalendarDate.today();
                detailText.setVisibility(VISIBLE);
                detailText.setText(getResources().getString(Strings.predictedSymptomsLabel) + ":");
                Resources r = getResources();
                float paddingDP = 5;
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDP, r.getDisplayMetrics());
                PhaseListBuilder stats = appData.getStatistics();
                detailsLayout.removeAllViews();
                LinearLayout.LayoutParams lp;
                detailsLayout.setVisibility(VISIBLE);
                detailsLayout.setOrientation(VERTICAL);
                // The phase list is iterated without a type parameter, so each element is cast to
                // SymptomPredictor.
                Iterator iterator = stats.getPhases().iterator();
                while (iterator.hasNext()) {
                    SymptomPredictor predictor = (SymptomPredictor) iterator.next();
                    int itemCount = 0;
                    // Up to five symptoms per phase; the row layout, hidden percentage for
                    // recorded symptoms and tinted check icon follow the symptom card.
                    for (ItemCount item : (List<ItemCount>) predictor.getSymptoms()) {
                        LinearLayout itemLayout = new LinearLayout(getContext());
                        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemLayout.setLayoutParams(lp);

                        itemLayout.setPadding(0, px, 0, px);

                        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;

                        ImageView icon = new ImageView(getContext());
                        icon.setImageResource(SymptomResources.getSymptomTitleRes(item.getItem()));
                        icon.setLayoutParams(itemLayoutParams);
                        itemLayout.addView(icon);


                        LinearLayout.LayoutParams tvlp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tvlp2.weight = 1;
                        tvlp2.gravity = Gravity.CENTER_VERTICAL;
                        TextView label = new TextView(getContext());
                        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        label.setText(SymptomResources.getSymptomSummaryRes(item.getItem()));

                        label.setLayoutParams(tvlp2);
                        label.setPadding(px*2, 0, 0, 0);
                        itemLayout.addView(label);

                        TextView value = new TextView(getContext());
                        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        value.setText(item.getCount() + "%");
                        value.setLayoutParams(itemLayoutParams);
                        value.setPadding(px, 0, px, 0);
                        value.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openSymptomsPlus();
                            }
                        });
                        if (!appData.hasRecordOf(today, item.getItem())) {
                            itemLayout.addView(value);
                        }

                        ImageButton checked = new ImageButton(getContext());
                        if (appData.hasRecordOf(today, item.getItem())) {
                            checked.setImageResource(Drawables.symptomChecked);
                        } else {
                            checked.setImageResource(Drawables.symptomUnchecked);
                        }
                        checked.setLayoutParams(itemLayoutParams);
                        checked.getDrawable().setColorFilter(appData.getSelectedFeature().getIconColor(getContext()), PorterDuff.Mode.SRC_ATOP);
                        checked.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openSymptomsPlus();
                            }
                        });
                        itemLayout.addView(checked);
                        detailsLayout.addView(itemLayout);

                        if (++itemCount >= 5) {
                            break;
                        }
                    }
                }
                // Unlike the symptom card, one more button is always added after all phases,
                // whatever the row count.
                LinearLayout.LayoutParams more = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                MaterialButton moreButton = new MaterialButton(getContext());
                moreButton.setText(Strings.moreButtonText);
                more.gravity = Gravity.RIGHT;
                moreButton.setLayoutParams(more);
                moreButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openSymptomsPlus();
                    }
                });
                detailsLayout.addView(moreButton);
                detailsLayout.setVisibility(VISIBLE);
                this.menopauseDoctorRow.setVisibility(GONE);
            } else {
                detailText.setVisibility(GONE);
                detailsLayout.setVisibility(GONE);
                this.menopauseDoctorRow.setVisibility(VISIBLE);
            }
        } else if (widgetType == WidgetType.SUGGESTED_ARTICLE_WIDGET) {
            // Fills up to three article slots from the "HOME_BANNER" suggestions, each with the
            // same suggestion message; slots beyond the list size are hidden.
            WebModule webModule = ((MainApplication) getContext().getApplicationContext()).getNotificationHelper();
            for(int i = 0; i < 3; i++) {
                if (webModule.getSuggestedArticles("HOME_BANNER").size() > i) {
                    suggestedArticleViews[i].setArticle((FeedItem) webModule.getSuggestedArticles("HOME_BANNER").get(i), webModule.getSuggestionMessage("HOME_BANNER"));
                    suggestedArticleViews[i].setVisibility(VISIBLE);
                } else {
                    suggestedArticleViews[i].setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Besides hiding the details, this hides the expand arrow, so the user cannot reopen the card
     * until a caller shows the arrow again.
     */
    public void collapse() {
        expanded = false;
        detailsLayout.setVisibility(GONE);
        expandIcon.setVisibility(GONE);
    }

    /**
     * Builds the views for one type; each call appends new children to contentLayout and
     * detailsLayout rather than replacing them. px is 5 dp, and most paddings are one or two of
     * it.
     */
    public void setWidgetType(WidgetType widgetType) {
        this.widgetType = widgetType;
        Resources r = getResources();
        float paddingDP = 5;
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDP, r.getDisplayMetrics());
        if (widgetType == WidgetType.DOCTOR_WIDGET) {
            // Doctor card: collapsed, with an image and an open button in contentLayout that
            // starts REPORT_TO_DOCTOR.
            collapse();
            titleText.setText(Strings.doctorWidgetTitle);
            ImageView image = new ImageView(getContext());
            image.setImageResource(Drawables.doctorReportImage);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(px * 2, 32, px * 2, 32);
            lp.weight = 1;
            lp.gravity = Gravity.CENTER;
            image.setLayoutParams(lp);
            contentLayout.addView(image);
            MaterialButton moreButton = new MaterialButton(getContext());
            // The image and button share one LayoutParams object, so this gravity change also
            // applies to the image, and both get the 32 px margins and weight 1.
            lp.gravity = Gravity.CENTER_VERTICAL;
            moreButton.setText(Strings.openButtonText);
            moreButton.setSingleLine();
            moreButton.setLayoutParams(lp);
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(NotificationAction.REPORT_TO_DOCTOR.getAction(getContext()));
                    getContext().startActivity(intent);
                }
            });
            contentLayout.addView(moreButton);
            iconView.setImageResource(Drawables.doctorWidgetIcon);
        } else if (widgetType == WidgetType.FERTILITY_WIDGET) {
            titleText.setText(Strings.fertilityWidgetTitle);
            iconView.setImageResource(Drawables.fertilityWidgetIcon);
            contentLayout.setOrientation(VERTICAL);
            contentLayout.setPadding(px * 2, px, px * 2, px);

            statusText = new TextView(getContext());
            statusText.setTypeface(null, Typeface.BOLD);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            statusText.setText(Strings.forecastTitle);
            contentLayout.addView(statusText);

            detailText = new TextView(getContext());
            detailText.setMaxLines(5);
            contentLayout.addView(detailText);

            // The chart is 100 dp tall, or 160 dp on screens AppUtils reports as extra large.
            int chartHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, r.getDisplayMetrics());
            if (AppUtils.isXLargeScreen(getContext())) {
                chartHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, r.getDisplayMetrics());
            }
            LinearLayout.LayoutParams lpChart = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, chartHeight);
            fertilityChart = new BarChartView(getContext());
            fertilityChart.setLayoutParams(lpChart);

            detailsLayout.setPadding(px * 2, px, px * 2, px);
            detailsLayout.addView(fertilityChart);
        } else if (widgetType == WidgetType.PERIOD_WIDGET) {
            titleText.setText(Strings.periodWidgetTitle);
            iconView.setImageResource(Drawables.periodWidgetIcon);
            contentLayout.setOrientation(VERTICAL);
            contentLayout.setPadding(px * 2, px, px * 2, px);

            statusText = new TextView(getContext());
            statusText.setTypeface(null, Typeface.BOLD);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            statusText.setText(Strings.forecastTitle);
            contentLayout.addView(statusText);

            detailText = new TextView(getContext());
            detailText.setMaxLines(5);
            contentLayout.addView(detailText);

            LayoutInflater inflater = LayoutInflater.from(this.getContext());

            // Inflated with a null parent and then added to detailsLayout, which gives it its
            // layout params.
            probabilityView = (IAProbabilityScrollView) inflater.inflate(Layouts.probabilityScrollView, null);

            detailsLayout.setPadding(px * 2, px, px * 2, px);
            detailsLayout.addView(probabilityView);
            // Only the period card refreshes itself here; the other types need a separate refresh
            // call to show data.
            refresh();
        } else if (widgetType == WidgetType.SYMPTOM_WIDGET) {
            // Symptom card: collapse hides the arrow, then details are shown again, so the list is
            // always visible and cannot be toggled.
            collapse();
            detailsLayout.setVisibility(VISIBLE);
            titleText.setText(Strings.symptomWidgetTitle);
            iconView.setImageResource(Drawables.symptomWidgetIcon);
            contentLayout.setOrientation(VERTICAL);
            contentLayout.setPadding(px * 2, px, px * 2, px);

            statusText = new TextView(getContext());
            statusText.setTypeface(null, Typeface.BOLD);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            statusText.setText(Strings.forecastTitle);
            contentLayout.addView(statusText);

            detailText = new TextView(getContext());
            detailText.setMaxLines(5);
            contentLayout.addView(detailText);

            detailsLayout.setPadding(px * 2, px, px * 2, px);

        } else if (widgetType == WidgetType.PREGNANCY_WIDGET) {
            collapse();
            titleText.setText(Strings.pregnancyWidgetTitle);
            iconView.setImageResource(Drawables.pregnancyWidgetIcon);
            contentLayout.setOrientation(VERTICAL);
            contentLayout.setPadding(px * 2, px, px * 2, px);

            statusText = new TextView(getContext());
            statusText.setTypeface(null, Typeface.BOLD);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            contentLayout.addView(statusText);

            detailText = new TextView(getContext());
            detailText.setMaxLines(4);
            detailText.setEllipsize(TextUtils.TruncateAt.END);
            contentLayout.addView(detailText);

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(0, 0, 0, 0);
            weekListButton = new MaterialButton(getContext());
            buttonParams.gravity = Gravity.RIGHT;
            weekListButton.setText(getResources().getString(Strings.moreButtonText) + "...");
            weekListButton.setSingleLine();
            weekListButton.setLayoutParams(buttonParams);
            weekListButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the week list positioned at today's pregnancy day number, passed under
                    // "index".
                    Intent intent = new Intent(NotificationAction.PREGNANCY_WEEK_LIST.getAction(getContext()));
                    intent.putExtra("index", appData.getPregnancyDayNumber(CalendarDate.today()));
                    getContext().startActivity(intent);
                }
            });
            contentLayout.addView(weekListButton);

            buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(0, px * 2, 0, px * 2);
            periodEditButton = new MaterialButton(getContext());
            buttonParams.gravity = Gravity.LEFT;
            periodEditButton.setText(getResources().getString(Strings.pregnancyPeriodEditText));
            periodEditButton.setSingleLine();
            periodEditButton.setLayoutParams(buttonParams);
            periodEditButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the pregnancy period editor with the index of the period covering
                    // today and asks it to open the period type.
                    int indexOfPregnancyPeriod = appData.indexOfPregnancyPeriod(CalendarDate.today());
                    Intent intent = new Intent(NotificationAction.PREGNANCY_PERIOD_EDIT.getAction(getContext()));
                    intent.putExtra("open_period_type", true);
                    intent.putExtra("index", indexOfPregnancyPeriod);
                    getContext().startActivity(intent);
                }
            });
            contentLayout.addView(periodEditButton);

            // Teaser row built the same way as the doctor card, with the image and button sharing
            // one params object; its button calls onPregnancyPremiumClicked on the application.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pregnancyDoctorRow = new LinearLayout(getContext());
            pregnancyDoctorRow.setOrientation(HORIZONTAL);
            contentLayout.addView(pregnancyDoctorRow);

            ImageView image = new ImageView(getContext());
            image.setImageResource(Drawables.pregnancyPremiumImage);
            lp.setMargins(px * 2, 32, px * 2, 32);
            lp.weight = 1;
            lp.gravity = Gravity.CENTER;
            image.setLayoutParams(lp);
            pregnancyDoctorRow.addView(image);
            MaterialButton moreButton = new MaterialButton(getContext());
            lp.gravity = Gravity.CENTER_VERTICAL;
            moreButton.setText(Strings.openButtonText);
            moreButton.setSingleLine();
            moreButton.setLayoutParams(lp);
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((MainApplication) getContext().getApplicationContext()).onPregnancyPremiumClicked();
                }
            });
            pregnancyDoctorRow.addView(moreButton);
        } else if (widgetType == WidgetType.MENOPAUSE_WIDGET) {
            collapse();
            titleText.setText(Strings.menopauseWidgetTitle);
            iconView.setImageResource(Drawables.menopauseWidgetIcon);
            contentLayout.setOrientation(VERTICAL);
            contentLayout.setPadding(px * 2, px, px * 2, px);
            detailText = new TextView(getContext());
            detailText.setMaxLines(5);
            contentLayout.addView(detailText);

            // Menopause card: details are set vertical up front; the symptom rows themselves are
            // added by refresh.
            detailsLayout.setOrientation(VERTICAL);
            detailsLayout.setPadding(px * 2, px, px * 2, px);

            // Teaser row whose open button calls onMenopausePremiumClicked; refresh shows it only
            // for non-premium users.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            menopauseDoctorRow = new LinearLayout(getContext());
            menopauseDoctorRow.setOrientation(HORIZONTAL);
            contentLayout.addView(menopauseDoctorRow);

            ImageView image = new ImageView(getContext());
            image.setImageResource(Drawables.menopausePremiumImage);
            lp.setMargins(px * 2, 32, px * 2, 32);
            lp.weight = 1;
            lp.gravity = Gravity.CENTER;
            image.setLayoutParams(lp);
            menopauseDoctorRow.addView(image);
            MaterialButton moreButton = new MaterialButton(getContext());
            lp.gravity = Gravity.CENTER_VERTICAL;
            moreButton.setText(Strings.openButtonText);
            moreButton.setSingleLine();
            moreButton.setLayoutParams(lp);
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    ((MainApplication) getContext().getApplicationContext()).onMenopausePremiumClicked();
                }
            });
            menopauseDoctorRow.addView(moreButton);
        } else if (this.widgetType == WidgetType.SUGGESTED_ARTICLE_WIDGET) {
            // Suggested-article card: collapse hides the details, then the arrow is shown again
            // because here it opens the article list instead of toggling.
            collapse();
            expandIcon.setVisibility(VISIBLE);
            titleText.setText(Strings.suggestedArticleWidgetTitle);
            iconView.setImageResource(Drawables.suggestedArticleWidgetIcon);
            contentLayout.setOrientation(VERTICAL);
            contentLayout.setPadding(px * 2, px, px * 2, px);
            suggestedArticleViews = new SuggestedArticleView[3];
            for (int i = 0; i < 3; i++) {
                suggestedArticleViews[i] = new SuggestedArticleView(getContext());
                contentLayout.addView(suggestedArticleViews[i]);
            }
            // Repeats the night-mode and skin check from initViews to choose the dark or light
            // article arrow and set darkTheme.
            if(((getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) && appData.getSelectedFeature().isSelectable()) {
                darkTheme = true;
                expandIcon.setImageResource(Drawables.suggestedArticleArrowDark);
            } else {
                expandIcon.setImageResource(Drawables.suggestedArticleArrow);
            }
        }
    }
}
