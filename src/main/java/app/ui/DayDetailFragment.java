/*
 * Shows and edits one calendar day. refreshDisplay draws the date label, an icon strip summarising
 * what the CalendarModel records or predicts for selectedDay, and a grid of TrackerItemView tiles
 * whose states come from the same model. Tapping a tile either opens an editor fragment through
 * the navigation activity, handing it selectedDay, or changes period or ovulation records
 * directly. A direct change writes to the model, then invalidates and reloads the data host's
 * refresher, then refreshes both the attached CalendarRefreshListener and this view. The refresh
 * happens at once or after afterChangeCheck's dialog. Adding a period start passes through a chain
 * of checks and confirmation dialogs before any record is written.
 */
package app.ui;

import app.cycle.CalendarDate;
import app.cycle.EntryType;
import app.cycle.Fertility;
import app.cycle.Mood;
import app.cycle.Settings2;
import app.cycle.TrackingItem;
import app.cycle.YesNo;
import app.cycle2.CalendarModel;
import app.data.PreferenceStorage;
import dialog.AlertDialogBuilder;
import app.format.AppEditions;
import app.format.AppUtils;
import app.format.ButtonDrawables;
import app.format.OfferTitleComparator;
import app.resources.MucusResources;
import app.resources.OptionResources;
import app.resources.PillTypeResources;
import app.resources.PregnancyTestResources;
import app.resources.SortOptionResources;
import app.resources.SymptomResources;
import app.resources.TestResultResources;
import format.SymbolFormatter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.AppStrings;
import com.dorsanex.DimenResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.GenericAppCompatActivity;
import com.dorsanex.ResourceIds;
import com.dorsanex.model.PregnancyPeriodsIntersectException;
import com.dorsanex.view.BarView;
import com.dorsanex.view.StripedDrawable;
import com.dorsanex.view.TrackerItemView;

import java.util.Arrays;
import java.util.List;

public class DayDetailFragment extends BaseFragment {
    /**
     * The day that every model query and edit in this fragment uses. onCreate sets it to today,
     * and it changes through setSelectedDay or the hidden previous/next buttons, each of which
     * redraws at once.
     */
    private CalendarDate selectedDay;

    private TextView dateLabel;
    /**
     * Every tile is created, and gets its click listener, in onViewCreated. The note, cervical
     * mucus, ovulation date, ovulation test, pregnancy test and blood pressure tiles are attached
     * to the layout only in the pro edition.
     */
    private TrackerItemView startPeriodView;
    private TrackerItemView endPeriodView;
    private TrackerItemView pillView;
    private TrackerItemView bbtView;
    private TrackerItemView symptomsView;
    private TrackerItemView weightView;
    private TrackerItemView moodView;
    private TrackerItemView sexView;
    private TrackerItemView cervicalMucusView;
    private TrackerItemView ovulationDateView;
    private TrackerItemView pregnancyTestView;
    private TrackerItemView ovulationTestView;
    private TrackerItemView bloodPressureView;
    private TrackerItemView noteView;
    /**
     * This is separate from noteView. updateDayDetails sets its text to the note label plus either
     * the note, shortened to 30 characters, or the no-note text.
     */
    private Button noteButton;
    /**
     * Set in onAttach from the host Context, which must implement CalendarRefreshListener. It is
     * told to refresh on every data change that reaches notifyDataUpdated.
     */
    private CalendarRefreshListener listener;

    /**
     * The host is notified first, then this fragment redraws. The null check skips the host when
     * listener has not been set.
     */
    private void notifyDataUpdated() {
        if (null != listener)
            listener.onRefresh();
        refreshDisplay();
    }

    /**
     * This is the last branch before a period start is written. With an open pregnancy period, the
     * user must first agree to end it the day before. Otherwise the start goes through
     * removePeriodDays and its candidate check.
     */
    private void applyPeriodChange() {
        if (getCalendarModel().hasOpenPregnancyPeriod()) {
            confirmPeriodShift();
        } else {
            removePeriodDays();
        }
    }

    /**
     * Refuses a start that the model places inside an existing period of the cycle and shows the
     * error dialog instead. Otherwise it continues to applyPeriodChange.
     */
    private void applyStartDay() {
        if (getCalendarModel().isPeriodWithinCycle(selectedDay)) {
            showPeriodError();
        } else {
            applyPeriodChange();
        }
    }

