package com.lansalix.activities;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.beans.Autor;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.Worktype;
import com.lansalix.communication.xmltools.DBtoXML;
import com.lansalix.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class DictateNewSettingsTest {
	@Test
	public void newSettingsAreTakenUpByTheSpeechPadScreen() throws Exception {
		DictateScreens.freshProcess();
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("simulatespeechpad", true).commit();
		Autor author = new Autor();
		author.setName("Dr. Adams");
		author.setChecked(true);
		Worktype worktype = new Worktype();
		worktype.setName("Letter");
		worktype.setChecked(true);
		Settings.getSettings(Host.app()).getAutorDAO().saveAutors(Collections.singletonList(author));
		Settings.getSettings(Host.app()).getWorktypeDAO().saveWorktypes(Collections.singletonList(worktype));
		DictationActivity dictate = DictateScreens.dictate(Host.start());
		final TextView line1 = (TextView) dictate.findViewById(R.id.infoline1);
		assertEquals(View.VISIBLE, line1.getVisibility());
		assertEquals("Dr. Adams", line1.getText().toString()); // info line 1: author

		// What the settings import leaves when it brings new settings (info line 1: worktype); the file's
		// transfer is shown in RemoteManagementTest.
		GlobalSettings global = Settings.getSettings(Host.app()).getGlobalSettingsDAO().getGlobalSettings();
		new DBtoXML().storeLockbitAndValue("false", "Worktype", 9);
		GlobalSettings.setNewSettingsAvailableForDictAct(true);
		Settings.getSettings(Host.app()).getGlobalSettingsDAO().saveGlobalSettings(global);

		// The test never sets the text itself; the screen must pick up the flag and rewrite the
		// line on its own while Host.runUntil keeps the app running.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return line1.getText().toString().equals("Letter");
			}
		});
	}
}
