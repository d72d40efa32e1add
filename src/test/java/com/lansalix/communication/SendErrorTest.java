package com.lansalix.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.DictateJobs;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.Dictation;
import com.lansalix.data.Dictations;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standins.UploadServer;

/**
 * A send that fails ends in the app's own error state: the dictation back in the send queue (SENT_QUEUE,
 * for the automatic retry), the error toast, and the reason in the dictation's notification.
 */
@RunWith(AppTestRunner.class)
public class SendErrorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private UploadServer server;
	private SambaShare share;

	@After
	public void stop() {
		SendFixture.end();
		if (server != null) {
			server.stop();
		}
		if (share != null) {
			share.stop();
		}
	}

	/** Waits for the error toast; returns the text of the dictation's notification. */
	private static String failed(final Dictation dictation) throws Exception {
		// Polls the app until the newest toast is the single-dictation send error, so the status
		// and notification below are read only after the failure was reported.
		final String error = Host.app().getString(R.string.backgroundsendingsendingerrorsingle);
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return error.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Re-read from the store by id, because the status written by the failed send is held
		// there and not in the test's own object.
		assertEquals(Dictation.Status.SENT_QUEUE,
				Dictations.getInstance(Host.app()).getDictation(dictation.getId()).getStatus());
		// The notification is filed under the dictation's id; String.valueOf turns a missing text
		// into "null", so the callers' startsWith check fails with that text rather than a
		// NullPointerException.
		Notification n = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(dictation.getId());
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/**
	 * Tapping "new" after about 1000 ms of recording closes the dictation, so it is the one row
	 * sendFromRecordings expects; the recorded object is returned for its id.
	 */
	private static Dictation recordAndSend(PhilipsTabHost tabs) throws Exception {
		Dictation recorded = DictateJobs.record(tabs, 1000);
		DictateJobs.newDictation(tabs);
		SendFixture.sendFromRecordings(tabs);
		return recorded;
	}

	@Test
	public void mobileServerRefusingThePasswordReportsTheServersAnswer() throws Exception {
		server = new UploadServer(0, tmp.newFolder("server"));
		server.addAccount("anna", "s3cret");
		server.start();
		PhilipsTabHost tabs = SendFixture.start();
		// The saved password differs from the account's, so the server must refuse the upload.
		SendFixture.addMobileServer(tabs, server.getBaseUrl() + "/upload", "anna", "wrong");

		String message = failed(recordAndSend(tabs));
		assertTrue(message, message.startsWith(Host.app().getString(R.string.send_http_error_code1)));
		// The account folder may never have been created; a missing folder and an empty one both
		// count as nothing received.
		assertEquals(0, server.userDir("anna").exists() ? server.userDir("anna").list().length : 0);
	}

	@Test
	public void unreachableMobileServerReportsAConnectionError() throws Exception {
		server = new UploadServer(0, tmp.newFolder("server"));
		server.start();
		String url = server.getBaseUrl() + "/upload";
		// Stopped before use, so the saved URL names a port that no longer answers; the field is
		// cleared so stop() does not stop it twice.
		server.stop();
		server = null;
		PhilipsTabHost tabs = SendFixture.start();
		SendFixture.addMobileServer(tabs, url, "anna", "s3cret");

		String message = failed(recordAndSend(tabs));
		assertTrue(message, message.startsWith(Host.app().getString(R.string.send_http_connection_error)));
	}

	@Test
	public void networkShareRefusingThePasswordReportsAConnectionError() throws Exception {
		share = SambaShare.start(tmp.newFolder("smb"), "clerk", "Pa55word");
		PhilipsTabHost tabs = SendFixture.start();
		SendFixture.setUpShare(tabs, share.url() + "/inbox", "WORKGROUP", "clerk", "wrong");

		// Unlike recordAndSend, this send has to answer the send options dialog with the network
		// share row before the failure can be awaited.
		Dictation recorded = DictateJobs.record(tabs, 1000);
		DictateJobs.newDictation(tabs);
		SendFixture.sendFromRecordings(tabs);
		SendFixture.chooseOption(Host.app().getString(R.string.networkshare));
		String message = failed(recorded);
		assertTrue(message, message.startsWith(Host.app().getString(R.string.send_http_connection_error)));
		// As with the mobile server, a missing inbox folder counts as zero files.
		assertEquals(0, new File(share.folder(), "inbox").exists() ? new File(share.folder(), "inbox").list().length : 0);
	}
}
