package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.cycle.CalendarDate;
import app.cycle.Mood;
import app.cycle.MucusFeature;
import app.cycle.MucusSelection;
import app.cycle.Settings2;
import app.cycle.TestResult;
import app.cycle.TestResult2;
import app.cycle.TrackingItem;
import app.cycle2.CalendarModel;
import app.format.AppUtils;

import com.dorsanex.AppStrings;
import com.dorsanex.CalendarDayActivity;
import com.dorsanex.IdResources;
import com.dorsanex.MainApplication;
import com.dorsanex.MainMDActivity;
import com.dorsanex.MainPagerAdapter;
import com.dorsanex.view.BarView;
import com.dorsanex.view.MultiMonthView;
import com.dorsanex.view.OneDayView;
import com.dorsanex.view.TrackerItemView;
import com.proactiveapp.decimalpicker.DecimalPicker;

import java.lang.reflect.Method;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The calendar tab as a user reaches it from the main screen, in landscape where the day panel
 * stands beside the week list: weeks, the year overview, the day panel with its checks, and the
 * day editors saving back to the model and the calendar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h480dp-land")
public class CalendarTabTest {

    private ActivityController<MainMDActivity> controller;
    private MainMDActivity activity;
    private CalendarModel model;
    private CalendarDate today;

    @Before
    public void startApp() {
        // Landscape mode (the day panel beside the week list) is off on a fresh install: turn it on.
        model = ((MainApplication) RuntimeEnvironment.getApplication()).getCalendarModel();
        Settings2 settings = model.getSettings();
        settings.setLandscapeMode(true);
        model.setSettings(settings, true);
        controller = Robolectric.buildActivity(MainMDActivity.class).setup();
        activity = controller.get();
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
        return (OneDayView) find(weeks, v -> v instanceof OneDayView && day.equals(v.getTag())
                && v.getVisibility() == View.VISIBLE);
    }

