/*
 * Checks the home-screen widget's content through Robolectric's ShadowAppWidgetManager, using the
 * application's real calendar model. The first test calls onUpdate directly after recording a
 * period and inspects the drawn views. The second test registers the widget before any data exists
 * and relies on a model change alone to redraw it once the main looper is idled. Both tests
 * compare dates using the device's short date format.
 */
package com.cylevia.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import app.cycle.CalendarDate;

import com.dorsanex.MainApplication;
import com.dorsanex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget shows today's date and, once a period is recorded, the coming forecasts
 * (UNVERIFIED DRAFT: needs the UI ring, MainApplication, to compile).
 */
@RunWith(RobolectricTestRunner.class)
public class FreeAppWidgetProviderTest {

    @Test
    public void widgetShowsTodayAndTheForecastsAfterAPeriodIsRecorded() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Recording a period before the update is what lets the forecast rows have something to
        // show.
        app.getCalendarModel().addPeriodStart(CalendarDate.today().plusDays(-20));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Registers a widget instance with its layout, so getViewFor(id) can return the views the
        // provider draws.
        int id = widgets.createWidget(FreeAppWidgetProvider.class, R.layout.free_appwidget);

        // Calls the provider directly with only this id, as the system would on a scheduled
        // update.
        new FreeAppWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});

        View view = widgets.getViewFor(id);
        // Uses the device's date format, so the assertion holds under any locale the test runs in.
        assertEquals(DateFormat.getDateFormat(app).format(CalendarDate.today().toDate()),
                ((TextView) view.findViewById(R.id.current_date)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.forecast_text_1).getVisibility());
    }

    @Test
    public void rightAfterAPeriodStartTheFirstForecastIsTodaysFertileWindow() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(FreeAppWidgetProvider.class, R.layout.free_appwidget);

        // the change redraws the widget
        app.getCalendarModel().addPeriodStart(CalendarDate.today().plusDays(-12));
        // Delivers whatever the model change posted to the main looper; without it the widget
        // would still show its earlier state.
        shadowOf(Looper.getMainLooper()).idle();

        String first = ((TextView) widgets.getViewFor(id).findViewById(R.id.forecast_text_1)).getText().toString();
        // Only the text before the first line break is compared: with the period start twelve days
        // back, that first line must be today's date.
        assertEquals(DateFormat.getDateFormat(app).format(CalendarDate.today().toDate()), first.split("\\n")[0]);
    }
}
