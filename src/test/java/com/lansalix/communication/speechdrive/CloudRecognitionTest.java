/*
 * Checks that sending a dictation to the speech recognition service carries the language the user
 * picked. The subscription turns recognition on and lists preferred and supported language codes,
 * and after login the account must report the preferred list in order. A recording is sent from
 * its row menu through the option flagged for recognition, German is chosen in the language
 * dialog, and the test waits until the stored dictation reaches SENT_SD. The server's copy must
 * then be pending recognition, and its decoded info blob must name the chosen code.
 */
package com.lansalix.communication.speechdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.RecordingsActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.SendOptionItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standins.SpeechServer;

@RunWith(AppTestRunner.class)
public class CloudRecognitionTest {
	@Rule
	public final CloudFixture.Service service = new CloudFixture.Service();

	@Test
	public void speechRecognitionSendCarriesTheChosenLanguage() throws Exception {
		SpeechServer server = service.server;
		SpeechServer.Subscription sub = server.addAccount("lou@example.org", "pass-word8", "Office");
		sub.speechRecognition = true;
		// Two preferred codes against three supported ones: the account must keep only the
		// preferred two, in this order.
		sub.preferredLanguages = Arrays.asList("eng-USA", "deu-DEU");
		sub.supportedLanguages = Arrays.asList("eng-USA", "deu-DEU", "fra-FRA");
		PhilipsTabHost tabs = CloudFixture.start();
		SpeechDrive account = CloudFixture.login(tabs, server, "lou@example.org", "pass-word8");
		assertTrue(account.getNdevEnabledOnAccount());
		assertEquals(Arrays.asList("eng-USA", "deu-DEU"), account.getNdevPreferredNdevLanguageCodes());

		final Dictation recorded = CloudFixture.record(tabs, 1000);
		RecordingsActivity list = CloudFixture.recordings(tabs, recorded);
		CloudFixture.rowMenu(list, CloudFixture.row(list, recorded), R.string.Send);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.senddialog_list);
		// The loop keeps the last option whose getNdevService is true; the test relies on there
		// being at least one.
		int recognition = -1;
		for (int i = 0; i < choices.getAdapter().getCount(); i++) {
			if (((SendOptionItem) choices.getAdapter().getItem(i)).getNdevService()) {
				recognition = i;
			}
		}
		choices.performItemClick(choices.getAdapter().getView(recognition, null, choices), recognition, recognition);
		// Idling the main looper runs the work the click posted, so the language dialog is the
		// latest dialog when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// the language dialog: the user picks German and confirms
		Dialog languages = ShadowDialog.getLatestDialog();
		Spinner spinner = (Spinner) languages.findViewById(R.id.selectlanguage);
		// Position 1 of the spinner must be German; choosing it is what the final assertion
		// expects to see as deu-DEU.
		assertEquals(list.getString(R.string.kGerman), spinner.getAdapter().getItem(1));
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		languages.findViewById(R.id.button1).performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return CloudFixture.stored(recorded).getStatus() == Dictation.Status.SENT_SD;
			}
		});

		SpeechServer.Dictation held = server.dictation(CloudFixture.stored(recorded).speechDriveId);
		assertEquals(Dictation.DownloadedStatus.RECOGNITIONSERVICE_PENDING, Dictation.DownloadedStatus.fromCode(held.state));
		// plainBlob is given the server and the account's session info and yields the blob's plain
		// bytes, read here as UTF-8 XML.
		String info = new String(CloudFixture.plainBlob(server, held.infoBlob, account.SessionInfo), "UTF-8");
		// All whitespace is removed first, so the check holds however the info XML is indented or
		// wrapped.
		assertTrue(info, info.replaceAll("\\s", "").contains(
				"<PropertyIdentifier>SELiveSpeechRecLanguageCode6Char</PropertyIdentifier><PropertyValue>deu-DEU</PropertyValue>"));
	}
}
