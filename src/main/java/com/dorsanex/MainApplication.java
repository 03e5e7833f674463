/*
 * Acts as the process-wide hub. onCreate builds the calendar model and the ads, sync, log-request
 * and web modules in a fixed order and registers this instance as their listener, so their
 * callbacks come back here. Most callbacks act only when the tracked current activity is a
 * MainMDActivity that is not finishing; otherwise they log a message, or they store a robot
 * reaction to play later. Screen-derived values are computed once and kept in a shared settings
 * cache, which configuration and locale changes clear. Many accessors return the same few objects
 * under different names.
 */
package com.dorsanex;

import app.cycle.MemberLevel;
import app.cycle.ServerError;
import app.cycle.Settings2;
import app.cycle.UserProfile;
import app.cycle.WeightUnit;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cycle.CalendarCallback;
import app.cycle2.CalendarModel;
import cycle.ChangeListener;
import app.cycle2.DataSyncModule;
import app.cycle2.ReminderCallback;
import app.cycle2.SettingsHolder;
import app.cycle2.SuggestionListener;
import app.cycle2.WebArticlePrefs;
import app.cycle2.WebModule;

import app.data.AppDatabase;
import app.data.DatabaseProvider;
import app.data.PreferenceStorage;
import app.data.sqlite.SqliteDaoFactory;
import app.data.sqlite.CyleViaDbHelper;

import app.format.AppEditions;
import app.format.AppUtils;
import app.format.CrashLogger;

import app.netlog.CompletionListener;
import app.netlog.InterstitialListener;
import app.netlog.LogRequester;
import app.netlog.MessageFilter;
import app.netlog.PromoDialog;
import app.netlog.ResultListener;
import app.netlog.WarningHandler;
import inbox.BadgeCounter;

import valvabex.AdEventHandler;
import valvabex.AdEventListener;

import chart.ChartRange;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorsanex.view.RobotView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import memorystore.MemoryStorageFactory;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import dialog.AlertDialogBuilder;
import source.DataSource;

/**
 * The modules built in the init methods below receive this instance as their listener, so each
 * interface method here is a callback from one of them.
 */
public class MainApplication extends MultiDexApplication implements DatabaseProvider, MessageFilter, ResultListener, WarningHandler, InterstitialListener, CompletionListener, AdEventListener, ReminderCallback, SuggestionListener {

    private Locale locale;
    /**
     * memoryDatabase is created in onCreate only when this is true, and both database getters then
     * return that single instance.
     */
    private boolean useMemoryDatabase = false;
    private MemoryStorageFactory memoryDatabase;
    private BitmapCache bitmapCache;
    private CalendarModel calendarModel;
    private AdEventHandler adsManager;
    private WebModule webModule;
    public InterstitialAd interstitialAd;
    private DataSyncModule syncManager;
    private Activity currentActivity;
    private String defaultScreen = "CALENDAR";
    /**
     * When false, the next null passed to setCurrentActivity is skipped once and the flag goes
     * back to true.
     */
    private boolean clearActivityOnNull = true;
    private boolean reminderEnabled = true;
    private boolean restartPending = false;
    private boolean subscriptionDialogShown = false;
    /**
     * A public field; onAdEvent opens the loading screen only while it is true.
     */
    public boolean interstitialReady = false;
    private boolean loadingShown = false;
    private ChartRange secondTimer;
    private ChartRange expiryTimer;
    private ChartRange sessionTimer;
    private boolean syncPending = false;
    private boolean pendingUpdate = false;
    /**
     * A robot reaction waiting for a main screen; dispatchRobotState plays it and resets it to
     * NONE.
     */
    private RobotView.Reaction robotState;
    private InactivityLock tracker;
    private DataSource reminderScheduler;
    private RefreshNotifier refreshNotifier;
    private AuthWait authWait = new AuthWait();
    private AccountState accountState = new AccountState();
    private boolean adsInitialized = false;
    private boolean periodTipPending = false;
    private boolean fertilityTipPending = false;
    private LogRequester featureManager;
    private boolean appInForeground;
    private int uiMode;
    private boolean fullRestart;
    /**
     * Maps keys to Integer values. isTablet, isFoldable and roundedCorners hold 0 or 1, while
     * margin, largeIcons and max_font_size_px hold sizes; the map is raw, so each getter casts.
     */
    private Map settingsCache = new HashMap();

