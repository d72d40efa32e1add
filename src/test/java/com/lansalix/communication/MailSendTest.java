/*
 * Checks sending by e-mail from the dictate tab. The app starts Android's chooser, which wraps an
 * ACTION_SEND_MULTIPLE intent. That intent's recipient, subject, text and single attachment are
 * compared with the saved template, or, when there is none, with the default subject and a text
 * naming the file and its date. The attachment is read back through the content resolver and must
 * equal the recording. The stored dictation must then be marked sent and carry a send timestamp.
 */
package com.lansalix.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.DictateJobs;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.settings.Emailtemplate;
import com.lansalix.beans.Dictation;
import com.lansalix.data.Dictations;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class MailSendTest {
	@After
	public void stop() {
		SendFixture.end();
	}

	/** The mail the app hands to Android's chooser. */
	private static Intent mail() throws Exception {
		// An array, so the anonymous Callable can hand the intent out.
		final Intent[] chooser = new Intent[1];
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each poll sees a
				// started activity only once.
				chooser[0] = shadowOf(Host.app()).getNextStartedActivity();
				return chooser[0] != null;
			}
		});
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		// The mail itself is the intent the chooser carries in EXTRA_INTENT.
		return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void dictateTabSendsDictationByEmailWithTheTemplate() throws Exception {
		PhilipsTabHost tabs = SendFixture.start();
		ActivityController<Emailtemplate> template = SendFixture.openSetting(tabs, "pref_emailtemplate", Emailtemplate.class);
		template.get().predefineEmail.setText("typist@example.org");
		template.get().predefineSubject.setText("Letters of the day");
		template.get().predefineBody.setText("Please type.");
		// Saves the template before closing it, so the send below reads the stored values.
		template.get().save.performClick();
		template.pause().stop().destroy();
		Dictation recorded = DictateJobs.record(tabs, 1500);

		SendFixture.sendFromDictate(tabs);
		Intent mail = mail();

		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals(Arrays.asList("typist@example.org"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("Letters of the day", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Please type.", mail.getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, attachments.size());
		InputStream in = Host.app().getContentResolver().openInputStream(attachments.get(0));
		assertNotNull(in);
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Stops at -1 at end of stream, and also on a read of 0.
		for (int n; (n = in.read(buf)) > 0; ) {
			read.write(buf, 0, n);
		}
		in.close();
		assertArrayEquals(SendFixture.bytes(recorded.getFile()), read.toByteArray());

		Dictation stored = Dictations.getInstance(Host.app()).getDictation(recorded.getId());
		assertTrue(stored.getAlreadySentStatus());
		// A positive timestamp shows that the send time was stored.
		assertTrue(stored.getSenttimestamp() > 0);
	}

	@Test
	public void withoutTemplateTheMailTellsTheDictationsNameAndDate() throws Exception {
		PhilipsTabHost tabs = SendFixture.start();
		Dictation recorded = DictateJobs.record(tabs, 1000);

		SendFixture.sendFromDictate(tabs);
		Intent mail = mail();

		assertEquals(Host.app().getString(R.string.send_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(recorded.getFile().getName()));
		// The date must appear in the dd.MM.yyyy HH:mm pattern.
		assertTrue(text, text.contains(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(recorded.getTimestamp())));
		assertFalse(text, text.contains("%"));
	}
}
