/*
 * Base class of the app's activities. onCreate applies the chosen locale before any view exists
 * and reads the skin. onResume registers the activity with MainApplication, checks the lock once
 * and sends the status log; onPause resets the lock check, restarts the idle tracker and
 * unregisters the activity. Several getters return the same CalendarModel under different names.
 * Values from the input screens come back through tag-dispatching methods that route to reminder
 * fragments found by fragment tag. The editor callbacks at the end all come down to popping the
 * fragment back stack.
 */
package com.dorsanex;

import app.cycle.CalendarDate;
import app.cycle.Skin;
import app.cycle.Settings2;
import app.cycle.MemberLevel;
import app.cycle.UserProfile;
import app.cycle2.CalendarModel;
import com.dorsanex.view.PeriodInfo;
import app.reminder.BreastExamReminderFragment;
import app.reminder.ContraceptivePatchReminderFragment;
import app.reminder.ContraceptivePillFragment;
import app.reminder.DepoProveraReminderFragment;
import app.reminder.IudReminderFragment;
import app.reminder.MenstruationReminderFragment;
import app.reminder.NuvaRingReminderFragment;
import app.reminder.OvulationReminderFragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.Serializable;
import java.util.Locale;

import ads.ActivityHelper;

import app.data.PreferenceStorage;
import app.format.AppEditions;
import app.format.CrashLogger;
import app.format.StatusResolver;
import app.format.StoreLauncher;

import com.dorsanex.view.CalendarDayState;
import com.dorsanex.view.IntPair;
import com.dorsanex.view.ReportRow;

/**
 * Base of the app's screens. It gives the model and the application object under the names the
 * screens use, tells MainApplication which activity is current, checks the app lock on every
 * resume, applies skin, language and display settings, launches the shared input screens for a
 * result, and shows the banner ads of the free edition.
 */
public class GenericAppCompatActivity extends AppCompatActivity {

    /**
     * Extras of the input screens: the value shown ("input_data"), the request code as a tag
     * ("input_tag"); the result comes back under "result_value".
     */
    public static final String EXTRA_INPUT_DATA = "input_data";
    public static final String EXTRA_INPUT_TAG = "input_tag";
    public static final String EXTRA_RESULT_VALUE = "result_value";

    /** Launches counted before the rating prompt shows, once. */
    private static final int RATE_DIALOG_LAUNCHES = 15;

    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onCreate and applySkin; setupCommonViews and the status log in onResume read it, and
     * both tolerate null.
     */
    protected Skin currentSkin;
    /**
     * Set by checkLock and cleared in onPause, so the lock is checked once between a resume and
     * the next pause.
     */
    private boolean lockChecked = false;
    /**
     * Plain instance state: it is not saved, so it resets to false when the activity is recreated.
     */
    private boolean storagePermissionDenied = false;
    /**
     * The single banner currently in the ad container; each loadBanner call replaces it, and
     * onDestroy destroys it.
     */
    private AdView bannerView;

    /**
     * The application context is cast to MainApplication, so the manifest must name that class as
     * the application.
     */
    public MainApplication getMainApp() {
        return (MainApplication) getApplicationContext();
    }

    /**
     * Returns the same application object as getMainApp.
     */
    public MainApplication getProfileStore() {
        return getMainApp();
    }

    /**
     * This getter and the three aliases below all return the one CalendarModel held by the
     * application, so changes made through any of them are seen through all of them.
     */
    protected CalendarModel getDataStore() {
        return getMainApp().getCalendarModel();
    }

    public CalendarModel getCalendarModel() {
        return getDataStore();
    }

    public CalendarModel getDataModel() {
        return getDataStore();
    }

