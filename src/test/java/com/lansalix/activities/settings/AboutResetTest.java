/*
 * Checks the About screen's hidden factory reset. The first test loads a preset so there is data
 * to wipe, opens About from the intent that the Settings entry requested, and sends five synthetic
 * touches to the title view. It then confirms the dialog and reads the stored authors, worktypes,
 * categories and flags back through the data layer. The second test spaces the touches out and
 * expects that no dialog appears.
 */
package com.lansalix.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lansalix.AppProcess;
import com.lansalix.AppTestRunner;
import com.lansalix.R;
import com.lansalix.beans.Autor;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** About: five quick taps on its title reset the app to factory settings. */
@RunWith(AppTestRunner.class)
public class AboutResetTest {
	/**
	 * Runs after each test in the class; each test rebuilds the app through SettingsUi.open, which
	 * calls AppProcess.fresh.
	 */
	@After
	public void end() {
		AppProcess.clear(); // the app's process ends with the test
	}

	@Test
	public void fiveQuickTapsOnTheTitleResetToFactorySettings() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		// Without this preset the checks after the reset would also pass if the reset did nothing,
		// since a fresh app may already look similar.
		SettingsUi.preset(settings, R.id.mypreferredsettings2); // test mode, authors, worktypes, locks
		SettingsUi.tap(settings, "pref_about");
		// started drains every intent requested so far and builds the last AboutActivity one,
		// failing if tapping pref_about requested none.
		AboutActivity about = SettingsUi.started(AboutActivity.class).get();
		View title = about.findViewById(R.id.dictrecorder);
		// The five presses follow each other with no pause, so they fall inside the short window
		// that the second test's 550 ms gaps exceed.
		for (int i = 0; i < 5; i++) {
			press(title);
		}
		// With null text, answer only presses the positive button of the latest dialog, which
		// confirms the reset.
		SettingsUi.answer(null, DialogInterface.BUTTON_POSITIVE);

		Settings store = Settings.getSettings(about);
		List<Autor> authors = store.getAutorDAO().getAutors();
		// Exactly one author survives, the default one, named after the device model.
		assertEquals(1, authors.size());
		assertEquals(Build.MODEL, store.getAutorDAO().getDefaultAutor().getName());
		assertTrue(store.getWorktypeDAO().getWorktypes().isEmpty());
		assertTrue(store.getCategoryDAO().getCategories().isEmpty());
		GlobalSettings global = SettingsUi.stored();
		// These static getters are read after stored() has loaded the settings from the store.
		assertEquals(0, GlobalSettings.getLockedSettings2());
		assertEquals(false, GlobalSettings.getTestSwitch());
		assertTrue(global.getGoogleAnalyticsEnabled());
	}

	@Test
	public void tooFewOrTooSlowTapsDoNotReset() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		SettingsUi.tap(settings, "pref_about");
		AboutActivity about = SettingsUi.started(AboutActivity.class).get();
		View title = about.findViewById(R.id.dictrecorder);
		for (int i = 0; i < 4; i++) {
			press(title);
			// Four sleeps of 550 ms put the fifth press 4 × 550 = 2200 ms after the first.
			Thread.sleep(550);
		}
		// Four taps are too few whatever their timing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		press(title); // the fifth tap, 2.2 s after the first
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Sends a down and an up at the same time and the same point (5, 5) inside the view, then runs
	 * the main looper so anything the tap posts, such as a dialog, is shown.
	 */
	private static void press(View v) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
		v.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0);
		v.dispatchTouchEvent(up);
		SettingsUi.idle();
	}
}
