/*
 * Holds one user's cycle, forecast, reminder, contraceptive, cloud, body and device settings as
 * plain fields, and moves them between those fields and XML. readFromXml fills most fields from
 * the attributes of a DOM Element, and the Element constructor simply calls it. serializeProfile
 * and serializeProfileAlt write the same attribute names and values back out, through XmlBuilder
 * or XmlBuilder2. getPreferenceValue and setByKey read or write one setting at a time by its
 * camelCase key. Missing or empty input is turned into 0 or a per-setting default by these
 * readers, while copy returns an independent instance built with clone.
 */
package app.cycle;

import java.util.List;

import org.w3c.dom.Element;

import app.format.XmlBuilder;
import app.format.XmlBuilder2;

/**
 * Profile for every user.
 */
public class UserProfile implements Cloneable {

    /**
     * Lowercase names of the persisted settings, one per entry. They differ in case from the
     * camelCase attribute names used by readFromXml, the serializers, getPreferenceValue and
     * setByKey (for example cyclelength against cycleLength). The string comparisons in those
     * methods are case-sensitive, so these keys do not match there as they stand. The list also
     * names settings such as cloudname, cloudemail and clouddocumentkey, which the XML methods in
     * this class neither read nor write.
     */
    public static final String[] ATTRIBUTE_KEYS = new String[]{
            "pk", "active", "name", "cyclelength", "periodlength", "automaticforecast",
            "pillnotification", "periodnotification", "periodnotificationdaysbefore",
            "periodnotificationrepeat", "ovulationnotification", "ovulationnotificationdaysbefore",
            "ovulationnotificationrepeat", "lutealphaselength",
            "breastselfexamnotificationdaysafter", "breastselfexamnotificationmonthday",
            "breastselfexamnotificationtime",
            "multivitaminpillnotificationtime", "nuvaringfirstdate", "nuvaringnotificationtime",
            "periodforecast", "fertilityforecast",
            "periodignorecyclelength", "fertilityignorecyclelength",
            "periodiccontraceptivepillfirstdate", "periodiccontraceptivepilltakedays",
            "periodiccontraceptivepillbreakdays", "periodiccontraceptivepillnotificationtime",
            "periodiccontraceptivepillbeforenotificationdays",
            "periodiccontraceptivepillbeforenotificationtime",
            "weightnotificationtime", "bmtnotificationtime",
            "periodforecastlastmonths", "fertilityforecastlastmonths",
            "owncontraceptiveregularnotificationtext",
            "definednotificationtime", "definedstartday", "definedendday",
            "owndefinednotificationmessagetext",
            "ownperiodtodaynotificationtext", "ownperiodtomorrownotificationtext",
            "ownperiodinxnotificationtext",
            "ownovulationtodaynotificationtext", "ownovulationinxnotificationtext",
            "ownovulationtomorrownotificationtext",
            "ownbreastnotificationtext",
            "ownnuvaringinsertnotificationtext", "ownnuvaringremovenotificationtext",
            "depoproverafirstdate", "depoproveranotificationtime",
            "owndepoproveranotificationtext",
            "patchfirstdate", "patchnotificationtime",
            "ownpatchonnotificationtext", "ownpatchoffnotificationtext", "ownpatchreplacenotificationtext",
            "owncontraceptivestopnotificationtext",
            "owncontraceptivetodaynotificationtext", "owncontraceptivetomorrownotificationtext", "owncontraceptiveinxnotificationtext",
            "iudstartdate", "iudtimeperiod", "iudnotificationtime", "iudcheckinterval",
            "owniudcheckmessagetext", "owniudremovemessagetext",
            "cloudid", "cloudtype", "cloudname", "cloudemail", "clouddocumentkey",
            "userbirthdate", "userheight",
            "sharedata",
            "pregnancynotificationdaysbefore", "pregnancynotificationtime",
            "applicationmode", "applehealthactive", "googlefitactive"
    };

    // User-defined profile values.

    // --- General ----
    private long primaryKey;
    /**
     * Defaults to true when read from XML, and only the exact attribute text false turns it off.
     */
    private boolean active;
    private String profileName;
    /**
     * Read through getCycleLength, which replaces any value below 15 with 28. getPreferenceValue,
     * serializeProfile, serializeProfileAlt and getFertileWindowDays read the field directly, so
     * they see the raw value.
     */
    private int cycleLength;
    /**
     * Set to 4 by readFromXml and setByKey when their input is empty; otherwise stored without a
     * range check.
     */
    private int periodLength;
    /**
     * Set to 14 by readFromXml and setByKey when their input is empty; otherwise stored without a
     * range check.
     */
    private int lutealPhaseLength;
    /**
     * Never assigned by readFromXml or setByKey. The XML attribute of the same name only chooses
     * the fallback forecast levels, and both serializers write FALSE in its place, so this value
     * changes only through its setter.
     */
    private boolean automaticForecast;

    // --- Automatic forecasts ----

    private MemberLevel periodForecast;
    /**
     * Paired with periodForecast: if either one is still null after readFromXml parses them, both
     * are replaced together. periodForecast also serves as the member level through
     * getMemberLevel, setMemberLevel and isPremium.
     */
    private MemberLevel fertilityForecast;

    // --- Notification times ----

    private int pillNotificationTime;
    /**
     * Notification times hold 0 when unset, and the has... methods count only values above 0 as an
     * active reminder. The unit of these ints is not defined in this class, and no reader checks
     * their range.
     */
    private int periodNotificationTime;
    private int periodNotificationDaysBefore;
    /**
     * Not read by readFromXml, setByKey or getPreferenceValue, and not written by either
     * serializer. It changes only through its setter and is carried over by clone along with the
     * other primitive fields.
     */
    private boolean periodNotificationRepeat;
    private int ovulationNotificationTime;
    private int ovulationNotificationDaysBefore;
    /**
     * Like periodNotificationRepeat, this flag is outside every XML and key-based path in this
     * class and keeps its value only in memory.
     */
    private boolean ovulationNotificationRepeat;
    private int breastSelfExamNotificationDaysAfter; // days
    private int breastSelfExamNotificationMonthDay; // day of month
    private int breastSelfExamNotificationTime;
    private int multivitaminPillNotificationTime;
    /**
     * The only field that clone replaces with its own copy. The other CalendarDate fields end up
     * as the same instances in a profile and its clone, because Object.clone copies references.
     */
    private CalendarDate nuvaringFirstDate;
    private int nuvaringNotificationTime;
    private int patchNotificationTime;
    /**
     * The date fields are left unchanged by readFromXml and setByKey when their input is empty.
     * readFromXml stores null when parsing fails, while setByKey lets the parse failure reach its
     * caller.
     */
    private CalendarDate patchFirstDate;
    private int depoProveraNotificationTime;
    private CalendarDate depoProveraFirstDate;
    private int weightNotificationTime;
    private int bmtNotificationTime;
    private int periodicContraceptivePillNotificationTime;
    private int periodicContraceptivePillBeforeNotificationDays;
    private int periodicContraceptivePillBeforeNotificationTime;
    private CalendarDate iudStartDate;
    /**
     * 0 when the attribute is missing. Its unit, like that of iudCheckInterval, is not defined in
     * this class.
     */
    private int iudTimePeriod;
    private int iudNotificationTime;
    private int iudCheckInterval;

    /**
     * definedStartDay and definedEndDay default to 0 when missing. They are stored without any
     * check that they lie within a month or that the start comes before the end.
     */
    private int definedStartDay;
    private int definedEndDay;
    private int definedNotificationTime;

    /**
     * Pregnancy reminder settings; both default to 0, and hasPregnancyNotificationTime treats 0 as
     * off.
     */
    private int pregnancyNotificationDaysBefore;
    private int pregnancyNotificationTime;

    // --- Forecasts ----

    private int periodForecastLastMonths;
    /**
     * For periodForecastLastMonths and fertilityForecastLastMonths, readFromXml and setByKey turn
     * 0, whether missing or explicit, into 12. A stored 0 can therefore only come from the
     * setters.
     */
    private int fertilityForecastLastMonths;
    /**
     * The two ignore values default to 0 when missing and are stored as given, negative numbers
     * included.
     */
    private int periodIgnoreCycleLength;
    private int fertilityIgnoreCycleLength;

    // --- Reminder text ----

    private String ownContraceptiveRegularNotificationText;
    /**
     * Custom reminder texts. None is validated or trimmed anywhere in this class, and each is
     * stored exactly as readFromXml or setByKey receives it.
     */
    private String ownContraceptiveStopNotificationText;

    private String ownContraceptiveTodayNotificationText;
    private String ownContraceptiveTomorrowNotificationText;
    private String ownContraceptiveInXNotificationText;

    private String ownDefinedNotificationMessageText;

    private String ownPeriodTodayNotificationText;
    private String ownPeriodTomorrowNotificationText;
    private String ownPeriodInXNotificationText;

    private String ownOvulationTodayNotificationText;
    private String ownOvulationTomorrowNotificationText;
    private String ownOvulationInXNotificationText;

    private String ownBreastNotificationText;

    private String ownNuvaringInsertNotificationText;
    private String ownNuvaringRemoveNotificationText;

    private String ownPatchOnNotificationText;
    private String ownPatchOffNotificationText;
    private String ownPatchReplaceNotificationText;

    private String ownDepoProveraNotificationText;
    private String ownIudCheckMessageText;
    private String ownIudRemoveMessageText;

    // --- Periodic contraceptive pill ----

    private CalendarDate periodicContraceptivePillFirstDate;
    /**
     * Take and break day counts of the periodic pill, 0 when missing, with no check that either is
     * positive.
     */
    private int periodicContraceptivePillTakeDays;
    private int periodicContraceptivePillBreakDays;

    // --- Cloud storage ----

    private String cloudId;
    /**
     * cloudName, cloudEmail and cloudDocumentKey are reachable only through their setters. No
     * reader or serializer in this class touches them, so they are not kept across an XML round
     * trip.
     */
    private String cloudName;
    private String cloudEmail;
    /**
     * Decides isLocalStorage and isShared: only the name of StorageScope.SHARED marks the profile
     * as shared.
     */
    private String cloudType;
    private String cloudDocumentKey;

