/*
 * Drives the home-area screens under Robolectric against a local web server that is started fresh
 * for each test, with the app's calendar model taken from the application object. setUp points
 * ServerAddress at that server before any screen is built, so requests made by fragments and by
 * the notification helper reach it; tearDown undoes both steps in reverse order. Each test seeds
 * the model, builds either a bare AppCompatActivity or a real activity, and attaches fragments
 * with commitNow so their views exist at once. It then checks views, adapters or the next intent
 * the activity shadow recorded. Background work is awaited by alternating short sleeps with
 * main-looper idling.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChatListAdapter;
import app.cycle.CalendarDate;
import app.cycle.ChatEntry;
import app.cycle.FeedItem;
import app.cycle.HomeItem;
import app.cycle.TestResult;
import app.cycle.TestResult2;
import app.cycle.TrackingItem;
import app.cycle2.CalendarModel;
import app.format.ServerAddress;
import app.resources.PregnancyTestResources;
import app.resources.TestResultResources;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.MainApplication;
import com.dorsanex.NotificationAction;
import com.dorsanex.PregnancyWeekListActivity;
import com.dorsanex.SearchActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.WebServer;

/**
 * Jobs of the home area on the app's own model, with the web-service stand-in running: the home
 * summary, search, the articles tab, the chat rows and the pregnancy week list. Needs the real app
 * (MainApplication from the manifest).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private MainApplication app;
    private CalendarModel model;
    private WebServer server;
    /**
     * Fixed once per test instance; every seeded date (via plusDays) and every expected date key
     * is derived from it, so seeding and assertions agree on the same day.
     */
    private final CalendarDate today = CalendarDate.today();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, so the base URL must be read back from the
        // running server rather than written as a constant.
        server = WebServer.start(0);
        ServerAddress.setBaseUrl(server.getBaseUrl());
        // The cast holds only because Robolectric builds the application class named in the
        // manifest.
        app = (MainApplication) RuntimeEnvironment.getApplication();
        model = app.getCalendarModel();
    }

    @After
    public void tearDown() {
        // Undoes setUp in reverse order, so no later test keeps a base URL that points at a
        // stopped server.
        ServerAddress.setBaseUrl(null);
        server.stop();
    }

    /**
     * Each round sleeps 20 ms so that worker threads can post their results, then idles the main
     * looper to run what they posted; for example, 100 rounds allow at least 2 seconds.
     */
    private void runBackgroundWork(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void homeShowsTodaysCycleDay() {
        // A period that started five days ago makes today the sixth day of the cycle, counting the
        // start day as 1, so the label must end in ": 6".
        model.addPeriodStart(today.plusDays(-5));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        // commitNow runs the transaction synchronously, so getView below is already non-null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();

        TextView cycleDay = (TextView) home.getView().findViewById(IdResources.homeCycleDayText);
        assertEquals(app.getString(AppStrings.cycleDayLabel) + ": 6", cycleDay.getText().toString());
        home.getView().findViewById(IdResources.homeCalendarButton).performClick();
        // The shadow records the started intent instead of launching it; the "date" extra must
        // carry today's key, and a missing extra would read as 0 and fail.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationAction.CALENDAR_DAY.getAction(app), opened.getAction());
        assertEquals(today.toDateKey(), opened.getIntExtra("date", 0));
    }

    @Test
    public void searchFindsANoteAndOpensItsDay() {
        // The note is stored in lower case, and the search below uses capitals, so a match shows
        // that comparison ignores case.
        model.addNote(today.plusDays(-2), "dentist at nine", 0, null);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView results = (ListView) search.findViewById(IdResources.search_results);

        search.searchEntries("DENTIST");
        assertEquals(1, results.getAdapter().getCount());
        // A null view at position 0 still fires the list's item-click listener, as a tap on the
        // first result would.
        results.performItemClick(null, 0, 0);

        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(NotificationAction.CALENDAR_DAY.getAction(app), opened.getAction());
        assertEquals(today.plusDays(-2).toDateKey(), opened.getIntExtra("date", 0));
    }

    @Test
    public void searchFindsTestsByTheirResultWithTheResultsIcon() {
        model.addOvulationTest(today.plusDays(-3), TestResult2.UNCERTAIN, 0);
        model.addPregnancyTest(today, TestResult.POSITIVE, 0);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView results = (ListView) search.findViewById(IdResources.search_results);

        search.searchEntries("uncertain");
        // The results are cursor rows: column 1 holds a resource id and column 2 the display text.
        Cursor row = (Cursor) results.getAdapter().getItem(0);
        assertEquals("Ovulation test: Uncertain", row.getString(2));
        assertEquals(TestResultResources.getTextResId(TestResult2.UNCERTAIN), row.getInt(1));
        // A second search on the same activity replaces the list, so row 0 is now the pregnancy
        // test.
        search.searchEntries("positive");
        row = (Cursor) results.getAdapter().getItem(0);
        assertEquals("Pregnancy test: Positive", row.getString(2));
        assertEquals(PregnancyTestResources.getIconResource(TestResult.POSITIVE), row.getInt(1));
    }

    @Test
    public void searchWithNoMatchListsNothing() {
        // With a note present, an empty result comes from the filter rather than from an empty
        // model.
        model.addNote(today, "dentist at nine", 0, null);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();

        search.searchEntries("zzz");

        assertEquals(0, ((ListView) search.findViewById(IdResources.search_results)).getAdapter().getCount());
    }

    @Test
    public void articlesTabListsTheServersArticles() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArticlesFragment articles = new ArticlesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, articles).commitNow();
        // The fragment fetches its articles from the server in the background; 100 rounds give the
        // request and its posted list update time to land before the list is read.
        runBackgroundWork(100);

        ListView list = (ListView) articles.getView().findViewById(IdResources.articleList);
        // The count of 4 and the first title come from the server's article data.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Weight changes during the month", list.getAdapter().getItem(0));
    }

    @Test
    public void chatAnswerBecomesARecordRowToAdd() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ArrayList<HomeItem> clicked = new ArrayList<HomeItem>();
        // The listener only collects tapped items, so the test can read what a record row hands
        // back.
        ChatListAdapter adapter = new ChatListAdapter(activity, new ChatListAdapter.OnItemClickListener() {
            public void onItemClick(HomeItem item) {
                clicked.add(item);
            }
        }, model.getSelectedFeature(), new ImageButton(activity));
        ChatEntry entry = new ChatEntry("I have cramps");
        // The chat request goes through the notification helper to the server, and its answer is
        // attached to the entry before updateItems builds the rows.
        entry.setResponse(app.getNotificationHelper().sendChatRequest("I have cramps", "", ""));
        ArrayList<ChatEntry> entries = new ArrayList<ChatEntry>();
        entries.add(entry);

        adapter.updateItems(entries);

        HomeItem record = null;
        // Only rows of the RECORD view type are created, bound and clicked; each one gets its own
        // RecyclerView parent with a layout manager to inflate against.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == HomeItem.HomeItemType.RECORD.ordinal()) {
                RecyclerView parent = new RecyclerView(activity);
                parent.setLayoutManager(new LinearLayoutManager(activity));
                RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                holder.itemView.performClick();
            }
        }
        // get(0) throws if no record row was clicked, so the test also fails when the answer
        // produced no record row.
        record = clicked.get(0);
        assertEquals(TrackingItem.SYMPTOM_CRAMPS, record.category);
        assertEquals(today, record.day);
    }

    /** A mood the app does not know in the answer is left out; the answer's message still shows. */
    @Test
    public void chatAnswerWithAnUnknownMoodStillShowsTheMessage() throws Exception {
        // Adds a mood key to the server's chat configuration so that the answer to this question
        // carries it.
        server.getData().chatConfig().getJSONObject("moods").put("cheerful", "CHEERFUL");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A null listener is enough here, because no row is tapped.
        ChatListAdapter adapter = new ChatListAdapter(activity, null, model.getSelectedFeature(), new ImageButton(activity));
        ChatEntry entry = new ChatEntry("I feel cheerful");
        entry.setResponse(app.getNotificationHelper().sendChatRequest("I feel cheerful", "", ""));
        ArrayList<ChatEntry> entries = new ArrayList<ChatEntry>();
        entries.add(entry);

        adapter.updateItems(entries);

        // Exactly two rows result, and the one at position 1 is of the MESSAGE type.
        assertEquals(2, adapter.getItemCount());
        assertEquals(HomeItem.HomeItemType.MESSAGE.ordinal(), adapter.getItemViewType(1));
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(holder, 1);
        assertEquals("From \"I feel cheerful\": cheerful.",
                ((TextView) holder.itemView.findViewById(IdResources.message_text)).getText().toString());
    }

    @Test
    public void chatWithAnEmptyQuestionAndNoAnswerShowsNoRow() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatListAdapter adapter = new ChatListAdapter(activity, null, model.getSelectedFeature(), new ImageButton(activity));
        ChatEntry entry = new ChatEntry("");
        // The response is marked as not loading and has nothing set, so this entry has neither
        // question text nor an answer or pending state to show.
        entry.getResponse().setLoading(false);
        ArrayList<ChatEntry> entries = new ArrayList<ChatEntry>();
        entries.add(entry);

        adapter.updateItems(entries);

        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void suggestedArticlesPopupClosesWhenItsScreenIsRecreated() throws Exception {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ArrayList<FeedItem> articles = new ArrayList<FeedItem>();
        // The JSON is parsed leniently by org.json, which accepts the unquoted keys and single
        // quotes; the image URL points at the test server.
        articles.add(new FeedItem(new JSONObject("{key:'a',title:'Cramps today?',annotation:'',url:'/a',imageUrl:'" + server.getBaseUrl() + "/a.png'}")));
        new SuggestedArticleDialog(articles, "").show(screen.get().getSupportFragmentManager(), "SUGGESTED_ARTICLE_DIALOG");
        // Idling runs the dialog fragment's pending show transaction.
        shadowOf(Looper.getMainLooper()).idle();

        // By default the fragment manager restores a shown dialog fragment by its tag when the
        // activity is rebuilt, so a null lookup afterwards means the dialog removed itself.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("SUGGESTED_ARTICLE_DIALOG"));
    }

    @Test
    public void pregnancyWeekListHasEveryWeek() {
        PregnancyWeekListActivity weeks = Robolectric.buildActivity(PregnancyWeekListActivity.class).setup().get();

        RecyclerView list = (RecyclerView) weeks.findViewById(IdResources.weekList);
        // The week list shows 42 items.
        assertEquals(42, list.getAdapter().getItemCount());
    }
}
