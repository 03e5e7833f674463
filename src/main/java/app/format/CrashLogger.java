/*
 * Thin wrappers around Firebase Crashlytics that forward log messages, recorded exceptions and
 * custom keys only when AppFlags.crashlyticsEnabled is set. When the flag is off, every call does
 * nothing.
 */
package app.format;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dorsanex.AppFlags;

public abstract class CrashLogger {

    /**
     * Reports the same flag that gates every other method here, so callers can skip building log
     * text when it is off.
     */
    public static boolean isLoggingEnabled() {
        if (AppFlags.crashlyticsEnabled) {
            return true;
        }
        return false;
    }

    public static void logMessage(String obj) {
        if (AppFlags.crashlyticsEnabled) {
            FirebaseCrashlytics.getInstance().log(obj);
        }
    }

    public static void logException(Exception obj) {
        if (AppFlags.crashlyticsEnabled) {
            FirebaseCrashlytics.getInstance().recordException(obj);
        }
    }

    /**
     * The int and String overloads both set Crashlytics custom keys. Setting the same key again
     * replaces the earlier value.
     */
    public static void logValue(String key, int value) {
        if (AppFlags.crashlyticsEnabled) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

    public static void logKeyValue(String key, String value) {
        if (AppFlags.crashlyticsEnabled) {
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        }
    }

}
