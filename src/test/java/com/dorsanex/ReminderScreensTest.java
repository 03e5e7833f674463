/*
 * Robolectric tests of the reminder screens under a 360dp-wide portrait phone configuration,
 * reached through Screens.openSettings with the NOTIFICATION item. Taps go through Screens.tap,
 * and the main looper is drained after each step so that fragment transactions commit before
 * fragments are looked up by tag. Results are checked in the model, in the alarms recorded by
 * ShadowAlarmManager and on the host's back stack.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import app.cycle.EventType;
import app.cycle.SettingsItem2;

import java.util.Calendar;

/**
 * Reminders on a phone: settings → reminders starts the settings host with the reminder list; a
 * reminder screen opens there, its time input hands the time back to it, and saving stores and
 * schedules the reminder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class ReminderScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachRowOfTheReminderListOpensAScreen() {
        Screens.pastFirstRun();
        SettingsHostActivity host = Screens.openSettings(SettingsItem2.NOTIFICATION);
        android.widget.ListView list = host.findViewById(R.id.list);
        // Only enabled rows are tapped. Each must push exactly one back stack entry, and the entry
        // is popped right away, so every row starts from the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().isEnabled(i)) {
                int before = host.getSupportFragmentManager().getBackStackEntryCount();
                Screens.tap(list, list.getAdapter().getItem(i));
                // The row's text is the failure message, so a failure names the row that broke.
                assertEquals(String.valueOf(list.getAdapter().getItem(i)), before + 1, host.getSupportFragmentManager().getBackStackEntryCount());
                host.getSupportFragmentManager().popBackStackImmediate();
                idle();
            }
        }
    }

    @Test
    public void ovulationReminderTimeSetInTheSettingsHostIsStoredAndScheduled() {
        Screens.pastFirstRun();
        SettingsHostActivity host = Screens.openSettings(SettingsItem2.NOTIFICATION);

        Screens.tap(host.findViewById(R.id.list), EventType.OVULATION);
        // The tapped row adds the reminder screen as a fragment, found here by its tag.
        Fragment reminder = host.getSupportFragmentManager().findFragmentByTag("OVULATION_NOTIFICATION_TAG");
        ((CheckBox) reminder.getView().findViewById(IdResources.notificationCheckBox)).setChecked(true);
        // The time button opens a second fragment tagged OVULATION_TIME_TAG. The idle commits it
        // before its picker is read.
        reminder.getView().findViewById(IdResources.timeButton).performClick();
        idle();
        TimePicker picker = host.getSupportFragmentManager().findFragmentByTag("OVULATION_TIME_TAG")
                .getView().findViewById(IdResources.time_picker);
        picker.setCurrentHour(8);
        picker.setCurrentMinute(30);
        // Done hands the picked time back to the reminder screen. Only the later save stores it
        // and schedules the alarm.
        shadowOf(host).clickMenuItem(IdResources.action_done);
        idle();
        shadowOf(host).clickMenuItem(IdResources.actionSave);
        idle();

        // The time is stored as minutes after midnight: 8 * 60 + 30 = 510.
        assertEquals(8 * 60 + 30, Screens.model().getProfile().getOvulationNotificationTime());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm ovulation = null;
        // Every scheduled alarm is checked, and the one whose saved intent has the ovulation
        // action is kept. If there is none, ovulation stays null and the read below fails.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (NotificationAction.OVULATION_NOTIFICATION.getAction(app)
                    .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                ovulation = alarm;
            }
        }
        // Calendar.getInstance uses the default time zone, so the trigger time is checked as a
        // local 8:30.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(ovulation.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // Saving closed the reminder screen: the list is shown again.
        assertFalse(reminder.isAdded());
    }
}
