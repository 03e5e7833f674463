package app.cycle2;

import app.cycle.CalendarDate;
import app.cycle.CycleCalendar;
import app.cycle.CyclePhaseCalculator;
import app.cycle.DateRange;
import app.cycle.DatedEvent;
import app.cycle.CalendarMark;
import app.cycle.DayEntry;
import app.cycle.DayInfo;
import app.cycle.DayProvider;
import app.cycle.DayValueMap;
import app.cycle.EntryRecord;
import app.cycle.EventType;
import app.cycle.Fertility;
import app.cycle.HourSet;
import app.cycle.MemberLevel;
import app.cycle.Mood;
import app.cycle.MucusSelection;
import app.cycle.PartialDate;
import app.cycle.PhaseListBuilder;
import app.cycle.PregnancyOutcome;
import app.cycle.PregnancyPeriod;
import app.cycle.Record;
import app.cycle.ReminderOffset;
import app.cycle.Settings2;
import app.cycle.Skin;
import app.cycle.StorageScope;
import app.cycle.SyncRecord;
import app.cycle.Temperature;
import app.cycle.TemperatureUnit;
import app.cycle.TestResult;
import app.cycle.TestResult2;
import app.cycle.TrackingItem;
import app.cycle.TrackingMode;
import app.cycle.UserProfile;
import app.cycle.Weight;
import app.cycle.WeightUnit;
import app.cycle.YesNo;
import app.data.AppDatabase;
import app.data.DatabaseProvider;
import app.data.PreferenceStorage;
import app.data.model.DocumentData;
import app.data.model.DocumentRecord;
import app.data.model.Invitation;
import app.market.Edition;
import app.seltevex.ProfileXmlParser;
import app.seltevex.XmlExporter;
import app.format.AppUtils;
import app.resources.PillTypeResources;
import app.resources.SortOptionResources;
import app.resources.SymptomResources;

import android.content.Context;
import android.provider.Settings;

import com.dorsanex.ResourceIds;

import com.dorsanex.model.PregnancyPeriodsIntersectException;

import cycle.CalendarCallback;
import cycle.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The app's data model: the settings, the profiles, the current profile's records and the
 * forecasts made from them. Every screen reads and writes through it; each write goes to the
 * database at once, is queued for the cloud when cloud sync is on and the profile has a cloud id,
 * and is followed by ChangeListener.onChanged().
 * <p>
 * How the record fields hold each kind of day entry:
 * START_PERIOD intValue = period length, intValue2 = cycle length (0 = open cycle);
 * symptoms and pills intValue = level or count; MOOD stringValue = first mood, stringValue2 = the
 * others comma separated; SEX intNullValue = count (null = not given), stringValue = hours
 * (HourSet), stringValue2 = protection (YesNo), stringValue3 = orgasms, intValue = duration;
 * WEIGHT floatValue = kilograms; TEMPERATURE floatValue = kelvin; BLOOD_PRESSURE intValue,
 * intValue2, intValue3 = the three values of a PartialDate; CERVICAL_MUCUS stringValue =
 * MucusSelection; NOTE stringValue = text, intValue = time, floatValue = reminder offset value
 * + 1 (0 = no reminder); OVULATION_TEST / PREGNANCY_TEST stringValue = result, intValue = time;
 * DOC_APPOINTMENTS stringValue = EntryRecord list, floatValue > 0 when one has a reminder;
 * PREGNANCY and BABY_BIRTH as CycleRecords reads them.
 */
public class CalendarModel implements ProfileProvider {

    /** Cycles kept for forecasts in the free edition. */
    public static final int FREE_CYCLE_LIMIT = 3;

    private SettingsHolder config;
    private DatabaseProvider database;
    private Settings2 settings;
    private UserProfile profile;
    private CycleRecords records;
    private CycleCalculator calculator;
    private NotificationModel notifications;
    private CalendarCallback callback;
    private ChangeListener changeListener;
    private String accountId;
    private String clientId;
    private int interstitialCounter;
    private int overrideCycle;
    private BigDecimal[] overrideValues;
    private boolean unreadMessages;
    private PhaseListBuilder phaseList;
    private CyclePhaseCalculator phaseCalculator;

    public CalendarModel(SettingsHolder config) {
        this(config, -1);
    }

    /**
     * The model of one given profile; a negative id (or one that names no profile) takes the
     * first active profile.
     */
    public CalendarModel(SettingsHolder config, long profileId) {
        this.config = config;
        this.database = config.getDatabaseProvider();
        // The config names the secure setting (ANDROID_ID); the device's value of it tags this
        // device's cloud changes.
        this.clientId = database instanceof Context
                ? Settings.Secure.getString(((Context) database).getContentResolver(), config.getDeviceIdSettingName()) : config.getDeviceIdSettingName();
        this.notifications = new NotificationModel(config);
        AppDatabase db = database.getWriteDatabase();
        settings = db.getProfiles().getProfile();
        keepLocalOnly(false);
        UserProfile found = profileId >= 0 ? db.getReminders().getReminder(profileId) : null;
        if (found == null) {
            found = preferActive((List<UserProfile>) db.getReminders().getAllReminders());
        }
        db.close();
        if (found == null) {
            found = createProfile(null, true);
        }
        profile = found;
        loadRecords();
    }

    // ---------------------------------------------------------------- wiring and caches

    public void setCallback(CalendarCallback callback) {
        this.callback = callback;
    }

    public void setChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /** Reloads settings, profile and records from the database and drops every derived cache. */
    public void resetCaches() {
        AppDatabase db = database.getWriteDatabase();
        settings = db.getProfiles().getProfile();
        keepLocalOnly(false);
        UserProfile fresh = db.getReminders().getReminder(getProfileId());
        db.close();
        if (fresh != null) {
            profile = fresh;
        }
        loadRecords();
    }

    private void loadRecords() {
        records = new CycleRecords(database, getProfileId(), settings);
        resetForecast();
    }

    private void resetForecast() {
        calculator = new CycleCalculator(today().plusMonths(6), this, records);
        calculator.setOverrideCycle(overrideCycle);
        calculator.setOverrideValues(overrideValues);
        phaseList = null;
        phaseCalculator = null;
    }

    private CalendarDate today() {
        return CalendarDate.fromDate(config.getClock().now());
    }

    /** The forecast; each of its day tests computes it first when needed. */
    private CycleCalculator forecast() {
        return calculator;
    }

