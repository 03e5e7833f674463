/*
 * Exercises the account screens of MainMDActivity, together with the change-password and
 * account-settings activities, under Robolectric against a local account server supplied by a
 * JUnit rule. Each test checks the UI and then what the server store and PreferenceStorage hold.
 * Helpers create and log in native accounts directly through the NetAccountApi singleton, store
 * the session as the login screen does, and open the account fragment through its ACCOUNT_MAIN
 * action. Waiting is done by idling the main looper and polling a condition for up to 500 rounds.
 * A nested ContextWrapper gives a second installation its own prefixed database and preference
 * files, so one test can sync period data between two devices.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.dorsanex.Screens.answer;
import static com.dorsanex.Screens.clickPositive;
import static com.dorsanex.Screens.model;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.cycle.CalendarDate;
import app.cycle.LoginProvider;
import app.cycle.ServerError;
import app.cycle.Settings2;
import app.cycle.SettingsItem2;
import app.cycle2.CalendarModel;
import app.cycle2.DataSyncModule;
import app.cycle2.SettingsHolder;
import app.data.AppDatabase;
import app.data.DatabaseProvider;
import app.data.PreferenceStorage;
import app.data.model.DocumentData;
import app.data.model.NetAccountApi;
import app.data.sqlite.CyleViaDbHelper;
import app.data.sqlite.SqliteDaoFactory;
import app.seltevex.XmlExporter;
import app.ui.AccountMainFragment;
import com.proactiveapp.netaccount.PaaNetAccountServerException;
import server.AccountServerRule;
import source.DataSource;

/**
 * The account screens as a user reaches them (settings → account, or the ACCOUNT_MAIN action),
 * talking to the account-server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The one email every helper signs up with; other addresses appear only where a second account
     * is needed.
     */
    private static final String EMAIL = "ann@mail.test";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same singleton the app's screens use, so direct calls made by the tests and
     * calls made by the UI reach the same server.
     */
    private final NetAccountApi api = NetAccountApi.getInstance();

    /**
     * JUnit applies only public rule fields.
     */
    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Before
    public void setUp() {
        // Before each test the saved settings get a last-sync time of now and an email, and are
        // saved through the model.
        Settings2 settings = model().getSettings();
        settings.setLastSync(new Date());
        settings.setEmail("me@mail.example");
        model().saveSettings(settings, false);
    }

    /**
     * A new storage over the application context each call; tests read the stored login, type and
     * token through it after the screens have written them.
     */
    private PreferenceStorage storage() {
        return new PreferenceStorage(app);
    }

    /** Runs the main looper until the background tasks have answered and the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Idling comes before each check so results posted since the last round are seen; with 20
        // ms sleeps between checks, the fail comes after roughly ten seconds of waiting.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits for the dialog that follows the progress dialog of a request; returns its message. */
    private static String awaitResultDialog(Dialog before) throws InterruptedException {
        // The result is the latest dialog that is neither the one passed in nor a progress dialog.
        // Passing the dialog shown before the click keeps an older result dialog from counting,
        // while null lets any non-progress dialog count.
        await(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // Reads the standard message view that an alert dialog shows its text in.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /**
     * Creates the account on the server and returns a fresh login session; the app itself holds no
     * session after this.
     */
    private String signUpOnServer(String password) throws Exception {
        api.createNativeAccount(app, EMAIL, password);
        return api.loginNativeAccount(app, EMAIL, password);
    }

    /** A user who logged in earlier: the session is stored as the login screen stores it. */
    private String loggedIn() throws Exception {
        String session = signUpOnServer("secret1");
        // The session is stored with the NATIVE provider's string form as the account type.
        storage().setAccount(EMAIL, LoginProvider.NATIVE.toString(), session, "");
        return session;
    }

    /** The account screen from its NotificationAction, as a notification or a screen opens it. */
    private MainMDActivity openAccount() {
        Intent intent = new Intent(NotificationAction.ACCOUNT_MAIN.getAction(app));
        // setup runs create, start and resume; the idle that follows lets the fragment transaction
        // finish, so account(main) can find the fragment.
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static AccountMainFragment account(MainMDActivity main) {
        // Returns null when the account fragment is not on screen, and callers would then fail
        // when they use it.
        return (AccountMainFragment) main.getSupportFragmentManager().findFragmentByTag("ACCOUNT_MAIN_TAG");
    }

    private static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static void type(Fragment fragment, int id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }

    /**
     * A second installation on the account: its own database and preference files; its model is
     * set up as the app's is, so it takes the ANDROID_ID that the secure settings hold as it is built.
     */
    private static class Device extends ContextWrapper implements DatabaseProvider {
        private final String name;
        final CalendarModel model;
        final DataSyncModule sync;

        /**
         * The database provider must be on the config before CalendarModel is constructed from it,
         * and the sync module is built last on top of that model.
         */
        Device(Context base, String name) {
            super(base);
            this.name = name;
            SettingsHolder config = new SettingsHolder();
            config.setDatabaseProvider(this);
            config.setScheduler(new DataSource(this));
            config.setDeviceIdSettingName(Settings.Secure.ANDROID_ID);
            model = new CalendarModel(config);
            sync = new DataSyncModule(model, this);
        }

        @Override
        public AppDatabase getReadDatabase() {
            // Each call opens a new helper and writable database under this device's prefixed
            // path; the write side returns the same kind of object.
            return new SqliteDaoFactory(new CyleViaDbHelper(this).getWritableDatabase());
        }

        @Override
        public AppDatabase getWriteDatabase() {
            return getReadDatabase();
        }

        @Override
        public SharedPreferences getSharedPreferences(String file, int mode) {
            // Prefixing keeps this device's preferences apart from the app's, so a file "x"
            // becomes "tablet_x" for a device named "tablet".
            return super.getSharedPreferences(name + "_" + file, mode);
        }

        @Override
        public File getDatabasePath(String file) {
            // Database files are kept apart in the same way, through their prefixed names.
            return super.getDatabasePath(name + "_" + file);
        }

        /** Signs in and turns cloud sync on, as the account screen does. */
        void signIn(String email, String password) throws Exception {
            // Logs in through the API rather than the UI, stores the session under the "NATIVE"
            // type, then turns cloud sync on in this device's own model.
            String session = NetAccountApi.getInstance().loginNativeAccount(this, email, password);
            new PreferenceStorage(this).setAccount(email, "NATIVE", session, "");
            Settings2 settings = model.getSettings();
            settings.setCloudSync(true);
            model.saveSettings(settings, false);
        }
    }

    private static boolean signedInLayoutShown(MainMDActivity main) {
        // Both conditions must hold: the account layout is visible and the sign-in layout is gone.
        return view(account(main), IdResources.account_layout).getVisibility() == View.VISIBLE
                && view(account(main), IdResources.sign_in_layout).getVisibility() == View.GONE;
    }

    @Test
    public void registerCreatesTheAccountAndAnExistingEmailGetsItsMessage() throws Exception {
        MainMDActivity main = openAccount();
        view(account(main), IdResources.register_button).performClick();
        // Idling runs the transaction that shows the register fragment, so it can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment register = main.getSupportFragmentManager().findFragmentByTag("ACCOUNT_REGISTER_TAG");
        type(register, IdResources.email_edit, EMAIL);
        type(register, IdResources.password_edit, "secret1");
        type(register, IdResources.confirm_password_edit, "secret1");
        view(register, IdResources.buttonCreateAccount).performClick();
        // The dialog is awaited only to know the request has finished; the server store and a
        // direct login then confirm the account.
        awaitResultDialog(ShadowDialog.getLatestDialog());
        assertNotNull(server.getStore().getAccount(EMAIL));
        assertNotNull(api.loginNativeAccount(app, EMAIL, "secret1"));

        // The fields still hold the same email, which now exists, so the result must be the
        // emailAlreadyExists text.
        view(register, IdResources.buttonCreateAccount).performClick();
        assertEquals(app.getString(AppStrings.emailAlreadyExists), awaitResultDialog(ShadowDialog.getLatestDialog()));

        type(register, IdResources.email_edit, "bob@mail.test");
        type(register, IdResources.password_edit, "123");
        type(register, IdResources.confirm_password_edit, "123");
        view(register, IdResources.buttonCreateAccount).performClick();
        // With the too-short password, the passwordNotSecure text shows and no account is stored
        // for that email.
        assertEquals(app.getString(AppStrings.passwordNotSecure), awaitResultDialog(ShadowDialog.getLatestDialog()));
        assertNull(server.getStore().getAccount("bob@mail.test"));

        // left while the request runs: the account is still made, and the late answer is dropped
        ActivityController<MainMDActivity> left = Robolectric.buildActivity(MainMDActivity.class,
                new Intent(NotificationAction.ACCOUNT_MAIN.getAction(app))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        view(account(left.get()), IdResources.register_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        register = left.get().getSupportFragmentManager().findFragmentByTag("ACCOUNT_REGISTER_TAG");
        type(register, IdResources.email_edit, "cy@mail.test");
        type(register, IdResources.password_edit, "secret1");
        type(register, IdResources.confirm_password_edit, "secret1");
        view(register, IdResources.buttonCreateAccount).performClick();
        // This loop polls the server store without idling the main looper, so the request's answer
        // stays queued and is never shown before the screen goes away.
        for (int i = 0; i < 500 && server.getStore().getAccount("cy@mail.test") == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(server.getStore().getAccount("cy@mail.test"));
        // The pause lets the answer reach the main queue; destroy and the idle after it then
        // deliver the answer to a destroyed screen, and the test passes if nothing throws.
        Thread.sleep(200);
        left.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginFromSettingsStaysLoggedInUntilLogout() throws Exception {
        // The account exists on the server, but the app holds no session for it yet.
        signUpOnServer("secret1");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, launcher).setup().get();
        // Reaches the account screen as the settings list does, not through the ACCOUNT_MAIN
        // action.
        main.accept(SettingsItem2.ACCOUNT);
        shadowOf(Looper.getMainLooper()).idle();
        type(account(main), IdResources.email_edit, EMAIL);
        type(account(main), IdResources.password_edit, "secret1");
        view(account(main), IdResources.login_button).performClick();
        // Login runs in the background, so this waits until the stored login equals EMAIL.
        await(() -> EMAIL.equals(storage().getAccountLogin()));
        assertEquals(app.getString(AppStrings.signed_in), ShadowToast.getTextOfLatestToast());
        assertTrue(signedInLayoutShown(main));
        assertTrue(signOutShown(main));
        // The token is kept so it can be checked later that sign-out ended it on the server.
        String session = storage().getAccountToken();

        // A new activity still shows the signed-in layout, so that state comes from what was
        // stored, not from the first screen.
        MainMDActivity again = openAccount();
        assertTrue(signedInLayoutShown(again));

        shadowOf(again).clickMenuItem(IdResources.menu_sign_out);
        // The confirmation appears only when cloud sync is on, so the positive button is clicked
        // only then.
        if (((SwitchCompat) view(account(again), IdResources.cloud_switch)).isChecked()) {
            clickPositive(); // sign-out turns cloud sync off: it asks first
        }
        // This is checked without waiting, so sign-out must clear the stored login right away.
        assertEquals("", storage().getAccountLogin());
        MainMDActivity reopened = openAccount();
        assertFalse(signedInLayoutShown(reopened));
        assertFalse(signOutShown(reopened));
        // After sign-out the account must still exist on the server and the old session must be
        // rejected.
        await(() -> server.getStore().getAccount(EMAIL) != null && sessionEnded(session));
    }

    private static boolean signOutShown(MainMDActivity main) {
        Toolbar toolbar = (Toolbar) view(account(main), IdResources.toolbar);
        return toolbar.getMenu().findItem(IdResources.menu_sign_out).isVisible();
    }

    /**
     * A session-bound call succeeding means the session is alive. A server error whose message
     * starts with INVALID_SESSION_ID means it has ended. Any other failure counts as not ended, so
     * await keeps polling.
     */
    private boolean sessionEnded(String session) {
        try {
            api.getMailingSubscriptionStatus(app, session);
            return false;
        } catch (PaaNetAccountServerException e) {
            return e.getMessage().startsWith("INVALID_SESSION_ID");
        } catch (Exception e) {
            return false;
        }
    }

    /** Settings tab → Account, where the sign-in results come back (MainMDActivity.showTabFragment). */
    private MainMDActivity accountFromSettingsTab() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, launcher).setup().get();
        ((TabLayout) main.findViewById(IdResources.tabLayout)).getTabAt(4).select();
        main.accept(SettingsItem2.ACCOUNT);
        shadowOf(Looper.getMainLooper()).idle();
        // From here on, Robolectric makes startActivity throw when no activity resolves the
        // intent.
        shadowOf(app).checkActivities(true);
        return main;
    }

    @Test
    public void googleSignInTakesTheDeviceGoogleAccount() throws Exception {
        // Registers a device account of type "com.google" with the shadow account manager.
        shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
        MainMDActivity main = accountFromSettingsTab();
        view(account(main), IdResources.google_sign_in_button).performClick();
        answer(main);

        await(() -> EMAIL.equals(storage().getAccountLogin()));
        assertEquals(LoginProvider.GOOGLE.toString(), storage().getAccountType());
        // The stored token is accepted by the server, so a live session was stored.
        assertFalse(sessionEnded(storage().getAccountToken()));
    }

    @Test
    public void facebookSignInTakesTheDeviceFacebookAccountAgain() throws Exception {
        // Signed in with Facebook before: the account exists on the server with an older token.
        api.createFacebookAccount(app, EMAIL, "earlier-token");
        // Registers a device account of the matching type for the same email.
        shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.facebook.auth.login"));
        MainMDActivity main = accountFromSettingsTab();
        view(account(main), IdResources.facebook_button).performClick();
        answer(main);

        await(() -> EMAIL.equals(storage().getAccountLogin()));
        assertEquals(LoginProvider.FACEBOOK.toString(), storage().getAccountType());
        assertFalse(sessionEnded(storage().getAccountToken()));
    }

    @Test
    public void withoutDeviceAccountsGoogleAndFacebookSignInLeaveTheUserSignedOut() throws Exception {
        MainMDActivity main = accountFromSettingsTab();
        view(account(main), IdResources.google_sign_in_button).performClick();
        answer(main);
        view(account(main), IdResources.facebook_button).performClick();
        answer(main);

        // No login is stored and the sign-in layout stays visible after both attempts.
        assertEquals("", storage().getAccountLogin());
        assertEquals(View.VISIBLE, view(account(main), IdResources.sign_in_layout).getVisibility());
    }

    @Test
    public void forgottenPasswordMailsAReset() throws Exception {
        signUpOnServer("secret1");
        MainMDActivity main = openAccount();
        view(account(main), IdResources.forgot_password_button).performClick();
        // Idling shows the forgot-password fragment before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment forgot = main.getSupportFragmentManager().findFragmentByTag("ACCOUNT_FORGOT_PASSWORD_TAG");
        type(forgot, IdResources.resetEmailEdit, EMAIL);
        view(forgot, IdResources.resetButton).performClick();

        assertEquals(app.getString(AppStrings.passwordResetMessage), awaitResultDialog(ShadowDialog.getLatestDialog()));
        List<String[]> mails = server.getStore().getOutbox();
        // The newest outbox entry's first element must be the account's email.
        assertEquals(EMAIL, mails.get(mails.size() - 1)[0]);
    }

    @Test
    public void changePasswordKeepsTheSession() throws Exception {
        String session = loggedIn();
        MainMDActivity main = openAccount();
        shadowOf(main).clickMenuItem(IdResources.menu_change_password);
        // The menu item starts a separate activity; its recorded intent is replayed into a real
        // build of that activity.
        Intent started = shadowOf(main).getNextStartedActivity();
        AccountChangePasswordActivity change = Robolectric.buildActivity(AccountChangePasswordActivity.class, started).setup().get();

        ((EditText) change.findViewById(IdResources.new_password)).setText("secret2");
        ((EditText) change.findViewById(IdResources.confirm_new_password)).setText("other");
        change.findViewById(IdResources.change_password_button).performClick();
        // The mismatch is reported after a single idle, without waiting for any server round trip.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(AppStrings.passwords_do_not_match),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        ((EditText) change.findViewById(IdResources.confirm_new_password)).setText("secret2");
        change.findViewById(IdResources.change_password_button).performClick();
        // The activity finishing marks the change as done.
        await(change::isFinishing);
        // The stored token is unchanged and still valid, and the new password logs in.
        assertEquals(session, storage().getAccountToken());
        assertFalse(sessionEnded(session));
        assertNotNull(api.loginNativeAccount(app, EMAIL, "secret2"));
    }

    @Test
    public void mailingSwitchIsSavedOnTheServer() throws Exception {
        String session = loggedIn();
        MainMDActivity main = openAccount();
        shadowOf(main).clickMenuItem(IdResources.menu_account_settings);
        Intent started = shadowOf(main).getNextStartedActivity();
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class, started).setup().get();
        SwitchCompat mailing = settings.findViewById(IdResources.mailing_switch);
        // Waits until the switch shows the subscribed state loaded for this account, so the user's
        // change comes after that state.
        await(mailing::isChecked);
        mailing.setChecked(false);
        // Navigating up saves the switch and finishes; the server then reports the mailing as off.
        settings.onSupportNavigateUp();
        await(settings::isFinishing);
        assertFalse(api.getMailingSubscriptionStatus(app, session));
    }

    @Test
    public void deleteAccountRemovesItAndSignsOut() throws Exception {
        loggedIn();
        MainMDActivity main = openAccount();
        shadowOf(main).clickMenuItem(IdResources.menu_delete_account);
        // The delete item opens a dialog, awaited here as the result dialog, and the positive
        // button confirms it.
        awaitResultDialog(ShadowDialog.getLatestDialog());
        clickPositive();
        // Deletion runs in the background, so this waits until the stored login is empty.
        await(() -> storage().getAccountLogin().isEmpty());
        assertEquals(app.getString(AppStrings.account_deleted), ShadowToast.getTextOfLatestToast());
        assertNull(server.getStore().getAccount(EMAIL));
    }

    /** Taps the first dataset, which opens its menu, and picks the item with this label. */
    private void choose(ListView list, int label) {
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the first row opens an alert dialog whose list holds the dataset actions.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by their text against the label string, and every matching item is
            // clicked.
            if (items.getAdapter().getItem(i).toString().equals(app.getString(label))) {
                items.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverDatasetsAreListedRestoredAndDeleted() throws Exception {
        String session = loggedIn();
        model().updateProfileName(model().getProfileId(), "Backed up", false);
        // The backup holds the profile name "Backed up"; the local rename right after makes a
        // restore visible in the name.
        api.createManualBackup(app, session, XmlExporter.exportCyleVia(model().getProfiles()));
        model().updateProfileName(model().getProfileId(), "Changed", false);

        MainMDActivity main = openAccount();
        ListView list = (ListView) view(account(main), IdResources.dataset_list);
        // The dataset list loads from the server after the screen opens, so this waits for its
        // single entry.
        await(() -> list.getAdapter().getCount() == 1);

        choose(list, AppStrings.restore);
        clickPositive();
        await(() -> app.getString(AppStrings.data_restored).equals(ShadowToast.getTextOfLatestToast()));
        // The restore replaces local data: one profile remains, and it carries the backed-up name.
        assertEquals(1, model().getProfiles().size());
        assertEquals("Backed up", model().getProfile().getProfileName());

        choose(list, AppStrings.delete);
        clickPositive();
        // After the delete the list empties, and the server lists no backups for the session.
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals(app.getString(AppStrings.dataset_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(api.listBackups(app, session, false).isEmpty());
    }

    @Test
    public void cloudSyncSwitchedOnCarriesPeriodsBothWaysBetweenTwoDevices() throws Exception {
        // each device has its own ANDROID_ID: this one's app starts again with it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
        ((MainApplication) app).onCreate();
        // This login happens after the app has restarted with the new device id.
        String session = loggedIn();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainMDActivity> started = Robolectric.buildActivity(MainMDActivity.class, launcher).setup();
        MainMDActivity main = started.get();
        main.accept(SettingsItem2.ACCOUNT);
        shadowOf(Looper.getMainLooper()).idle();
        SwitchCompat cloud = (SwitchCompat) view(account(main), IdResources.cloud_switch);
        assertFalse(cloud.isChecked());
        cloud.performClick();
        clickPositive();
        // Waits until no progress dialog is still showing, meaning the switch-on work has
        // finished.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        // the account's cloud document exists now (so sharing finds it) and cloud sync stays on
        api.checkDocument(app, session, "W");
        api.createNativeAccount(app, "bob@mail.test", "secret2");
        // A second account is created, and the document "W" is shared with it.
        api.shareDocument(app, session, "W", "bob@mail.test", "Ann");

        // a period saved as the day panel saves it goes up with the main screen's sync on resume
        CalendarDate first = CalendarDate.today().plusDays(-30);
        // The period is added through addPeriodStartRecord, and the cache is then invalidated
        // before the screen resumes.
        model().addPeriodStartRecord(first);
        ((MainApplication) app).getRefresher().invalidateCache();
        // Pausing and resuming the main screen triggers its sync; an empty pending list means the
        // period went up.
        started.pause().resume();
        await(() -> model().getPendingSyncs().isEmpty());
        assertTrue(model().getSettings().getCloudSync());
        assertTrue(cloud.isChecked());

        // a second device on the account takes it, and its own period comes back
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet-1");
        // The tablet is built after ANDROID_ID changes, so its model takes "tablet-1" rather than
        // the phone's id.
        Device tablet = new Device(app, "tablet");
        tablet.signIn(EMAIL, "secret1");
        // The tablet's first sync must succeed and bring down the phone's period.
        assertTrue(tablet.sync.trySync());
        assertTrue(tablet.model.isPeriodStart(first));
        CalendarDate second = CalendarDate.today().plusDays(-2);
        tablet.model.addPeriodStart(second);
        tablet.sync.trySync();
        assertTrue(tablet.model.getPendingSyncs().isEmpty());
        ((MainApplication) app).getSyncManager().trySync();
        assertTrue(model().isPeriodStart(second));
        assertTrue(model().getSettings().getCloudSync());

        // switched off and on again with the account's document there: no local-only question, sync stays on
        cloud.performClick();
        // Switching off and then on again, each time confirmed, must end with no dialog still
        // showing.
        clickPositive();
        cloud.performClick();
        clickPositive();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void localOnlySwitchDoesWhatItsTextsSay() throws Exception {
        String session = loggedIn();
        MainMDActivity main = openAccount();
        SwitchCompat local = (SwitchCompat) view(account(main), IdResources.local_switch);
        SwitchCompat cloud = (SwitchCompat) view(account(main), IdResources.cloud_switch);
        // The switch's own text is the local_only string.
        assertEquals(app.getString(AppStrings.local_only), local.getText().toString());

        // on: the account keeps a copy of this device's data, and cloud sync is off
        local.performClick();
        // Turning local-only on hides the cloud switch; the server then holds one document under
        // "W", and cloud sync is off.
        await(() -> cloud.getVisibility() == View.GONE);
        assertEquals(1, ((List) api.pullAllDocuments(app, session, "W").get("documents")).size());
        assertFalse(model().getSettings().getCloudSync());

        // off: the account's data is replaced by this device's, and cloud sync starts
        model().updateProfileName(model().getProfileId(), "Phone", false);
        local.performClick();
        // Turning local-only off asks first, using the continue_confirmation text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(AppStrings.continue_confirmation), message.getText().toString());
        clickPositive();
        // Waits until the cloud switch is visible and on and no progress dialog is showing; the
        // server document then contains the renamed profile.
        await(() -> cloud.getVisibility() == View.VISIBLE && cloud.isChecked()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        List documents = (List) api.pullAllDocuments(app, session, "W").get("documents");
        assertTrue(((DocumentData) documents.get(0)).getData().contains("Phone"));
        assertTrue(model().getSettings().getCloudSync());
    }

    /** Local-only turned off with no cloud document on the account yet: the phone's data goes up. */
    @Test
    public void localOnlyOffWithoutCloudDocumentUploadsThePhonesData() throws Exception {
        String session = loggedIn();
        Settings2 settings = model().getSettings();
        // The starting state is local-only on and cloud sync off, with a recognisable profile name
        // on the phone.
        settings.setLocalOnly(true);
        settings.setCloudSync(false);
        model().saveSettings(settings, false);
        model().updateProfileName(model().getProfileId(), "Phone", false);
        MainMDActivity main = openAccount();
        SwitchCompat local = (SwitchCompat) view(account(main), IdResources.local_switch);
        SwitchCompat cloud = (SwitchCompat) view(account(main), IdResources.cloud_switch);

        local.performClick();
        clickPositive();
        await(() -> cloud.getVisibility() == View.VISIBLE && cloud.isChecked()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        // Exactly one document is on the server, and it carries the phone's data.
        List documents = (List) api.pullAllDocuments(app, session, "W").get("documents");
        assertEquals(1, documents.size());
        assertTrue(((DocumentData) documents.get(0)).getData().contains("Phone"));
    }

    @Test
    public void theHelpPointsToTheAccountToKeepTheData() {
        MainMDActivity main = openAccount();
        shadowOf(main).clickMenuItem(IdResources.menu_help);
        // Idling shows the help fragment before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment help = main.getSupportFragmentManager().findFragmentByTag("ACCOUNT_HELP_TAG");
        String hint = ((TextView) view(help, IdResources.backupRestoreText)).getText().toString();
        // The hint text must mention "account" and must not mention "settings".
        assertTrue(hint, hint.contains("account") && !hint.contains("settings"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        signUpOnServer("secret1");
        MainMDActivity main = openAccount();
        type(account(main), IdResources.email_edit, EMAIL);
        type(account(main), IdResources.password_edit, "wrong");
        view(account(main), IdResources.login_button).performClick();

        // The dialog shows the server error's message, and no login is stored.
        assertEquals(ServerError.getMessage(app, "INCORRECT_EMAIL_OR_PASSWORD"), awaitResultDialog(ShadowDialog.getLatestDialog()));
        assertEquals("", storage().getAccountLogin());
    }

    @Test
    public void expiredSessionSignsOutAfterTheNotice() throws Exception {
        loggedIn();
        // A 1 ms session lifetime followed by a 5 ms sleep lets the stored session expire before
        // the screen opens.
        server.getStore().setSessionLifetimeMs(1);
        Thread.sleep(5);
        MainMDActivity main = openAccount();

        // the dataset list loads as the screen opens: its answer may have come already
        assertEquals(ServerError.getAuthMessage(app, "INVALID_SESSION_ID"), awaitResultDialog(null));
        // Confirming the notice clears the stored login and brings back the sign-in layout.
        clickPositive();
        assertEquals("", storage().getAccountLogin());
        assertEquals(View.VISIBLE, view(account(main), IdResources.sign_in_layout).getVisibility());
    }
}
