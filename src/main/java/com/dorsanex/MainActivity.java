/*
 * Abstract base for the main tabbed screen. Subclasses add the tabs in setupTabs, and this class
 * builds each tab's view from its tag. It also routes calendar-day and settings-menu clicks to
 * other screens or dialogs and runs a license check for the pro version. In portrait the content
 * is a TabHost; in landscape it is a single full-screen view for the application's selected tab.
 * Each license outcome is recorded in the "lc" shared preferences, and once failures exceed the
 * retry limit an LC failure broadcast is sent to the receiver that is registered from onResume to
 * onPause.
 */
package com.dorsanex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.android.vending.licensing.ILicensingService;
import com.google.ads.Ad;
import com.proactiveapp.store.AppStore;
import com.dorsanex.model.CalendarDay;
import com.dorsanex.model.MainMenuItem;
import com.dorsanex.model.UserSettings;
import com.dorsanex.util.DialogUtil;
import com.dorsanex.util.LcListener;
import com.dorsanex.util.LcRetryLimit;
import com.dorsanex.util.LicenseMode;
import com.dorsanex.util.VersionUtil;
import com.dorsanex.view.BmtChartView;
import com.dorsanex.view.CalendarPanelView;
import com.dorsanex.view.LcCallback;
import com.dorsanex.view.MonthCalendarView;
import com.dorsanex.view.SettingListView;
import com.dorsanex.view.WeightChartView;

import java.util.Date;

