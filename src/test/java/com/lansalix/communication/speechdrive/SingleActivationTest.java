/*
 * Checks that an activation link carrying a Base64 code of user name and subscription name opens
 * the login for that user. The first test points the cloud screen at the local server, opens the
 * link screen, and expects a login with the e-mail filled in and locked; it then signs in, hands
 * the result back and checks the switch and the stored account. The second test picks a name whose
 * code holds a '/', URL-encodes that code in the link, and checks that the e-mail still reaches
 * the login.
 */
package com.lansalix.communication.speechdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.settings.SL_PVRSingleActivation;
import com.lansalix.activities.settings.SpeechDriveLoginActivity;
import com.lansalix.activities.settings.SpeechliveActivity;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.data.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Base64;
import java.util.concurrent.Callable;

import standins.SpeechServer;

@RunWith(AppTestRunner.class)
public class SingleActivationTest {
	@Rule
	public final CloudFixture.Service service = new CloudFixture.Service();

	@Test
	public void linkWithTheUserNameOpensTheLoginForThatUserAndStoresTheAccount() throws Exception {
		SpeechServer server = service.server;
		SpeechServer.Subscription clinic = server.addAccount("kim@example.org", "pass-word7", "Clinic");
		PhilipsTabHost tabs = CloudFixture.start();
		SpeechliveActivity cloud = CloudFixture.openFromSettings(tabs, "pref_speechdrive", SpeechliveActivity.class);
		CloudFixture.setServerUrl(cloud.findViewById(R.id.registeredAccount), server.getBaseUrl());
		// The cloud screen is needed only to set the server URL, so it is closed before the link
		// is opened.
		cloud.finish();

		// The code joins user name and subscription name with a comma and is Base64-encoded with
		// the standard alphabet, which can contain '+' and '/'.
		String code = Base64.getEncoder().encodeToString("kim@example.org,Clinic".getBytes("UTF-8"));
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/user/" + code));
		// setup takes the activity through create, start and resume, with the link as its intent.
		SL_PVRSingleActivation screen = Robolectric.buildActivity(SL_PVRSingleActivation.class, link).setup().get();
		final SpeechDriveLoginActivity login = CloudFixture.startForResult(screen, SpeechDriveLoginActivity.class);
		EditText email = (EditText) login.findViewById(R.id.email);
		assertEquals("kim@example.org", email.getText().toString());
		// The e-mail comes from the link and cannot be edited, so only the password is typed.
		assertFalse(email.isEnabled());
		((EditText) login.findViewById(R.id.password)).setText("pass-word7");
		login.findViewById(R.id.sign_in_button).performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		CloudFixture.returnResult(screen, login);

		assertTrue(((ToggleButton) screen.findViewById(R.id.sd_use_speechdrive_switch)).isChecked());
		SpeechDrive stored = Settings.getSettings(screen).getSpeechDriveDAO().getSpeechDrive();
		assertEquals(clinic.id, stored.getAccountid());
		// The password typed at login is stored with the account.
		assertEquals("pass-word7", stored.getPwd());
	}

	@Test
	public void linkWhoseCodeHoldsAnEncodedSlashStillOpensTheLoginForThatUser() throws Exception {
		CloudFixture.start();
		String code = Base64.getEncoder().encodeToString("no\u00ebl@example.org,Clinic".getBytes("UTF-8"));
		// This assertion makes sure the chosen name really yields a '/' in its code, so the test
		// covers the case its name describes.
		assertTrue(code, code.contains("/"));
		// Uri.encode turns '/' into %2F, so the code stays one path segment; the e-mail can only
		// match if the screen undoes that encoding before Base64 decoding.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/user/" + Uri.encode(code)));
		SL_PVRSingleActivation screen = Robolectric.buildActivity(SL_PVRSingleActivation.class, link).setup().get();
		SpeechDriveLoginActivity login = CloudFixture.startForResult(screen, SpeechDriveLoginActivity.class);
		assertEquals("no\u00ebl@example.org", ((EditText) login.findViewById(R.id.email)).getText().toString());
	}
}