    /** Called after every change of the data. */
    private void changed() {
        resetForecast();
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    public NotificationModel getNotificationScheduler() {
        return notifications;
    }

    public CycleRecords getRecords() {
        return records;
    }

    // ---------------------------------------------------------------- profiles

    @Override
    public UserProfile getProfile() {
        return profile;
    }

    public UserProfile getUserProfile() {
        return getProfile();
    }

    public UserProfile getCurrentProfile() {
        return getProfile();
    }

    public UserProfile getActiveProfile() {
        return getProfile();
    }

    /** The profile's row key. */
    public long getProfileId() {
        return profile.getPrimaryKey();
    }

    public UserProfile getProfile(long profileId) {
        if (profileId == getProfileId()) {
            return profile;
        }
        AppDatabase db = database.getWriteDatabase();
        UserProfile result = db.getReminders().getReminder(profileId);
        db.close();
        return result;
    }

    public List<UserProfile> getProfiles() {
        AppDatabase db = database.getWriteDatabase();
        List<UserProfile> result = db.getReminders().getAllReminders();
        for (int i = 0; i < result.size(); ++i) {
            if (result.get(i).getPrimaryKey() == getProfileId()) {
                result.set(i, profile);
            }
            result.get(i).setExtraEntries(db.getRecords().getRecordsForProfile(result.get(i).getPrimaryKey()));
        }
        db.close();
        return result;
    }

    public List<UserProfile> getAllCycleSettings() {
        return getProfiles();
    }

    public List<UserProfile> getActiveProfiles() {
        List<UserProfile> result = new ArrayList<UserProfile>();
        for (UserProfile p : getProfiles()) {
            if (p.isActive()) {
                result.add(p);
            }
        }
        return result;
    }

    public List<UserProfile> getNonActiveProfiles() {
        List<UserProfile> result = new ArrayList<UserProfile>();
        for (UserProfile p : getProfiles()) {
            if (!p.isActive()) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * Every profile with all its records in extraEntries (for backups and the cloud document),
     * each given its cloud id first if it has none, so that later changes can name it.
     */
    public List<UserProfile> getActiveProfilesWithKeys() {
        for (UserProfile p : getProfiles()) {
            if (p.getCloudId() == null || p.getCloudId().length() == 0) {
                p.setCloudId(java.util.UUID.randomUUID().toString());
                storeProfile(p);
            }
        }
        return exportData();
    }

    /** Every profile with its records, as the XML backup writes them. */
    public List<UserProfile> exportData() {
        return getProfiles();
    }

    public int getProfileCount() {
        AppDatabase db = database.getWriteDatabase();
        int count = db.getReminders().getAllReminders().size();
        db.close();
        return count;
    }

    /** True when there is another profile besides the given one. */
    public boolean hasMultipleProfiles(long profileId) {
        for (UserProfile p : getProfiles()) {
            if (p.getPrimaryKey() != profileId) {
                return true;
            }
        }
        return false;
    }

    /** True when a profile holds the given cloud document key. */
    public boolean hasProfileNamed(String documentKey) {
        for (UserProfile p : getProfiles()) {
            if (documentKey != null && documentKey.equals(p.getCloudDocumentKey())) {
                return true;
            }
        }
        return false;
    }

    private UserProfile createProfile(String name, boolean active) {
        UserProfile p = new UserProfile();
        p.setProfileName(name);
        p.setActive(active);
        p.setCycleLength(28);
        p.setPeriodLength(4);
        p.setLutealPhaseLength(14);
        p.setPeriodForecast(MemberLevel.STANDARD);
        p.setFertilityForecast(MemberLevel.ADVANCED);
        p.setAutomaticForecast(true);
        p.setApplicationMode(TrackingMode.TRACKING);
        p.setCloudType(StorageScope.LOCAL.name());
        AppDatabase db = database.getReadDatabase();
        p.setPrimaryKey(db.getReminders().insertReminder(p));
        db.close();
        return p;
    }

    /**
     * Adds an active profile (not made current); premium gives it the assistant's (PLUS) forecast,
     * as the profile screen's premium box says.
     */
    public UserProfile addProfile(String name, boolean premium) {
        UserProfile p = createProfile(name, true);
        if (premium) {
            p.setMemberLevel(MemberLevel.PLUS);
            storeProfile(p);
        }
        queueProfile(p, true, false);
        changed();
        return p;
    }

    /** Deletes a profile with its records; deleting the current one switches to another. */
    public void deleteProfile(long profileId) {
        UserProfile p = getProfile(profileId);
        AppDatabase db = database.getReadDatabase();
        db.getRecords().deleteProfileRecords(profileId);
        db.getReminders().deleteProfile(profileId);
        db.close();
        if (p != null) {
            queueProfile(p, false, true);
        }
        if (profileId == getProfileId()) {
            UserProfile next = preferActive(getProfiles());
            switchTo(next != null ? next : createProfile(null, true));
        } else {
            changed();
        }
    }

    /** Renames a profile; premium turns its assistant (PLUS) forecast on. */
    public void updateProfileName(long profileId, String name, boolean premium) {
        UserProfile p = getProfile(profileId);
        if (p == null) {
            return;
        }
        p.setProfileName(name);
        if (premium) {
            p.setMemberLevel(MemberLevel.PLUS);
        }
        storeProfile(p);
        syncProfileFields(p, new String[]{"name", "periodForecast"});
        changed();
    }

    /** Makes the profile with this id the current one. */
    public void setProfileId(long profileId) {
        UserProfile p = getProfile(profileId);
        if (p != null) {
            switchTo(p);
        }
    }

    public void setActiveProfile(UserProfile p) {
        switchTo(p);
    }

    /** Makes p the current profile (and active); the other profiles stay as they are. */
    private void switchTo(UserProfile p) {
        profile = p;
        if (!p.isActive()) {
            p.setActive(true);
            storeProfile(p);
        }
        if (callback != null) {
            callback.onProfileChanged();
        }
        loadRecords();
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    private void storeProfile(UserProfile p) {
        AppDatabase db = database.getReadDatabase();
        db.getReminders().updateReminder(p);
        db.close();
    }

    /** Saves the current profile (or another one) and recomputes the forecast. */
    public void saveProfile(UserProfile p) {
        storeProfile(p);
        if (p.getPrimaryKey() == getProfileId()) {
            profile = p;
        }
        changed();
    }

    public void setProfile(UserProfile p) {
        saveProfile(p);
    }

    public void saveUserProfile(UserProfile p) {
        saveProfile(p);
    }

    public void updateProfile(UserProfile p) {
        saveProfile(p);
    }

    /** Saves the profile and queues the given fields for the cloud. */
    public void saveProfile(UserProfile p, String[] fields) {
        saveProfile(p);
        syncProfileFields(p, fields);
    }

    public void saveProfileFields(UserProfile p, String[] fields) {
        saveProfile(p, fields);
    }

    public void saveProfileEntry(UserProfile p, String[] fields) {
        saveProfile(p, fields);
    }

    public void persistFields(UserProfile p, String[] fields) {
        saveProfile(p, fields);
    }

    /** Saves the profile; the fields go to the cloud only when cloud sync is on. */
    public void saveProfileIfEnabled(UserProfile p, String[] fields) {
        saveProfile(p, fields);
    }

    /** Queues the changed profile fields for the cloud (when cloud sync is on). */
    public void syncProfileFields(UserProfile p, String[] fields) {
        if (isCloudOn(p)) {
            SyncRecord r = newSyncRecord("UPDATE", "PROFILE", p);
            r.setChangeData(XmlExporter.replaceFieldsDiff(p, fields));
            r.setCommentEnglish("Profile changed");
            r.setCommentLocale("Profile changed");
            queue(r);
        }
    }

    public void syncUserProfileFields(UserProfile p, String[] fields) {
        syncProfileFields(p, fields);
    }

    public void markProfileFieldsChanged(UserProfile p, String[] fields) {
        syncProfileFields(p, fields);
    }

    /** Writes every pending change; each write already went to the database. */
    public void save() {
        storeProfile(profile);
        saveSettings(settings, false);
    }

    public void flushData() {
        save();
    }

    /** The model writes through; its storage's commit is save(). */
    public CalendarModel getStorage() {
        return this;
    }

    public void commit() {
        save();
    }

    /** Replaces every profile and record by the given ones (backup restore). */
    public void replaceAllProfiles(List<UserProfile> profiles) {
        AppDatabase db = database.getReadDatabase();
        db.beginTransaction();
        try {
            db.getRecords().clearRecords();
            db.getReminders().clearReminders();
            insertProfiles(db, profiles);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        pickCurrent(profiles);
    }

    public void restoreProfiles(List<UserProfile> profiles) {
        replaceAllProfiles(profiles);
    }

    public void importProfiles(List<UserProfile> profiles) {
        replaceAllProfiles(profiles);
    }

    private void insertProfiles(AppDatabase db, List<UserProfile> profiles) {
        for (UserProfile p : profiles) {
            long pk = db.getReminders().insertReminder(p);
            p.setPrimaryKey(pk);
            List entries = p.getExtraEntries();
            if (entries != null) {
                for (Object o : entries) {
                    Record r = (Record) o;
                    r.setProfilePk(pk);
                }
                db.getRecords().insertRecords(entries);
            }
        }
    }

    /** The first active profile of the list, else its first one; null for an empty list. */
    private static UserProfile preferActive(List<UserProfile> candidates) {
        UserProfile result = null;
        for (UserProfile p : candidates) {
            if (result == null || (p.isActive() && !result.isActive())) {
                result = p;
            }
        }
        return result;
    }

    private void pickCurrent(List<UserProfile> candidates) {
        UserProfile next = preferActive(candidates);
        if (next == null) {
            next = createProfile(null, true);
        }
        profile = next;
        resetCaches();
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    // ---------------------------------------------------------------- settings

    public Settings2 getSettings() {
        return settings;
    }

    public Settings2 getUserSettings() {
        return getSettings();
    }

    public Settings2 getConfiguration() {
        return getSettings();
    }

    public Settings2 getNoticeSettings() {
        return getSettings();
    }

    /** Stores the settings; sync tells the settings changed by the user (not by a cloud pull). */
    public void saveSettings(Settings2 s, boolean sync) {
        settings = s;
        keepLocalOnly(true);
        AppDatabase db = database.getReadDatabase();
        db.getProfiles().saveProfile(s);
        db.close();
        if (changeListener != null) {
            changeListener.onChanged();
        }
    }

    /** Local-only mode is kept in the app's preferences (the database provider is the application). */
    private void keepLocalOnly(boolean save) {
        if (database instanceof Context) {
            PreferenceStorage prefs = new PreferenceStorage((Context) database);
            if (save) {
                prefs.setLocalOnly(settings.isLocalOnly());
            } else {
                settings.setLocalOnly(prefs.isLocalOnly());
            }
        }
    }

    public void setSettings(Settings2 s, boolean sync) {
        saveSettings(s, sync);
    }

    /**
     * The first weekday as a Calendar constant: the setting holds 0 for the phone's choice, 1 for
     * Sunday and 2 for Monday (which are Calendar.SUNDAY and Calendar.MONDAY).
     */
    public int getFirstDayOfWeek() {
        int weekStart = settings.getWeekStart();
        if (weekStart == Calendar.SUNDAY || weekStart == Calendar.MONDAY) {
            return weekStart;
        }
        return CalendarDate.firstDayOfWeek(java.util.Locale.getDefault());
    }

    public Edition getEdition() {
        return config.getUnit();
    }

    /** The premium subscription is active. */
    public boolean hasPremium() {
        return settings.getIntelligentEnabled();
    }

    /** Promotions may be shown to users without premium. */
    public boolean isNotPromoUser() {
        return !hasPremium();
    }

    public boolean isMenopause() {
        return profile.getApplicationMode() == TrackingMode.MENOPAUSE;
    }

    public boolean isMenopauseMode() {
        return isMenopause();
    }

    /** Full edition and premium users get every skin, the others the short list. */
    public boolean isSkinAvailable(Skin skin) {
        if (getEdition() == Edition.FULL || getEdition() == Edition.PRO || hasPremium()) {
            return true;
        }
        for (Skin s : Skin.ORDER_SHORT) {
            if (s == skin) {
                return true;
            }
        }
        return false;
    }

    public boolean isFeatureVisible(Skin skin) {
        return isSkinAvailable(skin);
    }

    /** The free edition without premium keeps forecasts for a few recorded cycles only. */
    public boolean isCycleLimitReached() {
        return getEdition() == Edition.FREE && !hasPremium() && getCycles().size() >= FREE_CYCLE_LIMIT;
    }

    /** Counts saves for the interstitial ads; each call is one save. */
    public int getInterstitialCounter() {
        return interstitialCounter;
    }

    public void registerSave() {
        interstitialCounter += 1;
    }

    // ---------------------------------------------------------------- skin

    public Skin getSkin() {
        Skin skin = settings.getSkin();
        return skin != null ? skin : Skin.DEFAULT;
    }

    public Skin getSelectedFeature() {
        return getSkin();
    }

    public Skin getSkinTheme() {
        return getSkin();
    }

    public Skin getAppTheme() {
        return getSkin();
    }

    public Skin getAppearance() {
        return getSkin();
    }

    public Skin getDisplaySettings() {
        return getSkin();
    }

    public Skin getColorSettings() {
        return getSkin();
    }

    public void setSkin(Skin skin) {
        settings.setSkin(skin);
        saveSettings(settings, true);
    }

    // ---------------------------------------------------------------- record primitives

    private Record get(CalendarDate d, TrackingItem type) {
        return d == null ? null : records.getRecord(d, type);
    }

    private boolean has(CalendarDate d, TrackingItem type) {
        return get(d, type) != null;
    }

    private Record newRecord(CalendarDate d, TrackingItem type) {
        Record r = new Record();
        r.setProfilePk(getProfileId());
        r.setDate(d);
        r.setType(type);
        return r;
    }

    /** Writes the record over any of its date and type, queues it for the cloud, notifies. */
    private void write(Record r) {
        Record old = get(r.getDate(), r.getType());
        if (old != null) {
            records.updateRecord(r.getDate(), r.getType(), getProfileId());
            queueRecord(false, old);
        }
        records.addRecord(r);
        queueRecord(true, r);
        registerSave();
        changed();
    }

    /** Deletes the record of that date and type, if any. */
    private void delete(CalendarDate d, TrackingItem type) {
        Record old = get(d, type);
        if (old != null) {
            records.updateRecord(d, type, getProfileId());
            queueRecord(false, old);
            changed();
        }
    }

    public List<Record> getRecordsOn(CalendarDate d) {
        return records.getRecordsOn(d);
    }

    public boolean hasAnyData() {
        return records.hasRecords();
    }

    public boolean hasRecords(CalendarDate d) {
        return records.isInRecordStore(d) || isPeriodDay(d);
    }

    /** A symptom is recorded on the day (the day panel's and the calendar cell's symptom block). */
    public boolean hasCycleRecord(CalendarDate d) {
        for (Record r : getRecordsOn(d)) {
            if (r.getType().isSymptom()) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- symptoms and pills

    /** The pill types recorded on the day (their icons: PillTypeResources). */
    public Set<TrackingItem> getRecordTypesOn(CalendarDate d) {
        Set<TrackingItem> result = new LinkedHashSet<TrackingItem>();
        for (Record r : getRecordsOn(d)) {
            if (isPill(r.getType())) {
                result.add(r.getType());
            }
        }
        return result;
    }

    public boolean hasRecordTypes(CalendarDate d) {
        return !getRecordTypesOn(d).isEmpty();
    }

    /** The symptom and pill types recorded since the date, most used first. */
    public TrackingItem[] getRecordTypesAt(CalendarDate since) {
        final java.util.Map<TrackingItem, Integer> counts = new java.util.HashMap<TrackingItem, Integer>();
        for (TrackingItem t : TrackingItem.values()) {
            if (t.isSymptom() || isPill(t)) {
                for (Object o : records.getRecordsOfType(t)) {
                    if (since.isOnOrBefore(((Record) o).getDate())) {
                        Integer c = counts.get(t);
                        counts.put(t, c == null ? 1 : c + 1);
                    }
                }
            }
        }
        List<TrackingItem> types = new ArrayList<TrackingItem>(counts.keySet());
        Collections.sort(types, (a, b) -> counts.get(b) - counts.get(a));
        return types.toArray(new TrackingItem[0]);
    }

    /** Every symptom and pill type ever recorded. */
    public List<TrackingItem> getAllEntries() {
        List<TrackingItem> result = new ArrayList<TrackingItem>();
        for (TrackingItem t : TrackingItem.values()) {
            if ((t.isSymptom() || isPill(t)) && !records.getRecordsOfType(t).isEmpty()) {
                result.add(t);
            }
        }
        return result;
    }

    private static boolean isPill(TrackingItem t) {
        for (TrackingItem p : TrackingItem.pills) {
            if (p == t) {
                return true;
            }
        }
        return false;
    }

    public boolean hasRecordOf(CalendarDate d, TrackingItem type) {
        return records.isMarkedAs(d, type);
    }

    public boolean hasSymptom(CalendarDate d, TrackingItem type) {
        return hasRecordOf(d, type);
    }

    public boolean hasSymptoms(CalendarDate d) {
        return records.hasRecordOn(d);
    }

    /** The level or count of the record, 0 when none. */
    public int getRecordValue(CalendarDate d, TrackingItem type) {
        Record r = get(d, type);
        return r == null ? 0 : r.getIntValue();
    }

    public int getSymptomLevel(CalendarDate d, TrackingItem type) {
        return getRecordValue(d, type);
    }

    /** Records a symptom or pill with its level or count. */
    public void addRecord(CalendarDate d, TrackingItem type, int count) {
        Record r = newRecord(d, type);
        r.setIntValue(count);
        write(r);
    }

    public void addRecordWithCount(CalendarDate d, TrackingItem type, int count) {
        addRecord(d, type, count);
    }

    public void deleteRecordIfSet(CalendarDate d, TrackingItem type) {
        delete(d, type);
    }

    public void deleteSymptoms(CalendarDate d) {
        for (Record r : new ArrayList<Record>(getRecordsOn(d))) {
            if (r.getType().isSymptom()) {
                delete(d, r.getType());
            }
        }
    }

    public Set<TrackingItem> getPills(CalendarDate d) {
        Set<TrackingItem> result = new LinkedHashSet<TrackingItem>();
        for (Record r : getRecordsOn(d)) {
            if (isPill(r.getType())) {
                result.add(r.getType());
            }
        }
        return result;
    }

    public boolean hasPills(CalendarDate d) {
        return !getPills(d).isEmpty();
    }

    public boolean hasPillTaken(CalendarDate d) {
        return getRecordValue(d, TrackingItem.HORMONAL_CONTRACEPTIVE_PILL) > 0 || getRecordValue(d, TrackingItem.PILL) > 0;
    }

    public boolean hasPillMissed(CalendarDate d) {
        return has(d, TrackingItem.HORMONAL_CONTRACEPTIVE_PILL) && getRecordValue(d, TrackingItem.HORMONAL_CONTRACEPTIVE_PILL) == 0;
    }

    public boolean hasMedication(CalendarDate d) {
        return hasPills(d);
    }

    /** Patch on: the profile's patch day (every 4 weeks from its first date). */
    public boolean hasPatchApplied(CalendarDate d) {
        return cycleDayOf(profile.getPatchFirstDate(), d, 28) == 0;
    }

    public boolean hasPatchChanged(CalendarDate d) {
        int day = cycleDayOf(profile.getPatchFirstDate(), d, 28);
        return day == 7 || day == 14;
    }

    public boolean hasPatchRemoved(CalendarDate d) {
        return cycleDayOf(profile.getPatchFirstDate(), d, 28) == 21;
    }

    /** The vaginal ring is in (three weeks of each four from its first date). */
    public boolean hasRing(CalendarDate d) {
        int day = cycleDayOf(profile.getNuvaringFirstDate(), d, 28);
        return day >= 0 && day < 21;
    }

    public boolean hasIud(CalendarDate d) {
        CalendarDate start = profile.getIudStartDate();
        return start != null && start.isOnOrBefore(d)
                && (profile.getIudTimePeriod() <= 0 || d.isBefore(start.plusYears(profile.getIudTimePeriod())));
    }

    public boolean hasImplant(CalendarDate d) {
        return has(d, TrackingItem.HRT_IMPLANT);
    }

    /** The day of a contraceptive injection (every 12 weeks from the first). */
    public boolean hasInjection(CalendarDate d) {
        return cycleDayOf(profile.getDepoProveraFirstDate(), d, 84) == 0;
    }

    /** Days from first to d modulo length; -1 before the first date or without one. */
    private static int cycleDayOf(CalendarDate first, CalendarDate d, int length) {
        if (first == null || d == null || length <= 0 || d.isBefore(first)) {
            return -1;
        }
        return CalendarDate.daysBetween(first, d) % length;
    }

    // ---------------------------------------------------------------- moods

    public Set<Mood> getMoods(CalendarDate d) {
        Set<Mood> result = new LinkedHashSet<Mood>();
        Record r = get(d, TrackingItem.MOOD);
        if (r != null) {
            if (r.getStringValue() != null) {
                result.add(Mood.valueOf(r.getStringValue()));
            }
            if (r.getStringValue2() != null) {
                StringTokenizer t = new StringTokenizer(r.getStringValue2(), ",");
                while (t.hasMoreTokens()) {
                    result.add(Mood.valueOf(t.nextToken()));
                }
            }
        }
        return result;
    }

    public boolean hasMood(CalendarDate d) {
        return has(d, TrackingItem.MOOD);
    }

    public boolean hasMoods(CalendarDate d) {
        return hasMood(d);
    }

    public void addMoods(CalendarDate d, Set<Mood> moods) {
        if (moods == null || moods.isEmpty()) {
            deleteMood(d);
            return;
        }
        Record r = newRecord(d, TrackingItem.MOOD);
        StringBuilder rest = new StringBuilder();
        for (Mood m : moods) {
            if (r.getStringValue() == null) {
                r.setStringValue(m.name());
            } else {
                if (rest.length() > 0) {
                    rest.append(',');
                }
                rest.append(m.name());
            }
        }
        if (rest.length() > 0) {
            r.setStringValue2(rest.toString());
        }
        write(r);
    }

    public void setMoods(CalendarDate d, Mood[] moods) {
        Set<Mood> set = new LinkedHashSet<Mood>();
        if (moods != null) {
            Collections.addAll(set, moods);
        }
        addMoods(d, set);
    }

    public void deleteMood(CalendarDate d) {
        delete(d, TrackingItem.MOOD);
    }

    /** Every mood ever recorded. */
    public List<Mood> getAllCycles() {
        return new ArrayList<Mood>(records.getMoods());
    }

    // ---------------------------------------------------------------- sex

    /** count -1 means not given; intensity is the number of orgasms, null when not given. */
    public void addSexRecord(CalendarDate d, int count, HourSet hours, YesNo protectedSex, Integer intensity, int duration) {
        Record r = newRecord(d, TrackingItem.SEX);
        r.setIntNullValue(count == -1 ? null : count);
        r.setStringValue(hours != null ? hours.serialize() : null);
        r.setStringValue2(protectedSex != null ? protectedSex.name() : null);
        r.setStringValue3(intensity != null ? String.valueOf(intensity) : null);
        r.setIntValue(duration);
        write(r);
    }

    public void addSex(CalendarDate d, int count, HourSet hours, YesNo protectedSex, Integer intensity, int duration) {
        addSexRecord(d, count, hours, protectedSex, intensity, duration);
    }

    public void deleteSexRecord(CalendarDate d) {
        delete(d, TrackingItem.SEX);
    }

    public boolean hasSexRecord(CalendarDate d) {
        return has(d, TrackingItem.SEX);
    }

    public boolean hasSex(CalendarDate d) {
        return hasSexRecord(d);
    }

    public boolean hasSexRecords() {
        return !records.getRecordsOfType(TrackingItem.SEX).isEmpty();
    }

    /** The count, -1 when the record gives none, 0 without a record. */
    public int getSexCount(CalendarDate d) {
        Record r = get(d, TrackingItem.SEX);
        if (r == null) {
            return 0;
        }
        return r.getIntNullValue() == null ? -1 : r.getIntNullValue();
    }

    public HourSet getSexRecord(CalendarDate d) {
        Record r = get(d, TrackingItem.SEX);
        if (r == null || r.getStringValue() == null) {
            return new HourSet();
        }
        return new HourSet(r.getStringValue());
    }

    public YesNo getProtectedSex(CalendarDate d) {
        Record r = get(d, TrackingItem.SEX);
        return r == null || r.getStringValue2() == null ? null : YesNo.valueOf(r.getStringValue2());
    }

    public YesNo getSexCondom(CalendarDate d) {
        return getProtectedSex(d);
    }

    public Integer getSexIntensity(CalendarDate d) {
        Record r = get(d, TrackingItem.SEX);
        return r == null || r.getStringValue3() == null ? null : Integer.valueOf(r.getStringValue3());
    }

    public Integer getSexOrgasms(CalendarDate d) {
        return getSexIntensity(d);
    }

    public int getSexDuration(CalendarDate d) {
        Record r = get(d, TrackingItem.SEX);
        return r == null ? 0 : r.getIntValue();
    }

    /** Sex records per period of the given days, over the last year. */
    private double sexRate(int days, boolean withOrgasm) {
        CalendarDate end = today();
        CalendarDate start = end.plusDays(-365);
        List<CalendarDate> dates = new ArrayList<CalendarDate>();
        for (Object o : records.getRecordsOfType(TrackingItem.SEX)) {
            Record r = (Record) o;
            if (!withOrgasm || r.getStringValue3() != null && Integer.parseInt(r.getStringValue3()) > 0) {
                dates.add(r.getDate());
            }
        }
        return RecordFrequency.recordRatio(dates, start, end, days);
    }

    public double getSexCountRate7() {
        return sexRate(7, false);
    }

    public double getSexCountRate30() {
        return sexRate(30, false);
    }

    public double getSexCountRate365() {
        return sexRate(365, false);
    }

    public double getWeightedSexRate7() {
        return sexRate(7, true);
    }

    public double getWeightedSexRate30() {
        return sexRate(30, true);
    }

    public double getWeightedSexRate365() {
        return sexRate(365, true);
    }

    // ---------------------------------------------------------------- weight

    public void setWeight(CalendarDate d, Weight w) {
        Record r = newRecord(d, TrackingItem.WEIGHT);
        r.setFloatValue(w.getValueInKg());
        write(r);
    }

    public void addWeight(CalendarDate d, Weight w) {
        setWeight(d, w);
    }

    public void deleteWeight(CalendarDate d) {
        delete(d, TrackingItem.WEIGHT);
    }

    public boolean hasWeight(CalendarDate d) {
        return has(d, TrackingItem.WEIGHT);
    }

    private Weight weight(float kg) {
        WeightUnit unit = settings.getWeightScale();
        return Weight.fromStoredValue(kg, unit != null ? unit : WeightUnit.KILOGRAM);
    }

    public Weight getWeightRecord(CalendarDate d) {
        Record r = get(d, TrackingItem.WEIGHT);
        return r == null ? null : weight(r.getFloatValue());
    }

    public Weight getWeight(CalendarDate d) {
        return getWeightRecord(d);
    }

    /** The latest weight, or 60 kg when none is recorded (the input's start value). */
    public Weight getWeightDefault() {
        float latest = records.getWeightLatestValue();
        return weight(latest > 0 ? latest : 60f);
    }

    public Weight getMinWeight() {
        return weight(records.getMinWeight());
    }

    public Weight getMaxWeight() {
        return weight(records.getMaxWeight());
    }

    /** Weights in the user's unit by day between the dates. */
    public DayValueMap getWeightSeries(CalendarDate from, CalendarDate to) {
        return series(TrackingItem.WEIGHT, from, to);
    }

    /** A stored value (kilograms, kelvin) in the user's unit. */
    private float inUserUnit(TrackingItem type, float stored) {
        return type == TrackingItem.WEIGHT ? weight(stored).getValue() : temperature(stored).getValue();
    }

    private DayValueMap series(TrackingItem type, CalendarDate from, CalendarDate to) {
        DayValueMap result = new DayValueMap();
        List<Record> list = new ArrayList<Record>(records.getRecordsOfType(type));
        Collections.sort(list, (a, b) -> a.getDate().compareTo(b.getDate()));
        for (Record r : list) {
            if ((from == null || from.isOnOrBefore(r.getDate())) && (to == null || r.getDate().isOnOrBefore(to))) {
                result.putValue(r.getDate(), inUserUnit(type, r.getFloatValue()));
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- temperature

    public void setTemperature(CalendarDate d, Temperature t) {
        Record r = newRecord(d, TrackingItem.TEMPERATURE);
        r.setFloatValue(t.getKelvin());
        write(r);
    }

    public void deleteTemperature(CalendarDate d) {
        delete(d, TrackingItem.TEMPERATURE);
    }

    public boolean hasTemperature(CalendarDate d) {
        return has(d, TrackingItem.TEMPERATURE);
    }

    private Temperature temperature(float kelvin) {
        TemperatureUnit unit = settings.getTemperatureUnit();
        return Temperature.fromKelvin(kelvin, unit != null ? unit : TemperatureUnit.CELSIUS);
    }

    public Temperature getTemperature(CalendarDate d) {
        Record r = get(d, TrackingItem.TEMPERATURE);
        return r == null ? null : temperature(r.getFloatValue());
    }

    /** The waking (basal) temperature of the day. */
    public boolean hasWakeTime(CalendarDate d) {
        return hasTemperature(d);
    }

    public Temperature getWakeTime(CalendarDate d) {
        return getTemperature(d);
    }

    /** The default for a new reading: the latest one, else 36.5 °C. */
    public Temperature getTemperatureMin() {
        float latest = records.getTemperatureLatestValue();
        return temperature(latest > 0 ? latest : 309.65f);
    }

    public Temperature getMinTemperature() {
        float min = records.getMinTemperature();
        return temperature(min > 0 ? min : 308.15f);
    }

    public Temperature getMaxTemperature() {
        float max = records.getMaxTemperature();
        return temperature(max > 0 ? max : 310.15f);
    }

    /** Temperatures in the user's unit by day between the dates. */
    public DayValueMap getTemperatureSeries(CalendarDate from, CalendarDate to) {
        return series(TrackingItem.TEMPERATURE, from, to);
    }

    // ---------------------------------------------------------------- blood pressure

    public void addBloodPressure(CalendarDate d, PartialDate value) {
        Record r = newRecord(d, TrackingItem.BLOOD_PRESSURE);
        r.setIntValue(value.getMonth());
        r.setIntValue2(value.getDay());
        r.setIntValue3(value.getYear());
        write(r);
    }

    public void deleteBloodPressure(CalendarDate d) {
        delete(d, TrackingItem.BLOOD_PRESSURE);
    }

    public boolean hasBloodPressure(CalendarDate d) {
        return has(d, TrackingItem.BLOOD_PRESSURE);
    }

    private static PartialDate bloodPressure(Record r) {
        return r == null ? null : new PartialDate(r.getIntValue(), r.getIntValue2(), r.getIntValue3());
    }

    public PartialDate getBloodPressure(CalendarDate d) {
        return bloodPressure(get(d, TrackingItem.BLOOD_PRESSURE));
    }

    /** The latest recorded blood pressure, or 0/0/0 (where the editor's pickers start) when none. */
    public PartialDate getLatestBloodPressure() {
        Record r = records.getLatestRecord();
        return r == null ? new PartialDate(0, 0, 0) : bloodPressure(r);
    }

    // ---------------------------------------------------------------- cervical mucus

    public void addCervicalMucus(CalendarDate d, MucusSelection selection) {
        Record r = newRecord(d, TrackingItem.CERVICAL_MUCUS);
        r.setStringValue(selection.toString());
        write(r);
    }

    public void deleteCervicalMucus(CalendarDate d) {
        delete(d, TrackingItem.CERVICAL_MUCUS);
    }

    public boolean hasCervicalMucus(CalendarDate d) {
        return has(d, TrackingItem.CERVICAL_MUCUS);
    }

    public boolean hasFertility(CalendarDate d) {
        return hasCervicalMucus(d);
    }

    public MucusSelection getCervicalMucusValue(CalendarDate d) {
        Record r = get(d, TrackingItem.CERVICAL_MUCUS);
        return r == null || r.getStringValue() == null ? null : new MucusSelection(r.getStringValue());
    }

    public Fertility getCervicalMucus(CalendarDate d) {
        MucusSelection m = getCervicalMucusValue(d);
        return m == null ? null : m.getFertility();
    }

    public Fertility getFertility(CalendarDate d) {
        return getCervicalMucus(d);
    }

    // ---------------------------------------------------------------- notes

    /** A note with its time of day (minutes, 0 = none) and reminder (null = none). */
    public void addNote(CalendarDate d, String text, int timeOfDay, ReminderOffset reminder) {
        Record r = newRecord(d, TrackingItem.NOTE);
        r.setStringValue(text);
        r.setIntValue(timeOfDay);
        r.setFloatValue(reminder != null ? reminder.getValue() + 1 : 0);
        write(r);
        Record saved = get(d, TrackingItem.NOTE);
        if (reminder != null && saved != null) {
            notifications.scheduleNoteReminderWithOffset(saved.getPrimaryKey(), d, timeOfDay, reminder);
        }
    }

    public void deleteNote(CalendarDate d) {
        delete(d, TrackingItem.NOTE);
    }

    public boolean hasNote(CalendarDate d) {
        return has(d, TrackingItem.NOTE);
    }

    public String getNote(CalendarDate d) {
        Record r = get(d, TrackingItem.NOTE);
        return r == null ? null : r.getStringValue();
    }

    /** The note's time of day. */
    public int getNoteCount(CalendarDate d) {
        Record r = get(d, TrackingItem.NOTE);
        return r == null ? 0 : r.getIntValue();
    }

    /** The note's reminder, null when none. */
    public ReminderOffset getNoteIntensity(CalendarDate d) {
        Record r = get(d, TrackingItem.NOTE);
        return r == null || r.getFloatValue() <= 0 ? null : ReminderOffset.fromValue((int) r.getFloatValue() - 1);
    }

    public boolean hasReminder(CalendarDate d) {
        return getNoteIntensity(d) != null;
    }

    /** The note with this record key, as the note reminder shows it. */
    public DayEntry getNote(long noteId) {
        AppDatabase db = database.getWriteDatabase();
        Record r = db.getRecords().getRecord(noteId);
        db.close();
        if (r == null) {
            return null;
        }
        DayEntry entry = new DayEntry();
        entry.setDate(r.getDate());
        entry.setNote(r.getStringValue());
        entry.setValue(r.getIntValue());
        entry.setTimestamp(r.getPrimaryKey());
        entry.setSource(getProfile(r.getProfilePk()));
        if (r.getFloatValue() > 0) {
            entry.setFlow(ReminderOffset.fromValue((int) r.getFloatValue() - 1));
        }
        return entry;
    }

    public boolean hasDateTimeEntry(CalendarDate d) {
        return getNoteCount(d) > 0;
    }

    // ---------------------------------------------------------------- appointments

    public List<EntryRecord> getEntryRecords(CalendarDate d) {
        Record r = get(d, TrackingItem.DOC_APPOINTMENTS);
        return r == null || r.getStringValue() == null ? new ArrayList<EntryRecord>() : EntryRecord.parseAll(r.getStringValue());
    }

    public boolean hasEntryRecords(CalendarDate d) {
        return !getEntryRecords(d).isEmpty();
    }

    /** The appointment with this id (its start time) in a profile's appointment records. */
    public EntryRecord getAppointment(long profileId, long appointmentId) {
        AppDatabase db = database.getWriteDatabase();
        List list = db.getRecords().getAppointments(profileId);
        db.close();
        for (Object o : list) {
            Record r = (Record) o;
            if (r.getStringValue() == null) {
                continue;
            }
            for (Object e : EntryRecord.parseAll(r.getStringValue())) {
                EntryRecord entry = (EntryRecord) e;
                if (entry.getStartTime() == appointmentId) {
                    if (entry.getDate() == null) {
                        entry.setDate(r.getDate());
                    }
                    return entry;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- tests

    public void addOvulationTest(CalendarDate d, TestResult2 result, int time) {
        Record r = newRecord(d, TrackingItem.OVULATION_TEST);
        r.setStringValue(result.name());
        r.setIntValue(time);
        write(r);
    }

    public void deleteOvulationTest(CalendarDate d) {
        delete(d, TrackingItem.OVULATION_TEST);
    }

    public boolean hasOvulationTest(CalendarDate d) {
        return has(d, TrackingItem.OVULATION_TEST);
    }

    public boolean hasTestResult(CalendarDate d) {
        return hasOvulationTest(d);
    }

    public TestResult2 getOvulationTestResult(CalendarDate d) {
        Record r = get(d, TrackingItem.OVULATION_TEST);
        return r == null || r.getStringValue() == null ? null : TestResult2.valueOf(r.getStringValue());
    }

    public TestResult2 getTestResult(CalendarDate d) {
        return getOvulationTestResult(d);
    }

    public int getOvulationTestTime(CalendarDate d) {
        Record r = get(d, TrackingItem.OVULATION_TEST);
        return r == null ? 0 : r.getIntValue();
    }

    public int getOvulationTestCount(CalendarDate d) {
        return getOvulationTestTime(d);
    }

    public int getTestResultTime(CalendarDate d) {
        return getOvulationTestTime(d);
    }

    public void addPregnancyTest(CalendarDate d, TestResult result, int time) {
        Record r = newRecord(d, TrackingItem.PREGNANCY_TEST);
        r.setStringValue(result.name());
        r.setIntValue(time);
        write(r);
    }

    public void deletePregnancyTest(CalendarDate d) {
        delete(d, TrackingItem.PREGNANCY_TEST);
    }

    public boolean hasPregnancyTest(CalendarDate d) {
        return has(d, TrackingItem.PREGNANCY_TEST);
    }

    public TestResult getPregnancyTestResult(CalendarDate d) {
        Record r = get(d, TrackingItem.PREGNANCY_TEST);
        return r == null || r.getStringValue() == null ? null : TestResult.valueOf(r.getStringValue());
    }

    public int getPregnancyTestTime(CalendarDate d) {
        Record r = get(d, TrackingItem.PREGNANCY_TEST);
        return r == null ? 0 : r.getIntValue();
    }

    public int getPregnancyTestCount(CalendarDate d) {
        return getPregnancyTestTime(d);
    }

    // ---------------------------------------------------------------- moon

    /** The moon phase index (0 new moon .. 7 waning crescent) of the day. */
    public int getMoonPhase(CalendarDate d) {
        return new MoonPhase(d.toNoonCalendar()).getPhaseIndex();
    }

    public app.cycle.MoonPhase getMoonPhaseOf(CalendarDate d) {
        return app.cycle.MoonPhase.values()[getMoonPhase(d)];
    }

    // ---------------------------------------------------------------- periods

    public boolean isPeriodStart(CalendarDate d) {
        return records.isMarkedAs(d, TrackingItem.START_PERIOD);
    }

    public boolean isPeriodEnd(CalendarDate d) {
        return records.isMarkedAs(d, TrackingItem.END_PERIOD);
    }

    public boolean isMiddlePeriod(CalendarDate d) {
        return records.isMarkedAs(d, TrackingItem.MIDDLE_PERIOD);
    }

    /** A recorded period day. */
    public boolean isPeriodDay(CalendarDate d) {
        return isPeriodStart(d) || isMiddlePeriod(d) || isPeriodEnd(d);
    }

    public boolean isWithinPeriod(CalendarDate d) {
        return isPeriodDay(d);
    }

    public boolean isMenstruationDay(CalendarDate d) {
        return isPeriodDay(d);
    }

    /** A recorded period day after the latest period start (the current cycle's period). */
    public boolean isPeriodWithinCycle(CalendarDate d) {
        CalendarDate last = records.getLastPeriodStart();
        return last != null && last.isOnOrBefore(d) && isPeriodDay(d);
    }

    /** Marks a period start of the profile's period length; an earlier open period is closed. */
    public void addPeriodStart(CalendarDate d) {
        Record r = newRecord(d, TrackingItem.START_PERIOD);
        r.setIntValue(profile.getPeriodLength() > 0 ? profile.getPeriodLength() : 4);
        write(r);
    }

    public void addPeriodStartRecord(CalendarDate d) {
        addPeriodStart(d);
    }

    public void deleteStartPeriod(CalendarDate d) {
        delete(d, TrackingItem.START_PERIOD);
    }

    /** The period starts recorded after the date. */
    public List<CalendarDate> getPeriodsAfter(CalendarDate d) {
        List<CalendarDate> result = new ArrayList<CalendarDate>();
        for (Object o : records.getCycleStarts()) {
            CalendarDate start = (CalendarDate) o;
            if (d.isBefore(start)) {
                result.add(start);
            }
        }
        return result;
    }

    public void deletePeriodsAfter(CalendarDate d) {
        for (CalendarDate start : getPeriodsAfter(d)) {
            deleteStartPeriod(start);
        }
    }

    /** The first period start after the date, null when none. */
    private CalendarDate getNextPeriodStart(CalendarDate d) {
        List<CalendarDate> after = getPeriodsAfter(d);
        return after.isEmpty() ? null : after.get(0);
    }

    /** The latest period start on or before the date, null when none. */
    public CalendarDate getLastPeriodStart(CalendarDate d) {
        CalendarDate result = null;
        for (Object o : records.getCycleStarts()) {
            CalendarDate start = (CalendarDate) o;
            if (start.isOnOrBefore(d)) {
                result = start;
            }
        }
        return result;
    }

    public CalendarDate getPreviousPeriod(CalendarDate d) {
        return getLastPeriodStart(d);
    }

    /** Ends the period that started last on or before the date at that date. */
    public void setPeriodEnd(CalendarDate d) {
        CalendarDate start = getLastPeriodStart(d);
        if (start == null) {
            return;
        }
        Record old = get(start, TrackingItem.START_PERIOD);
        Record r = newRecord(start, TrackingItem.START_PERIOD);
        r.setIntValue(CalendarDate.daysBetween(start, d) + 1);
        r.setIntValue2(old.getIntValue2());
        write(r);
    }

    public void addEndPeriod(CalendarDate d) {
        setPeriodEnd(d);
    }

    /** Shortens the period that ends on the date by one day (a one-day period is removed). */
    public void deleteEndPeriod(CalendarDate d) {
        CalendarDate start = getLastPeriodStart(d);
        if (start == null) {
            return;
        }
        if (start.equals(d)) {
            deleteStartPeriod(start);
        } else {
            setPeriodEnd(d.plusDays(-1));
        }
    }

    /** Fills the gap before a later period: the day becomes that period's new start. */
    public void insertPeriodStartsBefore(CalendarDate d) {
        CalendarDate next = getNextPeriodStart(d);
        if (next == null) {
            addPeriodStart(d);
            return;
        }
        Record old = get(next, TrackingItem.START_PERIOD);
        int end = CalendarDate.daysBetween(d, next) + old.getIntValue();
        delete(next, TrackingItem.START_PERIOD);
        Record r = newRecord(d, TrackingItem.START_PERIOD);
        r.setIntValue(end);
        write(r);
    }

    // ---------------------------------------------------------------- ovulation

    public boolean hasOvulation(CalendarDate d) {
        return has(d, TrackingItem.OVULATION);
    }

    /** Recorded or predicted ovulation. */
    public boolean isOvulationDay(CalendarDate d) {
        return hasOvulation(d) || isOvulationFirstDay(d);
    }

    /** The predicted ovulation day. */
    public boolean isOvulationFirstDay(CalendarDate d) {
        return forecast().isStartDay(d);
    }

    /** Ovulation may be marked on a day outside any recorded period and pregnancy. */
    public boolean canAddOvulation(CalendarDate d) {
        return !isPeriodDay(d) && !isInAnyPregnancy(d);
    }

    /** Marks ovulation; another one marked in the same cycle moves to this day. */
    public void addOvulation(CalendarDate d) {
        if (!canAddOvulation(d)) {
            return;
        }
        CalendarDate start = getLastPeriodStart(d);
        CalendarDate next = getNextPeriodStart(d);
        CalendarDate other = records.findOvulationBetween(start, next != null ? next.plusDays(-1) : null);
        if (other != null && !other.equals(d)) {
            delete(other, TrackingItem.OVULATION);
        }
        write(newRecord(d, TrackingItem.OVULATION));
    }

    /** The day panel's ovulation toggle on a day that has one: takes it off. */
    public void setOvulation(CalendarDate d) {
        delete(d, TrackingItem.OVULATION);
    }

    /**
     * The recorded ovulations that a period starting on the date would cover (the days up to the
     * profile's period length, before any later start): the records a new start collides with.
     */
    public List<CalendarDate> getOvulationCandidates(CalendarDate d) {
        List<CalendarDate> result = new ArrayList<CalendarDate>();
        CalendarDate end = d.plusDays((profile.getPeriodLength() > 0 ? profile.getPeriodLength() : 4) - 1);
        CalendarDate next = getNextPeriodStart(d);
        if (next != null && next.isOnOrBefore(end)) {
            end = next.plusDays(-1);
        }
        for (CalendarDate c = d; c.isOnOrBefore(end); c = c.plusDays(1)) {
            if (hasOvulation(c)) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * The first day of the last cycle (the latest recorded period start), null when none: what
     * its callers (forecast cards, statistics, the pregnancy dating) read.
     */
    public CalendarDate getLastOvulationDate() {
        return records.getLastPeriodStart();
    }

    /** The ovulation day of the current cycle: recorded, else predicted. */
    public CalendarDate getOvulationDay() {
        CalendarDate start = records.getLastPeriodStart();
        CalendarDate found = records.findOvulationBetween(start, null);
        if (found != null) {
            return found;
        }
        CalendarDate t = today();
        CalendarDate from = start != null ? start : t;
        for (int i = 0; i < profile.getCycleLength() + 60; ++i) {
            CalendarDate c = from.plusDays(i);
            if (forecast().isStartDay(c)) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- forecasts

    /** A forecast period day. */
    public boolean isForecastDay(CalendarDate d) {
        return forecast().isBleedDay(d);
    }

    public boolean isMenstruationForecast(CalendarDate d) {
        return isForecastDay(d);
    }

    public boolean isPeriodStartPredicted(CalendarDate d) {
        return isForecastDay(d) && !isForecastDay(d.plusDays(-1));
    }

    public boolean isPeriodEndPredicted(CalendarDate d) {
        return isForecastDay(d) && !isForecastDay(d.plusDays(1));
    }

    public boolean isPeriodMiddlePredicted(CalendarDate d) {
        return isForecastDay(d) && isForecastDay(d.plusDays(-1)) && isForecastDay(d.plusDays(1));
    }

    public boolean isNotForecast(CalendarDate d) {
        return !isForecastDay(d);
    }

    public boolean isNotForecastTomorrow(CalendarDate d) {
        return !isForecastDay(d.plusDays(1));
    }

    /** Any fertile day: the predicted ovulation and the days around it. */
    public boolean isFertilityDay(CalendarDate d) {
        CycleCalculator c = forecast();
        return c.isStartDay(d) || c.isLowDay(d) || c.isHighDay(d);
    }

    public boolean isFertileDay(CalendarDate d) {
        return isFertilityDay(d);
    }

    /** The outer fertile days, further than three days from ovulation. */
    public boolean isEstimatedFertile(CalendarDate d) {
        return forecast().isHighDay(d);
    }

    /** The most fertile days, within three days of ovulation. */
    public boolean isPeakFertility(CalendarDate d) {
        return forecast().isLowDay(d);
    }

    public boolean isFertilityStartPredicted(CalendarDate d) {
        return isFertilityDay(d) && !isFertilityDay(d.plusDays(-1));
    }

    public boolean isFertilityEndPredicted(CalendarDate d) {
        return isFertilityDay(d) && !isFertilityDay(d.plusDays(1));
    }

    public boolean isFertilityMiddlePredicted(CalendarDate d) {
        return isFertilityDay(d) && isFertilityDay(d.plusDays(-1)) && isFertilityDay(d.plusDays(1));
    }

    /** The next predicted period start on or after the date, null when none. */
    public CalendarDate getNextForecastDay(CalendarDate d) {
        CalendarDate c = d;
        for (int i = 0; i < 2 * 366; ++i) {
            if (isPeriodStartPredicted(c)) {
                return c;
            }
            c = c.plusDays(1);
        }
        return null;
    }

    public CalendarDate getForecastStart() {
        return getNextForecastDay(today());
    }

    /** Days from today to the next predicted period, -1 when there is no forecast. */
    public int getDaysUntilNextPeriod() {
        CalendarDate next = getForecastStart();
        return next == null ? -1 : CalendarDate.daysBetween(today(), next);
    }

    public boolean isBeforeNextPeriod(CalendarDate d) {
        CalendarDate next = getForecastStart();
        return next != null && d.isBefore(next);
    }

    /** The probability (percent) that the period has started by that day (premium forecast). */
    public int getForecastLabel(CalendarDate d) {
        forecast().isBleedDay(d);
        return calculator.getDayValue(d);
    }

    /** Server forecast: the expected cycle length. */
    public void setCycleLength(int cycle) {
        overrideCycle = cycle;
        calculator.setOverrideCycle(cycle);
        calculator.compute();
    }

    /** Server forecast: per-day cumulative probabilities from the last period start. */
    public void setForecastValues(BigDecimal[] values) {
        overrideValues = values;
        calculator.setOverrideValues(values);
        calculator.compute();
    }

    /** The coming forecast events from today, in date order. */
    public List<DatedEvent> getForecasts(boolean withFertility) {
        List<DatedEvent> result = new ArrayList<DatedEvent>();
        CalendarDate c = today();
        DatedEvent open = null;
        for (int i = 0; i < 120 && result.size() < 6; ++i, c = c.plusDays(1)) {
            CalendarMark mark = null;
            if (isForecastDay(c) || isPeriodDay(c)) {
                mark = isForecastDay(c) ? CalendarMark.PERIOD_FORECAST : CalendarMark.PERIOD;
            } else if (withFertility && isOvulationFirstDay(c)) {
                mark = CalendarMark.OVULATION;
            } else if (withFertility && isFertilityDay(c)) {
                mark = CalendarMark.FERTILITY;
            }
            if (open != null && open.getType() == mark) {
                open.setEndDate(c);
                continue;
            }
            open = null;
            if (mark != null) {
                open = new DatedEvent();
                open.setType(mark);
                open.setStartDate(c);
                open.setEndDate(c);
                result.add(open);
            }
        }
        return result;
    }

    /** The day number of the date in its cycle (1 = period start), 0 before any period. */
    public int getCycleDayCount(CalendarDate d) {
        CalendarDate start = getLastPeriodStart(d);
        if (start == null) {
            return 0;
        }
        int day = CalendarDate.daysBetween(start, d) + 1;
        int length = getCycleLengthFor(start);
        if (length > 0 && day > length) {
            day = (day - 1) % length + 1;
        }
        return day;
    }

    private int getCycleLengthFor(CalendarDate start) {
        CalendarDate next = getNextPeriodStart(start);
        if (next != null) {
            return CalendarDate.daysBetween(start, next);
        }
        return calculator.getForecastCycleLength() > 0 ? calculator.getForecastCycleLength() : profile.getCycleLength();
    }

    /** The day number within a recorded or forecast period, 0 outside one. */
    public int getDayOfPeriod(CalendarDate d) {
        if (isPeriodDay(d)) {
            return CalendarDate.daysBetween(getLastPeriodStart(d), d) + 1;
        }
        if (isForecastDay(d)) {
            int n = 1;
            for (CalendarDate c = d.plusDays(-1); isForecastDay(c); c = c.plusDays(-1)) {
                n += 1;
            }
            return n;
        }
        return 0;
    }

    // ---------------------------------------------------------------- cycles and statistics

    /** The recorded cycles, each from a period start to the day before the next one. */
    public List<DateRange> getCycles() {
        return records.getCycleList(0, Integer.MAX_VALUE);
    }

    public List<DateRange> getAllRecordItems() {
        return getCycles();
    }

    public List<DateRange> getRecordsList() {
        return getCycles();
    }

    /** The cycle length in days that the forecast uses. */
    public int getForecastCycleLength() {
        forecast().isBleedDay(today());
        return calculator.getForecastCycleLength();
    }

    /** The recorded periods. */
    public List<DateRange> getPeriods() {
        List<DateRange> result = new ArrayList<DateRange>(records.getCycleCalculator().getAllDates());
        Collections.sort(result, (a, b) -> a.getStart().compareTo(b.getStart()));
        return result;
    }

    /** Periods and cycles for the charts. */
    public History getCycleHistory() {
        return new History(getPeriods(), getCycles());
    }

    private List<DateRange> cyclesSince(int months) {
        CalendarDate from = today().plusMonths(-months);
        List<DateRange> result = new ArrayList<DateRange>();
        for (DateRange r : getCycles()) {
            if (from.isOnOrBefore(r.getStart())) {
                result.add(r);
            }
        }
        return result;
    }

    /** The average length of the cycles that started in the last months, 0 when none. */
    public int getAverageCycleLength(int months) {
        List<DateRange> list = cyclesSince(months);
        if (list.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (DateRange r : list) {
            sum += r.getDayCount();
        }
        return Math.round((float) sum / list.size());
    }

    /** The average length of the last n cycles. */
    public int getCycleLengthAt(int n) {
        List<DateRange> list = getCycles();
        int count = Math.min(n, list.size());
        if (count <= 0) {
            return 0;
        }
        int sum = 0;
        for (int i = list.size() - count; i < list.size(); ++i) {
            sum += list.get(i).getDayCount();
        }
        return Math.round((float) sum / count);
    }

    /** The longest cycle of the last months. */
    public int getMaxDays(int months) {
        int max = 0;
        for (DateRange r : cyclesSince(months)) {
            max = Math.max(max, r.getDayCount());
        }
        return max;
    }

    public int getLongestCycleLength() {
        return getMaxDays(12);
    }

    public int getShortestCycleLength() {
        int min = 0;
        for (DateRange r : cyclesSince(12)) {
            min = min == 0 ? r.getDayCount() : Math.min(min, r.getDayCount());
        }
        return min;
    }

    /** The average length of the periods that started in the last months, 0 when none. */
    public int getAveragePeriodLength(int months) {
        CalendarDate from = today().plusMonths(-months);
        int sum = 0;
        int count = 0;
        for (DateRange r : getPeriods()) {
            if (from.isOnOrBefore(r.getStart())) {
                sum += r.getDayCount();
                count += 1;
            }
        }
        return count == 0 ? 0 : Math.round((float) sum / count);
    }

    /** Cycles longer than the profile's limit for unusual cycles. */
    public List<DateRange> getUnusualLongCycles() {
        List<DateRange> result = new ArrayList<DateRange>();
        int limit = profile.getPeriodIgnoreCycleLength();
        if (limit <= 0) {
            return result;
        }
        for (DateRange r : getCycles()) {
            if (r.getDayCount() > limit) {
                result.add(r);
            }
        }
        return result;
    }

    public CalendarDate getFirstCycleStart() {
        return records.getLatestPeriodStart();
    }

    /** The profile's period length. */
    public int getPeriodLength() {
        return profile.getPeriodLength();
    }

    /** The day-provider of the recorded periods (server forecast input). */
    public DayProvider getCycleTable() {
        return records.getCycleCalculator();
    }

    /** The date the given number of days before the last period start. */
    public CalendarDate getRecordAt(int days) {
        return records.getPredictedDate(days);
    }

    /** Symptom hints by cycle phase. */
    public PhaseListBuilder getStatistics() {
        if (phaseList == null) {
            phaseList = new PhaseListBuilder();
            phaseList.buildPhases(records);
        }
        return phaseList;
    }

    public CyclePhaseCalculator getSummary() {
        if (phaseCalculator == null) {
            phaseCalculator = new CyclePhaseCalculator();
            forecast().isBleedDay(today());
            phaseCalculator.computePhases(forecast(), records, profile.getLutealPhaseLength());
        }
        return phaseCalculator;
    }

    // ---------------------------------------------------------------- pregnancy and menopause

    public List<PregnancyPeriod> getPregnancyPeriods() {
        return records.getPregnancies();
    }

    public boolean hasPregnancies() {
        return !getPregnancyPeriods().isEmpty();
    }

    public PregnancyPeriod getPregnancyPeriod(CalendarDate d) {
        for (PregnancyPeriod p : getPregnancyPeriods()) {
            if (p.isWithinRange(d)) {
                return p;
            }
        }
        return null;
    }

    public int indexOfPregnancyPeriod(CalendarDate d) {
        return getPregnancyPeriods().indexOf(getPregnancyPeriod(d));
    }

    public boolean isInAnyPregnancy(CalendarDate d) {
        return getPregnancyPeriod(d) != null;
    }

    public boolean isInPregnancy(CalendarDate d) {
        return isInAnyPregnancy(d);
    }

    public boolean isPregnancyDay(CalendarDate d) {
        return isInAnyPregnancy(d);
    }

    public boolean isPregnant(CalendarDate d) {
        return isInAnyPregnancy(d);
    }

    /** The latest pregnancy, null when none. */
    public PregnancyPeriod getLatestPregnancy() {
        List<PregnancyPeriod> list = getPregnancyPeriods();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static boolean hasOutcome(PregnancyPeriod p) {
        return p.endType != null && p.endType != PregnancyOutcome.NOT_SET;
    }

    /** The latest pregnancy has no outcome yet and is open or reaches today. */
    public boolean isPregnancyActive() {
        PregnancyPeriod p = getLatestPregnancy();
        return p != null && !hasOutcome(p) && (p.getEndDate() == null || p.isWithinRange(today()));
    }

    public boolean hasOpenPregnancy() {
        return isPregnancyActive();
    }

    public boolean hasOpenPregnancyPeriod() {
        return isPregnancyActive();
    }

    public CalendarDate getLastPregnancyDate() {
        PregnancyPeriod p = getLatestPregnancy();
        return p == null ? null : p.getStartDate();
    }

    public boolean isPregnancyOverdue(CalendarDate d) {
        PregnancyPeriod p = getPregnancyPeriod(d);
        return p != null && p.isPastTerm(d);
    }

    /** Within six weeks after a birth. */
    public boolean isPostpartum(CalendarDate d) {
        for (PregnancyPeriod p : getPregnancyPeriods()) {
            if (p.endType == PregnancyOutcome.BABY_BIRTH && p.getEndDate() != null
                    && p.getEndDate().isBefore(d) && d.isOnOrBefore(p.getEndDate().plusDays(42))) {
                return true;
            }
        }
        return false;
    }

    /** The due date of a pregnancy. */
    public boolean isBirthPredicted(CalendarDate d) {
        PregnancyPeriod p = getPregnancyPeriod(d);
        return p != null && d.equals(p.getDueDate());
    }

    public boolean hasBirth(CalendarDate d) {
        return has(d, TrackingItem.BABY_BIRTH);
    }

    public boolean hasConception(CalendarDate d) {
        for (PregnancyPeriod p : getPregnancyPeriods()) {
            if (d.equals(p.getStartDate())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMiscarriage(CalendarDate d) {
        for (PregnancyPeriod p : getPregnancyPeriods()) {
            if (hasOutcome(p) && p.endType != PregnancyOutcome.BABY_BIRTH && d.equals(p.getEndDate())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPregnancyEnd(CalendarDate d) {
        for (PregnancyPeriod p : getPregnancyPeriods()) {
            if (hasOutcome(p) && d.equals(p.getEndDate())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasBreastfeeding(CalendarDate d) {
        return isPostpartum(d);
    }

    /** The week of pregnancy (1 = first week) that its callers read, 0 outside a pregnancy. */
    public int getPregnancyDayNumber(CalendarDate d) {
        return getPregnancyWeek(d);
    }

    public int getPregnancyWeek(CalendarDate d) {
        PregnancyPeriod p = getPregnancyPeriod(d);
        return p == null ? 0 : p.getWeekNumber(d);
    }

    /** Ends the open pregnancy on the date. */
    public void endPregnancy(CalendarDate d) throws PregnancyPeriodsIntersectException {
        PregnancyPeriod p = getLatestPregnancy();
        if (p == null) {
            return;
        }
        moveEndChecked(p, d);
    }

    /** Moves the end of the pregnancy that holds the date (or the latest) to the date. */
    public void updatePregnancyEnd(CalendarDate d) throws PregnancyPeriodsIntersectException {
        PregnancyPeriod p = getPregnancyPeriod(d);
        if (p == null) {
            p = getLatestPregnancy();
        }
        if (p != null) {
            moveEndChecked(p, d);
        }
    }

    /** Moves the pregnancy's end to the date, refused when it would then overlap another one. */
    private void moveEndChecked(PregnancyPeriod p, CalendarDate d) throws PregnancyPeriodsIntersectException {
        PregnancyPeriod range = new PregnancyPeriod(p.getStartDate(), d);
        for (PregnancyPeriod o : getPregnancyPeriods()) {
            if (o != p && o.overlaps(range)) {
                throw new PregnancyPeriodsIntersectException();
            }
        }
        updatePregnancyEnd(p, d);
    }

    private void updatePregnancyEnd(PregnancyPeriod p, CalendarDate d) {
        Record old = get(p.getStartDate(), TrackingItem.PREGNANCY);
        if (old == null) {
            return;
        }
        Record r = old.copy();
        r.setIntValue(CalendarDate.daysBetween(p.getStartDate(), d) + 1);
        write(r);
    }

    /**
     * Saves the edited dating (type, date, length, two-week offset, label, notes) of the index-th
     * pregnancy of getPregnancyPeriods().
     */
    public void updatePregnancyPeriod(int index, PregnancyPeriod period) {
        PregnancyPeriod old = getPregnancyPeriods().get(index);
        Record r = get(old.getStartDate(), TrackingItem.PREGNANCY);
        if (r == null) {
            return;
        }
        r = r.copy();
        if (!old.getStartDate().equals(period.getStartDate())) {
            delete(old.getStartDate(), TrackingItem.PREGNANCY);
            r.setDate(period.getStartDate());
        }
        r.setIntValue(period.getLength());
        r.setStringValue(period.periodType != null ? period.periodType.name() : null);
        r.setStringValue2(period.label);
        r.setStringValue3(period.notes);
        r.setIntValue2(period.typeDate != null ? period.typeDate.toDateKey() : 0);
        r.setIntValue3(period.pregnancyLength);
        r.setFloatValue(period.hasTwoWeekOffset ? 1 : 0);
        if (hasOutcome(period)) {
            r.setIntNullValue(period.endType.getCode());
        }
        write(r);
    }

    /** Adds a pregnancy from the date; one that would overlap another is refused. */
    public void addPregnancy(CalendarDate start, int length) throws PregnancyPeriodsIntersectException {
        PregnancyPeriod range = new PregnancyPeriod(start, length > 0 ? start.plusDays(length - 1) : null);
        for (PregnancyPeriod p : getPregnancyPeriods()) {
            if (p.overlaps(range)) {
                throw new PregnancyPeriodsIntersectException();
            }
        }
        Record r = newRecord(start, TrackingItem.PREGNANCY);
        r.setIntValue(length);
        write(r);
    }

    public boolean isMenopauseDay(CalendarDate d) {
        List list = records.getMenopauseDates();
        return isMenopause() || !list.isEmpty() && ((app.cycle.SelectedDay) list.get(0)).getDay().isOnOrBefore(d);
    }

    /** The date the menopause counts from, null when none is recorded. */
    public CalendarDate getMenopauseDate() {
        List list = records.getMenopauseDates();
        return list.isEmpty() ? null : ((app.cycle.SelectedDay) list.get(0)).getDay();
    }

    /** Records the date that the menopause counts from (the last period). */
    public void addMenopause(CalendarDate d) {
        write(newRecord(d, TrackingItem.MENOPAUSE));
    }

    /** Removes the menopause records (leaving menopause mode); pregnancies stay. */
    public void deleteMenopause(PregnancyPeriod p) {
        for (Object day : new ArrayList(records.getMenopauseDates())) {
            delete(((app.cycle.SelectedDay) day).getDay(), TrackingItem.MENOPAUSE);
        }
    }

    // ---------------------------------------------------------------- calendar grid

    /**
     * The model of one calendar row: the seven days of the range with their states, icons and
     * the month header the calendar list draws from CycleCalendar's fields: periodStarted = the
     * week holds the 1st of a month, cycleLength = that month's name (string resource), periodLength
     * = its year, irregularCycle = the week also holds days before that 1st.
     */
    public CycleCalendar getCycleCalendar(DateRange week) {
        CycleCalendar result = new CycleCalendar(week);
        List days = week.getDays();
        DayInfo[] infos = new DayInfo[days.size()];
        CalendarDate t = today();
        CalendarDate first = null;
        int firstIndex = -1;
        for (int i = 0; i < infos.length; ++i) {
            CalendarDate d = (CalendarDate) days.get(i);
            DayInfo info = new DayInfo(d, getSkin());
            info.setPeriodState(periodState(d));
            info.setProbability(getForecastLabel(d));
            info.setWeight(getWeightRecord(d));
            info.setTemperature(getTemperature(d));
            info.setSexCount(Math.max(0, getSexCount(d)));
            info.setToday(d.equals(t));
            info.setCycleDay(getCycleDayCount(d));
            info.setFertilityOvulation(isOvulationDay(d) ? ResourceIds.ovulationIcon : isFertilityDay(d) ? ResourceIds.fertilityIcon : 0);
            info.setCycleParams(dayIcons(d));
            info.setExtraParams(markIcons(d));
            infos[i] = info;
            if (d.getDay() == 1 && first == null) {
                first = d;
                firstIndex = i;
            }
        }
        result.setDays(infos);
        result.setCurrentPhase(getSkin());
        if (first != null) {
            result.setCycleLength(AppUtils.getMonthResId(first.getMonth()));
            result.setPeriodLength(first.getYear());
            result.setIrregularCycle(firstIndex > 0);
            result.setPeriodStarted(true);
        } else {
            result.recalculateFertileWindow();
        }
        return result;
    }

    /** The day's record icons (drawable ids, at most ten): sex first, then the other records. */
    private int[] dayIcons(CalendarDate d) {
        List<Integer> icons = new ArrayList<Integer>();
        if (hasSexRecord(d)) {
            icons.add(ResourceIds.sexIcon);
        }
        for (Mood m : getMoods(d)) {
            icons.add(SortOptionResources.getIconResId(m));
        }
        for (Record r : getRecordsOn(d)) {
            TrackingItem t = r.getType();
            if (t.isSymptom() || isPill(t)) {
                icons.add(t.isSymptom() ? SymptomResources.getSymptomTitleRes(t) : PillTypeResources.getIconResId(t));
            }
        }
        if (hasNote(d)) {
            icons.add(ResourceIds.noteIcon);
        }
        int[] result = new int[Math.min(10, icons.size())];
        for (int i = 0; i < result.length; ++i) {
            result[i] = icons.get(i);
        }
        return result;
    }

    /** The day's marks (top icon row): a recorded ovulation. */
    private int[] markIcons(CalendarDate d) {
        return hasOvulation(d) ? new int[]{ResourceIds.ovulationIcon} : new int[0];
    }

    /** The day's period state, null on a day outside periods, forecasts and pregnancies. */
    private DayInfo.PeriodState periodState(CalendarDate d) {
        if (isPeriodStart(d)) {
            return DayInfo.PeriodState.START;
        } else if (isPeriodEnd(d)) {
            return DayInfo.PeriodState.END;
        } else if (isMiddlePeriod(d)) {
            return DayInfo.PeriodState.MIDDLE;
        } else if (isForecastDay(d)) {
            return DayInfo.PeriodState.FORECAST;
        } else if (isInAnyPregnancy(d)) {
            return DayInfo.PeriodState.PREGNANCY;
        }
        return null;
    }

    // ---------------------------------------------------------------- reminders

    /** Sets the next daily alarm of a reminder of the given profile. */
    public void scheduleReminderFor(EventType type, long profileId, int time) {
        notifications.startNotification(type, profileId, time);
    }

    /** Sets every daily reminder of every profile. */
    public void updateReminders() {
        for (UserProfile p : getProfiles()) {
            long id = p.getPrimaryKey();
            int pillTime = p.getPillNotificationTime() > 0 ? p.getPillNotificationTime()
                    : p.getPeriodicContraceptivePillNotificationTime() > 0 ? p.getPeriodicContraceptivePillNotificationTime()
                    : p.getDefinedNotificationTime();
            notifications.startNotification(EventType.CONTRACEPTIVE_PILL, id, pillTime);
            notifications.startNotification(EventType.MENSTRUATION, id, p.getPeriodNotificationTime());
            notifications.startNotification(EventType.MULTIVITAMIN_PILL, id, p.getMultivitaminPillNotificationTime());
            notifications.startNotification(EventType.BREAST_SELF_EXAM, id, p.getBreastSelfExamNotificationTime());
            notifications.startNotification(EventType.NUVARING, id, p.getNuvaringNotificationTime());
            notifications.startNotification(EventType.OVULATION, id, p.getOvulationNotificationTime());
            notifications.startNotification(EventType.CONTRACEPTIVE_PILL_BEFORE, id, p.getPeriodicContraceptivePillBeforeNotificationTime());
            notifications.startNotification(EventType.WEIGHT, id, p.getWeightNotificationTime());
            notifications.startNotification(EventType.BMT, id, p.getBmtNotificationTime());
            notifications.startNotification(EventType.CONTRACEPTIVE_PATCH, id, p.getPatchNotificationTime());
            notifications.startNotification(EventType.DEPO_INJECTION, id, p.getDepoProveraNotificationTime());
            notifications.startNotification(EventType.IUD, id, p.getIudNotificationTime());
            notifications.startNotification(EventType.PREGNANCY, id, p.getPregnancyNotificationTime());
        }
    }

    /** Refreshes the counters shown on badges (the forecast they rest on). */
    public void updateCounters() {
        resetForecast();
    }

    public void markUnreadMessages() {
        unreadMessages = true;
    }

    public void clearUnreadMessages() {
        unreadMessages = false;
    }

    /** Period reminder: the period is predicted to start the reminder's days before after d. */
    public boolean isForecastStart(CalendarDate d) {
        return profile.getPeriodNotificationTime() > 0
                && isPeriodStartPredicted(d.plusDays(profile.getPeriodNotificationDaysBefore()));
    }

    /** Ovulation reminder: ovulation is predicted the reminder's days before after d. */
    public boolean isOvulationReminder(CalendarDate d) {
        return profile.getOvulationNotificationTime() > 0
                && isOvulationFirstDay(d.plusDays(profile.getOvulationNotificationDaysBefore()));
    }

    /** The weight reminder is daily. */
    public boolean isWeightReminderDay(CalendarDate d) {
        return profile.getWeightNotificationTime() > 0;
    }

    /** The temperature (BBT) reminder is daily. */
    public boolean hasRecordLength(CalendarDate d) {
        return profile.getBmtNotificationTime() > 0;
    }

    /** The multivitamin reminder is daily. */
    public boolean hasStatisticsSetting(CalendarDate d) {
        return profile.getMultivitaminPillNotificationTime() > 0;
    }

    /** The daily contraceptive pill reminder. */
    public boolean hasPregnancyLength(CalendarDate d) {
        return profile.getPillNotificationTime() > 0;
    }

    /** Breast self-exam: days after the last period start, or a day of the month. */
    public boolean isDueDateRange(CalendarDate d) {
        if (profile.getBreastSelfExamNotificationTime() <= 0) {
            return false;
        }
        if (profile.getBreastSelfExamNotificationDaysAfter() > 0) {
            CalendarDate start = getLastPeriodStart(d);
            return start != null && d.equals(start.plusDays(profile.getBreastSelfExamNotificationDaysAfter()));
        }
        return d.getDay() == profile.getBreastSelfExamNotificationMonthDay();
    }

    private int pillDay(CalendarDate d) {
        int cycle = profile.getPeriodicContraceptivePillTakeDays() + profile.getPeriodicContraceptivePillBreakDays();
        return cycleDayOf(profile.getPeriodicContraceptivePillFirstDate(), d, cycle);
    }

    /** Periodic pill: a take day. */
    public boolean isLastFertileDay(CalendarDate d) {
        int day = pillDay(d);
        return profile.getPeriodicContraceptivePillNotificationTime() > 0 && day >= 0
                && day < profile.getPeriodicContraceptivePillTakeDays();
    }

    /** Periodic pill: a break day. */
    public boolean isInFertileWindow(CalendarDate d) {
        int day = pillDay(d);
        return profile.getPeriodicContraceptivePillNotificationTime() > 0 && day >= 0
                && day >= profile.getPeriodicContraceptivePillTakeDays();
    }

    /** Periodic pill: the break that d lies in, null on a take day. */
    public DateRange getCycleInfo(CalendarDate d) {
        int day = pillDay(d);
        int take = profile.getPeriodicContraceptivePillTakeDays();
        if (day < take) {
            return null;
        }
        CalendarDate start = d.plusDays(take - day);
        return new DateRange(start, profile.getPeriodicContraceptivePillBreakDays());
    }

    /** Periodic pill: a new pill cycle starts the reminder's days after d. */
    public boolean isFirstFertileDay(CalendarDate d) {
        return profile.getPeriodicContraceptivePillBeforeNotificationTime() > 0
                && pillDay(d.plusDays(profile.getPeriodicContraceptivePillBeforeNotificationDays())) == 0;
    }

    /** Pill in a defined window: d's cycle day lies within the defined start and end days. */
    public boolean isInPregnancyRange(CalendarDate d) {
        int day = getCycleDayCount(d);
        return profile.getDefinedNotificationTime() > 0 && day > 0
                && day >= profile.getDefinedStartDay() && day <= profile.getDefinedEndDay();
    }

    /** Vaginal ring: insert day (every four weeks from the first date). */
    public boolean isNuvaringInsertDay(CalendarDate d) {
        return profile.getNuvaringNotificationTime() > 0 && cycleDayOf(profile.getNuvaringFirstDate(), d, 28) == 0;
    }

    /** Vaginal ring: removal day, three weeks after insertion. */
    public boolean isNuvaringRemovalDay(CalendarDate d) {
        return profile.getNuvaringNotificationTime() > 0 && cycleDayOf(profile.getNuvaringFirstDate(), d, 28) == 21;
    }

    public boolean isPatchOnDay(CalendarDate d) {
        return profile.getPatchNotificationTime() > 0 && hasPatchApplied(d);
    }

    public boolean isPatchReplaceDay(CalendarDate d) {
        return profile.getPatchNotificationTime() > 0 && hasPatchChanged(d);
    }

    public boolean isPatchOffDay(CalendarDate d) {
        return profile.getPatchNotificationTime() > 0 && hasPatchRemoved(d);
    }

    /** Contraceptive injection every 12 weeks after the first. */
    public boolean isDepoInjectionDay(CalendarDate d) {
        CalendarDate first = profile.getDepoProveraFirstDate();
        return profile.getDepoProveraNotificationTime() > 0 && first != null && first.isBefore(d)
                && cycleDayOf(first, d, 84) == 0;
    }

    /** IUD check: every check interval (months) after the start date. */
    public boolean isIudCheckDay(CalendarDate d) {
        CalendarDate start = profile.getIudStartDate();
        int interval = profile.getIudCheckInterval();
        if (profile.getIudNotificationTime() <= 0 || start == null || interval <= 0 || !start.isBefore(d)) {
            return false;
        }
        for (CalendarDate c = start.plusMonths(interval); c.isOnOrBefore(d); c = c.plusMonths(interval)) {
            if (c.equals(d)) {
                return true;
            }
        }
        return false;
    }

    /** IUD removal: its time period (years) after the start date. */
    public boolean isIudAltReminderDay(CalendarDate d) {
        CalendarDate start = profile.getIudStartDate();
        return profile.getIudNotificationTime() > 0 && start != null
                && d.equals(start.plusYears(profile.getIudTimePeriod()));
    }

    /** Pregnancy reminder: a pregnancy is on the reminder's days after d. */
    public boolean isPregnancyNotificationDay(CalendarDate d) {
        return profile.getPregnancyNotificationTime() > 0
                && isInAnyPregnancy(d.plusDays(profile.getPregnancyNotificationDaysBefore()));
    }

    // ---------------------------------------------------------------- cloud

    private boolean isCloudOn(UserProfile p) {
        return settings.getCloudSync() && p != null && p.getCloudId() != null && p.getCloudId().length() > 0;
    }

    private SyncRecord newSyncRecord(String operation, String object, UserProfile p) {
        SyncRecord r = new SyncRecord();
        r.setOperationType(operation);
        r.setObjectType(object);
        r.setCloudId(p.getCloudId());
        r.setClientId(clientId);
        r.setProfileCount(String.valueOf(getProfileCount()));
        r.setRecordCount(String.valueOf(records.getRecordsOfType(TrackingItem.START_PERIOD).size()));
        return r;
    }

    private void queue(SyncRecord r) {
        AppDatabase db = database.getReadDatabase();
        db.getSyncQueue().addSyncItem(r);
        db.close();
    }

    private void queueRecord(boolean add, Record r) {
        if (isCloudOn(profile)) {
            SyncRecord s = newSyncRecord(add ? "ADD" : "REMOVE", "RECORD", profile);
            s.setRecordType(r.getType().name());
            s.setRecordDate(r.getDate().toString());
            s.setMinDate(r.getDate().toString());
            s.setMaxDate(r.getDate().toString());
            s.setChangeData(XmlExporter.recordDiff(add, r, profile.getCloudId()));
            s.setCommentEnglish((add ? "Add " : "Remove ") + r.getType().name() + " " + r.getDate());
            s.setCommentLocale(s.getCommentEnglish());
            queue(s);
        }
    }

    private void queueProfile(UserProfile p, boolean add, boolean remove) {
        if (isCloudOn(p)) {
            SyncRecord s = newSyncRecord(add ? "ADD" : "REMOVE", "PROFILE", p);
            s.setChangeData(XmlExporter.profileDiff(p, add, remove));
            s.setCommentEnglish((add ? "Add" : "Remove") + " profile");
            s.setCommentLocale(s.getCommentEnglish());
            queue(s);
        }
    }

    /** The changes waiting to go to the cloud, oldest first. */
    public List<SyncRecord> getPendingSyncs() {
        AppDatabase db = database.getWriteDatabase();
        List<SyncRecord> result = db.getSyncQueue().getSyncItems();
        db.close();
        return result;
    }

    /** A change the cloud took: it leaves the queue. */
    public void addSyncEntry(SyncRecord r) {
        AppDatabase db = database.getReadDatabase();
        db.getSyncQueue().updateSyncItem(r);
        db.close();
    }

    public boolean isSyncRequired() {
        return !getPendingSyncs().isEmpty();
    }

    /** Pushing happens in the sync module; here the model's state is written first. */
    public void syncCloud() {
        flushData();
    }

    /**
     * The counts a new cloud document is described by: profile count, record count, first and
     * last record date (empty when there is no record).
     */
    public String[] getDocumentTokens() {
        int count = 0;
        CalendarDate min = null;
        CalendarDate max = null;
        List<UserProfile> profiles = getProfiles();
        for (UserProfile p : profiles) {
            for (Object o : p.getExtraEntries()) {
                CalendarDate date = ((Record) o).getDate();
                count += 1;
                if (min == null || date.isBefore(min)) {
                    min = date;
                }
                if (max == null || max.isBefore(date)) {
                    max = date;
                }
            }
        }
        return new String[]{String.valueOf(profiles.size()), String.valueOf(count),
                min != null ? min.toString() : "", max != null ? max.toString() : ""};
    }

    /**
     * Imports the profiles of cloud documents: the profiles of a document replace the local ones
     * that came from it (for the user's own document, every own profile; for a share, the
     * profiles with the share's document key). Own profiles stay LOCAL, shared ones are marked
     * SHARED with the sharer's e-mail and title. A document without data changes nothing.
     */
    public void importCloudProfiles(List<DocumentData> documents, List<Invitation> shares, String ownedKey, boolean owner) {
        AppDatabase db = database.getReadDatabase();
        db.beginTransaction();
        try {
            for (DocumentData doc : documents) {
                if (doc.getData() == null || doc.getData().isEmpty()) {
                    continue;
                }
                List parsed = ProfileXmlParser.parseProfiles(doc.getData());
                boolean ownDoc = owner || doc.getDocumentKey() != null && doc.getDocumentKey().equals(ownedKey);
                for (UserProfile l : (List<UserProfile>) db.getReminders().getAllReminders()) {
                    boolean fromDoc = ownDoc ? l.isLocalStorage()
                            : doc.getDocumentKey() != null && doc.getDocumentKey().equals(l.getCloudDocumentKey());
                    if (fromDoc) {
                        db.getRecords().deleteProfileRecords(l.getPrimaryKey());
                        db.getReminders().deleteProfile(l.getPrimaryKey());
                    }
                }
                for (Object o : parsed) {
                    UserProfile p = (UserProfile) o;
                    p.setCloudDocumentKey(doc.getDocumentKey());
                    p.setCloudType(ownDoc ? StorageScope.LOCAL.name() : StorageScope.SHARED.name());
                    if (!ownDoc && shares != null) {
                        for (Invitation share : shares) {
                            if (doc.getDocumentKey() != null && doc.getDocumentKey().equals(share.getDocumentKey())) {
                                p.setCloudEmail(share.getEmail());
                                p.setCloudName(share.getTitle());
                            }
                        }
                    }
                    List<UserProfile> one = new ArrayList<UserProfile>();
                    one.add(p);
                    insertProfiles(db, one);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
            db.close();
        }
        reloadCurrent();
    }

    /** After a cloud change the current profile is found again by its cloud id or key. */
    private void reloadCurrent() {
        String cloudId = profile.getCloudId();
        for (UserProfile p : getProfiles()) {
            if (p.getPrimaryKey() == getProfileId() || cloudId != null && cloudId.equals(p.getCloudId())) {
                profile = p;
                resetCaches();
                changed();
                return;
            }
        }
        pickCurrent(getProfiles());
    }

    /**
     * Applies one pulled change (an XML diff of add, remove and replace operations) to the
     * profiles with the cloud ids it names.
     */
    public void applyCloudChanges(DocumentRecord change, String documentKey) {
        if (clientId != null && clientId.equals(change.getClientId())) {
            return;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(change.getData().getBytes("UTF-8")));
            NodeList ops = doc.getDocumentElement().getChildNodes();
            List<UserProfile> local = getProfiles();
            AppDatabase db = database.getReadDatabase();
            try {
                for (int i = 0; i < ops.getLength(); ++i) {
                    if (ops.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        applyOperation(db, (Element) ops.item(i), local, documentKey);
                    }
                }
            } finally {
                db.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        reloadCurrent();
    }

    private static String cloudIdOf(String selector) {
        int at = selector.indexOf("@cloudId='");
        if (at < 0) {
            return null;
        }
        int from = at + "@cloudId='".length();
        return selector.substring(from, selector.indexOf('\'', from));
    }

    private void applyOperation(AppDatabase db, Element op, List<UserProfile> local, String documentKey) throws Exception {
        String selector = op.hasAttribute("sel") ? op.getAttribute("sel") : op.getAttribute("msel");
        String cloudId = cloudIdOf(selector);
        UserProfile target = null;
        for (UserProfile p : local) {
            if (cloudId != null && cloudId.equals(p.getCloudId())) {
                target = p;
            }
        }
        String name = op.getTagName();
        if (name.equals("add") && cloudId == null) {
            // a whole profile
            NodeList list = op.getElementsByTagName("Profile");
            for (int i = 0; i < list.getLength(); ++i) {
                UserProfile p = new UserProfile((Element) list.item(i));
                p.setCloudDocumentKey(documentKey);
                List<UserProfile> one = new ArrayList<UserProfile>();
                one.add(p);
                insertProfiles(db, one);
                local.add(p);
            }
        } else if (target == null) {
            return;
        } else if (name.equals("add") && op.hasAttribute("type")) {
            target.setByKey(op.getAttribute("type").substring(1), op.getTextContent());
            db.getReminders().updateReminder(target);
        } else if (name.equals("replace")) {
            target.setByKey(selector.substring(selector.lastIndexOf("/@") + 2), op.getTextContent());
            db.getReminders().updateReminder(target);
        } else if (name.equals("add")) {
            NodeList list = op.getElementsByTagName("Record");
            for (int i = 0; i < list.getLength(); ++i) {
                Record r = new Record((Element) list.item(i));
                if (r.getType() != null) {
                    r.setProfilePk(target.getPrimaryKey());
                    db.getRecords().deleteMatchingRecords(target.getPrimaryKey(), r.getDate(), r.getType());
                    db.getRecords().insertRecord(r);
                }
            }
        } else if (name.equals("remove") && selector.contains("/Record[")) {
            String date = selector.substring(selector.indexOf("@date='") + 7);
            date = date.substring(0, date.indexOf('\''));
            String type = selector.substring(selector.indexOf("@type='") + 7);
            type = type.substring(0, type.indexOf('\''));
            db.getRecords().deleteMatchingRecords(target.getPrimaryKey(), CalendarDate.parse(date), TrackingItem.valueOf(type));
        } else if (name.equals("remove")) {
            db.getRecords().deleteProfileRecords(target.getPrimaryKey());
            db.getReminders().deleteProfile(target.getPrimaryKey());
            local.remove(target);
        }
    }

    /**
     * Aligns the shared profiles with the shares: a profile of a share that is gone, rejected or
     * revoked is deleted. Returns whether a profile was deleted.
     */
    public boolean syncProfilesWithShare(List<Invitation> shares) {
        boolean changedAny = false;
        for (UserProfile p : getProfiles()) {
            if (p.isLocalStorage()) {
                continue;
            }
            boolean kept = false;
            for (Invitation share : shares) {
                if (p.getCloudDocumentKey() != null && p.getCloudDocumentKey().equals(share.getDocumentKey())
                        && !share.isRejected() && !share.isRevoked()) {
                    kept = true;
                }
            }
            if (!kept) {
                AppDatabase db = database.getReadDatabase();
                db.getRecords().deleteProfileRecords(p.getPrimaryKey());
                db.getReminders().deleteProfile(p.getPrimaryKey());
                db.close();
                changedAny = true;
            }
        }
        if (changedAny) {
            reloadCurrent();
        }
        return changedAny;
    }

    // ---------------------------------------------------------------- types

    /** Recorded periods and cycles, for the charts. */
    public static class History {
        private final List<DateRange> periods;
        private final List<DateRange> cycles;

        public History(List<DateRange> periods, List<DateRange> cycles) {
            this.periods = periods;
            this.cycles = cycles;
        }

        public List<DateRange> getPeriods() {
            return periods;
        }

        public List<DateRange> getCycles() {
            return cycles;
        }

        public List<DateRange> getRanges() {
            return periods;
        }
    }
}
