package com.lansalix.communication.speechdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.settings.SL_PVRActivation;
import com.lansalix.activities.settings.SpeechliveActivity;
import com.lansalix.activities.settings.signup_popup;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.data.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import standins.SpeechServer;

@RunWith(AppTestRunner.class)
public class ActivationTest {
	@Rule
	public final CloudFixture.Service service = new CloudFixture.Service();

	@Test
	public void eMailLinkActivatesTheAccountWithTheChosenPasswordAndLogsIn() throws Exception {
		SpeechServer server = service.server;
		String code = null;
		// the service's link carries the code as the last path segment
		for (int i = 0; code == null || code.contains("/"); i++) {
			server.addPendingActivation("activation-" + i, "ida" + i + "@example.org", "Clinic " + i);
			code = server.activationLinkCode("activation-" + i);
		}
		String email = emailOf(code);
		PhilipsTabHost tabs = CloudFixture.start();
		// the broker address is set on the cloud login screen's hidden dialog
		SpeechliveActivity login = CloudFixture.openFromSettings(tabs, "pref_speechdrive", SpeechliveActivity.class);
		CloudFixture.setServerUrl(login.findViewById(R.id.registeredAccount), server.getBaseUrl());
		login.finish();

		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/activation/" + code));
		// Confirms the app's manifest routes this link to the activation screen before the screen
		// is built from it.
		ResolveInfo handler = Host.app().getPackageManager().resolveActivity(link, 0);
		assertEquals(SL_PVRActivation.class.getName(), handler.activityInfo.name);
		final SL_PVRActivation activation = Robolectric.buildActivity(SL_PVRActivation.class, link).setup().get();
		// The screen fills in the e-mail from the code itself, which is why the test decodes it
		// independently with emailOf.
		assertEquals(email, ((EditText) activation.findViewById(R.id.emailText)).getText().toString());
		((EditText) activation.findViewById(R.id.passwordText)).setText("Winter2024");
		((EditText) activation.findViewById(R.id.repasswordText)).setText("Winter2024");
		((CheckBox) activation.findViewById(R.id.agreement)).setChecked(true);
		activation.findViewById(R.id.next).performClick();
		// The activation runs in the background; the screen finishes once it is done, and only
		// then does the app ask for the sign-up popup.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activation.isFinishing();
			}
		});
		CloudFixture.startNext(signup_popup.class);

		SpeechServer.Account account = server.account(email);
		assertTrue(account.activated);
		SpeechDrive stored = Settings.getSettings(activation).getSpeechDriveDAO().getSpeechDrive();
		assertTrue(stored.isActive());
		// The app stores the first subscription's id as the account id.
		assertEquals(account.subscriptions.get(0).id, stored.getAccountid());
		assertEquals("Winter2024", stored.getPwd());
	}

	/**
	 * Decodes the code as Base64 to UTF-8 text and returns its second comma-separated field; fewer
	 * than two fields throws ArrayIndexOutOfBoundsException.
	 */
	private static String emailOf(String code) throws Exception {
		return new String(java.util.Base64.getDecoder().decode(code), "UTF-8").split(",")[1];
	}
}
