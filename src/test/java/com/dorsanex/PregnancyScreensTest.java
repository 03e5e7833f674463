/*
 * Drives the pregnancy and menopause screens under Robolectric. Each activity is built from the
 * intent its caller started, and its result is handed back with receiveResult, so the calling
 * screen handles it in onActivityResult as on a device. Every check reads the outcome through the
 * shared model(), so setup writes such as addPregnancy, addPeriodStart or saveProfile must come
 * before the activity is built. The row and pickDate helpers lay out a list row and complete a
 * date pick. They need a screen that is already set up, and pickDate needs a click that has just
 * started a date input screen.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static com.dorsanex.Screens.clickPositive;
import static com.dorsanex.Screens.find;
import static com.dorsanex.Screens.launch;
import static com.dorsanex.Screens.model;
import static com.dorsanex.Screens.next;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import app.cycle.CalendarDate;
import app.cycle.PregnancyDateType;
import app.cycle.MemberLevel;
import app.cycle.PregnancyPeriod;
import app.cycle.SettingsItem2;
import com.dorsanex.view.TrackerItemView;

import server.AccountServerRule;
import app.cycle.TrackingMode;
import app.cycle.UserProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pregnancy list and its dating screen, as the settings list (PREGNANCY_LIST) and the
 * assistant panel (PREGNANCY_PERIOD_EDIT) open them: the dating confirmed there is saved to the
 * period. Standard mode leaves the menopause mode. From the launcher: the pregnancy mode adds a
 * pregnancy, the menopause mode switches on and off.
 */
@RunWith(RobolectricTestRunner.class)
public class PregnancyScreensTest {

