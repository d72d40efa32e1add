/*
 * Sends recorded dictations to the cloud and compares what the server holds, byte for byte, with
 * what the app should upload. The first test records a plain dictation, switches the settings to
 * DS2 with encryption and records a second one; the plain one must arrive as an ADPCM WAV equal to
 * the app's own Compression output, and the encrypted one exactly as its stored file. The second
 * test saves a dictation with a null barcode and checks that it still uploads whole. Each test
 * logs in before recording, and the After hook clears the app process between tests.
 */
package com.lansalix.communication.speechdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;

import com.lansalix.AppProcess;
import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.RecordingsActivity;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.Compression;
import com.lansalix.daos.GlobalSettingsDAO;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;
import com.lansalix.media.audio.simple.ADPCMWAVFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

import standins.SpeechServer;

@RunWith(AppTestRunner.class)
public class CloudSendTest {
	@Rule
	public final CloudFixture.Service service = new CloudFixture.Service();

	@After
	public void end() {
		AppProcess.clear(); // the app's process ends with the test
	}

	@Test
	public void recordedDictationArrivesWholeInTheCloud() throws Exception {
		SpeechServer server = service.server;
		server.addAccount("bob@example.org", "pass-word1", "Practice");
		PhilipsTabHost tabs = CloudFixture.start();
		SpeechDrive account = CloudFixture.login(tabs, server, "bob@example.org", "pass-word1");

		// This recording is made before the format and encryption settings change, which is why it
		// must arrive with a .wav name.
		Dictation recorded = CloudFixture.record(tabs, 1500);
		// the settings file brings an encryption key; the user picks DS2 and encryption for new dictations
		GlobalSettingsDAO dao = Settings.getSettings(tabs).getGlobalSettingsDAO();
		GlobalSettings imported = dao.getGlobalSettings();
		// The key is set statically on GlobalSettings, and the fetched settings are then saved,
		// all before the encryption switch below is turned on.
		GlobalSettings.setEncryptionKey("Key-0815");
		dao.saveGlobalSettings(imported);
		// Tab 2 must host SettingsActivity, or the cast fails.
		tabs.getTabHost().setCurrentTab(2);
		SettingsActivity settings = (SettingsActivity) tabs.getCurrentActivity();
		Preference format = settings.findPreference("pref_Audioformat");
		// Each change listener is called directly, as a tap would, and must return true to accept
		// the value; "key_audioformat2" is the value this test uses to choose DS2.
		assertTrue(format.getOnPreferenceChangeListener().onPreferenceChange(format, "key_audioformat2"));
		Preference encryption = settings.findPreference("prefswitch_Encryption");
		assertTrue(encryption.getOnPreferenceChangeListener().onPreferenceChange(encryption, true));

		Dictation encrypted = CloudFixture.record(tabs, 1500);
		assertTrue(encrypted.getUseEncryption());
		RecordingsActivity list = CloudFixture.recordings(tabs, encrypted);
		// The list was opened for the encrypted dictation, yet the plain one is sent from it
		// first.
		Dictation sent = CloudFixture.send(list, recorded);

		SpeechServer.Dictation held = server.dictation(sent.speechDriveId);
		assertEquals(recorded.getTitle() + ".wav", held.soundName);
		// the app sends the recording as ADPCM, converted by its own code
		File expected = service.newFile("expected.wav");
		Compression compression = new Compression();
		compression.initialconvertToADPCM(recorded.getFile(), expected);
		// The empty loop keeps converting until convertToADPCM returns at least 100; then the
		// conversion is ended and the file finished as an ADPCM WAV.
		while (compression.convertToADPCM() < 100) {
		}
		compression.endconvertToADPCM();
		new ADPCMWAVFile(expected).finish();
		// The length bound keeps the comparison from passing on two nearly empty files.
		assertTrue(expected.length() > 1000);
		assertArrayEquals(Files.readAllBytes(expected.toPath()),
				CloudFixture.plainBlob(server, held.soundBlob, account.SessionInfo));
		String info = new String(CloudFixture.plainBlob(server, held.infoBlob, account.SessionInfo), "UTF-8");
		// The info blob must hold the dictation's server id as a property value.
		assertTrue(info, info.contains("<PropertyValue>" + sent.speechDriveId + "</PropertyValue>"));
		// A plain send with no service chosen is expected to leave the server's dictation pending
		// transcription.
		assertEquals(SpeechServer.STATE_TRANSCRIPTION_PENDING, held.state);

		// an encrypted DS2 dictation goes as it is stored, still encrypted with the dictation key
		sent = CloudFixture.send(list, encrypted);
		held = server.dictation(sent.speechDriveId);
		assertEquals(encrypted.getTitle() + ".ds2", held.soundName);
		byte[] file = Files.readAllBytes(encrypted.getFile().toPath());
		// More than 3 * 512 = 1536 bytes means the file runs past its first three 512-byte blocks,
		// so the comparison covers more than those blocks.
		assertTrue(file.length > 3 * 512);
		assertArrayEquals(file, CloudFixture.plainBlob(server, held.soundBlob, account.SessionInfo));
	}

	@Test
	public void dictationWithoutBarcodeArrivesInTheCloud() throws Exception {
		SpeechServer server = service.server;
		server.addAccount("bob@example.org", "pass-word1", "Practice");
		PhilipsTabHost tabs = CloudFixture.start();
		SpeechDrive account = CloudFixture.login(tabs, server, "bob@example.org", "pass-word1");
		// a dictation from before barcodes: the database upgrade leaves its barcode null
		Dictation old = CloudFixture.record(tabs, 1500);
		old.bcString = null;
		// The null barcode is saved back, and stored re-reads the dictation to prove the null
		// reached storage.
		Dictations.getInstance(Host.app()).saveDictation(old);
		assertNull(CloudFixture.stored(old).bcString);

		Dictation sent = CloudFixture.send(CloudFixture.recordings(tabs, old), old);

		SpeechServer.Dictation held = server.dictation(sent.speechDriveId);
		assertEquals(old.getTitle() + ".wav", held.soundName);
		// Only a length bound is checked for the sound here; what matters is that the upload
		// happens at all.
		assertTrue(CloudFixture.plainBlob(server, held.soundBlob, account.SessionInfo).length > 1000);
		String info = new String(CloudFixture.plainBlob(server, held.infoBlob, account.SessionInfo), "UTF-8");
		assertTrue(info, info.contains("<PropertyValue>" + sent.speechDriveId + "</PropertyValue>"));
	}
}
