/*
 * Keeps three things in one private preferences file: the inbox messages, the ids the user read
 * and the ids the user deleted. An in-memory copy is loaded once per application instance. The
 * server's list arrives through setInbox, which leaves out deleted ids and trims read marks to the
 * messages that remain. Reads and the unread count come from memory. Every changing method except
 * removeFromCache writes all three back with commit, so memory and storage agree after each call.
 */
package inbox;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The inbox: the messages the log server sent under "inbox", kept in the app's preferences, with
 * the ids the user has read. The toolbar badge shows getUnreadCount().
 */
public class BadgeCounter {

    private static final String PREFS = "inbox";
    /**
     * Messages are stored as one JSON array string, and read and deleted ids as string sets.
     */
    private static final String KEY_ITEMS = "items";
    private static final String KEY_READ = "read";
    private static final String KEY_DELETED = "deleted";

    /**
     * Replaced whenever a different application context asks; see getInstance.
     */
    private static BadgeCounter instance;

    private final Context application;
    private final SharedPreferences prefs;
    /**
     * Holds only messages that have an id and were not deleted, in the order the server sent them.
     */
    private final List<BadgeItem> items = new ArrayList<BadgeItem>();
    private final Set<String> readIds = new HashSet<String>();
    /**
     * Ids are only ever added here, so a message deleted once stays out of every later inbox.
     */
    private final Set<String> deletedIds = new HashSet<String>();

    private BadgeCounter(Context context) {
        application = context.getApplicationContext();
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        load();
    }

    public static synchronized BadgeCounter getInstance(Context context) {
        // One store per application (a new process, or a new application under test, starts anew).
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new BadgeCounter(context);
        }
        return instance;
    }

    public static BadgeCounter get(Context context) {
        return getInstance(context);
    }

    private void load() {
        items.clear();
        try {
            // A missing key reads as an empty array. Unparsable JSON drops every stored message
            // rather than keeping part of the list.
            JSONArray array = new JSONArray(prefs.getString(KEY_ITEMS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                items.add(new BadgeItem(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            items.clear();
        }
        readIds.clear();
        // Copied into this set because the set returned by getStringSet must not be modified.
        readIds.addAll(prefs.getStringSet(KEY_READ, new HashSet<String>()));
        deletedIds.addAll(prefs.getStringSet(KEY_DELETED, new HashSet<String>()));
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (BadgeItem item : items) {
            array.put(item.toJson());
        }
        // Fresh copies are stored so that the preferences never share these live sets. commit
        // writes synchronously, so the caller waits for the disk.
        prefs.edit().putString(KEY_ITEMS, array.toString()).putStringSet(KEY_READ, new HashSet<String>(readIds))
                .putStringSet(KEY_DELETED, new HashSet<String>(deletedIds)).commit();
    }

    /**
     * The server's inbox replaces the stored one, without the messages the user deleted; read marks
     * of messages still there are kept.
     */
    public synchronized void setInbox(List<BadgeItem> inbox) {
        items.clear();
        Set<String> ids = new HashSet<String>();
        if (inbox != null) {
            for (BadgeItem item : inbox) {
                // Messages without an id are dropped, because read marks and deletion are keyed by
                // id.
                if (item.getId() != null && !deletedIds.contains(item.getId())) {
                    items.add(item);
                    ids.add(item.getId());
                }
            }
        }
        // For example, read {a, b} with a new inbox {b, c} leaves read {b}, so getUnreadCount
        // returns 1 (c).
        readIds.retainAll(ids);
        save();
    }

    public synchronized List<BadgeItem> getItems() {
        // Returns a copy, so callers can iterate while the inbox changes. The BadgeItem objects
        // themselves are shared.
        return new ArrayList<BadgeItem>(items);
    }

    public List<BadgeItem> getMessages() {
        return getItems();
    }

    public synchronized int getCount() {
        return items.size();
    }

    public synchronized int getUnreadCount() {
        int count = 0;
        for (BadgeItem item : items) {
            if (!readIds.contains(item.getId())) {
                count++;
            }
        }
        return count;
    }

    public synchronized boolean isRead(String id) {
        return readIds.contains(id);
    }

    public synchronized void markRead(String id) {
        // add returns false for an id that was already read, which skips a needless write.
        if (id != null && readIds.add(id)) {
            save();
        }
    }

    /** Drops the message from the list in memory only. */
    public synchronized void removeFromCache(String id) {
        // Walks backwards so that removing by index does not skip the entry that shifts into the
        // gap. Every entry with the id is removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (id != null && id.equals(items.get(i).getId())) {
                items.remove(i);
            }
        }
    }

    /**
     * Drops the message and its read mark from the stored inbox (the list in memory is what is
     * stored: every other change saves at once).
     */
    public synchronized void removeFromStorage(String id) {
        removeFromCache(id);
        readIds.remove(id);
        save();
    }

    /** The user's Delete: the message stays out of the inbox that the server sends later. */
    public synchronized void removeMessage(String id) {
        // Recorded first so that later setInbox calls keep this id out.
        deletedIds.add(id);
        removeFromCache(id);
        removeFromStorage(id);
    }
}