public abstract class MainActivity extends GenericActivity implements TabHost.TabContentFactory,
        LcListener, LcCallback
{
    /**
     * Set only when the CALENDAR tab view is built, then refreshed in onResume and released in
     * onDestroy.
     */
    MonthCalendarView calendarView;

    /** Chart for BMT */
    private BmtChartView bmtChartView;

    /** Chart for weight */
    private WeightChartView weightChartView;

    /** Calendar panel landscape view */
    private CalendarPanelView landscapeCalendarView;

    ProgressDialog progressDialog;

    // This broadcast receiver is registered for the LC failure broadcast, which
    // is sent when the LC retry count is exceeded
    private BroadcastReceiver lcStatusReceiver = new LcFailureReceiver(this);

    /**
     * Records one license outcome with the current time and returns the new count. The count is
     * only ever incremented here, for successes too. For example, a stored count of 2 is saved and
     * returned as 3.
     */
    private int saveLcStatus(boolean ok)
    {
        SharedPreferences settings = getSharedPreferences("lc", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        long now = System.currentTimeMillis();
        editor.putLong("t", now);
        editor.putBoolean("s", ok);
        int count = settings.getInt("c", 0) + 1;
        editor.putInt("c", count);
        Log.i("GenericCalendarActivity", "LC status saved: Success=" + ok + " Time="
                + new Date(now) + " Count=" + count);
        // commit writes synchronously, so a following checkLicense reads the new values.
        editor.commit();
        return count;
    }

    /**
     * Saves a failure, then broadcasts only while the new count exceeds the retry limit. With a
     * limit of 3, counts 1 to 3 only log, and count 4 and every later failure send the broadcast,
     * carrying a non-null reason as the "error" extra.
     */
    private void notifyLcFailure(String reason)
    {
        int count = saveLcStatus(false);
        int retryLimit = LcRetryLimit.getMaxRetries(this);
        if (count > retryLimit)
        {
            Log.i("GenericCalendarActivity", "LC retry count " + count + " exceeded "
                    + retryLimit + ", sending broadcast...");
            Intent i = new Intent();
            if (reason != null)
                i.putExtra("error", reason);
            i.setAction(IntentAction.LC_FAILURE.getAction(this));
            sendBroadcast(i);
        }
        else
        {
            Log.i("GenericCalendarActivity", "LC retry count " + count + " not exceeded "
                    + retryLimit + ", doing nothing.");
        }
    }

    /**
     * Show language chooser.
     */
    private void showLanguageChooser()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(Strings.language));

        // Item 0 is the default choice, so a stored language found at index i of languageCodes
        // selects item i + 1. A null or unmatched language leaves item 0 selected.
        int selectedItem = 0;
        UserSettings current = this.getDataManager().getSettings();
        if (current.getLanguage() != null)
        {
            for (int i = 0; i < DialogUtil.languageCodes.length; i++)
            {
                if (current.getLanguage().equals(DialogUtil.languageCodes[i]))
                {
                    selectedItem = i + 1;
                    break;
                }
            }
        }

        // languageNames must line up index by index with languageCodes, because the selection
        // above is computed from code indexes.
        String[] items = new String[DialogUtil.languageNames.length + 1];
        items[0] = getString(Strings.defaultChoice);
        for (int i = 0; i < DialogUtil.languageNames.length; i++)
        {
            items[i + 1] = DialogUtil.languageNames[i];
        }
        builder.setSingleChoiceItems(items, selectedItem,
                new LanguageSelectListener(this, current));

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Maps a tab tag to its view, returning null for an unknown tag. Calendar and settings views
     * are built fresh with this activity as listener, while both charts are the instances held by
     * MainApplication.
     */
    protected final View createTabView(String tabId)
    {
        View v = null;
        if ("CALENDAR".equals(tabId))
        {
            this.calendarView = new MonthCalendarView(this);
            this.calendarView.setListener(this);
            v = this.calendarView;
        }
        else if ("BMT_CHART".equals(tabId))
        {
            this.bmtChartView = ((MainApplication) getApplication()).getBmtChart();
            v = this.bmtChartView;
        }
        else if ("WEIGHT_CHART".equals(tabId))
        {
            this.weightChartView = ((MainApplication) getApplication()).getWeightChart();
            v = this.weightChartView;
        }
        else if ("SETTINGS".equals(tabId))
        {
            SettingListView v1 = new SettingListView(this);
            v = v1;
            v1.setListener(this);
        }
        return v;
    }

    public abstract void setupTabs(TabHost tabHost);

    /**
     * The icon is found through the tab widget's child at tabIndex, so tabIndex must equal this
     * tab's position in the order tabs are added; for example, the third addTab call must pass 2.
     */
    protected final void addTab(TabHost tabHost, String tabID, int iconRID, int tabIndex)
    {
        View tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(Layouts.tabIndicator,
                null);
        tabHost.addTab(tabHost.newTabSpec(tabID).setIndicator(tabIndicator)
                .setContent(this));
        ImageView iv = (ImageView) tabHost.getTabWidget().getChildAt(tabIndex)
                .findViewById(Ids.tabIcon);
        iv.setImageResource(iconRID);
    }

    @Override
    public final void onCalendarDayClick(CalendarDay day)
    {
        Intent i = new Intent(IntentAction.CALENDAR_DAY.getAction(this));
        // The clicked day travels to the day screen as its date value under "date".
        i.putExtra("date", day.getDateValue());
        startActivity(i);
    }

    @Override
    public final void onSettingClick(MainMenuItem item)
    {
        if (item == MainMenuItem.ABOUT_US)
        {
            Intent i = new Intent(IntentAction.HELP.getAction(this));
            startActivity(i);
        }
        else if (item == MainMenuItem.LANGUAGE)
        {
            showLanguageChooser();
        }
        else if (item == MainMenuItem.CYCLE_PERIOD)
        {
            Intent i = new Intent(IntentAction.CYCLE_PERIOD_SETTING.getAction(this));
            startActivity(i);
        }
        else if (item == MainMenuItem.MEASURE_UNITS)
        {
            Intent i = new Intent(IntentAction.MEASURE_UNIT_SETTING.getAction(this));
            startActivity(i);
        }
        else if (item == MainMenuItem.WEEK_STARTS_WITH)
        {
            // The choices are default, Sunday and Monday, and the stored week start is used
            // directly as the selected index, so it must be 0, 1 or 2.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(Strings.weekStartsWith));
            UserSettings currentSettings = getDataManager().getSettings();
            String[] weekdays = new String[3];
            weekdays[0] = getString(Strings.defaultChoice);
            weekdays[1] = getString(Strings.sunday);
            weekdays[2] = getString(Strings.monday);
            builder.setSingleChoiceItems(weekdays, currentSettings.getWeekStart(),
                    new WeekStartListener(this, currentSettings));
            AlertDialog alert = builder.create();
            alert.show();
        }
        else if (item == MainMenuItem.PASSWORD)
        {
            Intent i = new Intent(IntentAction.PASSWORD_SETTING.getAction(this));
            startActivity(i);
        }
        else if (item == MainMenuItem.BACKUP)
        {
            Intent i = new Intent(IntentAction.BACKUP_RESTORE.getAction(this));
            // Backup and restore open the same screen, and the "backup" extra picks its mode.
            i.putExtra("backup", true);
            startActivity(i);
        }
        else if (item == MainMenuItem.RESTORE)
        {
            Intent i = new Intent(IntentAction.BACKUP_RESTORE.getAction(this));
            i.putExtra("backup", false);
            startActivity(i);
        }
        else if (item == MainMenuItem.STATISTICS)
        {
            Intent i = new Intent(IntentAction.STATISTICS.getAction(this));
            startActivity(i);
        }
        else if (item == MainMenuItem.NOTIFICATION)
        {
            Intent i = new Intent(IntentAction.NOTIFICATION_LIST.getAction(this));
            startActivity(i);
        }
        else if (item == MainMenuItem.CYCLE_OVERVIEW)
        {
            // Only the pro version opens the cycle overview; other versions get the pro-only
            // message.
            if (VersionUtil.isProVersion(this))
            {
                Intent i = new Intent(IntentAction.CYCLE_OVERVIEW.getAction(this));
                startActivity(i);
            }
            else
            {
                showProOnlyMessage();
            }
        }
        else if (item == MainMenuItem.SKINS)
        {
            Intent i = new Intent(IntentAction.SKINS.getAction(this));
            startActivity(i);
        }
        else if (item == MainMenuItem.PREGNANCY)
        {
            Intent i = new Intent(IntentAction.PREGNANCY_MODE.getAction(this));
            startActivity(i);
        }
        else if (item == MainMenuItem.OTHER_CALENDARS)
        {
            Intent i = new Intent(IntentAction.PROFILE_LIST.getAction(this));
            startActivity(i);
        }
        else if (item == MainMenuItem.FACEBOOK)
        {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                    .parse("http://www.facebook.com/examplepage"));
            startActivity(intent);
        }
        else if (item == MainMenuItem.REVIEW)
        {
            // Opens the store listing for the detected store, using a different package for the
            // pro and free versions. For any other store value nothing happens.
            AppStore logicMode = LicenseMode.getAppStore(this);
            if (logicMode == AppStore.GOOGLE_PLAY)
            {
                String url;
                if (VersionUtil.isProVersion(this))
                    url = "market://details?id=com.womanlogpro";
                else
                    url = "market://details?id=com.cylevia";
                Intent i = new Intent("android.intent.action.VIEW");
                Uri u = Uri.parse(url);
                i.setData(u);
                startActivity(i);
            }
            else if (logicMode == AppStore.SAMSUNG_APPS)
            {
                String url;
                if (VersionUtil.isProVersion(this))
                    url = "samsungapps://ProductDetail/com.womanlogpro";
                else
                    url = "samsungapps://ProductDetail/com.cylevia";
                // A failure to launch this store link is shown in a dialog with the link and the
                // error message.
                try
                {
                    Intent myIntent = new Intent();
                    myIntent.setData(Uri.parse(url));
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                }
                catch (Exception e)
                {
                    DialogUtil.showMessage(this, "Error", "Error starting Samsung Apps with link: "
                            + url + "\nError message: " + e.getMessage());
                }
            }
        }
    }

    // LcListener implementation
    public final void onLcError(String reason)
    {
        Log.i("GenericCalendarActivity", "LC ERROR: " + reason);
        // Errors and failures both go through notifyLcFailure and count toward the retry limit,
        // but only errors pass a reason.
        notifyLcFailure(reason);
    }

    public final void onLcSuccess()
    {
        Log.i("GenericCalendarActivity", "LC OK");
        // A success still increments the count, and it stores the status as true, which makes
        // later checkLicense calls stop at the "already OK" branch.
        saveLcStatus(true);
    }

    public final void onLcFailure()
    {
        Log.i("GenericCalendarActivity", "LC FAIL");
        notifyLcFailure(null);
    }

    /**
     * Check for license
     */
    protected final void checkLicense()
    {
        long last = 0;
        int count = 0;
        // Only the pro version is checked. A stored success ends the check at once, and a stored
        // failure starts a new check unless the retry count and time window both allow skipping.
        if (VersionUtil.isProVersion(this))
        {
            Log.i("GenericCalendarActivity", "Perform LC");
            boolean ok = false;
            // If reading throws, the values not yet read keep their defaults of false and 0.
            try
            {
                SharedPreferences settings = getSharedPreferences("lc", MODE_PRIVATE);
                ok = settings.getBoolean("s", false);
                last = settings.getLong("t", 0);
                count = settings.getInt("c", 0);
                Log.i("GenericCalendarActivity", "Last LC status: Success=" + ok
                        + " Time=" + new Date(last) + " Count=" + count);
            }
            catch (Exception e)
            {
            }
            if (!ok)
            {
                // Window in milliseconds: 86400000, which is one day, for Google Play, and 60000,
                // which is one minute, for any other store.
                long timeLimit = LicenseMode.getAppStore(this) == AppStore.GOOGLE_PLAY ? 86400000 : 60000;

                // Example for Google Play with a limit of 3: a count of 2 and a last attempt 10
                // hours ago returns here, while a count of 4, or an attempt 25 hours ago, runs a
                // new check.
                if (count <= LcRetryLimit.getMaxRetries(this)
                        && System.currentTimeMillis() - last <= timeLimit)
                {
                    Log.i("GenericCalendarActivity", "LC already performed within time limit");
                    return;
                }
                else
                {
                    AppStore logicMode = LicenseMode.getAppStore(this);
                    if (logicMode == AppStore.GOOGLE_PLAY)
                    {
                        Log.i("GenericCalendarActivity", "Call Google Play LC");
                        // Binding goes through the application context. A false result is reported
                        // as an error with code 998, so it counts toward the retry limit.
                        boolean b = this.getApplicationContext().bindService(
                                new Intent(ILicensingService.class.getName()),
                                new LicenseServiceConnection(this), BIND_AUTO_CREATE);
                        Log.i("GenericCalendarActivity", "LC bind success = " + b);
                        if (!b)
                            this.onLcError(String.valueOf(998));
                    }
                    else if (logicMode == AppStore.SAMSUNG_APPS)
                    {
                        // This store asks the user before validating, and the two listeners handle
                        // the answers.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setIcon(Drawables.appIcon);
                        builder.setTitle("License validation");
                        builder.setMessage("Allow CyleVia Pro license validation over the network?");
                        builder.setPositiveButton("OK",
                                new LicenseOkListener(this));
                        builder.setNegativeButton("Cancel",
                                new LicenseCancelListener(this));
                        builder.show();
                    }
                }
            }
            else
            {
                Log.i("GenericCalendarActivity", "LC already OK");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.i("GenericCalendarActivity", "Configuration has changed");
        try
        {
            MainApplication app = ((MainApplication) this.getApplication());
            // The new locale goes to the application before the screen's text is refreshed. An
            // exception from either call is printed and swallowed.
            app.setLocale(newConfig.locale);
            refreshLanguage();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);
        // Portrait builds the tab host, and landscape shows only the selected tab's view. A
        // landscape selection other than the calendar or a chart sets no content view.
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setContentView(Layouts.main);
            TabHost tabHost = (TabHost) findViewById(Ids.tabHost);
            if (tabHost != null)
            {
                tabHost.setup();
                setupTabs(tabHost);
                tabHost.setOnTabChangedListener(new TabChangeListener(this));
                // The selected tab is restored by its tag from MainApplication.
                tabHost.setCurrentTabByTag(((MainApplication) this.getApplication())
                        .getSelectedTab().toString());
            }
        }
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // full screen view without notification bar
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Both window calls above come before setContentView, as requestWindowFeature
            // requires.
            String v = ((MainApplication) this.getApplication()).getSelectedTab();
            if (v.equals("CALENDAR"))
            {
                this.landscapeCalendarView = new CalendarPanelView(this);
                this.landscapeCalendarView.setListener(this);
                setContentView(this.landscapeCalendarView);
            }
            else if (v.equals("BMT_CHART"))
            {
                this.bmtChartView = ((MainApplication) this.getApplication()).getBmtChart();
                setContentView(this.bmtChartView);
            }
            else if (v.equals("WEIGHT_CHART"))
            {
                this.weightChartView = ((MainApplication) this.getApplication())
                        .getWeightChart();
                setContentView(this.weightChartView);
            }
        }

        // With no setup date this screen finishes and opens the first-run screen. afterCreate
        // still runs below in both cases.
        if (this.getDataManager().getSettings().getSetupDate() == null)
        {
            Ad ad = (Ad) this.findViewById(Ids.adView);
            if (ad != null)
                ad.a();
            this.finish();
            Intent i = new Intent(IntentAction.FIRST_RUN.getAction(this));
            this.startActivity(i);
        }
        afterCreate();
    }

    @Override
    public void onDestroy()
    {
        // Each view is released only if it was created. Listeners are cleared on both calendar
        // views, and unbindView is applied to every view except the landscape calendar.
        super.onDestroy();
        if (this.calendarView != null)
        {
            DialogUtil.unbindView(this.calendarView);
            this.calendarView.setListener(null);
            this.calendarView = null;
        }
        if (this.landscapeCalendarView != null)
        {
            this.landscapeCalendarView.setListener(null);
            this.landscapeCalendarView = null;
        }
        if (this.bmtChartView != null)
        {
            DialogUtil.unbindView(this.bmtChartView);
            this.bmtChartView = null;
        }
        if (this.weightChartView != null)
        {
            DialogUtil.unbindView(this.weightChartView);
            this.weightChartView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            TabHost tabHost = (TabHost) findViewById(Ids.tabHost);
            if (tabHost != null)
            {
                // The menu key switches to the tab at index 4 and still passes the event on to the
                // default handling.
                tabHost.setCurrentTab(4);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // This is the other half of the registration made in onResume.
        unregisterReceiver(lcStatusReceiver);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The receiver is registered before checkLicense runs, so a failure broadcast caused by
        // this check can reach it.
        IntentFilter mFilter2 = new IntentFilter();
        mFilter2.addAction(IntentAction.LC_FAILURE.getAction(this));
        registerReceiver(lcStatusReceiver, mFilter2);
        checkLicense();
        // Calendar views are refreshed on every resume so that data changed on other screens is
        // shown.
        if (this.calendarView != null)
            this.calendarView.refresh();
        if (this.landscapeCalendarView != null)
            this.landscapeCalendarView.refresh();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        startSession();
        refreshState();
    }
}
