/*
 * Wraps the NotificationChannel constructor in a class marked for API 26, so callers on older
 * levels can keep the call behind a version check.
 */
package compat;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.os.Build;

/**
 * Builds the notification channel the reminders are posted on (API 26 and later).
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationChannelFactory {

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
