/*
 * Assigns car mode to the first action button, taps it and confirms the restrictions dialog. It
 * then checks that the car record button replaces the normal one and that the stored settings mark
 * car mode as on and confirmed. Leaving car mode through the menu then brings the normal button
 * back and stores car mode off.
 */
package com.lansalix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class DictateCarModeTest {
	@Test
	public void carModeButtonSwitchesToTheCarScreenAndTheMenuLeavesIt() throws Exception {
		DictateScreens.freshProcess();
		PhilipsTabHost tabs = Host.start();
		DictationActivity dictate = DictateScreens.dictate(tabs);
		DictateScreens.assign(dictate, 1, 8); // first action button: car mode

		DictateScreens.tap(dictate, 1); // the restrictions are confirmed once
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the dialog's click left on the main loop before the views are
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, dictate.findViewById(R.id.recordbutton_car).getVisibility());
		// The normal button is made invisible, not gone, while the car button shows.
		assertEquals(View.INVISIBLE, dictate.findViewById(R.id.recordbutton).getVisibility());
		Settings.getSettings(dictate).getGlobalSettingsDAO().getGlobalSettings();
		assertTrue(GlobalSettings.getCarMode());
		assertTrue(GlobalSettings.getCarModeConfirmed());

		// The menu item is clicked on the tab screen, the activity that holds the options menu.
		shadowOf((Activity) tabs).clickMenuItem(R.id.carmode_exit); // the menu's exit item
		// On exit the car button is gone, not just invisible.
		assertEquals(View.GONE, dictate.findViewById(R.id.recordbutton_car).getVisibility());
		assertEquals(View.VISIBLE, dictate.findViewById(R.id.recordbutton).getVisibility());
		Settings.getSettings(dictate).getGlobalSettingsDAO().getGlobalSettings();
		assertFalse(GlobalSettings.getCarMode());
	}
}
