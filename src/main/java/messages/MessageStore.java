/*
 * Remembers in a private preferences file which message ids have been shown, so each server
 * message is shown once. Every call reads the stored set afresh and writes it back with commit, so
 * no ids are cached in memory. setMessages takes the latest reply and keeps only the marks whose
 * ids it still contains.
 */
package messages;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import inbox.BadgeItem;

/**
 * The ids of the server's messages that were already shown, so that each shows once. Ids of
 * messages the server no longer sends are forgotten.
 */
public class MessageStore {

    private static final String PREFS = "shown_messages";
    private static final String KEY_SHOWN = "shown";

    private static MessageStore instance;

    private final Context application;
    private final SharedPreferences prefs;

    private MessageStore(Context context) {
        application = context.getApplicationContext();
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized MessageStore getInstance(Context context) {
        // One store per application (a new process, or a new application under test, starts anew).
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new MessageStore(context);
        }
        return instance;
    }

    private Set<String> getShown() {
        // A copy, because the set from getStringSet must not be modified and the callers change
        // it.
        return new HashSet<String>(prefs.getStringSet(KEY_SHOWN, new HashSet<String>()));
    }

    public synchronized boolean isShown(String id) {
        return getShown().contains(id);
    }

    public synchronized void markShown(String id) {
        Set<String> shown = getShown();
        shown.add(id);
        prefs.edit().putStringSet(KEY_SHOWN, shown).commit();
    }

    /**
     * The messages of the latest reply: shown marks of other messages are dropped.
     */
    public synchronized void setMessages(List messages) {
        Set<String> ids = new HashSet<String>();
        if (messages != null) {
            for (Object message : messages) {
                // Every entry must be a BadgeItem for this cast.
                ids.add(((BadgeItem) message).getId());
            }
        }
        Set<String> shown = getShown();
        // For example, shown {a, b} with a reply {b, c} becomes {b}, so a would show again if the
        // server sent it later.
        shown.retainAll(ids);
        prefs.edit().putStringSet(KEY_SHOWN, shown).commit();
    }
}
