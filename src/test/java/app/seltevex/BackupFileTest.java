package app.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import app.cycle.CalendarDate;
import app.cycle.Record;
import app.cycle.TrackingItem;
import app.cycle.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;

/**
 * The local backup file's content: profiles with their records written by XmlExporter come back
 * the same through ProfileXmlParser; a file that is no backup is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupFileTest {

    private static UserProfile profile(String name, CalendarDate periodStart, int bmtTime) {
        UserProfile profile = new UserProfile();
        profile.setProfileName(name);
        profile.setBmtNotificationTime(bmtTime);
        List records = new ArrayList();
        Record period = new Record();
        period.setType(TrackingItem.START_PERIOD);
        period.setDate(periodStart);
        records.add(period);
        Record note = new Record();
        note.setType(TrackingItem.NOTE);
        note.setDate(periodStart.plusDays(3));
        note.setStringValue("headache & <cramps>");
        records.add(note);
        profile.setExtraEntries(records);
        return profile;
    }

    @Test
    public void profilesAndRecordsComeBackFromTheBackupFile() throws Exception {
        List profiles = new ArrayList();
        profiles.add(profile("Anna", CalendarDate.today().plusDays(-40), 450));
        profiles.add(profile("Berta", CalendarDate.today().plusDays(-10), 0));

        List<UserProfile> restored = ProfileXmlParser.parseProfiles(XmlExporter.exportCyleVia(profiles));

        assertEquals(2, restored.size());
        for (int i = 0; i < 2; i++) {
            UserProfile before = (UserProfile) profiles.get(i);
            UserProfile after = restored.get(i);
            assertEquals(before.getProfileName(), after.getProfileName());
            assertEquals(before.getBmtNotificationTime(), after.getBmtNotificationTime());
            assertEquals(2, after.getExtraEntries().size());
            for (int j = 0; j < 2; j++) {
                Record r0 = (Record) before.getExtraEntries().get(j);
                Record r1 = (Record) after.getExtraEntries().get(j);
                assertEquals(r0.getType(), r1.getType());
                assertEquals(r0.getDate(), r1.getDate());
            }
        }
        Record note = (Record) restored.get(0).getExtraEntries().get(1);
        assertEquals("headache & <cramps>", note.getStringValue());
    }

    @Test
    public void fileThatIsNoBackupIsRefused() throws Exception {
        try {
            ProfileXmlParser.parseProfiles("name;date\nAnna;2024-01-01\n");
            fail("a text file was read as a backup");
        } catch (SAXException expected) {
        }
    }
}
