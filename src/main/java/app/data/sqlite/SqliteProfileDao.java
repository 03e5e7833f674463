/*
 * Stores user profiles as rows of the "profile" table, implementing ReminderStore over the
 * SQLiteDatabase that SqliteDaoFactory passes in. Writes go through toContentValues, which
 * flattens every profile setting into named columns. Reads query with UserProfile.ATTRIBUTE_KEYS
 * and rebuild each profile in cursorToProfile by column position, so the two mappings and that key
 * array must stay in step. cursorToList drains and closes each cursor for getReminder and
 * getAllReminders. deactivateOtherProfiles combines getAllReminders and updateReminder, and every
 * single-row operation matches rows on the "pk" column.
 */
package app.data.sqlite;

import app.cycle.CalendarDate;
import app.cycle.MemberLevel;
import app.cycle.TrackingMode;
import app.cycle.UserProfile;
import app.data.ReminderStore;
import app.format.AppUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO (Data Access Object) for managing user profiles and their associated
 * cycle-related settings, such as reminders, notification times, and menstrual
 * intervals. This class handles all CRUD operations for the {@link UserProfile}
 * table in the {@link SQLiteDatabase}.
 */
public class SqliteProfileDao implements ReminderStore {

    /**
     * The connection is shared with the factory and any other DAO it creates. This class never
     * closes it; closing goes through SqliteDaoFactory.close().
     */
    private SQLiteDatabase database;

