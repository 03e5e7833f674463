/*
 * Wraps one JSON object from the server and reads its fields on demand. Absent keys get defaults:
 * null for id, url and icon, an empty title, 0 for both delays and false for the interstitial
 * flag. toJson returns the same object, so storing and reloading keeps fields this class does not
 * read.
 */
package inbox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message from the log server: an inbox entry or a message to show once. The server sends it
 * as a JSON object {id, url, title, icon?, delay? (ms), interstitial? (bool),
 * interstitial_delay? (ms)}; the object is kept as is so that the inbox can store it.
 */
public class BadgeItem {

    private final JSONObject json;

    public BadgeItem(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public String getId() {
        // has is checked first, so an absent id gives null rather than a string.
        return json.has("id") ? json.optString("id", null) : null;
    }

    /** The inbox key of the message: its id. */
    public String getKey() {
        return getId();
    }

    public String getUrl() {
        return json.has("url") ? json.optString("url", null) : null;
    }

    public String getTitle() {
        return json.optString("title", "");
    }

    public String getIcon() {
        return json.has("icon") ? json.optString("icon", null) : null;
    }

    /** How long after the reply the message shows, in ms. */
    public int getDelay() {
        return json.optInt("delay", 0);
    }

    /** Whether an interstitial may show together with this message. */
    public boolean isInterstitialAllowed() {
        return json.optBoolean("interstitial", false);
    }

    public int getInterstitialDelay() {
        return json.optInt("interstitial_delay", 0);
    }

    /**
     * Malformed text gives null, so callers must check the result.
     */
    static BadgeItem parse(String text) {
        try {
            return new BadgeItem(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }
}
