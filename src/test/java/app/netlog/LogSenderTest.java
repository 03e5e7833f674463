/*
 * Feeds a canned server reply through LogSender.handleResponse and checks what reached the message
 * filter, the result listener and the inbox badge counter. Every collaborator comes from
 * getInstance on the same application context, so what one receive call stores is still there for
 * the next call in the same test. Both tests depend on that to check how repeated and changed
 * replies are handled.
 */
package app.netlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import adplatforms.AdPlatformStore;
import inbox.BadgeCounter;
import messages.MessageStore;
import valvabex.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The log server's reply: inbox messages are stored for the badge, a message to the user is shown
 * once (with the first launch time appended), and the "accept" flag reaches its listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogSenderTest {

    /**
     * The message URL already has a query, so the expected shown URL appends firstlaunch with an
     * ampersand, not a question mark.
     */
    private static final String REPLY = "{\"accept\":true,"
            + "\"messages\":[{\"id\":\"m1\",\"url\":\"https://promo.example/a?x=1\"}],"
            + "\"inbox\":[{\"id\":\"i1\",\"title\":\"Hello\"},{\"id\":\"i2\",\"title\":\"News\"}]}";

    /**
     * Every URL offered to the filter, in call order. The filter records before returning true, so
     * a second entry would mean the message was offered again.
     */
    private final List<String> shown = new ArrayList<String>();
    /**
     * One entry per onResult call; two identical replies must give two trues.
     */
    private final List<Boolean> accepted = new ArrayList<Boolean>();

    private void receive(Context context, String reply) {
        // A fresh sender for each reply, so only the singleton stores carry state from one call to
        // the next.
        LogSender sender = new LogSender();
        sender.setMessageFilter(new MessageFilter() {
            public boolean shouldShow(String url) {
                shown.add(url);
                return true;
            }
        });
        sender.setResultListener(new ResultListener() {
            public void onResult(boolean result) {
                accepted.add(result);
            }
        });
        sender.setShownMessages(MessageStore.getInstance(context));
        sender.setInboxStore(BadgeCounter.getInstance(context));
        sender.setEventStore(AdManager.getInstance(context));
        sender.setBannerStore(AdPlatformStore.getInstance(context));
        // This millisecond value appears verbatim as the firstlaunch parameter in the expected
        // URL.
        sender.setFirstLaunch(new Date(1700000000000L));
        sender.handleResponse(reply);
        // Drains the main looper so work that handleResponse posts to the main thread has run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replyFillsTheInboxAndShowsItsMessageOnce() {
        Context context = RuntimeEnvironment.getApplication();
        receive(context, REPLY);
        // The same reply a second time must not reach the filter again, though its accept flag is
        // still delivered.
        receive(context, REPLY);

        assertEquals(Arrays.asList("https://promo.example/a?x=1&firstlaunch=1700000000000"), shown);
        assertEquals(Arrays.asList(true, true), accepted);
        BadgeCounter inbox = BadgeCounter.getInstance(context);
        // Two, not four: receiving the same inbox twice leaves each id counted once.
        assertEquals(2, inbox.getUnreadCount());
        inbox.markRead("i1");
        assertEquals(1, inbox.getUnreadCount());
        assertTrue(inbox.isRead("i1"));
    }

    @Test
    public void newInboxKeepsReadMarksOfMessagesStillThere() {
        Context context = RuntimeEnvironment.getApplication();
        receive(context, REPLY);
        BadgeCounter.getInstance(context).markRead("i2");
        // This inbox drops i1 and adds i3. The read mark on i2 must survive, so of the two entries
        // left only i3 is unread.
        receive(context, "{\"inbox\":[{\"id\":\"i2\",\"title\":\"News\"},{\"id\":\"i3\",\"title\":\"Tip\"}]}");

        BadgeCounter inbox = BadgeCounter.getInstance(context);
        assertEquals(2, inbox.getCount());
        assertEquals(1, inbox.getUnreadCount());
        assertTrue(inbox.isRead("i2"));
    }
}
