/*
 * Keeps the ad platform order for banners and for interstitials as comma-separated text in a
 * private preferences file, through one shared store per application context. Callers get the
 * store from getInstance, or from of, which also replaces the fallback array on that shared store.
 * The setters write AdPlatforms.toString() text and the getters read it back through
 * AdPlatforms.parse, returning the fallback when nothing was ever stored.
 */
package adplatforms;

import android.content.Context;
import android.content.SharedPreferences;

import ads.AdPlatforms;
import app.ads.AdPlatform;

/**
 * The ad platforms the log server chose for banners and interstitials, kept in the app's
 * preferences; without a choice the defaults given to of() apply.
 */
public class AdPlatformStore {

    private static final String PREFS = "ad_platforms";
    private static final String KEY_BANNER = "banner";
    private static final String KEY_INTERSTITIAL = "interstitial";

    private static AdPlatformStore instance;

    private final Context application;
    private final SharedPreferences prefs;
    /**
     * Fallback for a key with no stored text: every AdPlatform until of() sets another array. That
     * array is shared by both getters and by every caller of the same store.
     */
    private AdPlatform[] defaults = AdPlatform.values();

    private AdPlatformStore(Context context) {
        application = context.getApplicationContext();
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads asking at once get the same store. A context of another
     * application replaces the store, dropping any defaults set by of().
     */
    public static synchronized AdPlatformStore getInstance(Context context) {
        // One store per application (a new process, or a new application under test, starts anew).
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new AdPlatformStore(context);
        }
        return instance;
    }

    public static AdPlatformStore of(Context context, AdPlatform[] defaults) {
        AdPlatformStore store = getInstance(context);
        store.defaults = defaults;
        return store;
    }

    /** A null list (the reply named none) keeps the stored choice. */
    public void setBannerPlatforms(AdPlatforms platforms) {
        if (platforms != null) {
            // commit() writes synchronously before returning, so a following read sees the new
            // list. An empty list is stored as empty text and later reads back as an empty array,
            // not as the defaults.
            prefs.edit().putString(KEY_BANNER, platforms.toString()).commit();
        }
    }

    public void setInterstitialPlatforms(AdPlatforms platforms) {
        if (platforms != null) {
            prefs.edit().putString(KEY_INTERSTITIAL, platforms.toString()).commit();
        }
    }

    public AdPlatform[] getBannerPlatforms() {
        return read(KEY_BANNER);
    }

    public AdPlatform[] getInterstitialPlatforms() {
        return read(KEY_INTERSTITIAL);
    }

    /**
     * Only an absent key falls back to the defaults; stored text with no known names parses to an
     * empty array.
     */
    private AdPlatform[] read(String key) {
        String text = prefs.getString(key, null);
        if (text == null) {
            return defaults;
        }
        return AdPlatforms.parse(text).getPlatforms();
    }
}
