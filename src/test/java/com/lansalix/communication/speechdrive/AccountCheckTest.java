package com.lansalix.communication.speechdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lansalix.Host;
import com.lansalix.AppTestRunner;
import com.lansalix.PhilipsDictationRecorderActivity;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.data.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import standins.SpeechServer;

@RunWith(AppTestRunner.class)
public class AccountCheckTest {
	@Rule
	public final CloudFixture.Service service = new CloudFixture.Service();

	@Test
	public void startUpKeepsTheAccountWhileOfflineAndClearsItOnceTheServiceNoLongerKnowsIt() throws Exception {
		SpeechServer server = service.server;
		server.addAccount("dan@example.org", "pass-word3", "Ward 7");
		PhilipsTabHost tabs = CloudFixture.start();
		CloudFixture.login(tabs, server, "dan@example.org", "pass-word3");
		int port = server.getPort();

		// offline: the check cannot reach the service and keeps the account
		server.stop();
		restart();
		SpeechDrive kept = Settings.getSettings(tabs).getSpeechDriveDAO().getSpeechDrive();
		assertTrue(kept.isActive());
		assertEquals("Ward 7", kept.getAccount());

		// the service is back but holds no such account any more: the check clears it
		server = service.server = new SpeechServer(port, service.newFolder());
		server.start();
		restart();
		SpeechDrive cleared = Settings.getSettings(tabs).getSpeechDriveDAO().getSpeechDrive();
		assertFalse(cleared.isActive());
		assertFalse(SpeechDrive.hasValidAccount(cleared));
		assertEquals("", cleared.getAccountid());
		assertEquals("dan@example.org", cleared.getUsername());
	}

	/** The user opens the app again from the launcher, in a new process (the start-up check runs once a process). */
	private static void restart() throws Exception {
		while (shadowOf(Host.app()).getNextStartedActivity() != null) {
		}
		ReflectionHelpers.setStaticField(PhilipsDictationRecorderActivity.class, "firstAppRun", true);
		Host.start();
	}
}