    /**
     * Creates a new {@link SqliteProfileDao} instance.
     *
     * @param database The {@link SQLiteDatabase} used for executing profile
     *                 database operations.
     */
    protected SqliteProfileDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Builds the column map used by both insertReminder and updateReminder. Absent dates and
     * forecasts become SQL NULL, so cursorToProfile can skip them with isNull, and booleans pass
     * through AppUtils.toInt. No "pk" entry is put, so an insert leaves the key to SQLite and an
     * update never changes it.
     */
    private ContentValues toContentValues(UserProfile profile) {
        ContentValues values = new ContentValues();

        values.put("active", AppUtils.toInt(profile.isActive()));
        values.put("name", profile.getProfileName());
        // The lastaccess column is always written as 0 here. The value read back into primaryKey
        // comes from column 0 of the query, not from this column.
        values.put("lastaccess", 0);
        values.put("cyclelength", profile.getCycleLength());
        values.put("periodlength", profile.getPeriodLength());
        values.put("automaticforecast", AppUtils.toInt(profile.isAutomaticForecast()));
        values.put("pillnotification", profile.getPillNotificationTime());
        values.put("periodnotification", profile.getPeriodNotificationTime());
        values.put("periodnotificationdaysbefore", profile.getPeriodNotificationDaysBefore());
        values.put("periodnotificationrepeat", AppUtils.toInt(profile.isPeriodNotificationRepeat()));
        values.put("ovulationnotification", profile.getOvulationNotificationTime());
        values.put("ovulationnotificationdaysbefore", profile.getOvulationNotificationDaysBefore());
        values.put("ovulationnotificationrepeat", AppUtils.toInt(profile.isOvulationNotificationRepeat()));
        values.put("lutealphaselength", profile.getLutealPhaseLength());
        values.put("breastselfexamnotificationdaysafter", profile.getBreastSelfExamNotificationDaysAfter());
        values.put("breastselfexamnotificationmonthday", profile.getBreastSelfExamNotificationMonthDay());
        values.put("breastselfexamnotificationtime", profile.getBreastSelfExamNotificationTime());
        values.put("multivitaminpillnotificationtime", profile.getMultivitaminPillNotificationTime());
        if (profile.getNuvaringFirstDate() != null) values.put("nuvaringfirstdate", profile.getNuvaringFirstDate().toDateKey()); else values.putNull("nuvaringfirstdate");
        values.put("nuvaringnotificationtime", profile.getNuvaringNotificationTime());
        // Forecast enums are stored as their toString text and read back with MemberLevel.valueOf.
        // valueOf accepts only a constant name, so the round trip holds only while toString
        // returns that name. A stored text that matches no constant makes the read throw
        // IllegalArgumentException.
        if (profile.getPeriodForecast() != null) values.put("periodforecast", profile.getPeriodForecast().toString());
        else values.putNull("periodforecast");
        if (profile.getFertilityForecast() != null) values.put("fertilityforecast", profile.getFertilityForecast().toString());
        else values.putNull("fertilityforecast");
        values.put("periodignorecyclelength", profile.getPeriodIgnoreCycleLength());
        values.put("fertilityignorecyclelength", profile.getFertilityIgnoreCycleLength());
        if (profile.getPeriodicContraceptivePillFirstDate() != null) values.put("periodiccontraceptivepillfirstdate", profile.getPeriodicContraceptivePillFirstDate().toDateKey());
        else values.putNull("periodiccontraceptivepillfirstdate");
        values.put("periodiccontraceptivepilltakedays", profile.getPeriodicContraceptivePillTakeDays());
        values.put("periodiccontraceptivepillbreakdays", profile.getPeriodicContraceptivePillBreakDays());
        values.put("periodiccontraceptivepillnotificationtime", profile.getPeriodicContraceptivePillNotificationTime());
        values.put("periodiccontraceptivepillbeforenotificationdays", profile.getPeriodicContraceptivePillBeforeNotificationDays());
        values.put("periodiccontraceptivepillbeforenotificationtime", profile.getPeriodicContraceptivePillBeforeNotificationTime());
        values.put("weightnotificationtime", profile.getWeightNotificationTime());
        values.put("bmtnotificationtime", profile.getBmtNotificationTime());
        values.put("periodforecastlastmonths", profile.getPeriodForecastLastMonths());
        values.put("fertilityforecastlastmonths", profile.getFertilityForecastLastMonths());
        values.put("owncontraceptiveregularnotificationtext", profile.getOwnContraceptiveRegularNotificationText());
        values.put("definednotificationtime", profile.getDefinedNotificationTime());
        values.put("definedstartday", profile.getDefinedStartDay());
        values.put("definedendday", profile.getDefinedEndDay());
        values.put("owndefinednotificationmessagetext", profile.getOwnDefinedNotificationMessageText());
        values.put("ownperiodtodaynotificationtext", profile.getOwnPeriodTodayNotificationText());
        values.put("ownperiodtomorrownotificationtext", profile.getOwnPeriodTomorrowNotificationText());
        values.put("ownperiodinxnotificationtext", profile.getOwnPeriodInXNotificationText());
        values.put("ownovulationtodaynotificationtext", profile.getOwnOvulationTodayNotificationText());
        values.put("ownovulationinxnotificationtext", profile.getOwnOvulationInXNotificationText());
        values.put("ownovulationtomorrownotificationtext", profile.getOwnOvulationTomorrowNotificationText());
        values.put("ownbreastnotificationtext", profile.getOwnBreastNotificationText());
        values.put("ownnuvaringinsertnotificationtext", profile.getOwnNuvaringInsertNotificationText());
        values.put("ownnuvaringremovenotificationtext", profile.getOwnNuvaringRemoveNotificationText());
        if (profile.getDepoProveraFirstDate() != null) values.put("depoproverafirstdate", profile.getDepoProveraFirstDate().toDateKey());
        else values.putNull("depoproverafirstdate");
        values.put("depoproveranotificationtime", profile.getDepoProveraNotificationTime());
        values.put("owndepoproveranotificationtext", profile.getOwnDepoProveraNotificationText());
        if (profile.getPatchFirstDate() != null) values.put("patchfirstdate", profile.getPatchFirstDate().toDateKey());
        else values.putNull("patchfirstdate");
        values.put("patchnotificationtime", profile.getPatchNotificationTime());
        values.put("ownpatchonnotificationtext", profile.getOwnPatchOnNotificationText());
        values.put("ownpatchoffnotificationtext", profile.getOwnPatchOffNotificationText());
        values.put("ownpatchreplacenotificationtext", profile.getOwnPatchReplaceNotificationText());
        values.put("owncontraceptivestopnotificationtext", profile.getOwnContraceptiveStopNotificationText());
        values.put("owncontraceptivetodaynotificationtext", profile.getOwnContraceptiveTodayNotificationText());
        values.put("owncontraceptivetomorrownotificationtext", profile.getOwnContraceptiveTomorrowNotificationText());
        values.put("owncontraceptiveinxnotificationtext", profile.getOwnContraceptiveInXNotificationText());
        if (profile.getIudStartDate() != null) values.put("iudstartdate", profile.getIudStartDate().toDateKey());
        else values.putNull("iudstartdate");
        values.put("iudtimeperiod", profile.getIudTimePeriod());
        values.put("iudnotificationtime", profile.getIudNotificationTime());
        values.put("iudcheckinterval", profile.getIudCheckInterval());
        values.put("owniudcheckmessagetext", profile.getOwnIudCheckMessageText());
        values.put("owniudremovemessagetext", profile.getOwnIudRemoveMessageText());
        values.put("cloudid", profile.getCloudId());
        values.put("cloudtype", profile.getCloudType());
        values.put("cloudname", profile.getCloudName());
        values.put("cloudemail", profile.getCloudEmail());
        values.put("clouddocumentkey", profile.getCloudDocumentKey());
        if (profile.getUserBirthDate() != null) values.put("userbirthdate", profile.getUserBirthDate().toDateKey());
        else values.putNull("userbirthdate");
        values.put("userheight", profile.getUserHeight());
        values.put("sharedata", profile.getShareData());
        values.put("pregnancynotificationdaysbefore", profile.getPregnancyNotificationDaysBefore());
        values.put("pregnancynotificationtime", profile.getPregnancyNotificationTime());
        // A null mode is saved as NONE rather than NULL. So a profile saved with no mode reads
        // back with TrackingMode.NONE, and the isNull check in cursorToProfile never skips this
        // column for rows written here.
        if (profile.getApplicationMode() != null) values.put("applicationmode", profile.getApplicationMode().toString());
        else values.put("applicationmode", TrackingMode.NONE.toString());
        values.put("applehealthactive", AppUtils.toInt(profile.isAppleHealthActive()));
        values.put("googlefitactive", AppUtils.toInt(profile.isGoogleFitActive()));

        return values;
    }

