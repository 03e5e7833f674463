package app.format;

import android.content.Context;

import com.dorsanex.AppStrings;

import app.market.Edition;

public abstract class AppEditions {

    public static String getAppName(Context context) {
        if (isPro(context)) {
            return "CyleVia Pro";
        }
        return "CyleVia";
    }

    public static Edition getEdition(Context context) {
        // The edition name comes from a string resource and is upper-cased before lookup, so the
        // resource value's case does not matter.
        return Edition.fromName(context.getString(AppStrings.edition).toUpperCase());
    }

    public static boolean isPro(Context context) {
        return Edition.PRO == getEdition(context);
    }

    public static boolean isLite(Context context) {
        return Edition.LITE == getEdition(context);
    }

    public static boolean isFree(Context context) {
        return Edition.FREE == getEdition(context);
    }

    /**
     * A restricted build offers no Google sign-in on devices without Google services; set by the
     * bool resource "restrictedEdition" of the build.
     */
    public static boolean isRestricted(Context context) {
        return context.getResources().getBoolean(com.dorsanex.R.bool.restrictedEdition);
    }
}
