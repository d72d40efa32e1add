/*
 * Drives the trial sign-up from the settings screen against a local HTTPS service and checks what
 * reaches the server and the stored settings. The set-up starts the service with two countries and
 * points the JVM's TLS trust at its key store. It saves the default HTTPS socket factory before
 * swapping in the service's client context, and the tear-down puts that factory back and clears
 * the trust properties. This keeps later tests in the same JVM from inheriting them. The test
 * fills the form, waits until the form activity finishes and the sign-up popup starts, then
 * compares the server's account with the stored settings.
 */
package com.lansalix.communication.speechdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.settings.SpeechliveActivity;
import com.lansalix.activities.settings.Speechlivetrial1;
import com.lansalix.activities.settings.signup_popup;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.data.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standins.SpeechServer;
import standins.StandinServer;

/**
 * The sign-up and the default broker have fixed addresses in the app; the test JVM resolves their host
 * names to 127.0.0.1 (-Djdk.net.hosts.file=src/test/resources/standin-hosts), the service listens on
 * port 443, and the device trusts the stand-in's certificate (the JDK's TLS, which reads the trust store
 * setting, stands in for the device's).
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TrialSignupTest {
	/**
	 * Holds the service's data folder and its key file for one test and is deleted after it, so
	 * each test starts a fresh service.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Created anew in each set-up and stopped in the tear-down.
	 */
	private SpeechServer server;
	/**
	 * The default HTTPS socket factory as it was before the set-up replaced it; the tear-down
	 * restores it only when it was captured.
	 */
	private SSLSocketFactory deviceTrust;

	@Before
	public void startService() throws Exception {
		server = new SpeechServer(443, tmp.newFolder("service"));
		File keys = new File(tmp.getRoot(), "service.p12");
		server.startTls(keys, "changeit", SpeechServer.HOSTS);
		// Two countries here make the form's country spinner show exactly two entries.
		server.addCountry("DE", "Germany", 49);
		server.addCountry("US", "United States", 1);
		// The trust properties must be set before HTTPS connections are made, because the JDK's
		// TLS reads them when it first builds its default context.
		System.setProperty("javax.net.ssl.trustStore", StandinServer.trustStoreFile(keys).getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		// Captured before the next line overwrites it, so the tear-down can undo the change.
		deviceTrust = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslContext().getSocketFactory());
	}

	/**
	 * Order matters: trust is restored and the properties are cleared before the service stops.
	 */
	@After
	public void stop() {
		// Null when the set-up failed before capturing the factory; restoring null would then
		// replace a working factory.
		if (deviceTrust != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(deviceTrust);
		}
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
		server.stop();
	}

	@Test
	public void trialSignUpCreatesTheAccountAndLogsIntoIt() throws Exception {
		// The settings entry with key "pref_speechdrive" opens the login screen, and its sign-up
		// button leads to the trial form.
		PhilipsTabHost tabs = CloudFixture.start();
		SpeechliveActivity login = CloudFixture.openFromSettings(tabs, "pref_speechdrive", SpeechliveActivity.class);
		login.findViewById(R.id.signup).performClick();
		final Speechlivetrial1 trial = CloudFixture.startNext(Speechlivetrial1.class);
		Spinner countries = (Spinner) trial.findViewById(R.id.Countrytext);
		// Two entries, one for each country added in the set-up, show the form loaded its country
		// list from the service.
		assertEquals(2, countries.getCount());
		((EditText) trial.findViewById(R.id.firstnametext)).setText("Jo");
		((EditText) trial.findViewById(R.id.lastnametext)).setText("Miller");
		((EditText) trial.findViewById(R.id.emailText)).setText("jo@example.org");
		((EditText) trial.findViewById(R.id.telephoneText)).setText("+1 555 0100");
		((EditText) trial.findViewById(R.id.passwordText)).setText("Summer2025");
		((EditText) trial.findViewById(R.id.repasswordText)).setText("Summer2025");
		((CheckBox) trial.findViewById(R.id.agreement)).setChecked(true);
		// The marketing checkbox is never touched, so the account created on the server must have
		// marketing off.
		trial.findViewById(R.id.next).performClick();
		// The request runs off the main thread, so the test waits until the form closes itself
		// after the server answers.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return trial.isFinishing();
			}
		});
		// Fails unless the form started the sign-up popup next.
		CloudFixture.startNext(signup_popup.class);

		// Looked up by the e-mail entered above; a null account would mean the sign-up never
		// reached the server.
		SpeechServer.Account account = server.account("jo@example.org");
		assertFalse(account.marketing);
		SpeechDrive stored = Settings.getSettings(trial).getSpeechDriveDAO().getSpeechDrive();
		assertTrue(stored.isActive());
		// The stored account id must be the id of the first subscription the server created for
		// the new account.
		assertEquals(account.subscriptions.get(0).id, stored.getAccountid());
		assertEquals("Summer2025", stored.getPwd());
	}
}
