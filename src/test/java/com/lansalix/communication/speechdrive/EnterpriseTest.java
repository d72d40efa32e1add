/*
 * Logs in to an enterprise server through the enterprise settings screen and then sends a
 * dictation there. The settings screen is pointed at the local server, its login activity is
 * started for a result, and when sign-in finishes with RESULT_OK the result is handed back so the
 * screen shows the switch on and the user name. The stored enterprise record must hold the
 * subscription id and the server as broker, and a dictation sent afterwards must land in that
 * subscription's dictations.
 */
package com.lansalix.communication.speechdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.RecordingsActivity;
import com.lansalix.activities.settings.EnterpriseLoginActivity;
import com.lansalix.activities.settings.EnterpriseMobileServiceActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.data.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

import standins.SpeechServer;

@RunWith(AppTestRunner.class)
public class EnterpriseTest {
	@Rule
	public final CloudFixture.Service service = new CloudFixture.Service();

	@Test
	public void loginAtTheEnterpriseServerAndSendADictationThere() throws Exception {
		SpeechServer server = service.server;
		SpeechServer.Subscription site = server.addAccount("fay@hospital.example", "pass-word5", "Hospital");
		PhilipsTabHost tabs = CloudFixture.start();

		EnterpriseMobileServiceActivity ems = CloudFixture.openFromSettings(tabs, "pref_enterprisemobileservice",
				EnterpriseMobileServiceActivity.class);
		CloudFixture.setServerUrl(ems.findViewById(R.id.speech_drive_services_title), server.getBaseUrl());
		// The login is started from the settings screen for a result, so that result can be handed
		// back to it after sign-in.
		final EnterpriseLoginActivity login = CloudFixture.startForResult(ems, EnterpriseLoginActivity.class);
		((EditText) login.findViewById(R.id.email)).setText("fay@hospital.example");
		((EditText) login.findViewById(R.id.password)).setText("pass-word5");
		login.findViewById(R.id.sign_in_button).performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// The result code is read before returnResult passes it to the settings screen.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		CloudFixture.returnResult(ems, login);
		assertTrue(((ToggleButton) ems.findViewById(R.id.sd_use_speechdrive_switch)).isChecked());
		assertEquals("fay@hospital.example", ((Button) ems.findViewById(R.id.speech_drive_username)).getText().toString());
		SpeechDrive stored = Settings.getSettings(ems).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
		assertEquals(site.id, stored.getAccountid());
		assertEquals(server.getBaseUrl(), stored.getEnterpriseBrokerAddress());

		Dictation recorded = CloudFixture.record(tabs, 1000);
		RecordingsActivity list = CloudFixture.recordings(tabs, recorded);
		Dictation sent = CloudFixture.send(list, recorded);
		// Reading the subscription's own dictations, not server.dictation, checks that the upload
		// went to this subscription.
		SpeechServer.Dictation held = site.dictations.get(sent.speechDriveId);
		assertEquals(recorded.getTitle() + ".wav", held.soundName);
		// plainBlob gets the enterprise record's session info, the one this login produced.
		assertTrue(CloudFixture.plainBlob(server, held.soundBlob, stored.SessionInfo).length > 1000);
	}
}