    /**
     * Reads the row at the cursor's current position by fixed indexes 0 to 78, which is 79
     * columns. This works only if UserProfile.ATTRIBUTE_KEYS lists its columns in exactly this
     * order. Inserting or moving one column on either side shifts every field after it.
     */
    private UserProfile cursorToProfile(Cursor cursor) {

        UserProfile result = new UserProfile();
        // Column 0 fills primaryKey, and updateReminder and deactivateOtherProfiles use that value as the
        // primary key in "pk = ?".
        result.setPrimaryKey(cursor.getLong(0));
        result.setActive(AppUtils.isEnabledValue(cursor.getInt(1)));
        result.setProfileName(cursor.getString(2));
        result.setCycleLength(cursor.getInt(3));
        result.setPeriodLength(cursor.getInt(4));
        result.setAutomaticForecast(AppUtils.isEnabledValue(cursor.getInt(5)));
        result.setPillNotificationTime(cursor.getInt(6));
        result.setPeriodNotificationTime(cursor.getInt(7));
        result.setPeriodNotificationDaysBefore(cursor.getInt(8));
        result.setPeriodNotificationRepeat(AppUtils.isEnabledValue(cursor.getInt(9)));
        result.setOvulationNotificationTime(cursor.getInt(10));
        result.setOvulationNotificationDaysBefore(cursor.getInt(11));
        result.setOvulationNotificationRepeat(AppUtils.isEnabledValue(cursor.getInt(12)));
        result.setLutealPhaseLength(cursor.getInt(13));
        result.setBreastSelfExamNotificationDaysAfter(cursor.getInt(14));
        result.setBreastSelfExamNotificationMonthDay(cursor.getInt(15));
        result.setBreastSelfExamNotificationTime(cursor.getInt(16));
        result.setMultivitaminPillNotificationTime(cursor.getInt(17));
        // For a NULL date column the setter is not called at all, so the field keeps whatever
        // value a new UserProfile starts with. The same pattern holds for every isNull check
        // below.
        if (!cursor.isNull(18)) result.setNuvaringFirstDate(CalendarDate.fromDateKey(cursor.getInt(18)));
        result.setNuvaringNotificationTime(cursor.getInt(19));
        if (!cursor.isNull(20)) result.setPeriodForecast(MemberLevel.valueOf(cursor.getString(20)));
        if (!cursor.isNull(21)) result.setFertilityForecast(MemberLevel.valueOf(cursor.getString(21)));
        result.setPeriodIgnoreCycleLength(cursor.getInt(22));
        result.setFertilityIgnoreCycleLength(cursor.getInt(23));
        if (!cursor.isNull(24)) result.setPeriodicContraceptivePillFirstDate(CalendarDate.fromDateKey(cursor.getInt(24)));
        result.setPeriodicContraceptivePillTakeDays(cursor.getInt(25));
        result.setPeriodicContraceptivePillBreakDays(cursor.getInt(26));
        result.setPeriodicContraceptivePillNotificationTime(cursor.getInt(27));
        result.setPeriodicContraceptivePillBeforeNotificationDays(cursor.getInt(28));
        result.setPeriodicContraceptivePillBeforeNotificationTime(cursor.getInt(29));
        result.setWeightNotificationTime(cursor.getInt(30));
        result.setBmtNotificationTime(cursor.getInt(31));
        result.setPeriodForecastLastMonths(cursor.getInt(32));
        result.setFertilityForecastLastMonths(cursor.getInt(33));
        result.setOwnContraceptiveRegularNotificationText(cursor.getString(34));
        result.setDefinedNotificationTime(cursor.getInt(35));
        result.setDefinedStartDay(cursor.getInt(36));
        result.setDefinedEndDay(cursor.getInt(37));
        result.setOwnDefinedNotificationMessageText(cursor.getString(38));
        result.setOwnPeriodTodayNotificationText(cursor.getString(39));
        result.setOwnPeriodTomorrowNotificationText(cursor.getString(40));
        result.setOwnPeriodInXNotificationText(cursor.getString(41));
        result.setOwnOvulationTodayNotificationText(cursor.getString(42));
        result.setOwnOvulationInXNotificationText(cursor.getString(43));
        result.setOwnOvulationTomorrowNotificationText(cursor.getString(44));
        result.setOwnBreastNotificationText(cursor.getString(45));
        result.setOwnNuvaringInsertNotificationText(cursor.getString(46));
        result.setOwnNuvaringRemoveNotificationText(cursor.getString(47));
        if (!cursor.isNull(48)) result.setDepoProveraFirstDate(CalendarDate.fromDateKey(cursor.getInt(48)));
        result.setDepoProveraNotificationTime(cursor.getInt(49));
        result.setOwnDepoProveraNotificationText(cursor.getString(50));
        if (!cursor.isNull(51)) result.setPatchFirstDate(CalendarDate.fromDateKey(cursor.getInt(51)));
        result.setPatchNotificationTime(cursor.getInt(52));
        result.setOwnPatchOnNotificationText(cursor.getString(53));
        result.setOwnPatchOffNotificationText(cursor.getString(54));
        result.setOwnPatchReplaceNotificationText(cursor.getString(55));
        result.setOwnContraceptiveStopNotificationText(cursor.getString(56));
        result.setOwnContraceptiveTodayNotificationText(cursor.getString(57));
        result.setOwnContraceptiveTomorrowNotificationText(cursor.getString(58));
        result.setOwnContraceptiveInXNotificationText(cursor.getString(59));
        if (!cursor.isNull(60)) result.setIudStartDate(CalendarDate.fromDateKey(cursor.getInt(60)));
        result.setIudTimePeriod(cursor.getInt(61));
        result.setIudNotificationTime(cursor.getInt(62));
        result.setIudCheckInterval(cursor.getInt(63));
        result.setOwnIudCheckMessageText(cursor.getString(64));
        result.setOwnIudRemoveMessageText(cursor.getString(65));
        result.setCloudId(cursor.getString(66));
        result.setCloudType(cursor.getString(67));
        result.setCloudName(cursor.getString(68));
        result.setCloudEmail(cursor.getString(69));
        result.setCloudDocumentKey(cursor.getString(70));
        if (!cursor.isNull(71)) result.setUserBirthDate(CalendarDate.fromDateKey(cursor.getInt(71)));
        // Height is the only column read as a float; all the other numeric columns are read with
        // getInt.
        result.setUserHeight(cursor.getFloat(72));
        result.setShareData(cursor.getInt(73));
        result.setPregnancyNotificationDaysBefore(cursor.getInt(74));
        result.setPregnancyNotificationTime(cursor.getInt(75));
        // A NULL here only comes from rows not written by toContentValues, since that method
        // substitutes NONE for a missing mode.
        if (!cursor.isNull(76)) result.setApplicationMode(TrackingMode.valueOf(cursor.getString(76)));
        result.setAppleHealthActive(AppUtils.isEnabledValue(cursor.getInt(77)));
        result.setGoogleFitActive(AppUtils.isEnabledValue(cursor.getInt(78)));

        return result;

    }