    /** Server calls of the main screen answer at once from the stand-in on 127.0.0.1. */
    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Test
    public void datingFromTheAssistantPanelIsSavedToThePeriod() throws Exception {
        // A pregnancy that began 30 days ago with length 280 still covers today, so
        // indexOfPregnancyPeriod(today) finds it and the extras below point at it.
        model().addPregnancy(CalendarDate.today().plusDays(-30), 280);
        int index = model().indexOfPregnancyPeriod(CalendarDate.today());
        // With open_period_type set, the list screen starts the dating screen for that index at
        // once, as the assertion below checks.
        Intent intent = new Intent(NotificationAction.PREGNANCY_PERIOD_EDIT.getAction(RuntimeEnvironment.getApplication()))
                .putExtra("open_period_type", true).putExtra("index", index);
        PregnancyListActivity activity = Robolectric.buildActivity(PregnancyListActivity.class, intent).setup().get();

        // getNextStartedActivity takes the intent off the queue. It is kept as dating because
        // receiveResult at the end must be given this same request.
        Intent dating = shadowOf(activity).getNextStartedActivity();
        assertEquals(PregnancyPeriodTypeActivity.class.getName(), dating.getComponent().getClassName());

        // the dating screen: due date picked, then the length, through the app's input screens
        PregnancyPeriodTypeActivity screen = Robolectric.buildActivity(PregnancyPeriodTypeActivity.class, dating).setup().get();
        CalendarDate due = CalendarDate.today().plusDays(200);
        // Row 3 is the due-date row. Clicking it starts a DATE_INPUT request, which is picked up
        // next.
        row(screen.findViewById(IdResources.periodTypeList), 3).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotificationAction.DATE_INPUT.getAction(RuntimeEnvironment.getApplication()), pick.getAction());
        SettingsHostActivity input = Robolectric.buildActivity(SettingsHostActivity.class, new Intent(pick)).setup().get();
        // The input screen answers with the tag the dating screen put on its request, as the real
        // input screen would return it.
        input.onDaySelected(due, pick.getStringExtra(GenericAppCompatActivity.EXTRA_INPUT_TAG));
        // Passes the input screen's result code and intent into the dating screen's
        // onActivityResult for this request, which fills the due date.
        shadowOf(screen).receiveResult(pick, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        // Row 6 takes the pregnancy length in days, entered here as 266 through the decimal input
        // screen.
        row(screen.findViewById(IdResources.periodTypeList), 6).performClick();
        pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotificationAction.DECIMAL_VALUE_INPUT.getAction(RuntimeEnvironment.getApplication()), pick.getAction());
        input = Robolectric.buildActivity(SettingsHostActivity.class, new Intent(pick)).setup().get();
        input.onDecimalValueInput(266, pick.getStringExtra(GenericAppCompatActivity.EXTRA_INPUT_TAG));
        shadowOf(screen).receiveResult(pick, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        // Confirming finishes the dating screen with its result. The list screen only saves once
        // that result is passed to it below.
        shadowOf(screen).clickMenuItem(IdResources.confirmItem);
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(dating, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // Reads the period back at the same index. It should now hold DUE_DATE, the picked day and
        // 266, and the list screen should finish.
        PregnancyPeriod period = model().getPregnancyPeriods().get(index);
        assertEquals(PregnancyDateType.DUE_DATE, period.periodType);
        assertEquals(due, period.typeDate);
        assertEquals(266, period.pregnancyLength);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pregnancyModeAddsADatedPregnancyFromTodayThatAPeriodEnds() throws Exception {
        // launch() opens the main screen, and next() builds whatever activity the given screen
        // started last.
        MainMDActivity main = launch();
        main.accept(SettingsItem2.PREGNANCY_LIST);
        PregnancyListActivity list = next(main);
        // no open pregnancy: the dating screen of a new one opens at once
        Intent started = shadowOf(list).peekNextStartedActivity();
        PregnancyPeriodTypeActivity dating = next(list);
        // The LMP is 20 days back. Row 2 is the LMP row, and pickDate completes the date input it
        // opens.
        CalendarDate lmp = CalendarDate.today().plusDays(-20);
        row(dating.findViewById(IdResources.periodTypeList), 2).performClick();
        pickDate(dating, lmp);
        shadowOf(dating).clickMenuItem(IdResources.confirmItem);
        shadowOf(list).receiveResult(started, shadowOf(dating).getResultCode(), shadowOf(dating).getResultIntent());

        PregnancyPeriod period = model().getLatestPregnancy();
        // The pregnancy starts on the day it was added, today, not on the LMP. The LMP is stored
        // only as typeDate.
        assertEquals(CalendarDate.today(), period.getStartDate());
        assertEquals(PregnancyDateType.LMP, period.periodType);
        assertEquals(lmp, period.typeDate);
        assertEquals(1, ((ListView) list.findViewById(IdResources.pregnancyList)).getAdapter().getCount());
        assertTrue(model().hasOpenPregnancyPeriod());

        // a period start on the day panel ends it the day before, once both questions are confirmed
        CalendarDate start = CalendarDate.today().plusDays(30);
        // A day 30 days ahead opens the day panel from the main screen.
        main.onDaySelected(start);
        CalendarDayActivity day = next(main);
        String label = main.getString(AppStrings.start_period);
        // Searches the ONE_DAY_TAG fragment's views for the TrackerItemView whose text equals the
        // start_period label.
        View tile = find(day.getSupportFragmentManager().findFragmentByTag("ONE_DAY_TAG").getView(), v -> v instanceof TrackerItemView
                && find(v, t -> t instanceof TextView && label.contentEquals(((TextView) t).getText())) != null);
        ((TrackerItemView) tile).root.performClick();
        // Two positive buttons answer the two questions. Only then is the period start recorded
        // and the pregnancy closed.
        clickPositive();
        clickPositive();
        assertTrue(model().isPeriodStart(start));
        // For example, a start 30 days ahead ends the pregnancy 29 days ahead.
        assertEquals(start.plusDays(-1), model().getLatestPregnancy().getEndDate());
    }

    @Test
    public void menopauseModeIsSwitchedOnFromADateAndBack() throws Exception {
        // A period start 90 days ago gives the model a forecast, which the assertion checks before
        // menopause mode removes it.
        model().addPeriodStart(CalendarDate.today().plusDays(-90));
        MainMDActivity main = launch();
        assertNotNull(model().getForecastStart());
        main.accept(SettingsItem2.MENOPAUSE_MODE);
        MenopauseModeActivity screen = next(main);
        RecyclerView rows = screen.findViewById(IdResources.itemList);
        // Row 2 holds the mode switch. Turning it on adds the date row at position 5.
        row(rows, 2).findViewById(IdResources.settingsSwitch).performClick();
        // with the switch on, the date row (position 5) appears
        CalendarDate lastPeriod = CalendarDate.today().plusDays(-90);
        row(rows, 5).performClick();
        pickDate(screen, lastPeriod);
        // Navigating up leaves the screen. The checks after it show that the mode and date are
        // saved by then.
        screen.onSupportNavigateUp();
        assertTrue(model().isMenopause());
        assertEquals(lastPeriod, model().getMenopauseDate());
        // the forecast stops, as the screen's intro says
        assertNull(model().getForecastStart());
        assertNull(model().getOvulationDay());

        // Reopening the screen shows the switch still checked. Turning it off and leaving returns
        // to TRACKING, clears the date and brings the forecast back.
        main.accept(SettingsItem2.MENOPAUSE_MODE);
        screen = next(main);
        SwitchCompat toggle = row(screen.findViewById(IdResources.itemList), 2).findViewById(IdResources.settingsSwitch);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        screen.onSupportNavigateUp();
        assertFalse(model().isMenopause());
        assertEquals(TrackingMode.TRACKING, model().getProfile().getApplicationMode());
        assertNull(model().getMenopauseDate());
        assertNotNull(model().getForecastStart());
    }

    /** Picks the day on the date input screen that the screen opened, and hands the result back. */
    private static void pickDate(android.app.Activity screen, CalendarDate day) throws Exception {
        // peek keeps the request on the queue so next(screen) can build the input screen from it.
        // The same request is then matched in receiveResult.
        Intent pick = shadowOf(screen).peekNextStartedActivity();
        SettingsHostActivity input = next(screen);
        input.onDaySelected(day, pick.getStringExtra(GenericAppCompatActivity.EXTRA_INPUT_TAG));
        shadowOf(screen).receiveResult(pick, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    /** The row at position of a screen's list, laid out as on a phone. */
    private static View row(RecyclerView rows, int position) {
        // Runs pending main-looper work so the adapter's latest items are posted before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Measures and lays out the list at 1080 by 4000 pixels. Rows bind only through layout,
        // and findViewHolderForAdapterPosition returns null for a row that was not laid out, so a
        // position beyond that height would fail with a NullPointerException on itemView.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theListShowsEveryPregnancy() throws Exception {
        // A pregnancy 400 days back with length 270 has ended. The list must still count it with
        // every other stored period.
        model().addPregnancy(CalendarDate.today().plusDays(-400), 270);
        Intent intent = new Intent(NotificationAction.PREGNANCY_LIST.getAction(RuntimeEnvironment.getApplication()));
        PregnancyListActivity activity = Robolectric.buildActivity(PregnancyListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(IdResources.pregnancyList);
        assertEquals(model().getPregnancyPeriods().size(), list.getAdapter().getCount());
    }

    @Test
    public void standardModeLeavesMenopauseModeAndResetsTheForecasts() throws Exception {
        // Puts the profile in MENOPAUSE mode with STANDARD period forecasts before the screen
        // reads it.
        UserProfile profile = model().getProfile();
        profile.setApplicationMode(TrackingMode.MENOPAUSE);
        profile.setPeriodForecast(MemberLevel.STANDARD);
        model().saveProfile(profile);
        // A pregnancy 600 days back has ended, so it does not lock the switch. The last assertion
        // checks that leaving menopause mode keeps it.
        model().addPregnancy(CalendarDate.today().plusDays(-600), 280);
        StandardModeActivity screen = Robolectric.buildActivity(StandardModeActivity.class,
                new Intent(NotificationAction.STANDARD_MODE.getAction(RuntimeEnvironment.getApplication()))).setup().get();
        SwitchCompat toggle = ((SwitchCompat) row(screen.findViewById(IdResources.itemList), 2).findViewById(IdResources.settingsSwitch));
        // The switch starts off because the mode is MENOPAUSE. Clicking it and leaving switches to
        // TRACKING with both forecasts raised to ADVANCED.
        assertFalse(toggle.isChecked());
        toggle.performClick();
        screen.onSupportNavigateUp();

        assertTrue(screen.isFinishing());
        assertEquals(TrackingMode.TRACKING, model().getProfile().getApplicationMode());
        assertEquals(MemberLevel.ADVANCED, model().getProfile().getPeriodForecast());
        assertEquals(MemberLevel.ADVANCED, model().getProfile().getFertilityForecast());
        assertEquals("a past pregnancy stays", 1, model().getPregnancyPeriods().size());
    }

    @Test
    public void anOpenPregnancyKeepsTheStandardModeSwitchLocked() throws Exception {
        // A pregnancy from 30 days ago is still open, so the row 2 switch is disabled and the list
        // holds 4 items.
        model().addPregnancy(CalendarDate.today().plusDays(-30), 280);
        StandardModeActivity screen = Robolectric.buildActivity(StandardModeActivity.class,
                new Intent(NotificationAction.STANDARD_MODE.getAction(RuntimeEnvironment.getApplication()))).setup().get();
        assertFalse(((SwitchCompat) row(screen.findViewById(IdResources.itemList), 2).findViewById(IdResources.settingsSwitch)).isEnabled());
        assertEquals(4, ((RecyclerView) screen.findViewById(IdResources.itemList)).getAdapter().getItemCount());
    }
}
