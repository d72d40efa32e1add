/*
 * Tests the app's remote device management against a local settings server whose files live in a
 * temporary directory. Each test starts the server, starts a fresh app process through
 * Host.install and Host.start, and drives the settings tab through SettingsUi. The data-list test
 * serves a CSV file, waits for the dictate screen's "new data list" toast and reads the rows that
 * the data list screen shows. The settings tests take the settings file that the start exported,
 * rewrite and encrypt it as incoming, and check after a tab change that the app applied it, or did
 * not when the file was cut short.
 */
package com.lansalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lansalix.activities.DictateJobs;
import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.MandatoryDatalistActivity;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.settings.AutorActivity;
import com.lansalix.activities.settings.CustomSwitchPreference;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.activities.settings.SettingsUi;
import com.lansalix.activities.settings.WorktypeActivity;
import com.lansalix.beans.Autor;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.Worktype;
import com.lansalix.communication.xmltools.Cryptor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standins.SettingsServer;

/** The data list and the settings file that the app polls from the server set in Settings → Remote device management. */
@RunWith(AppTestRunner.class)
public class RemoteManagementTest {
	/**
	 * JUnit makes a new instance for each test, so this is null until the test has built its
	 * server; stop() checks for that so a test that failed earlier still tears down.
	 */
	private SettingsServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
		// Pairs with the AppProcess.fresh() call in each test, so the next test does not inherit
		// this one's app state.
		AppProcess.clear();
	}

	@Test
	public void dataListPolledFromTheServerIsShownAndAChangedListReplacesIt() throws Exception {
		server = new SettingsServer(0, Files.createTempDirectory("datalist").toFile());
		server.start();
		// Semicolon-separated with CRLF line ends: a header row, then two rows whose names are
		// checked later.
		server.putFile("patients.csv", "Id;Name;Author\r\n1001;Miller Anna;Weber\r\n1002;Schmidt Paul;Weber\r\n".getBytes("UTF-8"));
		AppProcess.fresh();
		Host.install();
		PhilipsTabHost tabs = Host.start();
		// Tab index 2 is the settings tab (the cast below relies on that); switching tabs starts
		// or resumes that tab's activity.
		tabs.getTabHost().setCurrentTab(2);
		SettingsActivity settings = (SettingsActivity) tabs.getCurrentActivity();
		SettingsUi.tap(settings, "prefscreen_RDM");
		SettingsUi.type(settings, "datalisturl", server.getBaseUrl() + "/patients.csv");
		tabs.getTabHost().setCurrentTab(0);
		// With 0 as the toast count before, any toast with the "new data list" text satisfies the
		// wait.
		String shown = shownAfterPoll(tabs, 0);
		assertTrue(shown, shown.contains("Miller Anna"));

		// The changed list swaps the first row for another one and keeps the second, so the
		// assertion below can tell the old list from the new.
		server.putFile("patients.csv", "Id;Name;Author\r\n1003;Meier Eva;Weber\r\n1002;Schmidt Paul;Weber\r\n".getBytes("UTF-8"));
		// The count is taken now so that the wait below needs a toast after this point and not the
		// one left from the first poll.
		int toasts = ShadowToast.shownToastCount();
		tabs.getTabHost().setCurrentTab(2);
		SettingsUi.choose(settings, "pref_Polling1", 0); // every 5 minutes, from now on
		tabs.getTabHost().setCurrentTab(0);
		shown = shownAfterPoll(tabs, toasts);
		// The whole shown text is the assertion message, so a failure prints what the list
		// actually contained.
		assertTrue(shown, shown.contains("Meier Eva") && !shown.contains("Miller Anna"));
	}

	@Test
	public void settingsExportedAtTheStartComeBackEditedFromTheServerAndAreApplied() throws Exception {
		server = new SettingsServer(0, Files.createTempDirectory("settings").toFile());
		// The only account on this server; the wrong-password check below depends on it.
		server.addAccount("pdr", "right-pass");
		server.start();
		AppProcess.fresh();
		Host.install();
		// The microphone is needed because this test records a dictation at its end.
		Host.microphone();
		PhilipsTabHost tabs = Host.start();
		// the start exports the settings; the administrator makes the device's new settings from the export:
		// DS2, locked, and an encryption key
		String xml = exportedAsIncoming();
		// Makes AudioFormat locked with the value DS2, and EncryptionKey unlocked with the value
		// Key-4711, whatever the export held before.
		xml = setting(setting(xml, "AudioFormat", "True", "DS2"), "EncryptionKey", "False", "Key-4711");
		// Encrypted with the same header format that exportedAsIncoming decrypted.
		server.setSettingsFile(Cryptor.encryptWithHeader(xml));

		// The wrong password must give the text for error 401 and the right one the success text,
		// which shows that the server's account check is used.
		assertEquals(Host.app().getString(R.string.ErrorCode401), SettingsUi.testConnection(tabs, server.getBaseUrl(), "pdr", "wrong-pass"));
		assertEquals(Host.app().getString(R.string.ConnectionSuccessful), SettingsUi.testConnection(tabs, server.getBaseUrl(), "pdr", "right-pass"));

		tabs.getTabHost().setCurrentTab(0); // applied on the next tab change
		// Back on the settings tab, its preferences show the applied file.
		tabs.getTabHost().setCurrentTab(2);
		SettingsActivity settings = (SettingsActivity) tabs.getCurrentActivity();
		Preference format = settings.findPreference("pref_Audioformat");
		assertEquals("DS2", format.getSummary().toString());
		// A setting marked Locked shows as a disabled preference.
		assertFalse(format.isEnabled());
		SettingsUi.tap(settings, "prefscreen_Security");
		assertTrue(((CustomSwitchPreference) SettingsUi.tap(settings, "prefswitch_Encryption")).isChecked());
		// The recorded dictation carries the encryption flag and key from the applied settings,
		// not only the settings screen.
		Dictation recorded = DictateJobs.record(tabs, 1200);
		assertTrue(recorded.getUseEncryption());
		assertEquals("Key-4711", recorded.getEncryptionKey());
	}

	@Test
	public void authorListOfTwoNamesFromTheServerIsAppliedWithTheWorktypesAfterIt() throws Exception {
		server = new SettingsServer(0, Files.createTempDirectory("authors").toFile());
		server.start();
		AppProcess.fresh();
		Host.install();
		PhilipsTabHost tabs = Host.start();
		// the administrator lists two authors (Item1 and Item2 only) and fills the first worktype of the export
		String xml = exportedAsIncoming();
		// The pattern [^>]* matches the whole self-closing Authors element, so any items it had
		// are dropped and exactly two remain.
		xml = xml.replaceFirst("<Setting ID=\"Authors\"[^>]*/>", "<Setting ID=\"Authors\" Locked=\"False\" Item1=\"Dr. Weber\" Item2=\"Dr. Klein\" />");
		// Inserts LETTER right after the opening quote of the Worktypes setting's Item1: Item1=""
		// becomes Item1="LETTER"; the assertion below expects exactly LETTER, so the exported
		// first item must be empty.
		xml = xml.replaceFirst("(ID=\"Worktypes\"\\s+Locked=\"[^\"]*\"\\s+Item1=\")", "$1LETTER");
		server.setSettingsFile(Cryptor.encryptWithHeader(xml));
		// No account was added to this server, so no credentials are sent.
		assertEquals(Host.app().getString(R.string.ConnectionSuccessful), SettingsUi.testConnection(tabs, server.getBaseUrl(), null, null));

		tabs.getTabHost().setCurrentTab(0); // applied on the next tab change
		tabs.getTabHost().setCurrentTab(2);
		// A new author screen is built here; its adapter lists the stored authors.
		ListAdapter authors = Robolectric.buildActivity(AutorActivity.class).setup().get().getListAdapter();
		assertEquals(2, authors.getCount());
		assertEquals("Dr. Weber", ((Autor) authors.getItem(0)).getName());
		assertEquals("Dr. Klein", ((Autor) authors.getItem(1)).getName());
		ListAdapter worktypes = Robolectric.buildActivity(WorktypeActivity.class).setup().get().getListAdapter();
		assertEquals(1, worktypes.getCount());
		assertEquals("LETTER", ((Worktype) worktypes.getItem(0)).getName());
	}

	@Test
	public void settingsFileCutOffAfterTheAuthorsIsNotApplied() throws Exception {
		server = new SettingsServer(0, Files.createTempDirectory("cut").toFile());
		server.start();
		AppProcess.fresh();
		Host.install();
		PhilipsTabHost tabs = Host.start();
		String xml = exportedAsIncoming().replaceFirst("<Setting ID=\"Authors\"[^>]*/>", "<Setting ID=\"Authors\" Locked=\"False\" Item1=\"Dr. Weber\" />");
		// The cut ends four characters into the first tag after the author's name: if the text
		// after it is `" />` followed by `<Setting`, the file ends in `<Set`, mid-tag.
		server.setSettingsFile(Cryptor.encryptWithHeader(xml.substring(0, xml.indexOf("<", xml.indexOf("Dr. Weber")) + 4)));
		// The connection still succeeds: the fetch works, and only the parsing of the file must
		// fail.
		assertEquals(Host.app().getString(R.string.ConnectionSuccessful), SettingsUi.testConnection(tabs, server.getBaseUrl(), null, null));

		tabs.getTabHost().setCurrentTab(0); // applied on the next tab change
		tabs.getTabHost().setCurrentTab(2);
		ListAdapter authors = Robolectric.buildActivity(AutorActivity.class).setup().get().getListAdapter();
		// Passes when no author at all is listed, and also when other authors remain, as long as
		// none is the one in the cut file.
		for (int i = 0; i < authors.getCount(); i++) {
			assertFalse("Dr. Weber".equals(((Autor) authors.getItem(i)).getName()));
		}
	}

	/** The settings file the start exported, turned into one for the device to take in. */
	private static String exportedAsIncoming() throws Exception {
		File exported = new File(Host.app().getExternalFilesDir("settings"), "PDRout.config");
		// Only the Direction attribute is changed from out to in; all else stays as the device
		// exported it.
		return Cryptor.decryptWithHeader(exported).replace("Direction=\"out\"", "Direction=\"in\"");
	}

	private static String setting(String xml, String id, String locked, String value) {
		// Needs Locked directly followed by Value, separated only by whitespace; if the pattern
		// does not match, replaceFirst returns the XML unchanged and the later assertions fail.
		return xml.replaceFirst("(ID=\"" + id + "\"\\s+Locked=\")[^\"]*(\"\\s+Value=\")[^\"]*", "$1" + locked + "$2" + value);
	}

	/** Waits until the dictate screen has announced a new list, then opens the data list as its button does. */
	private static String shownAfterPoll(PhilipsTabHost tabs, final int toastsBefore) throws Exception {
		final String received = Host.app().getString(R.string.const_newdatalistreceived);
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A new toast must have been shown since toastsBefore and the latest one must be
				// the announcement, not just any toast.
				return ShadowToast.shownToastCount() > toastsBefore && received.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		DictationActivity dictate = (DictationActivity) tabs.getCurrentActivity();
		// The intent is built as the dictate screen's button would build it, with the current
		// dictation under its class's canonical name.
		Intent open = new Intent(dictate, MandatoryDatalistActivity.class).putExtra(Dictation.class.getCanonicalName(), dictate.dictation);
		MandatoryDatalistActivity list = Robolectric.buildActivity(MandatoryDatalistActivity.class, open).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.forcedDataListView);
		StringBuilder all = new StringBuilder();
		// Each row is built fresh (no view to reuse) and its visible texts become one line of the
		// result.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			all.append(Host.visibleTexts(rows.getAdapter().getView(i, null, rows))).append('\n');
		}
		return all.toString();
	}
}
