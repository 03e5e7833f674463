package app.cycle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.cycle.CalendarDate;
import app.cycle.ChatConfig;
import app.cycle.ChatMessage;
import app.cycle.FeedItem;
import app.cycle.ShareLink;
import app.data.PreferenceStorage;
import app.format.ServerAddress;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
 * suggested articles of a placement with their click log, and the Ask-AI chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebModuleTest {

    private WebServer server;
    private WebModule webModule;
    private Application context;

    @Before
    public void setUp() throws Exception {
        server = WebServer.start(0);
        ServerAddress.setBaseUrl(server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        webModule = new WebModule(context);
    }

    @After
    public void tearDown() {
        ServerAddress.setBaseUrl(null);
        server.stop();
    }

    /** Turns suggested articles on; the returned list collects each placement the module updates. */
    private List<String> suggestionsOn() {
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
        for (int i = 0; i < 200 && !updated.contains(placement); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void articleListComesNewestFirstAndMarksTheNewestRead() throws Exception {
        List articles = webModule.fetchArticles();

        assertEquals(4, articles.size());
        assertEquals(104, ((ShareLink) articles.get(0)).getLinkId());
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
        for (int i = 0; i < 200 && server.getData().getClicks().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(first.getKey(), server.getData().getClicks().get(0)[2]);
    }

    @Test
    public void aReplyThatIsNotJsonLeavesAnEmptyListInsteadOfNull() throws Exception {
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "maintenance".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            ServerAddress.setBaseUrl("http://127.0.0.1:" + broken.getAddress().getPort());
            List<String> updated = suggestionsOn();

            webModule.updateSuggestedArticleList("HOME_BANNER");
            waitFor("HOME_BANNER", updated);

            assertTrue(updated.contains("HOME_BANNER"));
            assertTrue(webModule.getSuggestedArticles("HOME_BANNER").isEmpty());
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void chatAnswersFromTheQuestionItWasSent() throws Exception {
        ChatConfig reply = webModule.sendChatRequest("I had a headache yesterday", "", "");

        List<String> types = new ArrayList<String>();
        String text = null;
        CalendarDate day = null;
        for (Object line : reply.getLines()) {
            ChatMessage message = (ChatMessage) line;
            types.add(message.getType() + "/" + message.getContent().getType());
            if ("MESSAGE".equals(message.getType())) {
                text = message.getContent().getText();
            } else if ("ADD_SYMPTOM".equals(message.getContent().getType())) {
                assertEquals("SYMPTOM_HEADACHES", message.getContent().getSymptomKey());
                day = message.getContent().getDate();
            }
        }
        assertTrue(types.toString(), types.contains("INSTRUCTION/ADD_SYMPTOM"));
        assertEquals(CalendarDate.today().plusDays(-1), day);
        assertTrue(text, text.contains("I had a headache yesterday"));
        assertFalse(reply.getChatKey().isEmpty());
    }

    @Test
    public void anEmptyQuestionGetsNoLines() throws Exception {
        ChatConfig reply = webModule.sendChatRequest("", "", "");

        assertTrue(reply.getLines().isEmpty());
    }
}
