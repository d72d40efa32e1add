/*
 * Drives the dictation hub path end to end against an HTTPS UploadServer on port 443 that holds
 * the app's own hub account. The first test walks the settings wizard and waits for the welcome
 * file and an active stored hub. It then records and sends a dictation and checks the stored ADPCM
 * file and the XML fields. The second test saves a hub without accepted terms and checks that the
 * dictation stays a draft until the terms screen is accepted, and then arrives. Before each test
 * the default HTTPS socket factory is swapped for one that trusts the server, and the original is
 * put back afterwards.
 */
package com.lansalix.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.DictateJobs;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.settings.DictationHubActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.DictationHub;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standins.UploadServer;

/**
 * The hub's address is fixed in the app; the test JVM resolves its host name to 127.0.0.1
 * (-Djdk.net.hosts.file=src/test/resources/standin-hosts), and the device trusts the stand-in's certificate.
 */
@RunWith(AppTestRunner.class)
public class DictationHubSendTest {
	/**
	 * The account name comes from the app's hub defaults, so the server account matches the one
	 * the app logs in with.
	 */
	private static final String HUB_USER = new DictationHub().getUsername();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private UploadServer hub;
	private SSLSocketFactory deviceTrust;

	@Before
	public void startHub() throws Exception {
		// Listens on 443, the default https port, since the fixed hub address names no other port.
		hub = new UploadServer(443, tmp.newFolder("hub"));
		hub.addAccount(HUB_USER, new DictationHub().getPwd());
		hub.startTls(new File(tmp.getRoot(), "hub.p12"), "changeit", UploadServer.HUB_HOST);
		// The current factory is saved before it is replaced, so stop can put back the original.
		deviceTrust = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(hub.clientSslContext().getSocketFactory());
	}

	@After
	public void stop() {
		SendFixture.end();
		// Null when startHub failed before the swap; nothing is restored then.
		if (deviceTrust != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(deviceTrust);
		}
		hub.stop();
	}

	/**
	 * Clicks the view, then runs the main looper until it is idle, so the work the click posted
	 * has finished before the next step.
	 */
	private static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hubSetUpInSettingsReceivesTheWelcomeFileAndThenTheRecordedDictation() throws Exception {
		PhilipsTabHost tabs = SendFixture.start();
		ActivityController<DictationHubActivity> wizard = SendFixture.openSetting(tabs, "pref_dictationhub",
				DictationHubActivity.class);
		DictationHubActivity w = wizard.get();
		// The taps follow the wizard's screens in order; each one acts on the screen the previous
		// tap led to.
		tap(w, R.id.dictationhub_screen1_yes);
		tap(w, R.id.dictationhub_screenEUCitizen_yes);
		tap(w, R.id.EULA);
		tap(w, R.id.dictationhub_screen_Continue);
		((EditText) w.findViewById(R.id.dictationhub_recipient_email)).setText("typist@example.org");
		((EditText) w.findViewById(R.id.dictationhub_author_email)).setText("doctor@example.org");
		((EditText) w.findViewById(R.id.dictationhub_author_abbreviation)).setText("DR");
		tap(w, R.id.dictationhub_screen3_next);
		tap(w, R.id.dictationhub_screen4_next);
		tap(w, R.id.dictationhub_screen5_connect);
		// The welcome file's name carries the device id from the settings.
		final File welcome = new File(hub.userDir(HUB_USER),
				"WelcomeToSpeechExec-" + Settings.getSettings(Host.app()).DEVICEID + ".mp3");
		// Polls because the connection completes after the tap returns; both the upload and the
		// active stored hub must be seen.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				DictationHub stored = Settings.getSettings(Host.app()).getDictationHubDAO().getDictationHub();
				return welcome.isFile() && stored != null && stored.isActive();
			}
		});
		InputStream raw = Host.app().getResources().openRawResource(R.raw.welcometospeechexec);
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// Copies the raw resource byte by byte, to compare it with the uploaded file.
		for (int b; (b = raw.read()) >= 0; ) {
			expected.write(b);
		}
		assertArrayEquals(expected.toByteArray(), SendFixture.bytes(welcome));
		// Ends the wizard's lifecycle before the recording starts.
		wizard.pause().stop().destroy();

		Dictation recorded = DictateJobs.record(tabs, 1500);
		DictateJobs.newDictation(tabs);
		SendFixture.sendFromRecordings(tabs);
		Dictation sent = SendFixture.awaitStatus(recorded, Dictation.Status.SENT_DH);

		// The hub receives the ADPCM conversion, so the expected bytes come from converting the
		// recording into a temporary file.
		assertArrayEquals(SendFixture.adpcm(sent.getFile(), tmp.newFile()),
				SendFixture.bytes(new File(hub.userDir(HUB_USER), sent.getFile().getName())));
		String xml = new String(SendFixture.bytes(new File(hub.userDir(HUB_USER),
				sent.getFile().getName().replaceAll("\\.[^.]*$", "") + ".xml")), "UTF-8");
		assertTrue(xml, xml.contains("<mailtypist>typist@example.org</mailtypist>"));
		assertTrue(xml, xml.contains("<authorabbreviation>DR</authorabbreviation>"));
		assertTrue(xml, xml.contains("<gdpr>true</gdpr>"));
	}

	@Test
	public void dictationForAHubWithoutAcceptedTermsIsSentOnlyAfterTheUserAcceptsThem() throws Exception {
		PhilipsTabHost tabs = SendFixture.start();
		// a hub set up before the app asked for the terms (the database upgrade leaves gdpr empty)
		DictationHub old = new DictationHub();
		old.setRecipientmail("typist@example.org");
		old.setAuthormail("doctor@example.org");
		old.setAuthorabbreviation("DR");
		old.setSoundformat(DictationHub.Soundformat.WAV);
		old.setLanguage(DictationHub.Language.English);
		old.setActive(true);
		Settings.getSettings(Host.app()).getDictationHubDAO().saveDictationHub(old);
		Dictation recorded = DictateJobs.record(tabs, 1500);
		DictateJobs.newDictation(tabs);

		SendFixture.sendFromRecordings(tabs);
		// The user picks the hub among the ways to send; the terms screen then opens instead of a
		// send starting.
		SendFixture.chooseOption(Host.app().getString(R.string.dictationhub_title));
		ActivityController<DictationHubEULA> terms = SendFixture.startNext(DictationHubEULA.class);
		// nothing is queued before the user agrees
		assertEquals(Dictation.Status.DRAFT, Dictations.getInstance(Host.app()).getDictation(recorded.getId()).getStatus());
		// Accepts the terms with the same three taps the wizard uses.
		tap(terms.get(), R.id.dictationhub_screenEUCitizen_yes);
		tap(terms.get(), R.id.EULA);
		tap(terms.get(), R.id.dictationhub_screen_Continue);
		// The terms screen closes itself after Continue.
		assertTrue(terms.get().isFinishing());

		Dictation sent = SendFixture.awaitStatus(recorded, Dictation.Status.SENT_DH);
		assertTrue(new File(hub.userDir(HUB_USER), sent.getFile().getName()).isFile());
		// The acceptance is stored on the saved hub.
		assertTrue(Settings.getSettings(Host.app()).getDictationHubDAO().getDictationHub().getDHgdpr());
	}
}
