/*
 * Checks that long-press assignments of functions to the Dictate tab's action buttons are saved,
 * by reloading the global settings from storage and reading all three button positions back.
 */
package com.lansalix.activities;

import static org.junit.Assert.assertEquals;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DictateToolsTest {
	@Test
	public void longPressOnActionButtonAssignsItsFunctionAndSavesIt() throws Exception {
		DictateScreens.freshProcess();
		DictationActivity dictate = DictateScreens.dictate(Host.start());

		DictateScreens.assign(dictate, 3, 6); // third button: delete (it held the photo function)
		DictateScreens.assign(dictate, 1, 6); // first button: delete; the third takes over edit

		// Clearing the static value first means the asserts can only pass if the reload sets
		// position 1 again from the stored settings.
		GlobalSettings.setFunction_pos_1(0);
		Settings.getSettings(dictate).getGlobalSettingsDAO().getGlobalSettings();
		assertEquals(6, GlobalSettings.getFunction_pos_1());
		assertEquals(2, GlobalSettings.getFunction_pos_2());
		assertEquals(1, GlobalSettings.getFunction_pos_3());
	}
}