    /**
     * Walks the cursor from its first row to past its last. On an empty result, moveToFirst fails
     * and isAfterLast is already true, so an empty list comes back. The cursor is closed before
     * returning, so callers must not use it afterwards. The raw list holds only UserProfile
     * objects.
     */
    private List cursorToList(Cursor cursor) {

        List result = new ArrayList();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserProfile entry = cursorToProfile(cursor);
            result.add(entry);
            cursor.moveToNext();
        }

        cursor.close();

        return result;

    }

    /**
     * Deactivates every active {@link UserProfile} except the one with the
     * given primary key.
     *
     * @param primaryKey The primary key of the profile to leave untouched.
     */
    @Override
    public void deactivateOtherProfiles(long primaryKey) {

        // Loads every profile and issues one update for each other active one. Example: pk 1
        // active, pk 2 active, pk 3 inactive; calling with 2 updates only pk 1, leaves pk 3 alone,
        // and does not switch pk 2 on if it was off. Nothing here opens a transaction, so a
        // failure midway keeps the earlier updates unless the caller wraps the call in the
        // factory's beginTransaction and endTransaction.
        for (UserProfile s : (List<UserProfile>) getAllReminders()) {
            if (s.getPrimaryKey() != primaryKey && s.isActive()) {
                s.setActive(false);
                // The whole row is rewritten from the object just read, not only its active
                // column.
                updateReminder(s);
            }
        }

    }

    /**
     * Updates the settings of an existing {@link UserProfile} record.
     *
     * @param profile The profile to update, must not be null.
     */
    @Override
    public void updateReminder(UserProfile profile) {

        // The row is matched by the key read into primaryKey. If that value matches no row, the
        // update changes nothing and reports no error.
        ContentValues values = toContentValues(profile);
        // update returns the number of rows changed; that count is discarded, so callers cannot
        // tell whether a row matched.
        database.update(
                "profile",
                values,
                "pk = ?",
                new String[] {
                        String.valueOf(profile.getPrimaryKey())
                }
        );

    }

    /**
     * Retrieves a {@link UserProfile} by its primary key.
     *
     * @param primaryKey The primary key of the profile.
     * @return The matching profile, or null if not found.
     */
    @Override
    public UserProfile getReminder(long primaryKey) {

        UserProfile result = null;

        // The key is bound as a string argument to "pk = ?". Ordering by pk only decides which row
        // comes first if several rows share the key, and only that first row is returned.
        Cursor cursor = database.query(
                "profile",
                UserProfile.ATTRIBUTE_KEYS,
                "pk = ?",
                new String[] {
                        String.valueOf(primaryKey)
                },
                null,
                null,
                "pk"
        );

        List<UserProfile> list = cursorToList(cursor);
        // A key that matches no row yields an empty list, so the method returns null.
        if (list.size() > 0) result = list.get(0);

        return result;

    }

    /**
     * Returns a list of all {@link UserProfile} records stored in the database.
     *
     * @return A {@link List} containing all user profiles.
     */
    @Override
    public List getAllReminders() {

        // With no selection, all rows come back sorted by ascending pk. An empty table gives an
        // empty list, not null.
        Cursor cursor = database.query(
                "profile",
                UserProfile.ATTRIBUTE_KEYS,
                null,
                null,
                null,
                null,
                "pk"
        );

        return cursorToList(cursor);

    }

    /**
     * Clears all profile records from the database.
     */
    @Override
    public void clearReminders() {

        // A null where clause deletes every row of "profile". Rows in the record table whose
        // profilepk refers to these profiles are left in place.
        database.delete(
                "profile",
                null,
                null
        );

    }

    /**
     * Deletes a specific profile by its primary key.
     *
     * @param primaryKey The primary key of the profile to remove.
     */
    @Override
    public void deleteProfile(long primaryKey) {

        // Only "profile" rows are removed here. Records carrying this key in profilepk stay until
        // SqliteRecordDao.deleteProfileRecords is called for it.
        database.delete(
                "profile",
                "pk = ?",
                new String[] {
                        String.valueOf(primaryKey)
                }
        );

    }

    /**
     * Inserts a new profile into the database.
     *
     * @param profile The profile to insert, must not be null.
     * @return The primary key (row ID) of the inserted profile.
     */
    @Override
    public long insertReminder(UserProfile profile) {
        // SQLiteDatabase.insert returns -1 instead of throwing when the insert fails. The new key
        // is only returned and not stored in the passed profile. A caller that later passes the
        // same object to updateReminder must set its primaryKey first, or the update matches the
        // old key.
        return database.insert(
                "profile",
                null,
                toContentValues(profile)
        );
    }
}
