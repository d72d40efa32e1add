package com.lansalix.communication.speechdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.ActiveDirectorySsoActivity;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.settings.EnterpriseLoginActivity;
import com.lansalix.activities.settings.EnterpriseMobileServiceActivity;
import com.lansalix.activities.settings.SettingsUi;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.xmltools.Cryptor;
import com.lansalix.data.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

import standins.SettingsServer;
import standins.SpeechServer;

@RunWith(AppTestRunner.class)
public class ActiveDirectorySsoTest {
	@Rule
	public final CloudFixture.Service service = new CloudFixture.Service();

	@Test
	public void behindTheAppProxyTheLoginSignsInToActiveDirectoryAndTheServerChecksItsToken() throws Exception {
		SpeechServer server = service.server;
		server.addAccount("gus@hospital.example", "pass-word6", "Hospital");
		// At first the server knows only a token that is not this user's; the app's own token is
		// added after the sign-in has stored it.
		server.addToken("token-of-another-user");
		PhilipsTabHost tabs = CloudFixture.start();
		// the settings file names the directory; the device holds the user's work account
		SettingsServer settings = new SettingsServer(0, service.newFolder());
		settings.start();
		// Encrypted with the app's own Cryptor.encryptWithHeader, in the configuration form the
		// app reads.
		settings.setSettingsFile(Cryptor.encryptWithHeader("<Configuration Type=\"AndroidPDR\" Direction=\"in\" FileVersion=\"2\">"
				+ "<Setting ID=\"ActiveDirectorySsoAuthorityUrl\" Value=\"https://login.example/tenant\"/>"
				+ "<Setting ID=\"ActiveDirectorySsoClientId\" Value=\"client-1\"/>"
				+ "<Setting ID=\"ActiveDirectorySsoResource\" Value=\"https://ems.hospital.example\"/></Configuration>"));
		// The success text shows the file was fetched; the server is not needed after this and is
		// stopped.
		assertEquals(Host.app().getString(R.string.ConnectionSuccessful),
				SettingsUi.testConnection(tabs, settings.getBaseUrl(), null, null));
		settings.stop();
		tabs.getTabHost().setCurrentTab(0); // the new settings are applied on the next tab change
		// Work account under the user's e-mail, with no password or extras; the sign-in takes the
		// user id from it.
		AccountManager.get(Host.app()).addAccountExplicitly(new Account("gus@hospital.example", "com.example.work"), null, null);

		EnterpriseMobileServiceActivity ems = CloudFixture.openFromSettings(tabs, "pref_enterprisemobileservice",
				EnterpriseMobileServiceActivity.class);
		CloudFixture.setServerUrl(ems.findViewById(R.id.speech_drive_services_title), server.getBaseUrl());
		// Both screens are started for a result, as Android would: the service screen starts the
		// login, and the login starts the sign-on.
		final EnterpriseLoginActivity login = CloudFixture.startForResult(ems, EnterpriseLoginActivity.class);
		final ActiveDirectorySsoActivity sso = CloudFixture.startForResult(login, ActiveDirectorySsoActivity.class);
		// the user lets the sign-in use the device's accounts
		sso.onRequestPermissionsResult(ActiveDirectorySsoActivity.GET_ACCOUNTS_PERMISSION_REQUEST_CODE,
				new String[] {Manifest.permission.GET_ACCOUNTS}, new int[] {PackageManager.PERMISSION_GRANTED});
		// The sign-on finishes in the background once the permission result arrives.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return sso.isFinishing();
			}
		});
		// The login screen only learns the sign-on outcome from this handed-back result.
		CloudFixture.returnResult(login, sso);
		GlobalSettings signedIn = Settings.getSettings(login).getGlobalSettingsDAO().getGlobalSettings();
		assertEquals("gus@hospital.example", signedIn.getAdUserId());
		// Only now does the server accept the token the app stored.
		server.addToken(signedIn.getAdToken());

		((EditText) login.findViewById(R.id.email)).setText("gus@hospital.example");
		((EditText) login.findViewById(R.id.password)).setText("pass-word6");
		login.findViewById(R.id.sign_in_button).performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// The login reports success to the service screen, and the enterprise service is stored as
		// active.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(Settings.getSettings(login).getEnterpriseMobileServiceDAO().getEnterpriseMobileService().isActive());
	}
}
