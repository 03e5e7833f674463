/*
 * Tests WebModule against a local web server started for each test, whose base URL is put into
 * ServerAddress before the module is built. Article fetches run directly. Suggestion updates run
 * in an AsyncTask and report back through the listener, so the tests poll and idle the main looper
 * until the result arrives.
 */
package app.cycle2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.cycle.FeedItem;
import app.cycle.ShareLink;
import app.data.PreferenceStorage;
import app.format.ServerAddress;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.WebServer;

/**
 * WebModule against the web-service stand-in (stubs/server/WebServer): the article list, the
 * suggested articles of a placement with their click log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebModuleTest {

    private WebServer server;
    private WebModule webModule;
    private Application context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port.
        server = WebServer.start(0);
        ServerAddress.setBaseUrl(server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        webModule = new WebModule(context);
    }

    @After
    public void tearDown() {
        // Resets the base URL so no later test reuses this server's address.
        ServerAddress.setBaseUrl(null);
        server.stop();
    }

    /** Turns suggested articles on; the returned list collects each placement the module updates. */
    private List<String> suggestionsOn() {
        // The flag is set before any update. The listener records placements in the order they are
        // reported.
        new PreferenceStorage(context).setSuggestedArticlesActive(true);
        final List<String> updated = new ArrayList<String>();
        webModule.setListener(new SuggestionListener() {
            public void onPlacementUpdated(String placement) {
                updated.add(placement);
            }

            public void onLatestRefreshed() {
            }
        });
        return updated;
    }

    /** Runs the AsyncTask of an update until its result has reached the main thread. */
    private void waitFor(String placement, List<String> updated) throws InterruptedException {
        // Polls up to 200 times at 20 ms, about four seconds. On timeout it simply returns, and
        // the caller's assertions then fail.
        for (int i = 0; i < 200 && !updated.contains(placement); i++) {
            Thread.sleep(20);
            // Idling runs whatever the task posted to the main thread, including the listener
            // call.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void articleListComesNewestFirstAndMarksTheNewestRead() throws Exception {
        List articles = webModule.fetchArticles();

        assertEquals(4, articles.size());
        assertEquals(104, ((ShareLink) articles.get(0)).getLinkId());
        // Fetching the list also stores the first article's id as the latest viewed one.
        assertEquals(104, WebArticlePrefs.create(context).getLatestViewedArticleId());
    }

    @Test
    public void suggestionsOfAPlacementAreFetchedAndAClickIsLogged() throws Exception {
        List<String> updated = suggestionsOn();

        webModule.updateSuggestedArticleList("SAVE_RECORD_POPUP");
        waitFor("SAVE_RECORD_POPUP", updated);

        List suggestions = webModule.getSuggestedArticles("SAVE_RECORD_POPUP");
        assertEquals(3, suggestions.size());
        FeedItem first = (FeedItem) suggestions.get(0);
        webModule.sendSuggestedArticleEvent(first.getKey(), webModule.getSuggestionMessage("SAVE_RECORD_POPUP"));
        // The click is sent in the background, so this waits until the server has recorded at
        // least one click.
        for (int i = 0; i < 200 && server.getData().getClicks().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Element 2 of the recorded click holds the article key.
        assertEquals(first.getKey(), server.getData().getClicks().get(0)[2]);
    }

}
