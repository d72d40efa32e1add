/*
 * Checks what the application's own onCreate does, run on the Application that Robolectric builds
 * from the manifest. Each test starts from a fresh process through AppProcess.fresh and clears it
 * afterwards. One test checks the opened database, its tables and the stored time zone. The other
 * calls onCreate again to stand for a later start and checks how the purge interval is migrated
 * with and without the purge lock bit.
 */
package com.lansalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lansalix.beans.GlobalSettings;
import com.lansalix.daos.GlobalSettingsDAO;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.data.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The application's own start (googleAnalyticsAPI.onCreate), as Robolectric creates it from the manifest. */
@RunWith(AppTestRunner.class)
public class ApplicationStartTest {
	/**
	 * Runs before each test, so each test gets an app whose start-up ran on cleared process state.
	 */
	@Before
	public void freshProcess() {
		AppProcess.fresh();
	}

	@After
	public void end() {
		AppProcess.clear(); // the app's process ends with the test
	}

	/** Index of "Never" and of the former default "10 days" in Konstant.VALUE_DELETE_DICTATIONS_ZAHL. */
	private static final int PURGE_NEVER = 5;
	/**
	 * Index of the former default "10 days"; the index of "Never" is held in PURGE_NEVER.
	 */
	private static final int PURGE_10_DAYS = 2;
	/**
	 * Bit 13, value 8192, of the locked-settings mask; stored on its own it locks only the purge
	 * setting, which the next start then leaves unchanged.
	 */
	private static final int LOCK_PURGE = 1 << 13;

	@Test
	public void startOpensTheDatabaseWithItsTablesAndStoresTheTimeZone() {
		// Both must be the same object, so code that reaches the app through SpeechApp.getInstance
		// sees the Application Robolectric created.
		assertTrue(RuntimeEnvironment.getApplication() instanceof googleAnalyticsAPI);
		assertSame(RuntimeEnvironment.getApplication(), SpeechApp.getInstance());

		SQLiteDatabase db = PhilipsDictationRecorderDB.getInstance().getReadableDatabase();
		try {
			assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("PhilipsDictationRecorder").getPath(), db.getPath());
			assertTrue(new File(db.getPath()).isFile());
			List<String> tables = new ArrayList<String>();
			// sqlite_master lists the schema; filtering on type "table" leaves out indexes and
			// views.
			Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type = ?", new String[]{"table"}, null, null, null);
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
			cursor.close();
			// containsAll lets the database hold more tables than listed; the list itself is the
			// failure message so a missing table is easy to spot.
			assertTrue(tables.toString(), tables.containsAll(Arrays.asList("Dictation", "SaveEmptyDictation", "Attribute",
					"ListColumnUsage", "ListColumnContent", "Autor", "Worktype", "Category", "Delivery", "Workflow",
					"MobileServers", "DictationHub", "SpeechDrive", "NetworkShare", "EnterpriseMobileService")));
		} finally {
			db.close();
		}

		GlobalSettings stored = Settings.getSettings(RuntimeEnvironment.getApplication()).getGlobalSettingsDAO().getGlobalSettings();
		// Start-up stores the JVM's default time-zone id in the settings.
		assertEquals(TimeZone.getDefault().getID(), stored.getFileNameTimeZone());
	}

	@Test
	public void nextStartTurnsTheFormerPurgeDefaultToNeverUnlessThePurgeSettingIsLocked() {
		googleAnalyticsAPI app = (googleAnalyticsAPI) RuntimeEnvironment.getApplication();
		GlobalSettingsDAO dao = Settings.getSettings(app).getGlobalSettingsDAO();

		// Locked case first: the 10-day interval must survive a restart.
		storePurgeSetting(dao, PURGE_10_DAYS, LOCK_PURGE);
		app.onCreate();
		assertFalse(dao.getGlobalSettings().isPurgeAutoSetToNever());
		assertEquals(PURGE_10_DAYS, GlobalSettings.getPurgeDictInterval());

		// Unlocked, the next start turns the old default into "Never" and sets the flag that
		// records this.
		storePurgeSetting(dao, PURGE_10_DAYS, 0);
		app.onCreate();
		assertTrue(dao.getGlobalSettings().isPurgeAutoSetToNever());
		assertEquals(PURGE_NEVER, GlobalSettings.getPurgeDictInterval());
	}

	private static void storePurgeSetting(GlobalSettingsDAO dao, int interval, int lockedSettings) {
		// Clears the flag and sets the interval and lock mask through GlobalSettings' static
		// setters, then saves the settings so the next onCreate reads these values.
		GlobalSettings settings = dao.getGlobalSettings();
		settings.setPurgeAutoSetToNever(false);
		GlobalSettings.setPurgeDictInterval(interval);
		GlobalSettings.setLockedSettings(lockedSettings);
		dao.saveGlobalSettings(settings);
	}
}
