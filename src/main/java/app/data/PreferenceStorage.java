/*
 * Wraps Android SharedPreferences so screens read and write settings, account details, flags and
 * timestamps through methods instead of raw keys. Most values live in the "main" file, while the
 * backup reminder pair lives in a separate "backup" file. Most getters open the file on each call
 * and return a fixed default when the key is absent, and most setters write one key through an
 * editor and commit it synchronously before returning. Dates are stored as epoch milliseconds, and
 * a stored value of zero or below is read back as null. A few methods combine keys: setAccount
 * also resets a reminder flag, getIconSizeInCalendarView carries over an older boolean, and the
 * methods near the end expose existing keys under the names the screens use.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.format.AppUtils;

import java.util.Date;

public class PreferenceStorage {
    /**
     * Set only by the constructor; every accessor reaches its preference file, or for isPremium
     * the application object, through this context.
     */
    private Context context;
    /**
     * Static, so one assignment affects every instance: while true, all five
     * isSuggestedArticles...Active getters return false without reading storage, though their
     * setters still store values.
     */
    public static boolean suggestionsDisabled;
    /**
     * Default for the five suggested-articles flags when their keys have never been written; it is
     * per instance and package-private, so code in this package can change it for one object.
     */
    boolean suggestedArticlesDefault = true;

    /**
     * Keeps the given context; no preference file is opened until an accessor runs.
     */
    public PreferenceStorage(Context context) {
        this.context = context;
    }

    /**
     * Reads the shared activeSummary key with bmt as the default; isBmtSummary,
     * isCyclesChartSummary and isWeightSummary go through here.
     */
    private String getActiveSummary() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getString("activeSummary", "bmt");
    }

    // Same key as getActiveSummary(), but with "statistics" as the default
    private String getActiveSummaryFallback() {
        // Used by isStatisticsSummary and isCyclesSummary. With the key unset, those read
        // statistics while the other checks read bmt, so isBmtSummary and isStatisticsSummary are
        // then both true.
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getString("activeSummary", "statistics");
    }

    /**
     * Reads an older boolean, defaulting to true, that only getIconSizeInCalendarView consults to
     * seed the icon size the first time it is read.
     */
    private boolean isLargeIconsInCalendarView() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getBoolean("largeIconsInCalendarView", true);
    }

    /**
     * Stores the chosen summary under activeSummary and commits synchronously; the select methods
     * for cycles_chart, weight and bmt go through here.
     */
    private void saveActiveSummary(String active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("activeSummary", active);
        edit.commit();
    }

    /**
     * Writes the same key in the same way as saveActiveSummary; the statistics and cycles select
     * methods go through here.
     */
    private void saveActiveSummaryValue(String active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("activeSummary", active);
        edit.commit();
    }

    /**
     * True when the stored summary is bmt or when none has been stored yet.
     */
    public boolean isBmtSummary() {
        return getActiveSummary().equals("bmt");
    }
    /**
     * Stores the given code as is; getVersionCode returns 0 until this has run once.
     */
    public void setVersionCode(int versionCode) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("versionCode", versionCode);
        edit.commit();
    }

    public int getVersionCode() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getInt("versionCode", 0);
    }

    public void setDarkMode(boolean active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("darkMode", active);
        edit.commit();

    }

    /**
     * Dark mode counts as on until setDarkMode(false) has been stored.
     */
    public boolean isDarkMode() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getBoolean("darkMode", true);
    }

    /**
     * Off by default; setShowBmtCoverline writes this same showBMTCoverline key.
     */
    public boolean isShowBmtCoverline() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getBoolean("showBMTCoverline", false);
    }
    public void selectStatisticsSummary() {
        saveActiveSummaryValue("statistics");
    }

    public void selectCyclesChartSummary() {
        saveActiveSummary("cycles_chart");
    }

    public void selectCyclesSummary() {
        saveActiveSummaryValue("cycles");
    }

    public void selectWeightSummary() {
        saveActiveSummary("weight");
    }
    public void selectBmtSummary() {
        saveActiveSummary("bmt");
    }
    /**
     * Reads through the statistics-default getter, so an unset summary counts as statistics here.
     */
    public boolean isStatisticsSummary() {
        return getActiveSummaryFallback().equals("statistics");
    }

    /**
     * False while no summary is stored, since the unset value reads as bmt.
     */
    public boolean isCyclesChartSummary() {
        return getActiveSummary().equals("cycles_chart");
    }

    public boolean isCyclesSummary() {
        // An unset summary reads as statistics here, so this stays false until cycles is actually
        // stored.
        return getActiveSummaryFallback().equals("cycles");
    }

    public boolean isWeightSummary() {
        // False while no summary is stored, since the unset value reads as bmt.
        return getActiveSummary().equals("weight");
    }

    public int getCalendarBorderWidth() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        try {
            // AppUtils.mode serves both as the default for a missing key and as the fallback below
            // when getInt throws, as it does when the key holds a value of another type.
            return prefs.getInt("calendarBorderWidth", AppUtils.mode);
        } catch (Exception ignored) {
            return AppUtils.mode;
        }
    }

    /**
     * Stores any int as given; no range is applied here.
     */
    public void setCalendarBorderWidth(int width) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("calendarBorderWidth", width);
        edit.commit();
    }

    public boolean isCalendarRoundedCorners() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Rounded corners count as on until false is stored.
        return prefs.getBoolean("calendarRoundedCorners", true);
    }

    public void setCalendarRoundedCorners(boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("calendarRoundedCorners", enabled);
        edit.commit();
    }

    public int getWeightChartAverage() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Zero until setWeightChartAverage stores another value.
        return prefs.getInt("weightChartAverage", 0);
    }

    public void setWeightChartAverage(int average) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("weightChartAverage", average);
        edit.commit();
    }

    public boolean isHomeStartTab() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // The home tab counts as the start tab until false is stored.
        return prefs.getBoolean("homeStartTab", true);
    }

    public void setHomeStartTab(boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("homeStartTab", value);
        edit.commit();
    }

    public Date getLastReminderAccount() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Reads epoch milliseconds; 0, which is also the default for a missing key, and any
        // negative value both yield null, so callers must handle null.
        long value = prefs.getLong("lastReminderAccount", 0);
        if (value > 0) {
            return new Date(value);
        }
        return null;
    }

    /**
     * Stores date.getTime(), so date must not be null; a date at or before the epoch is later read
     * back as null.
     */
    public void setLastReminderAccount(Date date) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("lastReminderAccount", date.getTime());
        edit.commit();
    }

    public boolean isLastReminderActiveAccount() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // True until stored otherwise; setAccount stores false here whenever it receives a
        // non-empty login.
        return prefs.getBoolean("lastReminderActiveAccount", true);
    }

    public void setLastReminderActiveAccount(boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("lastReminderActiveAccount", value);
        edit.commit();
    }

    /**
     * Reads from the separate backup file rather than main; a stored value of 0 or less reads as
     * null.
     */
    public Date getLastBackupReminderAccount() {
        SharedPreferences prefs = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
        long value = prefs.getLong("lastBackupReminderAccount", 0);
        if (value > 0) {
            return new Date(value);
        }
        return null;
    }

    /**
     * Writes epoch milliseconds to the backup file; date must not be null, since getTime is called
     * on it.
     */
    public void setLastBackupReminderAccount(Date date) {
        SharedPreferences prefs = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("lastBackupReminderAccount", date.getTime());
        edit.commit();
    }

    public boolean isLastBackupReminderActiveAccount() {
        SharedPreferences prefs = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
        // Also kept in the backup file; true until stored otherwise.
        return prefs.getBoolean("lastBackupReminderActiveAccount", true);
    }

    public void setLastBackupReminderActiveAccount(boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("backup", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("lastBackupReminderActiveAccount", value);
        edit.commit();
    }

    public void setAskAiButtonClicked(boolean clicked) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("askAiButtonClicked", clicked);
        edit.commit();
    }

    public boolean isAskAiButtonClicked() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // False until setAskAiButtonClicked(true) has been stored.
        return prefs.getBoolean("askAiButtonClicked", false);
    }

    public void setIntelligentAssistantFeatureActive(boolean active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("intelligentAssistantFeatureActive", active);
        edit.commit();
    }

    public boolean isIntelligentAssistantFeatureActive() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // The three assistant flags default to true, so each feature counts as active until it is
        // switched off.
        return prefs.getBoolean("intelligentAssistantFeatureActive", true);
    }

    public void setIntelligentAssistantSymptomFeatureActive(boolean active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("intelligentAssistantSymptomFeatureActive", active);
        edit.commit();
    }

    public boolean isIntelligentAssistantSymptomFeatureActive() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getBoolean("intelligentAssistantSymptomFeatureActive", true);
    }

    public void setIntelligentAssistantReminderActive(boolean active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("intelligentAssistantReminderActive", active);
        edit.commit();
    }

    public boolean isIntelligentAssistantReminderActive() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // areRemindersEnabled returns this same value, so storing false here also turns that
        // wrapper off.
        return prefs.getBoolean("intelligentAssistantReminderActive", true);
    }

    public Date getLastAssistantReminder() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Epoch milliseconds; 0 or less, including a missing key, reads as null.
        long value = prefs.getLong("lastAssistantReminder", 0);
        if (value > 0) {
            return new Date(value);
        }
        return null;
    }

    /**
     * date must not be null, since getTime is called on it.
     */
    public void setLastAssistantReminder(Date date) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("lastAssistantReminder", date.getTime());
        edit.commit();
    }

    public boolean isTermsOfServiceAccept() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // False until acceptance is stored, so a fresh install reports the terms as not accepted.
        return prefs.getBoolean("termsOfServiceAccept", false);
    }

    public void setTermsOfServiceAccept(boolean accept) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("termsOfServiceAccept", accept);
        edit.commit();
    }

    /**
     * Writes login, type, token and name through one editor and one commit, so the four values
     * change together.
     */
    public void setAccount(String login, String accountType, String accountToken, String accountName) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("accountLogin", login);
        edit.putString("accountType", accountType);
        edit.putString("accountToken", accountToken);
        edit.putString("accountName", accountName);
        edit.commit();

        // A non-empty login also stores false for lastReminderActiveAccount in a second commit; an
        // empty or null login leaves that flag untouched, as happens with clearAccount.
        if (login != null && !login.isEmpty()) {
            setLastReminderActiveAccount(false);
        }
    }

    /**
     * Overwrites all four account strings with empty strings rather than removing the keys;
     * because the login is empty, the reminder flag is left alone and hasAccountLogin then returns
     * false.
     */
    public void clearAccount() {
        setAccount("", "", "", "");
    }

    /**
     * Null and empty both count as no login; a missing key reads as an empty string, so a fresh
     * install reports false.
     */
    public boolean hasAccountLogin() {
        String accountLogin = getAccountLogin();
        return accountLogin != null && !accountLogin.isEmpty();
    }

    public String getAccountLogin() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getString("accountLogin", "");
    }

    public String getAccountToken() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Also returned by getSessionId; empty until an account or token is stored.
        return prefs.getString("accountToken", "");
    }

    /**
     * Changes only the token, leaving login, type and name as they were stored.
     */
    public void setAccountToken(String accountToken) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("accountToken", accountToken);
        edit.commit();
    }

    public String getAccountType() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getString("accountType", "");
    }

    public String getAccountName() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getString("accountName", "");
    }

    public boolean isSemiFertilityReminderActive() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // True until stored otherwise.
        return prefs.getBoolean("semiFertilityReminderActive", true);
    }

    public void setSemiFertilityReminderActive(boolean active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("semiFertilityReminderActive", active);
        edit.commit();
    }

    public boolean isSpecialOfferActive() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // True until stored otherwise.
        return prefs.getBoolean("specialOfferActiveNew", true);
    }

    public void setSpecialOfferActive(boolean active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("specialOfferActiveNew", active);
        edit.commit();

    }

    public Date getLastSpecialOfferDateTime() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Epoch milliseconds; 0 or less, including a missing key, reads as null.
        long value = prefs.getLong("lastSpecialOfferDateTimeNew", 0);
        if (value > 0) {
            return new Date(value);
        }
        return null;
    }

    /**
     * date must not be null, since getTime is called on it.
     */
    public void setLastSpecialOfferDateTime(Date date) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("lastSpecialOfferDateTimeNew", date.getTime());
        edit.commit();
    }

    public boolean isSpecialSubOfferActive() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // True until stored otherwise.
        return prefs.getBoolean("specialSubOfferActiveNew", true);
    }

    public void setSpecialSubOfferActive(boolean active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("specialSubOfferActiveNew", active);
        edit.commit();
    }

    public Date getLastSpecialSubOfferDateTime() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Epoch milliseconds; 0 or less, including a missing key, reads as null.
        long value = prefs.getLong("lastSpecialSubOfferDateTimeNew", 0);
        if (value > 0) {
            return new Date(value);
        }
        return null;
    }

    /**
     * date must not be null, since getTime is called on it.
     */
    public void setLastSpecialSubOfferDateTime(Date date) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("lastSpecialSubOfferDateTimeNew", date.getTime());
        edit.commit();
    }

    /**
     * Stores the value even while suggestionsDisabled is set; the getter ignores it until the
     * static flag is cleared.
     */
    public void setSuggestedArticlesActive(boolean active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("suggestedArticlesActive", active);
        edit.commit();
    }

    public boolean isSuggestedArticlesActive() {
        // Returns false whenever the static suggestionsDisabled is set, and otherwise the stored
        // value, or suggestedArticlesDefault when nothing is stored. Example: flag false, key
        // missing and default true gives true.
        if (suggestionsDisabled) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getBoolean("suggestedArticlesActive", suggestedArticlesDefault);
    }

    public void setSuggestedArticlesAutoActive(boolean active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("suggestedArticlesAutoActive", active);
        edit.commit();
    }

    public boolean isSuggestedArticlesAutoActive() {
        // Same static gate and instance default as isSuggestedArticlesActive, applied to its own
        // key.
        if (suggestionsDisabled) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getBoolean("suggestedArticlesAutoActive", suggestedArticlesDefault);
    }

    public void setSuggestedArticlesHomeActive(boolean active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("suggestedArticlesHomeActive", active);
        edit.commit();
    }

    public boolean isSuggestedArticlesHomeActive() {
        // Same static gate and instance default as isSuggestedArticlesActive, applied to its own
        // key.
        if (suggestionsDisabled) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getBoolean("suggestedArticlesHomeActive", suggestedArticlesDefault);
    }

    public void setSuggestedArticlesPopupActive(boolean active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("suggestedArticlesPopupActive", active);
        edit.commit();
    }

    public boolean isSuggestedArticlesPopupActive() {
        // Same static gate and instance default as isSuggestedArticlesActive, applied to its own
        // key.
        if (suggestionsDisabled) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getBoolean("suggestedArticlesPopupActive", suggestedArticlesDefault);
    }

    public void setSuggestedArticlesTabActive(boolean active) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("suggestedArticlesTabActive", active);
        edit.commit();
    }

    public boolean isSuggestedArticlesTabActive() {
        // Same static gate and instance default as isSuggestedArticlesActive, applied to its own
        // key.
        if (suggestionsDisabled) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getBoolean("suggestedArticlesTabActive", suggestedArticlesDefault);
    }

    public String getSuggestedClientKey() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // An empty string until a client key is stored.
        return prefs.getString("suggestedClientKey", "");
    }

    public void setSuggestedClientKey(String clientKey) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("suggestedClientKey", clientKey);
        edit.commit();
    }

    public String getSuggestedArticlesSecondaryLang() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Defaults to en when no language has been stored.
        return prefs.getString("suggestedArticlesSecondaryLang", "en");
    }

    public void setSuggestedArticlesSecondaryLang(String lang) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("suggestedArticlesSecondaryLang", lang);
        edit.commit();
    }

    public String getCloudLastError() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // An empty string is returned when nothing is stored.
        return prefs.getString("cloudLastError", "");
    }

    public void setCloudLastError(String cloudLastError) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("cloudLastError", cloudLastError);
        edit.commit();
    }

    public long getCloudCheckTimestamp() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // 0 until a check time is stored; unlike cloudTimestamp, it has no update that keeps only
        // newer values.
        return prefs.getLong("cloudCheckTimestamp", 0);
    }

    public void setCloudCheckTimestamp(long cloudCheckTimestamp) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("cloudCheckTimestamp", cloudCheckTimestamp);
        edit.commit();
    }

    /** The profile that was current when the app last switched profiles; -1 if none. */
    public long getCurrentProfileId() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getLong("currentProfileId", -1);
    }

    /**
     * Any long is stored, including -1, which getCurrentProfileId also returns when nothing is
     * stored.
     */
    public void setCurrentProfileId(long profileId) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("currentProfileId", profileId);
        edit.commit();
    }

    public long getCloudTimestamp() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Also read by updateCloudTimestamp to decide whether a new value is newer.
        return prefs.getLong("cloudTimestamp", 0);
    }

    /**
     * Writes unconditionally, so unlike updateCloudTimestamp it can move the timestamp backwards.
     */
    public void setCloudTimestamp(long cloudTimestamp) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("cloudTimestamp", cloudTimestamp);
        edit.commit();
    }

    public boolean isCloudInviteActive() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // False until stored otherwise.
        return prefs.getBoolean("cloudInviteActive", false);
    }

    public void setCloudInviteActive(boolean cloudInviteActive) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("cloudInviteActive", cloudInviteActive);
        edit.commit();
    }

    public boolean isCloudSharingData() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Backs three wrappers, isShareListEnabled, setShareListEnabled and
        // isRemovalPromptEnabled, so changing it affects both sharing checks at once.
        return prefs.getBoolean("cloudSharingData", false);
    }

    public void setCloudSharingData(boolean cloudSharingData) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("cloudSharingData", cloudSharingData);
        edit.commit();
    }

    /**
     * Logs the value at debug level before storing it; once stored, getIconSizeInCalendarView no
     * longer carries over the older boolean.
     */
    public void setIconSizeInCalendarView(int iconSizeInCalendarView) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        Log.d("PreferenceStorage", "save value: " + iconSizeInCalendarView);
        edit.putInt("iconSizeInCalendarView", iconSizeInCalendarView);
        edit.commit();
    }

    public int getIconSizeInCalendarView() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);

        // Carry a disabled large-icons flag over to the icon size setting
        if (!prefs.contains("iconSizeInCalendarView")) {
            // Runs only while the new key is missing. When the old flag is false it stores 0; when
            // the old flag is true or absent, nothing is written and the default 1 applies. Once 0
            // is written, contains succeeds and this branch is skipped on later calls.
            if (!isLargeIconsInCalendarView()) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("iconSizeInCalendarView", 0);
                edit.commit();
            }
        }

        // The value is read once for the debug log and again for the return.
        Log.d("PreferenceStorage", "load value: " + prefs.getInt("iconSizeInCalendarView", 1));
        return prefs.getInt("iconSizeInCalendarView", 1);

    }

    public void setGoogleFit(boolean googleFit) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("googleFit", googleFit);
        edit.commit();
    }

    public boolean isGoogleFit() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // A stored flag only, false by default.
        return prefs.getBoolean("googleFit", false);
    }

    /**
     * Writes the key isShowBmtCoverline reads, with its uppercase BMT spelling.
     */
    public void setShowBmtCoverline(boolean show) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("showBMTCoverline", show);
        edit.commit();
    }

    public void setLastOnSaveInterstitialResponseInfo(String lastOnSaveInterstitialResponseInfo) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("lastOnSaveInterstitialResponseInfo", lastOnSaveInterstitialResponseInfo);
        edit.commit();
    }

    public String getLastOnSaveInterstitialResponseInfo() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // An empty string until stored.
        return prefs.getString("lastOnSaveInterstitialResponseInfo", "");
    }

    public void setLastOnSaveInterstitialCallTimestamp(long lastOnSaveInterstitialCallTimestamp) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("lastOnSaveInterstitialCallTimestamp", lastOnSaveInterstitialCallTimestamp);
        edit.commit();
    }

    public long getLastOnSaveInterstitialCallTimestamp() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // 0 until stored.
        return prefs.getLong("lastOnSaveInterstitialCallTimestamp", 0);
    }

    public Date getSkinRewardEndTime() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // This class only reads this key; 0 or less, including a missing key, yields null.
        final long value = prefs.getLong("skinRewardEndTime", 0);
        if (value > 0) {
            return new Date(value);
        }

        return null;
    }

    public void setSelectedTab(int index) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Any int is kept as given; getSelectedTab returns 0 until a tab index is stored.
        edit.putInt("selectedTab", index);
        edit.commit();
    }

    public int getSelectedTab() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getInt("selectedTab", 0);
    }

    // Stores the timestamp only if it is newer than the saved one
    public void updateCloudTimestamp(long cloudTimestamp) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Example: with 1000 stored, passing 900 leaves 1000 and writes nothing, while passing
        // 1200 stores 1200. A missing key reads as 0, so any positive value is stored the first
        // time.
        if (cloudTimestamp > prefs.getLong("cloudTimestamp", 0)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("cloudTimestamp", cloudTimestamp);
            edit.commit();
        }
    }

    // The names the screens use for the keys above.

    public String getSessionId() {
        // The session id and the account token are one stored value, so setAccountToken and
        // setAccount change what this returns.
        return getAccountToken();
    }

    /** Changes are synced while an account is signed in and local-only mode is off. */
    public boolean isSyncEnabled() {
        // Example: after clearAccount the login is empty, so this is false whatever localOnly
        // holds.
        return hasAccountLogin() && !isLocalOnly();
    }

    /** The profile switch screen's sharing switch: its section shows and its lists load while set. */
    public boolean isShareListEnabled() {
        // Reads cloudSharingData, the same key that isRemovalPromptEnabled reads.
        return isCloudSharingData();
    }

    public void setShareListEnabled(boolean enabled) {
        // Writes cloudSharingData, so it also switches isRemovalPromptEnabled.
        setCloudSharingData(enabled);
    }

    /** Removed shares are offered for removal while cloud sharing data exists. */
    public boolean isRemovalPromptEnabled() {
        return isCloudSharingData();
    }

    /** The assistant's reminder switch, which also governs rescheduling on a profile switch. */
    public boolean areRemindersEnabled() {
        // Returns the intelligentAssistantReminderActive flag, which defaults to true.
        return isIntelligentAssistantReminderActive();
    }

    /**
     * The period tip (after three cycles) may still be shown. Defaults to true.
     */
    public boolean isPeriodTipEnabled() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getBoolean("periodTipEnabled", true);
    }

    /**
     * Once false is stored, isPeriodTipEnabled returns false until true is stored again.
     */
    public void setPeriodTipEnabled(boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("periodTipEnabled", value);
        edit.commit();
    }

    /**
     * Local-only mode: the user keeps the data on the device, without cloud sync. Defaults to false.
     */
    public boolean isLocalOnly() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getBoolean("localOnly", false);
    }

    /**
     * Storing true makes isSyncEnabled return false even while an account login is present.
     */
    public void setLocalOnly(boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("localOnly", value);
        edit.commit();
    }

    /**
     * The premium features dialog may still be shown. Defaults to true.
     */
    public boolean isPremiumInfoEnabled() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getBoolean("premiumInfoEnabled", true);
    }

    /**
     * Once false is stored, isPremiumInfoEnabled returns false until true is stored again.
     */
    public void setPremiumInfoEnabled(boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("premiumInfoEnabled", value);
        edit.commit();
    }

    /**
     * The Ask-AI introduction has been shown. Defaults to false.
     */
    public boolean isAskAiIntroDone() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        return prefs.getBoolean("askAiIntroDone", false);
    }

    /**
     * Storing true makes isAskAiIntroDone return true on later calls.
     */
    public void setAskAiIntroDone(boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("askAiIntroDone", value);
        edit.commit();
    }

    /**
     * Changes go to the cloud by themselves on start. Defaults to true.
     */
    public boolean isAutoSyncEnabled() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // A missing key reads as true.
        return prefs.getBoolean("autoSyncEnabled", true);
    }

    /**
     * The user has premium (the model's stored premium state; the start tab depends on it).
     */
    public boolean isPremium() {
        // Casts the application context to the app's application class and asks its calendar
        // model; no preference key is read, and any other application class makes the cast throw
        // ClassCastException.
        return ((com.dorsanex.MainApplication) context.getApplicationContext()).getCalendarModel().hasPremium();
    }

    /**
     * A profile was added since the profiles screen was last opened.
     */
    public boolean hasNewProfile() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Reads newProfile, which is false until true has been stored.
        return prefs.getBoolean("newProfile", false);
    }

    /**
     * The time of the last premium status check; null when never.
     */
    public Date getLastPremiumCheck() {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Epoch milliseconds; 0 or less, including a missing key, reads as null.
        long value = prefs.getLong("lastPremiumCheck", 0);
        if (value > 0) {
            return new Date(value);
        }
        return null;
    }

    /**
     * date must not be null, since getTime is called on it.
     */
    public void setLastPremiumCheck(Date date) {
        SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("lastPremiumCheck", date.getTime());
        edit.commit();
    }
}
