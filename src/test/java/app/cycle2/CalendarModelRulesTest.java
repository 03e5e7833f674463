/*
 * Checks CalendarModel rules on a real SQLite database from ModelSetup, with days counted from
 * today. Some tests write through one model and assert through a new one over the same holder, so
 * the results must have reached the database. The cloud tests round-trip profiles through
 * XmlExporter.
 */
package app.cycle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import app.cycle.CalendarDate;
import app.cycle.Record;
import app.cycle.Settings2;
import app.cycle.SyncRecord;
import app.cycle.TrackingItem;
import app.cycle.UserProfile;
import app.data.AppDatabase;
import app.data.model.DocumentData;
import app.data.model.DocumentRecord;
import app.data.model.Invitation;
import app.market.Edition;
import app.seltevex.XmlExporter;

import com.dorsanex.model.PregnancyPeriodsIntersectException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the model's jobs rest on: overlapping pregnancies, where ovulation may be marked, the
 * free edition's cycle limit, and deletes that touch one record only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarModelRulesTest {

    private SettingsHolder config;
    private final CalendarDate today = CalendarDate.today();

    @Before
    public void setUp() {
        config = ModelSetup.over(RuntimeEnvironment.getApplication());
    }

    private CalendarDate day(int offset) {
        return today.plusDays(offset);
    }

    @Test
    public void intersectingPregnanciesAreRefused() throws Exception {
        CalendarModel model = new CalendarModel(config);
        model.addPregnancy(day(-300), 100);
        // The second pregnancy begins 100 days ago with 0 as its second argument, and the checks
        // below show it still running today.
        model.addPregnancy(day(-100), 0);
        assertTrue(model.isPregnancyActive());
        assertTrue(model.isInAnyPregnancy(today));
        try {
            // This start falls 50 days after the first pregnancy began, so it overlaps that
            // pregnancy and must be refused.
            model.addPregnancy(day(-250), 10);
            fail("overlap accepted");
        } catch (PregnancyPeriodsIntersectException expected) {
        }
        try {
            // Ending its own open pregnancy must not count as an overlap. After the end, the next
            // day lies outside every pregnancy.
            model.endPregnancy(day(-10));
        } catch (PregnancyPeriodsIntersectException e) {
            fail("own end refused");
        }
        assertFalse(model.isInAnyPregnancy(day(-9)));
        assertEquals(2, model.getPregnancyPeriods().size());
    }

    @Test
    public void ovulationOnlyOutsidePeriodsAndOncePerCycle() {
        CalendarModel model = new CalendarModel(config);
        model.addPeriodStart(day(-20));
        // The day after a period start is inside that period, so ovulation is refused there and
        // the add below is ignored without an error.
        assertFalse(model.canAddOvulation(day(-19)));
        model.addOvulation(day(-19));
        assertFalse(model.hasOvulation(day(-19)));

        // Both days fall in the cycle that began 20 days ago. The second mark replaces the first
        // rather than adding to it.
        model.addOvulation(day(-8));
        model.addOvulation(day(-6));
        assertFalse(model.hasOvulation(day(-8)));
        assertTrue(model.hasOvulation(day(-6)));
    }

    @Test
    public void freeEditionReachesItsCycleLimitWithoutPremium() {
        config.setUnit(Edition.FREE);
        CalendarModel model = new CalendarModel(config);
        // Four starts 30 days apart make three complete cycles, and the assertion shows that this
        // already reaches the free edition's limit.
        for (int start : new int[]{-120, -90, -60, -30}) {
            model.addPeriodStart(day(start));
        }
        assertTrue(model.isCycleLimitReached());

        Settings2 s = model.getSettings();
        // Turning on the intelligent setting lifts the limit while the edition is still FREE.
        s.setIntelligentEnabled(true);
        model.saveSettings(s, false);
        assertFalse(model.isCycleLimitReached());

        config.setUnit(Edition.PRO);
        // The same recorded cycles no longer hit the limit once the holder's edition is PRO.
        assertFalse(new CalendarModel(config).isCycleLimitReached());
    }

    @Test
    public void deletingOneRecordKeepsTheOthersOfTheProfile() {
        CalendarModel model = new CalendarModel(config);
        model.addRecord(day(-2), TrackingItem.SYMPTOM_ACNE, 1);
        model.addRecord(day(-1), TrackingItem.SYMPTOM_ACNE, 2);
        model.addPeriodStart(day(-1));
        Record first = model.getRecords().getRecord(day(-2), TrackingItem.SYMPTOM_ACNE);
        AppDatabase db = config.getDatabaseProvider().getReadDatabase();
        // The delete is given the record itself, so the acne record of the next day and the period
        // start on that day must survive.
        model.getRecords().deleteRecord(first, db);
        db.close();

        CalendarModel m = new CalendarModel(config);
        assertFalse(m.hasRecordOf(day(-2), TrackingItem.SYMPTOM_ACNE));
        assertEquals(2, m.getRecordValue(day(-1), TrackingItem.SYMPTOM_ACNE));
        assertTrue(m.isPeriodStart(day(-1)));
    }

    @Test
    public void cloudChangesAreQueuedAndPulledChangesApplied() throws Exception {
        CalendarModel model = new CalendarModel(config);
        UserProfile p = model.getProfile();
        p.setCloudId("cloud-1");
        model.saveProfile(p);
        model.addPeriodStart(day(-3));
        // Cloud sync is still off, so no change is queued even though a cloud id is set.
        assertTrue(model.getPendingSyncs().isEmpty());

        Settings2 s = model.getSettings();
        s.setCloudSync(true);
        model.saveSettings(s, false);
        model.addRecord(day(-1), TrackingItem.SYMPTOM_ACNE, 2);
        List<SyncRecord> queued = model.getPendingSyncs();
        assertEquals(1, queued.size());
        assertTrue(queued.get(0).getChangeData().contains("SYMPTOM_ACNE"));
        model.addSyncEntry(queued.get(0));
        assertTrue(model.getPendingSyncs().isEmpty());

        // the same diff, pulled from another device, adds the record here
        Record r = new Record();
        r.setDate(day(-2));
        r.setType(TrackingItem.SYMPTOM_CRAMPS);
        r.setIntValue(3);
        JSONObject json = new JSONObject();
        // The diff is built for the cloud id saved on the profile above, so the pulled change
        // lands on that profile.
        json.put("data", XmlExporter.recordDiff(true, r, "cloud-1"));
        json.put("type", "DIFF");
        json.put("client_id", "device-2");
        json.put("document_key", "doc-1");
        json.put("registered_date", "2026-01-01");
        json.put("registered_time", "10:00");
        model.applyCloudChanges(new DocumentRecord(json), "doc-1");
        assertEquals(3, model.getRecordValue(day(-2), TrackingItem.SYMPTOM_CRAMPS));
        assertTrue(model.isPeriodStart(day(-3)));
    }

    @Test
    public void cloudDocumentsReplaceOwnProfilesAndSharesFollowTheShareList() throws Exception {
        CalendarModel model = new CalendarModel(config);
        model.addPeriodStart(day(-4));
        String xml = XmlExporter.exportCyleVia(model.getActiveProfilesWithKeys());
        String cloudId = model.getProfile().getCloudId();
        assertTrue(cloudId != null);

        List<DocumentData> docs = new ArrayList<DocumentData>();
        docs.add(new DocumentData("own", xml));
        // With the last flag true, the document counts as the account's own and replaces the local
        // profile, keeping its cloud id and data, so the count stays at one.
        model.importCloudProfiles(docs, new ArrayList<Invitation>(), "own", true);
        assertEquals(1, model.getProfileCount());
        assertEquals(cloudId, model.getProfile().getCloudId());
        assertTrue(model.isPeriodStart(day(-4)));

        List<DocumentData> shared = new ArrayList<DocumentData>();
        // Swapping the cloud id makes the same data look like a different profile, which is added
        // as a second one.
        shared.add(new DocumentData("theirs", xml.replace(cloudId, "other")));
        model.importCloudProfiles(shared, new ArrayList<Invitation>(), "own", false);
        assertEquals(2, model.getProfileCount());
        // An empty share list means no share is left, so the shared profile is removed and true is
        // returned. The own profile stays active.
        assertTrue(model.syncProfilesWithShare(new ArrayList<Invitation>()));
        assertEquals(1, model.getProfileCount());
        assertEquals(cloudId, model.getProfile().getCloudId());
    }
}
