/*
 * Base for home-screen widget providers: subclasses draw their widgets in updateWidgets, and every
 * broadcast received ends in a refresh of all instances. A one-shot RTC alarm sends the standard
 * widget-update broadcast to this package shortly after the next midnight. The alarm is set in
 * onEnabled, when the first widget appears, and cancelled in onDisabled.
 */
package com.dorsanex.widget;

import app.cycle.CalendarMark;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorsanex.ResourceIds;

import java.util.Calendar;

/**
 * Represents a generic app widget provider.
 */
public abstract class GenericAppWidgetProvider extends AppWidgetProvider {

    /**
     * Called with the ids from each onUpdate. Implementations redraw those widgets.
     */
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

        // Adding a day before setting the time rolls months and years correctly. From 22:30, the
        // alarm lands at 00:00:05 the next day, plus the current milliseconds, which are not
        // reset.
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

    protected int getLabelResource(CalendarMark mark) {
        switch (mark) {
            case PERIOD:
                return ResourceIds.LABEL_PERIOD;
            case PERIOD_FORECAST:
                return ResourceIds.LABEL_PERIOD_FORECAST;
            case FERTILITY:
                return ResourceIds.LABEL_FERTILITY;
            case OVULATION:
                return ResourceIds.LABEL_OVULATION;
        }
        // Any other mark maps to 0. A null mark throws NullPointerException at the switch.
        return 0;
    }

    protected PendingIntent createUpdatePendingIntent(Context context) {
        // A fixed action and package with request code 0 give a matching PendingIntent on every
        // call. That lets scheduleAlarm and onDisabled cancel the alarm set earlier.
        Intent i = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
        i.setPackage(context.getPackageName());
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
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
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Whatever the action, every instance of the concrete subclass is looked up by class name
        // and refreshed.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context
                .getPackageName(), getClass().getName()));
        onUpdate(context, appWidgetManager, allWidgetIds);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