    /**
     * Adds a period start on selectedDay. When the model returns ovulation candidates for that
     * day, a three-button dialog lists them first. Yes calls insertPeriodStartsBefore and then
     * adds the start, Cancel adds the start alone, and the neutral button writes nothing. Every
     * writing path ends with invalidateCache, reloadData and afterChangeCheck in that order.
     */
    private void removePeriodDays() {
        List<CalendarDate> candidates = getCalendarModel().getOvulationCandidates(selectedDay);
        if (candidates.size() > 0) {
            AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
            // The message starts with the header followed by one blank line, built from the
            // platform line separator so it matches the device's convention.
            String dateString = getString(AppStrings.deleteRecordsHeader) + System.getProperty("line.separator") + System.getProperty("line.separator");
            // i counts the dates already appended. It decides whether a comma separator goes first
            // and, through the post-increment check, when to stop.
            int i = 0;
            for (CalendarDate candidate : candidates) {
                if (i > 0)
                    dateString += ", ";
                dateString += AppUtils.formatDateNbsp(getContext(), candidate);
                // The break fires after the third date, when i was 2 before incrementing. With
                // five candidates, dates 0, 1 and 2 are written, comma separated, and the loop
                // ends.
                if (i++ >= 2)
                    break;
            }
            // The ellipsis signals that dates were left out. With exactly three candidates, all of
            // them are shown and no ellipsis is added.
            if (candidates.size() > 3)
                dateString += "...";
            dateString = dateString + System.getProperty("line.separator") + System.getProperty("line.separator") + getString(AppStrings.deleteRecordsQuestion) + "?";
            builder.setMessage(dateString);
            builder.setPositiveButton(AppStrings.yes,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // This runs before the new start record exists in the model. Swapping
                            // the two calls would change what insertPeriodStartsBefore sees.
                            getCalendarModel().insertPeriodStartsBefore(selectedDay);
                            getCalendarModel().addPeriodStartRecord(selectedDay);
                            // The cache is dropped before reloadData so the reload reflects the
                            // write just made rather than earlier cached data.
                            getDataHost().getRefresher().invalidateCache();
                            getDataHost().getRefresher().reloadData();
                            afterChangeCheck();
                        }
                    });
            builder.setNegativeButton(AppStrings.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            getCalendarModel().addPeriodStartRecord(selectedDay);
                            getDataHost().getRefresher().invalidateCache();
                            getDataHost().getRefresher().reloadData();
                            afterChangeCheck();
                        }
                    });
            // Closing through this button leaves the model untouched, so no period start is added
            // and no refresh happens.
            builder.setNeutralButton(AppStrings.ok,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            builder.show();
        } else {
            // With no candidates, the start is written at once with no dialog, and the usual
            // invalidate, reload and check sequence follows.
            getCalendarModel().addPeriodStartRecord(selectedDay);
            getDataHost().getRefresher().invalidateCache();
            getDataHost().getRefresher().reloadData();
            afterChangeCheck();
        }
    }


    /**
     * Despite its name, this is the first check when adding a start, reached from
     * onStartPeriodClick. A day already in the middle of a period, or marking its end, cannot
     * become a start, so the error dialog is shown. Otherwise the chain continues to the
     * future-date check, then the within-cycle check, then the pregnancy and candidate handling.
     */
    private void handleEndPeriod() {
        if (getCalendarModel().isMiddlePeriod(selectedDay)
                || getCalendarModel().isPeriodEnd(selectedDay)) {
            showPeriodError();
        } else {
            handleStartChange();
        }
    }

    /**
     * Runs after a period start is written. When the semi-fertility reminder preference is on and
     * the model reports its cycle limit reached, the reminder dialog is shown, and the refresh
     * waits for that dialog's button. Otherwise the refresh happens immediately.
     */
    private void afterChangeCheck() {
        if (new PreferenceStorage(getContext()).isSemiFertilityReminderActive() && getCalendarModel().isCycleLimitReached()) {
            showDisableReminderDialog();
        } else {
            notifyDataUpdated();
        }
    }

    /**
     * Date keys are compared, so only a day strictly after today counts as future. Today itself,
     * or any earlier day, goes straight on to applyStartDay, while tomorrow's larger key triggers
     * the confirmation dialog.
     */
    private void handleStartChange() {
        if (selectedDay.toDateKey() > CalendarDate.today().toDateKey()) {
            showBadStartDialog();
        } else {
            applyStartDay();
        }
    }

    /**
     * Asks before ending the open pregnancy period the day before selectedDay and starting a
     * period on selectedDay. If a model call throws PregnancyPeriodsIntersectException, the steps
     * after it, including the reload and refresh, are skipped and an alert is shown instead.
     */
    private void confirmPeriodShift() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setTitle(AppStrings.periodShiftMessage);
        builder.setPositiveButton(AppStrings.yes,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // plusDays(-1) makes the pregnancy end one day before the new period
                            // start. Selecting the 10th of a month ends it on the 9th, so the two
                            // never share a day.
                            getCalendarModel().updatePregnancyEnd(selectedDay.plusDays(-1));
                            getCalendarModel().addPeriodStartRecord(selectedDay);
                            getDataHost().getRefresher().invalidateCache();
                            getDataHost().getRefresher().reloadData();
                            afterChangeCheck();
                        } catch (PregnancyPeriodsIntersectException e) {
                            AppUtils.showAlert(getContext(), null, getString(AppStrings.periodIntersectError));
                        }
                    }
                });
        // Cancel closes the dialog with no model change and no refresh.
        builder.setNeutralButton(AppStrings.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Purely informational. Its only button closes the dialog, and no record is changed.
     */
    private void showPeriodError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setTitle(AppStrings.periodErrorMessage);
        builder.setNeutralButton(AppStrings.gotIt,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Shows a custom layout holding a checkbox. If the box is checked when the button is pressed,
     * the semi-fertility reminder preference is turned off, so afterChangeCheck will skip this
     * dialog next time. The refresh deferred by afterChangeCheck then runs.
     */
    private void showDisableReminderDialog() {
        final PreferenceStorage settings = new PreferenceStorage(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent because the dialog, not an existing view tree,
        // hosts it.
        ViewGroup layout = (ViewGroup) inflater.inflate(LayoutIds.disableReminderLayout,
                null);
        final CheckBox noRepeatCheckbox = (CheckBox) layout
                .findViewById(IdResources.confirmCheckBox);

        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setView(layout);
        // The preference is written before the dialog is dismissed and the refresh runs, so the
        // redraw sees the updated setting.
        builder.setNeutralButton(AppStrings.gotIt,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (noRepeatCheckbox.isChecked()) {
                            settings.setSemiFertilityReminderActive(false);
                        }
                        dialog.dismiss();
                        notifyDataUpdated();
                    }
                });
        builder.show();
    }

    /**
     * Confirmation for a start date in the future. Yes goes straight to applyPeriodChange, so the
     * within-cycle check in applyStartDay is not run on this path.
     */
    private void showBadStartDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setTitle(AppStrings.badStartMessage);
        builder.setPositiveButton(AppStrings.yes,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        applyPeriodChange();
                    }
                });
        builder.setNegativeButton(AppStrings.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Horizontal row filling the parent's width. Weight 1 lets the rows added to the vertical
     * content container share its spare space equally.
     */
    private ViewGroup createRow() {
        LinearLayout l = new LinearLayout(getContext());
        l.setOrientation(LinearLayout.HORIZONTAL);
        AppEditions.isLite(getContext());
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.weight = 1;
        l.setLayoutParams(lp1);
        return l;
    }

    /**
     * An empty weighted layout placed on both sides of the two period tiles in the first row,
     * which pads them toward the centre.
     */
    private ViewGroup createSpacerRow() {
        LinearLayout l = new LinearLayout(getContext());
        l.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp1.weight = 1.25f;
        l.setLayoutParams(lp1);
        return l;
    }

    /**
     * Fixed-size icon for period end days, using the feature icon drawable for the model's
     * selected feature. The padding is 2dp in pixels: at density 3.0, it is round(6.0) = 6px.
     */
    private View createFlowIcon() {
        int padding = (int) Math.round(2 * getResources().getDisplayMetrics().density);
        ImageView v1 = new ImageView(getContext());
        v1.setLayoutParams(new ViewGroup.LayoutParams(getResources()
                .getDimensionPixelSize(DimenResources.iconSize),
                getResources().getDimensionPixelSize(DimenResources.iconSize)));
        v1.setImageDrawable(ButtonDrawables
                .getFeatureIconDrawable(getCalendarModel().getSelectedFeature(), getContext()));
        v1.setPadding(padding, padding, padding, padding);
        return v1;
    }

    /**
     * Same size and padding as the other marker icons, but it shows a StripedDrawable background
     * with no image. It marks forecast days.
     */
    private View createPillIcon() {
        int padding = (int) Math.round(2 * getResources().getDisplayMetrics().density);
        ImageView v1 = new ImageView(getContext());
        v1.setLayoutParams(new ViewGroup.LayoutParams(getResources()
                .getDimensionPixelSize(DimenResources.iconSize),
                getResources().getDimensionPixelSize(DimenResources.iconSize)));
        v1.setBackgroundDrawable(new StripedDrawable(getContext()));
        v1.setPadding(padding, padding, padding, padding);
        return v1;
    }

    /**
     * Passing count 0 means no BarView is added beneath the icon.
     */
    private View createIconView(int iconId) {
        return createIconOrLabel(iconId, null, 0);
    }

    /**
     * A nonzero count adds a bar whose length reflects that count beneath the icon.
     */
    private View createIconWithCount(int icon, int count) {
        return createIconOrLabel(icon, null, count);
    }

    /**
     * Builds an icon, an icon with a BarView stacked below it when count is nonzero, or a text
     * label. A non-null label replaces any icon built before it. Callers pass either a nonzero
     * icon or a non-null label so that v1 exists when it is padded.
     */
    private View createIconOrLabel(int icon, String label, int count) {
        View v1 = null;
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) Math.round(2 * density);
        if (icon != 0) {
            ImageView iv = new ImageView(getContext());
            v1 = iv;
            iv.setImageResource(icon);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (count != 0) {
                LinearLayout layout = new LinearLayout(getContext());
                // The icon and bar are wrapped in a vertical, top-aligned layout, and that wrapper
                // is what gets padded and returned.
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.TOP);
                layout.addView(v1);
                BarView barView = new BarView(getContext(), count);
                float scaleFactor = AppUtils.getScaleFactor(getContext());
                // The bar size scales with density and the app's scale factor. At density 2 and
                // scale 1, it is 64 by 14 pixels with a 4px gap above it. The gap uses density
                // only.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (32 * density * scaleFactor), (int) (7 * density * scaleFactor));
                lp.topMargin = (int) (2 * density);
                barView.setLayoutParams(lp);
                layout.addView(barView);
                v1 = layout;
            }
        }
        if (label != null) {
            TextView tv = new TextView(getContext());
            v1 = tv;
            // Labels use a scaled 16 text size in black, matching the date label's size.
            AppUtils.setScaledTextSize(tv, 16);
            tv.setTextColor(Color.BLACK);
            tv.setText(label);
        }
        v1.setPadding(padding, padding, padding, padding);
        return v1;
    }

    /**
     * Same frame as the other marker icons, filled with the selected feature's badge drawable. It
     * marks days in the middle of a period.
     */
    private View createAltIcon() {
        int padding = (int) Math.round(2 * getResources().getDisplayMetrics().density);
        ImageView v1 = new ImageView(getContext());
        v1.setLayoutParams(new ViewGroup.LayoutParams(getResources()
                .getDimensionPixelSize(DimenResources.iconSize),
                getResources().getDimensionPixelSize(DimenResources.iconSize)));
        v1.setImageDrawable(ButtonDrawables
                .getFeatureBadgeDrawable(getCalendarModel().getSelectedFeature(), getContext()));
        v1.setPadding(padding, padding, padding, padding);
        return v1;
    }

    /**
     * Same frame, filled with the selected feature's label drawable. It marks period start days.
     */
    private View createBleedIcon() {
        int padding = (int) Math.round(2 * getResources().getDisplayMetrics().density);
        ImageView v1 = new ImageView(getContext());
        v1.setLayoutParams(new ViewGroup.LayoutParams(getResources()
                .getDimensionPixelSize(DimenResources.iconSize),
                getResources().getDimensionPixelSize(DimenResources.iconSize)));
        v1.setImageDrawable(ButtonDrawables
                .getFeatureLabelDrawable(getCalendarModel().getSelectedFeature(), getContext()));
        v1.setPadding(padding, padding, padding, padding);
        return v1;
    }

    /**
     * An icon id of 0 makes createIconOrLabel build only the text label.
     */
    private View createTextView(String s) {
        return createIconOrLabel(0, s, 0);
    }

    /**
     * Sets each tile's four state flags from the model for selectedDay. Most record tiles use the
     * pattern (not recorded, recorded, recorded, true). The pill tile keeps its third flag false.
     * The start, end and ovulation tiles derive their flags from period and ovulation checks
     * instead.
     */
    private void updateToggles() {
        CalendarModel model = getCalendarModel();
        startPeriodView.updateState(!model.isPeriodStart(selectedDay), false, model.isPeriodStart(selectedDay), true);
        // The end tile's fourth flag is true only inside a period or on its end day. On a day
        // outside any period, both it and the first flag are false.
        boolean endPeriodState = model.isWithinPeriod(selectedDay) || model.isPeriodEnd(selectedDay);
        endPeriodView.updateState(model.isWithinPeriod(selectedDay), false, model.isPeriodEnd(selectedDay), endPeriodState);
        sexView.updateState(!model.hasSexRecord(selectedDay), model.hasSexRecord(selectedDay), model.hasSexRecord(selectedDay), true);
        pillView.updateState(!model.hasRecordTypes(selectedDay), model.hasRecordTypes(selectedDay), false, true);
        boolean symptomsState = model.hasCycleRecord(selectedDay);
        symptomsView.updateState(!symptomsState, symptomsState, symptomsState, true);
        bbtView.updateState(!model.hasTemperature(selectedDay), model.hasTemperature(selectedDay), model.hasTemperature(selectedDay), true);
        // In lite, the cervical mucus tile gets all-false flags, and setEnabled(true) is called
        // only in the pro branch.
        if (AppEditions.isPro(getContext())) {
            cervicalMucusView.updateState(!model.hasCervicalMucus(selectedDay), model.hasCervicalMucus(selectedDay), model.hasCervicalMucus(selectedDay), true);
            cervicalMucusView.setEnabled(true);
        } else {
            cervicalMucusView.updateState(false, false, false, false);
        }
        moodView.updateState(!model.hasMood(selectedDay), model.hasMood(selectedDay), model.hasMood(selectedDay), true);
        weightView.updateState(!model.hasWeight(selectedDay), model.hasWeight(selectedDay), model.hasWeight(selectedDay), true);
        noteView.updateState(!model.hasNote(selectedDay), model.hasNote(selectedDay), model.hasNote(selectedDay), true);
        if (AppEditions.isPro(getContext())) {
            // In pro, the first flag is true only when no ovulation is recorded and the model
            // allows adding one. The fourth flag is true when either can be done. In lite, the
            // tile is disabled outright.
            boolean ovulationDateState = model.canAddOvulation(selectedDay) || model.hasOvulation(selectedDay);
            ovulationDateView.updateState(!model.hasOvulation(selectedDay) && model.canAddOvulation(selectedDay), false, model.hasOvulation(selectedDay), ovulationDateState);
        } else {
            ovulationDateView.setEnabled(false);
        }
        // These three tiles are not updated in lite, where onViewCreated also leaves them out of
        // the layout.
        if (AppEditions.isPro(getContext())) {
            ovulationTestView.updateState(!model.hasOvulationTest(selectedDay), model.hasOvulationTest(selectedDay), model.hasOvulationTest(selectedDay), true);
            pregnancyTestView.updateState(!model.hasPregnancyTest(selectedDay), model.hasPregnancyTest(selectedDay), model.hasPregnancyTest(selectedDay), true);
            bloodPressureView.updateState(!model.hasBloodPressure(selectedDay), model.hasBloodPressure(selectedDay), model.hasBloodPressure(selectedDay), true);
        }
    }

    /**
     * Rebuilds the icon strip from scratch. The container is emptied and the status line is hidden
     * and cleared, then each matching model check appends its icon or text in a fixed order.
     * hasDaily records whether anything at all was shown, so the note hint can be hidden or shown
     * at the end.
     */
    private void updateDayDetails() {
        SymbolFormatter formatter = new SymbolFormatter(getContext());
        final TextView statusTextView = (TextView) rootView.findViewById(IdResources.statusText);
        statusTextView.setVisibility(View.GONE);
        statusTextView.setText("");
        AppUtils.setScaledTextSize(statusTextView, 10);
        LinearLayout iconView = (LinearLayout) rootView.findViewById(IdResources.iconContainer);
        // Without this, every refresh would append another copy of each icon to the strip.
        iconView.removeAllViews();
        CalendarModel model = getCalendarModel();
        Settings2 settings = model.getSettings();
        model.getSelectedFeature();
        boolean hasDaily = false;
        if (model.isPeriodStart(selectedDay)) {
            iconView.addView(createBleedIcon());
            hasDaily = true;
        }
        if (model.isMiddlePeriod(selectedDay)) {
            iconView.addView(createAltIcon());
            hasDaily = true;
        }
        boolean isPeriodEnd = model.isPeriodEnd(selectedDay);
        if (isPeriodEnd) {
            iconView.addView(createFlowIcon());
            hasDaily = true;
        }
        if (model.isForecastDay(selectedDay)) {
            iconView.addView(createPillIcon());
            // Status hints are set only on forecast days. notForecast wins over
            // notForecastTomorrow when both apply.
            if (model.isNotForecast(selectedDay)) {
                statusTextView.setText(AppStrings.notForecastHint);
                statusTextView.setVisibility(View.VISIBLE);
            } else if (model.isNotForecastTomorrow(selectedDay)) {
                statusTextView.setText(AppStrings.notForecastTomorrowHint);
                statusTextView.setVisibility(View.VISIBLE);
            }
            hasDaily = true;
        }
        // From here on, each matching check overwrites the single status line. A day that is both
        // ovulation and peak fertility ends up showing peakFertilityLabel, and a fertility match
        // later overrides both.
        if (model.hasOvulation(selectedDay)) {
            iconView.addView(createIconView(ResourceIds.ovulationIcon));
            statusTextView.setText(AppStrings.ovulationLabel);
            statusTextView.setVisibility(View.VISIBLE);
            hasDaily = true;
        }
        if (model.isPeakFertility(selectedDay)) {
            iconView.addView(createIconView(ResourceIds.peakFertilityIcon));
            statusTextView.setText(AppStrings.peakFertilityLabel);
            statusTextView.setVisibility(View.VISIBLE);
            hasDaily = true;
        }
        if (model.isFertilityDay(selectedDay)) {
            iconView.addView(createIconView(ResourceIds.fertilityIcon));
            statusTextView.setText(AppStrings.fertilityLabel);
            statusTextView.setVisibility(View.VISIBLE);
            hasDaily = true;
        }
        if (model.isEstimatedFertile(selectedDay)) {
            iconView.addView(createIconView(ResourceIds.estimatedFertileIcon));
            statusTextView.setText(AppStrings.fertilityLabel);
            statusTextView.setVisibility(View.VISIBLE);
            hasDaily = true;
        }
        boolean isPregnancyDay = model.isInAnyPregnancy(selectedDay);
        if (isPregnancyDay) {
            iconView.addView(createIconView(ResourceIds.pregnancyIcon));
            hasDaily = true;
        }
        // The moon phase icon appears only in the pro edition and only when the moon phase is enabled in
        // settings.
        if (AppEditions.isPro(getContext())) {
            if (model.getSettings().getMoonPhaseEnabled()) {
                int moonLabelId = OptionResources.getIconResId(model.getMoonPhaseOf(selectedDay));
                iconView.addView(createIconView(moonLabelId));
                hasDaily = true;
            }
        }
        // else-if means the first ovulation day gets only its own icon, not the general
        // ovulation-day icon as well.
        if (model.isOvulationFirstDay(selectedDay)) {
            iconView.addView(createIconView(ResourceIds.ovulationFirstDayIcon));
            hasDaily = true;
        } else if (model.isOvulationDay(selectedDay)) {
            iconView.addView(createIconView(ResourceIds.ovulationDayIcon));
            hasDaily = true;
        }
        boolean isBirthPredicted = model.isBirthPredicted(selectedDay);
        if (isBirthPredicted) {
            iconView.addView(createIconView(ResourceIds.birthIcon));
            hasDaily = true;
        }
        if (model.isPeriodStartPredicted(selectedDay)) {
            iconView.addView(createIconView(ResourceIds.periodStartIcon));
            hasDaily = true;
        }
        if (model.isPeriodMiddlePredicted(selectedDay)) {
            iconView.addView(createIconView(ResourceIds.periodMiddleIcon));
            hasDaily = true;
        }
        if (model.isPeriodEndPredicted(selectedDay)) {
            iconView.addView(createIconView(ResourceIds.periodEndIcon));
            hasDaily = true;
        }
        if (model.isFertilityStartPredicted(selectedDay)) {
            iconView.addView(createIconView(ResourceIds.fertilityStartIcon));
            hasDaily = true;
        }
        if (model.isFertilityMiddlePredicted(selectedDay)) {
            iconView.addView(createIconView(ResourceIds.fertilityMiddleIcon));
            hasDaily = true;
        }
        if (model.isFertilityEndPredicted(selectedDay)) {
            iconView.addView(createIconView(ResourceIds.fertilityEndIcon));
            hasDaily = true;
        }
        // One icon is added per counted sex record, so a count of 3 adds three identical icons
        // before the detail icons.
        if (model.hasSexRecord(selectedDay)) {
            int sexCount = model.getSexCount(selectedDay);
            for (int i = 0; i < sexCount; i++) {
                iconView.addView(createIconView(ResourceIds.sexCountIcon));
            }
            YesNo protectedSex = model.getProtectedSex(selectedDay);
            // A protection icon appears only when a value exists and the condom setting is
            // enabled. Only YES and NO add an icon.
            if (protectedSex != null && settings.getSexCondomEnabled()) {
                if (protectedSex == YesNo.NO) {
                    iconView.addView(createIconView(ResourceIds.protectedNoIcon));
                } else if (protectedSex == YesNo.YES) {
                    iconView.addView(createIconView(ResourceIds.protectedYesIcon));
                }
            }
            Integer intensity = model.getSexIntensity(selectedDay);
            if (intensity != null && settings.getSexOrgasmEnabled()) {
                // An intensity of 0 gets a single none icon, while a positive value n adds n
                // icons. For example, 2 adds two.
                if (intensity == 0) {
                    iconView.addView(createIconView(ResourceIds.sexIntensityNoneIcon));
                } else {
                    for (int i = 0; i < intensity.intValue(); i++)
                        iconView.addView(createIconView(ResourceIds.sexIntensityIcon));
                }
            }
            int duration = model.getSexDuration(selectedDay);
            // Duration icons depend on getShowInfoLine rather than on a sex-specific setting. A
            // duration of 3 adds three icons when that setting is on.
            if (settings.getShowInfoLine()) {
                for (int i = 0; i < duration; i++)
                    iconView.addView(createIconView(ResourceIds.sexDurationIcon));
            }
            hasDaily = true;
        }
        if (model.hasRecordTypes(selectedDay)) {
            for (TrackingItem stringId : model.getRecordTypesOn(selectedDay)) {
                iconView.addView(createIconView(PillTypeResources
                        .getIconResId(stringId)));
            }
            hasDaily = true;
        }
        // Temperature, weight and blood pressure appear as text labels through createTextView
        // rather than as icons.
        if (model.hasTemperature(selectedDay)) {
            iconView.addView(createTextView(model.getTemperature(selectedDay).formatWithSymbol(true)));
            hasDaily = true;
        }
        if (model.hasWeight(selectedDay)) {
            iconView.addView(createTextView(model.getWeightRecord(selectedDay).formatWithUnit(formatter)));
            hasDaily = true;
        }
        // hasCervicalMucus alone does not set hasDaily. A null value from getCervicalMucus adds
        // nothing and leaves hasDaily unchanged.
        if (model.hasCervicalMucus(selectedDay)) {
            Fertility cm = model.getCervicalMucus(selectedDay);
            if (cm != null) {
                iconView.addView(createIconView(MucusResources
                        .getFertilityImageResId(cm)));
                hasDaily = true;
            }
        }
        if (model.hasOvulationTest(selectedDay)) {
            int resId = TestResultResources
                    .getLabelResId(model.getOvulationTestResult(selectedDay));
            iconView.addView(createIconView(resId));
            // A second text label with the formatted count is added only when the count is above
            // zero. The test icon itself is always added.
            if (model.getOvulationTestCount(selectedDay) > 0) {
                iconView.addView(createTextView(AppUtils.formatTime(getContext(), model.getOvulationTestCount(selectedDay))));
            }
            hasDaily = true;
        }
        if (model.hasPregnancyTest(selectedDay)) {
            int resId = PregnancyTestResources
                    .getShortTextResId(model.getPregnancyTestResult(selectedDay));
            iconView.addView(createIconView(resId));
            // Same rule as the ovulation test: the count text appears only for a positive count.
            if (model.getPregnancyTestCount(selectedDay) > 0) {
                iconView.addView(createTextView(AppUtils.formatTime(getContext(), model.getPregnancyTestCount(selectedDay))));
            }
            hasDaily = true;
        }
        if (model.hasBloodPressure(selectedDay)) {
            iconView.addView(createTextView(model.getBloodPressure(selectedDay).format()));
            hasDaily = true;
        }
        if (model.hasMood(selectedDay)) {
            // One icon per recorded mood. An empty list adds nothing and leaves hasDaily
            // unchanged, even though hasMood returned true.
            for (Mood mood : model.getMoods(selectedDay)) {
                iconView.addView(createIconView(SortOptionResources
                        .getIconResId(mood)));
                hasDaily = true;
            }
        }
        if (model.hasCycleRecord(selectedDay)) {
            // Sorts the shared symptom array in place
            TrackingItem[] symptoms = TrackingItem.symptoms;
            // After this sort, icons follow OfferTitleComparator's order, and any other reader of
            // TrackingItem.symptoms sees the array in that order too.
            Arrays.sort(symptoms,
                    new OfferTitleComparator(getContext()));
            for (int i = 0; i < symptoms.length; i++) {
                TrackingItem symptom = symptoms[i];
                if (model.hasRecordOf(selectedDay, symptom)) {
                    // The record's value becomes the BarView count, so a value of 0 shows the
                    // symptom icon with no bar.
                    iconView.addView(createIconWithCount(
                            SymptomResources
                                    .getSymptomTitleRes(symptom),
                            model.getRecordValue(selectedDay,
                                    symptom)));
                    hasDaily = true;
                }
            }
        }
        // A note always hides the hint; without one, any shown marker does
        if (model.hasNote(selectedDay)) {
            String noteText = model.getNote(selectedDay);
            // The count prefix is added only outside the lite edition, and before truncation, so
            // it uses part of the 30 visible characters.
            if (!AppEditions.isLite(getContext()) && model.getNoteCount(selectedDay) > 0) {
                noteText = AppUtils.formatTime(getContext(), model.getNoteCount(selectedDay)) + " " + noteText;
            }
            // Truncation keeps the first 30 characters, so a 45-character note becomes its first
            // 30 characters followed by three dots.
            if (noteText.length() > 30)
                noteText = noteText.substring(0, 30) + "...";
            noteButton.setText(getString(AppStrings.noteLabel)
                    + " " + noteText);
            hasDaily = true;
        } else {
            noteButton.setText(getString(AppStrings.noteLabel) + " "
                    + getString(AppStrings.noNoteText));
        }
        TextView noteHintView = (TextView) rootView.findViewById(IdResources.noteHint);
        // The hint shows only when nothing at all was added for the day, and its text size is set
        // each time it becomes visible.
        if (hasDaily) {
            noteHintView.setVisibility(View.GONE);
        } else {
            noteHintView.setVisibility(View.VISIBLE);
            AppUtils.setScaledTextSize(noteHintView, 12);
        }
    }

    /**
     * Shown when a lite user taps a pro-only tile. Its single button only cancels the dialog.
     */
    private void showNotice() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setMessage(getString(AppStrings.noticeMessage));
        builder.setNeutralButtonText("Close",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Each open method creates a fresh editor fragment, hands it selectedDay, and asks the
     * navigation activity to show it under its own tag. This fragment redraws later through
     * onResume or the listener.
     */
    private void openBloodPressure() {
        GenericAppCompatActivity activity = getNavigation();
        ValueEditorFragment fragment = new ValueEditorFragment();
        fragment.setEntry(selectedDay);
        activity.showFragment(fragment, "BLOOD_PRESSURE_TAG");
    }

    private void openCervicalMucus() {
        GenericAppCompatActivity activity = getNavigation();
        CervicalMucusFragment fragment = new CervicalMucusFragment();
        fragment.setDay(selectedDay);
        activity.showFragment(fragment, "CERVICAL_TAG");
    }

    /**
     * Toggles the end-period record on selectedDay with no dialogs or date checks, then
     * invalidates, reloads and redraws in the same order as the other direct edits.
     */
    public void onEndPeriodClick() {
        if (getCalendarModel().isPeriodEnd(selectedDay)) {
            getCalendarModel().deleteEndPeriod(selectedDay);
        } else {
            getCalendarModel().addEndPeriod(selectedDay);
        }
        getDataHost().getRefresher().invalidateCache();
        getDataHost().getRefresher().reloadData();
        notifyDataUpdated();
    }

    private void openMood() {
        GenericAppCompatActivity activity = getNavigation();
        ListSelectFragment fragment = new ListSelectFragment();
        fragment.setEntry(selectedDay);
        activity.showFragment(fragment, "MOOD_TAG");
    }

    private void openNote() {
        GenericAppCompatActivity activity = getNavigation();
        EventEditFragment fragment = new EventEditFragment();
        fragment.setDay(selectedDay);
        activity.showFragment(fragment, "NOTE_TAG");
    }

    /**
     * An ovulation already on the day is passed to setOvulation, which takes it off, and otherwise
     * addOvulation is called. Like the period edits, the cache is invalidated and reloaded before
     * the refresh.
     */
    private void toggleOvulationDate() {
        if (getCalendarModel().hasOvulation(selectedDay)) {
            getCalendarModel().setOvulation(selectedDay);
        } else {
            getCalendarModel().addOvulation(selectedDay);
        }
        getDataHost().getRefresher().invalidateCache();
        getDataHost().getRefresher().reloadData();
        notifyDataUpdated();
    }

    private void openOvulationTest() {
        GenericAppCompatActivity activity = getNavigation();
        TestResultFragment fragment = new TestResultFragment();
        fragment.setEntry(selectedDay);
        activity.showFragment(fragment, "OVULATION_TEST_TAG");
    }

    private void openPill() {
        GenericAppCompatActivity activity = getNavigation();
        ItemSelectFragment fragment = new ItemSelectFragment();
        fragment.setEntry(selectedDay);
        activity.showFragment(fragment, "PILL_TAG");
    }

    private void openPregnancyTest() {
        GenericAppCompatActivity activity = getNavigation();
        PregnancyTestResultFragment fragment = new PregnancyTestResultFragment();
        fragment.setEntry(selectedDay);
        activity.showFragment(fragment, "PREGNANCY_TEST_TAG");
    }

    private void openSex() {
        GenericAppCompatActivity activity = getNavigation();
        DayEntryFragment fragment = new DayEntryFragment();
        fragment.setDay(selectedDay);
        activity.showFragment(fragment, "SEX_TAG");
    }

    /**
     * Removing an existing start happens immediately. Adding one goes through handleEndPeriod and
     * the chain of checks and dialogs behind it.
     */
    public void onStartPeriodClick() {
        CalendarModel model = getCalendarModel();
        if (model.isPeriodStart(selectedDay)) {
            model.deleteStartPeriod(selectedDay);
            getDataHost().getRefresher().invalidateCache();
            getDataHost().getRefresher().reloadData();
            notifyDataUpdated();
        } else {
            handleEndPeriod();
        }
    }

    private void openSymptoms() {
        GenericAppCompatActivity activity = getNavigation();
        SymptomsFragment fragment = new SymptomsFragment();
        fragment.setDay(selectedDay);
        activity.showFragment(fragment, "SYMPTOM_TAG");
    }

    private void openBbt() {
        GenericAppCompatActivity activity = getNavigation();
        TemperatureFragment fragment = new TemperatureFragment();
        fragment.setEntry(selectedDay);
        activity.showFragment(fragment, "BMT_TAG");
    }

    private void openWeight() {
        GenericAppCompatActivity activity = getNavigation();
        WeightInputFragment fragment = new WeightInputFragment();
        fragment.setDate(selectedDay);
        activity.showFragment(fragment, "WEIGHT_TAG");
    }

    /**
     * Needs the views found in onViewCreated. The icon strip is rebuilt before the tile states are
     * set, and the date label is formatted with slashes.
     */
    public void refreshDisplay() {
        Context context = getContext();
        dateLabel.setText(AppUtils.formatDateSlashed(context, selectedDay));
        updateDayDetails();
        updateToggles();
    }

    /**
     * Redraws at once, so it must only be called after onViewCreated has set dateLabel and the
     * tiles.
     */
    public void setSelectedDay(CalendarDate day) {
        selectedDay = day;
        refreshDisplay();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Fails fast with a RuntimeException when the host Context does not implement
        // CalendarRefreshListener, so listener is set from this point on.
        if (activity instanceof CalendarRefreshListener) {
            listener = (CalendarRefreshListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement CalendarDayDataUpdated");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to today until setSelectedDay or the day buttons change it.
        selectedDay = CalendarDate.today();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.dayDetailLayout, container, false);
        // Enables options-menu callbacks, although onCreateOptionsMenu adds no items of its own.
        setHasOptionsMenu(true);
        // Stored because updateDayDetails looks up the status text, icon container and note hint
        // through rootView.
        rootView = v;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, so changes made while the fragment was not in the foreground
        // appear.
        refreshDisplay();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The previous and next day buttons get working listeners but are set to GONE, so they
        // take no space and cannot be tapped.
        View prevButton = view.findViewById(IdResources.previousDayButton);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one day and redraws. The next button mirrors this with plusDays(1).
                selectedDay = selectedDay.plusDays(-1);
                refreshDisplay();
            }
        });
        prevButton.setVisibility(View.GONE);
        View nextButton = view.findViewById(IdResources.nextDayButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDay = selectedDay.plusDays(1);
                refreshDisplay();
            }
        });
        nextButton.setVisibility(View.GONE);
        dateLabel = (TextView) view.findViewById(IdResources.dateLabelView);
        AppUtils.setScaledTextSize(dateLabel, 16);
        LinearLayout container = (LinearLayout) view.findViewById(IdResources.contentContainer);
        noteButton = (Button) view.findViewById(IdResources.noteButtonView);
        // Removing the transformation method shows the note text in its own case instead of the
        // button's default transformation.
        noteButton.setTransformationMethod(null);
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNote();
            }
        });
        startPeriodView = new TrackerItemView(getContext(), EntryType.START_PERIOD, true);
        startPeriodView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartPeriodClick();
            }
        });
        endPeriodView = new TrackerItemView(getContext(), EntryType.END_PERIOD, true);
        endPeriodView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEndPeriodClick();
            }
        });
        pillView = new TrackerItemView(getContext(), EntryType.PILL, true);
        pillView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPill();
            }
        });
        bbtView = new TrackerItemView(getContext(), EntryType.BBT, true);
        bbtView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBbt();
            }
        });
        symptomsView = new TrackerItemView(getContext(), EntryType.SYMPTOMS, true);
        symptomsView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSymptoms();
            }
        });
        sexView = new TrackerItemView(getContext(), EntryType.SEX, true);
        sexView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSex();
            }
        });
        weightView = new TrackerItemView(getContext(), EntryType.WEIGHT, true);
        weightView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeight();
            }
        });
        cervicalMucusView = new TrackerItemView(getContext(), EntryType.CERVICAL_MUCUS, true);
        cervicalMucusView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both edition checks run independently: the pro edition opens the editor, and the
                // lite edition shows the notice.
                if (AppEditions.isPro(getContext())) {
                    openCervicalMucus();
                }
                if (AppEditions.isLite(getContext())) {
                    showNotice();
                }
            }
        });
        moodView = new TrackerItemView(getContext(), EntryType.MOOD, true);
        moodView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMood();
            }
        });
        ovulationDateView = new TrackerItemView(getContext(), EntryType.OVULATION_DATE, true);
        ovulationDateView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same split as the cervical mucus tile: pro toggles the ovulation record
                // directly, and lite only shows the notice.
                if (AppEditions.isPro(getContext())) {
                    toggleOvulationDate();
                }
                if (AppEditions.isLite(getContext())) {
                    showNotice();
                }
            }
        });
        noteView = new TrackerItemView(getContext(), EntryType.NOTE, true);
        noteView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNote();
            }
        });
        ovulationTestView = new TrackerItemView(getContext(), EntryType.OVULATION_TEST, true);
        ovulationTestView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOvulationTest();
            }
        });
        pregnancyTestView = new TrackerItemView(getContext(), EntryType.PREGNANCY_TEST, true);
        pregnancyTestView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPregnancyTest();
            }
        });
        bloodPressureView = new TrackerItemView(getContext(), EntryType.BLOOD_PRESSURE, true);
        bloodPressureView.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBloodPressure();
            }
        });
        // Row 1 centres the start and end period tiles between two spacer layouts. Rows 2 and 3
        // hold three tiles each.
        ViewGroup row1 = createRow();
        container.addView(row1);
        row1.addView(createSpacerRow());
        row1.addView(startPeriodView);
        row1.addView(endPeriodView);
        row1.addView(createSpacerRow());
        ViewGroup row2 = createRow();
        container.addView(row2);
        row2.addView(bbtView);
        row2.addView(symptomsView);
        row2.addView(pillView);
        ViewGroup row3 = createRow();
        container.addView(row3);
        row3.addView(weightView);
        row3.addView(moodView);
        row3.addView(sexView);
        // In lite, a single empty row stands in for rows 4 and 5. The six pro tiles are never
        // attached there, although their listeners were already set.
        if (AppEditions.isPro(getContext())) {
            ViewGroup row4 = createRow();
            container.addView(row4);
            row4.addView(noteView);
            row4.addView(cervicalMucusView);
            row4.addView(ovulationDateView);
            ViewGroup row5 = createRow();
            container.addView(row5);
            row5.addView(ovulationTestView);
            row5.addView(pregnancyTestView);
            row5.addView(bloodPressureView);
        } else {
            container.addView(createRow());
        }
        // The first full draw happens here, once every view exists. onResume draws again
        // afterwards.
        refreshDisplay();
    }
}
