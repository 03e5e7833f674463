/*
 * Wraps one JSON object and reads its fields on demand, falling back to defaults when a field is
 * absent.
 */
package valvabex;

import org.json.JSONObject;

import adtypes.AdPlacement;

/**
 * One ad setting sent by the log server under "events": {name, value (int), placement?}.
 * Settings the app reads: APP_STARTED, COUNTER_TO_SHOW_INTERSTITIALS, DAY_PARAMETER_SAVED,
 * INTERSTITIAL_2, INTERSTITIAL_DELAY (seconds between interstitials).
 */
public class AdSetting {

    private final JSONObject json;

    public AdSetting(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public String getName() {
        return json.optString("name", "");
    }

    public int getValue() {
        return json.optInt("value", 0);
    }

    public AdPlacement getPlacement() {
        // Without a placement field, the DEFAULT constant's own name is looked up, so a setting
        // that has none applies to the default placement.
        return AdPlacement.fromName(json.optString("placement", AdPlacement.DEFAULT.name()));
    }
}
