/*
 * Runs the cloud login screen end to end against a local speech server: a wrong password must show
 * the app's own fault text, then the right password must bring up a subscription choice, and the
 * chosen subscription must be saved. Each step clicks a real view and then polls with
 * Host.runUntil until the screen reaches the next state, since the click does not finish the login
 * before it returns. Once the login activity is finishing, the account record is read back from
 * the app's settings and checked field by field.
 */
package com.lansalix.communication.speechdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.settings.SpeechDriveActivity;
import com.lansalix.activities.settings.SpeechliveActivity;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.data.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import standins.SpeechServer;

@RunWith(AppTestRunner.class)
public class CloudLoginTest {
	@Rule
	public final CloudFixture.Service service = new CloudFixture.Service();

	@Test
	public void wrongPasswordShowsTheAppsErrorThenLoginStoresTheChosenSubscription() throws Exception {
		SpeechServer server = service.server;
		// The password holds '&', '<' and '>', so it must reach the server intact; the mistyped
		// password entered first differs from it in a single character.
		server.addAccount("ann@example.org", "s3cret&<pw>", "Clinic North");
		// A second subscription on the same account makes the server offer a choice, listed after
		// the one made by addAccount, as the array asserted below expects.
		SpeechServer.Subscription south = server.addSubscription("ann@example.org", "Clinic South");
		PhilipsTabHost tabs = CloudFixture.start();

		final SpeechliveActivity login = CloudFixture.openFromSettings(tabs, "pref_speechdrive", SpeechliveActivity.class);
		// The screen is pointed at the local server's base URL; both the stored URL and the broker
		// address must later equal it.
		CloudFixture.setServerUrl(login.findViewById(R.id.registeredAccount), server.getBaseUrl());
		((EditText) login.findViewById(R.id.emailtext)).setText("ann@example.org");
		((EditText) login.findViewById(R.id.passwordtext)).setText("s3cret&<px>");
		login.findViewById(R.id.speechliveLogin).performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.findViewById(R.id.errorfield4).getVisibility() == View.VISIBLE;
			}
		});
		String error = ((TextView) login.findViewById(R.id.errortext4)).getText().toString();
		// startsWith rather than equals lets the shown text carry more after the fault message,
		// and the full text becomes the failure message.
		assertTrue(error, error.startsWith(login.getString(R.string.UserDoesNotExistOrPasswordIsInvalidFault)));

		((EditText) login.findViewById(R.id.passwordtext)).setText("s3cret&<pw>");
		login.findViewById(R.id.speechliveLogin).performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Waiting for a dialog with items, not just any showing dialog, picks out the
				// list-style subscription choice.
				return d != null && d.isShowing() && shadowOf(d).getItems() != null;
			}
		});
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] {"Clinic North", "Clinic South"}, shadowOf(choice).getItems());
		// Index 1 is "Clinic South", so the stored account must be that subscription and not the
		// one made by addAccount.
		shadowOf(choice).clickOnItem(1);
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		// The finished login is expected to lead on to SpeechDriveActivity, and startNext is asked
		// for that class.
		CloudFixture.startNext(SpeechDriveActivity.class);

		SpeechDrive stored = Settings.getSettings(login).getSpeechDriveDAO().getSpeechDrive();
		assertTrue(stored.isActive());
		assertEquals("Clinic South", stored.getAccount());
		// The id and session info must match those the server gave the chosen subscription.
		assertEquals(south.id, stored.getAccountid());
		assertEquals(south.sessionInfo, stored.SessionInfo);
		assertEquals(server.getBaseUrl(), stored.getUrl());
		assertEquals(server.getBaseUrl(), stored.getBrokerAddress());
	}
}
