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

    private ProfileEditActivity edit(long pk) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class).putExtra("pk", pk);
        ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void profileListAddOpensTheEditorForANewProfile() {
        Intent intent = new Intent(NotificationAction.PROFILE_LIST.getAction(RuntimeEnvironment.getApplication()));
        SettingsHostActivity host = Robolectric.buildActivity(SettingsHostActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(host).clickMenuItem(IdResources.actionAdd);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(-1L, started.getLongExtra("pk", 0));
    }

    @Test
    public void addRenameAndDeleteAProfile() {
        int before = model().getProfiles().size();
        ProfileEditActivity add = edit(-1);
        ((EditText) add.findViewById(IdResources.profile_name_edit)).setText("Anna");
        shadowOf(add).clickMenuItem(IdResources.save_item);
        assertEquals(before + 1, model().getProfiles().size());

        UserProfile anna = null;
        for (UserProfile p : model().getProfiles()) {
            if ("Anna".equals(p.getProfileName())) {
                anna = p;
            }
        }
        ProfileEditActivity rename = edit(anna.getLastAccess());
        ((EditText) rename.findViewById(IdResources.profile_name_edit)).setText("Anne");
        shadowOf(rename).clickMenuItem(IdResources.save_item);
        assertEquals("Anne", model().getProfile(anna.getLastAccess()).getProfileName());

        ProfileEditActivity delete = edit(anna.getLastAccess());
        delete.confirmDelete();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.clickPositive();
        assertEquals(before, model().getProfiles().size());
    }

    @Test
    public void theLastProfileOffersNoDelete() {
        UserProfile only = model().getProfile();
        assertEquals(1, model().getProfileCount());
        ProfileEditActivity activity = edit(only.getLastAccess());
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(IdResources.toolbar)).getMenu();
        assertFalse(menu.findItem(IdResources.delete_item).isVisible());
        assertTrue(menu.findItem(IdResources.save_item).isVisible());
    }
}