    /**
     * Works on a copy of the configuration so the context's own resources keep their locale; only
     * the returned Resources use desiredLocale.
     */
    private Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    /**
     * The model gets this instance as its database provider, so the memory store must already
     * exist. initSyncManager depends on the model, so this must run first.
     */
    private void initCalendarModel()
    {
        Log.d("MainApplication", "initCalendarModel");
        SettingsHolder config = new SettingsHolder();
        config.setDatabaseProvider(this);
        reminderScheduler = new DataSource(this);
        config.setScheduler(reminderScheduler);
        config.setUnit( AppEditions.getEdition(this));
        config.setDeviceIdSettingName( "android_id");
        final PreferenceStorage prefs = new PreferenceStorage(this);
        // The model starts on the profile id that the callback below saved when the profile last
        // changed.
        calendarModel = new CalendarModel(config, prefs.getCurrentProfileId());
        // The current profile is kept apart from the profiles' active flag, which marks every
        // profile in use.
        CalendarCallback callback = new CalendarCallback() {
            @Override
            public void onProfileChanged() {
                // Saves the model's profile id on every switch, so the next construction of the
                // model opens the same profile.
                prefs.setCurrentProfileId(calendarModel.getProfileId());
            }
        };
        calendarModel.setCallback(callback);
        calendarModel.setChangeListener(new ChangeListener() {
            @Override
            public void onChanged() {
                // Asks the widgets to redraw after any model change; setPackage keeps the
                // broadcast inside this app.
                Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                updateIntent.setPackage(getPackageName());
                sendBroadcast(updateIntent);
            }
        });

        // The Firebase instance id is fetched on a separate thread so onCreate does not wait for
        // it. Any exception is only logged, and the account id then stays unset.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (CrashLogger.isLoggingEnabled()) {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.this);
                        String appInstanceId = firebaseAnalytics.getFirebaseInstanceId();
                        calendarModel.setAccountId(appInstanceId);
                    }
                } catch (Exception e) {
                    CrashLogger.logException(e);
                }
            }
        });
        thread.start();
    }

    private void initSyncManager()
    {
        syncManager = new DataSyncModule(calendarModel, this);
        syncManager.setListener(this);
    }

    private void initAdsManager()
    {
        adsManager = new AdEventHandler(this);
        adsManager.setListener(this);
    }
    private void initTracker()
    {
        tracker = new InactivityLock();
    }
    private void initFeatureManager()
    {
        featureManager = new LogRequester();
        featureManager.setMessageFilter(this);
        featureManager.setResultListener(this);
        featureManager.setWarningHandler(this);
        featureManager.setCompletionListener(this);
    }

    private void initNotificationHelper()
    {
        webModule = new WebModule(this);
        webModule.setListener(this);
    }

    /**
     * Loads the AsyncTask class, which runs its static initialisation, on the thread that runs
     * onCreate. Any Throwable, a missing class included, is ignored.
     */
    private void preloadAsyncTask()
    {
        try
        {
            Class.forName("android.os.AsyncTask");
        }
        catch(Throwable ignore)
        {}
    }

    private void initResourceHelper()
    {
        bitmapCache = new BitmapCache(getResources());
    }

    public void reloadAds() {
        adsManager.resetTimers();
    }

    /**
     * Plays the intro at once on the main screen; otherwise it stores the reaction for
     * dispatchRobotState.
     */
    public void showGreetingRobot() {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity)) {
            ((MainMDActivity)currentActivity).playRobotIntro();
        } else {
            robotState = RobotView.Reaction.GREETING;
        }
    }

    /**
     * Created on first request and then kept for the life of the process.
     */
    public ChartRange getSessionTimer()
    {
        if (sessionTimer == null)
            sessionTimer = new ChartRange();
        return sessionTimer;
    }

    public void showWorkingRobot() {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity)) {
            ((MainMDActivity)currentActivity).playRobotIdle();
        } else {
            robotState = RobotView.Reaction.WORKING;
        }
    }

    public BitmapCache getResourceHelper()
    {
        return bitmapCache;
    }

    public void refreshMainActivity() {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity)) {
            ((MainMDActivity)currentActivity).openSubscription();
        }
    }

    public CalendarModel getCalendarModel()
    {
        return calendarModel;
    }

    public boolean isAdsLoaded()
    {
        return adsManager.hasInterstitial2();
    }

    public Activity getActivity()
    {
        return currentActivity;
    }

    /**
     * Created lazily with a 165-day span; every later call returns that same instance.
     */
    public ChartRange getExpiryTimer()
    {
        if ((expiryTimer == null) )
        {
            expiryTimer = new ChartRange();
            expiryTimer.setDays(165);
        }
        return expiryTimer;
    }

    public DataSyncModule getSyncManager()
    {
        return syncManager;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public InactivityLock getTracker() {
        return tracker;
    }

    public LogRequester getFeatureManager() {
        return featureManager;
    }

    public boolean isSyncPending() {
        return syncPending;
    }

    public boolean isPendingUpdate() {
        return pendingUpdate;
    }

    public int getUiMode() {
        return uiMode;
    }

    public WebModule getNotificationHelper() {
        return webModule;
    }

    public ChartRange getSecondTimer()
    {
        if ((secondTimer == null) )
        {
            secondTimer = new ChartRange();
        }
        return secondTimer;
    }

    /**
     * An unknown state is recorded as 0, so the device counts as not foldable until
     * onFoldableChanged stores 1.
     */
    public boolean isFoldable() {
        if (settingsCache.get("isFoldable") != null) {
            return ((Integer)settingsCache.get("isFoldable")).intValue() == 1;
        }
        settingsCache.put("isFoldable", 0);
        return false;
    }

    public boolean isSubscriptionDialogShown() {
        return subscriptionDialogShown;
    }

    public boolean isReminderEnabled() {
        return reminderEnabled;
    }

    /**
     * Refreshes tabs and badges on a live main screen. In every case it then asks for the working
     * robot, which plays now or is stored for later.
     */
    @Override
    public void onStarted()
    {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            if (!currentActivity.isFinishing()) {
                ((MainMDActivity) currentActivity).refreshTabContent();
                ((MainMDActivity) currentActivity).updateToolbarBadges();
            } else {
                CrashLogger.logMessage("MainApplication: onPaaSubscriptionEnded - isFinishing");
            }
        }
        showWorkingRobot();
    }

    /**
     * Returns false whenever there is no live MainMDActivity; otherwise it returns that activity's
     * isProRequired.
     */
    public boolean isMainActivityReady() {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity) && (!currentActivity.isFinishing())) {
            return ((MainMDActivity)currentActivity).isProRequired();
        } else {
            return false;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any class in them is loaded, which is why it
        // runs here and not in onCreate.
        MultiDex.install(this);
    }

    /**
     * Each call builds a new helper and wraps its database in a new factory; with the memory flag
     * set, the single in-memory store is returned instead.
     */
    @Override
    public AppDatabase getReadDatabase()
    {
        if (useMemoryDatabase)
        {
            return memoryDatabase;
        }
        else
        {
            SQLiteDatabase db = new CyleViaDbHelper(this).getWritableDatabase();
            return new SqliteDaoFactory(db);
        }
    }

    public boolean isAppInForeground() {
        return appInForeground;
    }

    @Override
    public void onError(Exception exception) {
        // Errors that ServerError classes as auth errors are ignored here; any other error shows
        // the still-working robot.
        if (!ServerError.isAuthError(exception.getMessage())) {
            showStillWorkingRobot();
        }
    }

    /**
     * Reads the boolean resource only when no entry is cached and stores it as 1 or 0.
     * resetSettingsCache keeps this entry, and resetTabletFlag forces it to 0.
     */
    public boolean isTablet() {
        if (settingsCache.containsKey("isTablet")) {
            return ((Integer)settingsCache.get("isTablet")).intValue() == 1;
        }
        boolean isTablet = getResources().getBoolean(IntegerIds.integerValue);
        if (isTablet)
            settingsCache.put("isTablet", 1);
        else
            settingsCache.put("isTablet", 0);
        return isTablet;
    }

    /**
     * Acts only when the main screen is current. It turns off intelligent mode and backup email
     * and sets the member level to ADVANCED. These model changes are made even when the activity
     * is finishing; only the dialog and refresh are skipped then.
     */
    @Override
    public void onFinished()
    {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {

            Settings2 settings = calendarModel.getSettings();
            settings.setIntelligentEnabled(false);
            settings.setAutomaticBackupEmail(false);
            calendarModel.setSettings(settings, false);
            UserProfile profile = calendarModel.getProfile();
            profile.setMemberLevel(MemberLevel.ADVANCED);
            calendarModel.setProfile(profile);

            if (!currentActivity.isFinishing()) {
                ((MainMDActivity) currentActivity).showInfoDialog();
                ((MainMDActivity) currentActivity).refreshTabContent();
            } else {
                CrashLogger.logMessage("MainApplication: onPaaSubscriptionEnded - isFinishing");
            }
        }
    }

    /**
     * Only wide screens use the calendar icon size from preferences; narrow screens get 0. Either
     * result is cached until the next reset of the settings cache.
     */
    public int getLargeIconSize() {
        if (settingsCache.containsKey("largeIcons")) {
            return ((Integer)settingsCache.get("largeIcons")).intValue();
        }
        PreferenceStorage preferences = new PreferenceStorage(this);
        if (AppUtils.isWideScreen(this)) {
            int iconSize = preferences.getIconSizeInCalendarView();
            settingsCache.put("largeIcons", iconSize);
            return iconSize;
        } else {
            settingsCache.put("largeIcons", 0);
            return 0;
        }
    }

    /**
     * Acts only when all four conditions hold: lite edition, not both an open pregnancy and an
     * unlocked tracker, intelligent mode off, and interstitialReady. It then marks APP_STARTED as
     * processed, counts the event, resets the last event time and opens the loading screen if an
     * activity is current.
     */
    @Override
    public void onAdEvent(String event)
    {
        Log.d("MainApplication", "aeLoadInterstitial: " + event);
        if (AppEditions.isLite(this))
        {
            if (!((calendarModel.hasOpenPregnancy()) && (getTracker().isUnlocked())))
            {
                if (!calendarModel.getSettings().getIntelligentEnabled())
                {
                    if (interstitialReady)
                    {
                        adsManager.onEventProcessed("APP_STARTED");
                        adsManager.countEvent();
                        adsManager.resetLastEventTime();
                        if (currentActivity != null)
                        {
                            Intent loadingIntent = new Intent(NotificationAction.LOADING.getClassName(this));
                            loadingIntent.putExtra("fullRestart", fullRestart);
                            // fullRestart is true only for the first loading screen after
                            // onCreate; clearing it here makes every later one report false.
                            fullRestart = false;
                            currentActivity.startActivity(loadingIntent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the largest text size at which a sample weight fits one of seven day columns, less
     * three borders. Example: a screen 1080 px wide gives 154 px per column. With margin 4 and no
     * rounded corners the border is round(6.0) = 6, so the text must fit in 154 − 18 = 136 px.
     */
    public int getMaxFontSizePx()
    {
        if (settingsCache.containsKey("max_font_size_px")) {
            return ((Integer)settingsCache.get("max_font_size_px")).intValue();
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        int columns = 7;
        int width = screenWidth / columns;

        int margin = getMargin();
        int borderSize;
        if (hasRoundedCorners()) {
            borderSize = Math.round(getResources().getDimension(ResourceIds.roundedCornerSize));
        } else {
            borderSize = Math.round(margin * 1.5f);
        }
        width = width - borderSize * 3;

        Paint paint = new Paint();
        // Starts at 25sp in pixels, about 65.6 px at a scaled density of 2.625. The loop below
        // then lowers it one pixel at a time until the sample's width is at most the column width.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25f, getResources().getDisplayMetrics());
        Rect bounds = new Rect();
        String sampleText = "299.9 " + getLocalizedResources(this, AppUtils.getAppLocale(this)).getString(AppStrings.kilogramLabel);
        // Kilogram users are measured against a kilogram sample. Every other scale, pound
        // included, uses the stone-and-pound sample with localized labels.
        if (calendarModel.getSettings().getWeightScale() != WeightUnit.KILOGRAM) {
            sampleText = "29" + getLocalizedResources(this, AppUtils.getAppLocale(this)).getString(AppStrings.stoneLabel) + "13.0" + getLocalizedResources(this, AppUtils.getAppLocale(this)).getString(AppStrings.poundLabel);
        }
        paint.setTextSize(textSize);
        paint.getTextBounds(sampleText, 0, sampleText.length(), bounds);
        while (bounds.width() > width) {
            textSize -= 1.0f;
            paint.setTextSize(textSize);
            paint.getTextBounds(sampleText, 0, sampleText.length(), bounds);
        }
        // The fraction is dropped when the size is cached and returned, so 61.625 becomes 61.
        settingsCache.put("max_font_size_px", (int)textSize);
        return (int)textSize;
    }

    /**
     * Returns true only when the promo dialog was shown. That needs a current activity and
     * calendarModel.isNotPromoUser to be true.
     */
    @Override
    public boolean shouldShow(String ampersandSeparatedParameters) {
        if ((currentActivity != null) && (calendarModel.isNotPromoUser())) {
            PromoDialog promo = new PromoDialog(currentActivity, ampersandSeparatedParameters, ImageIds.promoImageResId);
            promo.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Read from preferences once and then cached; a cached null gives 0.
     */
    public int getMargin() {
        if (settingsCache.containsKey("margin")) {
            Integer result = (Integer) settingsCache.get("margin");
            if (result != null)
                return result.intValue();
            else
                return 0;
        } else {
            int result = new PreferenceStorage(this).getCalendarBorderWidth();
            settingsCache.put("margin", result);
            return result;
        }
    }

    @Override
    public void onLatestRefreshed() {
        // Badges are redrawn only when an unread article exists.
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity) && (WebArticlePrefs.create(this).hasUnreadArticle()))
        {
            ((MainMDActivity) currentActivity).updateToolbarBadges();
        }
    }

    @Override
    public void onResult(boolean allSatisfied) {
        // The result is stored under status, and commit writes it synchronously before returning.
        SharedPreferences prefs = getSharedPreferences("accTOTept".replace("TOT", ""), MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("status", allSatisfied);
        edit.commit();
    }

    /**
     * Plays the stored reaction on the main screen and then clears it. Without a main screen the
     * state is kept for a later call; NONE plays nothing.
     */
    public void dispatchRobotState() {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity)) {
            if (robotState == RobotView.Reaction.GREETING) {
                ((MainMDActivity) getActivity()).playRobotIntro();
            } else if (robotState == RobotView.Reaction.WORKING) {
                ((MainMDActivity) getActivity()).playRobotIdle();
            } else if (robotState == RobotView.Reaction.STILL_WORKING) {
                ((MainMDActivity) getActivity()).playRobotOutro();
            }
            robotState = RobotView.Reaction.NONE;
        }
    }

    @Override
    public void onFailed(Exception exception) {
        // An auth error unlinks the cloud: shared profiles are emptied and caches reset, and views
        // are refreshed. Sharing and the account are then cleared from preferences, and finally
        // sync is paused and cloud sync turned off in the settings.
        if (ServerError.isAuthError(exception.getMessage())) {
            calendarModel.syncProfilesWithShare(new ArrayList());
            calendarModel.resetCaches();
            refreshAllViews();
            PreferenceStorage prefs = new PreferenceStorage(this);
            prefs.setCloudSharingData(false);
            prefs.clearAccount();
            Settings2 settings = calendarModel.getSettings();
            settings.setSyncPaused(true);
            settings.setCloudSync(false);
            calendarModel.setSettings(settings, false);
        }
        // Any error, auth or not, is then shown on a live main screen.
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            if (!currentActivity.isFinishing()) {
                ((MainMDActivity)currentActivity).showErrorDialog(exception);
            } else {
                CrashLogger.logMessage("MainApplication: onPaaDataSyncError - isFinishing");
            }
        }
    }

    public void refreshMainScreen() {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            ((MainMDActivity)currentActivity).requestContentRefresh();
        }
    }

    /**
     * Also reached through onCompleted. The summary is sent only while suggested articles are
     * active. Then the main screen refreshes, or, if the pregnancy list is current, that list
     * reloads.
     */
    @Override
    public void onRetry()
    {
        if (new PreferenceStorage(this).isSuggestedArticlesActive()) {
            getNotificationHelper().sendSummary(getCalendarModel(), true);
        }
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            if (!currentActivity.isFinishing()) {
                ((MainMDActivity)currentActivity).refreshTabContent();
                ((MainMDActivity)currentActivity).updateToolbarBadges();
            } else {
                CrashLogger.logMessage("MainApplication: onPaaDataSyncComplete - isFinishing");
            }
        } else if ((currentActivity != null) && (currentActivity instanceof PregnancyListActivity)) {
            if (!currentActivity.isFinishing())
                ((PregnancyListActivity)currentActivity).refreshList();
        }
    }

    /**
     * Updates the title, tabs and badges in that order, and does nothing unless the main screen is
     * current.
     */
    public void refreshAllViews() {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            ((MainMDActivity)currentActivity).updateToolbarTitle();
            ((MainMDActivity)currentActivity).refreshTabContent();
            ((MainMDActivity)currentActivity).updateToolbarBadges();
        }
    }

    /**
     * Makes the same choice as getReadDatabase, with a new helper and factory on each call.
     */
    @Override
    public AppDatabase getWriteDatabase()
    {
        if (useMemoryDatabase)
        {
            return memoryDatabase;
        }
        else
        {
            SQLiteDatabase db = new CyleViaDbHelper(this).getReadableDatabase();
            return new SqliteDaoFactory(db);
        }
    }

    public void refreshMainDisplay() {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            ((MainMDActivity)currentActivity).refreshDisplay();
        }
    }

    @Override
    public void onCancelled()
    {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            ((MainMDActivity)currentActivity).updateToolbarBadges();
        }
    }

    /**
     * Clears every cached value except isTablet, which is copied across. If no entry existed, 0 is
     * stored, so isTablet then returns false without reading the resource.
     */
    public void resetSettingsCache() {
        int tablet = 0;
        if (settingsCache.containsKey("isTablet")) {
            tablet = ((Integer)settingsCache.get("isTablet")).intValue();
        }
        settingsCache.clear();
        settingsCache.put("isTablet", tablet);
    }

    @Override
    public void onReset() {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            if (!currentActivity.isFinishing()) {
                ((MainMDActivity)currentActivity).showSpecialSubOffer();
            } else {
                CrashLogger.logMessage("MainApplication: onPaaSpecialSubOffer - isFinishing");
            }
        }
    }

    /**
     * Read from the calendar preference once and then cached as 1 or 0; a cached null counts as
     * false.
     */
    public boolean hasRoundedCorners() {
        if (settingsCache.containsKey("roundedCorners")) {
            Integer result = (Integer)settingsCache.get("roundedCorners");
            return ((result != null) && (result.intValue() == 1));
        }
        PreferenceStorage preferences = new PreferenceStorage(this);
        if (preferences.isCalendarRoundedCorners()) {
            settingsCache.put("roundedCorners", 1);
            return true;
        } else {
            settingsCache.put("roundedCorners", 0);
            return false;
        }
    }

    public void onSubscriptionWarning()
    {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            if (!currentActivity.isFinishing()) {
                ((MainMDActivity)currentActivity).showManageSubscriptionDialog();
            } else {
                CrashLogger.logMessage("MainApplication: onPaaSubscriptionWarning - isFinishing");
            }
        }
    }
    /**
     * True while the ads manager is below its interstitial limit; isAdFreePeriod returns the
     * opposite.
     */
    public boolean isAdsShown()
    {
        return adsManager.isBelowInterstitialLimit();
    }
    @Override
    public void onShowInterstitial(int events)
    {
    }


    /**
     * A non-null activity always replaces the current one. A null clears it only while
     * clearActivityOnNull is true; otherwise that one null is skipped and the flag is re-armed.
     */
    public void setCurrentActivity(Activity activity)
    {
        if (activity != null)
        {
            currentActivity = activity;
        }
        else
        {
            if (clearActivityOnNull)
                currentActivity = null;
            else
                clearActivityOnNull = true;
        }
    }

    /**
     * Keeps the app in day mode when the system switches to night, unless the user turned dark
     * mode on. Cached sizes are then dropped because they depend on the configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        PreferenceStorage prefs = new PreferenceStorage(getApplicationContext());
        // The mask keeps only the night bits, so uiMode ends up as UI_MODE_NIGHT_YES,
        // UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (!prefs.isDarkMode())
        {
            if (uiMode == Configuration.UI_MODE_NIGHT_YES)
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }
        resetSettingsCache();
    }

    /**
     * The order matters. The memory store exists before the model reads through this provider, and
     * the model exists before the sync module takes it.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        robotState = RobotView.Reaction.NONE;
        // Makes the first loading screen opened by onAdEvent report a full restart.
        fullRestart = true;
        restartPending = false;
        preloadAsyncTask();
        initTracker();
        refreshNotifier = new RefreshNotifier(this);
        initFeatureManager();
        if (useMemoryDatabase)
        {
            memoryDatabase = new MemoryStorageFactory();
        }
        initResourceHelper();
        initCalendarModel();
        initAdsManager();
        initSyncManager();
        initNotificationHelper();
        // An exception while reading the configuration locale is swallowed, which leaves locale
        // null.
        try {
            Configuration config = getResources().getConfiguration();
            setLocale(config.locale);
        } catch (Exception e) {
        }
        PreferenceStorage preferences = new PreferenceStorage(getApplicationContext());
        // Premium users start on tab 0 and everyone else on tab 1.
        if (preferences.isPremium()) {
            preferences.setSelectedTab(0);
        } else {
            preferences.setSelectedTab(1);
        }
        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (!preferences.isDarkMode())
        {
            if (uiMode == Configuration.UI_MODE_NIGHT_YES)
            {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Foreground and background changes of the whole process are reported to
        // AppLifecycleListener.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener(this));
    }

    /**
     * On the main screen, SAVE_RECORD_POPUP also resumes the step that was held for consent; tabs
     * refresh for every event.
     */
    @Override
    public void onPlacementUpdated(String event)
    {
        Log.d("MainApplication", "onSuggestedArticleComplete");
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            if (event.equals("SAVE_RECORD_POPUP"))
                ((MainMDActivity) currentActivity).resumeAfterConsent();
            ((MainMDActivity)currentActivity).refreshTabContent();
        }
    }

    /**
     * Stores 1 and refreshes views only on the change from unknown or 0, so a repeated call
     * refreshes nothing. In every case the tablet flag is then forced to 0.
     */
    public void onFoldableChanged() {
        if (settingsCache.get("isFoldable") != null) {
            if ((((Integer)settingsCache.get("isFoldable")).intValue() == 0) ) {
                settingsCache.put("isFoldable", 1);
                refreshAllViews();
            }
        } else {
            settingsCache.put("isFoldable", 1);
            refreshAllViews();
        }
        resetTabletFlag();
    }

    /**
     * With no current activity nothing is shown. When finishActivity is set, dismissing the dialog
     * finishes whichever activity is current at that moment.
     */
    @Override
    public void onWarning(String message, final boolean finishActivity) {
        if (currentActivity != null) {
            AlertDialogBuilder builder = new AlertDialogBuilder(currentActivity);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (finishActivity)
                        currentActivity.finish();
                }
            });
            builder.setMessage(message);
            builder.setPositiveButton(getString(AppStrings.okButton),
                                      new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            builder.show();
        }
    }

    /**
     * Only stores the locale for getLocale; resources are not changed, unlike in updateLocale.
     */
    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    public void onSubscriptionEnded()
    {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            if (!currentActivity.isFinishing()) {
                ((MainMDActivity)currentActivity).maybeShowPremiumOffer();
            } else {
                CrashLogger.logMessage("MainApplication: onPaaSubscriptionWarning - isFinishing");
            }
        }
    }

    public void reloadTheme() {
        adsManager.resetLastEventTime();
    }

    public void setRestartPending(boolean value) {
        restartPending = value;
    }

    public void setSubscriptionDialogShown(boolean value) {
        subscriptionDialogShown = value;
    }

    /**
     * Passes the event name to the ads manager's startEvent; trackEvent makes the same call.
     */
    public void trackAppEvent(String event)
    {
        Log.d("MainApplication", "checkAppEvent: " + event);
        adsManager.startEvent(event);
    }

    public void setReminderEnabled(boolean value) {
        reminderEnabled = value;
    }

    /**
     * Leaves isTablet cached as 0 in every case.
     */
    public void resetTabletFlag() {
        if (settingsCache.get("isTablet") != null) {
            if ((((Integer)settingsCache.get("isTablet")).intValue() != 0) ) {
                settingsCache.put("isTablet", 0);
            }
        } else {
            settingsCache.put("isTablet", 0);
        }
    }

    public void setAppInForeground(boolean value) {
        appInForeground = value;
    }

    /**
     * Closes the loading screen only if it is the current activity.
     */
    public void finishLoadingActivity() {
        if ((currentActivity != null) && (currentActivity instanceof LoadingActivity)) {
            currentActivity.finish();
        }
    }

    public void setSyncPending(boolean syncPending) {
        this.syncPending = syncPending;
    }

    public void showMainDialog()
    {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            ((MainMDActivity)currentActivity).openMenopauseMode();
        }
    }

    public void setPendingUpdate(boolean pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
    }

    public void showSubscriptionPrompt() {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            ((MainMDActivity)currentActivity).openPregnancyMode();
        }
    }

    public void refreshMainActivityUi() {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity))
        {
            ((MainMDActivity)currentActivity).showResetAccountDialog();
        }
    }

    /**
     * Plays the outro now on the main screen; otherwise it stores STILL_WORKING for
     * dispatchRobotState.
     */
    public void showStillWorkingRobot() {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity)) {
            ((MainMDActivity)currentActivity).playRobotOutro();
        } else {
            robotState = RobotView.Reaction.STILL_WORKING;
        }
    }


    /**
     * Sync complete: the same refresh as after a premium check.
     */
    @Override
    public void onCompleted() {
        onRetry();
    }

    /**
     * The server log reply is handled; it may have brought inbox messages, so the badges are
     * redrawn and, with unread ones, the inbox notification is set for noon tomorrow.
     */
    @Override
    public void onComplete() {
        if (BadgeCounter.getInstance(this).getUnreadCount() > 0) {
            getCalendarModel().getNotificationScheduler().scheduleInboxMessageAtNoon();
        }
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity) && !currentActivity.isFinishing()) {
            ((MainMDActivity) currentActivity).updateToolbarBadges();
        }
    }

    /**
     * A short wait after an account action (e.g. sign-in), during which sync is held back.
     */
    public static class AuthWait {
        /**
         * Epoch milliseconds; the default 0 means no wait is in force.
         */
        private long waitUntil = 0;

        public void setWaitUntil(long waitUntil) {
            this.waitUntil = waitUntil;
        }

        public boolean isWaiting() {
            return System.currentTimeMillis() < waitUntil;
        }
    }

    public AuthWait getAuthWait() {
        return authWait;
    }

    /**
     * The notifier built in onCreate. getDataRefresher, getProfileObserver, getForecastHelper and
     * getRefresher return this same object.
     */
    public RefreshNotifier getRefreshNotifier() {
        return refreshNotifier;
    }

    public RefreshNotifier getDataRefresher() {
        return refreshNotifier;
    }

    public RefreshNotifier getProfileObserver() {
        return refreshNotifier;
    }

    public RefreshNotifier getForecastHelper() {
        return refreshNotifier;
    }

    /**
     * The reminder scheduler given to the model: it sets the alarms of every reminder.
     */
    public DataSource getNotificationScheduler() {
        return reminderScheduler;
    }

    public DataSource getReminderScheduler() {
        return reminderScheduler;
    }

    public DataSyncModule getSyncService() {
        return syncManager;
    }

    public WebModule getAssistant() {
        return webModule;
    }

    public WebModule getWebModule() {
        return webModule;
    }

    public WebModule getArticleTracker() {
        return webModule;
    }

    public CalendarModel getModel() {
        return calendarModel;
    }

    public CalendarModel D() {
        return calendarModel;
    }

    public BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    public Locale getDefaultLocale() {
        return locale;
    }

    /**
     * Returns the same cached value as getLargeIconSize.
     */
    public int getDayNumbers() {
        return getLargeIconSize();
    }

    public boolean getDaysHighlighted() {
        return isTablet();
    }

    public boolean isLargeScreen() {
        return isTablet();
    }

    public void trackEvent(String event) {
        trackAppEvent(event);
    }

    public void setInForeground(boolean value) {
        setAppInForeground(value);
    }

    public void onDeviceFolded() {
        onFoldableChanged();
    }

    public void onMenopausePremiumClicked() {
        showMainDialog();
    }

    public void onPregnancyPremiumClicked() {
        showSubscriptionPrompt();
    }

    public boolean isAdsInitialized() {
        return adsInitialized;
    }

    public void setAdsInitialized(boolean value) {
        adsInitialized = value;
    }

    /**
     * The ads SDK did not report its start in time; the next start counts from now.
     */
    public void markAdsTimeout() {
        CrashLogger.logMessage("MainApplication: ads initialization timeout");
        adsManager.resetTimers();
    }

    /**
     * Inside the period when the server's counter holds interstitials back.
     */
    public boolean isAdFreePeriod() {
        return !isAdsShown();
    }

    public boolean isInterstitialEnabled() {
        return interstitialReady;
    }

    /**
     * Counts one event with the ads manager, without the other steps that onAdEvent takes.
     */
    public void registerSave() {
        adsManager.countEvent();
    }

    /**
     * Restarts the event timer, then plays any robot reaction stored while no main screen was
     * current.
     */
    public void onInterstitialDismissed() {
        adsManager.resetLastEventTime();
        dispatchRobotState();
    }

    public boolean isPeriodTipPending() {
        return periodTipPending;
    }

    public void setPeriodTipPending(boolean value) {
        periodTipPending = value;
    }

    public boolean isFertilityTipPending() {
        return fertilityTipPending;
    }

    public void setFertilityTipPending(boolean value) {
        fertilityTipPending = value;
    }

    /**
     * Reminders whose alarms were set while the app was away are set again.
     */
    public void checkPendingNotifications() {
        // Skipped when reminders are turned off, or before onCreate has built the scheduler.
        if (reminderEnabled && reminderScheduler != null) {
            reminderScheduler.reschedule();
        }
    }

    /**
     * The language chosen in the settings (or the device's) becomes the language of the
     * application's resources.
     */
    public void updateLocale() {
        Locale appLocale = AppUtils.getAppLocale(this);
        Configuration conf = new Configuration(getResources().getConfiguration());
        conf.setLocale(appLocale);
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        // The cached maximum font size was measured with localized unit labels, so the cache is
        // cleared after the language changes.
        resetSettingsCache();
    }

    /**
     * A purchase or subscription was made: the model and every view take the premium state.
     */
    public void onPremiumActivated() {
        // Caches are reset first so that the refreshed views read the new state.
        calendarModel.resetCaches();
        refreshAllViews();
    }

    public void onSubscriptionChanged() {
        onPremiumActivated();
    }

    /**
     * Cached sizes are dropped before the views redraw, so the views recompute them.
     */
    public void refreshCalendar() {
        resetSettingsCache();
        refreshAllViews();
    }

    public void refreshProfile() {
        refreshNotifier.onProfilesChanged();
    }

    /**
     * A feature needs an account: the account screen opens over the current screen.
     */
    public void requestLogin() {
        Intent intent = new Intent(NotificationAction.ACCOUNT_MAIN.getAction(this));
        if (currentActivity != null) {
            currentActivity.startActivity(intent);
        } else {
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Profiles loaded from the account while the cloud is being set up.
     */
    public static class AccountState {
        private List loadedAccounts = new ArrayList();

        public void setLoadedAccounts(List accounts) {
            // A null list becomes an empty one, so loadedAccounts is never null.
            loadedAccounts = accounts != null ? accounts : new ArrayList();
        }
    }

    public AccountState getAccountState() {
        return accountState;
    }

    public boolean isPremiumUser() {
        return calendarModel.hasPremium();
    }

    public CalendarModel getDataStore() {
        return calendarModel;
    }

    public RefreshNotifier getRefresher() {
        return refreshNotifier;
    }

    public ChartRange getChartStyle() {
        return getExpiryTimer();
    }

    /**
     * An error a view could only show; it goes to the crash log.
     */
    public void reportError(Exception error) {
        CrashLogger.logException(error);
    }

    /**
     * The intro robot's action button opens the Ask-AI chat it introduces, on the main screen.
     */
    public void handleIntroAction() {
        if ((currentActivity != null) && (currentActivity instanceof MainMDActivity)) {
            ((MainMDActivity) currentActivity).showAskAi();
        }
    }
}
