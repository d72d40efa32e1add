/*
 * Sends an encrypted DS2 dictation to the transcription service and then recalls it. The
 * subscription turns transcription on, the settings get an encryption key, DS2 format and
 * encryption, and a recording is sent through the option flagged for transcription. The server's
 * copy must be pending transcription and hold each 512-byte block after the first three in
 * decrypted form, checked against the app's own block decryption with a key derived from the
 * dictation's key and salt. The row then offers a recall; once it has run, the server's entry for
 * the id is replaced and pending transcription, the local send timestamp is zero, and the recall
 * entry is gone.
 */
package com.lansalix.communication.speechdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.RecordingsActivity;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.SendOptionItem;
import com.lansalix.daos.GlobalSettingsDAO;
import com.lansalix.data.Settings;
import com.lansalix.media.audio.simple.DS2PCMFile;
import com.lansalix.media.audio.simple.PCMDS2File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standins.SpeechServer;


@RunWith(AppTestRunner.class)
public class CloudTranscriptionTest {
	@Rule
	public final CloudFixture.Service service = new CloudFixture.Service();

	@Test
	public void encryptedDictationGoesDecryptedToTranscriptionAndCanBeRecalledWithinTwoMinutes() throws Exception {
		SpeechServer server = service.server;
		// Turning transcription on for this subscription is expected to make the account report
		// the service as enabled after login.
		server.addAccount("eve@example.org", "pass-word4", "Radiology").transcription = true;
		PhilipsTabHost tabs = CloudFixture.start();
		SpeechDrive account = CloudFixture.login(tabs, server, "eve@example.org", "pass-word4");
		assertTrue(account.getTranscriptionServiceEnabledOnAccount());

		GlobalSettingsDAO dao = Settings.getSettings(tabs).getGlobalSettingsDAO();
		GlobalSettings imported = dao.getGlobalSettings();
		GlobalSettings.setEncryptionKey("Key-4711");
		dao.saveGlobalSettings(imported);
		tabs.getTabHost().setCurrentTab(2);
		SettingsActivity settings = (SettingsActivity) tabs.getCurrentActivity();
		Preference format = settings.findPreference("pref_Audioformat");
		// Unlike the send test, this test does not check the listeners' return values.
		format.getOnPreferenceChangeListener().onPreferenceChange(format, "key_audioformat2");
		Preference encryption = settings.findPreference("prefswitch_Encryption");
		encryption.getOnPreferenceChangeListener().onPreferenceChange(encryption, true);
		final Dictation recorded = CloudFixture.record(tabs, 1500);
		assertTrue(recorded.getUseEncryption());

		// Send, then pick the transcription service in the app's send options
		RecordingsActivity list = CloudFixture.recordings(tabs, recorded);
		CloudFixture.rowMenu(list, CloudFixture.row(list, recorded), R.string.Send);
		Dialog options = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) options.findViewById(R.id.senddialog_list);
		// The loop keeps the last option whose getTranscriptionService is true; the test relies on
		// there being at least one.
		int transcription = -1;
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			if (((SendOptionItem) choices.getAdapter().getItem(i)).getTranscriptionService()) {
				transcription = i;
			}
		}
		choices.performItemClick(choices.getAdapter().getView(transcription, null, choices), transcription, transcription);
		// Idling runs the work the click posted; no further dialog is answered before the wait for
		// SENT_SD.
		shadowOf(Looper.getMainLooper()).idle();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return CloudFixture.stored(recorded).getStatus() == Dictation.Status.SENT_SD;
			}
		});
		final Dictation sent = CloudFixture.stored(recorded);
		SpeechServer.Dictation held = server.dictation(sent.speechDriveId);
		assertEquals(Dictation.DownloadedStatus.TRANSCRIPTIONSERVICE_PENDING, Dictation.DownloadedStatus.fromCode(held.state));

		// the typist gets the audio without the dictation key: each block decrypted by the app's own DS2 code
		byte[] local = Files.readAllBytes(recorded.getFile().toPath());
		byte[] cloud = CloudFixture.plainBlob(server, held.soundBlob, account.SessionInfo);
		// gethash384 derives the block key from the dictation's key string and its salt; getBytes
		// uses the platform default charset.
		byte[] key = PCMDS2File.gethash384(recorded.getEncryptionKey().getBytes(), recorded.getEncryptionSalt());
		// The upload is the local file cut down to whole 512-byte blocks: a 5000-byte file gives
		// 5000 / 512 * 512 = 4608 bytes.
		assertEquals(local.length / 512 * 512, cloud.length);
		assertTrue(cloud.length > 1536);
		// Blocks from 1536 onward, after the first three, are compared; since cloud.length is a
		// multiple of 512 no block runs past its end, and each uploaded block must equal the
		// decrypted stored block yet differ from it, which shows decryption changed it.
		for (int block = 1536; block < cloud.length; block += 512) {
			byte[] stored = Arrays.copyOfRange(local, block, block + 512);
			byte[] uploaded = Arrays.copyOfRange(cloud, block, block + 512);
			assertArrayEquals(DS2PCMFile.decryptedDS2Block(stored, key), uploaded);
			assertFalse(Arrays.equals(stored, uploaded));
		}

		// within two minutes the row offers the recall, which takes the order back from the typist
		list = CloudFixture.recordings(tabs, recorded);
		String menu = CloudFixture.rowMenu(list, CloudFixture.row(list, recorded), R.string.krecallfile);
		assertTrue(menu, menu.contains(list.getString(R.string.krecallfile)));
		final SpeechServer.Dictation order = held;
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				SpeechServer.Dictation now = server.dictation(sent.speechDriveId);
				// The recall counts as done when the server's entry for the id is no longer the
				// same object as the first order, compared by reference, and the stored send
				// timestamp is back to 0.
				return now != order && CloudFixture.stored(recorded).getsendTranscribtiontimestamp() == 0;
			}
		});
		// The replaced order is pending transcription again.
		assertEquals(SpeechServer.STATE_TRANSCRIPTION_PENDING, server.dictation(sent.speechDriveId).state);
		list = CloudFixture.recordings(tabs, recorded);
		menu = CloudFixture.rowMenu(list, CloudFixture.row(list, recorded), R.string.krecallfile);
		// After the recall the menu must no longer offer it.
		assertFalse(menu, menu.contains(list.getString(R.string.krecallfile)));
	}
}
