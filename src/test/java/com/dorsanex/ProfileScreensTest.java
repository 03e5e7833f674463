/*
 * Robolectric tests that drive the profile editor and the settings host's profile list, then check
 * the outcome through the profiles held by Screens.model(). Each activity is built by hand from an
 * Intent, and the main looper is drained after setup so that posted work finishes before views are
 * read. When the list asks for the editor, Robolectric only records the started intent, so the
 * test reads that intent and builds the editor from it. Afterwards it pauses and resumes the
 * list's controller so the list reloads, and only then counts rows.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dorsanex.Screens.model;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import app.cycle.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Profiles from the settings' profile list: the list opens the editor, a new profile is added and
 * renamed, and the last profile cannot be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    /**
     * Opens the editor for the profile with key pk. The key -1 opens the editor for a new profile,
     * as the first test shows the list's add action passing. Idling after setup lets posted work
     * run before the caller touches the name field or the menu.
     */
    private ProfileEditActivity edit(long pk) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class).putExtra("pk", pk);
        ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void profileListAddOpensTheEditorForANewProfile() {
        // The profile list is reached by starting the settings host with the PROFILE_LIST action,
        // not by navigating through the settings screens.
        Intent intent = new Intent(NotificationAction.PROFILE_LIST.getAction(RuntimeEnvironment.getApplication()));
        SettingsHostActivity host = Robolectric.buildActivity(SettingsHostActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Under Robolectric the click only records the intent for the editor.
        // getNextStartedActivity below reads it, and the editor itself is never created here.
        shadowOf(host).clickMenuItem(IdResources.actionAdd);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileEditActivity.class.getName(), started.getComponent().getClassName());
        // The default is 0 rather than -1, so a missing extra fails the check instead of passing
        // by accident.
        assertEquals(-1L, started.getLongExtra("pk", 0));
    }

    @Test
    public void addRenameAndDeleteAProfile() {
        // The count is taken first and later compared relative to it, so the test does not depend
        // on how many profiles the model starts with.
        int before = model().getProfiles().size();
        ProfileEditActivity add = edit(-1);
        ((EditText) add.findViewById(IdResources.profile_name_edit)).setText("Anna");
        shadowOf(add).clickMenuItem(IdResources.save_item);
        assertEquals(before + 1, model().getProfiles().size());

        // The last profile named Anna wins. If saving stored nothing, anna stays null and the edit
        // call below fails.
        UserProfile anna = null;
        for (UserProfile p : model().getProfiles()) {
            if ("Anna".equals(p.getProfileName())) {
                anna = p;
            }
        }
        ProfileEditActivity rename = edit(anna.getPrimaryKey());
        ((EditText) rename.findViewById(IdResources.profile_name_edit)).setText("Anne");
        shadowOf(rename).clickMenuItem(IdResources.save_item);
        assertEquals("Anne", model().getProfile(anna.getPrimaryKey()).getProfileName());

        ProfileEditActivity delete = edit(anna.getPrimaryKey());
        // confirmDelete posts a confirmation dialog. Idling lets it appear before clickPositive
        // answers it, and the profile is removed only after that answer.
        delete.confirmDelete();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.clickPositive();
        assertEquals(before, model().getProfiles().size());
    }

    /** Opens the editor that the list started, then comes back to the list as from the editor. */
    private ProfileEditActivity editorFrom(SettingsHostActivity host) {
        // Each call consumes the next recorded intent, so it must follow exactly one click that
        // starts the editor, in the same order.
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ProfileEditActivity.class, started).setup().get();
    }

    private static void backTo(org.robolectric.android.controller.ActivityController<SettingsHostActivity> host) {
        // Pausing and resuming the host stands in for coming back from the editor. The idle lets
        // the resumed list finish refreshing before rows are counted.
        host.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts every adapter item to UserProfile, so it suits only lists that hold profiles alone. It
     * returns -1 when no row has the name.
     */
    private static int rowOf(android.widget.ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((UserProfile) list.getAdapter().getItem(i)).getProfileName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void otherCalendarsListsAddedCalendarsToRenameAndDelete() {
        Screens.pastFirstRun();
        android.app.Application application = RuntimeEnvironment.getApplication();
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class,
                application.getPackageManager().getLaunchIntentForPackage(application.getPackageName())).setup().get();
        // Choosing this settings item makes the main screen start the settings host. The host is
        // built from that recorded intent and kept as a controller, so backTo can pause and resume
        // it.
        main.accept(app.cycle.SettingsItem2.OTHER_CALENDARS);
        org.robolectric.android.controller.ActivityController<SettingsHostActivity> screen =
                Robolectric.buildActivity(SettingsHostActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SettingsHostActivity host = screen.get();
        for (String name : new String[]{"Anna", "Bea"}) {
            shadowOf(host).clickMenuItem(IdResources.actionAdd);
            ProfileEditActivity add = editorFrom(host);
            ((EditText) add.findViewById(IdResources.profile_name_edit)).setText(name);
            shadowOf(add).clickMenuItem(IdResources.save_item);
            backTo(screen);
        }
        android.widget.ListView list = host.findViewById(IdResources.profileList);
        // The count is 3: the single profile a fresh model holds (the last test asserts that count
        // of 1) plus Anna and Bea.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(rowOf(list, "Anna") >= 0);

        int bea = rowOf(list, "Bea");
        // The click passes null for the row view, with only the position and the adapter's item
        // id, and the list starts the editor for that row.
        list.performItemClick(null, bea, list.getAdapter().getItemId(bea));
        ProfileEditActivity rename = editorFrom(host);
        ((EditText) rename.findViewById(IdResources.profile_name_edit)).setText("Berta");
        shadowOf(rename).clickMenuItem(IdResources.save_item);
        backTo(screen);
        int berta = rowOf(list, "Berta");
        assertTrue(berta >= 0);

        list.performItemClick(null, berta, list.getAdapter().getItemId(berta));
        // The editor started by the row click is the one asked to delete, so the deletion targets
        // Berta.
        editorFrom(host).confirmDelete();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.clickPositive();
        backTo(screen);
        // The count is 2: the starting profile plus Anna, since only Berta was deleted.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(-1, rowOf(list, "Berta"));
    }

    @Test
    public void theLastProfileOffersNoDelete() {
        // In a fresh model the current profile is also the only one, which the count check below
        // confirms.
        UserProfile only = model().getProfile();
        assertEquals(1, model().getProfileCount());
        ProfileEditActivity activity = edit(only.getPrimaryKey());
        // The menu is read from the toolbar view, so the check is on the menu shown there and not
        // on any options menu.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(IdResources.toolbar)).getMenu();
        assertFalse(menu.findItem(IdResources.delete_item).isVisible());
        assertTrue(menu.findItem(IdResources.save_item).isVisible());
    }
}