    public CalendarModel getSkinModel() {
        return getDataStore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate, so views inflated from then on use the
        // chosen language.
        applyLocale();
        super.onCreate(savedInstanceState);
        // Read after super.onCreate; subclasses that call setupCommonViews after their own
        // setContentView find it already set.
        currentSkin = getDataStore().getSkin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication app = getMainApp();
        // The application learns the foreground activity here and forgets it again in onPause.
        app.setCurrentActivity(this);
        app.setAppInForeground(true);
        app.dispatchRobotState();
        checkLock();
        // Any failure while collecting or sending the status log is passed to CrashLogger and does
        // not stop the resume.
        try {
            Settings2 settings = getDataStore().getSettings();
            // Without a skin the log reports position 0.
            int skin = currentSkin != null ? currentSkin.getPosition() : 0;
            app.getFeatureManager().sendLog(this, StatusResolver.getStatusFromResource(this), settings.getLastSync(), skin);
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag makes the next onResume check the lock again.
        lockChecked = false;
        MainApplication app = getMainApp();
        // The idle time of the lock counts from the moment the screen leaves.
        app.getTracker().touch();
        app.setAppInForeground(false);
        app.setCurrentActivity(null);
    }

    @Override
    protected void onDestroy() {
        // The AdView is destroyed together with the activity; setting the field to null keeps any
        // later call from destroying it a second time.
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the lock screen when a passcode is set and the lock has run out: the deadline has
     * passed and the app was away for more than 5 seconds (InactivityLock). Runs once per resume;
     * the lock screen itself and the screens it opens are not locked again.
     */
    public void checkLock() {
        if (lockChecked || this instanceof LoginActivity) {
            return;
        }
        lockChecked = true;
        InactivityLock lock = getMainApp().getTracker();
        // refresh brings the tracker up to date before isUnlocked is read.
        lock.refresh();
        String password = getDataStore().getSettings().getPassword();
        // A null or empty password disables the lock whatever the tracker reports.
        if (password != null && password.length() > 0 && lock.isUnlocked()) {
            showLockScreen();
        }
    }

    protected void showLockScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        // SINGLE_TOP reuses a lock screen already at the top of the task instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Counts the launches of the main screen and, after RATE_DIALOG_LAUNCHES of them, asks once
     * for a rating in the store.
     */
    public void checkRateDialog() {
        // The counter and the flag live in their own preferences file named "rate", apart from the
        // app settings.
        SharedPreferences prefs = getSharedPreferences("rate", MODE_PRIVATE);
        if (prefs.getBoolean("asked", false)) {
            return;
        }
        // Example: on the 15th counted launch, launches becomes 15 and the prompt shows. "asked"
        // is then stored, so every later call returns at once and the counter stops growing.
        int launches = prefs.getInt("launches", 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("launches", launches);
        // A finishing activity gets no dialog, but its launch is still counted; because the test
        // is >=, the prompt shows on the next launch instead.
        if (launches >= RATE_DIALOG_LAUNCHES && !isFinishing()) {
            editor.putBoolean("asked", true);
            new MaterialAlertDialogBuilder(this)
                    .setTitle(AppEditions.getAppName(this))
                    .setMessage(AppStrings.rate_app_message)
                    .setPositiveButton(AppStrings.rate_app_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            StoreLauncher.openStorePage(GenericAppCompatActivity.this);
                        }
                    })
                    .setNegativeButton(AppStrings.rate_app_later, null)
                    .show();
        }
        // commit writes synchronously and runs on every call that got past the early return,
        // storing the counter and, when it was set, the flag.
        editor.commit();
    }

    /**
     * Runs the cloud sync that was left pending while no screen was showing.
     */
    public void checkSync() {
        MainApplication app = getMainApp();
        // The pending flag is cleared before syncing, and only when a sync manager exists; without
        // one the sync stays pending for a later screen.
        if (app.isSyncPending() && app.getSyncManager() != null) {
            app.setSyncPending(false);
            app.getSyncManager().syncInBackground();
        }
    }

    /**
     * After a purchase was made on another screen, the model re-reads the premium state.
     */
    public void checkPurchases() {
        MainApplication app = getMainApp();
        if (app.isPendingUpdate()) {
            // Cleared first, so a later call does not activate premium a second time.
            app.setPendingUpdate(false);
            app.onPremiumActivated();
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // When no view has focus, the window's decor view supplies the window token.
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null; nothing is hidden then.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void closeKeyboard() {
        hideKeyboard();
    }

    /**
     * The skin chosen on the skins screen takes effect: the screen is built again with it.
     */
    public void applySkin() {
        // The new skin is read before recreate, and onCreate of the rebuilt activity reads it
        // again.
        currentSkin = getDataStore().getSkin();
        reloadActivity();
    }

    /**
     * The language chosen in the settings takes effect for the process and this screen.
     */
    public void applyLanguage() {
        getMainApp().updateLocale();
        reloadActivity();
    }

    public void updateLanguage() {
        applyLanguage();
    }

    /**
     * Display settings (borders, icon size, landscape mode) are cached by MainApplication; the
     * cache is dropped and the screen built again.
     */
    public void applyDisplaySettings() {
        getMainApp().resetSettingsCache();
        reloadActivity();
    }

    public void reloadActivity() {
        // recreate destroys this activity and builds it again, so onCreate reapplies the locale
        // and reads the skin once more.
        recreate();
    }

    /**
     * After setContentView: the layout's toolbar becomes the action bar, and the skin's
     * background is applied to the content.
     */
    public void setupCommonViews() {
        View toolbar = findViewById(IdResources.toolbar);
        // A layout without an AppCompat Toolbar under IdResources.toolbar keeps whatever action
        // bar the theme gives.
        if (toolbar instanceof androidx.appcompat.widget.Toolbar) {
            setSupportActionBar((androidx.appcompat.widget.Toolbar) toolbar);
        }
        if (currentSkin != null) {
            View content = findViewById(android.R.id.content);
            if (content != null) {
                // The skin colour is set on android.R.id.content, behind the whole layout.
                content.setBackgroundColor(currentSkin.getBackgroundColor(this));
            }
        }
    }

    private void applyLocale() {
        // A null locale leaves the resources' configuration unchanged.
        Locale locale = app.format.AppUtils.getAppLocale(this);
        if (locale != null) {
            // A copy of the current configuration is changed, which keeps its other settings, and
            // is written back to this activity's resources.
            Configuration config = new Configuration(getResources().getConfiguration());
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    // ------------------------------------------------------------------ premium and account

    /**
     * The subscription screen, at its first step (what premium gives).
     */
    public void openPremiumOffer() {
        openPurchases(1);
    }

    /**
     * The subscription screen at the given step (3 = the products).
     */
    public void openPurchases(int step) {
        // The step goes in the "step" extra, and the result comes back to onActivityResult under
        // request code 1006.
        Intent intent = new Intent(NotificationAction.SUBSCRIPTION_VIEW.getAction(this));
        intent.putExtra("step", step);
        startActivityForResult(intent, 1006);
    }

    /**
     * A premium feature needs an account: tells so and offers the account screen.
     */
    public void showLoginRequired() {
        // Declining only dismisses; accepting opens the account screen without waiting for a
        // result.
        new MaterialAlertDialogBuilder(this)
                .setMessage(AppStrings.login_required_message)
                .setPositiveButton(AppStrings.login_required_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(NotificationAction.ACCOUNT_MAIN.getAction(GenericAppCompatActivity.this)));
                    }
                })
                .setNegativeButton(AppStrings.closeButton, null)
                .show();
    }

    /**
     * Back from the premium screens with a purchase: the application and the screen take the new
     * state.
     */
    public void onPremiumAccountResult() {
        // The application's state is updated before recreate, so the rebuilt screen sees premium.
        getMainApp().onPremiumActivated();
        reloadActivity();
    }

    /**
     * An active subscription is managed in the store: the dialog opens the store's subscription
     * page for this app.
     */
    public void showManageSubscriptionDialog() {
        new MaterialAlertDialogBuilder(this)
                .setMessage(AppStrings.manage_subscription_message)
                .setPositiveButton(AppStrings.manage_subscription_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // On a device with no app that can open the link, the error is only
                        // logged; the dialog has already closed.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/account/subscriptions?package=" + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            CrashLogger.logException(e);
                        }
                    }
                })
                .setNegativeButton(AppStrings.closeButton, null)
                .show();
    }

    public boolean isPaidPlan() {
        // Premium status comes from the model; nothing is asked of the store here.
        return getDataStore().hasPremium();
    }

    // ------------------------------------------------------------------ permissions

    /**
     * Storage is optional once the user has refused it: the app then keeps working without it.
     */
    public boolean isStoragePermissionOptional() {
        return storagePermissionDenied;
    }

    /**
     * A subclass sets this after a refusal, and isStoragePermissionOptional reads it.
     */
    public void setStoragePermissionDenied(boolean denied) {
        storagePermissionDenied = denied;
    }

    // ------------------------------------------------------------------ input screens

    /**
     * Opens the date input screen; the chosen CalendarDate comes back under "result_value".
     */
    public void startCalendarDateInput(CalendarDayState state, int requestCode) {
        // Both input starters go through startInput, so they share the extras and the request-code
        // handling.
        startInput(NotificationAction.DATE_INPUT, state, requestCode);
    }

    /**
     * Opens the number input screen; the chosen ReportRow comes back under "result_value".
     */
    public void startDecimalValueInput(ReportRow row, int requestCode) {
        startInput(NotificationAction.DECIMAL_VALUE_INPUT, row, requestCode);
    }

    private void startInput(NotificationAction screen, Serializable data, int requestCode) {
        // The data travels in the intent as a Serializable, and the request code also goes along
        // as a decimal string under "input_tag", for example 1005 as "1005".
        Intent intent = new Intent(screen.getAction(this));
        intent.putExtra(EXTRA_INPUT_DATA, data);
        intent.putExtra(EXTRA_INPUT_TAG, String.valueOf(requestCode));
        startActivityForResult(intent, requestCode);
    }

    // ------------------------------------------------------------------ reminder screens' inputs

    /*
     * The input screens' values on a host of the reminder screens (the main screen and the
     * settings host): a value goes to the reminder screen that opened the input, found by its
     * tag; the cycle settings' lengths go to the profile.
     */

    public void onDecimalValueInput(int value, String tag) {
        // tag must not be null, since equals is called on it. The three cycle tags write straight
        // into the profile; every other tag finds its reminder fragment by notification tag, and
        // an unknown tag does nothing.
        if (tag.equals("CYCLE_LENGTH_TAG")) {
            CalendarModel model = getCalendarModel();
            UserProfile profile = model.getProfile();
            // Read-modify-write: the profile is read fresh, one length is changed and the whole
            // profile is saved.
            profile.setCycleLength(value);
            model.saveProfile(profile);
        } else if (tag.equals("PERIOD_LENGTH_TAG")) {
            CalendarModel model = getCalendarModel();
            UserProfile profile = model.getProfile();
            profile.setPeriodLength(value);
            model.saveProfile(profile);
        } else if (tag.equals("LUTEAL_LENGTH_TAG")) {
            CalendarModel model = getCalendarModel();
            UserProfile profile = model.getProfile();
            profile.setLutealPhaseLength(value);
            model.saveProfile(profile);
        } else if (tag.equals("MENSTRUATION_DAYS_BEFORE_TAG")) {
            // Only this activity's own fragment manager is searched; a null result means the
            // reminder screen is not shown there, and the value is dropped.
            MenstruationReminderFragment fragment = (MenstruationReminderFragment) getSupportFragmentManager().findFragmentByTag("MENSTRUATION_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDaysBefore(value);
            }
        } else if (tag.equals("OVULATION_DAYS_BEFORE_TAG")) {
            OvulationReminderFragment fragment = (OvulationReminderFragment) getSupportFragmentManager().findFragmentByTag("OVULATION_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDaysBefore(value);
            }
        } else if (tag.equals("BREAST_EXAM_DAYS_AFTER_TAG")) {
            // Two tags reach the same breast exam fragment, one for the days after and one for the
            // day of the month.
            BreastExamReminderFragment fragment = (BreastExamReminderFragment) getSupportFragmentManager().findFragmentByTag("BREAST_EXAM_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDaysAfter(value);
            }
        } else if (tag.equals("BREAST_EXAM_DAY_OF_MONTH_TAG")) {
            BreastExamReminderFragment fragment = (BreastExamReminderFragment) getSupportFragmentManager().findFragmentByTag("BREAST_EXAM_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDayOfMonth(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_TAKE_DAYS_NOTIFICATION_TAG")) {
            // Four tags reach the contraceptive pill fragment, each setting one field of its
            // periodic or defined schedule.
            ContraceptivePillFragment fragment = (ContraceptivePillFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setPeriodicTakeDays(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_BREAK_DAYS_NOTIFICATION_TAG")) {
            ContraceptivePillFragment fragment = (ContraceptivePillFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setPeriodicBreakDays(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_DEFINED_FROM_NOTIFICATION_TAG")) {
            ContraceptivePillFragment fragment = (ContraceptivePillFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDefinedFrom(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_DEFINED_TO_NOTIFICATION_TAG")) {
            ContraceptivePillFragment fragment = (ContraceptivePillFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDefinedTo(value);
            }
        } else if (tag.equals("IUD_YEARS_NOTIFICATION_TAG")) {
            // Years and months of the IUD reminder arrive as separate inputs. Example: tag
            // IUD_YEARS_NOTIFICATION_TAG with value 3 finds the fragment tagged
            // IUD_NOTIFICATION_TAG and calls setYears(3).
            IudReminderFragment fragment = (IudReminderFragment) getSupportFragmentManager().findFragmentByTag("IUD_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setYears(value);
            }
        } else if (tag.equals("IUD_MONTHS_NOTIFICATION_TAG")) {
            IudReminderFragment fragment = (IudReminderFragment) getSupportFragmentManager().findFragmentByTag("IUD_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setMonths(value);
            }
        }
    }

    /**
     * Times from the picker are routed by tag in the same way as onDecimalValueInput; an unknown
     * tag is ignored.
     */
    public void onPicked(int value, String tag) {
        if (tag.equals("MENSTRUATION_TIME_TAG")) {
            MenstruationReminderFragment fragment = (MenstruationReminderFragment) getSupportFragmentManager().findFragmentByTag("MENSTRUATION_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setTime(value);
            }
        } else if (tag.equals("OVULATION_TIME_TAG")) {
            OvulationReminderFragment fragment = (OvulationReminderFragment) getSupportFragmentManager().findFragmentByTag("OVULATION_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setTime(value);
            }
        } else if (tag.equals("BREAST_EXAM_TIME_TAG")) {
            BreastExamReminderFragment fragment = (BreastExamReminderFragment) getSupportFragmentManager().findFragmentByTag("BREAST_EXAM_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setTime(value);
            }
        } else if (tag.equals("DEPO_PROVERA_TIME_NOTIFICATION_TAG")) {
            DepoProveraReminderFragment fragment = (DepoProveraReminderFragment) getSupportFragmentManager().findFragmentByTag("DEPO_PROVERA_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setTime(value);
            }
        } else if (tag.equals("NUVARING_TIME_NOTIFICATION_TAG")) {
            NuvaRingReminderFragment fragment = (NuvaRingReminderFragment) getSupportFragmentManager().findFragmentByTag("NUVARING_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setTime(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PATCH_TIME_NOTIFICATION_TAG")) {
            ContraceptivePatchReminderFragment fragment = (ContraceptivePatchReminderFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PATCH_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setTime(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_DAILY_TIME_NOTIFICATION_TAG")) {
            // The pill fragment keeps three separate times: daily, periodic notification and
            // defined schedule.
            ContraceptivePillFragment fragment = (ContraceptivePillFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDailyTime(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_NOTIF_TIME_NOTIFICATION_TAG")) {
            ContraceptivePillFragment fragment = (ContraceptivePillFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setPeriodicNotifyTime(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_DEFINED_TIME_NOTIFICATION_TAG")) {
            ContraceptivePillFragment fragment = (ContraceptivePillFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDefinedTime(value);
            }
        } else if (tag.equals("IUD_TIME_NOTIFICATION_TAG")) {
            IudReminderFragment fragment = (IudReminderFragment) getSupportFragmentManager().findFragmentByTag("IUD_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setTime(value);
            }
        }
    }

    /**
     * Only the pill fragment's periodic reminder takes a pair value; any other tag is ignored.
     */
    public void onValueTimeInput(IntPair value, String tag) {
        if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_REMIND_NOTIFICATION_TAG")) {
            ContraceptivePillFragment fragment = (ContraceptivePillFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setPeriodicRemind(value);
            }
        }
    }

    /**
     * Text inputs: each reminder type maps one or more message tags to its setters, for example
     * the NuvaRing insert and remove texts, or the patch on, off and replace texts.
     */
    public void submitMessage(String value, String tag) {
        if (tag.equals("MENSTRUATION_TEXT_TAG")) {
            MenstruationReminderFragment fragment = (MenstruationReminderFragment) getSupportFragmentManager().findFragmentByTag("MENSTRUATION_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setText(value);
            }
        } else if (tag.equals("OVULATION_TEXT_TAG")) {
            OvulationReminderFragment fragment = (OvulationReminderFragment) getSupportFragmentManager().findFragmentByTag("OVULATION_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setText(value);
            }
        } else if (tag.equals("BREAST_EXAM_TEXT_TAG")) {
            BreastExamReminderFragment fragment = (BreastExamReminderFragment) getSupportFragmentManager().findFragmentByTag("BREAST_EXAM_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setText(value);
            }
        } else if (tag.equals("DEPO_PROVERA_TEXT_NOTIFICATION_TAG")) {
            DepoProveraReminderFragment fragment = (DepoProveraReminderFragment) getSupportFragmentManager().findFragmentByTag("DEPO_PROVERA_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setText(value);
            }
        } else if (tag.equals("NUVARING_INSERT_TEXT_NOTIFICATION_TAG")) {
            NuvaRingReminderFragment fragment = (NuvaRingReminderFragment) getSupportFragmentManager().findFragmentByTag("NUVARING_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setInsertText(value);
            }
        } else if (tag.equals("NUVARING_REMOVE_TEXT_NOTIFICATION_TAG")) {
            NuvaRingReminderFragment fragment = (NuvaRingReminderFragment) getSupportFragmentManager().findFragmentByTag("NUVARING_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setRemoveText(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PATCH_ON_TEXT_NOTIFICATION_TAG")) {
            ContraceptivePatchReminderFragment fragment = (ContraceptivePatchReminderFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PATCH_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setOnText(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PATCH_OFF_TEXT_NOTIFICATION_TAG")) {
            ContraceptivePatchReminderFragment fragment = (ContraceptivePatchReminderFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PATCH_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setOffText(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PATCH_REPLACE_TEXT_NOTIFICATION_TAG")) {
            ContraceptivePatchReminderFragment fragment = (ContraceptivePatchReminderFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PATCH_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setReplaceText(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_DAILY_TEXT_NOTIFICATION_TAG")) {
            ContraceptivePillFragment fragment = (ContraceptivePillFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDailyText(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_BREAK_TEXT_NOTIFICATION_TAG")) {
            ContraceptivePillFragment fragment = (ContraceptivePillFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setPeriodicBreakText(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_REMIND_TEXT_NOTIFICATION_TAG")) {
            ContraceptivePillFragment fragment = (ContraceptivePillFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setPeriodicRemindText(value);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_DEFINED_MESSAGE_NOTIFICATION_TAG")) {
            ContraceptivePillFragment fragment = (ContraceptivePillFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDefinedMessage(value);
            }
        } else if (tag.equals("IUD_CHECK_MESSAGE_NOTIFICATION_TAG")) {
            IudReminderFragment fragment = (IudReminderFragment) getSupportFragmentManager().findFragmentByTag("IUD_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setCheckMessage(value);
            }
        } else if (tag.equals("IUD_REMOVE_MESSAGE_NOTIFICATION_TAG")) {
            IudReminderFragment fragment = (IudReminderFragment) getSupportFragmentManager().findFragmentByTag("IUD_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setRemoveMessage(value);
            }
        }
    }

    /**
     * Date inputs, one per reminder that counts from a start day.
     */
    public void onDaySelected(CalendarDate date, String tag) {
        if (tag.equals("DEPO_PROVERA_DATE_NOTIFICATION_TAG")) {
            DepoProveraReminderFragment fragment = (DepoProveraReminderFragment) getSupportFragmentManager().findFragmentByTag("DEPO_PROVERA_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDate(date);
            }
        } else if (tag.equals("NUVARING_DATE_NOTIFICATION_TAG")) {
            NuvaRingReminderFragment fragment = (NuvaRingReminderFragment) getSupportFragmentManager().findFragmentByTag("NUVARING_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDate(date);
            }
        } else if (tag.equals("CONTRACEPTIVE_PATCH_DATE_NOTIFICATION_TAG")) {
            ContraceptivePatchReminderFragment fragment = (ContraceptivePatchReminderFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PATCH_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDate(date);
            }
        } else if (tag.equals("CONTRACEPTIVE_PILL_PERIODIC_START_DATE_NOTIFICATION_TAG")) {
            ContraceptivePillFragment fragment = (ContraceptivePillFragment) getSupportFragmentManager().findFragmentByTag("CONTRACEPTIVE_PILL_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setPeriodicStartDate(date);
            }
        } else if (tag.equals("IUD_DATE_NOTIFICATION_TAG")) {
            IudReminderFragment fragment = (IudReminderFragment) getSupportFragmentManager().findFragmentByTag("IUD_NOTIFICATION_TAG");
            if (fragment != null) {
                fragment.setDate(date);
            }
        }
    }

    public void saveForecastSettings(PeriodInfo periodInfo, String tag) {
        // getPeriod, getCount and getIndex feed, in that order, the forecast level, the
        // last-months count and the ignore-cycle-length setting of the chosen forecast.
        if (tag.equals("PERIOD_FORECAST_TAG")) {
            CalendarModel model = getCalendarModel();
            UserProfile profile = model.getProfile();
            MemberLevel currentPeriodForecast = profile.getPeriodForecast();
            // Moving the period forecast away from PLUS also turns off the global forecast-plus
            // setting.
            if (currentPeriodForecast == MemberLevel.PLUS)
                if (periodInfo.getPeriod() != MemberLevel.PLUS) {
                    // Keeping PLUS, or changing to PLUS, leaves forecastPlus as it is; when it is
                    // turned off, the settings are saved before the profile.
                    Settings2 settings = model.getSettings();
                    settings.setForecastPlus(false);
                    model.saveSettings(settings, false);
                }
            profile.setPeriodForecast(periodInfo.getPeriod());
            profile.setPeriodForecastLastMonths(periodInfo.getCount());
            profile.setPeriodIgnoreCycleLength(periodInfo.getIndex());
            model.saveProfile(profile);
        } else if (tag.equals("FERTILITY_FORECAST_TAG")) {
            CalendarModel model = getCalendarModel();
            UserProfile profile = model.getProfile();
            // The fertility branch never touches the forecastPlus setting.
            profile.setFertilityForecast(periodInfo.getPeriod());
            profile.setFertilityForecastLastMonths(periodInfo.getCount());
            profile.setFertilityIgnoreCycleLength(periodInfo.getIndex());
            model.saveProfile(profile);
        }
    }

    // ------------------------------------------------------------------ ads

    /**
     * Banner of the free edition, at the bottom of the screen's ad container (IdResources.adView
     * in the layout). The secondary unit is tried when the first one has no ad.
     */
    public void showBannerAds(final String adUnit, final String secondaryAdUnit) {
        // A non-free edition or a premium account gets the container hidden instead of an ad.
        if (!AppEditions.isFree(this) || getDataStore().hasPremium()) {
            hideBanner();
            return;
        }
        loadBanner(adUnit, AdSize.BANNER, new AdListener() {
            @Override
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
                // The fallback loads at most once: its own load gets no listener, and a unit equal
                // to the first is not tried again.
                if (secondaryAdUnit != null && !secondaryAdUnit.equals(adUnit)) {
                    loadBanner(secondaryAdUnit, AdSize.BANNER, null);
                }
            }
        });
    }

    /**
     * Loads a single unit with no fallback.
     */
    public void showBannerAd(String adUnit, String appId) {
        showBannerAds(adUnit, null);
    }

    /**
     * Ad of a placement with its own header, message and button text; shown as a banner of the
     * given size through the same container.
     */
    public void loadAds(String placementId, String header, String message, boolean showHeader, String button, ActivityHelper.AdSize size) {
        if (!AppEditions.isFree(this) || getDataStore().hasPremium()) {
            hideBanner();
            return;
        }
        // SMALL maps to the standard banner and every other size to a medium rectangle.
        loadBanner(placementId, size == ActivityHelper.AdSize.SMALL ? AdSize.BANNER : AdSize.MEDIUM_RECTANGLE, null);
    }

    private void loadBanner(String adUnit, AdSize size, AdListener listener) {
        View container = findViewById(IdResources.adView);
        // A layout without a ViewGroup under IdResources.adView shows no ad; a null from
        // findViewById also fails the instanceof test.
        if (!(container instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) container;
        // The previous banner is removed and destroyed first, so the container holds at most one
        // AdView.
        if (bannerView != null) {
            group.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new AdView(this);
        bannerView.setAdUnitId(adUnit);
        bannerView.setAdSize(size);
        if (listener != null) {
            // The listener is attached before loadAd, so even a quick failure reaches it.
            bannerView.setAdListener(listener);
        }
        group.addView(bannerView);
        group.setVisibility(View.VISIBLE);
        bannerView.loadAd(new AdRequest.Builder().build());
    }

    private void hideBanner() {
        View container = findViewById(IdResources.adView);
        // With no container there is nothing to hide.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a screen over this one; back brings back the one before. The main screen and the
     * settings host place it in their own way, so a fragment can open a screen in either host.
     */
    public void showFragment(Fragment fragment, String tag) {
        // The tag is also the back-stack name, so Back or popBackStack removes the fragment again.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * The weight editor saved or deleted a weight; its host takes the new state (the main screen
     * refreshes, the settings host returns to the screen that asked for the weight).
     */
    public void onWeightSaved() {
    }

    public void onWeightDeleted() {
        // A deletion is handled like a save unless a subclass overrides this method.
        onWeightSaved();
    }

    /**
     * A day editor saved or removed a record: the editor closes and its host shows the new state
     * (the main screen refreshes its tab, the day screen its panel).
     */
    public void refreshAfterUpdate() {
        // popBackStack is asynchronous: the editor is removed after the current call has returned.
        getSupportFragmentManager().popBackStack();
    }

    public void refreshAfterDelete() {
        refreshAfterUpdate();
    }

    /**
     * This and the remaining callbacks all lead to refreshAfterUpdate or refreshAfterDelete, so a
     * subclass that overrides those two changes how every editor closes.
     */
    public void closeAfterSave() {
        refreshAfterUpdate();
    }

    public void closeAfterDelete() {
        refreshAfterDelete();
    }

    public void onEntrySaved() {
        refreshAfterUpdate();
    }

    public void onEntryDeleted() {
        refreshAfterDelete();
    }

    public void notifyTestSaved() {
        refreshAfterUpdate();
    }

    public void notifyTestDeleted() {
        refreshAfterDelete();
    }

    /**
     * closeDay and refreshCalendar pop the back stack in the same way as the editor callbacks.
     */
    public void closeDay() {
        refreshAfterUpdate();
    }

    public void refreshCalendar() {
        refreshAfterDelete();
    }
}
