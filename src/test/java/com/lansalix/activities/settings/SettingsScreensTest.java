/*
 * Walks the entries of the Settings tab and its sub-screens with the SettingsUi helpers, checking
 * both the stored GlobalSettings and what the screens show afterwards. Lock scenarios write a
 * value and its lock bit through SettingsUi.imported, the path the settings import uses, then
 * reopen the entry or restart the tab host so the screens are rebuilt from them. Seek-bar dialogs
 * are driven through the SeekBar that find digs out of the dialog's custom view. The analytics
 * check reads the logged screen hits through hits().
 */
package com.lansalix.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.lansalix.AppProcess;
import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.EmailSendCheck;
import com.lansalix.media.FileHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The entries of the Settings tab and its sub-screens. */
@RunWith(AppTestRunner.class)
public class SettingsScreensTest {
	@After
	public void end() {
		AppProcess.clear(); // the app's process ends with the test
	}

	@Test
	public void audioChoicesAreStoredAndShown() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		SettingsUi.tap(settings, "prefscreen_Audio");
		// choose taps the entry and clicks the item at the given index in its list dialog; index 1
		// is stored as audio format 1.
		SettingsUi.choose(settings, "pref_Audioformat", 1); // DS2
		SettingsUi.choose(settings, "pref_listMicroSensitivity", 2); // High
		// The edit modes act as a group: after this tap pref_Editmode1 is checked and
		// pref_Editmode3 is not.
		SettingsUi.tap(settings, "pref_Editmode1"); // Overwrite
		SettingsUi.tap(settings, "prefswitch_RecBeep");
		SeekBarListPreference level = (SeekBarListPreference) SettingsUi.tap(settings, "pref_valevel");
		// The SeekBar is nested inside the dialog's custom view, so find searches its children
		// depth first; progress 70 is stored as voice-activation level 70.
		find((ViewGroup) ((AlertDialog) level.getDialog()).findViewById(android.R.id.custom), SeekBar.class).setProgress(70);
		((AlertDialog) level.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SettingsUi.idle();

		// Called so the static getters below read the settings as the store holds them.
		SettingsUi.stored();
		assertEquals(1, GlobalSettings.getAudioFormat());
		assertEquals(2, GlobalSettings.getMicrophoneSensitivity());
		assertEquals(1, GlobalSettings.getEditMode());
		assertTrue(GlobalSettings.getRecBeep());
		assertEquals(70, GlobalSettings.getVA_Level());
		// back pauses and resumes the tab so the entries refresh their summaries; format 1 is
		// shown as "DS2".
		SettingsUi.back();
		assertEquals("DS2", settings.findPreference("pref_Audioformat").getSummary().toString());
		assertTrue(((CheckBoxPreference) settings.findPreference("pref_Editmode1")).isChecked());
		assertFalse(((CheckBoxPreference) settings.findPreference("pref_Editmode3")).isChecked());
	}

	@Test
	public void keysAndSliderOfASpeechPad() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		SettingsUi.tap(settings, "prefscreen_TestItems");
		SettingsUi.tap(settings, "prefswitch_SPAD");
		// The SpeechPad's screens appear only after the tab host is started again.
		settings = SettingsUi.restart(); // the SpeechPad's settings screens
		SettingsUi.tap(settings, "prefscreen_KeysSlider");
		SettingsUi.choose(settings, "pref_Slider", 1); // International: the smart key is free
		assertTrue(settings.findPreference("pref_Smartkey1").isEnabled());
		SettingsUi.choose(settings, "pref_Smartkey1", 1); // New file
		SettingsUi.choose(settings, "pref_Slider", 2); // German: the smart key is record-pause
		Preference smartKey = settings.findPreference("pref_Smartkey1");
		// In German mode the smart key is fixed to record-pause, so its entry is disabled and
		// shows that function, while the stored choice stays 1.
		assertFalse(smartKey.isEnabled());
		assertEquals(settings.getString(R.string.const_recordpause), smartKey.getSummary().toString());

