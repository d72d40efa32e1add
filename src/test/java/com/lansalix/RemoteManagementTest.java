package com.lansalix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.MandatoryDatalistActivity;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.beans.Dictation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import standins.SettingsServer;

/** The data list that the app polls from the URL set in Settings → Remote device management. */
@RunWith(AppTestRunner.class)
public class RemoteManagementTest {
	private SettingsServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
		AppProcess.clear();
	}

	@Test
	public void dataListPolledFromTheServerIsShownAndAChangedListReplacesIt() throws Exception {
		server = new SettingsServer(0, Files.createTempDirectory("datalist").toFile());
		server.start();
		server.putFile("patients.csv", "Id;Name;Author\r\n1001;Miller Anna;Weber\r\n1002;Schmidt Paul;Weber\r\n".getBytes("UTF-8"));
		AppProcess.fresh();
		Host.install();
		PhilipsTabHost tabs = Host.start();
		tabs.getTabHost().setCurrentTab(2);
		SettingsActivity settings = (SettingsActivity) tabs.getCurrentActivity();
		tap(settings, "prefscreen_RDM");
		EditTextPreference url = (EditTextPreference) tap(settings, "datalisturl");
		url.getEditText().setText(server.getBaseUrl() + "/patients.csv");
		((AlertDialog) url.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tabs.getTabHost().setCurrentTab(0);
		String shown = shownAfterPoll(tabs, 0);
		assertTrue(shown, shown.contains("Miller Anna"));

		server.putFile("patients.csv", "Id;Name;Author\r\n1003;Meier Eva;Weber\r\n1002;Schmidt Paul;Weber\r\n".getBytes("UTF-8"));
		int toasts = ShadowToast.shownToastCount();
		tabs.getTabHost().setCurrentTab(2);
		ListPreference interval = (ListPreference) tap(settings, "pref_Polling1");
		shadowOf((AlertDialog) interval.getDialog()).clickOnItem(0); // every 5 minutes, from now on
		tabs.getTabHost().setCurrentTab(0);
		shown = shownAfterPoll(tabs, toasts);
		assertTrue(shown, shown.contains("Meier Eva") && !shown.contains("Miller Anna"));
	}

	private static Preference tap(SettingsActivity settings, String key) {
		Preference p = settings.findPreference(key);
		p.performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return p;
	}

	/** Waits until the dictate screen has announced a new list, then opens the data list as its button does. */
	private static String shownAfterPoll(PhilipsTabHost tabs, final int toastsBefore) throws Exception {
		final String received = Host.app().getString(R.string.const_newdatalistreceived);
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toastsBefore && received.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		DictationActivity dictate = (DictationActivity) tabs.getCurrentActivity();
		Intent open = new Intent(dictate, MandatoryDatalistActivity.class).putExtra(Dictation.class.getCanonicalName(), dictate.dictation);
		MandatoryDatalistActivity list = Robolectric.buildActivity(MandatoryDatalistActivity.class, open).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.forcedDataListView);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			all.append(Host.visibleTexts(rows.getAdapter().getView(i, null, rows))).append('\n');
		}
		return all.toString();
	}
}
