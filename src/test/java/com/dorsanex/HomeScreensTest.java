/*
 * Checks home-screen content reached from the launcher: the Today tab's assistant panel, the
 * charts' last-cycle statistic, the pregnancy week list and the inbox filled by the log server.
 * Each test writes its data through the model before launch. launch builds the main activity
 * visible, so its views get real sizes, then idles the main looper. collect and texts gather the
 * visible views of a type, or their texts, from a view tree, and the assertions search those
 * lists. The real spinner selection is switched on, as in AppStart, before any activity is built.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.adapter.StatsAdapter;
import app.cycle.CalendarDate;
import app.cycle.MemberLevel;
import app.cycle.PregnancyDateType;
import app.cycle.PregnancyPeriod;
import app.cycle.Settings2;
import app.cycle.StatType;
import app.cycle.UserProfile;
import app.format.AppUtils;
import app.format.ServerAddress;
import app.ui.ChartListFragment;
import inbox.BadgeCounter;

import server.LogServer;

/**
 * The Today tab's assistant panel, the charts' last-cycle statistic, the pregnancy week list and the
 * inbox, each reached from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    static {
        // The static block runs when the class loads, before any test method builds an activity.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final CalendarDate today = CalendarDate.today();

    private MainMDActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // visible attaches the window so views are measured and laid out; the card test relies on
        // nonzero widths and heights.
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, launcher).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A PLUS user with the assistant on and three recorded periods, no ovulation recorded. */
    private void assistantUserWithThreePeriods() {
        Screens.pastFirstRun();
        Settings2 settings = Screens.model().getSettings();
        settings.setAutomaticBackupEmail(true);
        Screens.model().saveSettings(settings, false);
        UserProfile profile = Screens.model().getProfile();
        profile.setMemberLevel(MemberLevel.PLUS);
        Screens.model().saveProfile(profile);
        // Periods 80, 50 and 20 days ago give two 30-day cycles. The last cycle therefore starts
        // 20 days ago, which the statistics test expects.
        for (int start : new int[]{-80, -50, -20}) {
            Screens.model().addPeriodStart(today.plusDays(start));
        }
    }

    /**
     * Searches depth-first and collects a view only when it is of the type and itself VISIBLE.
     * Children of hidden groups are still searched, unlike AppStart.printTexts.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static List<String> texts(View view) {
        List<View> views = new ArrayList<View>();
        collect(view, TextView.class, views);
        List<String> result = new ArrayList<String>();
        for (View v : views) {
            result.add(((TextView) v).getText().toString());
        }
        return result;
    }

    @Test
    public void assistantPanelShowsEveryCard() {
        assistantUserWithThreePeriods();
        ViewGroup panel = launch().findViewById(IdResources.iaLayout);

        // Every visible card must have been laid out with room, and exactly five cards are
        // expected for this user.
        int shown = 0;
        for (int i = 0; i < panel.getChildCount(); i++) {
            View card = panel.getChildAt(i);
            if (card.getVisibility() == View.VISIBLE) {
                shown++;
                assertTrue("card " + i + " has no room", card.getWidth() > 0 && card.getHeight() > 0);
            }
        }
        assertEquals(5, shown);
    }

    @Test
    public void threePeriodsWithoutOvulationGiveForecastsAndTheLastCycleStart() {
        assistantUserWithThreePeriods();
        MainMDActivity main = launch();

        String notEnough = app.getString(AppStrings.notEnoughDataText);
        List<String> panel = texts(main.findViewById(IdResources.iaLayout));
        // The panel's text list is the failure message, so a failed assertion shows what was on
        // screen.
        assertFalse(panel.toString(), panel.contains(notEnough));
        // This checks the joined string, so the label may sit inside a longer text.
        assertTrue(panel.toString(), panel.toString().contains(app.getString(AppStrings.periodProbabilityLabel)));

        ((TabLayout) main.findViewById(IdResources.tabLayout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(IdResources.viewPager);
        ChartListFragment charts = (ChartListFragment) ((MainPagerAdapter) pager.getAdapter()).getCachedFragment(2);
        charts.switchToStatistics();
        StatsAdapter stats = (StatsAdapter) ((ListView) charts.getView().findViewById(IdResources.list)).getAdapter();
        // Searches the rows for the last-cycle type. The return ends the test on success, and
        // falling out of the loop means the row was missing.
        for (int i = 0; i < stats.getCount(); i++) {
            if (stats.getItem(i) == StatType.FIRST_DAY_OF_LAST_CYCLE) {
                TextView value = stats.getView(i, null, null).findViewById(IdResources.statValue);
                // Expects the start 20 days ago, formatted as the app formats short dates.
                assertEquals(AppUtils.formatShortDate(app, today.plusDays(-20)), value.getText().toString());
                return;
            }
        }
        throw new AssertionError("no last-cycle row");
    }

    @Test
    public void theFertilityCardWeighsTheDaysAroundTheForecastPeak() {
        assistantUserWithThreePeriods();
        List<String> panel = texts(launch().findViewById(IdResources.iaLayout));

        String label = app.getString(AppStrings.fertilityProbabilityLabel) + ": ";
        // contains matches whole elements, so label and value must together be one TextView's full
        // text.
        assertTrue(panel.toString(), panel.contains(label + "8%"));
    }

    @Test
    public void pregnancyWeekListOpensOnTheCurrentWeek() throws Exception {
        Screens.pastFirstRun();
        // The pregnancy is dated from the last period 100 days ago and is 280 days long; index 0
        // is the only pregnancy.
        Screens.model().addPregnancy(today.plusDays(-100), 0);
        PregnancyPeriod dated = Screens.model().getPregnancyPeriods().get(0);
        dated.periodType = PregnancyDateType.LMP;
        dated.typeDate = today.plusDays(-100);
        dated.pregnancyLength = 280;
        Screens.model().updatePregnancyPeriod(0, dated);
        MainMDActivity main = launch();
        shadowOf(app).checkActivities(true);

        List<View> buttons = new ArrayList<View>();
        collect(main.findViewById(IdResources.iaLayout), Button.class, buttons);
        for (View button : buttons) {
            // Buttons are matched by the start of their text, so a more-button label with added
            // text still matches.
            if (((Button) button).getText().toString().startsWith(app.getString(AppStrings.moreButtonText))) {
                button.performClick();
            }
        }
        // The intent the more button started is used to build the week list as Android would start
        // it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        PregnancyWeekListActivity weeks = Robolectric.buildActivity(PregnancyWeekListActivity.class, opened).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        // 100 days after the last period is week 15: row 14.
        RecyclerView list = weeks.findViewById(IdResources.weekList);
        // The first visible row is the current week, so the list opened scrolled to it.
        assertEquals(14, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        View row = list.findViewHolderForAdapterPosition(14).itemView;
        // The current week's row is marked by this color as its container's background.
        int current = app.getColor(Colors.current_week_background);
        assertEquals(current, ((ColorDrawable) row.findViewById(Ids.week_container).getBackground()).getColor());
    }

    @Test
    public void theLogServersMessageFillsTheInboxAndOpens() throws Exception {
        LogServer server = LogServer.start(0);
        // The app reaches the log server through ServerAddress; the finally block resets it so
        // later tests never use a stopped server.
        ServerAddress.setBaseUrl(server.getBaseUrl());
        try {
            Screens.pastFirstRun();
            MainMDActivity main = launch();
            // Waits up to 100 times 50 ms, about five seconds, for the badge count to leave zero,
            // idling the main looper so results posted back are handled.
            for (int i = 0; i < 100 && BadgeCounter.getInstance(app).getCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly one unread message must arrive from the log server.
            assertEquals(1, BadgeCounter.getInstance(app).getUnreadCount());
            Toolbar toolbar = main.findViewById(IdResources.toolbar);
            assertTrue(toolbar.getMenu().findItem(IdResources.menuInbox).isVisible());
            boolean notification = false;
            // Scans every scheduled alarm for one whose PendingIntent carries the inbox-message
            // notification action.
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
                notification |= NotificationAction.INBOX_MESSAGE_NOTIFICATION.getAction(app).equals(shadowOf(alarm.operation).getSavedIntent().getAction());
            }
            assertTrue(notification);

            shadowOf(main).clickMenuItem(IdResources.menuInbox);
            InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView messages = inbox.findViewById(IdResources.messageList);
            assertEquals(1, messages.getAdapter().getCount());
            // A null view is passed with position 0, so the click handling must rely on the
            // position alone.
            messages.performItemClick(null, 0, 0);
            Intent open = shadowOf(inbox).getNextStartedActivity();
            // Opening the message starts the message-to-user action, carrying the message's title
            // and link as extras.
            assertEquals(NotificationAction.MESSAGE_TO_USER.getAction(app), open.getAction());
            assertEquals("Welcome", open.getStringExtra("title"));
            assertEquals("https://applog.example/message?id=welcome", open.getStringExtra("url"));
        } finally {
            ServerAddress.setBaseUrl(null);
            server.stop();
        }
    }
}
