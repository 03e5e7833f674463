/*
 * Runs the main tabbed screen of a period-tracking calendar. It builds either a portrait layout
 * (toolbar plus tab pager) or a full-screen landscape layout, and sends settings choices, menu
 * taps, day taps, chat actions and activity results on to other screens, overlay fragments or the
 * settings pane. Most refresh methods find the selected tab's cached fragment in the
 * MainPagerAdapter of whichever pager exists and call its refresh method. For the pro edition it
 * runs a license check through a bound service and counts the outcomes in private preferences; for
 * the free edition it runs the consent form, ad setup, banners and interstitials shown after
 * saves. Premium prompts and tips depend on login, cycle counts and dates kept in
 * PreferenceStorage, and an assistant chat dialog sends queries in background tasks and keeps its
 * history through ChatListProvider.
 */
package com.dorsanex;


import app.data.model.NetAccountApi;

import app.adapter.ChatListAdapter;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.WindowLayoutInfo;

import com.android.vending.licensing.ILicensingService;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.proactiveapp.netaccount.PaaNetAccountServerException;
import com.dorsanex.model.PregnancyPeriodsIntersectException;
import com.dorsanex.util.OnSaveInterstitialException;
import com.dorsanex.util.ShowPremiumOfferException;
import com.dorsanex.view.BadgeDrawable;
import com.dorsanex.view.DayActionListener;
import com.dorsanex.view.DaySelectionListener;
import com.dorsanex.view.IntroRobotView;
import com.dorsanex.view.PeriodInfo;
import com.dorsanex.view.RobotView;

import app.cycle2.CalendarModel;
import app.cycle2.ChatListProvider;

import app.cycle.Settings2;
import app.cycle.CalendarDate;
import app.cycle.ChatEntry;
import app.cycle.ChatConfig;
import app.cycle.HomeItem;
import app.cycle.HourSet;
import app.cycle.MemberLevel;
import app.cycle.Mood;
import app.cycle.MenuItem2;
import app.cycle.SettingsItem2;
import app.cycle.Skin;
import app.cycle.TrackingItem;
import app.cycle.TrackingMode;
import app.cycle.UserProfile;

import app.ui.AboutFragment;
import app.ui.AccountMainFragment;
import app.ui.ArticlesFragment;
import app.ui.BackupFragment;
import app.ui.InfoFragment;
import app.ui.CalendarContainerFragment;
import app.ui.ChartListFragment;
import app.ui.CheckboxSettingFragment;
import app.ui.DaySelectListener;
import app.ui.DecimalTimeInputListener;
import app.ui.DecimalValueInputListener;
import app.ui.ForecastSettingsListener;
import app.ui.GoogleFitFragment;
import app.ui.HomeContainerFragment;
import app.ui.ToggleSettingFragment;
import app.ui.RadioChoiceFragment;
import app.ui.UnitSettingsFragment;
import app.ui.MessageTextInputListener;
import app.ui.CalendarRefreshListener;
import app.ui.NotificationListFragment;
import app.ui.SettingsFragment2;
import app.ui.PasswordFragment;
import app.ui.PickListener;
import app.ui.ProfileListFragment;
import app.ui.RadioSettingFragment;
import app.ui.SettingListFragment;
import app.ui.SuggestedArticleDialog;
import app.ui.SettingsFragment;
import fragment.SkinsFragment;
import app.ui.StoreLinksFragment;

import app.format.AppEditions;
import app.format.AppUtils;
import app.format.ButtonDrawables;
import app.format.CrashLogger;
import app.format.DateUtils;
import app.format.SelectionListener;
import app.format.SignatureVerifier;
import app.format.StatusResolver;
import app.format.StringUtils;

import inbox.BadgeCounter;
import inbox.BadgeItem;

import permission.PermissionHelper;

import app.data.PreferenceStorage;

