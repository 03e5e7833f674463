/*
 * Sets a reminder time and a last-injection date on the profile in the shared model, then calls
 * the receiver's onReceive directly with the reminder intent. The shadow notification manager then
 * shows what was posted. The receiver posts only on the day the reminder is due: a date 84 days
 * back posts one notification, and 83 days back posts none.
 */
package com.dorsanex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.cycle.CalendarDate;
import app.cycle.UserProfile;
import app.cycle2.CalendarModel;

import com.dorsanex.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * A fired reminder posts its notification only on a day it is due (UNVERIFIED DRAFT: needs the
 * UI ring, MainApplication, to compile; the app comes from the manifest).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastReceiverTest {

    private MainApplication app;
    private CalendarModel model;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        model = app.getCalendarModel();
        // The shadow records every notification the receiver posts, so the tests read them without
        // a status bar.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void fireDepoReminder(CalendarDate lastInjection) {
        UserProfile profile = model.getProfile();
        profile.setDepoProveraNotificationTime(9 * 60);
        profile.setDepoProveraFirstDate(lastInjection);
        // Saving puts the reminder settings in the model, where the receiver reads them.
        model.saveProfile(profile);
        // The data URI ends with the profile's primary key appended as its id.
        Intent intent = new Intent("com.dorsanex.DEPO_PROVERA_NOTIFICATION",
                ContentUris.withAppendedId(Uri.parse("content://com.dorsanex/reminder/depo_injection"), profile.getPrimaryKey()));
        new NotificationBroadcastReceiver().onReceive(app, intent);
    }

    @Test
    public void dueReminderIsPostedOnItsChannelWithItsText() {
        // 84 days back is exactly twelve weeks; one notification must be posted on the expected
        // channel, with text ending in the due-today sentence.
        fireDepoReminder(CalendarDate.today().plusDays(-84));

        assertEquals(1, notifications.getAllNotifications().size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("cylevia_calendar_01", n.getChannelId());
        assertTrue(shadowOf(n).getContentText().toString().endsWith("Your Depo-Provera injection is due today"));
    }

    @Test
    public void reminderThatIsNotDueTodayPostsNothing() {
        // One day short, at 83 days back, is not a due day, so nothing may be posted.
        fireDepoReminder(CalendarDate.today().plusDays(-83));

        assertEquals(0, notifications.getAllNotifications().size());
    }
}
