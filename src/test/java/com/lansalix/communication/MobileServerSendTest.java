/*
 * Sends a recorded dictation from the recordings tab to a local HTTP UploadServer set up as a
 * mobile server with one account, then waits for SENT_MS. The server must then hold the ADPCM
 * conversion of the recording, plus an XML file of the same base name that carries the dictation's
 * title as its file number.
 */
package com.lansalix.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.lansalix.AppTestRunner;
import com.lansalix.activities.DictateJobs;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.Dictation;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;

import standins.UploadServer;

@RunWith(AppTestRunner.class)
public class MobileServerSendTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private UploadServer server;

	@After
	public void stop() {
		SendFixture.end();
		// Null when the test failed before creating the server.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void recordingsTabSendsDictationWholeToMobileServer() throws Exception {
		PhilipsTabHost tabs = SendFixture.start();
		// Port 0 here; the address handed to the app is read back through getBaseUrl.
		server = new UploadServer(0, tmp.newFolder("server"));
		server.addAccount("anna", "s3cret");
		server.start();
		SendFixture.addMobileServer(tabs, server.getBaseUrl() + "/upload", "anna", "s3cret");
		Dictation recorded = DictateJobs.record(tabs, 1500);
		DictateJobs.newDictation(tabs);

		SendFixture.sendFromRecordings(tabs);
		Dictation sent = SendFixture.awaitStatus(recorded, Dictation.Status.SENT_MS);

		// PCM dictations go out as ADPCM WAV: the server holds exactly that conversion of the recording
		File stored = new File(server.userDir("anna"), sent.getFile().getName());
		assertArrayEquals(SendFixture.adpcm(sent.getFile(), tmp.newFile()), SendFixture.bytes(stored));
		// The regex strips the last extension to give the XML file's base name.
		String xml = new String(SendFixture.bytes(new File(server.userDir("anna"),
				sent.getFile().getName().replaceAll("\\.[^.]*$", "") + ".xml")), "UTF-8");
		assertTrue(xml, xml.contains("<filenumber>" + sent.getTitle() + "</filenumber>"));
		assertTrue(sent.getAlreadySentStatus());
	}
}
