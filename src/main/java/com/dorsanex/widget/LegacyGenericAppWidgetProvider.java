/*
 * Runs the same midnight alarm and refresh cycle as GenericAppWidgetProvider, but the alarm
 * carries an app-specific action string from NotificationAction.WIDGET_UPDATE. onReceive refreshes
 * widgets only for broadcasts with that action. Subclasses supply updateWidgets; onEnabled
 * schedules the alarm and onDisabled cancels it.
 */
package com.dorsanex.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorsanex.NotificationAction;

import java.util.Calendar;

/**
 * Represents a generic app widget provider that uses its own broadcast action
 * to schedule and respond to widget updates.
 */
public abstract class LegacyGenericAppWidgetProvider extends AppWidgetProvider {

    protected abstract void updateWidgets(final Context context, final AppWidgetManager appWidgetManager,
            final int[] appWidgetIds);

    /**
     * Schedules the auto-update alarm for shortly after midnight of the next
     * day.
     */
    protected void scheduleAlarm(Context context) {
        PendingIntent pendingIntent = createUpdatePendingIntent(context);

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);

        // From 22:30, the alarm fires at 00:00:05 the next day, with milliseconds kept from the
        // current time. Adding a day first rolls over month and year ends.
        Calendar cal = Calendar.getInstance();
        // move to next day
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 5);

        // Cancelling the matching PendingIntent first leaves at most one update alarm pending.
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
    }

    protected PendingIntent createUpdatePendingIntent(Context context) {
        Intent i = new Intent();
        // The action is the string NotificationAction.WIDGET_UPDATE gives for this context.
        // onReceive compares against the same call, so both sides must keep using it.
        String className = NotificationAction.WIDGET_UPDATE.getClassName(context);
        i.setAction(className);
        i.setPackage(context.getPackageName());
        // Request code 0 and an identical intent give a matching PendingIntent on every call.
        // FLAG_IMMUTABLE is added only from API 23, where it exists.
        if (Build.VERSION.SDK_INT >= 23) {
            return PendingIntent.getBroadcast(context.getApplicationContext(), 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context.getApplicationContext(), 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

    }

    @Override
    public void onDisabled(Context context) {
        PendingIntent pendingIntent = createUpdatePendingIntent(context);

        AlarmManager alarmManager = (AlarmManager) context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void onEnabled(Context context) {
        scheduleAlarm(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String className = NotificationAction.WIDGET_UPDATE.getClassName(context);
        // Other broadcasts, including the standard widget update, are handled only by
        // super.onReceive. Matching ones refresh every instance of the concrete subclass.
        if (intent.getAction().equals(className)) {
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            int[] allWidgetIds = appWidgetManager
                    .getAppWidgetIds(new ComponentName(context
                            .getPackageName(), getClass().getName()));
            onUpdate(context, appWidgetManager, allWidgetIds);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // super.onUpdate runs first, then the subclass redraws the given ids.
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
