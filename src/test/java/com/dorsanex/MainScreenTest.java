package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cycle.Settings2;
import app.format.ServerAddress;
import app.cycle2.CalendarModel;
import app.ui.ArticlesFragment;
import app.ui.CalendarContainerFragment;
import app.ui.ChartListFragment;
import app.ui.HomeContainerFragment;
import app.ui.SettingListFragment;

import server.AccountServer;

/**
 * The main screen through the real program (MainApplication from the manifest, MainMDActivity from
 * its launcher intent): first run, the five tabs, the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static {
        // A spinner's setSelection tells its listener as on a device (only on a change, later);
        // Robolectric's default calls it at once every time, which loops the charts tab.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private void setUpUser(String password) {
        CalendarModel model = ((MainApplication) app).getCalendarModel();
        Settings2 settings = model.getSettings();
        settings.setLastSync(new Date());
        settings.setEmail("me@mail.example");
        settings.setPassword(password);
        model.saveSettings(settings, false);
    }

    @Test
    public void freshInstallReachesTheMainScreenThroughFirstRun() {
        MainMDActivity first = Robolectric.buildActivity(MainMDActivity.class, launcherIntent()).setup().get();
        assertTrue(first.isFinishing());
        Intent firstRun = shadowOf(first).getNextStartedActivity();
        assertEquals(NotificationAction.FIRST_RUN.getAction(app), firstRun.getAction());

        FirstRunActivity intro = Robolectric.buildActivity(FirstRunActivity.class, firstRun).setup().get();
        shadowOf(intro).clickMenuItem(IdResources.introMenuAction);
        assertTrue(intro.isFinishing());
        Intent calendar = shadowOf(intro).getNextStartedActivity();
        assertEquals(NotificationAction.CALENDAR.getAction(app), calendar.getAction());

        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, calendar).setup().get();
        assertFalse(main.isFinishing());
        assertEquals(5, ((TabLayout) main.findViewById(IdResources.tabLayout)).getTabCount());
    }

    @Test
    public void eachTabOpensItsScreen() {
        setUpUser(null);
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, launcherIntent()).setup().get();
        assertFalse(main.isFinishing());
        TabLayout tabs = main.findViewById(IdResources.tabLayout);
        ViewPager pager = main.findViewById(IdResources.viewPager);
        MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
        Class<?>[] screens = {HomeContainerFragment.class, CalendarContainerFragment.class,
                ChartListFragment.class, ArticlesFragment.class, SettingListFragment.class};
        for (int i = 0; i < screens.length; i++) {
            tabs.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(screens[i], adapter.getCachedFragment(i).getClass());
            assertNotNull(adapter.getCachedFragment(i).getView());
        }
    }

    @Test
    public void theSettingsTabShowsEachTitleAsText() {
        setUpUser(null);
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, launcherIntent()).setup().get();
        ((TabLayout) main.findViewById(IdResources.tabLayout)).getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(IdResources.viewPager);
        android.widget.ListView list = ((SettingListFragment) ((MainPagerAdapter) pager.getAdapter()).getCachedFragment(4)).getListView();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collectTexts(list.getAdapter().getView(i, null, list), titles);
        }
        assertTrue(titles.contains(app.getString(R.string.password)));
        // the section of the standard, pregnancy and menopause modes
        assertTrue(titles.contains("Mode"));
        for (String title : titles) {
            // A name that the holders once resolved to a bool or a colour showed as such text.
            assertFalse(title, title.equals("false") || title.equals("true") || title.startsWith("#") || title.startsWith("res/"));
        }
    }

    private static void collectTexts(View view, java.util.List<String> texts) {
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void aSetPasswordShowsTheLockScreenWhichRefusesAWrongOne() {
        setUpUser("1234");
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, launcherIntent()).setup().get();
        Intent lock = shadowOf(main).getNextStartedActivity();
        while (lock != null && (lock.getComponent() == null || !lock.getComponent().getClassName().equals(LoginActivity.class.getName()))) {
            lock = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(lock);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, lock).setup().get();
        View wrongNote = login.findViewById(IdResources.E3);
        assertEquals(View.GONE, wrongNote.getVisibility());
        ((EditText) login.findViewById(IdResources.loginPassword)).setText("0000");
        login.findViewById(IdResources.loginButton).performClick();
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, wrongNote.getVisibility());

        ((EditText) login.findViewById(IdResources.loginPassword)).setText("1234");
        login.findViewById(IdResources.loginButton).performClick();
        assertTrue(login.isFinishing());
        assertFalse(((MainApplication) app).getTracker().isUnlocked());
    }

    @Test
    public void forgotMailsThePasscodeThroughTheServer() throws Exception {
        AccountServer server = AccountServer.start(0);
        ServerAddress.setBaseUrl(server.getBaseUrl());
        try {
            setUpUser("1234");
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(IdResources.loginForgot).performClick();
            Intent forgot = shadowOf(login).getNextStartedActivity();
            assertEquals(NotificationAction.PASSWORD_RECOVERY.getAction(app), forgot.getAction());

            PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class, forgot).setup().get();
            ((EditText) recovery.findViewById(IdResources.email_edit)).setText("me@mail.example");
            recovery.startPasswordRecovery();
            for (int i = 0; i < 100 && !recovery.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(recovery.isFinishing());
            assertEquals(1, server.getStore().getOutbox().size());
            assertEquals("me@mail.example", server.getStore().getOutbox().get(0)[0]);
            assertTrue(server.getStore().getOutbox().get(0)[2].contains("1234"));
        } finally {
            ServerAddress.setBaseUrl(null);
            server.stop();
        }
    }
}
