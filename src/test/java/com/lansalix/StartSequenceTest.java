/*
 * Starts the app from its launcher with the host set up, then checks that it lands on the dictate
 * tab with a valid new title and three tabs. It then opens the recordings and settings tabs, and
 * checks that the store's purchase answer left both purchases off.
 */
package com.lansalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.RecordingsActivity;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StartSequenceTest {
	@Test
	public void launcherLandsOnDictateTabWithNewDictationAndOtherTabsOpen() throws Exception {
		Host.install();
		PhilipsTabHost tabs = Host.start();

		assertEquals("dictate", tabs.getTabHost().getCurrentTabTag());
		DictationActivity dictate = (DictationActivity) tabs.getCurrentActivity();
		EditText title = (EditText) dictate.findViewById(R.id.lefttext);
		assertTrue(Dictation.isValidTitle(title.getText().toString()));
		// The tab screen has exactly three tabs: dictate, recordings and settings.
		assertEquals(3, tabs.getTabWidget().getTabCount());

		// A tab's activity is started only when its tab is first shown, so these switches create
		// the recordings and settings activities.
		tabs.getTabHost().setCurrentTab(1);
		assertTrue(tabs.getCurrentActivity() instanceof RecordingsActivity);
		assertNotNull(tabs.getCurrentActivity().findViewById(android.R.id.list));
		tabs.getTabHost().setCurrentTab(2);
		assertTrue(tabs.getCurrentActivity() instanceof SettingsActivity);

		// the purchase query ran against the store's answer: nothing bought, nothing unlocked
		Settings.getSettings(tabs).getGlobalSettingsDAO().getGlobalSettings();
		assertFalse(GlobalSettings.isRemove_adspurchase());
		assertFalse(GlobalSettings.isEmail_templatepurchase());
	}
}