		AdjustWindSpeed wind = (AdjustWindSpeed) SettingsUi.tap(settings, "pref_windspeed");
		AlertDialog d = (AlertDialog) wind.getDialog();
		// A progress of 1800 is stored as 2000.
		find((ViewGroup) d.findViewById(android.R.id.custom), SeekBar.class).setProgress(1800);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		SettingsUi.stored();
		assertEquals(2, GlobalSettings.getSliderMode());
		assertEquals(1, GlobalSettings.getSmartKey1());
		assertEquals(2000, GlobalSettings.getWindSpeed()); // snapped to the nearest step
	}

	@Test
	public void dataListAndMandatoryFieldOptionsAreStored() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		SettingsUi.tap(settings, "prefscreen_PatList");
		SettingsUi.tap(settings, "prefswitch_patlist"); // on by default: off
		// Stored values come from the list's values, not the index: index 3 stores 4, index 2
		// stores 2.
		SettingsUi.choose(settings, "pref_PatColumn1", 3); // column 4
		SettingsUi.choose(settings, "pref_AuthorColumn", 2); // column 2
		SettingsUi.tap(settings, "prefswitch_mandatory1"); // author is a mandatory step

		SettingsUi.stored();
		assertFalse(GlobalSettings.getPatlistSwitch());
		assertEquals(4, GlobalSettings.getPatColumn1());
		assertEquals(2, GlobalSettings.getDataListAuthorColumn());
		assertTrue(GlobalSettings.getMandatoryAuthor());
		// Only the author step was made mandatory; the worktype step stays optional.
		assertFalse(GlobalSettings.getMandatoryWorktype());
	}

	@Test
	public void emailSendingSwitchIsStoredAndTheSettingsFileCanLockIt() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		SettingsUi.tap(settings, "prefscreen_Forwarding");
		SettingsUi.tap(settings, "pref_othersendingoption");
		ToggleButton email = emailSwitch(SettingsUi.started(OtherSendOption.class).get());
		// The start state is read so the test holds for either default; after the click
		// EmailSendCheck already reports the flipped value.
		boolean was = email.isChecked();
		email.performClick();
		assertEquals(!was, EmailSendCheck.isEmailSendingEnabled(settings));

		SettingsUi.imported(24, "True", "True"); // e-mail sending on and locked
		// The screen is opened again so its switch is rebuilt from the imported value: checked,
		// and disabled because it is locked.
		SettingsUi.tap(settings, "pref_othersendingoption");
		email = emailSwitch(SettingsUi.started(OtherSendOption.class).get());
		assertTrue(email.isChecked());
		assertFalse(email.isEnabled());
		assertTrue(EmailSendCheck.isEmailSendingEnabled(settings));
	}

	private static ToggleButton emailSwitch(OtherSendOption screen) {
		// The screen's content holds the list as its first child, and the first row's toggle is
		// the e-mail switch.
		ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return (ToggleButton) list.getChildAt(0).findViewById(R.id.toggle);
	}

	@Test
	public void encryptionNeedsAKeyFromTheSettingsFile() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		SettingsUi.tap(settings, "prefscreen_Security");
		// Without a key from the settings file, tapping shows the turn-on warning and the switch
		// stays off, stored as off.
		CustomSwitchPreference encryption = (CustomSwitchPreference) SettingsUi.tap(settings, "prefswitch_Encryption");
		assertEquals(settings.getString(R.string.const_encryption_turnonwarning),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(encryption.isChecked());
		SettingsUi.stored();
		assertFalse(GlobalSettings.getUseEncryption());

		SettingsUi.imported(47, "False", "4711-secret-key"); // the key, as the settings import stores it
		// back makes the tab re-read the settings before the switch is tapped again.
		SettingsUi.back();
		SettingsUi.tap(settings, "prefswitch_Encryption");
		assertTrue(encryption.isChecked());
		SettingsUi.stored();
		assertTrue(GlobalSettings.getUseEncryption());
	}

	@Test
	public void helpReportsAnIssueWithTheInfoFileAndSendsTheAppId() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		SettingsUi.tap(settings, "prefscreen_Help");
		SettingsUi.tap(settings, "pref_SubmitIssue");
		// The started intent wraps the mail intent in EXTRA_INTENT; it sends several streams, the
		// first through the app's file provider.
		Intent mail = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("com.lansalix.provider", attached.get(0).getAuthority());
		// info.txt is read from the dictation directory to check that it carries the app's ID and
		// the MS1 line.
		String info = new String(Files.readAllBytes(new File(FileHelper.getDictationDirectory(settings), "info.txt").toPath()), "UTF-8");
		assertTrue(info, info.contains("ID = 5f3c9a1e7b2d4c60") && info.contains("MS1 = no"));

		SettingsUi.tap(settings, "pref_SendAppId");
		// The app ID is sent as a mailto URI that ends with the same ID.
		Intent send = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertTrue(send.getData().toString(), send.getData().toString().startsWith("mailto:")
				&& send.getData().toString().endsWith("5f3c9a1e7b2d4c60"));
	}

	@Test
	public void usageStatisticsSwitchDecidesWhetherScreenHitsAreSent() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		SettingsUi.tap(settings, "prefscreen_Help");
		// Opening Help logs a "Help View" hit under the GAv4 tag.
		assertTrue(hits().contains("Help View"));

		// Clearing the log leaves only the hits that follow.
		ShadowLog.clear();
		SettingsUi.tap(settings, "prefscreen_More");
		SettingsUi.tap(settings, "pref_googleAnalytics"); // off
		SettingsUi.tap(settings, "prefscreen_More");
		SettingsUi.tap(settings, "prefscreen_Help");
		String hits = hits();
		// Equal first and last positions, together with the next line, mean "More View" was logged
		// exactly once: before the switch was turned off, not when More was reopened.
		assertEquals(hits, hits.indexOf("More View"), hits.lastIndexOf("More View")); // only while switched on
		assertTrue(hits, hits.contains("More View") && !hits.contains("Help View"));
		assertFalse(SettingsUi.stored().getGoogleAnalyticsEnabled());
	}

	@Test
	public void lockFlagsGreyOutTheLockedEntries() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		// Before any lock the purge entry is enabled and the locked encryption entry is absent.
		assertTrue(settings.findPreference("pref_PurgeDictations").isEnabled());
		assertNull(settings.findPreference("prefswitch_Encryption2"));
		// locked settings, as the settings import stores them: purge, jump back, audio format,
		// voice activation (on), SpeechLive, adding authors, encryption
		SettingsUi.imported(13, "True", null);
		SettingsUi.imported(21, "True", null);
		SettingsUi.imported(22, "True", null);
		SettingsUi.imported(15, "True", "True");
		SettingsUi.imported(31, "True", null);
		SettingsUi.imported(32, "True", null);
		SettingsUi.imported(46, "True", null);
		// A new tab host rebuilds the screens from the lock flags just stored.
		settings = SettingsUi.restart();

		assertFalse(settings.findPreference("pref_PurgeDictations").isEnabled());
		assertFalse(settings.findPreference("prefcat_JumpBack").isEnabled());
		assertFalse(settings.findPreference("pref_Audioformat").isEnabled());
		// Microphone sensitivity is not among the locked settings, so it stays enabled: locks act
		// entry by entry.
		assertTrue(settings.findPreference("pref_listMicroSensitivity").isEnabled());
		assertFalse(settings.findPreference("pref_speechdrive").isEnabled());
		// A locked switch is replaced by a second entry, shown disabled with the imported value:
		// voice activation on.
		assertNull(settings.findPreference("prefswitch_VA"));
		assertFalse(settings.findPreference("prefswitch_VA2").isEnabled());
		assertTrue(((CustomSwitchPreference) settings.findPreference("prefswitch_VA2")).isChecked());
		assertNull(settings.findPreference("prefswitch_Encryption"));
		assertFalse(settings.findPreference("prefswitch_Encryption2").isEnabled());

		SettingsUi.tap(settings, "pref_workflow");
		SettingsUi.tap(SettingsUi.started(WorkflowActivity.class).get(), "pref_author");
		AutorActivity authors = SettingsUi.started(AutorActivity.class).get();
		// The add item is checked through onCreateOptionsMenu on a RoboMenu, called directly.
		RoboMenu menu = new RoboMenu(authors); // the action bar asks the screen for its menu
		authors.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.item_add));
	}

	/**
	 * Joins the messages logged under the GAv4 tag, one per line, in log order.
	 */
	private static String hits() {
		StringBuilder s = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
			s.append(item.msg).append('\n');
		}
		return s.toString();
	}

	/**
	 * Searches the children depth first in child order and returns the first view of the type, or
	 * null if there is none.
	 */
	private static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (type.isInstance(v)) {
				return type.cast(v);
			}
			if (v instanceof ViewGroup) {
				T found = find((ViewGroup) v, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
