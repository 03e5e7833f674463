/*
 * Robolectric tests of ProfileSwitchActivity against AccountServerRule, with accounts and
 * documents created directly through the NetAccountApi singleton. signIn stores a session and
 * login in preferences and turns cloud sync and the sharing switch on; only then is the screen
 * opened. The screen's server calls run in the background, each behind a ProgressDialog, so settle
 * polls until no such dialog is showing. Rows are found by positionOf, which matches a profile by
 * name, an invitation by email, or any other item by equals; the Integer values passed for the
 * other rows are compared that way. Context-menu actions go through choose, which also confirms
 * the dialog that follows.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.dorsanex.Screens.clickPositive;
import static com.dorsanex.Screens.model;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.cycle.CalendarDate;
import app.cycle.ServerError;
import app.cycle.Settings2;
import app.cycle.UserProfile;
import app.data.PreferenceStorage;
import app.data.model.Invitation;
import app.data.model.NetAccountApi;
import app.format.ServerAddress;
import app.ui.HomeFragment;
import com.dorsanex.view.ProfileSwitchListView;

import server.AccountServerRule;

/**
 * The profile switch screen as the main screen's profiles button opens it: switching profiles,
 * and sharing profiles with other accounts on the account-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSwitchTest {

    static {
        // Set in the static initializer, so the property is in place before any test in this class
        // runs.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * One document with a single profile under cloudId p1. The second test stores a copy under p2
     * as the other account's own document.
     */
    private static final String DOC = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Root><Profile cloudId='p1' name='A'/></Root>";

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final NetAccountApi api = NetAccountApi.getInstance();

    @Rule
    public final AccountServerRule server = new AccountServerRule();

    @Before
    public void setUp() {
        Screens.pastFirstRun();
    }

    private interface Done {
        boolean done() throws Exception;
    }

    /** Lets the screen's background tasks run until condition holds (at most about 15 s). */
    private void await(Done condition) throws Exception {
        // At most 750 rounds of 20 ms, about 15 s. Every round drains the main looper so that
        // results posted back by background tasks get handled. The final assert checks once more,
        // so a timeout fails the test instead of returning quietly.
        for (int i = 0; i < 750 && !condition.done(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.done());
    }

    /** Waits until every background task of the screen has ended (each shows a progress dialog). */
    private void settle() throws Exception {
        // The first idle lets dialogs queued by setup or by a click show before the check looks
        // for them.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> {
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    private static ListView list(ProfileSwitchActivity screen) {
        return ((ProfileSwitchListView) screen.findViewById(IdResources.profile_switch_list)).getListView();
    }

    private static int positionOf(ListView list, Object wanted) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // && binds tighter than ||, so there are three separate ways to match: equal items, a
            // profile matched by name, or an invitation matched by email.
            if (item.equals(wanted) || item instanceof UserProfile && wanted instanceof String
                    && wanted.equals(((UserProfile) item).getProfileName())
                    || item instanceof Invitation && wanted instanceof String
                    && wanted.equals(((Invitation) item).getEmail())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same as positionOf, except that a miss fails with the rows actually listed, to make a wrong
     * position easy to diagnose.
     */
    private static int find(ListView list, Object wanted) {
        int position = positionOf(list, wanted);
        if (position < 0) {
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Invitations are written by email, the key they are searched by; every other row
                // uses its toString.
                rows.append(item instanceof Invitation ? ((Invitation) item).getEmail() : String.valueOf(item)).append(' ');
            }
            throw new AssertionError(wanted + " not in " + rows);
        }
        return position;
    }

    /** Signs the app in with a session of the stand-in, cloud sync and the sharing switch on. */
    private String signIn(String email, String password) throws Exception {
        String session = api.loginNativeAccount(app, email, password);
        PreferenceStorage prefs = new PreferenceStorage(app);
        prefs.setAccountToken(session);
        // Written with commit so the login is on disk before the screen is opened and reads it.
        app.getSharedPreferences("main", 0).edit().putString("accountLogin", email).commit();
        prefs.setShareListEnabled(true);
        Settings2 settings = model().getSettings();
        settings.setCloudSync(true);
        model().saveSettings(settings, false);
        return session;
    }

    private ProfileSwitchActivity openSwitchScreen() throws Exception {
        Intent intent = new Intent(NotificationAction.PROFILE_SWITCH.getAction(app));
        ProfileSwitchActivity screen = Robolectric.buildActivity(ProfileSwitchActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    /** Picks a context-menu entry of the row at position, then answers yes to its question. */
    private void choose(ProfileSwitchActivity screen, int position, final int itemId) throws Exception {
        // The row view is built straight from the adapter, because the list is never laid out and
        // has no child views to click.
        final View row = list(screen).getAdapter().getView(position, null, list(screen));
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, -1);
        // onContextItemSelected finds the row through the item's menu info, so the fake item is
        // subclassed to return menu info for that position.
        RoboMenuItem item = new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        // Asserts that the screen handled the item id. The yes answer to its question then starts
        // the server call, which settle waits out.
        assertTrue(screen.onContextItemSelected(item));
        clickPositive();
        settle();
    }

    @Test
    public void theProfilesButtonSwitchesToAnotherProfileWithItsOwnData() throws Exception {
        // The period starts five days ago on the first profile, so today is cycle day 6 for it
        // (start day 1, plus 5). The home screen check below expects anything but day 6 once the
        // second profile is current.
        CalendarDate start = CalendarDate.today().plusDays(-5);
        model().addPeriodStart(start);
        UserProfile first = model().getProfile();
        UserProfile second = model().addProfile("Bea", false);
        // Adding a profile with false leaves the current profile unchanged, which this assert
        // confirms before any switch.
        assertEquals(first.getPrimaryKey(), model().getProfile().getPrimaryKey());

        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        shadowOf(main).clickMenuItem(IdResources.menuProfiles);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The profiles button may start more than one activity, so earlier recorded intents are
        // skipped until the one with the switch action.
        while (!NotificationAction.PROFILE_SWITCH.getAction(app).equals(opened.getAction())) {
            opened = shadowOf(main).getNextStartedActivity();
        }
        ProfileSwitchActivity screen = Robolectric.buildActivity(ProfileSwitchActivity.class, opened).setup().get();
        settle();

        // every profile is listed; the current one alone is drawn bold
        ListView list = list(screen);
        int profiles = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof UserProfile) {
                profiles++;
                UserProfile p = (UserProfile) list.getAdapter().getItem(i);
                TextView title = list.getAdapter().getView(i, null, list).findViewById(IdResources.wa);
                // Bold counts whether it comes from the typeface style or from fake-bold drawing
                // on the paint.
                boolean bold = title.getTypeface() != null && title.getTypeface().getStyle() == Typeface.BOLD
                        || title.getPaint().isFakeBoldText();
                // The profile name is the failure message. A row must be bold exactly when it is
                // the first, still current, profile.
                assertEquals(p.getProfileName(), p.getPrimaryKey() == first.getPrimaryKey(), bold);
            }
        }
        assertEquals(2, profiles);

        int position = find(list, "Bea");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // Picking a profile switches and then closes the screen, so finishing marks the end of the
        // switch.
        await(() -> screen.isFinishing());

        assertEquals(second.getPrimaryKey(), model().getProfile().getPrimaryKey());
        assertTrue(model().getRecordsOn(start).isEmpty());
        // HomeFragment is hosted in a plain activity only to read its cycle day text for the newly
        // current profile.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        TextView cycleDay = (TextView) home.getView().findViewById(IdResources.homeCycleDayText);
        assertNotEquals(app.getString(AppStrings.cycleDayLabel) + ": 6", cycleDay.getText().toString());

        // Switching back shows that the first profile's record survived, so each profile keeps its
        // own data.
        model().setProfileId(first.getPrimaryKey());
        assertFalse(model().getRecordsOn(start).isEmpty());
    }

    @Test
    public void aProfileSharedThroughTheFormIsAcceptedAndLeftByTheOtherAccount() throws Exception {
        api.createNativeAccount(app, "ann@mail.test", "secret1");
        api.createNativeAccount(app, "bob@mail.test", "secret2");
        String ann = signIn("ann@mail.test", "secret1");
        // The key of ann's document is kept to check that bob's accepted share points at this same
        // document.
        String key = (String) api.addDocument(app, ann, DOC, "W", "1", "1", null, null).get("document_key");

        ProfileSwitchActivity annScreen = openSwitchScreen();
        ListView list = list(annScreen);
        // The row matched by 3 takes a title and an email in its two fields. Clicking its third
        // view sends the share, and the asserts below show the typed texts come back as the
        // share's title and email.
        int form = find(list, 3);
        View row = list.getAdapter().getView(form, null, list);
        ((EditText) row.findViewById(IdResources.ta)).setText("Mine");
        ((EditText) row.findViewById(IdResources.sa)).setText("bob@mail.test");
        row.findViewById(IdResources.ra).performClick();
        settle();
        Invitation sent = (Invitation) api.listOwnedDocumentShares(app, ann, "W").get(0);
        assertEquals("bob@mail.test", sent.getEmail());
        assertEquals("Mine", sent.getTitle());
        // After the share is sent, the screen lists it as a row found by bob's email.
        find(list, "bob@mail.test");

        // bob signs in on this device: the invitation is listed, and a permission change accepts
        // it, which brings the shared profile in
        String bob = signIn("bob@mail.test", "secret2");
        // his device holds his own document, up to its timestamp (as the cloud switch leaves it)
        Map added = api.addDocument(app, bob, DOC.replace("p1", "p2"), "W", "1", "0", null, null);
        // The server returns the timestamp as a String, hence the parse before storing it as the
        // device's cloud timestamp.
        new PreferenceStorage(app).setCloudTimestamp(Long.parseLong((String) added.get("last_change_timestamp")));
        ProfileSwitchActivity bobScreen = openSwitchScreen();
        // bob's profile count before accepting, used to check that accepting adds exactly one
        // profile and leaving removes it again.
        int own = model().getProfiles().size();
        int invitation = find(list(bobScreen), "ann@mail.test");
        // Item 1003 on a pending invitation accepts it. Used again below on the accepted one, it
        // leaves the share, so the same id acts according to the invitation's state.
        choose(bobScreen, invitation, 1003);
        Invitation received = (Invitation) api.listSharedDocuments(app, bob, "W").get(0);
        assertTrue(received.isAccepted());
        assertEquals(key, received.getDocumentKey());

        // the accepted share changed again is left (rejected), and its profile goes
        invitation = find(list(bobScreen), "ann@mail.test");
        assertTrue(((Invitation) list(bobScreen).getAdapter().getItem(invitation)).isAccepted());
        assertEquals(own + 1, model().getProfiles().size());
        choose(bobScreen, invitation, 1003);
        // Leaving shows on the server as rejected, and the shared profile is taken off the device.
        assertTrue(((Invitation) api.listSharedDocuments(app, bob, "W").get(0)).isRejected());
        assertEquals(own, model().getProfiles().size());

        // the ended share is offered for removal; removed, its entry goes on both sides
        clickPositive();
        settle();
        assertTrue(api.listSharedDocuments(app, bob, "W").isEmpty());
        assertTrue(api.listOwnedDocumentShares(app, ann, "W").isEmpty());
    }

    @Test
    public void theOwnerRevokesRemovesAndStopsSharing() throws Exception {
        // Two shares are made so that, after bob's entry is removed, cy's share is still there to
        // show that removal touched only one entry.
        api.createNativeAccount(app, "ann@mail.test", "secret1");
        api.createNativeAccount(app, "bob@mail.test", "secret2");
        api.createNativeAccount(app, "cy@mail.test", "secret3");
        String ann = signIn("ann@mail.test", "secret1");
        api.addDocument(app, ann, DOC, "W", "1", "1", null, null);
        api.shareDocument(app, ann, "W", "bob@mail.test", "A");
        api.shareDocument(app, ann, "W", "cy@mail.test", "A");

        ProfileSwitchActivity screen = openSwitchScreen();
        // Item 1002 on bob's row ends his share, which shows as revoked on the server.
        choose(screen, find(list(screen), "bob@mail.test"), 1002);
        List shares = api.listOwnedDocumentShares(app, ann, "W");
        assertTrue(((Invitation) shares.get(0)).isRevoked());

        // the ended share's entry is removed
        choose(screen, find(list(screen), "bob@mail.test"), 1001);
        assertEquals(-1, positionOf(list(screen), "bob@mail.test"));
        shares = api.listOwnedDocumentShares(app, ann, "W");
        assertEquals(1, shares.size());
        assertEquals("cy@mail.test", ((Invitation) shares.get(0)).getEmail());

        // the sharing switch turned off asks, then ends every share and refuses new invitations
        ListView list = list(screen);
        // The row matched by 1 holds the view with id Aa. Turning off asks first, hence
        // clickPositive, and its settle waits for every share to be revoked.
        View sharing = list.getAdapter().getView(find(list, 1), null, list);
        sharing.findViewById(IdResources.Aa).performClick();
        clickPositive();
        settle();
        assertTrue(((Invitation) api.listOwnedDocumentShares(app, ann, "W").get(0)).isRevoked());
        assertFalse(api.getAllowShareInvitations(app, ann));
        assertFalse(new PreferenceStorage(app).isShareListEnabled());
        // With sharing off, the row matched by 3 is no longer listed.
        assertEquals(-1, positionOf(list(screen), 3));

        // turned on again: invitations are allowed again and the share form is back
        list = list(screen);
        // Turning sharing back on asks nothing, so no clickPositive is needed before settle.
        list.getAdapter().getView(find(list, 1), null, list).findViewById(IdResources.Aa).performClick();
        settle();
        assertTrue(api.getAllowShareInvitations(app, ann));
        find(list(screen), 3);
    }

    @Test
    public void anUnreachableServerShowsTheErrorRowAndTurnsSharingOff() throws Exception {
        api.createNativeAccount(app, "ann@mail.test", "secret1");
        signIn("ann@mail.test", "secret1");
        // The base URL is changed only after signing in, so the account exists but every call the
        // screen makes goes to loopback port 1 and fails.
        ServerAddress.setBaseUrl("http://127.0.0.1:1");

        ProfileSwitchActivity screen = openSwitchScreen();
        ListView list = list(screen);
        // The row matched by 9 shows the error. Its text must equal the app's message for
        // CHECK_INTERNET.
        TextView error = list.getAdapter().getView(find(list, 9), null, list).findViewById(IdResources.Ba);
        assertEquals(ServerError.getMessage(app, "CHECK_INTERNET"), error.getText().toString());
        // A failed server call also leaves the sharing switch off and the row matched by 3
        // unlisted.
        assertFalse(new PreferenceStorage(app).isShareListEnabled());
        assertEquals(-1, positionOf(list, 3));
    }
}
