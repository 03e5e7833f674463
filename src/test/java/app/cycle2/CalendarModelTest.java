package app.cycle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import app.cycle.CalendarDate;
import app.cycle.HourSet;
import app.cycle.MemberLevel;
import app.cycle.Mood;
import app.cycle.MucusFeature;
import app.cycle.MucusSelection;
import app.cycle.PartialDate;
import app.cycle.Reminder;
import app.cycle.ReminderOffset;
import app.cycle.Temperature;
import app.cycle.TemperatureUnit;
import app.cycle.TestResult;
import app.cycle.TestResult2;
import app.cycle.TrackingItem;
import app.cycle.UserProfile;
import app.cycle.Weight;
import app.cycle.WeightUnit;
import app.cycle.YesNo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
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
        config = ModelSetup.over(RuntimeEnvironment.getApplication(), scheduled);
        config.setCityName("device-1");
    }

    private CalendarDate day(int offset) {
        return today.plusDays(offset);
    }

    @Test
    public void periodStartSurvivesANewModelOnTheSameDatabase() {
        CalendarModel model = new CalendarModel(config);
        model.addPeriodStart(day(-3));

        CalendarModel reopened = new CalendarModel(config);
        assertTrue(reopened.isPeriodStart(day(-3)));
        assertTrue(reopened.isMiddlePeriod(day(-2)));
        assertTrue(reopened.isPeriodEnd(day(0)));
        assertEquals(day(-3), reopened.getLastPeriodStart(today));
        assertEquals(4, reopened.getDayOfPeriod(day(0)));
    }

    @Test
    public void threeRecordedCyclesPredictNextPeriodAndFertileWindow() {
        CalendarModel model = new CalendarModel(config);
        UserProfile p = model.getProfile();
        p.setPeriodForecast(MemberLevel.ADVANCED);
        p.setPeriodForecastLastMonths(12);
        p.setFertilityForecast(MemberLevel.STANDARD);
        model.saveProfile(p);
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
    public void eachKindOfDayRecordIsWrittenAndReadBack() {
        CalendarModel model = new CalendarModel(config);
        CalendarDate d = day(-1);
        model.addRecord(d, TrackingItem.SYMPTOM_HEADACHES, 3);
        model.addRecord(d, TrackingItem.VITAMIN_D_PILL, 2);
        model.addMoods(d, EnumSet.of(Mood.HAPPY, Mood.CALM));
        HourSet hours = new HourSet();
        hours.addHour(22);
        model.addSexRecord(d, 2, hours, YesNo.YES, 1, 30);
        model.setWeight(d, Weight.fromUnitValue(61.5f, WeightUnit.KILOGRAM));
        model.setTemperature(d, Temperature.fromUnit(36.6f, TemperatureUnit.CELSIUS));
        model.addBloodPressure(d, new PartialDate(120, 80, 70));
        MucusSelection mucus = new MucusSelection();
        mucus.select(MucusFeature.FEELING_DAMP);
        model.addCervicalMucus(d, mucus);
        model.addNote(d, "dentist", 600, ReminderOffset.BEFORE_1_HOUR);
        model.addOvulationTest(d, TestResult2.POSITIVE, 480);
        model.addPregnancyTest(d, TestResult.NEGATIVE, 490);

        CalendarModel m = new CalendarModel(config);
        assertEquals(3, m.getRecordValue(d, TrackingItem.SYMPTOM_HEADACHES));
        assertTrue(m.getPills(d).contains(TrackingItem.VITAMIN_D_PILL));
        assertEquals(new HashSet<Mood>(Arrays.asList(Mood.HAPPY, Mood.CALM)), m.getMoods(d));
        assertEquals(2, m.getSexCount(d));
        assertTrue(m.getSexRecord(d).containsHour(22));
        assertEquals(YesNo.YES, m.getProtectedSex(d));
        assertEquals(Integer.valueOf(1), m.getSexIntensity(d));
        assertEquals(30, m.getSexDuration(d));
        assertEquals(61.5f, m.getWeightRecord(d).getValueInKg(), 0.01f);
        assertEquals(36.6f, m.getTemperature(d).getCelsius(), 0.01f);
        assertEquals("120", String.valueOf(m.getBloodPressure(d).getMonth()));
        assertTrue(m.getCervicalMucusValue(d).isSelected(MucusFeature.FEELING_DAMP));
        assertEquals("dentist", m.getNote(d));
        assertEquals(600, m.getNoteCount(d));
        assertEquals(ReminderOffset.BEFORE_1_HOUR, m.getNoteIntensity(d));
        assertEquals(TestResult2.POSITIVE, m.getOvulationTestResult(d));
        assertEquals(480, m.getOvulationTestTime(d));
        assertEquals(TestResult.NEGATIVE, m.getPregnancyTestResult(d));

        m.deleteSexRecord(d);
        m.deleteRecordIfSet(d, TrackingItem.SYMPTOM_HEADACHES);
        CalendarModel after = new CalendarModel(config);
        assertFalse(after.hasSexRecord(d));
        assertFalse(after.hasRecordOf(d, TrackingItem.SYMPTOM_HEADACHES));
        assertTrue(after.hasNote(d));
    }

    @Test
    public void profilesAreAddedSwitchedRenamedAndDeleted() {
        CalendarModel model = new CalendarModel(config);
        long first = model.getProfileId();
        model.addPeriodStart(day(-5));

        UserProfile anna = model.addProfile("Anna", true);
        assertEquals(2, model.getProfileCount());
        assertEquals(first, model.getProfileId());
        model.setProfileId(anna.getLastAccess());
        assertFalse(model.isPeriodStart(day(-5)));
        assertEquals(anna.getLastAccess(), new CalendarModel(config).getProfileId());

        model.updateProfileName(anna.getLastAccess(), "Anne", false);
        UserProfile renamed = new CalendarModel(config, anna.getLastAccess()).getProfile();
        assertEquals("Anne", renamed.getProfileName());
        assertTrue(renamed.isPremium());

        model.setProfileId(first);
        assertTrue(model.isPeriodStart(day(-5)));
        assertEquals(first, new CalendarModel(config).getProfileId());
        assertTrue(model.hasMultipleProfiles(first));

        model.deleteProfile(anna.getLastAccess());
        assertEquals(1, model.getProfileCount());
        assertFalse(model.hasMultipleProfiles(first));
    }

    @Test
    public void reminderDaysFollowTheProfile() {
        CalendarModel model = new CalendarModel(config);
        UserProfile p = model.getProfile();
        assertFalse(model.isWeightReminderDay(today));
        p.setWeightNotificationTime(480);
        p.setPatchNotificationTime(540);
        p.setPatchFirstDate(day(-7));
        p.setPeriodNotificationTime(600);
        p.setPeriodNotificationDaysBefore(2);
        model.saveProfile(p);
        model.addPeriodStart(day(-26));

        CalendarModel m = new CalendarModel(config, p.getLastAccess());
        assertTrue(m.isWeightReminderDay(today));
        assertTrue(m.isPatchReplaceDay(today));
        assertTrue(m.isPatchOffDay(day(14)));
        assertFalse(m.isPatchOnDay(today));
        // period due in 2 days (28-day cycle): the reminder day is today
        assertTrue(m.isForecastStart(today));
        assertFalse(m.isForecastStart(day(1)));

        m.updateReminders();
        assertTrue(scheduled.size() >= 3);
    }
}
