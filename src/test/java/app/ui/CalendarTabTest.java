package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.cycle.CalendarDate;
import app.cycle.Settings2;
import app.cycle2.CalendarModel;
import app.format.AppUtils;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.MainApplication;
import com.dorsanex.MainMDActivity;
import com.dorsanex.MainPagerAdapter;
import com.dorsanex.view.MultiMonthView;
import com.dorsanex.view.OneDayView;
import com.dorsanex.view.TrackerItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The calendar tab as a user reaches it from the main screen, in landscape where the day panel
 * stands beside the week list: weeks, the year overview, the day panel with its checks, and the
 * day editors saving back to the model and the calendar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h480dp-land")
public class CalendarTabTest {

    private MainMDActivity activity;
    private CalendarModel model;
    private CalendarDate today;

    @Before
    public void startApp() {
        // Landscape mode (the day panel beside the week list) is off on a fresh install: turn it on.
        model = ((MainApplication) RuntimeEnvironment.getApplication()).getCalendarModel();
        Settings2 settings = model.getSettings();
        settings.setCloudSync(true);
        model.setSettings(settings, true);
        activity = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        today = CalendarDate.today();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CalendarContainerFragment openCalendarTab() {
        ViewPager pager = activity.findViewById(IdResources.viewPager);
        if (pager == null) {
            pager = activity.findViewById(IdResources.landscapeViewPager);
        }
        pager.setCurrentItem(1);
        idle();
        return (CalendarContainerFragment) ((MainPagerAdapter) pager.getAdapter()).getCachedFragment(1);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(820 * 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480 * 2, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 820 * 2, 480 * 2);
    }

    /** The visible day cell of the week list that shows the day, or null. */
    private OneDayView cellOf(CalendarContainerFragment calendar, CalendarDate day) {
        RecyclerView weeks = calendar.getView().findViewById(IdResources.weeksRecyclerView);
        layout(calendar.getView());
        idle();
        return (OneDayView) findByTag(weeks, day);
    }

    private static View findByTag(View view, Object tag) {
        if (view instanceof OneDayView && tag.equals(view.getTag()) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private DayDetailFragment dayPanel(CalendarContainerFragment calendar) {
        return (DayDetailFragment) calendar.getChildFragmentManager().findFragmentByTag("ONE_DAY_TAG");
    }

    /** Taps the day in the week list; the day panel beside it shows that day. */
    private DayDetailFragment tapDay(CalendarContainerFragment calendar, CalendarDate day) {
        OneDayView cell = cellOf(calendar, day);
        assertNotNull("no cell for " + day, cell);
        cell.performClick();
        idle();
        return dayPanel(calendar);
    }

    /** Taps the day panel's tile with the given label. */
    private void tapTile(DayDetailFragment panel, int labelId) {
        String label = activity.getString(labelId);
        TrackerItemView tile = findTile(panel.getView(), label);
        assertNotNull("no tile " + label, tile);
        tile.root.performClick();
        idle();
    }

    private static TrackerItemView findTile(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = (View) v.getParent()) {
                if (v instanceof TrackerItemView) {
                    return (TrackerItemView) v;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TrackerItemView found = findTile(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Fragment editor(String tag) {
        idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("editor " + tag + " not shown", fragment);
        return fragment;
    }

    // Job 1: the calendar tab shows the weeks around today, and a tapped day opens in the panel.
    @Test
    public void calendarTabShowsTodayAndTappedDayOpensInThePanel() {
        CalendarContainerFragment calendar = openCalendarTab();
        DayDetailFragment panel = tapDay(calendar, today);
        TextView dateLabel = panel.getView().findViewById(IdResources.dateLabelView);
        assertEquals(AppUtils.formatDateSlashed(activity, today), dateLabel.getText().toString());
    }

    // Job 1: the month title opens the date picker; the picked day opens in the list and the panel.
    @Test
    public void datePickerOpensThePickedDay() {
        CalendarContainerFragment calendar = openCalendarTab();
        calendar.getView().findViewById(IdResources.monthTitle).performClick();
        idle();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        CalendarDate day = today.plusDays(-60);
        picker.updateDate(day.getYear(), day.getMonth(), day.getDay());
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TextView dateLabel = dayPanel(calendar).getView().findViewById(IdResources.dateLabelView);
        assertEquals(AppUtils.formatDateSlashed(activity, day), dateLabel.getText().toString());
        assertNotNull(cellOf(calendar, day));
    }

    // Job 2: the year overview lists quarters; tapping a month goes back to the weeks of it.
    @Test
    public void yearOverviewMonthTapShowsThatMonth() {
        CalendarContainerFragment calendar = openCalendarTab();
        activity.openCalendarDay(today);
        idle();
        Fragment pager = calendar.getChildFragmentManager().findFragmentByTag("MULTI_YEAR_TAG");
        assertNotNull(pager);
        layout(calendar.getView());
        idle();
        MultiMonthView month = findMonth(pager.getView());
        assertNotNull(month);
        month.performClick();
        idle();
        assertNotNull(cellOf(calendar, month.getMonthFirstDay()));
    }

    private static MultiMonthView findMonth(View view) {
        if (view instanceof MultiMonthView && view.getVisibility() == View.VISIBLE) {
            return (MultiMonthView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MultiMonthView found = findMonth(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Job 3: the start tile marks today as a period start, in the model and on the panel.
    @Test
    public void startTileMarksPeriodStart() {
        CalendarContainerFragment calendar = openCalendarTab();
        DayDetailFragment panel = tapDay(calendar, today);
        tapTile(panel, AppStrings.start_period);
        assertTrue(model.isPeriodStart(today));
        // A second tap on a start removes it.
        tapTile(panel, AppStrings.start_period);
        assertFalse(model.isPeriodStart(today));
    }

    // Job 3: a start whose period would cover a recorded ovulation lists it and asks first;
    // "cancel" stores the start alone.
    @Test
    public void startOverARecordedOvulationAsksFirst() {
        model.addOvulation(today.plusDays(1));
        CalendarContainerFragment calendar = openCalendarTab();
        DayDetailFragment panel = tapDay(calendar, today);
        tapTile(panel, AppStrings.start_period);
        assertFalse(model.isPeriodStart(today));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(model.isPeriodStart(today));
    }

    // Job 3: the end tile ends the period that started before on the tapped day.
    @Test
    public void endTileEndsThePeriodOnTheDay() {
        model.addPeriodStartRecord(today.plusDays(-6));
        CalendarContainerFragment calendar = openCalendarTab();
        calendar.refreshAll();
        DayDetailFragment panel = tapDay(calendar, today);
        tapTile(panel, AppStrings.end_period);
        assertTrue(model.isPeriodEnd(today));
    }

    // Job 3: with an open pregnancy, a new start first asks to end the pregnancy the day before.
    @Test
    public void startDuringOpenPregnancyEndsItAfterConfirming() throws Exception {
        model.addPregnancy(today.plusDays(-100), 0);
        CalendarContainerFragment calendar = openCalendarTab();
        DayDetailFragment panel = tapDay(calendar, today);
        tapTile(panel, AppStrings.start_period);
        assertFalse(model.isPeriodStart(today));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(model.isPeriodStart(today));
        assertFalse(model.hasOpenPregnancyPeriod());
    }

    // Job 3: in the free edition, a start that reaches the cycle limit is stored and the
    // reminder notice about the limit is shown.
    @Test
    public void startAtTheFreeCycleLimitShowsTheNotice() {
        for (int start : new int[]{-90, -60, -30}) {
            model.addPeriodStartRecord(today.plusDays(start));
        }
        CalendarContainerFragment calendar = openCalendarTab();
        calendar.refreshAll();
        DayDetailFragment panel = tapDay(calendar, today);
        tapTile(panel, AppStrings.start_period);
        assertTrue(model.isPeriodStart(today));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(IdResources.confirmCheckBox));
    }

    // Job 3/5: a start in the future is only stored after the user confirms it.
    @Test
    public void futureStartAsksFirst() {
        CalendarContainerFragment calendar = openCalendarTab();
        CalendarDate tomorrow = today.plusDays(1);
        DayDetailFragment panel = tapDay(calendar, tomorrow);
        tapTile(panel, AppStrings.start_period);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(model.isPeriodStart(tomorrow));
    }

    // Job 3/5: a start on a day inside a running period is refused with the period error.
    @Test
    public void startInsideAPeriodIsRefused() {
        CalendarDate start = today.plusDays(-2);
        model.addPeriodStartRecord(start);
        CalendarContainerFragment calendar = openCalendarTab();
        calendar.refreshAll();
        DayDetailFragment panel = tapDay(calendar, today);
        tapTile(panel, AppStrings.start_period);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(model.isPeriodStart(today));
        assertTrue(model.isPeriodStart(start));
    }

    // Job 4: the BBT editor saves one step up from the default and closes; the cell shows it.
    // Real text metrics: with the stand-in ones the note cannot fit the small cell, and the cell's
    // flow layout hides what does not fit.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void temperatureEditorSavesToModelAndCalendar() {
        CalendarContainerFragment calendar = openCalendarTab();
        DayDetailFragment panel = tapDay(calendar, today);
        tapTile(panel, AppStrings.bbt);
        Fragment bbt = editor("BMT_TAG");
        bbt.getView().findViewById(IdResources.plusOne).performClick();
        shadowOf(activity).clickMenuItem(IdResources.save);
        idle();
        assertTrue(model.hasTemperature(today));
        OneDayView cell = cellOf(calendar, today);
        TextView note = cell.findViewById(IdResources.topNote);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals(model.getTemperature(today).formatWithSymbol(true), note.getText().toString());
    }

    // Job 4: the pill editor the panel opens stores the tapped pill.
    @Test
    public void pillEditorSavesTheTappedPill() {
        CalendarContainerFragment calendar = openCalendarTab();
        DayDetailFragment panel = tapDay(calendar, today);
        tapTile(panel, AppStrings.pill);
        Fragment pills = editor("PILL_TAG");
        android.widget.ListView list = pills.getView().findViewById(IdResources.moodList);
        layout(pills.getView());
        int position = 0;
        while (!(list.getAdapter().getItem(position) instanceof app.cycle.TrackingItem)) {
            position++;
        }
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(activity).clickMenuItem(IdResources.save);
        idle();
        assertTrue(model.hasPills(today));
    }

    // Job 4: the mood editor stores the tapped mood.
    @Test
    public void moodEditorSavesTheTappedMood() {
        CalendarContainerFragment calendar = openCalendarTab();
        DayDetailFragment panel = tapDay(calendar, today);
        tapTile(panel, AppStrings.mood);
        Fragment moods = editor("MOOD_TAG");
        android.widget.ListView list = moods.getView().findViewById(IdResources.moodList);
        layout(moods.getView());
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(activity).clickMenuItem(IdResources.save);
        idle();
        assertTrue(model.hasMood(today));
    }

    // Job 5: the symptoms editor saved with no level set, and the sex editor saved with a count
    // of zero and nothing else, store nothing.
    @Test
    public void editorsSavedEmptyStoreNothing() {
        CalendarContainerFragment calendar = openCalendarTab();
        DayDetailFragment panel = tapDay(calendar, today);
        tapTile(panel, AppStrings.symptoms);
        editor("SYMPTOM_TAG");
        shadowOf(activity).clickMenuItem(IdResources.action_save);
        idle();
        assertFalse(model.hasCycleRecord(today));
        tapTile(dayPanel(calendar), AppStrings.sex);
        Fragment sex = editor("SEX_TAG");
        // A new record starts at a count of one; turned down to zero, nothing is left to store.
        ((com.proactiveapp.decimalpicker.DecimalPicker) sex.getView().findViewById(IdResources.hours_picker)).setValue(0);
        shadowOf(activity).clickMenuItem(IdResources.action_save);
        idle();
        assertFalse(model.hasSexRecord(today));
    }
}
