/*
 * Holds the AdSize choices that screens pass when they load an ad; SMALL is the only size.
 */
package ads;

/**
 * Ad helpers of the screens: the sizes a screen asks for when it loads its ad
 * (GenericAppCompatActivity.loadAds).
 */
public abstract class ActivityHelper {

    public enum AdSize {
        SMALL
    }
}
