/*
 * Keeps a list of ChatEntry objects as one JSON array string in the private "chat_list" shared
 * preferences. create builds an instance, and the constructor loads the stored array at once.
 * While loading, it records the chat key of the last entry whose response has a non-empty key.
 * save writes a given list back but does not change the in-memory list that getChats returns.
 */
package app.cycle2;

import app.cycle.ChatEntry;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatListProvider {
    private Context context;
    private ArrayList chats;
    private String lastChatKey;

    private ChatListProvider(Context context) {
        this.context = context;
        this.chats = new ArrayList();
        this.lastChatKey = "";
        load();
    }

    public static ChatListProvider create(Context context) {
        return new ChatListProvider(context);
    }

    private void load() {
        String json = context.getSharedPreferences("chat_list", Context.MODE_PRIVATE).getString("chat_list_key", "");
        Log.d("ChatListProvider", json);
        if (json.length() > 0) {
            try {
                // The list is cleared only when stored text exists. A parse error partway through
                // keeps the entries read before it.
                chats.clear();
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); ++i) {
                    ChatEntry entry = new ChatEntry(array.getJSONObject(i));
                    chats.add(entry);
                    // Later entries overwrite earlier ones, so the last non-empty key wins. If no
                    // entry has one, lastChatKey stays at its empty initial value.
                    if (entry.getResponse().getChatKey() != null && !entry.getResponse().getChatKey().equals("")) {
                        lastChatKey = entry.getResponse().getChatKey();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getLastChatKey() {
        return lastChatKey;
    }

    public ArrayList getChats() {
        return chats;
    }

    public void save(ArrayList chats) {
        JSONArray array = new JSONArray();
        // The try wraps the whole loop, so a failing entry stops the loop, and the entries added
        // before it are still saved.
        try {
            for (Object chat : chats) {
                ChatEntry entry = (ChatEntry) chat;
                array.put(entry.toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("ChatListProvider", array.toString());

        SharedPreferences.Editor editor = context.getSharedPreferences("chat_list", Context.MODE_PRIVATE).edit();
        editor.putString("chat_list_key", array.toString());
        // commit writes synchronously before save returns.
        editor.commit();
    }
}
