/*
 * Checks that a data list downloaded from a SettingsServer on a temporary directory is taken up by
 * the Dictate tab. When the server's file gains a new first row, the row already marked done keeps
 * its check mark at its new index. The server's address goes into the datalisturl preference
 * before the tabs start. The test waits through takenUp after each download and picks a row on the
 * data-list screen, which it opens from the third action button. A choice of polling interval on
 * the Settings tab makes the app fetch the list again.
 */
package com.lansalix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.beans.GlobalSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import standins.SettingsServer;

@RunWith(AppTestRunner.class)
public class DictateNewDataListTest {
	/**
	 * Created inside the test and stopped after each run by stop.
	 */
	private SettingsServer server;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void newDataListIsTakenUpAndKeepsTheCheckMarkOfThePickedRow() throws Exception {
		server = new SettingsServer(0, Files.createTempDirectory("datalist").toFile());
		server.start();
		server.putFile("list.csv", "Name,Birth\r\nMiller,1970\r\nSmith,1980\r\n".getBytes("Cp850"));
		DictateScreens.freshProcess();
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
				.putString("datalisturl", server.getBaseUrl() + "/list.csv").commit(); // set in Settings earlier
		PhilipsTabHost tabs = Host.start();
		DictationActivity dictate = DictateScreens.dictate(tabs);
		// The CSV has a header line and two data rows, so 2 counts only Miller and Smith; after
		// the server's update the count is 3.
		takenUp(2);
		DictateScreens.assign(dictate, 3, 5); // third action button: data list
		DictateScreens.tap(dictate, 3);
		DictateScreens.Screen<MandatoryDatalistActivity> list = DictateScreens.open(dictate, MandatoryDatalistActivity.class);
		ListView rows = (ListView) list.get().findViewById(R.id.forcedDataListView);
		rows.getAdapter().getView(1, null, rows).performClick(); // Smith
		ShadowDialog.getLatestDialog().findViewById(R.id.datalist_details_ACCEPT).performClick();
		list.back();

		// the server's list gets a new first row; the user lets the app poll now (poll interval in Settings)
		server.putFile("list.csv", "Name,Birth\r\nAdams,1960\r\nMiller,1970\r\nSmith,1980\r\n".getBytes("Cp850"));
		tabs.getTabHost().setCurrentTab(2);
		SettingsActivity settings = (SettingsActivity) tabs.getCurrentActivity();
		ListPreference interval = (ListPreference) settings.findPreference("pref_Polling1");
		interval.performClick(settings.getPreferenceScreen());
		ShadowLooper.idleMainLooper();
		// Item 0 of the interval dialog is chosen, then the Dictate tab comes back to the front
		// before the wait for the three-row list.
		shadowOf((AlertDialog) interval.getDialog()).clickOnItem(0);
		tabs.getTabHost().setCurrentTab(0);
		takenUp(3);

		DictateScreens.tap(dictate, 3);
		list = DictateScreens.open(dictate, MandatoryDatalistActivity.class);
		// Smith is still done, so the to-do view shows the two others
		assertEquals(2, ((ListView) list.get().findViewById(R.id.forcedDataListView)).getAdapter().getCount());
		// checkMark is indexed by row of the whole new list: Adams 0, Miller 1, Smith 2, so only
		// index 2 stays set.
		assertFalse(MandatoryDatalistActivity.checkMark[0]);
		assertFalse(MandatoryDatalistActivity.checkMark[1]);
		assertTrue(MandatoryDatalistActivity.checkMark[2]); // Smith, now the third row
	}

	/** Waits until a list of this many rows is downloaded and the Dictate tab has taken it up. */
	private static void takenUp(final int rows) throws Exception {
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MandatoryDatalistActivity.PatlistAvailable() && MandatoryDatalistActivity.new_numberOfItems == rows
						&& !GlobalSettings.getNewDatalistAvailable();
			}
		});
	}
}
