/*
 * Stores the app settings as one row of the SQLite table "config". getProfile reads all rows and
 * returns the first, or creates defaults and inserts them when the table is empty; saveProfile
 * then writes the settings over every row with an update that has no where clause. toValues
 * flattens Settings2 to columns and readSettings rebuilds it: dates become millisecond longs with
 * 0 for none, booleans pass through AppUtils.toInt and AppUtils.isEnabledValue, and enums and the
 * locale are stored as text. Both directions pair fields with columns by a fixed order that they
 * must keep in step.
 */
package app.data.sqlite;

import app.cycle.LengthUnit;
import app.cycle.Settings2;
import app.cycle.ShowMode;
import app.cycle.Skin;
import app.cycle.TemperatureUnit;
import app.cycle.WeightUnit;
import app.data.ProfileStore;
import app.format.AppUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConfigStore implements ProfileStore {
	private SQLiteDatabase database;
	protected ConfigStore(SQLiteDatabase database) {
		this.database = database;
	}
	
	private void insertSettings(Settings2 settings) {
		// insert reports a failure by returning -1 rather than throwing.
		database.insert("config", null, toValues(settings));
	}
	
	private List<Settings2> loadSettings() {
		// No ordering is given, so when several rows exist which one comes first is left to
		// SQLite.
		return readAllSettings(database.query("config", Settings2.KEYS, null, null, null, null, null));
	}
	
	/**
	 * Builds the full row for both insert and update. The temperature, weight, cycle and height
	 * enums are put only when set, so on update their columns keep what they held before, while a
	 * null locale is written as an empty string and null dates as 0.
	 */
	private ContentValues toValues(Settings2 settings) {
		ContentValues values = new ContentValues();
		values.put("password", settings.getPassword());
		if (settings.getLocale() != null) {
			// For example a German locale for Austria is stored as "de_AT", which readSettings
			// splits back at the underscore.
			values.put("locale", settings.getLocale().toString());
		} else {
			values.put("locale", "");
		}
		values.put("weekstart", settings.getWeekStart());
		if (settings.getTemperatureUnit() != null) {
			values.put("temperaturescale", settings.getTemperatureUnit().toString());
		}
		if (settings.getLastSync() != null) {
			// Epoch milliseconds; 0 stands for no date and readSettings leaves the field unset for
			// any value not above 0.
			values.put("firstlaunch", settings.getLastSync().getTime());
		} else {
			values.put("firstlaunch", 0);
		}
		values.put("email", settings.getEmail());
		if (settings.getWeightScale() != null) {
			values.put("weightscale", settings.getWeightScale().toString());
		}
		// getSkin must not be null here; there is no null check before getPosition.
		values.put("skin", settings.getSkin().getPosition());
		// Each flag becomes the integer form that readSettings turns back with
		// AppUtils.isEnabledValue.
		values.put("automaticbackupsdcard", AppUtils.toInt(settings.getAutomaticBackupSdCard()));
		values.put("automaticbackupserver", AppUtils.toInt(settings.getAutomaticBackupServer()));
		if (settings.getLastAutomaticBackupSdCard() != null) {
			values.put("lastautomaticbackupsdcard", settings.getLastAutomaticBackupSdCard().getTime());
		} else {
			values.put("lastautomaticbackupsdcard", 0);
		}
		if (settings.getLastAutomaticBackupServer() != null) {
			values.put("lastautomaticbackupserver", settings.getLastAutomaticBackupServer().getTime());
		} else {
			values.put("lastautomaticbackupserver", 0);
		}
		if (settings.getCycle() != null) {
			values.put("automaticbackupemailregularity", settings.getCycle().toString());
		}
		if (settings.getLastManualBackup() != null) {
			values.put("lastmanualbackupsdcard", settings.getLastManualBackup().getTime());
		} else {
			values.put("lastmanualbackupsdcard", 0);
		}
		if (settings.getFirstLaunch() != null) {
			// Columns are paired with getters by position, not by name: this column carries
			// getFirstLaunch, and readSettings returns index 14 to setFirstLaunch.
			values.put("lastmanualbackupserver", settings.getFirstLaunch().getTime());
		} else {
			values.put("lastmanualbackupserver", 0);
		}		
		values.put("moonphase", AppUtils.toInt(settings.getMoonPhaseEnabled()));
		values.put("sextimeenabled", AppUtils.toInt(settings.getSexTimeEnabled()));
		values.put("sexcondomenabled", AppUtils.toInt(settings.getSexCondomEnabled()));
		values.put("sexorgasmenabled", AppUtils.toInt(settings.getSexOrgasmEnabled()));
		values.put("landscapemode", AppUtils.toInt(settings.getLandscapeMode()));
		// Each value must land in the column that Settings2.KEYS places at the index readSettings
		// reads for the same field; here getIntelligentAssistant goes to cycledaynumbering and
		// comes back through setIntelligentAssistant.
		values.put("cycledaynumbering", AppUtils.toInt(settings.getIntelligentAssistant()));
		values.put("showinfoline", AppUtils.toInt(settings.getCycleDayNumbering()));
		values.put("automaticbackupaccount", AppUtils.toInt(settings.getBiometricActive()));
		if (settings.getCreationDate() != null) {
			values.put("lastautomaticbackupaccount", settings.getCreationDate().getTime());
		} else {
			values.put("lastautomaticbackupaccount", 0);
		}
		if (settings.getLastAutomaticBackup() != null) {
			values.put("lastmanualbackupaccount", settings.getLastAutomaticBackup().getTime());
		} else {
			values.put("lastmanualbackupaccount", 0);
		}
		values.put("showinfolinechance", AppUtils.toInt(settings.getSubscriptionActive()));
		values.put("sexmasturbationenabled", AppUtils.toInt(settings.getShowInfoLine()));
		values.put("cloudsync", AppUtils.toInt(settings.getCloudSync()));
		values.put("intelligentassistant", AppUtils.toInt(settings.getAutomaticBackupEmail()));
		values.put("subscriptionactive", AppUtils.toInt(settings.getIntelligentEnabled()));
		if (settings.getHeightScale() != null) {
			values.put("heightscale", settings.getHeightScale().toString());
		}
		values.put("biometricactive", AppUtils.toInt(settings.getWeightScaleEnabled()));
		return values;
	}
	
	/**
	 * Indices 0 to 31 follow the Settings2.KEYS projection used by loadSettings, so they must
	 * match that array's order. Null or empty strings and longs not above 0 leave the field as new
	 * Settings2 sets it.
	 */
	private Settings2 readSettings(Cursor cursor) {
		Settings2 result = new Settings2();
		result.setPassword(cursor.getString(0));
		String locale = cursor.getString(1);
		if (locale != null && locale.length() > 0) {
			// stored as "language" or "language_COUNTRY"
			int p = locale.indexOf('_');
			if (p >= 0) {
				result.setLocale(new Locale(locale.substring(0, p), locale.substring(p + 1)));
			} else {
				result.setLocale(new Locale(locale));
			}
		}
		result.setWeekStart(cursor.getInt(2));
		String reminder = cursor.getString(3);
		if (reminder != null && reminder.length() > 0) {
			// Enum valueOf throws IllegalArgumentException if the stored text is not a constant
			// name, so a renamed constant makes loading fail; the same holds for the weight, cycle
			// and height columns.
			result.setTemperatureUnit(TemperatureUnit.valueOf(reminder));
		}
		long lastSync = cursor.getLong(4);
		if (lastSync > 0) {
			result.setLastSync(new Date(lastSync));
		}
		result.setEmail(cursor.getString(5));
		String weightScale = cursor.getString(6);
		if (weightScale != null && weightScale.length() > 0) {
			result.setWeightScale(WeightUnit.valueOf(weightScale));
		}
		// Skin is stored with getPosition and rebuilt with Skin.fromPosition, so both sides must
		// use the same numbering.
		result.setSkin(Skin.fromPosition(cursor.getInt(7)));
		result.setAutomaticBackupSdCard(AppUtils.isEnabledValue(cursor.getInt(8)));
		result.setAutomaticBackupServer(AppUtils.isEnabledValue(cursor.getInt(9)));
		long lastAutomaticBackupSdCard = cursor.getLong(10);
		if (lastAutomaticBackupSdCard > 0) {
			result.setLastAutomaticBackupSdCard(new Date(lastAutomaticBackupSdCard));
		}
		long lastAutomaticBackupServer = cursor.getLong(11);
		if (lastAutomaticBackupServer > 0) {
			result.setLastAutomaticBackupServer(new Date(lastAutomaticBackupServer));
		}
		String automaticBackupEmailRegularity = cursor.getString(12);
		if (automaticBackupEmailRegularity != null && automaticBackupEmailRegularity.length() > 0) {
			// This column holds the ShowMode name that toValues writes from getCycle.
			result.setCycle(ShowMode.valueOf(automaticBackupEmailRegularity));
		}
		long lastManualSdCardBackup = cursor.getLong(13);
		if (lastManualSdCardBackup > 0) {
			result.setLastManualBackup(new Date(lastManualSdCardBackup));
		}
		long lastManualServerBackup = cursor.getLong(14);
		if (lastManualServerBackup > 0) {
			result.setFirstLaunch(new Date(lastManualServerBackup));
		}
		result.setMoonPhaseEnabled(AppUtils.isEnabledValue(cursor.getInt(15)));
		result.setSexTimeEnabled(AppUtils.isEnabledValue(cursor.getInt(16)));
		result.setSexCondomEnabled(AppUtils.isEnabledValue(cursor.getInt(17)));
		result.setSexOrgasmEnabled(AppUtils.isEnabledValue(cursor.getInt(18)));
		result.setLandscapeMode(AppUtils.isEnabledValue(cursor.getInt(19)));
		result.setIntelligentAssistant(AppUtils.isEnabledValue(cursor.getInt(20)));
		result.setCycleDayNumbering(AppUtils.isEnabledValue(cursor.getInt(21)));
		result.setBiometricActive(AppUtils.isEnabledValue(cursor.getInt(22)));
		long lastAutomaticBackupAccount = cursor.getLong(23);
		if (lastAutomaticBackupAccount > 0) {
			result.setCreationDate(new Date(lastAutomaticBackupAccount));
		}
		long lastManualAccountBackup = cursor.getLong(24);
		if (lastManualAccountBackup > 0) {
			result.setLastAutomaticBackup(new Date(lastManualAccountBackup));
		}
		result.setSubscriptionActive(AppUtils.isEnabledValue(cursor.getInt(25)));
		result.setShowInfoLine(AppUtils.isEnabledValue(cursor.getInt(26)));
		result.setCloudSync(AppUtils.isEnabledValue(cursor.getInt(27)));
		result.setAutomaticBackupEmail(AppUtils.isEnabledValue(cursor.getInt(28)));
		result.setIntelligentEnabled(AppUtils.isEnabledValue(cursor.getInt(29)));
		String heightScale = cursor.getString(30);
		if (heightScale != null && heightScale.length() > 0) {
			result.setHeightScale(LengthUnit.valueOf(heightScale));
		}
		result.setWeightScaleEnabled(AppUtils.isEnabledValue(cursor.getInt(31)));
		return result;
	}
	
	/**
	 * Returns an empty list for an empty table and closes the cursor before returning.
	 */
	private List<Settings2> readAllSettings(Cursor cursor) {
		List<Settings2> result = new ArrayList<Settings2>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Settings2 settings = readSettings(cursor);
			result.add(settings);
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	
	@Override
	public void saveProfile(Settings2 settings) {
		// No where clause, so every config row is overwritten; with no row yet the update changes
		// nothing, so getProfile must have run once to insert the default row.
		database.update("config", toValues(settings), null, null);
	}
	
	@Override
	public Settings2 getProfile() {
		List<Settings2> settingsList = loadSettings();
		Settings2 settings;
		// Only the first row is used when more exist.
		if (settingsList.size() > 0) {
			settings = settingsList.get(0);
		} else {
			settings = Settings2.createDefault();
			// Inserting the defaults gives later saveProfile updates a row to change.
			insertSettings(settings);
		}
		return settings;
	}
}
