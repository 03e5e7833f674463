/*
 * Holds one feed entry read from a JSON object: the constructor copies five string fields by their
 * exact keys, and the getters return them unchanged, with no setters afterwards.
 */
package app.cycle;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem {
    private String key;
    private String title;
    private String annotation;
    private String url;
    private String imageUrl;

    /**
     * Each getString throws JSONException when its key is missing, so the item is built whole or
     * not at all.
     */
    public FeedItem(JSONObject json) throws JSONException {
        this.key = json.getString("key");
        this.title = json.getString("title");
        this.annotation = json.getString("annotation");
        this.url = json.getString("url");
        this.imageUrl = json.getString("imageUrl");
    }

    public String getAnnotation() {
        return annotation;
    }

    public String getKey() {
        return key;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