import app.market.DeviceType;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainMDActivity extends GenericAppCompatActivity implements DaySelectionListener, SelectionListener, ActivityCompat.OnRequestPermissionsResultCallback, CalendarRefreshListener,
        DecimalValueInputListener, ForecastSettingsListener, PickListener, MessageTextInputListener, DaySelectListener, DecimalTimeInputListener, DayActionListener,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Public static link targets read by accept(SettingsItem2) and getFacebookPageUrl;
     * facebookPageUrl is the fallback opened when the native page link is not chosen or fails to
     * start.
     */
    public static String facebookPageUrl = "https://social.example/calendarapp";
    public static String facebookPageId = "YOUR_FACEBOOK_PAGE_ID";
    public static String instagramAppUrl = "http://photos.example/_u/calendarapp";
    public static String instagramWebUrl = "http://photos.example/calendarapp";
    public static String tiktokUrl = "https://video.example/@calendarapp";
    /**
     * Set only by initPortraitTabs, so both stay null in the landscape layout; the playRobot
     * methods do nothing while robotView is null.
     */
    private RobotView robotView;
    private IntroRobotView introRobotView;
    /**
     * Last premium state seen by updatePremiumState; banners are redone only when the model's
     * hasPremium() differs from it, so it starts false and first flips when premium is found.
     */
    private boolean premiumActive = false;
    /**
     * True while an interstitial request is in flight: loadInterstitialAd will not start another,
     * and showInterstitialAfterSave will not open the ad screen. It is cleared on load, load
     * failure, show failure and dismissal.
     */
    private boolean adLoading = false;
    /**
     * Filled in by startLicenseCheckWithConsent, which onCreate calls only for the free edition
     * and which returns before the first sync; onConsentUpdated and isPrivacyOptionsRequired read
     * it.
     */
    private ConsentInformation consentInfo;
    /**
     * Chat history shown by the assistant dialog. It is loaded from ChatListProvider when the
     * dialog opens, runSearch appends to it, the clear-history button empties it, and
     * saveSearchHistory writes it back after each change.
     */
    private ArrayList searchResults;
    /**
     * Cleared by onRequestPermissionsResult for request codes 2 and 101; while true, checkLicense
     * does not show the license consent dialog and that dialog's OK button does not start the
     * check.
     */
    protected boolean permissionRequested;
    /**
     * The send button, input field, chat list, scroll button, microphone and adapter all belong to
     * the chat dialog; showSearchInputDialog assigns them again each time it inflates a new dialog
     * view.
     */
    private ImageButton sendButton;
    private EditText inputField;
    /**
     * Chat key of the current conversation, passed as the type argument of every query; runSearch
     * replaces it with the key the server returns, and clearing the history resets it to empty.
     */
    private String lastQuery = "";
    private RecyclerView recyclerView;
    private FloatingActionButton scrollToTopButton;
    private LinearLayoutManager linearLayoutManager;
    private ChatListAdapter searchAdapter;
    /**
     * True from the moment the dialog sends its opening query until the first reply is handled;
     * only that reply may drop older history when the server reports a different chat key.
     */
    private boolean firstLoad = false;
    private ImageView micButton;
    /**
     * Sum of vertical scroll deltas since the list was last moved to the newest message. Any
     * nonzero value shows the scroll button, which scrolls by the negated sum. Example: scrolling
     * up 300 px and down 100 px leaves -200, and the button scrolls by +200, back to the newest
     * message.
     */
    private int scrollOffset = 0;
    /**
     * Compared by id with currentSkin in onSupportNavigateUp to decide whether the skin must be
     * applied again when an overlay screen closes.
     */
    private Skin themeSetting;
    /**
     * While non-null, checkLicense does not show the consent prompt for the SAMSUNG install
     * source.
     */
    protected ProgressDialog progressDialog;
    /**
     * Registered in onResume for the LC_FAILURE action sent by reportLicenseFailure and
     * unregistered in onPause, so it reacts only while this screen is in the foreground.
     */
    private BroadcastReceiver lcFailureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The optional error extra carries the text passed to onLicenseError (a response code
            // or 998); onLicenseFail sends no extra, so it is null then.
            final String error = intent.getStringExtra("error");
            Log.i("MainMDActivity", "LC failure broadcast received");
            // The dialog is built in a runnable posted to uiHandler. Closing it in any way
            // finishes the activity unless the version name contains beta, which keeps test builds
            // usable.
            uiHandler.post(new Runnable() {
                public void run() {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainMDActivity.this);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            if (!AppUtils.getVersionName(MainMDActivity.this).contains("beta")) {
                                finish();
                            }
                        }
                    });
                    // The message depends on the install source. GOOGLE_PLAY lists the usual
                    // remedies, with the raw error appended in parentheses when present; SAMSUNG
                    // shows only the error text; any other source shows a generic text.
                    DeviceType deviceType = StatusResolver.getStatusFromResource(getApplicationContext());
                    String errorMessage;
                    if (deviceType == DeviceType.GOOGLE_PLAY) {
                        errorMessage = getString(AppStrings.licenseCheckFailed) + "\n- "
                                + getString(AppStrings.checkInternetConnection) + "\n- "
                                + getString(AppStrings.checkGooglePlayAccount) + "\n- "
                                + getString(AppStrings.reinstallApplication);
                        if (error != null)
                            errorMessage += "\n(Error: " + error + ")";
                    } else if (deviceType == DeviceType.SAMSUNG) {
                        errorMessage = error != null ? error : "Unknown error";
                    } else {
                        errorMessage = "Unknown error";
                    }
                    builder.setTitle(AppStrings.errorTitle);
                    builder.setMessage(errorMessage);
                    builder.setNeutralButton(getString(AppStrings.closeButton),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setIcon(ColorIds.primaryColor);
                    builder.show();
                }
            });
        }
    };
    /**
     * Wraps WindowInfoTracker's layout stream as callbacks; it is created in onCreate, and the
     * callback is attached in onStart and removed in onStop.
     */
    private WindowInfoTrackerCallbackAdapter windowTracker;
    /**
     * Kept in a final field so the same instance is passed to both addWindowLayoutInfoListener and
     * removeWindowLayoutInfoListener; a fresh lambda would not match on removal.
     */
    private final Consumer windowCallback = info -> handleWindowLayout((WindowLayoutInfo) info);

    /**
     * Handles a choice from the settings list. For most items, the portrait layout starts a
     * separate screen from its NotificationAction. The landscape layout instead clears the
     * fragment back stack and puts a fragment into the settings pane with showTabFragment, which
     * acts only while tab 4 is selected. Request codes bring results back to onActivityResult:
     * 1001 reapplies display settings, 1002 the skin, 1003 the language, and 1006 handles the
     * premium account screen.
     */
    @Override
    public void accept(SettingsItem2 settingsItem) {
        Intent intent;
        if (settingsItem == SettingsItem2.ABOUT_US) {
            if (!AppUtils.isLandscape(this)) {
                startActivity(new Intent(NotificationAction.HELP.getAction(this)));
            } else {
                // Popping the whole stack first leaves a single settings fragment in the pane, so
                // back returns to the list instead of walking through earlier choices.
                clearFragmentStack();
                showTabFragment(new AboutFragment(), "HELP_TAG");
            }
        } else if (settingsItem == SettingsItem2.LANGUAGE) {
            if (!AppUtils.isLandscape(this)) {
                startActivityForResult(new Intent(NotificationAction.LANGUAGE_SETTING.getAction(this)), 1003);
            } else {
                clearFragmentStack();
                showTabFragment(new RadioChoiceFragment(), "LANGUAGE_TAG");
            }
        } else if (settingsItem == SettingsItem2.CYCLE_PERIOD) {
            if (!AppUtils.isLandscape(this)) {
                startActivity(new Intent(NotificationAction.CYCLE_PERIOD_SETTING.getAction(this)));
            } else {
                clearFragmentStack();
                showTabFragment(new SettingsFragment2(), "CYCLE_PERIOD_LIST_TAG");
            }
        } else if (settingsItem == SettingsItem2.MEASURE_UNITS) {
            if (!AppUtils.isLandscape(this)) {
                startActivity(new Intent(NotificationAction.MEASURE_UNIT_SETTING.getAction(this)));
            } else {
                clearFragmentStack();
                showTabFragment(new UnitSettingsFragment(), "MEASURE_UNIT_SETTING_TAG");
            }
        } else if (settingsItem == SettingsItem2.WEEK_STARTS_WITH) {
            if (!AppUtils.isLandscape(this)) {
                startActivity(new Intent(NotificationAction.WEEK_STARTS_WITH_SETTING.getAction(this)));
            } else {
                clearFragmentStack();
                showTabFragment(new RadioSettingFragment(), "WEEK_STARTS_WITH_SETTING_TAG");
            }
        } else if (settingsItem == SettingsItem2.PASSWORD) {
            if (!AppUtils.isLandscape(this)) {
                startActivity(new Intent(NotificationAction.PASSWORD_SETTING.getAction(this)));
            } else {
                clearFragmentStack();
                showTabFragment(new PasswordFragment(), "PASSWORD_SETTING_TAG");
            }
        } else if (settingsItem == SettingsItem2.BACKUP) {
            if (!AppUtils.isLandscape(this)) {
                intent = new Intent(NotificationAction.BACKUP_RESTORE.getAction(this));
                // BACKUP and RESTORE share one screen; the boolean backup extra picks the mode:
                // true here, false for RESTORE.
                intent.putExtra("backup", true);
                startActivity(intent);
            } else {
                clearFragmentStack();
                showTabFragment(new BackupFragment(), "BACKUP_RESTORE_LIST_TAG");
            }
        } else if (settingsItem == SettingsItem2.RESTORE) {
            if (!AppUtils.isLandscape(this)) {
                intent = new Intent(NotificationAction.BACKUP_RESTORE.getAction(this));
                intent.putExtra("backup", false);
                startActivity(intent);
            } else {
                clearFragmentStack();
                BackupFragment backupFragment = new BackupFragment();
                // In the landscape pane, the restore mode is set on the fragment before it is
                // shown instead of through an extra.
                backupFragment.selectRestore();
                showTabFragment(backupFragment, "BACKUP_RESTORE_LIST_TAG");
            }
        } else if (settingsItem == SettingsItem2.NOTIFICATION) {
            if (!AppUtils.isLandscape(this)) {
                startActivity(new Intent(NotificationAction.NOTIFICATION_LIST.getAction(this)));
            } else {
                clearFragmentStack();
                showTabFragment(new NotificationListFragment(), "NOTIFICATION_LIST_TAG");
            }
        } else if (settingsItem == SettingsItem2.NEW_SKINS) {
            if (!AppUtils.isLandscape(this)) {
                startActivityForResult(new Intent(NotificationAction.NEW_SKINS.getAction(this)), 1002);
            } else {
                clearFragmentStack();
                showTabFragment(new SkinsFragment(), "SKINS_TAG");
            }
        } else if (settingsItem == SettingsItem2.PREGNANCY_LIST) {
            if (!AppUtils.isLandscape(this))
                startActivity(new Intent(NotificationAction.PREGNANCY_LIST.getAction(this)));
        } else if (settingsItem == SettingsItem2.MENOPAUSE_MODE) {
            startActivity(new Intent(NotificationAction.MENOPAUSE_MODE.getAction(this)));
        } else if (settingsItem == SettingsItem2.STANDARD_MODE) {
            startActivity(new Intent(NotificationAction.STANDARD_MODE.getAction(this)));
        } else if (settingsItem == SettingsItem2.OTHER_CALENDARS) {
            if (!AppUtils.isLandscape(this)) {
                startActivity(new Intent(NotificationAction.PROFILE_LIST.getAction(this)));
            } else {
                clearFragmentStack();
                showTabFragment(new ProfileListFragment(), "PROFILE_LIST_TAG");
            }
        } else if (settingsItem == SettingsItem2.MORE_APPS) {
            if (!AppUtils.isLandscape(this)) {
                startActivity(new Intent(NotificationAction.MORE_APPS.getAction(this)));
            } else {
                clearFragmentStack();
                showTabFragment(new StoreLinksFragment(), "MORE_APPS_TAG");
            }
        } else if (settingsItem == SettingsItem2.SHOW_HIDE) {
            if (!AppUtils.isLandscape(this)) {
                startActivityForResult(new Intent(NotificationAction.SHOW_HIDE_SETTING.getAction(this)), 1001);
            } else {
                startActivityForResult(new Intent(NotificationAction.SHOW_HIDE_SETTING.getAction(this)), 1001);
            }
        } else if (settingsItem == SettingsItem2.LANDSCAPE_MODE) {
            if (!AppUtils.isLandscape(this)) {
                startActivityForResult(new Intent(NotificationAction.LANDSCAPE_MODE_SETTING.getAction(this)), 1001);
            } else {
                clearFragmentStack();
                showTabFragment(new ToggleSettingFragment(), "LANDSCAPE_MODE_TAG");
            }
        } else if (settingsItem == SettingsItem2.FACEBOOK) {
            // getFacebookPageUrl returns a native page link when the app package is installed. If
            // starting that link throws, for example because no activity handles it, the catch
            // opens the web page instead.
            Intent fbIntent;
            try {
                fbIntent = new Intent(Intent.ACTION_VIEW);
                fbIntent.setData(Uri.parse(getFacebookPageUrl(this)));
                startActivity(fbIntent);
            } catch (Exception e) {
                fbIntent = new Intent(Intent.ACTION_VIEW);
                fbIntent.setData(Uri.parse(facebookPageUrl));
                startActivity(fbIntent);
            }
        } else if (settingsItem == SettingsItem2.INSTAGRAM) {
            Intent instaIntent;
            Uri uri = Uri.parse(instagramAppUrl);
            instaIntent = new Intent(Intent.ACTION_VIEW, uri);
            // The intent is limited to the app's package and checked with canResolveIntent before
            // starting, so a missing app leads to the web address, sent without a package, instead
            // of an exception.
            instaIntent.setPackage("com.instagram.android");
            if (canResolveIntent(this, instaIntent)) {
                startActivity(instaIntent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(instagramWebUrl)));
            }
        } else if (settingsItem == SettingsItem2.REVIEW) {
            openStoreListing();
        } else if (settingsItem == SettingsItem2.MOON_PHASE) {
            if (!AppUtils.isLandscape(this)) {
                startActivity(new Intent(NotificationAction.MOON_PHASE_SETTING.getAction(this)));
            } else {
                clearFragmentStack();
                showTabFragment(new CheckboxSettingFragment(), "MOON_PHASE_SETTING_TAG");
            }
        } else if (settingsItem == SettingsItem2.ACCOUNT) {
            // In portrait, ACCOUNT opens as an overlay on this activity through showFragment
            // rather than as a separate activity.
            if (!AppUtils.isLandscape(this)) {
                showFragment(new AccountMainFragment(), "ACCOUNT_MAIN_TAG");
            } else {
                clearFragmentStack();
                showTabFragment(new AccountMainFragment(), "ACCOUNT_MAIN_TAG");
            }
        } else if (settingsItem == SettingsItem2.PRO) {
            if (!AppUtils.isLandscape(this)) {
                startActivity(new Intent(NotificationAction.BUY_PRO.getAction(this)));
            } else {
                clearFragmentStack();
                showTabFragment(new InfoFragment(), "BUY_PRO_TAG");
            }
        } else if (settingsItem == SettingsItem2.GOOGLE_FIT) {
            if (!AppUtils.isLandscape(this)) {
                startActivity(new Intent(NotificationAction.GOOGLE_FIT.getAction(this)));
            } else {
                clearFragmentStack();
                showTabFragment(new GoogleFitFragment(), "GOOGLE_FIT_TAG");
            }
        } else if (settingsItem == SettingsItem2.PRIVACY_POLICY) {
            startActivity(new Intent(NotificationAction.PRIVACY_POLICY.getAction(this)));
        } else if (settingsItem == SettingsItem2.SUGGESTED_ARTICLES) {
            startActivity(new Intent(NotificationAction.SUGGESTED_ARTICLES.getAction(this)));
        } else if (settingsItem == SettingsItem2.PRIVACY_SETTING) {
            // Shows the consent SDK's privacy options form; the form's completion error goes to a
            // handler that does nothing.
            UserMessagingPlatform.showPrivacyOptionsForm(this, error -> ignoreConsentError(error));
        } else if (settingsItem == SettingsItem2.PREMIUM_ACCOUNT) {
            // Without a stored account login, the application object asks for a login instead of
            // opening the premium account screen, whose result code is 1006.
            PreferenceStorage prefs = new PreferenceStorage(this);
            if (prefs.hasAccountLogin()) {
                Intent intent2 = new Intent(NotificationAction.PREMIUM_ACCOUNT.getAction(this));
                startActivityForResult(intent2, 1006);
            } else {
                MainApplication mainApplication = (MainApplication) getApplicationContext();
                mainApplication.requestLogin();
            }
        }
    }

    /**
     * Runs only for the pro edition. It reads the last outcome from the private lc preferences,
     * which saveLicenseStatus writes: s is the success flag, t the time in ms, c the number of
     * saved outcomes. A stored success ends checking for good. Otherwise a new check runs unless
     * the count is within the retry limit and the last attempt is within the check interval.
     * Example: with 3 retries and a 24-hour interval, count 2 and an attempt 1 hour ago skips;
     * count 4, or an attempt 25 hours ago, checks again.
     */
    protected void checkLicense() {
        if (AppEditions.isPro(this)) {
            Log.i("MainMDActivity", "Perform LC");
            long lastTime = 0L;
            boolean successful = false;
            int count;
            try {
                // A read failure sets count to 0. If it happens before the time is read, lastTime
                // stays 0, the elapsed time is far beyond any interval, and a check runs.
                SharedPreferences storage = getSharedPreferences("lc", 0);
                successful = storage.getBoolean("s", false);
                lastTime = storage.getLong("t", 0L);
                count = storage.getInt("c", 0);
                try {
                    Log.i("MainMDActivity", "Last LC status: " + "Success=" + successful + " Time=" + new Date(lastTime) + " Count=" + count);
                } catch (Exception e) {
                }
            } catch (Exception e) {
                count = 0;
            }
            if (!successful) {
                long retryTimeout = SignatureVerifier.getCheckInterval(this);
                if (count <= SignatureVerifier.getCheckRetries(this)
                        && System.currentTimeMillis() - lastTime <= retryTimeout) {
                    Log.i("MainMDActivity", "LC already performed within time limit");
                } else {
                    DeviceType deviceType = StatusResolver.getStatusFromResource(this);
                    // GOOGLE_PLAY binds the licensing service at once. SAMSUNG first asks the user
                    // through a dialog, but not while a permission request or progress dialog is
                    // pending. Other sources do nothing.
                    if (deviceType == DeviceType.GOOGLE_PLAY) {
                        bindLicenseService();
                    } else if (deviceType == DeviceType.SAMSUNG && !permissionRequested && progressDialog == null) {
                        showLicenseConsentDialog();
                    }
                }
            } else {
                Log.i("MainMDActivity", "LC already OK");
            }
        }
    }

    /**
     * Binds the store's licensing service with the application context and sends one request when
     * connected; the answer arrives later in LicenseResponseBinder. If binding fails at once, the
     * failure is reported as error text 998 through onLicenseError, which counts toward the retry
     * limit like any failure.
     */
    private void bindLicenseService() {
        Log.i("MainMDActivity", "Call Google Play LC");
        Intent serviceIntent = new Intent(
                ILicensingService.class.getName());
        boolean bindResult = getApplicationContext().bindService(
                serviceIntent.setPackage("com.android.vending"),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName,
                                                   IBinder iBinder) {
                        Log.i("MainMDActivity", "LC Service connecting...");
                        // The request fields are written in a fixed order: interface token, a
                        // random long from SecureRandom, this package name, then the callback
                        // binder that receives the answer.
                        Parcel data = android.os.Parcel.obtain();
                        try {
                            // The interface descriptor comes from AppUtils.reverse2 applied to the
                            // concatenated literal; the response binder builds its own descriptor
                            // the same way.
                            String descr = AppUtils
                                    .reverse2("ecivreSgnisneciLI.gnisnec"
                                            + "il.gnidnev.diordna.moc");
                            data.writeInterfaceToken(descr);
                            data.writeLong(new SecureRandom().nextLong());
                            data.writeString(getPackageName());
                            data.writeStrongBinder(new LicenseResponseBinder());
                            // Sent one-way with no reply parcel, so transact returns at once and
                            // the outcome comes back only through the callback's onTransact.
                            iBinder.transact(1, data, null, IBinder.FLAG_ONEWAY);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // RemoteException is caught above, so the parcel is recycled whether or
                        // not the transaction failed.
                        data.recycle();
                        Log.i("MainMDActivity", "LC Service connected.");
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        Log.i("MainMDActivity",
                                "LC service disconnected " + name.toString());
                    }
                }, BIND_AUTO_CREATE);

        Log.i("MainMDActivity", "LC bind success = " + bindResult);
        // bindService returns false when no service matches or binding is refused; the connection
        // callbacks then never run, so the failure has to be reported here.
        if (!bindResult) {
            onLicenseError(String.valueOf(998));
        }
    }

    private static void ignoreConsentError(FormError formError) {

    }

    /**
     * Runs after the consent form closes or turns out not to be needed. A form error is only
     * logged and does not stop ads from starting when the stored consent allows ad requests.
     */
    private void onConsentUpdated(FormError formError) {
        if (formError != null) {
            logConsentError(formError);
        }
        if (consentInfo.canRequestAds()) {
            initAds();
        }
    }

    /**
     * Logs the SDK error as "code: message" under this activity's tag.
     */
    private static void logConsentError(FormError formError) {
        Log.w("MainMDActivity", String.format("%s: %s",
                Integer.valueOf(formError.getErrorCode()), formError.getMessage()));
    }

    /**
     * The SDK shows the form only when it reports one is required; otherwise the listener runs at
     * once with no error and goes straight to onConsentUpdated.
     */
    private void loadConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> {
            onConsentUpdated(formError);
        });
    }

    /**
     * True only in the free edition when the consent SDK reports privacy options as REQUIRED; it
     * reads consentInfo, which startLicenseCheckWithConsent fills in.
     */
    public boolean isPrivacyOptionsRequired() {
        return AppEditions.isFree(this) && consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Refresh callback from the calendar. With the calendar tab (1) selected, its month view is
     * redrawn; with the home tab (0), the whole home fragment is refreshed; other tabs are left
     * alone. The portrait pager is used when present, otherwise the landscape one.
     */
    @Override
    public void onRefresh() {
        TabLayout tabs = getTabLayout();
        if (tabs != null) {
            if (tabs.getSelectedTabPosition() == 1) {
                CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(findViewById(IdResources.viewPager) != null ? IdResources.viewPager : IdResources.landscapeViewPager);
                if (viewPager != null) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
                    // The cast happens only after the cached page's exact class is checked, so a
                    // different fragment at that position is skipped instead of raising
                    // ClassCastException.
                    if (adapter.getCachedFragment(1).getClass().equals(CalendarContainerFragment.class)) {

                        CalendarContainerFragment fragment = (CalendarContainerFragment) adapter.getCachedFragment(1);
                        if (fragment != null) {
                            fragment.refreshMonthView();
                        }
                    }
                }
            } else if (tabs.getSelectedTabPosition() == 0) {
                CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(findViewById(IdResources.viewPager) != null ? IdResources.viewPager : IdResources.landscapeViewPager);
                if (viewPager != null) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
                    if (adapter.getCachedFragment(0).getClass().equals(HomeContainerFragment.class)) {
                        HomeContainerFragment fragment = (HomeContainerFragment) adapter.getCachedFragment(0);
                        if (fragment != null) {
                            fragment.refreshAll();
                        }
                    }
                }
            }
        }
    }

    /**
     * A shared profile is read-only, so tapping a day shows who shares the calendar instead of
     * opening the day. Otherwise the day is either highlighted in the calendar fragment beside the
     * week list, or the day screen opens with the date key. That screen uses request code 1005, on
     * which onActivityResult may show an interstitial and the save banner.
     */
    @Override
    public void onDaySelected(CalendarDate date) {
        boolean isEditable = !getCalendarModel().getProfile().isShared();

        if (!isEditable) {
            UserProfile profile = getCalendarModel().getProfile();
            showSharedCalendarDialog(getCalendarTitle(), profile.getCloudEmail(), profile.getCloudName());
            return;
        }

        int currentTab = currentTabPosition();
        CalendarContainerFragment fragment = null;

        // Only the landscape pager is searched here. In portrait it is absent, fragment stays null
        // and the day screen opens.
        if (currentTab != -1) {
            if (currentTab == 1) {
                CyleViaViewPager pager = findViewById(IdResources.landscapeViewPager);
                if (pager != null) {
                    MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
                    if (adapter.getCachedFragment(currentTab).getClass().equals(CalendarContainerFragment.class)) {
                        fragment = (CalendarContainerFragment) adapter.getCachedFragment(currentTab);
                    }
                }
            }
        }

        // The panel beside the week list exists only with landscape mode on; otherwise it opens as a screen.
        if (fragment != null && AppUtils.isLandscape(this) && getCalendarModel().getSettings().isOneDayViewShown()) {
            fragment.highlightDay(date);
        } else {
            Intent intent = new Intent(NotificationAction.CALENDAR_DAY.getAction(this));
            intent.putExtra("date", date.toDateKey());
            startActivityForResult(intent, 1005);
        }
    }

    /**
     * Returns -1 when the current layout has no tab bar; onDaySelected treats that as no tab and
     * leaves the calendar fragment unset.
     */
    private int currentTabPosition() {
        TabLayout tabLayout = this.getTabLayout();
        if (tabLayout != null) {
            return tabLayout.getSelectedTabPosition();
        }
        return -1;
    }

    /**
     * Brings the selected tab up to date after data or premium changes. Premium state is updated
     * first, then a shared profile hides the tab bar and shows the shared-calendar header (an
     * editable one does the opposite). Next the selected tab's cached fragment is refreshed:
     * calendar and home fully, articles only if stale, tab 4's settings list; tab 2 is not
     * handled. For tabs 0 and 1 the portrait pager is tried before the landscape one, since only
     * one exists in a layout.
     */
    public void refreshTabContent() {
        updatePremiumState();
        TabLayout tabs = (TabLayout) findViewById(IdResources.tabLayout);
        if (tabs != null) {
            // The header is optional in the layout, so each visibility change is guarded by a null
            // check.
            View floatView = (LinearLayout) findViewById(IdResources.sharedCalendarHeader);
            boolean isEditable = !getCalendarModel().getProfile().isShared();

            if (isEditable) {
                tabs.setVisibility(View.VISIBLE);
                if (floatView != null) {
                    floatView.setVisibility(View.GONE);
                }
            } else {
                tabs.setVisibility(View.GONE);
                if (floatView != null) {
                    floatView.setVisibility(View.VISIBLE);
                }
            }

            int currentTab = tabs.getSelectedTabPosition();
            if (currentTab == 1) {
                CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(IdResources.viewPager);

                if (viewPager != null) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();

                    if (adapter != null &&
                            adapter.getCachedFragment(currentTab).getClass().equals(CalendarContainerFragment.class)) {

                        CalendarContainerFragment calendarFragment = (CalendarContainerFragment) adapter.getCachedFragment(currentTab);
                        if (calendarFragment != null) {
                            calendarFragment.refreshAll();
                        }
                    }
                } else {
                    viewPager = (CyleViaViewPager) findViewById(IdResources.landscapeViewPager);

                    if (viewPager != null) {
                        MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();

                        if (adapter != null &&
                                adapter.getCachedFragment(currentTab).getClass().equals(CalendarContainerFragment.class)) {

                            CalendarContainerFragment calendarFragment = (CalendarContainerFragment) adapter.getCachedFragment(currentTab);
                            if (calendarFragment != null) {
                                calendarFragment.refreshAll();
                            }
                        }
                    }
                }
            } else if (currentTab == 3) {
                CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(IdResources.viewPager);

                if (viewPager == null)
                    viewPager = (CyleViaViewPager) findViewById(IdResources.landscapeViewPager);

                if (viewPager != null) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();

                    if (adapter != null &&
                            adapter.getCachedFragment(currentTab).getClass().equals(ArticlesFragment.class)) {

                        ArticlesFragment articlesFragment = (ArticlesFragment) adapter.getCachedFragment(currentTab);
                        if (articlesFragment != null) {
                            // The articles tab calls fetchIfStale rather than a full reload,
                            // leaving the fragment to decide whether new data is fetched.
                            articlesFragment.fetchIfStale();
                        }
                    }
                }
            } else if (currentTab == 0) {
                CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(IdResources.viewPager);

                if (viewPager != null) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();

                    if (adapter != null &&
                            adapter.getCachedFragment(currentTab).getClass().equals(HomeContainerFragment.class)) {

                        HomeContainerFragment homeFragment = (HomeContainerFragment) adapter.getCachedFragment(currentTab);
                        if (homeFragment != null) {
                            homeFragment.refreshAll();
                        }
                    }
                } else {
                    viewPager = (CyleViaViewPager) findViewById(IdResources.landscapeViewPager);

                    if (viewPager != null) {
                        MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();

                        if (adapter != null &&
                                adapter.getCachedFragment(currentTab).getClass().equals(HomeContainerFragment.class)) {

                            HomeContainerFragment homeFragment = (HomeContainerFragment) adapter.getCachedFragment(currentTab);
                            if (homeFragment != null) {
                                homeFragment.refreshAll();
                            }
                        }
                    }
                }
            } else if (currentTab == 4) {
                CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(IdResources.viewPager);

                if (viewPager != null) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();

                    if (adapter != null &&
                            adapter.getCachedFragment(currentTab).getClass().equals(SettingListFragment.class)) {

                        SettingListFragment settingsFragment = (SettingListFragment) adapter.getCachedFragment(currentTab);
                        if (settingsFragment != null) {
                            settingsFragment.refresh();
                        }
                    }
                }
            }
        }
    }

    /**
     * In portrait, an editable profile shows its calendar title only when there is more than one
     * profile, else the app name; a shared profile clears the toolbar title and writes name and
     * owner into the shared-calendar header. In landscape there is no toolbar title, so only the
     * header is filled, for a shared profile. The owner line is the cloud name, or the cloud
     * e-mail when the name is blank.
     */
    public void updateToolbarTitle() {
        int currentOrientation = this.getResources().getConfiguration().orientation;

        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            Toolbar footerBar = (Toolbar) findViewById(IdResources.toolbar);
            if (footerBar != null) {
                if (!getCalendarModel().getProfile().isShared()) {
                    int profilesCount = getCalendarModel()
                            .getProfileCount();
                    if (profilesCount > 1) {
                        footerBar.setTitle(getCalendarTitle());
                    } else {
                        footerBar.setTitle(AppStrings.appName);
                    }
                } else {
                    footerBar.setTitle("");

                    TextView profileNameTextView = (TextView) findViewById(IdResources.sharedCalendarTitle);
                    profileNameTextView.setText(this.getCalendarTitle());
                    TextView statusTextView = (TextView) findViewById(IdResources.sharedCalendarSubtitle);

                    String status = StringUtils.isBlank(getCalendarModel().getProfile().getCloudName()) ? getCalendarModel().getProfile().getCloudEmail() : getCalendarModel().getProfile().getCloudName();
                    statusTextView.setText(status);

                }
            }
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getCalendarModel().getProfile().isShared()) {

                TextView profileNameTextView = (TextView) findViewById(IdResources.sharedCalendarTitle);
                profileNameTextView.setText(this.getCalendarTitle());
                TextView statusTextView = (TextView) findViewById(IdResources.sharedCalendarSubtitle);

                String status = StringUtils.isBlank(getCalendarModel().getProfile().getCloudName()) ? getCalendarModel().getProfile().getCloudEmail() : getCalendarModel().getProfile().getCloudName();
                statusTextView.setText(status);

            }
        }
    }

    /**
     * Casts each display feature to FoldingFeature and calls onDeviceFolded once for every fold
     * that is FLAT or HALF_OPENED. Any exception, including a failed cast, is logged and stops
     * processing the rest of the list.
     */
    private void handleWindowLayout(WindowLayoutInfo info) {
        try {
            for (DisplayFeature item : (List<DisplayFeature>) info.getDisplayFeatures()) {
                FoldingFeature.State state = ((FoldingFeature) item).getState();
                if (state != FoldingFeature.State.FLAT && ((FoldingFeature) item).getState() != FoldingFeature.State.HALF_OPENED) {
                    continue;
                }
                getProfileStore().onDeviceFolded();
            }
        } catch (Exception e) {
            Log.e("MainMDActivity", e.getMessage());
        }
    }

    /**
     * Receives the licensing service's one-way answer for transaction code 1, checks the interface
     * token and reads the response code, signed data and signature in that order. Codes 0 and 2
     * count as success only when the signature verifies against the app's public key; a bad
     * signature is logged but not saved as an outcome. Code 1 is passed to onLicenseFail; any
     * other code goes to onLicenseError as text, and both reach reportLicenseFailure.
     */
    private class LicenseResponseBinder extends Binder {
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) {
            if (code == 1) {
                // enforceInterface throws SecurityException when the parcel's token differs from
                // the descriptor built from the literal, so no data is read from a mismatched
                // caller.
                data.enforceInterface(AppUtils
                        .reverse2("renetsiLtluseResneciLI.gni"
                                + "snecil.gnidnev.diordna.moc"));
                int responseCode = data.readInt();
                String signedData = data.readString();
                String signature = data.readString();
                Log.i("MainMDActivity", "LC Code = " + responseCode
                        + " Signed data = " + signedData + " Signature = " + signature);
                if (responseCode == 0 || responseCode == 2) {
                    if (SignatureVerifier.verifySignature(SignatureVerifier.parsePublicKey(AppUtils.getPublicKey()), responseCode,
                            signedData, signature))
                        onLicenseOk();
                    else
                        Log.i("MainMDActivity", "LC OK, but signature not valid");
                } else if (responseCode == 1) {
                    onLicenseFail();
                } else {
                    onLicenseError(String.valueOf(responseCode));
                }
            }
            // Returns true for every code, so no transaction falls through to Binder's default
            // handling.
            return true;
        }
    }

    /**
     * 0x00010000 is PackageManager.MATCH_DEFAULT_ONLY, so only activities accepting the default
     * category count; an empty list means startActivity would find no target.
     */
    private boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager()
                .queryIntentActivities(intent, 0x00010000);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the native page link built from facebookPageId when the app package is installed,
     * else the web page link.
     */
    private String getFacebookPageUrl(Context context) {
        if (isPackageInstalled(context, "com.facebook.katana")) {
            try {
                return "fb://page/" + facebookPageId;
            } catch (Exception e) {
                return facebookPageUrl;
            }
        } else {
            return facebookPageUrl;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    private static boolean isPackageInstalled(Context context,
                                              String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the premium tip after a new period start. The pending flag is cleared before any other
     * test, so a tip skipped for any reason is not retried until a period start sets the flag
     * again. It also needs a mode other than menopause, a logged-in account without premium, the
     * tip setting on and at least 3 cycles. Either button turns the tip off when the checkbox is
     * ticked; the premium button also opens the premium offer.
     */
    private void maybeShowPeriodTip() {
        PreferenceStorage prefs = new PreferenceStorage(this);
        if (!getProfileStore().isPeriodTipPending())
            return;
        getProfileStore().setPeriodTipPending(false);
        if (getCalendarModel().isMenopauseMode())
            return;
        if (!prefs.hasAccountLogin())
            return;
        if (getCalendarModel().getSettings().isPremium())
            return;
        if (!prefs.isPeriodTipEnabled())
            return;
        if (getCalendarModel().getCycles().size() < 3)
            return;
        LayoutInflater li = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup tutorialDialogView = (ViewGroup) li.inflate(
                LayoutIds.periodTipDialog, null);
        final CheckBox checkBox = (CheckBox) tutorialDialogView
                .findViewById(IdResources.dontShowAgainCheckBox);
        final ImageView imageViewCat = (ImageView) tutorialDialogView
                .findViewById(IdResources.animatedImage);

        // The dialog's minimum size is 90% of the visible window frame, truncated to int; a 1080
        // by 2160 frame gives 972 by 1944.
        Rect screenRect = new Rect();
        this.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(screenRect);

        tutorialDialogView
                .setMinimumWidth((int) (screenRect.width() * 0.9f));
        tutorialDialogView.setMinimumHeight((int) ((screenRect
                .height() * 0.9f)));

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        AppUtils.styleDialog(tutorialDialogView, this);
        builder.setView(tutorialDialogView);
        builder.setNeutralButton(AppStrings.closeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked())
                    prefs.setPeriodTipEnabled(false);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(AppStrings.getPremium, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    prefs.setPeriodTipEnabled(false);
                }
                dialog.dismiss();
                openPremiumOffer();
            }
        });
        builder.show();
        // The image view is optional in the layout; when present, its frame animation is set and
        // started after the dialog is shown.
        if (imageViewCat != null) {
            imageViewCat.setImageResource(ResourceIds.catAnimation);
            AnimationDrawable frameAnimation = (AnimationDrawable) imageViewCat
                    .getDrawable();
            frameAnimation.start();
        }
    }

    /**
     * Runs maybeShowPeriodTip 1200 ms later on the calling thread's looper (the main thread when
     * called from onResume); RESTRICTED installs never get the tip.
     */
    private void schedulePeriodTip() {
        if (StatusResolver.getStatusFromResource(this) == DeviceType.RESTRICTED) {
            return;
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                maybeShowPeriodTip();
            }
        }, 1200);
    }

    /**
     * Same delay and RESTRICTED exclusion as schedulePeriodTip, for the fertility tip armed by
     * checkPremiumReminder.
     */
    private void scheduleFertilityTip() {
        if (StatusResolver.getStatusFromResource(this) == DeviceType.RESTRICTED) {
            return;
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                maybeShowFertilityTip();
            }
        }, 1200);
    }

    /**
     * Follows the period-tip pattern. The pending flag is cleared first; then the tip needs a
     * login without premium, the semi-fertility reminder setting active and at least 3 cycles.
     * Either button turns that reminder setting off when the checkbox is ticked, and the premium
     * button opens the offer.
     */
    private void maybeShowFertilityTip() {
        PreferenceStorage prefs = new PreferenceStorage(this);
        if (!getProfileStore().isFertilityTipPending())
            return;
        getProfileStore().setFertilityTipPending(false);
        if (!prefs.hasAccountLogin())
            return;
        if (getCalendarModel().getSettings().isPremium())
            return;
        if (!prefs.isSemiFertilityReminderActive())
            return;
        if (getCalendarModel().getCycles().size() < 3)
            return;
        LayoutInflater li = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup tutorialDialogView = (ViewGroup) li.inflate(
                LayoutIds.fertilityTipDialog, null);
        final CheckBox checkBox = (CheckBox) tutorialDialogView
                .findViewById(IdResources.dontShowAgainCheckBox);
        final ImageView imageViewCat = (ImageView) tutorialDialogView
                .findViewById(IdResources.animatedImage);

        Rect screenRect = new Rect();
        this.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(screenRect);

        tutorialDialogView
                .setMinimumWidth((int) (screenRect.width() * 0.9f));
        tutorialDialogView.setMinimumHeight((int) ((screenRect
                .height() * 0.9f)));

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        AppUtils.styleDialog(tutorialDialogView, this);
        builder.setView(tutorialDialogView);
        builder.setNeutralButton(AppStrings.closeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked())
                    prefs.setSemiFertilityReminderActive(false);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(AppStrings.getPremium, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    prefs.setSemiFertilityReminderActive(false);
                }
                dialog.dismiss();
                openPremiumOffer();
            }
        });
        builder.show();
        if (imageViewCat != null) {
            imageViewCat.setImageResource(ResourceIds.catAnimation);
            AnimationDrawable frameAnimation = (AnimationDrawable) imageViewCat
                    .getDrawable();
            frameAnimation.start();
        }
    }

    /**
     * Asks the account server in the background whether the stored token has an active
     * subscription. The token is read and the progress dialog shown on the main thread before the
     * network call. If active, intelligent and forecast-plus settings are switched on, the period
     * forecast becomes PLUS except in menopause mode, views refresh, and for the Ask AI entry the
     * chat opens. If inactive, the matching info dialog or feature screen opens. A network or
     * server error is only logged and nothing opens.
     */
    private void checkSubscriptionAndOpen(PremiumEntryPoint entryPoint) {
        PreferenceStorage prefs = new PreferenceStorage(this);

        new AsyncTask<Void, Void, Void>() {

            Exception e;
            String token;
            ProgressDialog progress = new ProgressDialog(MainMDActivity.this);
            // Written in doInBackground and read in onPostExecute; AsyncTask makes values set in
            // the background step visible to the post-execute step on the main thread.
            Boolean isActive = false;

            @Override
            protected void onPreExecute() {
                CrashLogger.logValue("asyncTask", 500);
                token = prefs.getAccountToken();
                this.progress.setMessage(getResources().getString(
                        AppStrings.pleaseWait));
                this.progress.setIndeterminate(true);
                this.progress.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.logValue("asyncTask", 501);
                try {
                    NetAccountApi api = NetAccountApi.getInstance();
                    Log.d("MainMDActivity", "getSubscriptionStatus");
                    isActive = api.getSubscriptionStatus(MainMDActivity.this, token).isActiveSubscription();
                } catch (PaaNetAccountServerException e) {
                    e.printStackTrace();
                    this.e = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.logValue("asyncTask", 502);
                try {
                    // A failure to dismiss the progress dialog is printed and does not stop the
                    // result from being handled.
                    progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (e != null) {
                    Log.d("Exception", e.toString());

                } else if (isActive) {

                    CalendarModel model = getCalendarModel();
                    Settings2 settings = model.getSettings();
                    settings.setIntelligentEnabled(true);
                    settings.setForecastPlus(true);
                    model.saveSettings(settings, false);
                    UserProfile profile = model.getProfile();
                    if (profile.getApplicationMode() != TrackingMode.MENOPAUSE) {
                        profile.setPeriodForecast(MemberLevel.PLUS);
                        model.saveProfile(profile);
                    }
                    refreshTabContent();
                    ((MainApplication) getApplicationContext()).getRefreshNotifier().notifyDataChanged();
                    ((MainApplication) getApplicationContext()).onPremiumActivated();

                    if (entryPoint == PremiumEntryPoint.ASK_AI_CHAT) {
                        openAskAi();
                    }
                } else {
                    if (entryPoint == PremiumEntryPoint.MENOPAUSE) {
                        showMenopauseInfoDialog();
                    } else if (entryPoint == PremiumEntryPoint.PREGNANCY) {
                        showPregnancyInfoDialog();
                    } else if (entryPoint == PremiumEntryPoint.ASK_AI_CHAT) {
                        openAskAiFeature();
                    }
                }
            }
        }.execute();
    }

    /**
     * Public entry points that map to the superclass helpers: reloadScreen recreates through
     * reloadActivity, reloadContent reapplies the language, and reloadUserData reapplies the skin.
     */
    public void reloadScreen() {
        reloadActivity();
    }

    public void reloadContent() {
        applyLanguage();
    }

    public void reloadUserData() {
        applySkin();
    }

    /**
     * Free edition only. When the model's premium state differs from the cached premiumActive, the
     * cache is updated and banners are redone, so banners change only on a transition.
     */
    public void updatePremiumState() {
        if (AppEditions.isFree(this) && premiumActive != getCalendarModel().hasPremium()) {
            premiumActive = getCalendarModel()
                    .hasPremium();
            updateBanners();
        }
    }

    /**
     * Names the feature that started a subscription check; checkSubscriptionAndOpen uses it to
     * choose what opens afterwards.
     */
    private enum PremiumEntryPoint {
        PREGNANCY, MENOPAUSE, ASK_AI_CHAT
    }

    /**
     * A lighter refresh for the home tab only: when tab 0 is selected and the portrait pager
     * exists, the home fragment's refreshHome runs; other tabs and the landscape pager are left
     * alone.
     */
    public void requestContentRefresh() {
        TabLayout tabs = (TabLayout) findViewById(IdResources.tabLayout);
        if (tabs != null) {
            if (tabs.getSelectedTabPosition() == 0) {
                CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(IdResources.viewPager);
                if (viewPager != null) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
                    if (adapter.getCachedFragment(0).getClass().equals(HomeContainerFragment.class)) {
                        HomeContainerFragment fragment = (HomeContainerFragment) adapter.getCachedFragment(0);
                        if (fragment != null) {
                            fragment.refreshHome();
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like refreshTabContent but without the premium update, and it also covers the charts
     * tab (2). For tab 4, the settings list is looked up inside SettingsFragment's child fragment
     * manager by the SETTINGS_LIST_TAG tag. Each branch picks the portrait pager when present,
     * else the landscape one.
     */
    public void refreshCurrentTab() {
        TabLayout tabs = (TabLayout) findViewById(IdResources.tabLayout);
        if (tabs != null) {
            if (!getCalendarModel().getProfile().isShared()) {
                tabs.setVisibility(View.VISIBLE);
                findViewById(IdResources.sharedCalendarHeader).setVisibility(View.GONE);
            } else {
                tabs.setVisibility(View.GONE);
                findViewById(IdResources.sharedCalendarHeader).setVisibility(View.VISIBLE);
            }
            int currentTab = tabs.getSelectedTabPosition();
            if (currentTab == 1) {
                CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(findViewById(IdResources.viewPager) != null ? IdResources.viewPager : IdResources.landscapeViewPager);
                if (viewPager != null) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
                    if (adapter.getCachedFragment(1).getClass().equals(CalendarContainerFragment.class)) {
                        CalendarContainerFragment fragment = (CalendarContainerFragment) adapter.getCachedFragment(1);
                        fragment.refreshAll();
                    }
                }
            } else if (currentTab == 2) {
                CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(findViewById(IdResources.viewPager) != null ? IdResources.viewPager : IdResources.landscapeViewPager);
                if (viewPager != null) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
                    if (adapter.getCachedFragment(2).getClass().equals(ChartListFragment.class)) {
                        ChartListFragment fragment = (ChartListFragment) adapter.getCachedFragment(2);
                        if (fragment != null) {
                            fragment.refresh();
                        }
                    }
                }
            } else if (currentTab == 4) {
                CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(findViewById(IdResources.viewPager) != null ? IdResources.viewPager : IdResources.landscapeViewPager);
                if (viewPager != null) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
                    if (adapter.getCachedFragment(currentTab).getClass().equals(SettingsFragment.class)) {
                        SettingListFragment settingsFragment = (SettingListFragment)
                                ((SettingsFragment) adapter.getCachedFragment(currentTab)).getChildFragmentManager().findFragmentByTag("SETTINGS_LIST_TAG");
                        if (settingsFragment != null) {
                            settingsFragment.refresh();
                        }
                    }
                }
            } else if (currentTab == 3) {
                CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(findViewById(IdResources.viewPager) != null ? IdResources.viewPager : IdResources.landscapeViewPager);

                if (viewPager != null) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
                    if (adapter != null && adapter.getCachedFragment(currentTab).getClass().equals(ArticlesFragment.class)) {
                        ArticlesFragment articlesFragment = (ArticlesFragment) adapter.getCachedFragment(currentTab);

                        if (articlesFragment != null) {
                            articlesFragment.fetchIfStale();
                        }
                    }
                }
            } else if (currentTab == 0) {
                CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(findViewById(IdResources.viewPager) != null ? IdResources.viewPager : IdResources.landscapeViewPager);

                if (viewPager != null) {
                    MainPagerAdapter adapter = (MainPagerAdapter) viewPager.getAdapter();
                    if (adapter.getCachedFragment(currentTab).getClass().equals(HomeContainerFragment.class)) {
                        ((HomeContainerFragment) adapter.getCachedFragment(currentTab)).refreshAll();
                    }
                }
            }
        }
    }

    /**
     * Uses the default calendar name when the profile name is null or empty, and cuts names longer
     * than 20 characters to 20 plus an ellipsis: a 26-character name becomes its first 20
     * characters followed by ..., 23 in all.
     */
    private String getCalendarTitle() {
        String profileName = getCalendarModel().getProfile().getProfileName();
        if (profileName == null || profileName.length() == 0) {
            profileName = getString(AppStrings.defaultCalendarName);
        }
        if (profileName.length() > 20) {
            profileName = profileName.substring(0, 20) + "...";
        }
        return profileName;
    }

    /**
     * Adds a period start. When a pregnancy is active, it first
     * asks to end the pregnancy on the day before.
     */
    private void requestPeriodStart(CalendarDate date) {
        if (getCalendarModel().isPregnancyActive()) {
            showPregnancyConfirm(date);
        } else {
            // Without an active pregnancy, the start still goes through the check for periods
            // recorded after the date.
            confirmLaterPeriodsAndAddStart(date);
        }
    }

    /**
     * If period starts exist after the date, asks whether to delete them before adding this one.
     * Yes deletes the later periods and adds the start. No keeps them, ends the latest period
     * before today at its profile length and adds the start. The neutral button does nothing. Each
     * path that adds a start notifies data and period listeners and arms the period tip.
     */
    private void confirmLaterPeriodsAndAddStart(CalendarDate date) {
        List laterPeriods = getCalendarModel().getPeriodsAfter(date);
        if (laterPeriods.size() > 0) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            String message = getString(AppStrings.periodsAfterDateFound);
            message = message.concat(System.getProperty("line.separator"));
            message = message.concat(System.getProperty("line.separator"));
            Iterator iter = laterPeriods.iterator();
            // Each pass appends a date and breaks once counter has reached 2, so at most three
            // dates are listed, and ... follows when there are more than three. Example with five
            // later starts: d1, d2, d3 followed by ....
            int counter = 0;
            while (iter.hasNext()) {
                if (counter > 0) {
                    message = message.concat(", ");
                }
                CalendarDate date2 = (CalendarDate) iter.next();
                message = message.concat(AppUtils.formatDateSystem(MainMDActivity.this, date2));
                if (counter >= 2) {
                    break;
                }
                counter++;
            }
            if (laterPeriods.size() > 3) {
                message = message.concat("...");
            }
            message = message.concat(System.getProperty("line.separator"));
            message = message.concat(System.getProperty("line.separator"));
            message = message.concat(getString(AppStrings.deleteFollowingPeriods)).concat("?");
            builder.setMessage(message);
            builder.setPositiveButton(AppStrings.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getCalendarModel().deletePeriodsAfter(date);
                            getCalendarModel().addPeriodStart(date);
                            getProfileStore().getRefreshNotifier().notifyDataChanged();
                            getProfileStore().getRefreshNotifier().notifyPeriodsChanged();
                            getProfileStore().setPeriodTipPending(true);
                        }
                    });
            builder.setNegativeButton(AppStrings.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            UserProfile profile = getCalendarModel().getProfile();
                            // The earlier period is ended at start + length - 1 days: a start on
                            // day 10 with length 5 ends on day 14. Nothing is ended when there is
                            // no start before today.
                            CalendarDate previousDate = getCalendarModel().getLastPeriodStart(CalendarDate.today());
                            if (previousDate != null) {
                                CalendarDate nextDate = previousDate.plusDays(profile.getPeriodLength() - 1);
                                getCalendarModel().setPeriodEnd(nextDate);
                            }
                            getCalendarModel().addPeriodStart(date);
                            getProfileStore().getRefreshNotifier().notifyDataChanged();
                            getProfileStore().getRefreshNotifier().notifyPeriodsChanged();
                            getProfileStore().setPeriodTipPending(true);
                        }
                    });

            builder.setNeutralButton(AppStrings.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.show();
        } else {
            getCalendarModel().addPeriodStart(date);
            getProfileStore().getRefreshNotifier().notifyDataChanged();
            getProfileStore().getRefreshNotifier().notifyPeriodsChanged();
            getProfileStore().setPeriodTipPending(true);
        }
    }

    /**
     * After a screen deletes data: listeners are notified, the top overlay is popped, the current
     * tab is refreshed, and an interstitial may follow the save.
     */
    public void refreshAfterDelete() {
        getProfileStore().getRefreshNotifier().notifyDataChanged();
        getSupportFragmentManager().popBackStack();

        refreshCurrentTab();
        showInterstitialAfterSave();
    }

    /**
     * Same steps as refreshAfterDelete, except the overlay is popped before listeners are
     * notified.
     */
    public void refreshAfterUpdate() {
        getSupportFragmentManager().popBackStack();
        getProfileStore().getRefreshNotifier().notifyDataChanged();

        refreshCurrentTab();
        showInterstitialAfterSave();
    }

    /**
     * Opens the profile switch screen; the toolbar's profiles item and the chat's navigation
     * actions both use it.
     */
    private void openProfileSwitch() {
        startActivity(new Intent(
                NotificationAction.PROFILE_SWITCH
                        .getAction(MainMDActivity.this)));
    }

    /**
     * Asks for the notification permission only after a first sync, on API 33 and later where the
     * permission exists, while it is not granted and no rationale is due.
     * shouldShowRequestPermissionRationale is false both before the first request and after the
     * user chose not to be asked again, so the system prompt is tried only in those states.
     * Request code 101 comes back to onRequestPermissionsResult.
     */
    private void requestNotificationPermission() {
        if (getCalendarModel().getSettings().getLastSync() == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat
                        .shouldShowRequestPermissionRationale(this,
                                "android.permission.POST_NOTIFICATIONS")) {
                    ActivityCompat.requestPermissions(
                            this,
                            new String[]{"android.permission.POST_NOTIFICATIONS"},
                            101);
                }
            }
        }
    }

    /**
     * Runs the ads consent flow, and does nothing before the first sync. It requests a consent
     * update; on success the form is shown if needed, and on error the error is logged. The
     * canRequestAds test right after the request sees the consent stored from an earlier session,
     * so ads can start without waiting; otherwise onConsentUpdated starts them once the form is
     * done.
     */
    private void startLicenseCheckWithConsent() {
        if (getCalendarModel().getSettings().getLastSync() == null)
            return;
        ConsentRequestParameters request = new ConsentRequestParameters.Builder().build();
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(this, request, () -> {
            loadConsentForm();
        }, error -> {
            logConsentError(error);
        });
        if (consentInfo.canRequestAds()) {
            initAds();
        }
    }

    /**
     * Starts both ad SDKs, mutes ad audio and begins loading an interstitial. When start-up
     * completes, adapter statuses are logged, ads are marked ready so updateBanners shows banners,
     * and APP_STARTED is tracked after a first sync. A 30-second fallback on the main looper marks
     * a timeout and treats ads as ready if completion has not arrived by then.
     */
    private void initAds() {
        AudienceNetworkAds.initialize(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("MainMDActivity", "onInitializationComplete");
                Map statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : (Set<String>) statusMap.keySet()) {
                    AdapterStatus status = (AdapterStatus) statusMap.get(adapterClass);
                    Log.d("MainMDActivity", String.format("Adapter name: %s, "
                                    + "Description: %s, Latency: %d", adapterClass,
                            status.getDescription(), Integer.valueOf(status.getLatency())));
                }
                getProfileStore().setAdsInitialized(true);
                updateBanners();
                if (getCalendarModel().getSettings().getLastSync() != null) {
                    getProfileStore().trackEvent("APP_STARTED");
                }
            }
        });

        MobileAds.setAppVolume(0f);

        loadInterstitialAd();

        final Handler handler = new Handler(Looper.getMainLooper());

        if (!getProfileStore().isAdsInitialized() && getCalendarModel().getSettings().getLastSync() != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!getProfileStore().isAdsInitialized()) {
                        getProfileStore().markAdsTimeout();
                        getProfileStore().setAdsInitialized(true);
                        updateBanners();
                    }
                }
            }, 30000);
        }
    }

    protected void startLicenseCheck() {
    }

    /**
     * Yes ends the pregnancy the day before the new start, then adds the start. If the pregnancy
     * and period ranges would overlap, endPregnancy throws, the start is not added, and an alert
     * explains why. No does nothing.
     */
    private void showPregnancyConfirm(
            final CalendarDate date) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(AppStrings.confirmPregnancyEnd);
        builder.setPositiveButton(AppStrings.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            getCalendarModel().endPregnancy(date.plusDays(-1));
                            getCalendarModel().addPeriodStart(date);
                            getProfileStore().getRefreshNotifier().notifyDataChanged();
                            getProfileStore().getRefreshNotifier().notifyPeriodsChanged();
                            getProfileStore().setPeriodTipPending(true);
                        } catch (PregnancyPeriodsIntersectException e) {
                            AppUtils.showAlert(MainMDActivity.this, null,
                                    getString(AppStrings.pregnancyPeriodsIntersect));
                        }
                    }
                });
        builder.setNeutralButton(AppStrings.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    /**
     * Writes the whole list through ChatListProvider, so the history survives closing the dialog.
     */
    private void saveSearchHistory() {
        ChatListProvider.create(this).save(searchResults);
    }

    /**
     * Sends one chat query in the background. currentIndex must equal the size of searchResults at
     * call time: onPreExecute appends the user's entry at exactly that index, and onPostExecute
     * attaches the reply there. Example: with 4 entries, the new one lands at index 4. A command
     * is passed along when today's note starts with /ia. On error the entry keeps no reply and the
     * send button is enabled again.
     */
    private void runSearch(final String query, final String type,
                           final int currentIndex) {
        new AsyncTask<Void, Void, Void>() {
            private ChatConfig searchResponse;
            private Exception e;
            private String command = "";

            @Override
            protected void onPreExecute() {

                setInputEnabled(false);
                String lastCommand = getCalendarModel()
                        .getNote(CalendarDate.today());
                if (lastCommand != null
                        && lastCommand.startsWith("/ia")) {
                    command = lastCommand;
                }

                ChatEntry entry = new ChatEntry(query);

                // The question is added and saved before the network call, so it shows at once and
                // stays in history even if the request fails.
                searchResults.add(entry);
                searchAdapter.updateItems(searchResults);
                refreshSearchList();
                saveSearchHistory();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    searchResponse = getProfileStore()
                            .getAssistant().sendQuery(query, type, command);
                } catch (Exception e) {
                    CrashLogger.logMessage(e.getMessage());
                    e.printStackTrace();
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    if (e == null) {
                        Log.d("MainMDActivity", searchResponse.getJson().toString());
                        searchResponse.setLoading(false);
                        ChatEntry tmpEntry = (ChatEntry) searchResults
                                .get(currentIndex);
                        tmpEntry.setResponse(searchResponse);
                        // A non-empty chat key marks a conversation. On the dialog's first reply,
                        // a key different from the stored one drops older history and keeps only
                        // the current entry; the key is then stored for the next query.
                        if (searchResponse.getChatKey() != null && !"".equals(searchResponse.getChatKey())) {
                            if (firstLoad && !lastQuery
                                    .equals(searchResponse.getChatKey())) {
                                ChatEntry entry = (ChatEntry) searchResults
                                        .get(currentIndex);
                                searchResults.clear();
                                searchResults.add(entry);

                            }
                            lastQuery = searchResponse.getChatKey();
                        }
                        searchAdapter.updateItems(searchResults);
                        refreshSearchList();
                        firstLoad = false;

                        saveSearchHistory();

                    }
                    setInputEnabled(true);
                } catch (Exception e) {
                    CrashLogger.logMessage(e.getMessage());
                    e.printStackTrace();
                }
            }

        }.execute();
    }

    /**
     * Only the send button is locked while a request runs; the input field stays editable.
     */
    private void setInputEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        sendButton.setClickable(enabled);
    }

    private void refreshSearchList() {
        // Scroll to the bottom of the list to show the latest message
        recyclerView.scrollToPosition(searchAdapter.getItemCount() - 1);
        scrollOffset = 0;
    }

    /**
     * Builds the assistant chat dialog. The chat URL is reset, then taken from today's note when
     * it has the form /ia url <address>; the address is also shown in the title. History and last
     * chat key are loaded from ChatListProvider, and the list stacks from the end so the newest
     * message sits at the bottom. An empty query is sent on open with firstLoad set, so the first
     * reply decides whether the old history stays.
     */
    private void showSearchInputDialog() {
        scrollOffset = 0;

        LayoutInflater li = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup searchDialogView = (ViewGroup) li.inflate(LayoutIds.chatDialog, null);

        sendButton = (ImageButton) searchDialogView.findViewById(IdResources.chatSendButton);
        sendButton.setBackgroundDrawable(ButtonDrawables.createSendButton(getCalendarModel()
                .getSkin(), this));
        inputField = (EditText) searchDialogView.findViewById(IdResources.chatInput);
        scrollToTopButton = (FloatingActionButton) searchDialogView.findViewById(IdResources.chatScrollButton);
        scrollToTopButton.setVisibility(View.GONE);
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollBy(0, scrollOffset * -1);

                scrollOffset = 0;
            }
        });

        micButton = (ImageView) searchDialogView.findViewById(IdResources.chatMicButton);

        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceInput();
            }
        });

        Rect screenRect = new Rect();
        this.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(screenRect);

        searchDialogView
                .setMinimumWidth((int) (screenRect.width() * 0.9f));
        searchDialogView.setMinimumHeight((int) ((screenRect
                .height() * 0.9f)));
        MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(this);

        AppUtils.styleDialog(searchDialogView, this);

        adb.setView(searchDialogView);
        // The positive button's listener is replaced after show below. A listener set on the
        // builder would close the dialog, while the replacement clears the history and leaves the
        // dialog open.
        adb.setPositiveButton(AppStrings.clearHistory,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
        getProfileStore().getAssistant().setChatUrl("");
        CalendarDate date = CalendarDate.today();
        String message;
        String note;
        String[] tmp;
        // Example: the note /ia url X splits into three parts, so X becomes the chat URL and the
        // title ends with (X). The && chain stops early, so notes that do not qualify are never
        // split or indexed.
        if (getCalendarModel().hasNote(date) && (note = getCalendarModel().getNote(date)).startsWith("/ia")
                && (tmp = note.split(" ")).length > 1 && tmp[1].equals("url")
                && tmp.length > 2) {
            getProfileStore().getAssistant().setChatUrl(tmp[2]);
            message = " (" + tmp[2] + ")";
        } else {
            message = "";
        }

        TextView view = new TextView(this);

        view.setText(getString(AppStrings.askAiTitle).concat(message));
        view.setPadding(10, 20, 10, 10);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF000000);
        adb.setCustomTitle(view);

        adb.setNeutralButton(AppStrings.closeButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                    }
                });
        // Blank or whitespace-only input is ignored. The index passed is the list size, which is
        // where runSearch will append the question.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputField.getText()
                        .toString().trim().length() == 0) {
                    return;
                }
                runSearch(inputField.getText()
                                .toString(), lastQuery, searchResults
                                .size());
                inputField.setText("");
            }
        });

        // The microphone button shows only while the input field is empty.
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0)
                    micButton.setVisibility(View.GONE);
                else
                    micButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final AlertDialog alert = adb.create();

        // Each onScrolled delta adds to scrollOffset, and every scroll change rechecks whether the
        // scroll button should show.
        recyclerView = (RecyclerView) searchDialogView
                .findViewById(IdResources.chatList);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                scrollOffset += dy;
            }

        });

        recyclerView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {

                        updateScrollToTopButton();
                    }
                });

        // Replies can carry actions. URL opens a link; SYMPTOM, MOOD, SEX, WEIGHT and START_PERIOD
        // add a record for the item's day after confirmation; NAVIGATE moves to a tab and,
        // depending on the tab, opens the matching screen or chart. Both record and navigate paths
        // close the chat dialog.
        searchAdapter = new ChatListAdapter(this,
                new ChatListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(final HomeItem item) {
                        if (item.action == HomeItem.HomeAction.URL) {
                            AppUtils.openUrl(MainMDActivity.this,
                                    item.subtitle);
                        } else if (item.action == HomeItem.HomeAction.SYMPTOM ||
                                item.action == HomeItem.HomeAction.MOOD ||
                                item.action == HomeItem.HomeAction.SEX ||
                                item.action == HomeItem.HomeAction.WEIGHT ||
                                item.action == HomeItem.HomeAction.START_PERIOD) {
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainMDActivity.this);
                            builder.setMessage(AppStrings.confirmAddRecord);

                            builder.setPositiveButton(AppStrings.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The confirmed record is written by category: a
                                            // symptom with value 1, a single mood, a sex entry
                                            // with empty hours, the item's weight, or a period
                                            // start, which goes through the same future-date and
                                            // already-marked checks as elsewhere.
                                            if (item.category.isSymptom()) {

                                                CalendarModel calendarModel = getCalendarModel();
                                                calendarModel.addRecord(item.day, item.category, 1);
                                            } else if (item.category == TrackingItem.MOOD) {

                                                Mood[] mMoods = {
                                                        item.detail
                                                };
                                                getCalendarModel().setMoods(item.day, mMoods);
                                            } else if (item.category == TrackingItem.SEX) {
                                                getCalendarModel().addSex(
                                                        item.day, 1,
                                                        new HourSet(),
                                                        null,
                                                        null, 0);
                                            } else if (item.category == TrackingItem.WEIGHT) {
                                                getCalendarModel().setWeight(item.day, item.weight);
                                            } else if (item.category == TrackingItem.START_PERIOD) {
                                                handleStartPeriodChange(item.day);
                                            }
                                            refreshTabContent();
                                            alert.dismiss();
                                        }
                                    });
                            builder.setNeutralButton(AppStrings.no,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            builder.show();
                        } else if (item.action == HomeItem.HomeAction.NAVIGATE) {
                            // The destination's tab index is saved and selected first. Then tab 4
                            // opens a settings screen, tab 2 switches the cached chart fragment,
                            // tab 0 opens profiles or the inbox, and tab 1 acts on the calendar.
                            int position = item.destination.getTabIndex();
                            saveCurrentTab(position);
                            TabLayout tabs = getTabLayout();

                            if (tabs != null) {
                                tabs.getTabAt(position).select();
                            }

                            // The portrait pager, or in landscape layout the landscape pager.
                            CyleViaViewPager pager = (CyleViaViewPager) findViewById(IdResources.viewPager);
                            if (pager == null)
                                pager = (CyleViaViewPager) findViewById(IdResources.landscapeViewPager);
                            MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
                            if (position == 4) {
                                MenuItem2 menuItem = item.destination.normalizeForDisplay();

                                if (menuItem != null) {
                                    if (menuItem.equals(MenuItem2.CYCLE_PERIOD_LENGTH)) {
                                        Intent intent = new Intent(NotificationAction.CYCLE_PERIOD_SETTING.getAction(MainMDActivity.this));
                                        MenuItem2 subMenu = item.destination.filterSupported();
                                        if (subMenu != null) {
                                            intent.putExtra("NAVIGATION_LINK", subMenu.toString());
                                        }
                                        startActivity(intent);
                                    } else if (menuItem.equals(MenuItem2.APPLICATION_MODE)) {
                                        MenuItem2 subMenu = item.destination.filterSupported();
                                        if (subMenu != null) {
                                            if (subMenu.equals(MenuItem2.PREGNANCY_MODE)) {
                                                Intent intent = new Intent(NotificationAction.PREGNANCY_LIST.getAction(MainMDActivity.this));
                                                startActivity(intent);
                                            } else if (subMenu.equals(MenuItem2.MENOPAUSE_MODE)) {
                                                Intent intent = new Intent(NotificationAction.MENOPAUSE_MODE.getAction(MainMDActivity.this));
                                                startActivity(intent);
                                            }
                                        }
                                    } else if (menuItem.equals(MenuItem2.CYLEVIA_ACCOUNT)) {
                                        Intent intent = new Intent(NotificationAction.ACCOUNT_MAIN.getAction(MainMDActivity.this));
                                        MenuItem2 subMenu = item.destination.filterSupported();
                                        if (subMenu != null) {
                                            intent.putExtra("NAVIGATION_LINK", subMenu.toString());
                                        }
                                        startActivity(intent);
                                    } else if (menuItem.equals(MenuItem2.SET_PASSCODE)) {
                                        Intent intent = new Intent(NotificationAction.PASSWORD_SETTING.getAction(MainMDActivity.this));
                                        startActivity(intent);
                                    } else if (menuItem.equals(MenuItem2.SKINS)) {
                                        Intent intent = new Intent(NotificationAction.NEW_SKINS.getAction(MainMDActivity.this));
                                        startActivityForResult(intent, 1002);
                                    } else if (menuItem.equals(MenuItem2.CALENDARS)) {
                                        Intent intent = new Intent(NotificationAction.PROFILE_LIST.getAction(MainMDActivity.this));
                                        startActivity(intent);
                                    } else if (menuItem.equals(MenuItem2.REMINDERS)) {
                                        Intent intent = new Intent(NotificationAction.NOTIFICATION_LIST.getAction(MainMDActivity.this));
                                        MenuItem2 subMenu = item.destination.filterSupported();
                                        if (subMenu != null) {
                                            intent.putExtra("NAVIGATION_LINK", subMenu.toString());
                                        }
                                        startActivity(intent);
                                    } else if (menuItem.equals(MenuItem2.GOOGLE_FIT)) {
                                        Intent intent = new Intent(NotificationAction.GOOGLE_FIT.getAction(MainMDActivity.this));
                                        startActivity(intent);
                                    } else if (menuItem.equals(MenuItem2.SUGGESTED_ARTICLES_SETTINGS)) {
                                        Intent intent = new Intent(NotificationAction.SUGGESTED_ARTICLES.getAction(MainMDActivity.this));
                                        startActivity(intent);
                                    } else if (menuItem.equals(MenuItem2.SHOW_HIDE_SETTINGS)) {
                                        Intent intent = new Intent(NotificationAction.SHOW_HIDE_SETTING.getAction(MainMDActivity.this));
                                        startActivity(intent);
                                    } else if (menuItem.equals(MenuItem2.MEASURE_UNITS)) {
                                        Intent intent = new Intent(NotificationAction.MEASURE_UNIT_SETTING.getAction(MainMDActivity.this));
                                        startActivity(intent);
                                    } else if (menuItem.equals(MenuItem2.WEEKS_STARTS_WITH)) {
                                        Intent intent = new Intent(NotificationAction.WEEK_STARTS_WITH_SETTING.getAction(MainMDActivity.this));
                                        startActivity(intent);
                                    } else if (menuItem.equals(MenuItem2.SELECT_LANGUAGE)) {
                                        Intent intent = new Intent(NotificationAction.LANGUAGE_SETTING.getAction(MainMDActivity.this));
                                        startActivity(intent);
                                    } else if (menuItem.equals(MenuItem2.MOON_PHASES)) {
                                        // Moon phases and the PDF overview open only for the pro
                                        // edition or premium; otherwise the tap only changes the
                                        // tab.
                                        if (AppEditions.isPro(MainMDActivity.this) || getCalendarModel().hasPremium()) {
                                            Intent intent = new Intent(NotificationAction.MOON_PHASE_SETTING.getAction(MainMDActivity.this));
                                            startActivity(intent);
                                        }
                                    } else if (menuItem.equals(MenuItem2.HELP_ABOUT_US)) {
                                        Intent intent = new Intent(NotificationAction.HELP.getAction(MainMDActivity.this));
                                        startActivity(intent);
                                    } else if (menuItem.equals(MenuItem2.PREMIUM_ACCOUNT)) {
                                        Intent intent = new Intent(NotificationAction.PREMIUM_ACCOUNT.getAction(MainMDActivity.this));
                                        startActivityForResult(intent, 1006);
                                    }
                                }
                            } else if (position == 2) {
                                ChartListFragment fragment = (ChartListFragment) adapter.getCachedFragment(2);
                                if (fragment != null) {
                                    MenuItem2 menuItem = item.destination.normalizeForDisplay();
                                    if (menuItem != null) {
                                        if (menuItem.equals(MenuItem2.WEIGHT_GRAPH)) {
                                            fragment.switchToWeightChart(0);
                                        } else if (menuItem.equals(MenuItem2.BBT_GRAPH)) {
                                            fragment.switchToBmtChart();
                                        } else if (menuItem.equals(MenuItem2.CYCLES_GRAPH)) {
                                            fragment.switchToCycles();
                                        } else if (menuItem.equals(MenuItem2.PDF_FILE)) {
                                            if (AppEditions.isPro(MainMDActivity.this) || getCalendarModel().hasPremium()) {
                                                Intent intent = new Intent(NotificationAction.CYCLE_OVERVIEW.getAction(MainMDActivity.this));
                                                startActivity(intent);
                                            }
                                        } else if (menuItem.equals(MenuItem2.STATISTICS_FORM)) {
                                            fragment.switchToStatistics();
                                        }
                                    }
                                }
                            } else if (position == 0) {
                                MenuItem2 menuItem = item.destination.normalizeForDisplay();
                                if (menuItem != null) {
                                    if (menuItem.equals(MenuItem2.SWITCH_CALENDARS) || menuItem.equals(MenuItem2.SHARE_CALENDAR)) {
                                        openProfileSwitch();
                                    } else if (menuItem.equals(MenuItem2.INBOX)) {
                                        Intent intent = new Intent(NotificationAction.INBOX_ACTIVITY.getAction(MainMDActivity.this));
                                        startActivityForResult(intent, 1004);
                                    }
                                }
                            } else if (position == 1) {
                                MenuItem2 menuItem = item.destination.normalizeForDisplay();
                                if (menuItem != null) {
                                    if (menuItem.equals(MenuItem2.TODAY)) {
                                        Toast.makeText(MainMDActivity.this, getString(AppStrings.goToToday), Toast.LENGTH_LONG).show();
                                        refreshCalendarTab();
                                        getProfileStore().getRefreshNotifier().notifyDataChanged();
                                    } else if (menuItem.equals(MenuItem2.SEARCH)) {
                                        startActivity(new Intent(NotificationAction.SEARCH.getAction(MainMDActivity.this)));
                                    } else if (menuItem.equals(MenuItem2.CALENDAR_YEARLY_TAB)) {
                                        CalendarDate today = CalendarDate.today();
                                        openCalendarDay(today);
                                    } else if (menuItem.equals(MenuItem2.CALENDAR_DAY)) {
                                        Intent intent = new Intent(NotificationAction.CALENDAR_DAY.getAction(MainMDActivity.this));
                                        intent.putExtra("date", CalendarDate.today().toDateKey());
                                        MenuItem2 subMenu = item.destination.filterSupported();
                                        if (subMenu != null) {
                                            intent.putExtra("NAVIGATION_LINK", subMenu.toString());
                                        }
                                        startActivityForResult(intent, 1005);
                                    }
                                }
                            }
                            alert.dismiss();
                        }
                    }
                }, getCalendarModel().getSkin(), sendButton);
        // The empty list made here is replaced at once by the stored chats from the provider.
        searchResults = new ArrayList<>();
        ChatListProvider chatListProvider = ChatListProvider
                .create(MainMDActivity.this);
        searchResults = chatListProvider.getChats();
        lastQuery = chatListProvider.getLastChatKey();
        // With stackFromEnd, a short history fills from the bottom next to the input, as in a
        // chat.
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(searchAdapter);

        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchResults.clear();
                        searchAdapter.updateItems(searchResults);
                        refreshSearchList();
                        lastQuery = "";
                        saveSearchHistory();
                    }
                });
        searchAdapter.updateItems(searchResults);
        refreshSearchList();

        // firstLoad is set just before the opening query, whose reply is the only one allowed to
        // reset the history.
        firstLoad = true;
        runSearch("", lastQuery, searchResults.size());
    }

    /**
     * The button shows whenever the list has moved away from where the offset was last reset, and
     * hides when it is back there.
     */
    private void updateScrollToTopButton() {
        if (scrollOffset != 0)
            scrollToTopButton.setVisibility(View.VISIBLE);
        else
            scrollToTopButton.setVisibility(View.GONE);
    }

    /**
     * Starts the platform speech recognizer in free-form mode; request code 2001 comes back to
     * onActivityResult, which puts the first result into the chat input.
     */
    private void startVoiceInput() {
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        startActivityForResult(intent, 2001);
    }

    /**
     * 536870912 is FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top is reused. On
     * RESULT_OK, onActivityResult opens the chat when premium is active, else the premium offer.
     */
    private void openAskAiFeature() {
        Intent intent = new Intent(NotificationAction.ASK_AI_FEATURE.getAction(this));
        intent.setFlags(536870912);
        startActivityForResult(intent, AskAiFeatureActivity.REQUEST_CODE);
    }

    /**
     * The pro badge and its text are hidden in the pro edition and shown otherwise; the text view
     * is optional in the layout.
     */
    private void updateProBadge() {
        View badge = findViewById(IdResources.proBadge);
        View badgeText = (TextView) findViewById(IdResources.proBadgeText);
        if (badge != null) {
            if (AppEditions.isPro(this)) {
                badge.setVisibility(View.GONE);
                if (badgeText != null) {
                    badgeText.setVisibility(View.GONE);
                }
            } else {
                if (badgeText != null) {
                    badgeText.setVisibility(View.VISIBLE);
                }
                badge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tab index stored by saveCurrentTab; setupLayout selects it and updateToolbarBadges reads it
     * to set menu group visibility.
     */
    private int getSavedTab() {
        return new PreferenceStorage(this).getSelectedTab();
    }

    /**
     * Feature dialog shown when no subscription is found for menopause mode: two lines, each
     * starting with a dash and ending with a period, a close button and a button to the premium
     * offer.
     */
    private void showMenopauseInfoDialog() {
        ViewGroup dialogView = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.menopauseDialog, null);
        ((TextView) dialogView.findViewById(IdResources.menopauseInfoText))
                .setText("- ".concat(getString(AppStrings.menopauseFeature)).concat(".\n- ").concat(getString(AppStrings.menopauseFeatureDetails)).concat("."));
        ImageView imageViewCat = (ImageView) dialogView.findViewById(IdResources.animatedImage);
        Rect screenRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(screenRect);
        dialogView.setMinimumWidth((int) (screenRect.width() * 0.9F));
        dialogView.setMinimumHeight((int) (screenRect.height() * 0.9F));
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        AppUtils.styleDialog(dialogView, this);
        builder.setView(dialogView);
        builder.setNeutralButton(AppStrings.closeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(AppStrings.getPremium, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openPremiumOffer();
            }
        });
        builder.show();
        if (imageViewCat != null) {
            imageViewCat.setImageResource(ResourceIds.catAnimation);
            ((AnimationDrawable) imageViewCat.getDrawable()).start();
        }
    }

    private TabLayout getTabLayout() {
        return (TabLayout) findViewById(IdResources.tabLayout);
    }

    /**
     * Same layout and buttons as the menopause dialog, with the pregnancy texts.
     */
    private void showPregnancyInfoDialog() {
        ViewGroup dialogView = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.pregnancyDialog, null);
        ((TextView) dialogView.findViewById(IdResources.pregnancyInfoText))
                .setText("- ".concat(getString(AppStrings.pregnancyFeature)).concat(".\n- ").concat(getString(AppStrings.pregnancyFeatureDetails)).concat("."));
        ImageView imageViewCat = (ImageView) dialogView.findViewById(IdResources.animatedImage);
        Rect screenRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(screenRect);
        dialogView.setMinimumWidth((int) (screenRect.width() * 0.9F));
        dialogView.setMinimumHeight((int) (screenRect.height() * 0.9F));
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        AppUtils.styleDialog(dialogView, this);
        builder.setView(dialogView);
        builder.setNeutralButton(AppStrings.closeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(AppStrings.getPremium, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openPremiumOffer();
            }
        });
        builder.show();
        if (imageViewCat != null) {
            imageViewCat.setImageResource(ResourceIds.catAnimation);
            ((AnimationDrawable) imageViewCat.getDrawable()).start();
        }
    }

    /**
     * Scrolls the calendar at pager position 1 to today; the cached fragment there is cast
     * directly to CalendarContainerFragment, using whichever pager exists.
     */
    private void refreshCalendarTab() {
        ViewPager pager = (CyleViaViewPager) findViewById(IdResources.viewPager);
        ((CalendarContainerFragment) ((MainPagerAdapter) (pager == null ? (CyleViaViewPager) findViewById(IdResources.landscapeViewPager) : pager).getAdapter()).getCachedFragment(1)).scrollToToday();
    }

    /**
     * Free edition without premium only. During an ad-free period, saves are only counted, and
     * only when interstitials are enabled. Otherwise a ready ad opens the LOADING screen with save
     * set to true; when no ad is ready, a load starts so one may be ready for a later save.
     */
    private void showInterstitialAfterSave() {
        if (AppEditions.isFree(this) && !getCalendarModel().hasPremium()) {
            if (getProfileStore().isAdFreePeriod()) {
                if (getProfileStore().isInterstitialEnabled()) {
                    getProfileStore().registerSave();
                }
            } else if (getProfileStore().interstitialAd != null && !adLoading) {
                Intent intent = new Intent(NotificationAction.LOADING.getAction(this));
                intent.putExtra("save", true);
                startActivity(intent);
            } else {
                loadInterstitialAd();
            }
        }
    }

    /**
     * Read-only notice for a shared calendar: the owner, a two-part explanation separated by a
     * blank line, and the note, hidden when blank; onDaySelected passes the cloud name as the
     * note. Any failure while building the dialog is printed and nothing is shown.
     */
    private void showSharedCalendarDialog(String title, String owner, String note) {
        try {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle(title);
            View dialogView = (ViewGroup) getLayoutInflater().inflate(LayoutIds.sharedCalendarDialog, null, false);
            TextView noteView = (TextView) dialogView.findViewById(IdResources.sharedCalendarNote);
            ((TextView) dialogView.findViewById(IdResources.sharedCalendarOwner)).setText(owner);
            ((ImageView) dialogView.findViewById(IdResources.sharedCalendarIcon)).setColorFilter(IconColors.tint);
            ((TextView) dialogView.findViewById(IdResources.sharedCalendarInfo))
                    .setText(getString(AppStrings.calendarSharedReadOnly).concat(System.getProperty("line.separator"))
                            .concat(System.getProperty("line.separator")).concat(getString(AppStrings.calendarSharedHint)));
            if (StringUtils.isBlank(note)) {
                noteView.setVisibility(View.GONE);
            } else {
                noteView.setText(note);
                noteView.setVisibility(View.VISIBLE);
            }
            builder.setView(dialogView);
            builder.setPositiveButton(getString(AppStrings.closeButton), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a failed outcome and broadcasts LC_FAILURE only once the stored count exceeds the
     * retry limit. Example with 3 retries: calls that return counts 1 to 3 only log, the one
     * returning 4 sends the broadcast, and the receiver turns it into the error dialog while this
     * screen is resumed.
     */
    private void reportLicenseFailure(String error) {
        int count = saveLicenseStatus(false);
        int maxRetries = SignatureVerifier.getCheckRetries(this);
        if (count > maxRetries) {
            Log.i("MainMDActivity", "LC retry count " + count + " exceeded " + maxRetries + ", sending broadcast...");
            Intent intent = new Intent();
            if (error != null) {
                intent.putExtra("error", error);
            }
            intent.setAction(NotificationAction.LC_FAILURE.getAction(this));
            sendBroadcast(intent);
        } else {
            Log.i("MainMDActivity", "LC retry count " + count + " not exceeded " + maxRetries + ", doing nothing.");
        }
    }

    /**
     * Free edition only, and only after ads are marked ready. Portrait (1) and landscape (2)
     * request the same primary and secondary banner units; any other orientation value shows
     * nothing.
     */
    private void updateBanners() {
        if (AppEditions.isFree(this) && getProfileStore().isAdsInitialized()) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == 1) {
                showBannerAds(getString(AppStrings.bannerAdUnit), getString(AppStrings.bannerAdUnitSecondary));
            } else if (orientation == 2) {
                showBannerAds(getString(AppStrings.bannerAdUnit), getString(AppStrings.bannerAdUnitSecondary));
            }
        }
    }

    /**
     * Asks before a network license check for the SAMSUNG source: OK starts the check unless a
     * permission request is pending, and Cancel finishes the activity.
     */
    private void showLicenseConsentDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setIcon(ColorIds.primaryColor);
        builder.setTitle("License validation");
        builder.setMessage("Allow CyleVia Pro license validation over the network?\nAdditional permissions will be required.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!permissionRequested) {
                    startLicenseCheck();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Flag 1 is POP_BACK_STACK_INCLUSIVE, so with a null name every entry is popped; failures,
     * such as a pop after the state is saved, are swallowed.
     */
    private void clearFragmentStack() {
        try {
            getSupportFragmentManager().popBackStack(null, 1);
        } catch (Exception e) {
        }
    }

    /**
     * Free edition without premium: a skin that is no longer available is replaced by the default
     * skin and applied right away.
     */
    private void resetUnavailableSkin() {
        if (AppEditions.isFree(this) && !getSkinModel().hasPremium()) {
            Skin skin = getSkinModel().getSkin();
            if (!getSkinModel().isSkinAvailable(skin)) {
                getSkinModel().setSkin(Skin.DEFAULT);
                applySkin();
            }
        }
    }

    /**
     * Makes one-time data changes by comparing the version code stored in preferences with the
     * installed one. The branches form an else-if chain, so at most one runs per call. With stored
     * 0 and installed at least 30569, data sharing is turned on for premium users. Stored below
     * 30832 and installed at least 30832 copies the Google Fit flag to a sole profile. Stored
     * below 30885 and installed at least 30885 clears every inbox badge. The installed version is
     * then stored; an exception is logged and skips storing it.
     */
    private void migrateSettings() {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            PreferenceStorage prefs = new PreferenceStorage(this);
            if (prefs.getVersionCode() == 0 && versionCode >= 30569) {
                if (getCalendarModel().getSettings().isPremium()) {
                    UserProfile profile = getCalendarModel().getProfile();
                    profile.setShareData(1);
                    getCalendarModel().saveProfile(profile);
                    getCalendarModel().syncProfileFields(profile, new String[]{"shareData"});
                    getProfileStore().getRefreshNotifier().notifyDataChanged();
                }
            } else if (prefs.getVersionCode() < 30832 && versionCode >= 30832) {
                if (prefs.isGoogleFit() && getCalendarModel().getProfiles().size() == 1) {
                    UserProfile profile = getCalendarModel().getProfile();
                    profile.setGoogleFitActive(true);
                    getCalendarModel().saveProfile(profile);
                    getCalendarModel().syncProfileFields(profile, new String[]{"googleFitActive"});
                    getProfileStore().getRefreshNotifier().notifyDataChanged();
                }
            } else if (prefs.getVersionCode() < 30885 && versionCode >= 30885) {
                BadgeCounter counter = BadgeCounter.getInstance(this);
                for (BadgeItem item : (List<BadgeItem>) counter.getItems()) {
                    counter.removeFromCache(item.getId());
                    counter.removeFromStorage(item.getId());
                }
            }
            prefs.setVersionCode(versionCode);
        } catch (Exception e) {
            CrashLogger.logMessage(e.getMessage());
        }
    }

    /**
     * A null last-sync date is treated as a first run: the activity finishes and the first-run
     * screen starts. onCreate keeps running after this call, and the consent and notification
     * steps check lastSync themselves and return early.
     */
    private void checkFirstRun() {
        if (getCalendarModel().getSettings().getLastSync() == null) {
            finish();
            startActivity(new Intent(NotificationAction.FIRST_RUN.getAction(this)));
        }
    }

    /**
     * Adds a start only on a day that is neither a period day nor a pregnancy day; otherwise shows
     * the already-marked message.
     */
    private void addPeriodIfNotMarked(CalendarDate date) {
        if (!getCalendarModel().isPeriodDay(date) && !getCalendarModel().isPregnancyDay(date)) {
            requestPeriodStart(date);
        } else {
            showAlreadyMarkedDialog();
        }
    }

    /**
     * Entry point for a period start from the chat: a day that already starts a period or lies
     * within a pregnancy is refused, and any other day goes through the future-date check.
     */
    private void handleStartPeriodChange(CalendarDate date) {
        if (!getCalendarModel().isPeriodStart(date) && !getCalendarModel().isInPregnancy(date)) {
            checkFutureDate(date);
        } else {
            showAlreadyMarkedDialog();
        }
    }

    private void updateScrollToTopButtonVisibility() {
        updateScrollToTopButton();
    }

    private void notifyTabChanged() {
        getProfileStore().getRefreshNotifier().notifyTabChanged();
    }

    /**
     * Asks the assistant for the home banner on tab 0 and the articles banner on tab 3; other tabs
     * get none.
     */
    private void showTabBanner() {
        TabLayout layout = (TabLayout) findViewById(IdResources.tabLayout);
        if (layout != null) {
            if (layout.getSelectedTabPosition() == 0) {
                getProfileStore().getAssistant().showBanner("HOME_BANNER");
            } else if (layout.getSelectedTabPosition() == 3) {
                getProfileStore().getAssistant().showBanner("ARTICLES_BANNER");
            }
        }
    }

    /**
     * Date keys are compared as numbers, so a key above today's is a future day and needs
     * confirmation. A confirmed future date goes straight to requestPeriodStart, skipping the
     * already-marked test that today and past days get.
     */
    private void checkFutureDate(CalendarDate date) {
        if (date.toDateKey() > CalendarDate.today().toDateKey()) {
            showFutureDateDialog(date);
        } else {
            addPeriodIfNotMarked(date);
        }
    }

    /**
     * Free edition only. Loads one interstitial when interstitials are enabled, there is no
     * premium and no ad-free period, and no ad is stored or loading. A completed load records its
     * time and ad unit id. A call within 1000 ms of that time logs the id through CrashLogger with
     * an OnSaveInterstitialException and returns without loading; a later call clears the record
     * and sends a new request. Show, dismissal and failure clear both the record and the stored
     * ad.
     */
    private void loadInterstitialAd() {
        if (AppEditions.isFree(this)) {
            if (getProfileStore().isInterstitialEnabled() && !getCalendarModel().hasPremium() && !getProfileStore().isAdFreePeriod()) {
                if (getProfileStore().interstitialAd == null && !adLoading) {
                    PreferenceStorage prefs = new PreferenceStorage(this);
                    if (prefs.getLastOnSaveInterstitialCallTimestamp() > 0L) {
                        // Example: an ad finished loading at time T. A call at T + 400 ms returns
                        // here; one at T + 1500 ms clears the record and loads.
                        if (new Date().getTime() - prefs.getLastOnSaveInterstitialCallTimestamp() <= 1000L) {
                            if (!prefs.getLastOnSaveInterstitialResponseInfo().equals("")) {
                                CrashLogger.logMessage(prefs.getLastOnSaveInterstitialResponseInfo());
                                CrashLogger.logException(new OnSaveInterstitialException());
                                prefs.setLastOnSaveInterstitialResponseInfo("");
                            }
                            return;
                        }
                        prefs.setLastOnSaveInterstitialCallTimestamp(0L);
                        prefs.setLastOnSaveInterstitialResponseInfo("");
                    }
                    // The flag is set before the asynchronous load starts, so a second call during
                    // the request is skipped.
                    adLoading = true;
                    AdRequest request = new AdRequest.Builder().build();
                    prefs.setLastOnSaveInterstitialCallTimestamp(0L);
                    prefs.setLastOnSaveInterstitialResponseInfo("");
                    InterstitialAd.load(this, getResources().getString(AppStrings.interstitialAdUnit), request, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadError) {
                            PreferenceStorage storage = new PreferenceStorage(MainMDActivity.this);
                            storage.setLastOnSaveInterstitialCallTimestamp(0L);
                            storage.setLastOnSaveInterstitialResponseInfo("");
                            Log.i("MainMDActivity", loadError.getMessage());
                            CrashLogger.logKeyValue("loadAdError", loadError.getMessage());
                            adLoading = false;
                            getProfileStore().interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            onInterstitialLoaded(ad);
                        }

                        public void onInterstitialLoaded(InterstitialAd interstitial) {
                            PreferenceStorage storage = new PreferenceStorage(MainMDActivity.this);
                            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    storage.setLastOnSaveInterstitialCallTimestamp(0L);
                                    storage.setLastOnSaveInterstitialResponseInfo("");
                                    getProfileStore().interstitialAd = null;
                                    adLoading = false;
                                    Log.d("MainMDActivity", "The ad was dismissed.");
                                    // The dismissal follow-up runs 200 ms later on the current
                                    // thread's looper.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getProfileStore().onInterstitialDismissed();
                                        }
                                    }, 200L);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    storage.setLastOnSaveInterstitialCallTimestamp(0L);
                                    storage.setLastOnSaveInterstitialResponseInfo("");
                                    getProfileStore().interstitialAd = null;
                                    adLoading = false;
                                    Log.d("MainMDActivity", "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    storage.setLastOnSaveInterstitialCallTimestamp(0L);
                                    storage.setLastOnSaveInterstitialResponseInfo("");
                                    Log.d("MainMDActivity", "The ad was shown.");
                                }
                            });
                            getProfileStore().interstitialAd = interstitial;
                            adLoading = false;
                            Log.i("MainMDActivity", "onAdLoaded");
                            storage.setLastOnSaveInterstitialCallTimestamp(new Date().getTime());
                            storage.setLastOnSaveInterstitialResponseInfo(StringUtils.toText(interstitial.getAdUnitId()));
                        }
                    });
                }
            } else {
                Log.d("MainMDActivity", "saveParameter: disabled");
            }
        }
    }

    /**
     * Lists the premium features with green icons. In the free edition two extra rows show a red
     * ads note and a pro-only line; in pro they are hidden. fromReminder decides three things:
     * which flag the checkbox turns off (account reminder or premium info), whether the purchases
     * row shows, and whether the premium button opens purchases or the premium offer.
     */
    private void showPremiumFeaturesDialog(boolean fromReminder) {
        PreferenceStorage prefs = new PreferenceStorage(this);
        ViewGroup dialogView = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.premiumDialog, null);
        CheckBox checkBox = (CheckBox) dialogView.findViewById(IdResources.dontShowAgainCheckBox);
        ((ImageView) dialogView.findViewById(IdResources.premiumIcon1))
                .setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        ((TextView) dialogView.findViewById(IdResources.premiumText1)).setText(AppStrings.premiumNoAds);
        ((ImageView) dialogView.findViewById(IdResources.premiumIcon2))
                .setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        ((TextView) dialogView.findViewById(IdResources.premiumText2)).setText(getString(AppStrings.premiumPeriodForecast).concat(". ").concat(getString(AppStrings.premiumPeriodForecastDetails)));
        ((ImageView) dialogView.findViewById(IdResources.premiumIcon3))
                .setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        ((TextView) dialogView.findViewById(IdResources.premiumText3)).setText(getString(AppStrings.premiumFertilityForecast).concat(". ").concat(getString(AppStrings.premiumFertilityForecastDetails)));
        ((ImageView) dialogView.findViewById(IdResources.premiumIcon4))
                .setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        ((TextView) dialogView.findViewById(IdResources.premiumText4))
                .setText(getString(AppStrings.premiumStatistics).concat(". ").concat(getString(AppStrings.premiumStatisticsDetails)).concat("."));
        ((ImageView) dialogView.findViewById(IdResources.premiumIcon5))
                .setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        ((TextView) dialogView.findViewById(IdResources.premiumText5))
                .setText(getString(AppStrings.pregnancyFeature).concat(".\n").concat(getString(AppStrings.pregnancyFeatureDetails)).concat("."));
        ((ImageView) dialogView.findViewById(IdResources.premiumIcon6))
                .setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        ((TextView) dialogView.findViewById(IdResources.premiumText6)).setText(AppStrings.menopauseFeature);
        ((ImageView) dialogView.findViewById(IdResources.premiumIcon7))
                .setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        ((TextView) dialogView.findViewById(IdResources.premiumText7)).setText(getString(AppStrings.menopauseFeatureDetails));
        ((ImageView) dialogView.findViewById(IdResources.premiumIcon8))
                .setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        ((TextView) dialogView.findViewById(IdResources.premiumText8)).setText(getString(AppStrings.premiumMoonPhases));
        View adsRow = (LinearLayout) dialogView.findViewById(IdResources.premiumAdsRow);
        View proRow = (LinearLayout) dialogView.findViewById(IdResources.premiumProRow);
        if (AppEditions.isFree(this)) {
            ImageView adsIcon = (ImageView) dialogView.findViewById(IdResources.premiumIcon9);
            TextView adsText = (TextView) dialogView.findViewById(IdResources.premiumText9);
            adsIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            adsText.setText(AppStrings.premiumAdsNote);
            ((ImageView) dialogView.findViewById(IdResources.premiumIcon10))
                    .setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            ((TextView) dialogView.findViewById(IdResources.premiumText10)).setText(getString(AppStrings.premiumProOnly));
        } else {
            adsRow.setVisibility(View.GONE);
            proRow.setVisibility(View.GONE);
        }
        ImageView imageViewCat = (ImageView) dialogView.findViewById(IdResources.animatedImage);
        Rect screenRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(screenRect);
        dialogView.setMinimumWidth((int) (screenRect.width() * 0.9F));
        dialogView.setMinimumHeight((int) (screenRect.height() * 0.9F));
        View purchasesLabel = (TextView) dialogView.findViewById(IdResources.purchasesLabel);
        View purchasesButton = (Button) dialogView.findViewById(IdResources.purchasesButton);
        if (!fromReminder) {
            purchasesLabel.setVisibility(View.GONE);
            purchasesButton.setVisibility(View.GONE);
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        AppUtils.styleDialog(dialogView, this);
        builder.setView(dialogView);
        builder.setNeutralButton(AppStrings.closeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    if (fromReminder) {
                        prefs.setLastReminderActiveAccount(false);
                    } else {
                        prefs.setPremiumInfoEnabled(false);
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(AppStrings.getPremium, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    if (fromReminder) {
                        prefs.setLastReminderActiveAccount(false);
                    } else {
                        prefs.setPremiumInfoEnabled(false);
                    }
                }
                dialog.dismiss();
                if (fromReminder) {
                    openPurchases(3);
                } else {
                    openPremiumOffer();
                }
            }
        });
        // Created before show so the purchases button, which sits inside the custom view rather
        // than among the dialog buttons, can dismiss it.
        AlertDialog alert = builder.create();
        purchasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                openPurchases(3);
            }
        });
        alert.show();
        if (imageViewCat != null) {
            imageViewCat.setImageResource(ResourceIds.catAnimation);
            ((AnimationDrawable) imageViewCat.getDrawable()).start();
        }
    }

    /**
     * Opens the app's store page for the current install source. The package id depends on the
     * edition, and for AMAZON the free edition uses a third id. 335544320 is
     * FLAG_ACTIVITY_NEW_TASK combined with FLAG_ACTIVITY_CLEAR_TOP. If the SAMSUNG store fails to
     * start, an alert shows the link; for AMAZON the web listing opens instead. Other sources do
     * nothing.
     */
    private void openStoreListing() {
        String packageName;
        if (AppEditions.isPro(this)) {
            packageName = "com.womanlogpro";
        } else {
            packageName = "com.cylevia";
        }
        DeviceType deviceType = StatusResolver.getStatusFromResource(this);
        if (deviceType == DeviceType.GOOGLE_PLAY) {
            String link = "market://details?id=" + packageName;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else if (deviceType == DeviceType.SAMSUNG) {
            String link = "samsungapps://ProductDetail/" + packageName;
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(link));
                intent.addFlags(335544320);
                startActivity(intent);
            } catch (Exception e) {
                AppUtils.showAlert(this, "Error",
                        "Error starting Samsung Apps with link: " + link + "\nError message: " + e.getMessage());
            }
        } else if (deviceType == DeviceType.AMAZON) {
            if (AppEditions.isFree(this)) {
                packageName = "com.womanlogfree";
            }
            String link = "amzn://apps/android?p=" + packageName;
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(link));
                intent.addFlags(335544320);
                startActivity(intent);
            } catch (Exception e) {
                String webLink = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
            }
        }
    }

    /**
     * Stores the time, the success flag and a count that grows by one on every save, success or
     * not, and returns the new count. commit writes synchronously, so the next checkLicense reads
     * the new values.
     */
    private int saveLicenseStatus(boolean success) {
        SharedPreferences sharedPreferences = getSharedPreferences("lc", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long currentTimeMillis = System.currentTimeMillis();
        editor.putLong("t", currentTimeMillis);
        editor.putBoolean("s", success);
        int count = sharedPreferences.getInt("c", 0) + 1;
        editor.putInt("c", count);
        Log.i("MainMDActivity",
                "LC status saved: Success=" + success + " Time=" + new Date(currentTimeMillis) + " Count=" + count);
        editor.commit();
        return count;
    }

    /**
     * Reuses the BadgeDrawable already in the badge layer or creates one, resets it to the normal
     * colours and sets its text. mutate keeps the change from spreading to other drawables loaded
     * from the same resource.
     */
    public static void setBadge(Context context, LayerDrawable drawable, String text) {
        int layerId = IdResources.badgeLayer;
        Drawable existing = drawable.findDrawableByLayerId(layerId);
        BadgeDrawable badge;
        if (existing != null && existing instanceof BadgeDrawable) {
            badge = (BadgeDrawable) existing;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.resetColors();
        badge.setCount(text);
        drawable.mutate();
        drawable.setDrawableByLayerId(layerId, badge);
    }

    /**
     * Same as setBadge but with the yellow colours; updateToolbarBadges uses it for the +1
     * new-profile marker.
     */
    public static void setHighlightedBadge(Context context, LayerDrawable drawable, String text) {
        int layerId = IdResources.badgeLayer;
        Drawable existing = drawable.findDrawableByLayerId(layerId);
        BadgeDrawable badge;
        if (existing != null && existing instanceof BadgeDrawable) {
            badge = (BadgeDrawable) existing;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.useYellowColors();
        badge.setCount(text);
        drawable.mutate();
        drawable.setDrawableByLayerId(layerId, badge);
    }

    /**
     * Stored so setupLayout can select the same tab next time and updateToolbarBadges can set menu
     * groups from it.
     */
    private void saveCurrentTab(int position) {
        new PreferenceStorage(this).setSelectedTab(position);
    }

    private void showAlreadyMarkedDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(AppStrings.dateAlreadyMarked);
        builder.setNeutralButton(AppStrings.closeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Landscape order: pro badge, then tabs and pager (which set the content view), then the
     * shared views, then banners; setupCommonViews needs the content view to be set first.
     */
    private void setupLandscapeLayout() {
        updateProBadge();
        initLandscapeTabs();
        setupCommonViews();
        updateBanners();
    }

    /**
     * Full-screen landscape layout (1024 is FLAG_FULLSCREEN) with icon-only tabs. The pager keeps
     * up to 6 pages on each side of the current one alive. Selecting tabs 0 to 3 refreshes the
     * current tab. Every selection saves the tab, moves the pager, checks the premium reminder and
     * notifies tab listeners.
     */
    private void initLandscapeTabs() {
        getWindow().setFlags(1024, 1024);
        setContentView(LayoutIds.mainLandscape);
        CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(IdResources.landscapeViewPager);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), getApplicationContext(), true);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(6);
        TabLayout layout = (TabLayout) findViewById(IdResources.tabLayout);
        layout.setupWithViewPager(viewPager);
        for (int i = 0; i < layout.getTabCount(); i++) {
            layout.getTabAt(i).setIcon(adapter.getIconResId(i));
        }
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(layout));
        layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0 || tab.getPosition() == 1 || tab.getPosition() == 2 || tab.getPosition() == 3) {
                    refreshCurrentTab();
                }
                saveCurrentTab(tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());
                checkPremiumReminder();
                notifyTabChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Chooses the layout by orientation, then selects the saved tab; selecting a tab other than
     * the current one runs the tab listener, which refreshes and saves it again.
     */
    private void setupLayout() {
        if (!AppUtils.isLandscape(this)) {
            setupPortraitLayout();
        } else if (AppUtils.isLandscape(this)) {
            setupLandscapeLayout();
        }
        TabLayout layout = (TabLayout) findViewById(IdResources.tabLayout);
        if (layout != null) {
            layout.getTabAt(getSavedTab()).select();
        }
    }

    /**
     * Yes continues with requestPeriodStart for the future date; No does nothing.
     */
    private void showFutureDateDialog(CalendarDate date) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(AppStrings.futureDateWarning);
        builder.setPositiveButton(AppStrings.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestPeriodStart(date);
            }
        });
        builder.setNeutralButton(AppStrings.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Portrait order matches the landscape setup: pro badge, tabs and pager, shared views,
     * banners.
     */
    private void setupPortraitLayout() {
        updateProBadge();
        initPortraitTabs();
        setupCommonViews();
        updateBanners();
    }

    /**
     * Runs on each tab selection, at most once per 7 days, for users without premium who have at
     * least 3 cycles, and never for RESTRICTED installs. The very first call only stores a date 5
     * days back, so the first real check comes 2 days later. With premium info turned off, it
     * looks for a stretch with no records since the third-latest period start before today and, if
     * found, arms the fertility tip; with premium info on, it shows the features dialog.
     */
    private void checkPremiumReminder() {
        if (StatusResolver.getStatusFromResource(this) == DeviceType.RESTRICTED) {
            return;
        }
        PreferenceStorage prefs = new PreferenceStorage(this);
        if (getCalendarModel().getSettings().isPremium()) {
            return;
        }
        if (getCalendarModel().getCycles().size() < 3) {
            return;
        }
        Date date = prefs.getLastPremiumCheck();
        if (date == null) {
            Calendar instance = Calendar.getInstance();
            instance.setTime(new Date());
            instance.add(Calendar.DATE, -5);
            prefs.setLastPremiumCheck(instance.getTime());
            return;
        }
        if (DateUtils.daysBetween(date, new Date()) < 7) {
            return;
        }
        prefs.setLastPremiumCheck(new Date());
        boolean infoEnabled = prefs.isPremiumInfoEnabled();
        int i = 0;
        if (!infoEnabled) {
            CalendarDate today = CalendarDate.today();
            // start begins at the latest period start before today, and the loop steps back at
            // most twice more. Example: starts 10, 38 and 66 days ago end with start at 66 days
            // ago; with fewer earlier starts it becomes null and the method returns.
            CalendarDate start = getCalendarModel().getLastPeriodStart(today.plusDays(-1));
            for (; start != null && i < 2; i++) {
                start = getCalendarModel().getLastPeriodStart(start.plusDays(-1));
                if (start == null) {
                    break;
                }
            }
            if (start != null) {
                // Any record on a day from that start to yesterday ends the check; only a stretch
                // with no records arms the fertility tip.
                for (; start.toDateKey() < today.toDateKey(); start = start.plusDays(1)) {
                    if (getCalendarModel().hasRecords(start)) {
                        return;
                    }
                }
                getProfileStore().setFertilityTipPending(true);
                scheduleFertilityTip();
                return;
            }
            return;
        }
        showPremiumFeaturesDialog(false);
    }

    /**
     * Portrait layout: the toolbar becomes the action bar, the robot views are looked up, and each
     * tab gets its title and a state-list icon that switches to the selected vector. Tabs 0 and 1
     * show the toolbar menu groups and the others hide them; tabs 0 to 4 all refresh the tab
     * content, with the home banner on tab 0 and the articles banner on tab 3. The pager moves
     * without animation.
     */
    private void initPortraitTabs() {
        setContentView(LayoutIds.main);
        robotView = (RobotView) findViewById(IdResources.robotView);
        introRobotView = (IntroRobotView) findViewById(IdResources.introRobotView);
        setSupportActionBar((Toolbar) findViewById(IdResources.toolbar));
        CyleViaViewPager viewPager = (CyleViaViewPager) findViewById(IdResources.viewPager);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), getApplicationContext(), false);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(6);
        TabLayout layout = (TabLayout) findViewById(IdResources.tabLayout);
        layout.setupWithViewPager(viewPager);
        for (int i = 0; i < layout.getTabCount(); i++) {
            StateListDrawable drawable = new StateListDrawable();
            VectorDrawableCompat normalIcon = VectorDrawableCompat.create(getResources(),
                    adapter.getIconResId(i), getTheme());
            VectorDrawableCompat selectedIcon = VectorDrawableCompat.create(getResources(),
                    adapter.getSelectedTabIcon(i), getTheme());
            // The selected state is added first because a StateListDrawable uses the first
            // matching entry, and the empty state set matches every state.
            drawable.addState(new int[]{android.R.attr.state_selected}, selectedIcon);
            drawable.addState(new int[0], normalIcon);
            layout.getTabAt(i).setIcon(drawable);
            layout.getTabAt(i).setText(adapter.getTitleResId(i));
        }
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(layout));
        layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() != 1 && tab.getPosition() != 0) {
                    if (tab.getPosition() == 2 || tab.getPosition() == 3 || tab.getPosition() == 4) {
                        refreshTabContent();
                        if (tab.getPosition() == 3) {
                            getProfileStore().getAssistant().showBanner("ARTICLES_BANNER");
                        }
                    }
                    setToolbarGroupsVisible(false);
                } else {
                    setToolbarGroupsVisible(true);
                    refreshTabContent();
                    if (tab.getPosition() == 0) {
                        getProfileStore().getAssistant().showBanner("HOME_BANNER");
                    }
                }
                saveCurrentTab(tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition(), false);
                checkPremiumReminder();
                notifyTabChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The robot animations play only in portrait, where robotView exists, and only with the
     * premium setting on.
     */
    public void playRobotIntro() {
        if (robotView != null && getCalendarModel().getSettings().isPremium()) {
            robotView.showStatus();
        }
    }

    public void playRobotIdle() {
        if (robotView != null && getCalendarModel().getSettings().isPremium()) {
            robotView.showWorking();
        }
    }

    public void playRobotOutro() {
        if (robotView != null && getCalendarModel().getSettings().isPremium()) {
            robotView.showStillWorking();
        }
    }

    /**
     * A verified success is saved, after which checkLicense stops checking.
     */
    public void onLicenseOk() {
        Log.i("MainMDActivity", "LC OK");
        saveLicenseStatus(true);
    }

    /**
     * A plain failure carries no error text, so the broadcast has no error extra.
     */
    public void onLicenseFail() {
        Log.i("MainMDActivity", "LC FAIL");
        reportLicenseFailure(null);
    }

    /**
     * The error text is the response code, or 998 from a failed bind.
     */
    public void onLicenseError(String error) {
        Log.i("MainMDActivity", "LC ERROR: " + error);
        reportLicenseFailure(error);
    }

    /**
     * Pops the top overlay screen and opens the year view at the date in the calendar fragment at
     * pager position 1.
     */
    public void openCalendarDay(CalendarDate date) {
        ViewPager pager = (CyleViaViewPager) findViewById(IdResources.viewPager);
        ViewPager currentPager = pager == null ? (CyleViaViewPager) findViewById(IdResources.landscapeViewPager) : pager;
        getSupportFragmentManager().popBackStack();
        ((CalendarContainerFragment) ((MainPagerAdapter) currentPager.getAdapter()).getCachedFragment(1)).showYear(date);
    }

    /**
     * Leaving an overlay screen: the keyboard closes, the skin is applied again if themeSetting
     * has a different id from the current skin, and the screen is popped; returning true marks up
     * navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        closeKeyboard();
        Skin theme = themeSetting;
        if (theme != null && theme.getId() != currentSkin.getId()) {
            applySkin();
        }
        getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * Updates the model's counters and reminders, then the badges. The profile icon shows a
     * highlighted +1 for a new profile, the profile count when there are several, else 0. On tabs
     * 0 and 1 the inbox group shows only if the badge counter has items. The inbox icon shows the
     * unread count, capped as 9+ above 9. Group visibility is then reset from the saved tab.
     */
    public void updateToolbarBadges() {
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        getCalendarModel().updateCounters();
        getCalendarModel().updateReminders();
        if (toolbar != null) {
            MenuItem item = toolbar.getMenu().findItem(IdResources.menuProfiles);
            if (item != null) {
                LayerDrawable icon = (LayerDrawable) item.getIcon();
                int profileCount = getCalendarModel().getProfileCount();
                if (new PreferenceStorage(this).hasNewProfile()) {
                    setHighlightedBadge(this, icon, "+1");
                } else if (profileCount > 1) {
                    setBadge(this, icon, String.valueOf(profileCount));
                } else {
                    setBadge(this, icon, "0");
                }
            }
            TabLayout layout = (TabLayout) findViewById(IdResources.tabLayout);
            if (layout != null && (layout.getSelectedTabPosition() == 0 || layout.getSelectedTabPosition() == 1)) {
                if (BadgeCounter.getInstance(this).getCount() > 0) {
                    toolbar.getMenu().setGroupVisible(IdResources.menuGroupInbox, true);
                } else {
                    toolbar.getMenu().setGroupVisible(IdResources.menuGroupInbox, false);
                }
            }
            MenuItem inboxItem = toolbar.getMenu().findItem(IdResources.menuInbox);
            if (inboxItem != null) {
                LayerDrawable icon = (LayerDrawable) inboxItem.getIcon();
                int unread = BadgeCounter.getInstance(this).getUnreadCount();
                if (unread > 9) {
                    setBadge(this, icon, "9+");
                } else {
                    setBadge(this, icon, String.valueOf(unread));
                }
            }
        }
        if (getSavedTab() != 1 && getSavedTab() != 0) {
            setToolbarGroupsVisible(false);
        } else {
            setToolbarGroupsVisible(true);
        }
    }

    /**
     * Applies visible to the toolbar groups, with exceptions: the today and profile groups stay
     * hidden on tabs 0 and 3, the profile group is hidden for a shared profile, and the inbox
     * group shows only when visible and the badge counter has items. The search group follows
     * visible directly.
     */
    public void setToolbarGroupsVisible(boolean visible) {
        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
        TabLayout layout = (TabLayout) findViewById(IdResources.tabLayout);
        if (toolbar != null) {
            if (layout != null && (layout.getSelectedTabPosition() == 3 || layout.getSelectedTabPosition() == 0)) {
                toolbar.getMenu().setGroupVisible(IdResources.menuGroupToday, false);
            } else {
                toolbar.getMenu().setGroupVisible(IdResources.menuGroupToday, visible);
            }
            if (!getCalendarModel().getProfile().isShared()) {
                if (layout != null && (layout.getSelectedTabPosition() == 3 || layout.getSelectedTabPosition() == 0)) {
                    toolbar.getMenu().setGroupVisible(IdResources.menuGroupProfiles, false);
                } else {
                    toolbar.getMenu().setGroupVisible(IdResources.menuGroupProfiles, visible);
                }
            } else {
                toolbar.getMenu().setGroupVisible(IdResources.menuGroupProfiles, false);
            }
            toolbar.getMenu().setGroupVisible(IdResources.menuGroupSearch, visible);
            if (visible) {
                if (BadgeCounter.getInstance(this).getCount() > 0) {
                    toolbar.getMenu().setGroupVisible(IdResources.menuGroupInbox, true);
                } else {
                    toolbar.getMenu().setGroupVisible(IdResources.menuGroupInbox, false);
                }
            } else {
                toolbar.getMenu().setGroupVisible(IdResources.menuGroupInbox, visible);
            }
        }
    }

    /**
     * Replaces the calendar container on tab 1 or the home container on tab 0 and records the
     * change on the back stack; on any other tab nothing happens.
     */
    public void showCalendarFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        TabLayout layout = (TabLayout) findViewById(IdResources.tabLayout);
        if (layout != null) {
            if (layout.getSelectedTabPosition() == 1) {
                transaction.addToBackStack(null);
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.replace(IdResources.calendarContainer, fragment, tag).commit();
            } else if (layout.getSelectedTabPosition() == 0) {
                transaction.addToBackStack(null);
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.replace(IdResources.homeContainer, fragment, tag).commit();
            }
        }
    }

    /**
     * Gate for the assistant chat. Without a login, the login prompt shows. A premium user sees
     * the intro screen until it is marked done, then the chat. Without premium, the subscription
     * is checked on the server first.
     */
    public void openAskAi() {
        PreferenceStorage prefs = new PreferenceStorage(this);
        if (prefs.hasAccountLogin()) {
            if (getCalendarModel().hasPremium()) {
                if (prefs.isAskAiIntroDone()) {
                    showSearchInputDialog();
                } else {
                    openAskAiFeature();
                }
            } else {
                checkSubscriptionAndOpen(PremiumEntryPoint.ASK_AI_CHAT);
            }
        } else {
            showLoginRequired();
        }
    }

    /**
     * Routes results by request code. 1005 (day screen) may show an interstitial and the save
     * banner; 1001, 1002 and 1003 reapply display settings, skin and language; the Ask AI intro
     * result opens the chat or the offer. 1004 (inbox) can select a tab and open purchases. 9101
     * and 9102 rebuild the account screen in the settings pane. Of the rest: 1006 handles the
     * premium account, 12345 stores the Google Fit choice, 9001 in landscape starts a new account
     * screen, 2001 is voice input, and anything else goes to the account screen found by tag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("MainMDActivity", "onActivityResult: [" + requestCode + "|" + resultCode + "]");
        if (requestCode == 1005 && resultCode == RESULT_OK) {
            showInterstitialAfterSave();
            getProfileStore().getAssistant().showBanner("SAVE_RECORD_POPUP");
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            applyDisplaySettings();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            applySkin();
        } else if (requestCode == 1003 && resultCode == RESULT_OK) {
            applyLanguage();
        } else if (requestCode == AskAiFeatureActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            if (getCalendarModel().hasPremium()) {
                openAskAi();
            } else {
                openPremiumOffer();
            }
        } else if (requestCode == 1004 && resultCode == RESULT_OK) {
            if (intent != null) {
                int tabIndex = intent.getIntExtra("tab_index", -1);
                if (tabIndex != -1) {
                    TabLayout layout = getTabLayout();
                    if (layout != null) {
                        layout.getTabAt(tabIndex).select();
                    }
                }
                String navigationLink = intent.getStringExtra("navigationLink");
                // MenuItem2.valueOf throws IllegalArgumentException for a name that is not a
                // constant; only a non-empty link reaches it.
                if (navigationLink != null && !navigationLink.isEmpty() && MenuItem2.valueOf(navigationLink).equals(MenuItem2.PURCHASES)) {
                    openPurchases(3);
                }
            }
        } else if (requestCode != 9102 && requestCode != 9101) {
            // -1 is RESULT_OK.
            if (requestCode == 1006 && resultCode == -1) {
                onPremiumAccountResult();
            } else if (requestCode == 12345) {
                PreferenceStorage prefs = new PreferenceStorage(this);
                if (resultCode == RESULT_OK) {
                    prefs.setGoogleFit(true);
                } else {
                    prefs.setGoogleFit(false);
                }
                clearFragmentStack();
                showTabFragment(new GoogleFitFragment(), "GOOGLE_FIT_TAG");
            } else if (requestCode == 9001 && AppUtils.isLandscape(this)) {
                // In two panes a new account screen takes the sign-in; in one pane the account
                // screen on top takes it (below)
                AccountMainFragment fragment = new AccountMainFragment();
                fragment.setPendingIntent(intent);
                showTabFragment(fragment, "ACCOUNT_MAIN_TAG");
            } else if (requestCode == 2001 && resultCode == RESULT_OK) {
                List results = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
                // The extra holds the recognition candidates and the first one is used; inputField
                // is null if the chat dialog has not been opened.
                if (inputField != null && results.size() > 0) {
                    inputField.setText((CharSequence) results.get(0));
                }
            } else {
                AccountMainFragment fragment = (AccountMainFragment) getSupportFragmentManager().findFragmentByTag("ACCOUNT_MAIN_TAG");
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                }
            }
        } else {
            clearFragmentStack();
            AccountMainFragment fragment = new AccountMainFragment();
            // 9102 with RESULT_OK passes the chosen credential to the new screen as a hint; any
            // other result, and 9101 with any result, marks the screen as returning from login.
            if (resultCode == RESULT_OK && requestCode != 9101) {
                if (resultCode == RESULT_OK && 9102 == requestCode) {
                    fragment.setHintCredential((Credential) intent.getParcelableExtra("com.google.android.gms.credentials.Credential"));
                }
            } else {
                fragment.markReturnedFromLogin();
            }
            showTabFragment(fragment, "ACCOUNT_MAIN_TAG");
        }
    }

    /**
     * Back sends the whole task to the background instead of finishing the activity, and the
     * superclass is not called.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Stores the new locale and reapplies the language; any failure is printed and the change is
     * otherwise ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            getProfileStore().setLocale(configuration.locale);
            applyLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters. The no-title feature (1) and the full-screen flag (1024) must be requested
     * before any content is set, and the window tracker must exist before onStart adds its
     * listener. After the layout, a first run finishes and opens setup; the free edition starts
     * the consent and ads flow; settings are migrated; and the launch intent goes through
     * onNewIntent just like later intents.
     */
    @Override
    public void onCreate(Bundle bundle) {
        if (AppUtils.isFullScreenMode(this)) {
            requestWindowFeature(1);
            getWindow().setFlags(1024, 1024);
        }
        super.onCreate(bundle);
        windowTracker = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(this));
        setupLayout();
        checkFirstRun();
        if (AppEditions.isFree(this)) {
            startLicenseCheckWithConsent();
        }
        migrateSettings();
        onNewIntent(getIntent());
    }

    /**
     * The menu is inflated only in portrait, followed by badges and title; in landscape no items
     * are added but true is still returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!AppUtils.isLandscape(this)) {
            getMenuInflater().inflate(MenuIds.main, menu);
            updateToolbarBadges();
            updateToolbarTitle();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The hardware menu key switches a TabHost, if the layout has one, to tab 4; the key is then
     * passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            TabHost host = (TabHost) findViewById(IdResources.tabHost);
            if (host != null) {
                host.setCurrentTab(4);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An unread-article notification saves and selects tab 3; an ACCOUNT_MAIN action opens the
     * account screen as an overlay. Other intents are ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getAction() != null
                && NotificationAction.NEW_UNREAD_ARTICLE_NOTIFICATION.getAction(this).equals(intent.getAction())) {
            saveCurrentTab(3);
            TabLayout layout = getTabLayout();
            if (layout != null) {
                layout.getTabAt(3).select();
            }
        } else if (intent != null && NotificationAction.ACCOUNT_MAIN.getAction(this).equals(intent.getAction())) {
            showFragment(new AccountMainFragment(), "ACCOUNT_MAIN_TAG");
        }
    }

    /**
     * Profiles opens the profile switch; today scrolls the calendar to today with a toast and a
     * data notification; search opens the search screen; inbox opens the inbox for result 1004.
     * The superclass still sees every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == IdResources.menuProfiles) {
            openProfileSwitch();
        } else if (itemId == IdResources.menuToday) {
            Toast.makeText(this, getString(AppStrings.goToToday), Toast.LENGTH_LONG).show();
            refreshCalendarTab();
            getProfileStore().getRefreshNotifier().notifyDataChanged();
        } else if (itemId == IdResources.menuSearch) {
            startActivity(new Intent(NotificationAction.SEARCH.getAction(this)));
        } else if (itemId == IdResources.menuInbox) {
            startActivityForResult(new Intent(NotificationAction.INBOX_ACTIVITY.getAction(this)), 1004);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregistering throws if the receiver is not registered; that exception is caught.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(lcFailureReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Code 1: a denied result shows a toast and records storage as denied unless that permission
     * is optional. Code 2: granted (0 is PERMISSION_GRANTED) starts the license check, while
     * denied shows an error dialog that finishes the activity on dismissal unless the version name
     * contains beta. Code 101, the notification permission, only clears permissionRequested. Other
     * codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("onRequestPermission", "requestCode: ".concat(String.valueOf(requestCode)));
        if (requestCode != 1) {
            if (requestCode != 2) {
                if (requestCode != 101) {
                    return;
                }
                if (grantResults.length > 0) {
                    int result = grantResults[0];
                }
                permissionRequested = false;
                return;
            }
            if (grantResults.length > 0 && grantResults[0] == 0) {
                startLicenseCheck();
                permissionRequested = false;
            } else {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        String versionName = AppUtils.getVersionName(MainMDActivity.this);
                        permissionRequested = false;
                        if (!versionName.contains("beta")) {
                            finish();
                        }
                    }
                });
                String message = PermissionHelper.getDeniedMessage(2, this);
                builder.setTitle(AppStrings.errorTitle);
                builder.setMessage(message);
                builder.setNeutralButton(getString(AppStrings.closeButton), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setIcon(ColorIds.primaryColor);
                builder.show();
            }
            return;
        }
        if ((grantResults.length <= 0 || grantResults[0] != 0) && !isStoragePermissionOptional()) {
            Toast.makeText(this, PermissionHelper.getDeniedMessage(1, this), Toast.LENGTH_SHORT).show();
            setStoragePermissionDenied(true);
        }
    }

    /**
     * Resume order: lock, rate, sync and purchase checks, then the notification permission. The
     * license-failure receiver is registered before checkLicense runs, so a failure reported from
     * this check is received while resumed. Then come tab content, the foreground flag, toolbar,
     * pending notifications, the two delayed tips, the skin fallback, premium state, the
     * assistant, auto sync and the tab banner.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkLock();
        checkRateDialog();
        checkSync();
        checkPurchases();
        requestNotificationPermission();
        getProfileStore().trackEvent("APP_STARTED");
        IntentFilter filter = new IntentFilter();
        filter.addAction(NotificationAction.LC_FAILURE.getAction(this));
        registerReceiver(lcFailureReceiver, filter);
        checkLicense();
        refreshTabContent();
        getProfileStore().setInForeground(true);
        updateToolbarBadges();
        updateToolbarTitle();
        getProfileStore().checkPendingNotifications();
        schedulePeriodTip();
        scheduleFertilityTip();
        resetUnavailableSkin();
        updatePremiumState();
        getProfileStore().getAssistant().resume();
        syncIfNeeded();
        showTabBanner();
    }

    /**
     * Requests that every overlay and settings-pane entry be popped before the superclass saves
     * the state.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        clearFragmentStack();
        super.onSaveInstanceState(bundle);
    }

    /**
     * Fold updates arrive on the main executor, and only while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        windowTracker.addWindowLayoutInfoListener(this, ContextCompat.getMainExecutor(this), windowCallback);
    }

    /**
     * Removing needs the same windowCallback instance that onStart added.
     */
    @Override
    public void onStop() {
        super.onStop();
        windowTracker.removeWindowLayoutInfoListener(windowCallback);
    }

    /**
     * Syncs the current profile through the assistant only when both sync and auto sync are
     * enabled.
     */
    private void syncIfNeeded() {
        PreferenceStorage prefs = new PreferenceStorage(this);
        if (prefs.isSyncEnabled() && prefs.isAutoSyncEnabled()) {
            getProfileStore().getAssistant().syncProfile(getCalendarModel(), false);
        }
    }

    /**
     * Menopause mode needs a login; with one, the server subscription check decides whether
     * premium is switched on or the feature info dialog shows.
     */
    public void openMenopauseMode() {
        if (new PreferenceStorage(this).hasAccountLogin()) {
            checkSubscriptionAndOpen(PremiumEntryPoint.MENOPAUSE);
        } else {
            showLoginRequired();
        }
    }

    /**
     * Same flow as openMenopauseMode, with the pregnancy info dialog when no subscription is
     * active.
     */
    public void openPregnancyMode() {
        if (new PreferenceStorage(this).hasAccountLogin()) {
            checkSubscriptionAndOpen(PremiumEntryPoint.PREGNANCY);
        } else {
            showLoginRequired();
        }
    }

    /**
     * Replaces the settings pane's content and records it on the back stack, but only while tab 4
     * is selected; on other tabs the fragment is never shown.
     */
    public void showTabFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        TabLayout layout = (TabLayout) findViewById(IdResources.tabLayout);
        if (layout != null && layout.getSelectedTabPosition() == 4) {
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            transaction.replace(IdResources.settingsContainer, fragment, tag).commit();
        }
    }

    /**
     * Special offer dialog, shown at most once per 30 days to a logged-in user while the offer is
     * active. The date is stored before the dialog shows, so the 30 days count from display. Close
     * with the checkbox ticked turns the offer off; the purchases button opens the premium account
     * screen for result 1006. A ShowPremiumOfferException is logged through CrashLogger on every
     * display.
     */
    public void maybeShowPremiumOffer() {
        PreferenceStorage prefs = new PreferenceStorage(this);
        if (!prefs.hasAccountLogin()) {
            return;
        }
        if (!prefs.isSpecialOfferActive()) {
            return;
        }
        Date date = prefs.getLastSpecialOfferDateTime();
        if (date != null && DateUtils.daysBetween(date, new Date()) < 30) {
            return;
        }
        prefs.setLastSpecialOfferDateTime(new Date());
        CrashLogger.logKeyValue("DisplayDate", new Date().toString());
        ViewGroup dialogView = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.premiumOfferDialog, null);
        CheckBox checkBox = (CheckBox) dialogView.findViewById(IdResources.dontShowAgainCheckBox);
        View purchasesButton = (Button) dialogView.findViewById(IdResources.purchasesButton);
        Rect screenRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(screenRect);
        dialogView.setMinimumWidth((int) (screenRect.width() * 0.9F));
        dialogView.setMinimumHeight((int) (screenRect.height() * 0.9F));
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        AppUtils.styleDialog(dialogView, this);
        builder.setView(dialogView);
        builder.setNeutralButton(AppStrings.closeButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    prefs.setSpecialOfferActive(false);
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        purchasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                Intent intent = new Intent(NotificationAction.PREMIUM_ACCOUNT.getAction(MainMDActivity.this));
                startActivityForResult(intent, 1006);
            }
        });
        CrashLogger.logException(new ShowPremiumOfferException());
        alert.show();
    }

    /**
     * Reminder version of the features dialog. It is skipped for RESTRICTED installs, without a
     * login, when the reminder is off, with fewer than 3 cycles, with premium, and within 30 days
     * of the last showing. Example: last shown 29 days ago skips; 30 days ago shows it and stores
     * today.
     */
    public void maybeShowPremiumReminder() {
        if (StatusResolver.getStatusFromResource(this) == DeviceType.RESTRICTED) {
            return;
        }
        PreferenceStorage prefs = new PreferenceStorage(this);
        if (!prefs.hasAccountLogin()) {
            return;
        }
        if (!prefs.isLastReminderActiveAccount()) {
            return;
        }
        if (getCalendarModel().getCycles().size() < 3) {
            return;
        }
        if (getCalendarModel().hasPremium()) {
            return;
        }
        Date date = prefs.getLastReminderAccount();
        if (date != null && DateUtils.daysBetween(date, new Date()) < 30) {
            return;
        }
        prefs.setLastReminderAccount(new Date());
        showPremiumFeaturesDialog(true);
    }

    /**
     * Opens the given day in the calendar fragment at pager position 1, using whichever pager
     * exists.
     */
    @Override
    public void onDayAction(CalendarDate date) {
        ViewPager pager = (CyleViaViewPager) findViewById(IdResources.viewPager);
        ((CalendarContainerFragment) ((MainPagerAdapter) (pager == null ? (CyleViaViewPager) findViewById(IdResources.landscapeViewPager) : pager).getAdapter()).getCachedFragment(1)).showDay(date);
    }

    /** Shows a screen over the main screen (day, reminder and account editors); back closes it. */
    public void showFragment(Fragment fragment, String tag) {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // The screens set their own toolbar as the action bar; back on the main screen, its
            // toolbar (portrait) and menu return.
            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        getSupportFragmentManager().removeOnBackStackChangedListener(this);
                        Toolbar toolbar = (Toolbar) findViewById(IdResources.toolbar);
                        if (toolbar != null) {
                            setSupportActionBar(toolbar);
                            invalidateOptionsMenu();
                        }
                    }
                }
            });
        }
        // The overlay is added on top of the whole content view rather than replacing it, and is
        // put on the back stack under its tag, so back removes it with the given slide animations.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .add(android.R.id.content, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * The weight screen's callbacks reuse the shared update and delete refresh paths, including
     * the interstitial after a save.
     */
    public void onWeightSaved() {
        refreshAfterUpdate();
    }

    public void onWeightDeleted() {
        refreshAfterDelete();
    }

    // Called from a screen's onCreateOptionsMenu (AccountMainFragment.refreshUi): invalidating the
    // menu here re-creates it and calls back without end, so the badges are updated in place.
    public void refreshMenu() {
        updateToolbarBadges();
    }

    public void showAskAi() {
        openAskAi();
    }

    public void onActionButtonClick() {
        openAskAi();
    }

    /**
     * The calendar header's Year switch (it takes the year style first): the year overview opens
     * at the date; a month tapped there takes the calendar back to its weeks (onDayAction).
     */
    public void showDatePicker(CalendarDate date) {
        openCalendarDay(date);
    }

    /** The suggested articles after a save, once the server has answered (MainApplication.onPlacementUpdated). */
    public void resumeAfterConsent() {
        List articles = getProfileStore().getAssistant().getSuggestedArticles("SAVE_RECORD_POPUP");
        PreferenceStorage prefs = new PreferenceStorage(this);
        // Needs at least one article and both suggested-article settings on; at most the first
        // three are shown, copied into a new list. Example: 5 articles show 3, 2 show both.
        if (!articles.isEmpty() && prefs.isSuggestedArticlesActive() && prefs.isSuggestedArticlesPopupActive()) {
            new SuggestedArticleDialog(new ArrayList(articles.subList(0, Math.min(3, articles.size()))), getProfileStore().getAssistant().getSuggestionMessage("SAVE_RECORD_POPUP")).show(getSupportFragmentManager(), "SUGGESTED_ARTICLE_DIALOG");
        }
    }

    /** After the assistant panel changed: the toolbar and the badges follow, the tab stays as it is. */
    public void refreshDisplay() {
        updateToolbarTitle();
        updateToolbarBadges();
        updateProBadge();
    }

    public void openSubscription() {
        openPremiumOffer();
    }

    /**
     * True whenever the model has no premium; the edition is not checked here.
     */
    public boolean isProRequired() {
        return !getCalendarModel().hasPremium();
    }

    public void showSpecialSubOffer() {
        openPremiumOffer();
    }

    public void showResetAccountDialog() {
        showLoginRequired();
    }

    /** The subscription has ended: the premium features are off again. */
    public void showInfoDialog() {
        new MaterialAlertDialogBuilder(this).setMessage(AppStrings.subscriptionEndedMessage)
                .setPositiveButton(AppStrings.okButton, null).show();
    }

    /** Cloud sync failed. */
    public void showErrorDialog(Exception exception) {
        // String.valueOf turns a null exception message into the text null instead of throwing.
        new MaterialAlertDialogBuilder(this).setTitle(AppStrings.errorTitle)
                .setMessage(getString(AppStrings.syncErrorMessage, String.valueOf(exception.getMessage())))
                .setPositiveButton(AppStrings.okButton, null).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
}
