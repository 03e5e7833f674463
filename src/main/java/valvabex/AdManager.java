/*
 * Keeps the ad settings of the latest reply in memory and also as a JSON array string in private
 * preferences, so they survive a restart. The single instance loads the stored array when it is
 * built. setEvents replaces the list and the stored copy together, and getSetting and getDelay
 * search the in-memory list. Every access to the list goes through a method synchronized on the
 * instance.
 */
package valvabex;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import adtypes.AdPlacement;

/**
 * The ad settings of the last log-server reply, kept in the app's preferences.
 */
public class AdManager {

    private static final String PREFS = "ad_settings";
    private static final String KEY_EVENTS = "events";

    private static AdManager instance;

    private final Context application;
    private final SharedPreferences prefs;
    /**
     * Mirrors the stored array. It is rebuilt only in the constructor and in setEvents.
     */
    private final List<AdSetting> settings = new ArrayList<AdSetting>();

    private AdManager(Context context) {
        application = context.getApplicationContext();
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            // A missing key falls back to an empty array, so the first start of the app holds no
            // settings.
            JSONArray array = new JSONArray(prefs.getString(KEY_EVENTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                settings.add(new AdSetting(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // One malformed entry drops the whole list, including entries already parsed, so no
            // part of a reply is ever kept.
            settings.clear();
        }
    }

    public static synchronized AdManager getInstance(Context context) {
        // One store per application (a new process, or a new application under test, starts anew).
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new AdManager(context);
        }
        return instance;
    }

    /**
     * The settings of a new reply replace the stored ones.
     */
    public synchronized void setEvents(List events) {
        settings.clear();
        JSONArray array = new JSONArray();
        if (events != null) {
            for (Object event : events) {
                // Every element must be an AdSetting. Anything else throws ClassCastException
                // after the list was cleared and before preferences are written.
                AdSetting setting = (AdSetting) event;
                settings.add(setting);
                array.put(setting.toJson());
            }
        }
        // commit writes synchronously, so the stored copy matches the list when this method
        // returns.
        prefs.edit().putString(KEY_EVENTS, array.toString()).commit();
    }

    /**
     * The setting of that name for the placement, or null when the server sent none.
     */
    public synchronized AdSetting getSetting(AdPlacement placement, String name) {
        // A linear search that returns the first match. Placements compare by identity, and a null
        // name matches nothing because equals is called on the stored name.
        for (AdSetting setting : settings) {
            if (setting.getPlacement() == placement && setting.getName().equals(name)) {
                return setting;
            }
        }
        return null;
    }

    /**
     * Seconds that must pass between two interstitials of the placement (0 when not set).
     */
    public int getDelay(AdPlacement placement) {
        AdSetting setting = getSetting(placement, "INTERSTITIAL_DELAY");
        return setting != null ? setting.getValue() : 0;
    }
}
