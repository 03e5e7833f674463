/*
 * Drives CalendarModel through forecasts, day records, profiles and reminders on a real SQLite
 * database. Results are mostly checked through a second model built over the same holder, so they
 * come from stored data. Reminders that the model schedules land in the scheduled list passed to
 * ModelSetup.
 */
package app.cycle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import app.cycle.CalendarDate;
import app.cycle.HourSet;
import app.cycle.MemberLevel;
import app.cycle.Reminder;
import app.cycle.ReminderOffset;
import app.cycle.TrackingItem;
import app.cycle.UserProfile;
import app.cycle.YesNo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The model's jobs on a real SQLite database: records, forecasts, profiles, settings, reminders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarModelTest {

    private SettingsHolder config;
    private final List<Reminder> scheduled = new ArrayList<Reminder>();
    private final CalendarDate today = CalendarDate.today();

    @Before
    public void setUp() {
        // Passing scheduled lets the reminder test count what updateReminders hands to the
        // scheduler.
        config = ModelSetup.over(RuntimeEnvironment.getApplication(), scheduled);
        config.setDeviceIdSettingName("device-1");
    }

    private CalendarDate day(int offset) {
        return today.plusDays(offset);
    }

    @Test
    public void threeRecordedCyclesPredictNextPeriodAndFertileWindow() {
        CalendarModel model = new CalendarModel(config);
        UserProfile p = model.getProfile();
        p.setPeriodForecast(MemberLevel.ADVANCED);
        p.setPeriodForecastLastMonths(12);
        p.setFertilityForecast(MemberLevel.STANDARD);
        model.saveProfile(p);
        // Starts 30 days apart give three complete 30-day cycles. The last start, ten days ago,
        // opens the current cycle.
        for (int start : new int[]{-100, -70, -40, -10}) {
            model.addPeriodStart(day(start));
        }
        assertEquals(3, model.getCycles().size());

        // cycles of 30 days: next period 30 days after the last start
        assertTrue(model.isPeriodStartPredicted(day(20)));
        assertTrue(model.isForecastDay(day(23)));
        assertFalse(model.isForecastDay(day(24)));
        assertEquals(20, model.getDaysUntilNextPeriod());
        // ovulation 14 days before it, fertile 4 days before to 3 days after
        assertTrue(model.isOvulationFirstDay(day(6)));
        assertTrue(model.isFertilityDay(day(2)));
        assertTrue(model.isFertilityDay(day(9)));
        assertFalse(model.isFertilityDay(day(1)));
        assertFalse(model.isFertilityDay(day(10)));
    }

    @Test
    public void thePlusForecastWithoutAServerForecastTakesTheLocalEstimate() {
        CalendarModel model = new CalendarModel(config);
        UserProfile p = model.getProfile();
        p.setPeriodForecast(MemberLevel.PLUS);
        model.saveProfile(p);
        for (int start : new int[]{-70, -40, -10}) {
            model.addPeriodStart(day(start));
        }

        // cycles of 30 and 30 with the profile's 28: the solver's estimate is 29
        assertTrue(model.isPeriodStartPredicted(day(19)));
    }

    @Test
    public void dayRecordsWithoutAnEditorTestAreWrittenAndReadBack() {
        CalendarModel model = new CalendarModel(config);
        CalendarDate d = day(-1);
        model.addRecord(d, TrackingItem.SYMPTOM_HEADACHES, 3);
        HourSet hours = new HourSet();
        hours.addHour(22);
        model.addSexRecord(d, 2, hours, YesNo.YES, 1, 30);
        model.addNote(d, "dentist", 600, ReminderOffset.BEFORE_1_HOUR);

        // The values were written through one instance and are read back through another, so every
        // value below comes from the database.
        CalendarModel m = new CalendarModel(config);
        assertEquals(3, m.getRecordValue(d, TrackingItem.SYMPTOM_HEADACHES));
        assertEquals(2, m.getSexCount(d));
        assertTrue(m.getSexRecord(d).containsHour(22));
        assertEquals(YesNo.YES, m.getProtectedSex(d));
        assertEquals("dentist", m.getNote(d));
        assertEquals(ReminderOffset.BEFORE_1_HOUR, m.getNoteIntensity(d));

        // Deleting the sex record and the symptom must leave the note of the same day in place.
        m.deleteSexRecord(d);
        m.deleteRecordIfSet(d, TrackingItem.SYMPTOM_HEADACHES);
        CalendarModel after = new CalendarModel(config);
        assertFalse(after.hasSexRecord(d));
        assertFalse(after.hasRecordOf(d, TrackingItem.SYMPTOM_HEADACHES));
        assertTrue(after.hasNote(d));
    }

    @Test
    public void reminderDaysFollowTheProfile() {
        CalendarModel model = new CalendarModel(config);
        UserProfile p = model.getProfile();
        assertFalse(model.isWeightReminderDay(today));
        // Setting a notification time turns the weight reminder on. Before that, today was no
        // reminder day.
        p.setWeightNotificationTime(480);
        p.setPatchNotificationTime(540);
        // The patch started seven days ago, so today is a replace day in the assertions below.
        p.setPatchFirstDate(day(-7));
        p.setPeriodNotificationTime(600);
        p.setPeriodNotificationDaysBefore(2);
        model.saveProfile(p);
        // -26 + 28 = 2, and two days before that is today, so isForecastStart is true today and
        // false tomorrow.
        model.addPeriodStart(day(-26));

        // Opening the model by the profile's primary key reads the saved profile back from the
        // database.
        CalendarModel m = new CalendarModel(config, p.getPrimaryKey());
        assertTrue(m.isWeightReminderDay(today));
        assertTrue(m.isPatchReplaceDay(today));
        assertTrue(m.isPatchOffDay(day(14)));
        assertFalse(m.isPatchOnDay(today));
        // period due in 2 days (28-day cycle): the reminder day is today
        assertTrue(m.isForecastStart(today));
        assertFalse(m.isForecastStart(day(1)));

        m.updateReminders();
        // Three reminder kinds were set up above, so at least three entries must reach the list.
        assertTrue(scheduled.size() >= 3);
    }
}
