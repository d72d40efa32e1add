/*
 * Sends dictations to a real SMB share that SambaShare serves from a temporary folder, in three
 * set-ups. In the first, the share is configured in the settings and e-mail is on too, so the user
 * picks the network share. In the second, a docked device uploads an ended dictation without any
 * user send, into a folder named by its serial number. In the third, the share comes from an
 * encrypted settings file whose user name has no domain. Each test compares the uploaded bytes
 * with the unconverted recording.
 */
package com.lansalix.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.DictateJobs;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.settings.SettingsUi;
import com.lansalix.beans.Dictation;
import com.lansalix.communication.xmltools.Cryptor;
import com.lansalix.data.Dictations;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.concurrent.Callable;

import standins.SettingsServer;

@RunWith(AppTestRunner.class)
public class NetworkShareSendTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Null until a test starts a share; stop skips it then.
	 */
	private SambaShare share;

	@After
	public void stop() {
		SendFixture.end();
		if (share != null) {
			share.stop();
		}
	}

	@Test
	public void recordingsTabSendsDictationAndMetaFileIntoTheSharesFolder() throws Exception {
		// The share is started before the app, so the settings can point at it.
		share = SambaShare.start(tmp.newFolder("smb"), "clerk", "Pa55word");
		PhilipsTabHost tabs = SendFixture.start();
		SendFixture.setUpShare(tabs, share.url() + "/inbox", "WORKGROUP", "clerk", "Pa55word");
		Dictation recorded = DictateJobs.record(tabs, 1500);
		DictateJobs.newDictation(tabs);

		// e-mail is on as well, so the app asks which way to send
		SendFixture.sendFromRecordings(tabs);
		SendFixture.chooseOption(Host.app().getString(R.string.networkshare));
		Dictation sent = SendFixture.awaitStatus(recorded, Dictation.Status.SENT_NWS);

		// subfolder setting "Author" (the default); a phone starts without authors, so the path's folder itself
		assertEquals("", sent.getAutor().getName());
		// With an empty author name, the file lands directly in inbox.
		File folder = new File(share.folder(), "inbox");
		assertArrayEquals(SendFixture.bytes(sent.getFile()), SendFixture.bytes(new File(folder, sent.getFile().getName())));
		// The metadata name appends .xml to the full file name with its extension kept, unlike the
		// hub and mobile server tests, which replace the extension.
		String meta = new String(SendFixture.bytes(new File(folder, sent.getFile().getName() + ".xml")), "UTF-8");
		assertTrue(meta, meta.contains("<filenumber>" + sent.getTitle() + "</filenumber>"));
		assertTrue(meta, meta.contains("<EOL>true</EOL>"));
		assertTrue(sent.getSentEOL());
	}

	@Test
	public void dockedDeviceSendsAnEndedDictationByItselfIntoItsSerialNumberFolder() throws Exception {
		share = SambaShare.start(tmp.newFolder("smb"), "clerk", "Pa55word");
		// Creates inbox up front; the serial number folder below it is not created here.
		new File(share.folder(), "inbox").mkdir();
		SendFixture.device();
		SendFixture.dockToEthernet();
		PhilipsTabHost tabs = Host.start();
		SendFixture.setUpShare(tabs, share.url() + "/inbox", "WORKGROUP", "clerk", "Pa55word", "Serialnumber");
		// Turns off sending after end of letter, so the status change awaited below does not come
		// from that switch.
		SendFixture.flip(tabs, "prefswitch_SendAfterEol", false);
		Dictation recorded = DictateJobs.record(tabs, 1000);

		// end of letter; the user starts no send: the LAN polling (every 10 s) picks the dictation up
		tabs.getCurrentActivity().findViewById(R.id.dictation_endofletter).performClick();
		final Integer id = recorded.getId();
		// Leaving DRAFT shows the dictation was picked up; the later wait then covers the upload
		// itself.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Dictations.getInstance(Host.app()).getDictation(id).getStatus() != Dictation.Status.DRAFT;
			}
		});
		Dictation sent = SendFixture.awaitStatus(recorded, Dictation.Status.SENT_NWS);

		assertTrue(sent.getSentEOL());
		// Build.SERIAL names the subfolder under the Serialnumber subfolder type.
		File uploaded = new File(share.folder(), "inbox/" + Build.SERIAL + "/" + sent.getFile().getName());
		assertArrayEquals(SendFixture.bytes(sent.getFile()), SendFixture.bytes(uploaded));
	}

	@Test
	public void userNameWithoutDomainFromTheSettingsFileLogsInAndTheDictationArrives() throws Exception {
		share = SambaShare.start(tmp.newFolder("smb"), "clerk", "Pa55word");
		PhilipsTabHost tabs = SendFixture.start();
		// the administrator's settings file names the share's user without a domain
		SettingsServer settings = new SettingsServer(0, tmp.newFolder("settings"));
		settings.start();
		// The configuration XML is encrypted with Cryptor's header before the server serves it.
		settings.setSettingsFile(Cryptor.encryptWithHeader("<Configuration Type=\"AndroidPDR\" Direction=\"in\" FileVersion=\"2\">"
				+ "<Setting ID=\"NetworkShare\" Locked=\"False\" Path=\"" + share.url() + "/inbox\" Username=\"clerk\""
				+ " Password=\"Pa55word\" SubfolderType=\"Author\"/></Configuration>"));
		// Fetching the settings must report success; no user name or password is given for the
		// settings server.
		assertEquals(Host.app().getString(R.string.ConnectionSuccessful),
				SettingsUi.testConnection(tabs, settings.getBaseUrl(), null, null));
		// The server is no longer needed once the settings are fetched.
		settings.stop();
		tabs.getTabHost().setCurrentTab(0); // the new settings are applied on the next tab change
		Dictation recorded = DictateJobs.record(tabs, 1500);
		DictateJobs.newDictation(tabs);

		SendFixture.sendFromRecordings(tabs);
		SendFixture.chooseOption(Host.app().getString(R.string.networkshare));
		Dictation sent = SendFixture.awaitStatus(recorded, Dictation.Status.SENT_NWS);

		File uploaded = new File(share.folder(), "inbox/" + sent.getFile().getName());
		assertArrayEquals(SendFixture.bytes(sent.getFile()), SendFixture.bytes(uploaded));
	}
}
