package app.cycle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.cycle.CalendarDate;
import app.cycle.Settings2;
import app.cycle.UserProfile;
import app.data.DatabaseProvider;
import app.data.AppDatabase;
import app.data.PreferenceStorage;
import app.data.model.NetAccountApi;
import app.seltevex.XmlExporter;
import server.AccountServerRule;

/**
 * Cloud sync through DataSyncModule: two app instances (own database, own preferences) signed in
 * to one account on the account-server stand-in; a change made on one reaches the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataSyncModuleServerTest {

	/**
	 * One installation: its own database file and preference files (AccountScreensTest's second
	 * device too); its model takes the ANDROID_ID that the secure settings hold as it is built, as the app's does.
	 */
	public static class Device extends ContextWrapper implements DatabaseProvider {
		final String name;
		final SettingsHolder config;
		private final DatabaseProvider database;
		public CalendarModel model;
		public DataSyncModule sync;

		public Device(Context base, String name) {
			super(base);
			this.name = name;
			config = ModelSetup.over(this);
			database = config.getLocation();
			config.setLocation(this);
			config.setCityName(Settings.Secure.ANDROID_ID);
			model = new CalendarModel(config);
			sync = new DataSyncModule(model, this);
		}

		@Override
		public AppDatabase getReadDatabase() {
			return database.getReadDatabase();
		}

		@Override
		public AppDatabase getWriteDatabase() {
			return database.getWriteDatabase();
		}

		@Override
		public SharedPreferences getSharedPreferences(String file, int mode) {
			return super.getSharedPreferences(name + "_" + file, mode);
		}

		@Override
		public File getDatabasePath(String file) {
			return super.getDatabasePath(name + "_" + file);
		}

		/** Signs in and turns cloud sync on, as the account screen does. */
		public void signIn(String email, String password) throws Exception {
			String session = NetAccountApi.getInstance().loginNativeAccount(this, email, password);
			new PreferenceStorage(this).setAccount(email, "NATIVE", session, "");
			Settings2 settings = model.getSettings();
			settings.setMoonPhaseEnabled(true);
			model.saveSettings(settings, false);
		}

		String session() {
			return new PreferenceStorage(this).getAccountToken();
		}
	}

	@Rule
	public final AccountServerRule server = new AccountServerRule();

	@Test
	public void changeOnOneDeviceReachesTheOther() throws Exception {
		Context application = RuntimeEnvironment.getApplication();
		NetAccountApi api = NetAccountApi.getInstance();
		api.createNativeAccount(application, "ann@mail.test", "secret1");

		// the phone puts its profile into the cloud
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
		Device phone = new Device(application, "phone");
		phone.signIn("ann@mail.test", "secret1");
		UserProfile profile = phone.model.getProfile();
		profile.setCloudId("profile-1");
		phone.model.saveProfile(profile);
		HashMap added = api.addDocument(phone, phone.session(),
				XmlExporter.exportCyleViaAlt(phone.model.getActiveProfilesWithKeys()), "W", "1", "0", null, null);
		new PreferenceStorage(phone).setCloudTimestamp(Long.parseLong((String) added.get("last_change_timestamp")));

		// the tablet takes the account's data
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet-1");
		Device tablet = new Device(application, "tablet");
		tablet.signIn("ann@mail.test", "secret1");
		assertTrue(tablet.sync.fetchChanges());
		CalendarDate start = CalendarDate.today().plusDays(-3);
		assertFalse(tablet.model.isPeriodStart(start));

		// a period recorded on the phone goes up with the phone's sync ...
		phone.model.addPeriodStart(start);
		List pending = phone.model.getPendingSyncs();
		assertFalse(pending.isEmpty());
		phone.sync.trySync();
		assertEquals("", new PreferenceStorage(phone).getCloudLastError());
		assertTrue(phone.model.getPendingSyncs().isEmpty());

		// ... and comes down with the tablet's
		tablet.sync.trySync();
		assertEquals("", new PreferenceStorage(tablet).getCloudLastError());
		CalendarModel reopened = new CalendarModel(tablet.config);
		assertTrue(reopened.isPeriodStart(start));
	}
}
