/*
 * Robolectric tests of DataSource's alarm scheduling. TestApp hands out SQLite databases so the
 * test can write reminder rows directly. DataSource then sets alarms through reschedule or
 * schedule, and the shadow of the application's AlarmManager is read for what is pending.
 */
package source;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.cycle.EventType;
import app.cycle.Reminder;
import app.cycle.RepeatMode;
import app.cycle.UserProfile;
import app.data.AppDatabase;
import app.data.DatabaseProvider;
import app.data.sqlite.CyleViaDbHelper;
import app.data.sqlite.SqliteDaoFactory;
import app.format.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reminder alarms: switching a reminder off removes its alarm, and a one-off reminder fires once
 * at its date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataSourceTest.TestApp.class)
public class DataSourceTest {

    /** An application that is a DatabaseProvider, as MainApplication is. */
    public static class TestApp extends Application implements DatabaseProvider {
        /**
         * Each call opens a new helper and database; saveProfile and updateProfile close the one
         * they get.
         */
        @Override
        public AppDatabase getReadDatabase() {
            return new SqliteDaoFactory(new CyleViaDbHelper(this).getReadableDatabase());
        }

        @Override
        public AppDatabase getWriteDatabase() {
            return new SqliteDaoFactory(new CyleViaDbHelper(this).getWritableDatabase());
        }
    }

    private Context context;
    private DataSource source;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Because @Config makes the application a TestApp, the DatabaseProvider casts below hold.
        context = RuntimeEnvironment.getApplication();
        source = new DataSource(context);
        // Records the alarms set through the application's AlarmManager.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private long saveProfile(UserProfile profile) {
        AppDatabase db = ((DatabaseProvider) context).getWriteDatabase();
        // The returned key is set on the profile in the test before updateReminder is called, so
        // the update targets the saved row.
        long pk = db.getReminders().insertReminder(profile);
        db.close();
        return pk;
    }

    private void updateProfile(UserProfile profile) {
        AppDatabase db = ((DatabaseProvider) context).getWriteDatabase();
        db.getReminders().updateReminder(profile);
        db.close();
    }

    @Test
    public void reminderSwitchedOffLosesItsAlarm() {
        UserProfile profile = new UserProfile();
        // 20:00 expressed in minutes of the day; a nonzero time for which reschedule sets exactly
        // one alarm.
        profile.setWeightNotificationTime(TimeUtils.toMinutes(20, 0));
        long pk = saveProfile(profile);
        source.reschedule();
        assertEquals(1, alarms.getScheduledAlarms().size());

        profile.setPrimaryKey(pk);
        // A time of zero switches the weight reminder off. Because no alarm may remain after the
        // next reschedule, the earlier alarm must be cancelled, not merely left out.
        profile.setWeightNotificationTime(0);
        updateProfile(profile);
        source.reschedule();

        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void oneOffReminderFiresOnceAtItsDate() {
        // One hour ahead, so the trigger time lies in the future.
        Date when = new Date(System.currentTimeMillis() + 3600 * 1000L);
        source.schedule(new Reminder(EventType.APP_USE_REMINDER, 0L, when, RepeatMode.ONCE));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(when.getTime(), alarm.getTriggerAtMs());
        // An interval of 0 marks a non-repeating alarm, which is what RepeatMode.ONCE must give.
        assertEquals(0L, alarm.getIntervalMs());
        // The alarm's PendingIntent must carry the action that belongs to APP_USE_REMINDER.
        assertEquals("com.dorsanex.APP_USE_REMINDER_NOTIFICATION",
                shadowOf(alarm.operation).getSavedIntent().getAction());
    }
}
