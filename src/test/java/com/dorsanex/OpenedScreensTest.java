/*
 * Opens screens from the main screen as a user would and checks what each one stores in the model
 * or the preferences. setUp prepares state through Screens and makes unresolved intents throw.
 * launch() starts the main screen from the launcher and drains what it started on its own.
 * started() then takes the next intent a screen starts and checks its action, and each test builds
 * the following activity from that intent. Tests seed the model before launch because the main
 * screen reads it while starting. Two tests run a local WebServer for the articles and poll the
 * main looper while replies arrive.
 */
package com.dorsanex;

import static com.dorsanex.Screens.model;
import static com.dorsanex.Screens.pastFirstRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import app.cycle.CalendarDate;
import app.cycle.MemberLevel;
import app.cycle.Settings2;
import app.cycle.SettingsItem2;
import app.cycle.TrackingItem;
import app.cycle.UserProfile;
import app.data.PreferenceStorage;
import app.format.ServerAddress;
import app.resources.SymptomResources;
import com.dorsanex.view.IntensityView;
import inbox.BadgeCounter;
import inbox.BadgeItem;
import server.WebServer;

/**
 * Screens the main screen opens by action, reached from the launcher with unresolved intents
 * failing as on a device: the period edit, the predicted symptoms, the suggested-articles
 * settings, the suggested articles after a save and an inbox message.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenedScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test, so every date a test seeds or checks is an offset from the same day.
     */
    private final CalendarDate today = CalendarDate.today();

    @Before
    public void setUp() {
        pastFirstRun();
        // granted, as after the system's own permission screen
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // With this on, starting an intent that no activity resolves throws, so an action without
        // a screen fails the test instead of being recorded silently.
        shadowOf(app).checkActivities(true);
    }

    private MainMDActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, launcher).setup().get();
        // Runs work the start posted, so anything it opens is queued before the drain below.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call removes one intent from the queue, and the empty loop runs until none is left.
        // started() later sees only intents caused by the test's own clicks.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened on its own
        }
        return main;
    }

    private static Intent started(Activity from, NotificationAction action) {
        // A missing intent makes getAction throw, and another action fails the assertion; either
        // way the test stops here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(action.getAction(from), intent.getAction());
        return intent;
    }

    /** The first shown view under root with the text. */
    private static View findText(View root, String text) {
        // Searches depth first in child order and returns the first match. A view matches only if
        // it is shown, is a TextView, and its whole text equals the argument. Views under a hidden
        // parent are not shown, so hidden branches never match.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void editPeriodMarksTodayAsAPeriodStart() {
        MainMDActivity main = launch();
        // The home panel's edit-period button starts the EDIT_PERIOD_DIALOG action checked on the
        // next line.
        main.findViewById(IdResources.homeEditPeriodButton).performClick();
        Intent intent = started(main, NotificationAction.EDIT_PERIOD_DIALOG);

        EditPeriodDialogActivity screen = Robolectric.buildActivity(EditPeriodDialogActivity.class, intent).setup().get();
        ((CheckBox) screen.findViewById(IdResources.periodStartCheckBox)).setChecked(true);
        // Saving goes through the options menu item, as the toolbar's save does.
        shadowOf(screen).clickMenuItem(IdResources.save_record);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The screen's result code and the model both show the start was stored for today.
        assertTrue(model().isPeriodStart(today));
    }

    @Test
    public void editPeriodKeepsTheDayPanelsRules() {
        // the last period began 22 days before and is over: End is not offered
        model().addPeriodStart(today.plusDays(-22));
        MainMDActivity main = launch();
        main.findViewById(IdResources.homeEditPeriodButton).performClick();
        EditPeriodDialogActivity screen = Robolectric.buildActivity(EditPeriodDialogActivity.class, started(main, NotificationAction.EDIT_PERIOD_DIALOG)).setup().get();
        assertFalse(screen.findViewById(IdResources.periodEndCheckBox).isEnabled());

        // a start on the end day of a running period is refused
        model().addPeriodStart(today.plusDays(-3));
        // Start at -3 and end today make today the end day of a running period, so a start on it
        // must be refused.
        model().addEndPeriod(today);
        main.findViewById(IdResources.homeEditPeriodButton).performClick();
        screen = Robolectric.buildActivity(EditPeriodDialogActivity.class, started(main, NotificationAction.EDIT_PERIOD_DIALOG)).setup().get();
        ((CheckBox) screen.findViewById(IdResources.periodStartCheckBox)).setChecked(true);
        shadowOf(screen).clickMenuItem(IdResources.save_record);
        // The refusal is a dialog; the search looks in its decor view for the error string.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(AppStrings.periodErrorMessage)));
        assertFalse(screen.isFinishing());
        assertFalse(model().isPeriodStart(today));
    }

    @Test
    public void editPeriodMovingTodaysStartToAnEndStretchesNoPeriod() {
        // Seeds a closed period from -22 to -18 and a new start today. Turning today's start into
        // an end must not join today to the old start, so day -10, in the gap, must stay outside
        // every period.
        model().addPeriodStart(today.plusDays(-22));
        model().addEndPeriod(today.plusDays(-18));
        model().addPeriodStart(today);
        MainMDActivity main = launch();
        main.findViewById(IdResources.homeEditPeriodButton).performClick();
        EditPeriodDialogActivity screen = Robolectric.buildActivity(EditPeriodDialogActivity.class, started(main, NotificationAction.EDIT_PERIOD_DIALOG)).setup().get();
        ((CheckBox) screen.findViewById(IdResources.periodStartCheckBox)).setChecked(false);
        ((CheckBox) screen.findViewById(IdResources.periodEndCheckBox)).setChecked(true);
        shadowOf(screen).clickMenuItem(IdResources.save_record);

        assertTrue(screen.isFinishing());
        assertFalse(model().isPeriodStart(today));
        assertFalse(model().isPeriodEnd(today));
        assertFalse(model().isWithinPeriod(today.plusDays(-10)));
    }

    @Test
    public void aSymptomPercentageOpensThePredictionsWhereAnIntensityIsSaved() {
        for (int cycle = 2; cycle >= 1; cycle--) {
            // Builds two past cycles 28 days apart, starting at -56 and -28, each with a headache
            // value of 2 on its first day. An ovulation at -14 and a start today follow.
            model().addPeriodStart(today.plusDays(-28 * cycle));
            model().addRecord(today.plusDays(-28 * cycle), TrackingItem.SYMPTOM_HEADACHES, 2);
        }
        model().addOvulation(today.plusDays(-14));
        model().addPeriodStart(today);
        UserProfile profile = model().getProfile();
        // Member level PLUS and the forecast-plus setting are both saved before launch, since the
        // main screen reads them as it starts.
        profile.setMemberLevel(MemberLevel.PLUS);
        model().saveProfile(profile);
        Settings2 settings = model().getSettings();
        settings.setForecastPlus(true);
        model().saveSettings(settings, false);

        MainMDActivity main = launch();
        // the symptom's row on the assistant panel: icon, name, percentage
        String headaches = app.getString(SymptomResources.getSymptomSummaryRes(TrackingItem.SYMPTOM_HEADACHES));
        // The row holds icon, name and percentage in that order, so the percentage is child 2 of
        // the name view's parent.
        View percentage = ((ViewGroup) findText(main.getWindow().getDecorView(), headaches).getParent()).getChildAt(2);
        assertTrue(((TextView) percentage).getText().toString().endsWith("%"));
        percentage.performClick();
        Intent intent = started(main, NotificationAction.SYMPTOMS_PLUS);

        SymptomsPlusActivity screen = Robolectric.buildActivity(SymptomsPlusActivity.class, intent).setup().get();
        // The list is taken as the first child of the container with this id.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(IdResources.symptom_plus_list)).getChildAt(0);
        View row = null;
        // Rows are built straight from the adapter, with no recycled view, so rows that are not on
        // screen are found too. The summary is read only for rows that have an intensity view, and
        // the search stops at the headache row.
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (view.findViewById(IdResources.intensityView) != null
                    && headaches.equals(((TextView) view.findViewById(IdResources.summaryView)).getText().toString())) {
                row = view;
            }
        }
        ((IntensityView) row.findViewById(IdResources.intensityView)).setValueAndNotify(3);
        shadowOf(screen).clickMenuItem(IdResources.save_record);

        assertTrue(screen.isFinishing());
        // Today had no headache record before, so 3 can only come from this save; the seeded value
        // 2 sits on past days.
        assertEquals(3, model().getRecordValue(today, TrackingItem.SYMPTOM_HEADACHES));
    }

    @Test
    public void suggestedArticlesSettingTurnsTheHomeCardOff() {
        MainMDActivity main = launch();
        // Passing the settings item to accept starts the SUGGESTED_ARTICLES screen, as the
        // started() check confirms.
        main.accept(SettingsItem2.SUGGESTED_ARTICLES);
        Intent intent = started(main, NotificationAction.SUGGESTED_ARTICLES);

        SuggestedArticlesActivity screen = Robolectric.buildActivity(SuggestedArticlesActivity.class, intent).setup().get();
        CheckBox home = screen.findViewById(IdResources.suggestedArticlesHomeActive);
        // The home card switch starts checked. After unchecking it and saving, only the home flag
        // turns off and the general suggested-articles flag stays on.
        assertTrue(home.isChecked());
        home.setChecked(false);
        shadowOf(screen).clickMenuItem(IdResources.save_record);

        assertTrue(screen.isFinishing());
        PreferenceStorage prefs = new PreferenceStorage(app);
        assertFalse(prefs.isSuggestedArticlesHomeActive());
        assertTrue(prefs.isSuggestedArticlesActive());
    }

    /**
     * Native graphics mode gives real text measuring, so the line counts below reflect the
     * laid-out width.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void afterASaveTheSuggestedArticlesTakeThePopupsWidth() throws Exception {
        // Port 0 takes a free port; the app is pointed at it before launch so the articles request
        // reaches this server.
        WebServer server = WebServer.start(0);
        ServerAddress.setBaseUrl(server.getBaseUrl());
        MainMDActivity main = launch();
        // a record saved on the day screen (request 1005)
        main.findViewById(IdResources.homeCalendarButton).performClick();
        // Returns RESULT_OK for the intent the calendar button started, standing for the day
        // screen closing after a save; the main screen then asks for articles.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        DialogFragment popup = null;
        // Polls up to 100 times at 50 ms, about five seconds, until the popup is added under its
        // tag; the sleeps let the server reply and the idles run its handling.
        for (int i = 0; i < 100 && popup == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            popup = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("SUGGESTED_ARTICLE_DIALOG");
        }
        ServerAddress.setBaseUrl(null);
        server.stop();

        // "Cramps today?" on one line, the other articles' rows beside their pictures
        TextView title = popup.getView().findViewById(IdResources.add_title);
        TextView firstArticle = popup.getView().findViewById(IdResources.add_first_title);
        // Both the title and the first article's title must fit on a single line.
        assertEquals(1, title.getLineCount());
        assertEquals(1, firstArticle.getLineCount());
    }

    @Test
    public void suggestedArticlesOffOnTheTabAndAfterSavingShowsNeither() throws Exception {
        WebServer web = WebServer.start(0);
        ServerAddress.setBaseUrl(web.getBaseUrl());
        try {
            MainMDActivity main = launch();
            main.accept(SettingsItem2.SUGGESTED_ARTICLES);
            SuggestedArticlesActivity screen = Robolectric.buildActivity(SuggestedArticlesActivity.class,
                    started(main, NotificationAction.SUGGESTED_ARTICLES)).setup().get();
            ((CheckBox) screen.findViewById(IdResources.suggestedArticlesTabActive)).setChecked(false);
            ((CheckBox) screen.findViewById(IdResources.suggestedArticlesPopupActive)).setChecked(false);
            shadowOf(screen).clickMenuItem(IdResources.save_record);

            // Launched again, so the new main screen reads the switches just saved.
            main = launch();
            TabLayout tabs = main.findViewById(IdResources.tabLayout);
            // Tab 3 is the articles tab, as the tab order in MainScreenTest shows.
            tabs.getTabAt(3).select();
            // A fixed wait of about two seconds, not a poll, because the checks below are about
            // things not appearing.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.GONE, main.findViewById(IdResources.articlesBanner).getVisibility());
            // a record saved on the day screen (request 1005)
            tabs.getTabAt(0).select();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(IdResources.homeCalendarButton).performClick();
            // The same save as in the popup test, so a popup would appear here if the switch were
            // ignored.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(main.getSupportFragmentManager().findFragmentByTag("SUGGESTED_ARTICLE_DIALOG"));
        } finally {
            ServerAddress.setBaseUrl(null);
            web.stop();
        }
    }

    @Test
    public void anInboxMessageShowsItsPageAndDeleteRemovesIt() throws Exception {
        // One message built from JSON with an id, a title and a content address.
        List<BadgeItem> fromServer = Arrays.asList(new BadgeItem(new JSONObject()
                .put("id", "m1").put("title", "Your cycle report is ready").put("url", "https://www.content.example/m1")));
        // The list is set the way a server reply would set it.
        BadgeCounter.getInstance(app).setInbox(fromServer);
        MainMDActivity main = launch();
        shadowOf(main).clickMenuItem(IdResources.menuInbox);
        Intent inboxIntent = started(main, NotificationAction.INBOX_ACTIVITY);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, inboxIntent).setup().get();

        ListView messages = inbox.findViewById(IdResources.messageList);
        // Clicks the row at position 0, the only message, with no view supplied.
        messages.performItemClick(null, 0, 0);
        Intent intent = started(inbox, NotificationAction.MESSAGE_TO_USER);
        MessageToUserActivity screen = Robolectric.buildActivity(MessageToUserActivity.class, new Intent(intent)).setup().get();
        assertEquals("Your cycle report is ready", ((Toolbar) screen.findViewById(IdResources.toolbar)).getTitle().toString());
        // The message screen shows the title in its toolbar and loads the message's address in its
        // web view.
        assertEquals("https://www.content.example/m1", shadowOf((WebView) screen.findViewById(IdResources.message_webview)).getLastLoadedUrl());

        shadowOf(screen).clickMenuItem(IdResources.action_delete);
        assertTrue(screen.isFinishing());
        // Hands the message screen's result back to the inbox as the reply to the intent that
        // started it; after that the count is 0.
        shadowOf(inbox).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(0, BadgeCounter.getInstance(app).getCount());
        // the next log request's reply brings the same inbox
        BadgeCounter.getInstance(app).setInbox(fromServer);
        // The same list arriving again still counts 0, so a deleted id is not counted a second
        // time.
        assertEquals(0, BadgeCounter.getInstance(app).getCount());
    }
}
