/*
 * Runs the application the manifest starts under Robolectric and checks what it sets up at start.
 * This covers a calendar model whose settings outlive the model object in the app's database, the
 * start tab chosen from those settings, and the lock that the common activity base applies when a
 * screen resumes. setUp fetches the application before every test. Each test changes settings
 * through the model before it starts a screen or reruns onCreate, because the tab and lock logic
 * read the saved settings.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import app.cycle.Settings2;
import app.cycle2.CalendarModel;
import app.cycle2.SettingsHolder;
import app.data.PreferenceStorage;
import app.format.AppEditions;
import app.format.ServerAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The application as the manifest starts it (com.dorsanex.MainApplication), with its SQLite model,
 * and the app lock that every screen checks when it comes back.
 * Needs the whole UI ring to compile (MainApplication, GenericAppCompatActivity, MainMDActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /** A plain screen on the common base. */
    public static class Screen extends GenericAppCompatActivity {
    }

    /**
     * The manifest's application, cast so the tests can reach its model, tracker, scheduler and
     * sync manager.
     */
    private MainApplication app;

    @Before
    public void setUp() {
        ServerAddress.setBaseUrl("http://127.0.0.1:9");
        // Robolectric has already created the application from the manifest; this only fetches it.
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startsWithTheModelStoredInSqlite() {
        CalendarModel model = app.getCalendarModel();
        Settings2 settings = model.getSettings();
        settings.setPassword("2468");
        settings.setLocalOnly(true);
        model.setSettings(settings, false);

        // A second model on the same database provider reads what the first one wrote.
        SettingsHolder config = new SettingsHolder();
        // The application is passed as the database provider, so this second model opens the same
        // store the first one wrote to; the scheduler, edition and device-id setting name come
        // from the same application.
        config.setDatabaseProvider(app);
        config.setScheduler(app.getNotificationScheduler());
        config.setUnit(AppEditions.getEdition(app));
        config.setDeviceIdSettingName(Settings.Secure.ANDROID_ID);
        CalendarModel reread = new CalendarModel(config);
        // These values can only come from storage, since no object is shared with the first model.
        assertEquals("2468", reread.getSettings().getPassword());
        assertEquals(true, reread.getSettings().isLocalOnly());
        assertNotNull(app.getSyncManager());
        assertNotNull(app.getTracker());
    }

    @Test
    public void aPremiumUserStartsOnTheFirstTab() {
        // With default settings the stored tab is 1; after intelligent mode is saved and start-up
        // runs again it becomes 0.
        assertEquals(1, new PreferenceStorage(app).getSelectedTab());
        Settings2 settings = app.getCalendarModel().getSettings();
        settings.setIntelligentEnabled(true);
        app.getCalendarModel().setSettings(settings, false);
        // Rerunning onCreate repeats the application's start logic against the settings saved just
        // above.
        app.onCreate(); // the next process start
        assertEquals(0, new PreferenceStorage(app).getSelectedTab());
    }

    @Test
    public void lockScreenShowsAfterTheTimeoutAndNotBefore() throws InterruptedException {
        Settings2 settings = app.getCalendarModel().getSettings();
        settings.setPassword("1357");
        app.getCalendarModel().setSettings(settings, false);
        // lock() marks the passcode as just entered, so the timeout is counted from here.
        app.getTracker().lock(); // the passcode was just entered

        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create().start().resume();
        // Right after the lock, the first resume starts no screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Back within 5 seconds: no lock screen.
        controller.pause().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Away for more than 5 seconds: the lock screen opens.
        controller.pause();
        // 5100 ms is just over the five seconds named above, so the resume falls after the
        // timeout; this test therefore takes over five seconds.
        Thread.sleep(5100);
        controller.resume();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(next);
        // The lock screen is started by an explicit component, so its class name can be compared
        // directly.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noLockScreenWithoutPasscode() {
        Settings2 settings = app.getCalendarModel().getSettings();
        // An empty passcode stands for no passcode here.
        settings.setPassword("");
        app.getCalendarModel().setSettings(settings, false);

        // A fresh process is not signed in, so only the missing passcode keeps the lock away.
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create().start().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