    /** The first view in the tree under the given one, itself included, that matches. */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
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
        TrackerItemView tile = (TrackerItemView) find(panel.getView(), v -> v instanceof TrackerItemView
                && find(v, t -> t instanceof TextView && label.contentEquals(((TextView) t).getText())) != null);
        assertNotNull("no tile " + label, tile);
        tile.root.performClick();
        idle();
    }

    private Fragment editor(String tag) {
        idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("editor " + tag + " not shown", fragment);
        return fragment;
    }

    /**
     * Opens an editor of the Pro panel (the free build leaves its tile off) on today, the way the
     * panel does: the main activity's showFragment with the panel's tag.
     */
    private View openProEditor(Fragment fragment, String tag) {
        tapDay(openCalendarTab(), today);
        activity.showFragment(fragment, tag);
        return editor(tag).getView();
    }

    /** Saves with the editor's save item: the editor closes back to the calendar and its panel. */
    private void saveAndClose(int saveItem, String tag) {
        shadowOf(activity).clickMenuItem(saveItem);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(tag));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    // Job 1: the calendar tab shows the weeks around today, and a tapped day opens in the panel.
    @Test
    public void calendarTabShowsTodayAndTappedDayOpensInThePanel() {
        CalendarContainerFragment calendar = openCalendarTab();
        DayDetailFragment panel = tapDay(calendar, today);
        TextView dateLabel = panel.getView().findViewById(IdResources.dateLabelView);
        assertEquals(AppUtils.formatDateSlashed(activity, today), dateLabel.getText().toString());
    }

    // Job 1 on a phone: a tapped day opens the day screen; a save there shows on its panel at
    // once and answers RESULT_OK; Back closes it, and the calendar shows the saved value.
    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAPhoneATappedDayOpensTheDayScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        CalendarContainerFragment calendar = openCalendarTab();
        cellOf(calendar, today).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1005, started.requestCode);
        CalendarDayActivity day = Robolectric.buildActivity(CalendarDayActivity.class, started.intent).setup().get();
        DayDetailFragment panel = (DayDetailFragment) day.getSupportFragmentManager().findFragmentByTag("ONE_DAY_TAG");
        tapTile(panel, AppStrings.bbt);
        ((View) day.getSupportFragmentManager().findFragmentByTag("BMT_TAG").getView().findViewById(IdResources.plusOne)).performClick();
        shadowOf(day).clickMenuItem(IdResources.save);
        idle();
        String saved = model.getTemperature(today).formatWithSymbol(true);
        assertNotNull(find(panel.getView(), v -> v instanceof TextView && saved.contentEquals(((TextView) v).getText())));
        assertEquals(Activity.RESULT_OK, shadowOf(day).getResultCode());
        day.onBackPressed();
        assertTrue(day.isFinishing());
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(saved, ((TextView) cellOf(calendar, today).findViewById(IdResources.topNote)).getText().toString());
    }

    // Job 1: landscape mode off (a fresh install) leaves the panel out of the calendar tab, which
    // then opens and refreshes.
    @Test
    public void withLandscapeModeOffTheCalendarTabOpensWithoutThePanel() {
        Settings2 settings = model.getSettings();
        settings.setLandscapeMode(false);
        model.setSettings(settings, true);
        activity = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        CalendarContainerFragment calendar = openCalendarTab();
        activity.refreshTabContent();
        assertNull(dayPanel(calendar));
    }

    // Job 1: a day with two symptoms and a pill opens in the panel with the symptoms' level bars.
    @Test
    public void dayWithSymptomsShowsThem() {
        model.addRecord(today, TrackingItem.symptoms[0], 2);
        model.addRecord(today, TrackingItem.symptoms[1], 1);
        model.addRecord(today, TrackingItem.pills[0], 1);
        DayDetailFragment panel = tapDay(openCalendarTab(), today);
        ViewGroup icons = panel.getView().findViewById(IdResources.iconContainer);
        int bars = 0;
        for (int i = 0; i < icons.getChildCount(); i++) {
            if (find(icons.getChildAt(i), v -> v instanceof BarView) != null) {
                bars++;
            }
        }
        assertEquals(2, bars);
    }

    // Job 1: no cell of the weeks shown carries the count badge.
    @Test
    public void weekCellsShowNoBadge() {
        CalendarContainerFragment calendar = openCalendarTab();
        CalendarDate first = CalendarDate.ofZeroBasedMonth(today.getYear(), today.getMonth(), 1);
        assertEquals(View.GONE, cellOf(calendar, first).findViewById(IdResources.count).getVisibility());
    }

    // Job 2: the header's Year switch opens the year overview, which lists quarters; tapping a
    // month goes back to the weeks of it.
    @Test
    public void yearOverviewMonthTapShowsThatMonth() {
        CalendarContainerFragment calendar = openCalendarTab();
        TextView yearSwitch = calendar.getView().findViewById(IdResources.monthTitle);
        assertEquals(activity.getString(AppStrings.year), yearSwitch.getText().toString());
        yearSwitch.performClick();
        idle();
        Fragment pager = calendar.getChildFragmentManager().findFragmentByTag("MULTI_YEAR_TAG");
        assertNotNull(pager);
        layout(calendar.getView());
        idle();
        MultiMonthView month = (MultiMonthView) find(pager.getView(),
                v -> v instanceof MultiMonthView && v.getVisibility() == View.VISIBLE);
        assertNotNull(month);
        month.performClick();
        idle();
        assertNotNull(cellOf(calendar, month.getMonthFirstDay()));
    }

    // Job 2: with the weeks scrolled up near the start of the list, a day in the week just above
    // the top row, shown the way a year-overview month tap shows its month (onDayAction), comes
    // into view and the list is not left loading: no progress bar, and it still scrolls.
    @Test
    public void dayJustAboveTheTopRowIsShownAndTheWeeksStillScroll() {
        CalendarContainerFragment calendar = openCalendarTab();
        RecyclerView weeks = calendar.getView().findViewById(IdResources.weeksRecyclerView);
        weeks.scrollToPosition(1);
        layout(calendar.getView());
        idle();
        View topRow = weeks.getLayoutManager().findViewByPosition(1);
        CalendarDate above = ((CalendarDate) find(topRow, v -> v instanceof OneDayView
                && v.getTag() instanceof CalendarDate).getTag()).plusDays(-7);
        activity.onDayAction(above);
        idle();
        View progress = calendar.getChildFragmentManager().findFragmentByTag("MULTI_ONE_MONTH_TAG")
                .getView().findViewById(IdResources.progressBar);
        assertFalse("progress bar left showing", progress.getVisibility() == View.VISIBLE);
        assertTrue("weeks no longer scroll", weeks.getLayoutManager().canScrollVertically());
        assertNotNull("no cell for " + above, cellOf(calendar, above));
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

    /** Taps the tile of a list editor (moods, pills), then the editor's first row of the kind, and saves. */
    private void saveFirstRow(int tileLabel, String tag, Class<?> rowType) {
        tapTile(tapDay(openCalendarTab(), today), tileLabel);
        View editor = editor(tag).getView();
        ListView list = editor.findViewById(IdResources.moodList);
        layout(editor);
        int position = 0;
        while (!rowType.isInstance(list.getAdapter().getItem(position))) {
            position++;
        }
        list.performItemClick(list.getChildAt(position), position, position);
        saveAndClose(IdResources.save, tag);
    }

    // Job 4: the pill editor the panel opens stores the tapped pill.
    @Test
    public void pillEditorSavesTheTappedPill() {
        saveFirstRow(AppStrings.pill, "PILL_TAG", TrackingItem.class);
        assertTrue(model.hasPills(today));
    }

    // Job 4: the mood editor stores the tapped mood.
    @Test
    public void moodEditorSavesTheTappedMood() {
        saveFirstRow(AppStrings.mood, "MOOD_TAG", Mood.class);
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
        ((DecimalPicker) sex.getView().findViewById(IdResources.hours_picker)).setValue(0);
        shadowOf(activity).clickMenuItem(IdResources.action_save);
        idle();
        assertFalse(model.hasSexRecord(today));
    }

    // Job 3 (Pro panel): the ovulation tile marks the tapped day, on another day of the cycle
    // moves the mark there, and on the marked day takes it off. The free build leaves the tile off,
    // so the test runs what a tap runs.
    @Test
    public void ovulationTileSetsAndMovesTheOvulation() throws Exception {
        model.addPeriodStartRecord(today.plusDays(-20));
        CalendarContainerFragment calendar = openCalendarTab();
        calendar.refreshAll();
        Method toggle = DayDetailFragment.class.getDeclaredMethod("toggleOvulationDate");
        toggle.setAccessible(true);
        toggle.invoke(tapDay(calendar, today.plusDays(-1)));
        assertTrue(model.hasOvulation(today.plusDays(-1)));
        toggle.invoke(tapDay(calendar, today));
        assertTrue(model.hasOvulation(today));
        assertFalse(model.hasOvulation(today.plusDays(-1)));
        toggle.invoke(tapDay(calendar, today));
        assertFalse(model.hasOvulation(today));
    }

    // Job 4 (Pro panel): the cervical mucus editor stores the tapped sign.
    @Test
    public void cervicalMucusEditorSavesTheTappedSign() {
        CervicalMucusFragment mucus = new CervicalMucusFragment();
        mucus.setDay(today);
        View sign = find(openProEditor(mucus, "CERVICAL_TAG"), v -> v.getTag() instanceof MucusFeature);
        sign.performClick();
        saveAndClose(IdResources.action_save, "CERVICAL_TAG");
        assertTrue(model.getCervicalMucusValue(today).isSelected((MucusFeature) sign.getTag()));
    }

    // Job 4 (Pro panel): the ovulation test editor stores the checked result.
    @Test
    public void ovulationTestEditorSavesTheResult() {
        TestResultFragment test = new TestResultFragment();
        test.setEntry(today);
        openProEditor(test, "OVULATION_TEST_TAG").findViewById(IdResources.uncertain_radio).performClick();
        saveAndClose(IdResources.action_save_result, "OVULATION_TEST_TAG");
        assertEquals(TestResult2.UNCERTAIN, model.getOvulationTestResult(today));
    }

    // Job 4 (Pro panel): the pregnancy test editor shows and stores the day's pregnancy test, and
    // leaves its ovulation test alone.
    @Test
    public void pregnancyTestEditorSavesTheResult() {
        model.addOvulationTest(today, TestResult2.POSITIVE, 0);
        PregnancyTestResultFragment test = new PregnancyTestResultFragment();
        test.setEntry(today);
        View editor = openProEditor(test, "PREGNANCY_TEST_TAG");
        assertFalse(((RadioButton) editor.findViewById(IdResources.positive_radio)).isChecked());
        editor.findViewById(IdResources.negative_radio).performClick();
        saveAndClose(IdResources.action_save_result, "PREGNANCY_TEST_TAG");
        assertEquals(TestResult.NEGATIVE, model.getPregnancyTestResult(today));
        assertEquals(TestResult2.POSITIVE, model.getOvulationTestResult(today));
    }

    // Job 4 (Pro panel): the blood pressure editor stores its three picked values in order.
    @Test
    public void bloodPressureEditorSavesThePickedValues() {
        ValueEditorFragment pressure = new ValueEditorFragment();
        pressure.setEntry(today);
        View editor = openProEditor(pressure, "BLOOD_PRESSURE_TAG");
        ((DecimalPicker) editor.findViewById(IdResources.firstValuePicker)).setValue(120);
        ((DecimalPicker) editor.findViewById(IdResources.secondValuePicker)).setValue(80);
        ((DecimalPicker) editor.findViewById(IdResources.thirdValuePicker)).setValue(65);
        saveAndClose(IdResources.save, "BLOOD_PRESSURE_TAG");
        assertEquals("120/80/65", model.getBloodPressure(today).format());
    }

    // Job 5 (Pro panel): the mucus editor does not store an empty selection; clearing the day's
    // only sign and saving removes the entry.
    @Test
    public void cervicalMucusEditorClearedStoresNothing() {
        MucusSelection stored = new MucusSelection();
        stored.select(MucusFeature.values()[0]);
        model.addCervicalMucus(today, stored);
        CervicalMucusFragment mucus = new CervicalMucusFragment();
        mucus.setDay(today);
        find(openProEditor(mucus, "CERVICAL_TAG"), v -> MucusFeature.values()[0].equals(v.getTag())).performClick();
        saveAndClose(IdResources.action_save, "CERVICAL_TAG");
        assertFalse(model.hasCervicalMucus(today));
    }
}
