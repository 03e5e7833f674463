/*
 * Runs the premium area through the real screens under Robolectric. It uses the account server
 * rule, the billing client, which stays unpaid until markPurchasePaidForTest, and a bound
 * licensing service. Most tests call logIn first, and then subscribe when they need premium,
 * because subscribe reads the session that logIn stores. Background work is waited for by
 * alternating real sleeps with main-looper time in waitFor and idle. started and dialogWith pick
 * out the screen intent or dialog a test expects. Subclasses of the main activity and application
 * override getResources through asEdition, so the edition string reads PRO or LITE.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dorsanex.Screens.model;
import static com.dorsanex.Screens.pastFirstRun;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.vending.licensing.LicensingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import app.cycle.CalendarDate;
import app.cycle.MemberLevel;
import app.cycle.SettingsItem2;
import app.data.PreferenceStorage;
import app.data.model.NetAccountApi;
import app.ui.InfoFragment;
import server.AccountServerRule;
import server.WebServer;
import valvabex.AdManager;
import valvabex.AdSetting;

/**
 * The premium area through the real program: the premium account screen with the billing
 * stand-in (unpaid unless a test marks a purchase paid) and the account-server stand-in, the
 * premium gates of the main screen, Buy Pro, and the Pro licence check against the licensing
 * stand-in, which always refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumScreensTest {

    static {
        // Set in the static initializer, so the property is in place before Robolectric builds any
        // activity in this class.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NetAccountApi api = NetAccountApi.getInstance();

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    /**
     * Null until logIn runs. subscribe and the server status checks pass it as the account's
     * session.
     */
    private String session;

    @Before
    public void setUp() {
        // Clearing billing state before and after each test keeps a purchase marked paid in one
        // test from reaching another.
        BillingClient.resetForTest();
    }

    @After
    public void tearDown() {
        BillingClient.resetForTest();
    }

    /** A user past first run, signed in to the account server. */
    private void logIn() throws Exception {
        pastFirstRun();
        // Creates the account first, then logs in to get the session token that every later server
        // call uses.
        api.createNativeAccount(app, "ann@mail.test", "secret1");
        session = api.loginNativeAccount(app, "ann@mail.test", "secret1");
        // Storing the account in preferences is what makes the app treat the user as signed in.
        new PreferenceStorage(app).setAccount("ann@mail.test", "NATIVE", session, "Ann");
    }

    /** The account subscribed on the server with a purchase the store was paid for. */
    private void subscribe() throws Exception {
        // The store side is marked paid first. Its order id and purchase token are then sent to
        // the server, so both sides agree on the subscription.
        Purchase paid = BillingClient.markPurchasePaidForTest("intelligent_assistant_monthly", BillingClient.ProductType.SUBS);
        api.subscribe(app, session, "intelligent_assistant_monthly", paid.getOrderId(), app.getPackageName(),
                System.currentTimeMillis(), "1", paid.getPurchaseToken());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times. Each round sleeps 50 ms of real time for background threads and
        // advances the main looper 50 ms, so the wait is at most about 5 s. It never fails by
        // itself, which leaves the caller's assertions to catch a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One more step runs work that the finished condition posted to the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void idle() throws InterruptedException {
        // Ten rounds of 50 ms looper time and 50 ms sleep, then everything already due, give
        // background replies time to arrive and be handled.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainMDActivity startMain() throws InterruptedException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, launcher).setup().get();
        idle();
        // Empties the started-activity queue, so that later started() calls see only screens the
        // test itself caused.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the start's own screens are not the ones under test
        }
        return main;
    }

    /** The next screen started by action, skipping others. */
    private static Intent started(Activity activity, NotificationAction action) {
        Intent intent;
        // Each call takes intents off the queue, including ones it skips. It returns null when
        // none match, so a second call for the same action finds nothing.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (action.getAction(activity).equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static Dialog dialogWith(int viewId) {
        // Looks only at the latest dialog. It counts only while that dialog is showing and
        // contains the given view, which tells the different dialogs apart.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
    }

    /** The premium account screen as settings opens it for a signed-in user, its products listed. */
    private PremiumAccountActivity openPremiumAccount() throws Exception {
        MainMDActivity main = startMain();
        main.accept(SettingsItem2.PREMIUM_ACCOUNT);
        Intent intent = started(main, NotificationAction.PREMIUM_ACCOUNT);
        assertNotNull(intent);
        PremiumAccountActivity screen = Robolectric.buildActivity(PremiumAccountActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(IdResources.product_list);
        // Waits until products have loaded and at least one row is bound, because the buttons are
        // read from child views.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        assertTrue(list.getAdapter().getItemCount() > 0);
        assertTrue(list.getChildCount() > 0);
        return screen;
    }

    @Test
    public void anUnpaidPurchaseLeavesPremiumOff() throws Exception {
        logIn();
        PremiumAccountActivity screen = openPremiumAccount();
        RecyclerView list = screen.findViewById(IdResources.product_list);
        // The first product's button shows a price, checked here for a dollar sign.
        TextView buy = list.getChildAt(0).findViewById(IdResources.product_button);
        assertTrue(buy.getText().toString().contains("$"));

        // With the purchase left unpaid, the screen stays open and premium stays off both in the
        // model and on the server.
        buy.performClick();
        idle();

        assertFalse(screen.isFinishing());
        assertFalse(model().hasPremium());
        assertFalse(api.getSubscriptionStatus(app, session).isValid());
    }

    @Test
    public void aPaidPurchaseIsAcknowledgedSentToTheServerAndTurnsPremiumOn() throws Exception {
        logIn();
        PremiumAccountActivity screen = openPremiumAccount();

        // Marking the purchase paid while the screen is open lets the screen acknowledge it, send
        // it to the server and finish.
        Purchase purchase = BillingClient.markPurchasePaidForTest("cylevia_premium", BillingClient.ProductType.INAPP);
        waitFor(() -> screen.isFinishing());

        assertTrue(purchase.isAcknowledged());
        assertTrue(api.getSubscriptionStatus(app, session).isPremium());
        assertTrue(model().hasPremium());
        // A paid premium product raises the profile's member level to PLUS.
        assertEquals(MemberLevel.PLUS, model().getProfile().getMemberLevel());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSubscribedAccountIsSentToTheStoreToManageItAndGetsNoProducts() throws Exception {
        logIn();
        subscribe();
        // The screen is built straight from its action. For an account already subscribed, it
        // shows a dialog offering to manage the subscription.
        PremiumAccountActivity screen = Robolectric.buildActivity(PremiumAccountActivity.class,
                new Intent(NotificationAction.PREMIUM_ACCOUNT.getAction(app))).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        AlertDialog manage = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts a VIEW intent on the store's subscriptions page for this
        // package. No products are listed, and the premium container stays visible.
        manage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("subscriptions?package=" + app.getPackageName()));
        assertEquals(0, ((RecyclerView) screen.findViewById(IdResources.product_list)).getAdapter().getItemCount());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(IdResources.premium_container).getVisibility());
    }

    @Test
    public void theAssistantWizardSavesItsAnswersAndRestoresAnEarlierSubscription() throws Exception {
        logIn();
        // a subscription bought earlier on the store account, never sent to the server
        BillingClient.markPurchasePaidForTest("intelligent_assistant_monthly", BillingClient.ProductType.SUBS);
        SubscriptionViewActivity wizard = Robolectric.buildActivity(SubscriptionViewActivity.class,
                new Intent(NotificationAction.SUBSCRIPTION_VIEW.getAction(app))).setup().get();
        // Leaving the welcome step shows the parameter step with the height and weight buttons.
        wizard.findViewById(IdResources.welcome_next_button).performClick();

        wizard.findViewById(IdResources.height_button).performClick();
        Intent heightRequest = started(wizard, NotificationAction.HEIGHT);
        HeightActivity heightScreen = Robolectric.buildActivity(HeightActivity.class, new Intent(heightRequest)).setup().get();
        ((com.proactiveapp.decimalpicker.DecimalPicker) heightScreen.findViewById(IdResources.mainPicker)).setValue(168);
        shadowOf(heightScreen).clickMenuItem(IdResources.save_and_continue);
        // The height result is passed as RESULT_OK with the height screen's intent, which carries
        // the 168 picked above.
        shadowOf(wizard).receiveResult(heightRequest, Activity.RESULT_OK, shadowOf(heightScreen).getResultIntent());
        wizard.findViewById(IdResources.weight_button).performClick();
        Intent weightRequest = started(wizard, NotificationAction.WEIGHT);
        SettingsHostActivity weightScreen = Robolectric.buildActivity(SettingsHostActivity.class, new Intent(weightRequest)).setup().get();
        // Runs pending main-looper work before saving.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(weightScreen).clickMenuItem(IdResources.action_save);
        assertTrue(weightScreen.isFinishing());
        shadowOf(wizard).receiveResult(weightRequest, shadowOf(weightScreen).getResultCode(), shadowOf(weightScreen).getResultIntent());
        // Saving the weight screen stores a weight for today in the model.
        assertTrue(model().hasWeight(CalendarDate.today()));
        ((android.widget.Switch) wizard.findViewById(IdResources.share_data_switch)).setChecked(true);
        // Next saves the height, 168, and the checked share switch, stored as 1, into the profile.
        // The products step comes up after it.
        wizard.findViewById(IdResources.params_next_button).performClick();
        assertEquals(168f, model().getUserProfile().getUserHeight(), 0.01f);
        assertEquals(1, model().getUserProfile().getShareData());

        RecyclerView products = wizard.findViewById(IdResources.products_recycler_view);
        waitFor(() -> products.getChildCount() > 0);
        assertTrue(products.getChildCount() > 0);
        // Restore finds the earlier paid subscription, registers it on the server and finishes the
        // wizard with premium on.
        wizard.findViewById(IdResources.restore_purchase_link).performClick();
        waitFor(() -> wizard.isFinishing());
        assertTrue(api.getSubscriptionStatus(app, session).isPremium());
        assertTrue(model().hasPremium());
    }

    @Test
    public void withoutASubscriptionTheGatesOpenTheOffer() throws Exception {
        logIn();
        MainMDActivity main = startMain();

        // Without premium, the pregnancy gate shows its info dialog. Its positive button starts
        // SUBSCRIPTION_VIEW with step extra 1.
        main.openPregnancyMode();
        waitFor(() -> dialogWith(IdResources.pregnancyInfoText) != null);
        AlertDialog pregnancy = (AlertDialog) dialogWith(IdResources.pregnancyInfoText);
        assertNotNull(pregnancy);
        pregnancy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent offer = started(main, NotificationAction.SUBSCRIPTION_VIEW);
        assertNotNull(offer);
        assertEquals(1, offer.getIntExtra("step", 0));

        main.openMenopauseMode();
        waitFor(() -> dialogWith(IdResources.menopauseInfoText) != null);
        assertNotNull(dialogWith(IdResources.menopauseInfoText));

        // the assistant: its introduction, then, still without premium, the offer
        main.openAskAi();
        Intent[] intro = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, because started()
        // consumes it.
        waitFor(() -> (intro[0] = started(main, NotificationAction.ASK_AI_FEATURE)) != null);
        assertNotNull(intro[0]);
        // Handing back the introduction's result as RESULT_OK moves the gate on to the offer,
        // since premium is still off.
        main.onActivityResult(AskAiFeatureActivity.REQUEST_CODE, Activity.RESULT_OK, null);
        assertNotNull(started(main, NotificationAction.SUBSCRIPTION_VIEW));
        assertFalse(model().hasPremium());
    }

    @Test
    public void withASubscriptionTheGatesOpenTheFeature() throws Exception {
        logIn();
        subscribe();
        // With the introduction marked done, the assistant opens its chat dialog directly instead
        // of the introduction screen.
        new PreferenceStorage(app).setAskAiIntroDone(true);
        MainMDActivity main = startMain();

        main.openAskAi();
        waitFor(() -> dialogWith(IdResources.chatInput) != null);
        assertNotNull(dialogWith(IdResources.chatInput));
        assertTrue(model().hasPremium());
        assertNull(started(main, NotificationAction.SUBSCRIPTION_VIEW));

        // The chat is dismissed so that dialogWith, which reads only the latest dialog, can tell
        // whether a menopause info dialog appears.
        ShadowDialog.getLatestDialog().dismiss();
        main.openMenopauseMode();
        idle();
        // With premium, neither the menopause info dialog nor the offer appears.
        assertNull(dialogWith(IdResources.menopauseInfoText));
        assertNull(started(main, NotificationAction.SUBSCRIPTION_VIEW));
    }

    @Test
    public void theChatLeftOpenShowsTheAssistantsOpeningAnswer() throws Exception {
        WebServer web = WebServer.start(0);
        // Requests that WebServer::knows accepts go to the started web server's handler instead of
        // the account server rule.
        server.join(WebServer::knows, web.handler());
        logIn();
        subscribe();
        new PreferenceStorage(app).setAskAiIntroDone(true);
        MainMDActivity main = startMain();

        main.openAskAi();
        waitFor(() -> dialogWith(IdResources.chatSendButton) != null
                && dialogWith(IdResources.chatSendButton).findViewById(IdResources.chatSendButton).isEnabled());
        Dialog chat = dialogWith(IdResources.chatSendButton);
        // Advancing the looper 5 seconds lets the opening answer reach the chat list before the
        // web server is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        web.stop();

        assertTrue(((RecyclerView) chat.findViewById(IdResources.chatList)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void theOfferShowsAtMostOnceIn30DaysAndLeadsToThePremiumScreen() throws Exception {
        logIn();
        MainMDActivity main = startMain();
        PreferenceStorage prefs = new PreferenceStorage(app);
        // 31L keeps the arithmetic in long. In int, 31 × 86400000 = 2,678,400,000 would pass
        // 2,147,483,647 and overflow. Setting the date 31 days back puts the last offer outside
        // the 30 days.
        prefs.setLastSpecialOfferDateTime(new Date(System.currentTimeMillis() - 31L * 86400000L));

        main.maybeShowPremiumOffer();
        idle();
        Dialog offer = dialogWith(IdResources.purchasesButton);
        assertNotNull(offer);
        // The offer's purchases button starts the premium account screen.
        offer.findViewById(IdResources.purchasesButton).performClick();
        idle();
        assertNotNull(started(main, NotificationAction.PREMIUM_ACCOUNT));

        // A second call right after showing the offer finds the last-offer time recent and shows
        // nothing.
        main.maybeShowPremiumOffer();
        idle();
        assertNull(dialogWith(IdResources.purchasesButton));
    }

    @Test
    public void buyProOpensTheProScreenWhoseLinkStartsTheStore() throws Exception {
        logIn();
        MainMDActivity main = startMain();
        // The Pro item starts BUY_PRO. That intent is handled by the settings host, which shows an
        // InfoFragment.
        main.accept(SettingsItem2.PRO);
        Intent buyPro = started(main, NotificationAction.BUY_PRO);
        assertNotNull(buyPro);

        SettingsHostActivity host = Robolectric.buildActivity(SettingsHostActivity.class, buyPro).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = host.getSupportFragmentManager().findFragmentById(IdResources.settingsHostContainer);
        assertTrue(screen instanceof InfoFragment);
        // each feature line names its feature
        for (int id : new int[]{IdResources.featureText1, IdResources.featureText2, IdResources.featureText3,
                IdResources.featureText4, IdResources.featureText5, IdResources.featureText6,
                IdResources.featureText7, IdResources.featureText8, IdResources.featureText9}) {
            String line = ((TextView) screen.getView().findViewById(id)).getText().toString();
            // Each line must be a plus, a space, then a letter in any script, so empty or
            // placeholder lines fail.
            assertTrue(line, line.matches("\\+ \\p{L}.*"));
        }

        screen.getView().findViewById(IdResources.upgradeButton).performClick();
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));
    }

    /** The app's resources as another build has them: its edition string reads edition. */
    private static Resources asEdition(Resources base, String edition) {
        // The copy shares base's assets, display metrics and configuration. Only the edition
        // string id is answered differently, and all other lookups go to super.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == AppStrings.edition ? edition : super.getString(id);
            }
        };
        // drawables and views load through the app's class loader, as base's do
        ReflectionHelpers.setField(resources, "mClassLoader", ReflectionHelpers.getField(base, "mClassLoader"));
        return resources;
    }

    /** MainMDActivity as the Pro build runs it: the build's edition string reads PRO. */
    public static class ProEditionMainActivity extends MainMDActivity {
        /**
         * Built once, on the first call where super returns resources. Before that, base is passed
         * through unchanged.
         */
        private Resources pro;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (pro == null && base != null) {
                pro = asEdition(base, "PRO");
            }
            return pro != null ? pro : base;
        }
    }

    /** MainMDActivity as the Lite build runs it. */
    public static class LiteEditionMainActivity extends MainMDActivity {
        private Resources lite;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (lite == null && base != null) {
                lite = asEdition(base, "LITE");
            }
            return lite != null ? lite : base;
        }
    }

    /** The application of the Lite build, whose ad events open the start splash. */
    public static class LiteEditionApplication extends MainApplication {
        private Resources lite;

        @Override
        public Resources getResources() {
            // Before the base context is attached, super.getResources cannot be called, so null is
            // returned until then.
            Resources base = getBaseContext() != null ? super.getResources() : null;
            if (lite == null && base != null) {
                lite = asEdition(base, "LITE");
            }
            return lite != null ? lite : base;
        }
    }

    /**
     * The process comes to the foreground, as ProcessLifecycleOwner reports it on a device (its
     * manifest provider, which Robolectric does not start, attaches it there).
     */
    private void inForeground() {
        new AppLifecycleListener((MainApplication) app).onMoveToForeground();
    }

    /** The ad settings of a log-server reply: name, value pairs. */
    private void serverAdSettings(Object... nameValues) throws Exception {
        // Reads the arguments as name and value pairs. An odd count makes the last pair read past
        // the array and throw.
        List<AdSetting> settings = new ArrayList<AdSetting>();
        for (int i = 0; i < nameValues.length; i += 2) {
            settings.add(new AdSetting(new JSONObject().put("name", nameValues[i]).put("value", nameValues[i + 1])));
        }
        // Setting the events on the AdManager singleton takes the place of the log server's reply
        // for the rest of the test.
        AdManager.getInstance(app).setEvents(settings);
    }

    @Test
    @Config(application = LiteEditionApplication.class)
    public void theLiteStartSplashFindsNoAdAndReturnsToTheMainScreen() throws Exception {
        pastFirstRun();
        // the log server's ad settings: at most one start splash a minute
        serverAdSettings("INTERSTITIAL_DELAY", 60);
        inForeground();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The Lite main screen starts LOADING with fullRestart when the process has come to the
        // foreground.
        ActivityController<LiteEditionMainActivity> main = Robolectric.buildActivity(LiteEditionMainActivity.class, launcher).setup();
        Intent splashIntent = started(main.get(), NotificationAction.LOADING);
        assertNotNull(splashIntent);
        assertTrue(splashIntent.getBooleanExtra("fullRestart", false));

        // The main screen is paused while the splash covers it. It is resumed below to come back
        // within the minute.
        main.pause();
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, splashIntent).setup().get();
        // Polls up to 100 times at 100 ms of real time while the splash looks for an ad, running
        // main-looper work between polls.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(splash.isFinishing());
        // No ad was found, so the application keeps no interstitial.
        assertNull(((MainApplication) app).interstitialAd);

        // back on the main screen within the minute: no second splash
        main.resume();
        idle();
        assertNull(started(main.get(), NotificationAction.LOADING));
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void pastTheServersSaveCountASaveTriesTheInterstitialAndShowsNoneWithoutAnAd() throws Exception {
        pastFirstRun();
        // the log server's ad settings: after-save interstitials once more than 2 saves are counted
        serverAdSettings("COUNTER_TO_SHOW_INTERSTITIALS", 2, "DAY_PARAMETER_SAVED", 1);
        inForeground();
        MainMDActivity main = startMain();
        for (int save = 1; save <= 3; save++) {
            // Clearing the log on each round makes tried reflect only this save.
            ShadowLog.clear();
            // Each save adds a note on a different past day, 1, 2 and 3 days back.
            model().addNote(CalendarDate.today().plusDays(-save), "note " + save, 0, null);
            // the day panel's save returns RESULT_OK for request 1005
            main.onActivityResult(1005, Activity.RESULT_OK, null);
            idle();
            assertEquals(save, model().getInterstitialCounter());
            // the ad request (answered with no ad) is logged only past the count
            boolean tried = ShadowLog.getLogsForTag("MainMDActivity").stream().anyMatch(log -> log.type == Log.INFO);
            // Saves 1 and 2 log no ad request, and save 3 does: for example, a count of 3 is
            // greater than 2.
            assertEquals(save > 2, tried);
        }
        assertNull(((MainApplication) app).interstitialAd);
        assertNull(started(main, NotificationAction.LOADING));
    }

    private ActivityController<ProEditionMainActivity> startPro(IBinder licensingService) throws Exception {
        pastFirstRun();
        // Binding to the com.android.vending LicensingService component connects the Pro check to
        // the given binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "LicensingService"), licensingService);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<ProEditionMainActivity> controller = Robolectric.buildActivity(ProEditionMainActivity.class, launcher).setup();
        idle();
        return controller;
    }

    @Test
    public void theProLicenceCheckEndsInTheFailureDialog() throws Exception {
        LicensingService service = new LicensingService();
        ActivityController<ProEditionMainActivity> controller = startPro(service);
        SharedPreferences lc = app.getSharedPreferences("lc", 0);
        // The first start runs one check, and the service refuses it.
        assertEquals(1, service.getCheckCount());

        // a day later the next start checks again; the fourth refusal is past the retries
        for (int start = 2; start <= 4; start++) {
            // Moving the t time back by 2 × 86400000 ms, two days, lets the next resume check
            // again. The count becomes 2, 3, then 4.
            lc.edit().putLong("t", lc.getLong("t", 0) - 2 * 86400000L).commit();
            controller.pause().resume();
            idle();
            assertEquals(start, service.getCheckCount());
        }
        // After four refusals, s stays false and the failure dialog is showing, its message
        // starting with licenseCheckFailed.
        assertFalse(lc.getBoolean("s", false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith(app.getString(AppStrings.licenseCheckFailed)));

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void noDateOrForgedAnswerPassesTheLicenceCheck() throws Exception {
        LicensingService service = new LicensingService();
        ActivityController<ProEditionMainActivity> controller = startPro(service);
        SharedPreferences lc = app.getSharedPreferences("lc", 0);

        // within the retry interval no new check runs, and the refusal stays recorded
        controller.pause().resume();
        idle();
        assertEquals(1, service.getCheckCount());
        assertFalse(lc.getBoolean("s", false));

        // a service answering LICENSED without a valid signature is not believed
        Binder forged = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Reads the request in the order it was written: the interface token, a long, a
                // string, then the listener binder.
                data.enforceInterface(LicensingService.DESCRIPTOR);
                data.readLong();
                data.readString();
                IBinder listener = data.readStrongBinder();
                // The reply carries the listener token, a result code, a response string and a
                // signature, sent one way with transaction code 1.
                Parcel answer = Parcel.obtain();
                answer.writeInterfaceToken(LicensingService.LISTENER_DESCRIPTOR);
                answer.writeInt(0);
                answer.writeString("0|0|" + app.getPackageName());
                answer.writeString("AAAA");
                try {
                    listener.transact(1, answer, null, IBinder.FLAG_ONEWAY);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                answer.recycle();
                return true;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "LicensingService"), forged);
        // Pushing t back two days makes the next resume run a check against the forged binder. s
        // staying false shows its answer was not accepted.
        lc.edit().putLong("t", lc.getLong("t", 0) - 2 * 86400000L).commit();
        controller.pause().resume();
        idle();
        assertFalse(lc.getBoolean("s", false));
    }
}
