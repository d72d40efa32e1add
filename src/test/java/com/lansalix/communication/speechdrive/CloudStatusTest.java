/*
 * Follows a sent dictation's status from the server back into the recordings list and then
 * downloads its attachment. After sending, the test changes the server's state for the dictation,
 * attaches a text file and taps the status icon, then waits until the row shows transcription
 * finished with an attachment. Opening the document from the row menu asks for confirmation;
 * accepting it must save the attachment in the dictation directory with the same bytes and start a
 * view intent typed text/plain.
 */
package com.lansalix.communication.speechdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.RecordingsActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.media.FileHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standins.SpeechServer;

@RunWith(AppTestRunner.class)
public class CloudStatusTest {
	@Rule
	public final CloudFixture.Service service = new CloudFixture.Service();

	@Test
	public void statusFollowsTheServerAndTheAttachmentDownloadsDecrypted() throws Exception {
		SpeechServer server = service.server;
		server.addAccount("cara@example.org", "pass-word2", "Surgery");
		PhilipsTabHost tabs = CloudFixture.start();
		CloudFixture.login(tabs, server, "cara@example.org", "pass-word2");
		Dictation recorded = CloudFixture.record(tabs, 1000);
		final RecordingsActivity list = CloudFixture.recordings(tabs, recorded);
		final Dictation sent = CloudFixture.send(list, recorded);
		String id = sent.speechDriveId;

		// the typist finishes the transcription and attaches the letter
		server.setDictationState(id, 5);
		byte[] letter = "Dear colleague,\nthe findings are normal.\n".getBytes("UTF-8");
		server.attach(id, "letter.txt", letter);
		// The status icon starts the sync; each poll fetches the row from the adapter again so the
		// latest item is checked.
		list.findViewById(R.id.SpeechDriveStatusIcon).performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dictation row = (Dictation) list.getListAdapter().getItem(CloudFixture.row(list, sent));
				return row.getSpeechDriveDownloadedStatus() == Dictation.DownloadedStatus.TRANSCRIPTION_FINISHED
						&& row.hasAttachment();
			}
		});
		// After the sync the status text must be the app's success string.
		assertEquals(list.getString(R.string.SpeechDriveStatus_SyncingSuccesful),
				((TextView) list.findViewById(R.id.SpeechDriverStatusText)).getText().toString());

		// The returned menu text serves as the failure message, showing what the menu did offer if
		// the entry is missing.
		String menu = CloudFixture.rowMenu(list, CloudFixture.row(list, recorded), R.string.kopendocument);
		assertTrue(menu, menu.contains(list.getString(R.string.kopendocument)));
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The confirmation is recognised by the attachment name in its message;
				// String.valueOf turns a null message into "null" rather than throwing.
				return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains("letter.txt");
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final File downloaded = new File(FileHelper.getDictationDirectory(list), "letter.txt");
		// The file is read only after the view intent starts, by which time the download is
		// expected to be written.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				Intent view = shadowOf(Host.app()).peekNextStartedActivity();
				return view != null && Intent.ACTION_VIEW.equals(view.getAction());
			}
		});
		assertArrayEquals(letter, Files.readAllBytes(downloaded.toPath()));
		// getNextStartedActivity takes the intent that peekNextStartedActivity only looked at, and
		// its type must be text/plain for a .txt file.
		assertEquals("text/plain", shadowOf(Host.app()).getNextStartedActivity().getType());
	}
}
