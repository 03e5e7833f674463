/*
 * Fills every home-screen widget instance with today's date and up to three upcoming forecast
 * events from the application's calendar model, and makes a tap anywhere on the widget open the
 * calendar action. updateWidgets formats the date and fetches the forecast list once, then builds
 * a fresh RemoteViews per widget id and pushes it to the AppWidgetManager. After all ids are
 * updated it calls the inherited scheduleAlarm. buildForecastText turns one event into its date
 * text.
 */
package com.cylevia.widget;

import app.cycle.CalendarDate;
import app.cycle.DatedEvent;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.NotificationAction;
import com.dorsanex.widget.GenericAppWidgetProvider;

import java.util.List;

public class FreeAppWidgetProvider extends GenericAppWidgetProvider {
    @Override
    public void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        CalendarDate today = CalendarDate.today();
        String todayDate = DateFormat.getDateFormat(context).format(today.toDate());

        MainApplication applicationContext = ((MainApplication) context.getApplicationContext());
        // Fetched once outside the loop, so every widget instance shows the same list and the
        // model is queried only once per update.
        List<DatedEvent> forecasts = applicationContext.getCalendarModel().getForecasts(true);

        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.free_appwidget);

            Intent intent = new Intent(NotificationAction.CALENDAR.getAction(context));
            PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23. Newer platforms demand an explicit
            // mutability flag on PendingIntents, while older ones must be given the flags without
            // it.
            if (Build.VERSION.SDK_INT >= 23) {
                // Request code 0 and the same intent for every widget mean all instances share one
                // PendingIntent, which FLAG_UPDATE_CURRENT refreshes in place.
                pendingIntent = PendingIntent.getActivity(
                        context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            views.setOnClickPendingIntent(R.id.widget_main_layout, pendingIntent);

            views.setTextViewText(R.id.current_date, todayDate);

            int[] labelIds = new int[]{R.id.forecast_icon_1, R.id.forecast_icon_2, R.id.forecast_icon_3};
            int[] forecastIds = new int[]{R.id.forecast_text_1, R.id.forecast_text_2, R.id.forecast_text_3};
            int forecastToShow = 3;
            // Slots beyond the list's end are hidden with INVISIBLE rather than GONE, so they keep
            // their space in the layout. For example, two forecasts fill slots 1 and 2 and blank
            // slot 3. Every slot is set explicitly, so a slot that showed an event in an earlier
            // update is cleared when the list shrinks.
            for (int i = 0; i < forecastToShow; i++) {
                if (forecasts.size() > i) {
                    DatedEvent forecast = forecasts.get(i);
                    views.setImageViewResource(labelIds[i], getLabelResource(forecast.getType()));
                    views.setTextViewText(forecastIds[i], buildForecastText(context, forecast));
                    views.setViewVisibility(labelIds[i], View.VISIBLE);
                    views.setViewVisibility(forecastIds[i], View.VISIBLE);
                } else {
                    views.setViewVisibility(labelIds[i], View.INVISIBLE);
                    views.setViewVisibility(forecastIds[i], View.INVISIBLE);
                }
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Runs once per update, after every widget id has been refreshed.
        scheduleAlarm(context);
    }

    /**
     * Uses the user's locale date format. A one-day event, whose start equals its end, gives a
     * single date. Otherwise the start date and end date are joined by a newline, giving two lines
     * in the widget.
     */
    protected String buildForecastText(Context context, DatedEvent forecast) {
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        StringBuffer result = new StringBuffer();
        result.append(dateFormat.format(forecast.getStartDate().toDate()));
        if (!forecast.getStartDate().equals(forecast.getEndDate())) {
            result.append("\n");
            result.append(dateFormat.format(forecast.getEndDate().toDate()));
        }
        return result.toString();
    }
}
