/*
 * Exercises local backup and restore through the settings screens at phone size, with external
 * storage pointed at a temporary folder for each test. Each test starts past the first run with
 * write permission granted and sets up data directly through the model. It then drives the backup
 * option list or the restore confirmation and compares a sorted snapshot of every profile's
 * records before and after. restore waits for a new toast because the restore reports its end
 * later. Further tests cover a file that is not a backup, a storage folder that cannot be listed,
 * and the automatic-backup switch.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dorsanex.Screens.model;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.cycle.BackupType;
import app.cycle.CalendarDate;
import app.cycle.Record;
import app.cycle.ReminderOffset;
import app.cycle.SettingsItem2;
import app.cycle.TrackingItem;
import app.cycle.UserProfile;
import app.ui.PermissionToggleFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Local backup and restore on a phone: the settings selection starts the settings host with the
 * backup or restore option list; the file goes to the device's storage and
 * comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class BackupScreensTest {

    /**
     * Each test gets a fresh folder that JUnit deletes afterwards, so a backup file from one test
     * never reaches another.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // This runs before any screen opens, so the backup and restore code sees this folder as
        // the device's storage.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        // Granting the permission up front lets storage permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.pastFirstRun();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(SettingsHostActivity host, BackupType option) {
        Screens.tap(host.findViewById(IdResources.backup_options_list), option);
    }

    /** Restore option, confirmed; returns the toast the restore ends with. */
    private String restore() throws InterruptedException {
        SettingsHostActivity host = Screens.openSettings(SettingsItem2.RESTORE);
        // Toasts are counted before the tap, so the loop below can tell when the restore's own
        // toast arrives.
        int toasts = ShadowToast.shownToastCount();
        tap(host, BackupType.RESTORE_SD_CARD);
        Screens.clickPositive();
        // Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper each
        // time so posted work runs. If no new toast arrives, the latest earlier toast is returned
        // and the caller's assertion fails.
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(20);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Each profile (name, cycle length) with its records as the backup writes them. */
    private Map<String, List<String>> snapshot() {
        // A TreeMap orders profiles by key and each record list is sorted, so two snapshots
        // compare equal whatever order storage returns.
        Map<String, List<String>> result = new TreeMap<String, List<String>>();
        for (UserProfile p : model().getProfiles()) {
            List<String> records = new ArrayList<String>();
            // getExtraEntries yields plain objects, and each one is cast to Record to get its
            // description.
            for (Object r : p.getExtraEntries()) {
                records.add(((Record) r).describe());
            }
            Collections.sort(records);
            // The key joins name and cycle length with "/", so a profile whose cycle length
            // changes no longer matches.
            result.put(p.getProfileName() + "/" + p.getCycleLength(), records);
        }
        return result;
    }

    /**
     * The current profile gets cycle length 31, periods 33 and 2 days ago, a headache and a note
     * with a reminder. A second profile, Berta, gets one period and one headache. The note text
     * holds &, < and >, so the round trip also covers characters with special meaning in markup.
     */
    private void recordTwoProfiles() {
        CalendarDate today = CalendarDate.today();
        UserProfile first = model().getProfile();
        first.setCycleLength(31);
        model().saveProfile(first);
        model().addPeriodStart(today.plusDays(-33));
        model().addPeriodStart(today.plusDays(-2));
        model().addRecord(today.plusDays(-1), TrackingItem.SYMPTOM_HEADACHES, 2);
        model().addNote(today, "dentist & <check-up>", 600, ReminderOffset.BEFORE_1_HOUR);
        UserProfile second = model().addProfile("Berta", false);
        model().setProfileId(second.getPrimaryKey());
        model().addPeriodStart(today.plusDays(-12));
        model().addRecord(today.plusDays(-5), TrackingItem.SYMPTOM_HEADACHES, 1);
        // Switching back to the first profile keeps later model() calls and screens acting on it.
        model().setProfileId(first.getPrimaryKey());
    }

    @Test
    public void backupThenRestoreBringsBackBothProfilesWithTheirRecords() throws Exception {
        recordTwoProfiles();
        Map<String, List<String>> before = snapshot();

        SettingsHostActivity host = Screens.openSettings(SettingsItem2.BACKUP);
        // The backup has shown its toast by the time the tap returns, unlike the restore, so no
        // wait is needed here.
        tap(host, BackupType.BACKUP_SD_CARD);
        assertEquals(app.getString(AppStrings.backup_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage.getRoot(), "cylevia_backup.xml").exists());
        // The option list shows the date of the last backup.
        ListView list = host.findViewById(IdResources.backup_options_list);
        // Row 0 is built through the adapter, so its detail line can be read without the list
        // being laid out.
        TextView detail = list.getAdapter().getView(0, null, list).findViewById(IdResources.backup_detail_1);
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertTrue(detail.getText().toString().startsWith(app.getString(AppStrings.last_manual_backup)));

        // The data is damaged after the backup: every other profile is deleted, and the first
        // loses its latest period and today's note. This gives the restore something to put back.
        UserProfile first = model().getProfile();
        for (UserProfile p : model().getProfiles()) {
            if (p.getPrimaryKey() != first.getPrimaryKey()) {
                model().deleteProfile(p.getPrimaryKey());
            }
        }
        model().deleteStartPeriod(CalendarDate.today().plusDays(-2));
        model().deleteNote(CalendarDate.today());
        assertEquals(1, model().getProfileCount());

        // Snapshot equality covers both profiles, their cycle lengths and every record's
        // description.
        assertEquals(app.getString(AppStrings.restore_completed), restore());
        assertEquals(before, snapshot());
    }

    @Test
    public void aFileThatIsNoBackupIsRefused() throws Exception {
        recordTwoProfiles();
        Map<String, List<String>> before = snapshot();
        // The backup's file name is overwritten with plain semicolon-separated text.
        FileOutputStream out = new FileOutputStream(new File(storage.getRoot(), "cylevia_backup.xml"));
        out.write("name;date\nAnna;2024-01-01\n".getBytes("UTF-8"));
        out.close();

        // A refusal shows an "Error: " toast, and the data recorded before must be left as it was.
        assertTrue(restore().startsWith("Error: "));
        assertEquals(before, snapshot());
    }

    @Test
    public void aStorageFolderThatCannotBeListedGivesNotFound() throws Exception {
        // listFiles() of a folder that is not there gives null.
        ShadowEnvironment.setExternalStorageDirectory(new File(storage.getRoot(), "unmounted").toPath());
        // Storage now points at a folder that was never created. The not-found message is followed
        // by "(" and further detail.
        assertTrue(restore().startsWith(app.getString(AppStrings.backup_file_not_found) + "("));
    }

    @Test
    public void automaticBackupOptionOpensItsSwitchInTheSettingsHost() {
        SettingsHostActivity host = Screens.openSettings(SettingsItem2.BACKUP);
        tap(host, BackupType.AUTOMATIC_BACKUP);
        // The option opens a PermissionToggleFragment under this tag inside the same host rather
        // than a new screen.
        PermissionToggleFragment toggle = (PermissionToggleFragment) host.getSupportFragmentManager()
                .findFragmentByTag("AUTOMATIC_BACKUP_SETTING_TAG");
        assertNotNull(toggle);
        ((CheckBox) toggle.getView().findViewById(IdResources.automatic_backup_check)).setChecked(true);
        // Only saving through the menu item stores the checked box, so the setting is read after
        // the save.
        shadowOf(host).clickMenuItem(IdResources.actionSave);

        assertTrue(model().getSettings().getAutomaticBackupSdCard());
    }
}