    // --- User info ----

    private CalendarDate userBirthDate;
    /**
     * Parsed with Float.valueOf and 0 when missing. Its unit is not defined here.
     */
    private float userHeight;

    // --- Share data ----

    private int shareData;

    // --- Application mode ----

    private TrackingMode applicationMode;

    // -- for fitness trackers connections
    private boolean googleFitActive;
    /**
     * Both fitness flags are stored in XML and through setByKey as 1 or 0. On reading, only 1
     * counts as true.
     */
    private boolean appleHealthActive;

    /**
     * Raw list that clone clears on the copy. No reader or serializer in this class touches it.
     */
    private List extraEntries;
    // -------------------------------------------------------------------------

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Starts from Object.clone's field-by-field copy, then gives the clone its own copy of the
        // nuvaring date, so changing that date through one profile does not affect the other.
        // extraEntries is cleared on the clone only. Every other reference, including the
        // remaining CalendarDate fields and the enums, points to the same object in both profiles.
        UserProfile clonedProfile = (UserProfile) super.clone();
        CalendarDate clonedNuvaringDate = nuvaringFirstDate;
        if (clonedNuvaringDate != null) {
            clonedProfile.setNuvaringFirstDate((CalendarDate) clonedNuvaringDate.clone());
        } else {
            // A null nuvaring date stays null on the clone, since there is nothing to copy.
            clonedProfile.setNuvaringFirstDate(null);
        }
        // The clone starts with no extra entries instead of sharing the original's list. The
        // original keeps its own list.
        clonedProfile.setExtraEntries(null);
        return clonedProfile;
    }

    /**
     * Leaves every field at its Java default (null, 0 or false), so the defaults that readFromXml
     * and setByKey supply are not applied. getCycleLength still reports 28 because it corrects
     * values below 15 on read.
     */
    public UserProfile() {
    }

    /**
     * Builds a profile from an element such as the one serializeProfile writes. Fields whose
     * attributes are empty and that readFromXml assigns only for non-empty input keep the null
     * values left by the default constructor.
     */
    public UserProfile(Element element) {
        this();
        readFromXml(element);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAppleHealthActive() {
        return appleHealthActive;
    }

    public void setAppleHealthActive(boolean active) {
        appleHealthActive = active;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profile) {
        profileName = profile;
    }

    public long getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(long key) {
        primaryKey = key;
    }

    /**
     * Has a side effect: a stored value below 15, including the 0 of a new profile, is overwritten
     * with 28 before it is returned. So a stored 10 returns 28 and leaves 28 stored, while 15 is
     * returned unchanged. Other readers of the field only see the corrected value once this getter
     * has run.
     */
    public int getCycleLength() {
        if (cycleLength < 15) {
            cycleLength = 28;
        }
        return cycleLength;
    }

    /**
     * Stores any value, negative included. A value below 15 is corrected only on the next
     * getCycleLength call.
     */
    public void setCycleLength(int length) {
        cycleLength = length;
    }

    /**
     * Returned as stored, with no default like getCycleLength's, so a new profile reports 0 until
     * a reader or the setter fills it.
     */
    public int getPeriodLength() {
        return periodLength;
    }

    public void setPeriodLength(int length) {
        periodLength = length;
    }

    /**
     * Returned as stored; a new profile reports 0, while readFromXml and setByKey supply 14 for
     * empty input.
     */
    public int getLutealPhaseLength() {
        return lutealPhaseLength;
    }

    public void setLutealPhaseLength(int length) {
        lutealPhaseLength = length;
    }

    public boolean isAutomaticForecast() {
        return automaticForecast;
    }

    public void setAutomaticForecast(boolean automaticForecast) {
        this.automaticForecast = automaticForecast;
    }

    /**
     * May be null on a profile built with the default constructor. After readFromXml it is always
     * non-null, because the fallback block assigns both levels whenever either is missing.
     */
    public MemberLevel getPeriodForecast() {
        return periodForecast;
    }

    public void setPeriodForecast(MemberLevel forecast) {
        periodForecast = forecast;
    }

    /**
     * Same null rules as getPeriodForecast. The two levels are set together whenever readFromXml
     * finds either one missing.
     */
    public MemberLevel getFertilityForecast() {
        return fertilityForecast;
    }

    public void setFertilityForecast(MemberLevel forecast) {
        fertilityForecast = forecast;
    }

    /**
     * 12 after readFromXml or setByKey when their input was 0 or empty; only the setter can store
     * 0.
     */
    public int getPeriodForecastLastMonths() {
        return periodForecastLastMonths;
    }

    public void setPeriodForecastLastMonths(int months) {
        periodForecastLastMonths = months;
    }

    public int getFertilityForecastLastMonths() {
        return fertilityForecastLastMonths;
    }

    public void setFertilityForecastLastMonths(int months) {
        fertilityForecastLastMonths = months;
    }

    public int getPeriodIgnoreCycleLength() {
        return periodIgnoreCycleLength;
    }

    public void setPeriodIgnoreCycleLength(int ignoreCount) {
        periodIgnoreCycleLength = ignoreCount;
    }

    public int getFertilityIgnoreCycleLength() {
        return fertilityIgnoreCycleLength;
    }

    public void setFertilityIgnoreCycleLength(int ignoreCount) {
        fertilityIgnoreCycleLength = ignoreCount;
    }

    // --- Notification times ----

    public int getPillNotificationTime() {
        return pillNotificationTime;
    }

    public void setPillNotificationTime(int time) {
        pillNotificationTime = time;
    }

    /**
     * 0 and negative times both count as no reminder.
     */
    public boolean hasPillNotificationTime() {
        return pillNotificationTime > 0;
    }

    public int getPeriodNotificationTime() {
        return periodNotificationTime;
    }

    public void setPeriodNotificationTime(int time) {
        periodNotificationTime = time;
    }

    /**
     * Same rule as the other has... methods: only a time above 0 counts as set.
     */
    public boolean hasPeriodNotificationTime() {
        return periodNotificationTime > 0;
    }

    public int getPeriodNotificationDaysBefore() {
        return periodNotificationDaysBefore;
    }

    public void setPeriodNotificationDaysBefore(int before) {
        periodNotificationDaysBefore = before;
    }

    public boolean isPeriodNotificationRepeat() {
        return periodNotificationRepeat;
    }

    public void setPeriodNotificationRepeat(boolean repeat) {
        periodNotificationRepeat = repeat;
    }

    public int getOvulationNotificationTime() {
        return ovulationNotificationTime;
    }

    public void setOvulationNotificationTime(int time) {
        ovulationNotificationTime = time;
    }

    public boolean hasOvulationNotificationTime() {
        return ovulationNotificationTime > 0;
    }

    public int getOvulationNotificationDaysBefore() {
        return ovulationNotificationDaysBefore;
    }

    public void setOvulationNotificationDaysBefore(int before) {
        ovulationNotificationDaysBefore = before;
    }

    public boolean isOvulationNotificationRepeat() {
        return ovulationNotificationRepeat;
    }

    public void setOvulationNotificationRepeat(boolean repeat) {
        ovulationNotificationRepeat = repeat;
    }

    public int getBreastSelfExamNotificationDaysAfter() {
        return breastSelfExamNotificationDaysAfter;
    }

    public void setBreastSelfExamNotificationDaysAfter(int time) {
        breastSelfExamNotificationDaysAfter = time;
    }

    public int getBreastSelfExamNotificationMonthDay() {
        return breastSelfExamNotificationMonthDay;
    }

    public void setBreastSelfExamNotificationMonthDay(int time) {
        breastSelfExamNotificationMonthDay = time;
    }

    public int getBreastSelfExamNotificationTime() {
        return breastSelfExamNotificationTime;
    }

    public void setBreastSelfExamNotificationTime(int time) {
        breastSelfExamNotificationTime = time;
    }

    public boolean hasBreastSelfExamNotificationTime() {
        return breastSelfExamNotificationTime > 0;
    }

    public int getMultivitaminPillNotificationTime() {
        return multivitaminPillNotificationTime;
    }

    public void setMultivitaminPillNotificationTime(int time) {
        multivitaminPillNotificationTime = time;
    }

    public boolean hasMultivitaminPillNotificationTime() {
        return multivitaminPillNotificationTime > 0;
    }

    public CalendarDate getNuvaringFirstDate() {
        return nuvaringFirstDate;
    }

    public void setNuvaringFirstDate(CalendarDate date) {
        nuvaringFirstDate = date;
    }

    public int getNuvaringNotificationTime() {
        return nuvaringNotificationTime;
    }

    public void setNuvaringNotificationTime(int time) {
        nuvaringNotificationTime = time;
    }

    public boolean hasNuvaringNotificationTime() {
        return nuvaringNotificationTime > 0;
    }

    public int getWeightNotificationTime() {
        return weightNotificationTime;
    }

    public void setWeightNotificationTime(int time) {
        weightNotificationTime = time;
    }

    public boolean hasWeightNotificationTime() {
        return weightNotificationTime > 0;
    }

    public int getBmtNotificationTime() {
        return bmtNotificationTime;
    }

    public void setBmtNotificationTime(int time) {
        bmtNotificationTime = time;
    }

    public boolean hasBmtNotificationTime() {
        return bmtNotificationTime > 0;
    }

    public int getPatchNotificationTime() {
        return patchNotificationTime;
    }

    public void setPatchNotificationTime(int time) {
        patchNotificationTime = time;
    }

    public boolean hasPatchNotificationTime() {
        return patchNotificationTime > 0;
    }

    public CalendarDate getPatchFirstDate() {
        return patchFirstDate;
    }

    public void setPatchFirstDate(CalendarDate date) {
        patchFirstDate = date;
    }

    public int getDepoProveraNotificationTime() {
        return depoProveraNotificationTime;
    }

    public void setDepoProveraNotificationTime(int time) {
        depoProveraNotificationTime = time;
    }

    public boolean hasDepoProveraNotificationTime() {
        return depoProveraNotificationTime > 0;
    }

    public CalendarDate getDepoProveraFirstDate() {
        return depoProveraFirstDate;
    }

    public void setDepoProveraFirstDate(CalendarDate date) {
        depoProveraFirstDate = date;
    }

    public CalendarDate getIudStartDate() {
        return iudStartDate;
    }

    public void setIudStartDate(CalendarDate date) {
        iudStartDate = date;
    }

    public int getIudTimePeriod() {
        return iudTimePeriod;
    }

    public void setIudTimePeriod(int time) {
        iudTimePeriod = time;
    }

    public int getIudCheckInterval() {
        return iudCheckInterval;
    }

    public void setIudCheckInterval(int interval) {
        iudCheckInterval = interval;
    }

    public int getIudNotificationTime() {
        return iudNotificationTime;
    }

    public void setIudNotificationTime(int time) {
        iudNotificationTime = time;
    }

    public boolean hasIudNotificationTime() {
        return iudNotificationTime > 0;
    }

    /**
     * Checks pregnancyNotificationTime, whose getter and setter come further down with the
     * pregnancy days setting.
     */
    public boolean hasPregnancyNotificationTime() {
        return pregnancyNotificationTime > 0;
    }

    public int getPeriodicContraceptivePillNotificationTime() {
        return periodicContraceptivePillNotificationTime;
    }

    public void setPeriodicContraceptivePillNotificationTime(int time) {
        periodicContraceptivePillNotificationTime = time;
    }

    public boolean hasPeriodicContraceptivePillNotificationTime() {
        return periodicContraceptivePillNotificationTime > 0;
    }

    public int getPeriodicContraceptivePillBeforeNotificationDays() {
        return periodicContraceptivePillBeforeNotificationDays;
    }

    public void setPeriodicContraceptivePillBeforeNotificationDays(int before) {
        periodicContraceptivePillBeforeNotificationDays = before;
    }

    public int getPeriodicContraceptivePillBeforeNotificationTime() {
        return periodicContraceptivePillBeforeNotificationTime;
    }

    public void setPeriodicContraceptivePillBeforeNotificationTime(int time) {
        periodicContraceptivePillBeforeNotificationTime = time;
    }

    public int getDefinedNotificationTime() {
        return definedNotificationTime;
    }

    public void setDefinedNotificationTime(int time) {
        definedNotificationTime = time;
    }

    public boolean hasDefinedNotificationTime() {
        return definedNotificationTime > 0;
    }

    // --- Reminder text ----

    public String getOwnContraceptiveRegularNotificationText() {
        return ownContraceptiveRegularNotificationText;
    }

    public void setOwnContraceptiveRegularNotificationText(String text) {
        ownContraceptiveRegularNotificationText = text;
    }

    public String getOwnContraceptiveStopNotificationText() {
        return ownContraceptiveStopNotificationText;
    }

    public void setOwnContraceptiveStopNotificationText(String text) {
        ownContraceptiveStopNotificationText = text;
    }

    public String getOwnContraceptiveTodayNotificationText() {
        return ownContraceptiveTodayNotificationText;
    }

    public void setOwnContraceptiveTodayNotificationText(String text) {
        ownContraceptiveTodayNotificationText = text;
    }

    public String getOwnContraceptiveTomorrowNotificationText() {
        return ownContraceptiveTomorrowNotificationText;
    }

    public void setOwnContraceptiveTomorrowNotificationText(String text) {
        ownContraceptiveTomorrowNotificationText = text;
    }

    public String getOwnContraceptiveInXNotificationText() {
        return ownContraceptiveInXNotificationText;
    }

    public void setOwnContraceptiveInXNotificationText(String text) {
        ownContraceptiveInXNotificationText = text;
    }

    public String getOwnDefinedNotificationMessageText() {
        return ownDefinedNotificationMessageText;
    }

    public void setOwnDefinedNotificationMessageText(String text) {
        ownDefinedNotificationMessageText = text;
    }

    public String getOwnPeriodTodayNotificationText() {
        return ownPeriodTodayNotificationText;
    }

    public void setOwnPeriodTodayNotificationText(String text) {
        ownPeriodTodayNotificationText = text;
    }

    public String getOwnPeriodTomorrowNotificationText() {
        return ownPeriodTomorrowNotificationText;
    }

    public void setOwnPeriodTomorrowNotificationText(String text) {
        ownPeriodTomorrowNotificationText = text;
    }

    public String getOwnPeriodInXNotificationText() {
        return ownPeriodInXNotificationText;
    }


    public void setOwnPeriodInXNotificationText(String text) {
        ownPeriodInXNotificationText = text;
    }

    public String getOwnOvulationTodayNotificationText() {
        return ownOvulationTodayNotificationText;
    }

    public void setOwnOvulationTodayNotificationText(String text) {
        ownOvulationTodayNotificationText = text;
    }

    public String getOwnOvulationTomorrowNotificationText() {
        return ownOvulationTomorrowNotificationText;
    }

    public void setOwnOvulationTomorrowNotificationText(String text) {
        ownOvulationTomorrowNotificationText = text;
    }

    public String getOwnOvulationInXNotificationText() {
        return ownOvulationInXNotificationText;
    }

    public void setOwnOvulationInXNotificationText(String text) {
        ownOvulationInXNotificationText = text;
    }

    public String getOwnBreastNotificationText() {
        return ownBreastNotificationText;
    }

    public void setOwnBreastNotificationText(String text) {
        ownBreastNotificationText = text;
    }

    public String getOwnNuvaringInsertNotificationText() {
        return ownNuvaringInsertNotificationText;
    }

    public void setOwnNuvaringInsertNotificationText(String text) {
        ownNuvaringInsertNotificationText = text;
    }

    public String getOwnNuvaringRemoveNotificationText() {
        return ownNuvaringRemoveNotificationText;
    }

    public void setOwnNuvaringRemoveNotificationText(String text) {
        ownNuvaringRemoveNotificationText = text;
    }

    public String getOwnPatchOnNotificationText() {
        return ownPatchOnNotificationText;
    }

    public void setOwnPatchOnNotificationText(String text) {
        ownPatchOnNotificationText = text;
    }

    public String getOwnPatchOffNotificationText() {
        return ownPatchOffNotificationText;
    }

    public void setOwnPatchOffNotificationText(String text) {
        ownPatchOffNotificationText = text;
    }

    public String getOwnPatchReplaceNotificationText() {
        return ownPatchReplaceNotificationText;
    }

    public void setOwnPatchReplaceNotificationText(String text) {
        ownPatchReplaceNotificationText = text;
    }

    public String getOwnDepoProveraNotificationText() {
        return ownDepoProveraNotificationText;
    }

    public void setOwnDepoProveraNotificationText(String text) {
        ownDepoProveraNotificationText = text;
    }

    public String getOwnIudCheckMessageText() {
        return ownIudCheckMessageText;
    }

    public void setOwnIudCheckMessageText(String text) {
        ownIudCheckMessageText = text;
    }

    public String getOwnIudRemoveMessageText() {
        return ownIudRemoveMessageText;
    }

    public void setOwnIudRemoveMessageText(String text) {
        ownIudRemoveMessageText = text;
    }

    public CalendarDate getPeriodicContraceptivePillFirstDate() {
        return periodicContraceptivePillFirstDate;
    }

    public void setPeriodicContraceptivePillFirstDate(CalendarDate date) {
        periodicContraceptivePillFirstDate = date;
    }

    public int getPeriodicContraceptivePillTakeDays() {
        return periodicContraceptivePillTakeDays;
    }

    public void setPeriodicContraceptivePillTakeDays(int days) {
        periodicContraceptivePillTakeDays = days;
    }

    public int getPeriodicContraceptivePillBreakDays() {
        return periodicContraceptivePillBreakDays;
    }

    public void setPeriodicContraceptivePillBreakDays(int days) {
        periodicContraceptivePillBreakDays = days;
    }

    /**
     * readFromXml copies the attribute verbatim, so a profile read from XML without a cloudId
     * attribute holds an empty string rather than null.
     */
    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String id) {
        cloudId = id;
    }

    public String getCloudName() {
        return cloudName;
    }

    public void setCloudName(String name) {
        cloudName = name;
    }

    public String getCloudEmail() {
        return cloudEmail;
    }

    public void setCloudEmail(String email) {
        cloudEmail = email;
    }

    public String getCloudType() {
        return cloudType;
    }

    public void setCloudType(String type) {
        cloudType = type;
    }

    /**
     * Treats a profile as local unless cloudType is exactly the name of StorageScope.SHARED. Null,
     * empty, LOCAL's name and any other value all give true. readFromXml fills cloudType with
     * LOCAL's name only when getAttribute returns null, and an empty attribute lands in the
     * empty-string case, so both end up local.
     */
    public boolean isLocalStorage() {
        if (cloudType == null) {
            return true;
        }
        if (cloudType.isEmpty()) {
            return true;
        }

        if (cloudType.equals(StorageScope.LOCAL.name())) {
            return true;
        }

        if (cloudType.equals(StorageScope.SHARED.name())) {
            return false;
        }

        // Any value other than the two names checked above, such as an unrecognized type string,
        // also counts as local.
        return true;
    }

    public String getCloudDocumentKey() {
        return cloudDocumentKey;
    }

    public void setCloudDocumentKey(String key) {
        cloudDocumentKey = key;
    }

    public boolean isGoogleFitActive() {
        return googleFitActive;
    }

    public void setGoogleFitActive(boolean googleFitActive) {
        this.googleFitActive = googleFitActive;
    }

    public CalendarDate getUserBirthDate() {
        return userBirthDate;
    }

    public void setUserBirthDate(CalendarDate birthDate) {
        userBirthDate = birthDate;
    }

    public float getUserHeight() {
        return userHeight;
    }

    public void setUserHeight(float height) {
        userHeight = height;
    }

    /**
     * Stored as a plain int, 0 when missing. Its possible values are not interpreted anywhere in
     * this class.
     */
    public int getShareData() {
        return shareData;
    }

    public void setShareData(int share) {
        shareData = share;
    }

    public int getPregnancyNotificationDaysBefore() {
        return pregnancyNotificationDaysBefore;
    }

    public void setPregnancyNotificationDaysBefore(int before) {
        pregnancyNotificationDaysBefore = before;
    }

    public int getPregnancyNotificationTime() {
        return pregnancyNotificationTime;
    }

    public void setPregnancyNotificationTime(int time) {
        pregnancyNotificationTime = time;
    }

    /**
     * Null only on profiles not read through readFromXml, since readFromXml always assigns a mode
     * and falls back to TRACKING.
     */
    public TrackingMode getApplicationMode() {
        return applicationMode;
    }

    public void setApplicationMode(TrackingMode applicationMode) {
        this.applicationMode = applicationMode;
    }

    /**
     * Returns the list itself, so changes made through it affect this profile. It is null on any
     * profile produced by clone or copy.
     */
    public List getExtraEntries() {
        return extraEntries;
    }

    /**
     * Stores the given reference, so the caller and this profile share the same list.
     */
    public void setExtraEntries(List extraEntries) {
        this.extraEntries = extraEntries;
    }


    public int getDefinedStartDay() {
        return definedStartDay;
    }


    public void setDefinedStartDay(int definedStartDay) {
        this.definedStartDay = definedStartDay;
    }


    public int getDefinedEndDay() {
        return definedEndDay;
    }


    public void setDefinedEndDay(int definedEndDay) {
        this.definedEndDay = definedEndDay;
    }


    /**
     * Returns one setting formatted by XmlBuilder.toXmlValue for the given camelCase key, and null
     * for any other key. The keys not handled include active, automaticForecast, the repeat flags,
     * primaryKey and the cloud fields. It handles the same set of keys as setByKey. The comparison
     * is case-sensitive, and a null key throws NullPointerException at the first equals call.
     */
    public String getPreferenceValue(String key) {
        if (key.equals("name")) {
            return XmlBuilder.toXmlValue(profileName, true);
        } else if (key.equals("cycleLength")) {
            // Reads the field rather than getCycleLength, so a stored value below 15 comes out
            // unchanged instead of as 28.
            return XmlBuilder.toXmlValue(cycleLength, true);
        } else if (key.equals("periodLength")) {
            return XmlBuilder.toXmlValue(getPeriodLength(), true);
        } else if (key.equals("lutealPhaseLength")) {
            return XmlBuilder.toXmlValue(getLutealPhaseLength(), true);
        } else if (key.equals("periodForecast")) {
            return XmlBuilder.toXmlValue(getPeriodForecast(), true);
        } else if (key.equals("periodForecastLastMonths")) {
            return XmlBuilder.toXmlValue(getPeriodForecastLastMonths(), true);
        } else if (key.equals("periodIgnoreCycleLength")) {
            return XmlBuilder.toXmlValue(getPeriodIgnoreCycleLength(), true);
        } else if (key.equals("fertilityForecast")) {
            return XmlBuilder.toXmlValue(getFertilityForecast(), true);
        } else if (key.equals("fertilityForecastLastMonths")) {
            return XmlBuilder.toXmlValue(getFertilityForecastLastMonths(), true);
        } else if (key.equals("fertilityIgnoreCycleLength")) {
            return XmlBuilder.toXmlValue(getFertilityIgnoreCycleLength(), true);
        } else if (key.equals("periodNotificationTime")) {
            return XmlBuilder.toXmlValue(getPeriodNotificationTime(), true);
        } else if (key.equals("periodNotificationDaysBefore")) {
            return XmlBuilder.toXmlValue(getPeriodNotificationDaysBefore(), true);
        } else if (key.equals("ownPeriodTodayNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnPeriodTodayNotificationText(), true);
        } else if (key.equals("ownPeriodTomorrowNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnPeriodTomorrowNotificationText(), true);
        } else if (key.equals("ownPeriodInXNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnPeriodInXNotificationText(), true);
        } else if (key.equals("ovulationNotificationTime")) {
            return XmlBuilder.toXmlValue(getOvulationNotificationTime(), true);
        } else if (key.equals("ovulationNotificationDaysBefore")) {
            return XmlBuilder.toXmlValue(getOvulationNotificationDaysBefore(), true);
        } else if (key.equals("ownOvulationTodayNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnOvulationTodayNotificationText(), true);
        } else if (key.equals("ownOvulationInXNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnOvulationInXNotificationText(), true);
        } else if (key.equals("ownOvulationTomorrowNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnOvulationTomorrowNotificationText(), true);
        } else if (key.equals("weightNotificationTime")) {
            return XmlBuilder.toXmlValue(getWeightNotificationTime(), true);
        } else if (key.equals("bmtNotificationTime")) {
            return XmlBuilder.toXmlValue(getBmtNotificationTime(), true);
        } else if (key.equals("multivitaminPillNotificationTime")) {
            return XmlBuilder.toXmlValue(getMultivitaminPillNotificationTime(), true);
        } else if (key.equals("breastSelfExamNotificationTime")) {
            return XmlBuilder.toXmlValue(getBreastSelfExamNotificationTime(), true);
        } else if (key.equals("breastSelfExamNotificationDaysAfter")) {
            return XmlBuilder.toXmlValue(getBreastSelfExamNotificationDaysAfter(), true);
        } else if (key.equals("breastSelfExamNotificationMonthDay")) {
            return XmlBuilder.toXmlValue(getBreastSelfExamNotificationMonthDay(), true);
        } else if (key.equals("ownBreastNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnBreastNotificationText(), true);
        } else if (key.equals("pillNotificationTime")) {
            return XmlBuilder.toXmlValue(getPillNotificationTime(), true);
        } else if (key.equals("periodicContraceptivePillNotificationTime")) {
            return XmlBuilder.toXmlValue(getPeriodicContraceptivePillNotificationTime(), true);
        } else if (key.equals("periodicContraceptivePillFirstDate")) {
            return XmlBuilder.toXmlValue(getPeriodicContraceptivePillFirstDate(), true);
        } else if (key.equals("periodicContraceptivePillTakeDays")) {
            return XmlBuilder.toXmlValue(getPeriodicContraceptivePillTakeDays(), true);
        } else if (key.equals("periodicContraceptivePillBreakDays")) {
            return XmlBuilder.toXmlValue(getPeriodicContraceptivePillBreakDays(), true);
        } else if (key.equals("periodicContraceptivePillBeforeNotificationDays")) {
            return XmlBuilder.toXmlValue(getPeriodicContraceptivePillBeforeNotificationDays(), true);
        } else if (key.equals("periodicContraceptivePillBeforeNotificationTime")) {
            return XmlBuilder.toXmlValue(getPeriodicContraceptivePillBeforeNotificationTime(), true);
        } else if (key.equals("definedNotificationTime")) {
            return XmlBuilder.toXmlValue(getDefinedNotificationTime(), true);
        } else if (key.equals("definedStartDay")) {
            return XmlBuilder.toXmlValue(getDefinedStartDay(), true);
        } else if (key.equals("definedEndDay")) {
            return XmlBuilder.toXmlValue(getDefinedEndDay(), true);
        } else if (key.equals("ownContraceptiveRegularNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnContraceptiveRegularNotificationText(), true);
        } else if (key.equals("ownContraceptiveStopNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnContraceptiveStopNotificationText(), true);
        } else if (key.equals("ownContraceptiveTodayNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnContraceptiveTodayNotificationText(), true);
        } else if (key.equals("ownContraceptiveTomorrowNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnContraceptiveTomorrowNotificationText(), true);
        } else if (key.equals("ownContraceptiveInXNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnContraceptiveInXNotificationText(), true);
        } else if (key.equals("ownDefinedNotificationMessageText")) {
            return XmlBuilder.toXmlValue(getOwnDefinedNotificationMessageText(), true);
        } else if (key.equals("nuvaringNotificationTime")) {
            return XmlBuilder.toXmlValue(getNuvaringNotificationTime(), true);
        } else if (key.equals("nuvaringFirstDate")) {
            return XmlBuilder.toXmlValue(getNuvaringFirstDate(), true);
        } else if (key.equals("ownNuvaringInsertNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnNuvaringInsertNotificationText(), true);
        } else if (key.equals("ownNuvaringRemoveNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnNuvaringRemoveNotificationText(), true);
        } else if (key.equals("patchNotificationTime")) {
            return XmlBuilder.toXmlValue(getPatchNotificationTime(), true);
        } else if (key.equals("patchFirstDate")) {
            return XmlBuilder.toXmlValue(getPatchFirstDate(), true);
        } else if (key.equals("ownPatchOnNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnPatchOnNotificationText(), true);
        } else if (key.equals("ownPatchOffNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnPatchOffNotificationText(), true);
        } else if (key.equals("ownPatchReplaceNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnPatchReplaceNotificationText(), true);
        } else if (key.equals("depoProveraNotificationTime")) {
            return XmlBuilder.toXmlValue(getDepoProveraNotificationTime(), true);
        } else if (key.equals("depoProveraFirstDate")) {
            return XmlBuilder.toXmlValue(getDepoProveraFirstDate(), true);
        } else if (key.equals("ownDepoProveraNotificationText")) {
            return XmlBuilder.toXmlValue(getOwnDepoProveraNotificationText(), true);
        } else if (key.equals("iudNotificationTime")) {
            return XmlBuilder.toXmlValue(getIudNotificationTime(), true);
        } else if (key.equals("iudStartDate")) {
            return XmlBuilder.toXmlValue(getIudStartDate(), true);
        } else if (key.equals("iudTimePeriod")) {
            return XmlBuilder.toXmlValue(getIudTimePeriod(), true);
        } else if (key.equals("iudCheckInterval")) {
            return XmlBuilder.toXmlValue(getIudCheckInterval(), true);
        } else if (key.equals("ownIudCheckMessageText")) {
            return XmlBuilder.toXmlValue(getOwnIudCheckMessageText(), true);
        } else if (key.equals("ownIudRemoveMessageText")) {
            return XmlBuilder.toXmlValue(getOwnIudRemoveMessageText(), true);
        } else if (key.equals("userBirthDate")) {
            return XmlBuilder.toXmlValue(getUserBirthDate(), true);
        } else if (key.equals("userHeight")) {
            return XmlBuilder.toXmlValue(getUserHeight(), true);
        } else if (key.equals("shareData")) {
            return XmlBuilder.toXmlValue(getShareData(), true);
        } else if (key.equals("pregnancyNotificationDaysBefore")) {
            return XmlBuilder.toXmlValue(getPregnancyNotificationDaysBefore(), true);
        } else if (key.equals("pregnancyNotificationTime")) {
            return XmlBuilder.toXmlValue(getPregnancyNotificationTime(), true);
        } else if (key.equals("applicationMode")) {
            return XmlBuilder.toXmlValue(getApplicationMode(), true);
        } else if (key.equals("appleHealthActive")) {
            // The fitness flags are turned into 1 or 0 before formatting, the same form that
            // setByKey and readFromXml parse back.
            return XmlBuilder.toXmlValue(booleanToInt(appleHealthActive), true);
        } else if (key.equals("googleFitActive")) {
            return XmlBuilder.toXmlValue(booleanToInt(googleFitActive), true);
        }
        return null;
    }

    /**
     * Updates one setting from its string form, using the same keys as getPreferenceValue; an
     * unknown key is ignored without error. Numbers go through Integer.valueOf or Float.valueOf,
     * so non-numeric text throws NumberFormatException and leaves the field unchanged. Empty or
     * null input depends on the key: numbers become 0 or a per-key default, dates and enum levels
     * keep their current value, and reminder texts are stored as given, null included.
     */
    public void setByKey(String key, String value) {
        if (key.equals("name")) {
            // An empty name is stored as null, and a null value stays null, so a blank name is
            // always null here.
            profileName = value != null && value.length() == 0 ? null : value;
        } else if (key.equals("cycleLength")) {
            // For example, "32" stores 32, while "" or null stores 28. A stored "10" is accepted
            // here and only later replaced with 28 by getCycleLength.
            if (value != null && value.length() > 0) {
                cycleLength = Integer.valueOf(value);
            } else {
                cycleLength = 28;
            }
        } else if (key.equals("periodLength")) {
            if (value != null && value.length() > 0) {
                periodLength = Integer.valueOf(value);
            } else {
                periodLength = 4;
            }
        } else if (key.equals("lutealPhaseLength")) {
            if (value != null && value.length() > 0) {
                lutealPhaseLength = Integer.valueOf(value);
            } else {
                lutealPhaseLength = 14;
            }
        } else if (key.equals("periodForecast")) {
            if (value != null && value.length() > 0) {
                try {
                    // An unknown level name falls back to ADVANCED, and an empty value keeps the
                    // current level.
                    periodForecast = MemberLevel.valueOf(value);
                } catch (Exception ex) {
                    periodForecast = MemberLevel.ADVANCED;
                }
            }
        } else if (key.equals("periodForecastLastMonths")) {
            // parseIntOrZero gives 0 for null or empty input, which is then replaced by 12. An
            // explicit "0" also becomes 12.
            periodForecastLastMonths = parseIntOrZero(value);
            if (periodForecastLastMonths == 0) {
                periodForecastLastMonths = 12;
            }
        } else if (key.equals("periodIgnoreCycleLength")) {
            periodIgnoreCycleLength = parseIntOrZero(value);
        } else if (key.equals("fertilityForecast")) {
            if (value != null && value.length() > 0) {
                // No catch surrounds this call, so an unknown name makes Enum.valueOf throw
                // IllegalArgumentException out of setByKey, and the field keeps its old value.
                // Empty input keeps the current level.
                fertilityForecast = MemberLevel.valueOf(value);
            }
        } else if (key.equals("fertilityForecastLastMonths")) {
            fertilityForecastLastMonths = parseIntOrZero(value);
            if (fertilityForecastLastMonths == 0) {
                fertilityForecastLastMonths = 12;
            }
        } else if (key.equals("fertilityIgnoreCycleLength")) {
            fertilityIgnoreCycleLength = parseIntOrZero(value);
        } else if (key.equals("periodNotificationTime")) {
            periodNotificationTime = parseIntOrZero(value);
        } else if (key.equals("periodNotificationDaysBefore")) {
            periodNotificationDaysBefore = parseIntOrZero(value);
        } else if (key.equals("ownPeriodTodayNotificationText")) {
            ownPeriodTodayNotificationText = value;
        } else if (key.equals("ownPeriodTomorrowNotificationText")) {
            ownPeriodTomorrowNotificationText = value;
        } else if (key.equals("ownPeriodInXNotificationText")) {
            ownPeriodInXNotificationText = value;
        } else if (key.equals("ovulationNotificationTime")) {
            ovulationNotificationTime = parseIntOrZero(value);
        } else if (key.equals("ovulationNotificationDaysBefore")) {
            ovulationNotificationDaysBefore = parseIntOrZero(value);
        } else if (key.equals("ownOvulationTodayNotificationText")) {
            ownOvulationTodayNotificationText = value;
        } else if (key.equals("ownOvulationInXNotificationText")) {
            ownOvulationInXNotificationText = value;
        } else if (key.equals("ownOvulationTomorrowNotificationText")) {
            ownOvulationTomorrowNotificationText = value;
        } else if (key.equals("weightNotificationTime")) {
            weightNotificationTime = parseIntOrZero(value);
        } else if (key.equals("bmtNotificationTime")) {
            bmtNotificationTime = parseIntOrZero(value);
        } else if (key.equals("multivitaminPillNotificationTime")) {
            multivitaminPillNotificationTime = parseIntOrZero(value);
        } else if (key.equals("breastSelfExamNotificationTime")) {
            breastSelfExamNotificationTime = parseIntOrZero(value);
        } else if (key.equals("breastSelfExamNotificationDaysAfter")) {
            breastSelfExamNotificationDaysAfter = parseIntOrZero(value);
        } else if (key.equals("breastSelfExamNotificationMonthDay")) {
            breastSelfExamNotificationMonthDay = parseIntOrZero(value);
        } else if (key.equals("ownBreastNotificationText")) {
            ownBreastNotificationText = value;
        } else if (key.equals("pillNotificationTime")) {
            pillNotificationTime = parseIntOrZero(value);
        } else if (key.equals("periodicContraceptivePillNotificationTime")) {
            periodicContraceptivePillNotificationTime = parseIntOrZero(value);
        } else if (key.equals("periodicContraceptivePillFirstDate")) {
            if (value != null && value.length() > 0) {
                // Any exception from CalendarDate.parse propagates to the caller. readFromXml
                // instead catches such failures and stores null. Empty input keeps the current
                // date.
                periodicContraceptivePillFirstDate = CalendarDate.parse(value);
            }
        } else if (key.equals("periodicContraceptivePillTakeDays")) {
            periodicContraceptivePillTakeDays = parseIntOrZero(value);
        } else if (key.equals("periodicContraceptivePillBreakDays")) {
            periodicContraceptivePillBreakDays = parseIntOrZero(value);
        } else if (key.equals("periodicContraceptivePillBeforeNotificationDays")) {
            periodicContraceptivePillBeforeNotificationDays = parseIntOrZero(value);
        } else if (key.equals("periodicContraceptivePillBeforeNotificationTime")) {
            periodicContraceptivePillBeforeNotificationTime = parseIntOrZero(value);
        } else if (key.equals("definedNotificationTime")) {
            definedNotificationTime = parseIntOrZero(value);
        } else if (key.equals("definedStartDay")) {
            definedStartDay = parseIntOrZero(value);
        } else if (key.equals("definedEndDay")) {
            definedEndDay = parseIntOrZero(value);
        } else if (key.equals("ownContraceptiveRegularNotificationText")) {
            ownContraceptiveRegularNotificationText = value;
        } else if (key.equals("ownContraceptiveStopNotificationText")) {
            ownContraceptiveStopNotificationText = value;
        } else if (key.equals("ownContraceptiveTodayNotificationText")) {
            ownContraceptiveTodayNotificationText = value;
        } else if (key.equals("ownContraceptiveTomorrowNotificationText")) {
            ownContraceptiveTomorrowNotificationText = value;
        } else if (key.equals("ownContraceptiveInXNotificationText")) {
            ownContraceptiveInXNotificationText = value;
        } else if (key.equals("ownDefinedNotificationMessageText")) {
            ownDefinedNotificationMessageText = value;
        } else if (key.equals("nuvaringNotificationTime")) {
            nuvaringNotificationTime = parseIntOrZero(value);
        } else if (key.equals("nuvaringFirstDate")) {
            if (value != null && value.length() > 0) {
                nuvaringFirstDate = CalendarDate.parse(value);
            }
        } else if (key.equals("ownNuvaringInsertNotificationText")) {
            ownNuvaringInsertNotificationText = value;
        } else if (key.equals("ownNuvaringRemoveNotificationText")) {
            ownNuvaringRemoveNotificationText = value;
        } else if (key.equals("patchNotificationTime")) {
            patchNotificationTime = parseIntOrZero(value);
        } else if (key.equals("patchFirstDate")) {
            if (value != null && value.length() > 0) {
                patchFirstDate = CalendarDate.parse(value);
            }
        } else if (key.equals("ownPatchOnNotificationText")) {
            ownPatchOnNotificationText = value;
        } else if (key.equals("ownPatchOffNotificationText")) {
            ownPatchOffNotificationText = value;
        } else if (key.equals("ownPatchReplaceNotificationText")) {
            ownPatchReplaceNotificationText = value;
        } else if (key.equals("depoProveraNotificationTime")) {
            depoProveraNotificationTime = parseIntOrZero(value);
        } else if (key.equals("depoProveraFirstDate")) {
            if (value != null && value.length() > 0) {
                depoProveraFirstDate = CalendarDate.parse(value);
            }
        } else if (key.equals("ownDepoProveraNotificationText")) {
            ownDepoProveraNotificationText = value;
        } else if (key.equals("iudNotificationTime")) {
            iudNotificationTime = parseIntOrZero(value);
        } else if (key.equals("iudStartDate")) {
            if (value != null && value.length() > 0) {
                iudStartDate = CalendarDate.parse(value);
            }
        } else if (key.equals("iudTimePeriod")) {
            iudTimePeriod = parseIntOrZero(value);
        } else if (key.equals("iudCheckInterval")) {
            iudCheckInterval = parseIntOrZero(value);
        } else if (key.equals("ownIudCheckMessageText")) {
            ownIudCheckMessageText = value;
        } else if (key.equals("ownIudRemoveMessageText")) {
            ownIudRemoveMessageText = value;
        } else if (key.equals("userBirthDate")) {
            if (value != null && value.length() > 0) {
                userBirthDate = CalendarDate.parse(value);
            }
        } else if (key.equals("userHeight")) {
            // Parsed with Float.valueOf, so "162.5" stores 162.5 and empty input stores 0.
            userHeight = parseFloatOrZero(value);
        } else if (key.equals("shareData")) {
            shareData = parseIntOrZero(value);
        } else if (key.equals("pregnancyNotificationDaysBefore")) {
            pregnancyNotificationDaysBefore = parseIntOrZero(value);
        } else if (key.equals("pregnancyNotificationTime")) {
            pregnancyNotificationTime = parseIntOrZero(value);
        } else if (key.equals("applicationMode")) {
            if (value != null && value.length() > 0) {
                try {
                    // An unknown mode name falls back to TRACKING, and empty input keeps the
                    // current mode. readFromXml sets TRACKING for empty input as well.
                    applicationMode = TrackingMode.valueOf(value);
                } catch (Exception ex) {
                    applicationMode = TrackingMode.TRACKING;
                }
            }
        } else if (key.equals("appleHealthActive")) {
            // Only "1" sets the flag. "0", "2" and empty input clear it, and non-numeric text
            // throws NumberFormatException.
            appleHealthActive = intToBoolean(parseIntOrZero(value));
        } else if (key.equals("googleFitActive")) {
            googleFitActive = intToBoolean(parseIntOrZero(value));
        }

    }

    /**
     * Overwrites the profile from the attributes of node, one camelCase attribute per setting.
     * Numeric settings are assigned on every call, falling to 0 or a default when missing, and
     * reminder texts are copied as given. Dates and the forecast levels, by contrast, are assigned
     * only when their attribute has text, so on an already filled profile they keep their old
     * values for empty attributes. cloudName, cloudEmail, cloudDocumentKey, primaryKey, the repeat
     * flags and extraEntries are never touched, and the lastAccess attribute is not read.
     */
    public void readFromXml(Element node) {
        // Attributes that need special handling are first read into locals that shadow the fields,
        // which is why the assignments below use this. to reach the fields.
        String name = node.getAttribute("name");
        String active = node.getAttribute("active");
        String cycleLength = node.getAttribute("cycleLength");
        String periodLength = node.getAttribute("periodLength");
        String lutealPhaseLength = node.getAttribute("lutealPhaseLength");
        String periodForecast = node.getAttribute("periodForecast");
        String fertilityForecast = node.getAttribute("fertilityForecast");
        String automaticForecast = node.getAttribute("automaticForecast");
        String nuvaringFirstDate = node.getAttribute("nuvaringFirstDate");
        String periodicContraceptivePillFirstDate = node.getAttribute("periodicContraceptivePillFirstDate");
        String depoProveraFirstDate = node.getAttribute("depoProveraFirstDate");
        String patchFirstDate = node.getAttribute("patchFirstDate");
        String iudStartDate = node.getAttribute("iudStartDate");
        String cloudId = node.getAttribute("cloudId");
        String cloudType = node.getAttribute("cloudType");
        String userBirthDate = node.getAttribute("userBirthDate");
        String applicationMode = node.getAttribute("applicationMode");

        // An empty name becomes null. getAttribute gives an empty string for a missing attribute
        // under the DOM standard, so a profile without a name attribute gets a null name.
        this.profileName = name != null && name.length() == 0 ? null : name;
        this.cloudId = cloudId;
        // LOCAL's name is used only when getAttribute returns null. An empty string is stored as
        // is and still counts as local in isLocalStorage.
        this.cloudType = cloudType != null ? cloudType : StorageScope.LOCAL.name();
        // Integer.valueOf throws NumberFormatException on non-numeric text. Such an exception ends
        // readFromXml partway, with the fields assigned before it already changed.
        if (cycleLength != null && cycleLength.length() > 0) {
            this.cycleLength = Integer.valueOf(cycleLength);
        } else {
            this.cycleLength = 28;
        }

        if (periodLength != null && periodLength.length() > 0) {
            this.periodLength = Integer.valueOf(periodLength);
        } else {
            this.periodLength = 4;
        }
        if (lutealPhaseLength != null && lutealPhaseLength.length() > 0) {
            this.lutealPhaseLength = Integer.valueOf(lutealPhaseLength);
        } else {
            this.lutealPhaseLength = 14;
        }

        if (periodForecast != null && periodForecast.length() > 0) {
            try {
                // An unknown level name falls back to ADVANCED, as in setByKey.
                this.periodForecast = MemberLevel.valueOf(periodForecast);
            } catch (Exception ex) {
                this.periodForecast = MemberLevel.ADVANCED;
            }
        }
        if (fertilityForecast != null && fertilityForecast.length() > 0) {
            // No catch surrounds this call, so an unknown fertility level name throws
            // IllegalArgumentException out of readFromXml, leaving the fields assigned up to this
            // point changed.
            this.fertilityForecast = MemberLevel.valueOf(fertilityForecast);
        }

        // Settles both levels together: if either is still null, both are replaced, even one that
        // parsed. Example: periodForecast="PLUS" with no fertilityForecast attribute and no
        // automaticForecast gives NONE for both, while adding automaticForecast="true" gives
        // STANDARD and ADVANCED. On a profile read before, earlier non-null levels survive empty
        // attributes and so keep this block from running.
        if (this.periodForecast == null || this.fertilityForecast == null) {
            if (automaticForecast != null && "true".equals(automaticForecast)) {
                this.periodForecast = MemberLevel.STANDARD;
                this.fertilityForecast = MemberLevel.ADVANCED;
            } else {
                this.fertilityForecast = this.periodForecast = MemberLevel.NONE;
            }
        }
        // active becomes true first, and only the exact text false clears it, so "FALSE" or "0"
        // leave the profile active.
        this.active = true;
        if (active != null && active.length() > 0 && "false".equals(active)) {
            this.active = false;
        }

        pillNotificationTime = parseIntOrZero(node.getAttribute("pillNotificationTime"));
        periodNotificationTime = parseIntOrZero(node.getAttribute("periodNotificationTime"));
        periodNotificationDaysBefore = parseIntOrZero(node.getAttribute("periodNotificationDaysBefore"));

        ovulationNotificationTime = parseIntOrZero(node.getAttribute("ovulationNotificationTime"));
        ovulationNotificationDaysBefore = parseIntOrZero(node.getAttribute("ovulationNotificationDaysBefore"));

        breastSelfExamNotificationDaysAfter = parseIntOrZero(node.getAttribute("breastSelfExamNotificationDaysAfter"));
        breastSelfExamNotificationMonthDay = parseIntOrZero(node.getAttribute("breastSelfExamNotificationMonthDay"));
        breastSelfExamNotificationTime = parseIntOrZero(node.getAttribute("breastSelfExamNotificationTime"));
        multivitaminPillNotificationTime = parseIntOrZero(node.getAttribute("multivitaminPillNotificationTime"));
        // A date that fails to parse is stored as null, while an empty attribute leaves the
        // previous date in place. The other date attributes below follow the same rule.
        if (nuvaringFirstDate != null && nuvaringFirstDate.length() > 0) {
            try {
                this.nuvaringFirstDate = CalendarDate.parse(nuvaringFirstDate);
            } catch (Exception ex) {
                this.nuvaringFirstDate = null;
            }
        }
        nuvaringNotificationTime = parseIntOrZero(node.getAttribute("nuvaringNotificationTime"));

        periodIgnoreCycleLength = parseIntOrZero(node.getAttribute("periodIgnoreCycleLength"));
        fertilityIgnoreCycleLength = parseIntOrZero(node.getAttribute("fertilityIgnoreCycleLength"));

        if (periodicContraceptivePillFirstDate != null && periodicContraceptivePillFirstDate.length() > 0) {
            try {
                this.periodicContraceptivePillFirstDate = CalendarDate.parse(periodicContraceptivePillFirstDate);
            } catch (Exception ex) {
                this.periodicContraceptivePillFirstDate = null;
            }
        }
        periodicContraceptivePillTakeDays = parseIntOrZero(node.getAttribute("periodicContraceptivePillTakeDays"));
        periodicContraceptivePillBreakDays = parseIntOrZero(node.getAttribute("periodicContraceptivePillBreakDays"));
        periodicContraceptivePillNotificationTime = parseIntOrZero(node.getAttribute("periodicContraceptivePillNotificationTime"));
        periodicContraceptivePillBeforeNotificationDays = parseIntOrZero(node.getAttribute("periodicContraceptivePillBeforeNotificationDays"));
        periodicContraceptivePillBeforeNotificationTime = parseIntOrZero(node.getAttribute("periodicContraceptivePillBeforeNotificationTime"));

        weightNotificationTime = parseIntOrZero(node.getAttribute("weightNotificationTime"));
        bmtNotificationTime = parseIntOrZero(node.getAttribute("bmtNotificationTime"));

        // 0, whether from a missing attribute or an explicit zero, becomes 12, matching setByKey.
        periodForecastLastMonths = parseIntOrZero(node.getAttribute("periodForecastLastMonths"));
        if (periodForecastLastMonths == 0) {
            periodForecastLastMonths = 12;
        }
        fertilityForecastLastMonths = parseIntOrZero(node.getAttribute("fertilityForecastLastMonths"));
        if (fertilityForecastLastMonths == 0) {
            fertilityForecastLastMonths = 12;
        }
        // Texts come straight from getAttribute, so a missing attribute yields an empty string
        // rather than null.
        ownContraceptiveRegularNotificationText = node.getAttribute("ownContraceptiveRegularNotificationText");

        definedNotificationTime = parseIntOrZero(node.getAttribute("definedNotificationTime"));
        definedStartDay = parseIntOrZero(node.getAttribute("definedStartDay"));
        definedEndDay = parseIntOrZero(node.getAttribute("definedEndDay"));
        ownDefinedNotificationMessageText = node.getAttribute("ownDefinedNotificationMessageText");

        ownPeriodTodayNotificationText = node.getAttribute("ownPeriodTodayNotificationText");
        ownPeriodTomorrowNotificationText = node.getAttribute("ownPeriodTomorrowNotificationText");
        ownPeriodInXNotificationText = node.getAttribute("ownPeriodInXNotificationText");

        ownOvulationTodayNotificationText = node.getAttribute("ownOvulationTodayNotificationText");
        ownOvulationInXNotificationText = node.getAttribute("ownOvulationInXNotificationText");
        ownOvulationTomorrowNotificationText = node.getAttribute("ownOvulationTomorrowNotificationText");
        ownBreastNotificationText = node.getAttribute("ownBreastNotificationText");

        ownNuvaringInsertNotificationText = node.getAttribute("ownNuvaringInsertNotificationText");
        ownNuvaringRemoveNotificationText = node.getAttribute("ownNuvaringRemoveNotificationText");

        if (depoProveraFirstDate != null && depoProveraFirstDate.length() > 0) {
            try {
                this.depoProveraFirstDate = CalendarDate.parse(depoProveraFirstDate);
            } catch (Exception ex) {
                this.depoProveraFirstDate = null;
            }
        }
        depoProveraNotificationTime = parseIntOrZero(node.getAttribute("depoProveraNotificationTime"));
        ownDepoProveraNotificationText = node.getAttribute("ownDepoProveraNotificationText");

        if (patchFirstDate != null && patchFirstDate.length() > 0) {
            try {
                this.patchFirstDate = CalendarDate.parse(patchFirstDate);
            } catch (Exception ex) {
                this.patchFirstDate = null;
            }
        }
        patchNotificationTime = parseIntOrZero(node.getAttribute("patchNotificationTime"));

        ownPatchOnNotificationText = node.getAttribute("ownPatchOnNotificationText");
        ownPatchOffNotificationText = node.getAttribute("ownPatchOffNotificationText");
        ownPatchReplaceNotificationText = node.getAttribute("ownPatchReplaceNotificationText");

        ownContraceptiveStopNotificationText = node.getAttribute("ownContraceptiveStopNotificationText");
        ownContraceptiveTodayNotificationText = node.getAttribute("ownContraceptiveTodayNotificationText");
        ownContraceptiveTomorrowNotificationText = node.getAttribute("ownContraceptiveTomorrowNotificationText");
        ownContraceptiveInXNotificationText = node.getAttribute("ownContraceptiveInXNotificationText");

        if (iudStartDate != null && iudStartDate.length() > 0) {
            try {
                this.iudStartDate = CalendarDate.parse(iudStartDate);
            } catch (Exception ex) {
                this.iudStartDate = null;
            }
        }
        iudTimePeriod = parseIntOrZero(node.getAttribute("iudTimePeriod"));
        iudNotificationTime = parseIntOrZero(node.getAttribute("iudNotificationTime"));
        iudCheckInterval = parseIntOrZero(node.getAttribute("iudCheckInterval"));
        ownIudCheckMessageText = node.getAttribute("ownIudCheckMessageText");
        ownIudRemoveMessageText = node.getAttribute("ownIudRemoveMessageText");

        if (userBirthDate != null && userBirthDate.length() > 0) {
            try {
                this.userBirthDate = CalendarDate.parse(userBirthDate);
            } catch (Exception ex) {
                this.userBirthDate = null;
            }
        }
        // Float.valueOf accepts forms such as "1e2" and surrounding whitespace; a missing
        // attribute gives 0.
        userHeight = parseFloatOrZero(node.getAttribute("userHeight"));

        shareData = parseIntOrZero(node.getAttribute("shareData"));

        pregnancyNotificationDaysBefore = parseIntOrZero(node.getAttribute("pregnancyNotificationDaysBefore"));
        pregnancyNotificationTime = parseIntOrZero(node.getAttribute("pregnancyNotificationTime"));

        // Unlike setByKey, an empty or missing attribute also sets TRACKING here, so a profile
        // read from XML always has a non-null mode.
        if (applicationMode != null && applicationMode.length() > 0) {
            try {
                this.applicationMode = TrackingMode.valueOf(applicationMode);

            } catch (Exception ex) {
                this.applicationMode = TrackingMode.TRACKING;
            }
        } else {
            this.applicationMode = TrackingMode.TRACKING;
        }

        // Only the value 1 turns a flag on. A missing attribute, 0 or any other number turns it
        // off.
        appleHealthActive = intToBoolean(parseIntOrZero(node.getAttribute("appleHealthActive")));
        googleFitActive = intToBoolean(parseIntOrZero(node.getAttribute("googleFitActive")));
    }


    /**
     * Writes the profile as a Profile element through XmlBuilder.buildElement, passing attribute
     * names and values as two parallel arrays. The arrays must keep the same length and order,
     * since each value belongs to the key at its position. Adding a setting therefore means
     * inserting into both arrays here and into serializeProfileAlt at the same index. The prefix
     * is passed straight to the builder.
     */
    public String serializeProfile(String prefix) {
        String[] keys = {"active", "name", "lastAccess", "cycleLength", "periodLength", "lutealPhaseLength",
                "automaticForecast", "periodForecast", "fertilityForecast", "pillNotificationTime",
                "periodNotificationTime", "periodNotificationDaysBefore", "breastSelfExamNotificationDaysAfter",
                "breastSelfExamNotificationMonthDay", "breastSelfExamNotificationTime",
                "multivitaminPillNotificationTime", "nuvaringFirstDate", "nuvaringNotificationTime",
                "ovulationNotificationTime", "ovulationNotificationDaysBefore", "periodIgnoreCycleLength",
                "fertilityIgnoreCycleLength", "periodicContraceptivePillFirstDate", "periodicContraceptivePillTakeDays",
                "periodicContraceptivePillBreakDays", "periodicContraceptivePillNotificationTime",
                "periodicContraceptivePillBeforeNotificationDays", "periodicContraceptivePillBeforeNotificationTime",
                "weightNotificationTime", "bmtNotificationTime", "periodForecastLastMonths",
                "fertilityForecastLastMonths", "ownContraceptiveRegularNotificationText", "definedNotificationTime",
                "definedStartDay", "definedEndDay", "ownDefinedNotificationMessageText",
                "ownPeriodTodayNotificationText", "ownPeriodTomorrowNotificationText", "ownPeriodInXNotificationText",
                "ownOvulationTodayNotificationText", "ownOvulationInXNotificationText",
                "ownOvulationTomorrowNotificationText", "ownBreastNotificationText",
                "ownNuvaringInsertNotificationText", "ownNuvaringRemoveNotificationText", "depoProveraFirstDate",
                "depoProveraNotificationTime", "ownDepoProveraNotificationText", "patchFirstDate",
                "patchNotificationTime", "ownPatchOnNotificationText", "ownPatchOffNotificationText",
                "ownPatchReplaceNotificationText", "ownContraceptiveStopNotificationText",
                "ownContraceptiveTodayNotificationText", "ownContraceptiveTomorrowNotificationText",
                "ownContraceptiveInXNotificationText", "iudStartDate", "iudTimePeriod", "iudNotificationTime",
                "iudCheckInterval", "ownIudCheckMessageText", "ownIudRemoveMessageText", "cloudId", "cloudType",
                "userBirthDate", "userHeight", "shareData", "pregnancyNotificationDaysBefore",
                "pregnancyNotificationTime", "applicationMode", "appleHealthActive", "googleFitActive"};
        // lastAccess is always written as 0 and automaticForecast always as false, whatever the
        // fields hold, so a profile written with a null forecast level reads back with both levels
        // NONE. cycleLength comes from the field, so a value below 15 is written unchanged. The
        // cloud name, email and document key, primaryKey and the repeat flags are left out, and
        // the fitness flags are written as 1 or 0.
        return XmlBuilder.buildElement("Profile", keys, new Object[]{
                active, profileName, 0L, cycleLength, getPeriodLength(), getLutealPhaseLength(),
                Boolean.FALSE, getPeriodForecast(), getFertilityForecast(),
                getPillNotificationTime(), getPeriodNotificationTime(), getPeriodNotificationDaysBefore(),
                getBreastSelfExamNotificationDaysAfter(), getBreastSelfExamNotificationMonthDay(),
                getBreastSelfExamNotificationTime(),
                getMultivitaminPillNotificationTime(),
                getNuvaringFirstDate(), getNuvaringNotificationTime(),
                getOvulationNotificationTime(), getOvulationNotificationDaysBefore(),
                getPeriodIgnoreCycleLength(), getFertilityIgnoreCycleLength(),
                getPeriodicContraceptivePillFirstDate(), getPeriodicContraceptivePillTakeDays(),
                getPeriodicContraceptivePillBreakDays(), getPeriodicContraceptivePillNotificationTime(),
                getPeriodicContraceptivePillBeforeNotificationDays(), getPeriodicContraceptivePillBeforeNotificationTime(),
                getWeightNotificationTime(), getBmtNotificationTime(),
                getPeriodForecastLastMonths(), getFertilityForecastLastMonths(),
                getOwnContraceptiveRegularNotificationText(),
                getDefinedNotificationTime(), getDefinedStartDay(), getDefinedEndDay(),
                getOwnDefinedNotificationMessageText(),
                getOwnPeriodTodayNotificationText(), getOwnPeriodTomorrowNotificationText(),
                getOwnPeriodInXNotificationText(),
                getOwnOvulationTodayNotificationText(), getOwnOvulationInXNotificationText(),
                getOwnOvulationTomorrowNotificationText(), getOwnBreastNotificationText(),
                getOwnNuvaringInsertNotificationText(), getOwnNuvaringRemoveNotificationText(),
                getDepoProveraFirstDate(), getDepoProveraNotificationTime(),
                getOwnDepoProveraNotificationText(),
                getPatchFirstDate(), getPatchNotificationTime(), getOwnPatchOnNotificationText(),
                getOwnPatchOffNotificationText(), getOwnPatchReplaceNotificationText(),
                getOwnContraceptiveStopNotificationText(), getOwnContraceptiveTodayNotificationText(),
                getOwnContraceptiveTomorrowNotificationText(), getOwnContraceptiveInXNotificationText(),
                iudStartDate, iudTimePeriod, iudNotificationTime, iudCheckInterval,
                ownIudCheckMessageText, ownIudRemoveMessageText,
                cloudId, cloudType,
                userBirthDate, userHeight,
                shareData,
                pregnancyNotificationDaysBefore, pregnancyNotificationTime,
                applicationMode,
                booleanToInt(appleHealthActive), booleanToInt(googleFitActive)
        }, prefix);
    }

    /**
     * Produces the same attribute names and values as serializeProfile, in the same order, but
     * through XmlBuilder2.buildElement. Both pairs of arrays have to be edited together to keep
     * the two outputs in step.
     */
    public String serializeProfileAlt(String prefix) {
        String[] keys = {"active", "name", "lastAccess", "cycleLength", "periodLength", "lutealPhaseLength",
                "automaticForecast", "periodForecast", "fertilityForecast", "pillNotificationTime",
                "periodNotificationTime", "periodNotificationDaysBefore", "breastSelfExamNotificationDaysAfter",
                "breastSelfExamNotificationMonthDay", "breastSelfExamNotificationTime",
                "multivitaminPillNotificationTime", "nuvaringFirstDate", "nuvaringNotificationTime",
                "ovulationNotificationTime", "ovulationNotificationDaysBefore", "periodIgnoreCycleLength",
                "fertilityIgnoreCycleLength", "periodicContraceptivePillFirstDate", "periodicContraceptivePillTakeDays",
                "periodicContraceptivePillBreakDays", "periodicContraceptivePillNotificationTime",
                "periodicContraceptivePillBeforeNotificationDays", "periodicContraceptivePillBeforeNotificationTime",
                "weightNotificationTime", "bmtNotificationTime", "periodForecastLastMonths",
                "fertilityForecastLastMonths", "ownContraceptiveRegularNotificationText", "definedNotificationTime",
                "definedStartDay", "definedEndDay", "ownDefinedNotificationMessageText",
                "ownPeriodTodayNotificationText", "ownPeriodTomorrowNotificationText", "ownPeriodInXNotificationText",
                "ownOvulationTodayNotificationText", "ownOvulationInXNotificationText",
                "ownOvulationTomorrowNotificationText", "ownBreastNotificationText",
                "ownNuvaringInsertNotificationText", "ownNuvaringRemoveNotificationText", "depoProveraFirstDate",
                "depoProveraNotificationTime", "ownDepoProveraNotificationText", "patchFirstDate",
                "patchNotificationTime", "ownPatchOnNotificationText", "ownPatchOffNotificationText",
                "ownPatchReplaceNotificationText", "ownContraceptiveStopNotificationText",
                "ownContraceptiveTodayNotificationText", "ownContraceptiveTomorrowNotificationText",
                "ownContraceptiveInXNotificationText", "iudStartDate", "iudTimePeriod", "iudNotificationTime",
                "iudCheckInterval", "ownIudCheckMessageText", "ownIudRemoveMessageText", "cloudId", "cloudType",
                "userBirthDate", "userHeight", "shareData", "pregnancyNotificationDaysBefore",
                "pregnancyNotificationTime", "applicationMode", "appleHealthActive", "googleFitActive"};
        // The value array matches serializeProfile's entry for entry, including the fixed 0 for
        // lastAccess and FALSE for automaticForecast.
        return XmlBuilder2.buildElement("Profile", keys, new Object[]{
                active, profileName, 0L, cycleLength, getPeriodLength(), getLutealPhaseLength(),
                Boolean.FALSE, getPeriodForecast(), getFertilityForecast(),
                getPillNotificationTime(), getPeriodNotificationTime(), getPeriodNotificationDaysBefore(),
                getBreastSelfExamNotificationDaysAfter(), getBreastSelfExamNotificationMonthDay(),
                getBreastSelfExamNotificationTime(),
                getMultivitaminPillNotificationTime(),
                getNuvaringFirstDate(), getNuvaringNotificationTime(),
                getOvulationNotificationTime(), getOvulationNotificationDaysBefore(),
                getPeriodIgnoreCycleLength(), getFertilityIgnoreCycleLength(),
                getPeriodicContraceptivePillFirstDate(), getPeriodicContraceptivePillTakeDays(),
                getPeriodicContraceptivePillBreakDays(), getPeriodicContraceptivePillNotificationTime(),
                getPeriodicContraceptivePillBeforeNotificationDays(), getPeriodicContraceptivePillBeforeNotificationTime(),
                getWeightNotificationTime(), getBmtNotificationTime(),
                getPeriodForecastLastMonths(), getFertilityForecastLastMonths(),
                getOwnContraceptiveRegularNotificationText(),
                getDefinedNotificationTime(), getDefinedStartDay(), getDefinedEndDay(),
                getOwnDefinedNotificationMessageText(),
                getOwnPeriodTodayNotificationText(), getOwnPeriodTomorrowNotificationText(),
                getOwnPeriodInXNotificationText(),
                getOwnOvulationTodayNotificationText(), getOwnOvulationInXNotificationText(),
                getOwnOvulationTomorrowNotificationText(), getOwnBreastNotificationText(),
                getOwnNuvaringInsertNotificationText(), getOwnNuvaringRemoveNotificationText(),
                getDepoProveraFirstDate(), getDepoProveraNotificationTime(),
                getOwnDepoProveraNotificationText(),
                getPatchFirstDate(), getPatchNotificationTime(), getOwnPatchOnNotificationText(),
                getOwnPatchOffNotificationText(), getOwnPatchReplaceNotificationText(),
                getOwnContraceptiveStopNotificationText(), getOwnContraceptiveTodayNotificationText(),
                getOwnContraceptiveTomorrowNotificationText(), getOwnContraceptiveInXNotificationText(),
                iudStartDate, iudTimePeriod, iudNotificationTime, iudCheckInterval,
                ownIudCheckMessageText, ownIudRemoveMessageText,
                cloudId, cloudType,
                userBirthDate, userHeight,
                shareData,
                pregnancyNotificationDaysBefore, pregnancyNotificationTime,
                applicationMode,
                booleanToInt(appleHealthActive), booleanToInt(googleFitActive)
        }, prefix);
    }

    /**
     * Returns the result of clone, so the copy has its own nuvaring date and null extraEntries and
     * shares every other reference with this profile. The class implements Cloneable, so
     * Object.clone does not throw CloneNotSupportedException for it.
     */
    public UserProfile copy() {
        try {
            return (UserProfile) clone();
        } catch (CloneNotSupportedException e) {
            // This can never happen.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 for null or empty text and otherwise Integer.valueOf's result, with no range
     * check. So "7" gives 7, "-3" gives -3, and " 7" or "7.5" throw NumberFormatException, since
     * no trimming is done.
     */
    private static int parseIntOrZero(String str) {
        int ret = 0;
        if (str != null && str.length() > 0) {
            ret = Integer.valueOf(str);
        }
        return ret;
    }

    /**
     * Follows the same rule as parseIntOrZero but uses Float.valueOf, which accepts surrounding
     * whitespace and forms such as "1e2". Null and empty input give 0.
     */
    private static float parseFloatOrZero(String str) {
        float ret = 0;
        if (str != null && str.length() > 0) {
            ret = Float.valueOf(str);
        }
        return ret;
    }

    /**
     * Encodes the fitness flags as 1 or 0 for XML attributes and preference values.
     */
    private static int booleanToInt(boolean value) {
        if (value) {
            return 1;
        }
        return 0;
    }

    /**
     * Only 1 maps to true, and 0, 2 or -1 all give false. Any other number stored by another
     * writer therefore reads back as off.
     */
    private static boolean intToBoolean(int value) {
        if (value == 1) {
            return true;
        }
        return false;
    }

    /**
     * Computes twice the raw cycleLength field minus 20 percent of it, rounded to the nearest day.
     * Example: 28 gives 56 - round(5.6) = 56 - 6 = 50, and 30 gives 60 - 6 = 54. It reads the
     * field directly, so a cycle length never set, nor corrected by getCycleLength, yields 0.
     */
    public int getFertileWindowDays() {
        return cycleLength * 2 - (int) Math.round(cycleLength * 0.20);
    }

    /**
     * The forecast level (PLUS = the assistant's forecast), which the period forecast field holds.
     */
    public MemberLevel getMemberLevel() {
        // Reads the same field as getPeriodForecast, so the member level and the period forecast
        // level are one value everywhere, including in the serializers and getPreferenceValue.
        return getPeriodForecast();
    }

    /**
     * Writes through to periodForecast and leaves fertilityForecast unchanged. isPremium reflects
     * the new level immediately.
     */
    public void setMemberLevel(MemberLevel level) {
        setPeriodForecast(level);
    }

    /**
     * A profile shared with this account by someone else.
     */
    public boolean isShared() {
        // True exactly when cloudType equals the name of StorageScope.SHARED, because
        // isLocalStorage returns false only in that case.
        return !isLocalStorage();
    }

    /**
     * The profile uses the premium (PLUS) forecast.
     */
    public boolean isPremium() {
        // Enum constants are singletons, so == matches only PLUS. A null level gives false without
        // a NullPointerException.
        return getPeriodForecast() == MemberLevel.PLUS;
    }
}
