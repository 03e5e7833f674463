/*
 * Holds a keyed list of FeedItem suggestions parsed from a JSON object, together with the absolute
 * time at which they expire. The no-argument constructor and clear both leave an empty list, an
 * empty key and an expiry of 0.
 */
package app.cycle;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestedArticles {
    private List suggestions;
    private String key;
    private long expiresAt;

    public SuggestedArticles(JSONObject data) throws JSONException {
        Date now = new Date();
        suggestions = new ArrayList();
        
        key = data.getString("suggestionListKey");
        // cacheSeconds becomes an absolute expiry in epoch milliseconds: 300 seconds gives now +
        // 300000.
        expiresAt = now.getTime() + (data.getLong("cacheSeconds") * 1000);
        
        JSONArray arr = data.getJSONArray("suggestions");
        if (arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    // A missing suggestionListKey, cacheSeconds or suggestions field throws out of
                    // the constructor, but a bad single item is only logged and left out.
                    suggestions.add(new FeedItem(arr.getJSONObject(i)));
                }
                catch (JSONException e) {
                    Log.d("SuggestedArticleResp", "Error: " + e.getMessage());
                }
            }
        }
    }

    public SuggestedArticles() {
        suggestions = new ArrayList();
        key = "";
        expiresAt = 0;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getKey() {
        return key;
    }

    public List getSuggestions() {
        return suggestions;
    }
    
    public void clear(){
    	suggestions.clear();
        expiresAt = 0;
        key = "";
    }
}
