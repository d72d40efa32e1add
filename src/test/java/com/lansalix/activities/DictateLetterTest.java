/*
 * Checks the Dictate tab's letter buttons after a recorded tone part: end of letter, priority, new
 * dictation and the title field. Results are read back from several places: the database through
 * DictateJobs.stored or Dictations, the activities Robolectric records as started, and the audio
 * file's bytes, name and size.
 */
package com.lansalix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.data.Dictations;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class DictateLetterTest {
	@Test
	public void endOfLetterIsStoredAndSentAfterwards() throws Exception {
		DictationActivity dictate = DictateJobs.start();
		DictateJobs.microphone(5, 4000);
		DictateJobs.record(dictate, 0);
		Dictation letter = dictate.dictation;

		dictate.findViewById(R.id.dictation_endofletter).performClick(); // send after EOL is on by default
		// Sending starts an activity, so waiting for one means the end-of-letter handling has gone
		// far enough to check.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(Host.app()).peekNextStartedActivity() != null;
			}
		});
		assertTrue(Dictations.getInstance(dictate).getDictation(letter.getId()).getfileEOL());
		// The started intent carries the mail intent in EXTRA_INTENT, and the mail's extras must
		// name the dictation's file.
		Intent mail = shadowOf(Host.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(mail);
		assertTrue(String.valueOf(mail.getExtras()).contains(letter.getFile().getName()));
		assertNotEquals(letter.getId(), dictate.dictation.getId()); // a new dictation follows
	}

	@Test
	public void priorityButtonStoresThePriority() throws Exception {
		final DictationActivity dictate = DictateJobs.start(1); // DS2
		DictateJobs.microphone(3, 4000);
		DictateJobs.record(dictate, 0);

		dictate.findViewById(R.id.dictation_priority).performClick();
		// The button shows as selected once the priority is applied; only then are the stored flag
		// and the file byte checked.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dictate.findViewById(R.id.dictation_priority).isSelected();
			}
		});
		assertTrue(DictateJobs.stored(dictate).isPriority());
		RandomAccessFile ds2 = new RandomAccessFile(dictate.dictation.getFile(), "r");
		ds2.seek(69); // the DS2 header's priority byte
		// With priority on, byte 69 of the DS2 file must hold 0x08.
		assertEquals(0x08, ds2.read());
		ds2.close();
	}

	@Test
	public void newDictationTakesTheNextRecording() throws Exception {
		DictationActivity dictate = DictateJobs.start();
		DictateJobs.microphone(3, 4000);
		DictateJobs.record(dictate, 0);
		Dictation first = dictate.dictation;

		dictate.findViewById(R.id.dictation_new_eol).performClick();
		// The new dictation has another title, shows it in the title field and has no length yet.
		assertNotEquals(first.getTitle(), dictate.dictation.getTitle());
		assertEquals(dictate.dictation.getTitle(), ((EditText) dictate.findViewById(R.id.lefttext)).getText().toString());
		assertEquals(0, dictate.dictation.getDictTime());
		DictateJobs.microphone(5, 4000);
		DictateJobs.record(dictate, 0);
		// The next recording goes into the new file (5 reads, 1064 ms), while the first file and
		// its stored row keep 564 ms.
		assertEquals(DictateJobs.partMsec(5), DictateJobs.wavMsec(dictate.dictation.getFile()));
		assertEquals(DictateJobs.partMsec(3), DictateJobs.wavMsec(first.getFile()));
		assertEquals(DictateJobs.partMsec(3), Dictations.getInstance(dictate).getDictation(first.getId()).getDictTime());
	}

	@Test
	public void titleFieldRenamesTheDictationAndItsFile() throws Exception {
		DictationActivity dictate = DictateJobs.start();
		DictateJobs.microphone(3, 4000);
		DictateJobs.record(dictate, 0);
		File before = dictate.dictation.getFile();

		((EditText) dictate.findViewById(R.id.lefttext)).setText("Ward 3/report");
		// The slash is dropped from the stored title and the file is renamed to match; the old
		// file is gone and the audio keeps its 564 ms.
		assertEquals("Ward 3report", DictateJobs.stored(dictate).getTitle());
		File after = dictate.dictation.getFile();
		assertEquals("Ward 3report.wav", after.getName());
		assertFalse(before.exists());
		assertEquals(DictateJobs.partMsec(3), DictateJobs.wavMsec(after));
	}
}
