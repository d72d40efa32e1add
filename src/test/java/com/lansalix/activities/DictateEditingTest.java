/*
 * Records tone parts of known length and level into the Dictate tab's dictation, then edits them
 * in several ways. The edits use the record dialog's insert and overwrite buttons, the stored edit
 * mode, the partial delete screen and the index button. Each test checks the result in the audio
 * file itself (WAV length from the file size, sample peaks in chosen stretches, or DS2 frame
 * bytes) and in the database row through DictateJobs.stored. Every part has its own level, so a
 * peak below or above a threshold shows whose audio lies at a position.
 */
package com.lansalix.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.media.audio.simple.PCMDS2File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class DictateEditingTest {
	@Test
	public void insertAndOverwriteAtTheCursorThroughTheRecordDialog() throws Exception {
		DictationActivity dictate = DictateJobs.start();
		DictateJobs.microphone(5, 4000);
		DictateJobs.record(dictate, 0);
		File file = dictate.dictation.getFile();
		int first = DictateJobs.partMsec(5);

		// Tapping the waveform at half its width moves the player there, and that position is the
		// insert point. It must lie at least 100 ms inside the first part so that the 30 ms peak
		// windows below stay within one part.
		int cursor = DictateJobs.seek(0.5f);
		assertTrue(cursor > 100 && cursor < first - 100);
		DictateJobs.microphone(3, 12000);
		DictateJobs.record(dictate, R.id.record_insert);
		int inserted = DictateJobs.partMsec(3);
		// Insert grows the file by the whole new part: with 5 and 3 reads that is 1064 + 564 =
		// 1628 ms, in the WAV size and in the stored length alike.
		assertEquals(first + inserted, DictateJobs.wavMsec(file));
		assertEquals(first + inserted, DictateJobs.stored(dictate).getDictTime());
		// The old level-4000 tone is before the cursor (peak under 4100) and the level-12000 part
		// just after it (over 11000). The old tone returns after cursor + inserted; the 10 ms
		// margins keep each window off the seams.
		assertTrue(DictateJobs.peak(file, cursor - 40, cursor - 10) < 4100);
		assertTrue(DictateJobs.peak(file, cursor + 10, cursor + 40) > 11000);
		assertTrue(DictateJobs.peak(file, cursor + inserted + 10, cursor + inserted + 40) < 4100);

		// From the start, a two-read part at level 1000 is overwritten, which must leave the
		// length at 1628 ms.
		DictateJobs.seek(0f);
		DictateJobs.microphone(2, 1000);
		DictateJobs.record(dictate, R.id.record_overwrite);
		assertEquals(first + inserted, DictateJobs.wavMsec(file));
		assertEquals(first + inserted, DictateJobs.stored(dictate).getDictTime());
		// Up to partMsec(2) = 314 ms there is only the quiet part, and from there up to the old
		// cursor the untouched level-4000 tone still stands.
		assertTrue(DictateJobs.peak(file, 0, DictateJobs.partMsec(2) - 10) < 1100);
		assertTrue(DictateJobs.peak(file, DictateJobs.partMsec(2) + 10, cursor - 10) > 3900);
	}

	@Test
	public void ds2OverwriteStoppedBeforeTheEndKeepsTheOldFramesAfterIt() throws Exception {
		// start(1) chooses DS2, so this file is compared frame by frame rather than by WAV length
		// and peaks.
		DictationActivity dictate = DictateJobs.start(1);
		DictateJobs.microphone(4, 4000);
		DictateJobs.record(dictate, 0);
		File file = dictate.dictation.getFile();
		int length = dictate.dictation.getDictTime();
		byte[] old = ds2Frames(file);
		byte[] oldHeaders = ds2Headers(file);

		// frames of 56 bytes, 16 ms each; the overwrite ends in the last block, before the end
		int from = DictateJobs.seek(0.88f) / 16;
		// A one-read overwrite lasts partMsec(1) = 64 ms, that is four 16 ms frames, at level 0;
		// the frames from index from to index to are expected to come out as zero bytes.
		int to = from + DictateJobs.partMsec(1) / 16;
		// to * 56 > old.length - 506 puts the end inside the last block's 506 bytes of frame data,
		// and to < length / 16 keeps it before the last frame, so old frames remain after it to be
		// checked.
		assertTrue(to * 56 > old.length - 506 && to < length / 16);
		DictateJobs.microphone(1, 0);
		DictateJobs.record(dictate, R.id.record_overwrite);
		byte[] now = ds2Frames(file);
		// Frame data, block headers and stored length all stay as they were, because overwriting
		// replaces bytes in place.
		assertEquals(old.length, now.length);
		assertArrayEquals(oldHeaders, ds2Headers(file));
		assertEquals(length, DictateJobs.stored(dictate).getDictTime());
		// Three ranges are checked: the old frames from to up to the end of the audio are
		// unchanged, the overwritten frames are zero, and everything before from is unchanged.
		assertArrayEquals(Arrays.copyOfRange(old, to * 56, length / 16 * 56), Arrays.copyOfRange(now, to * 56, length / 16 * 56));
		assertArrayEquals(new byte[(to - from) * 56], Arrays.copyOfRange(now, from * 56, to * 56));
		assertArrayEquals(Arrays.copyOf(old, from * 56), Arrays.copyOf(now, from * 56));
	}

	/** The 6-byte headers of a DS2 file's 512-byte blocks. */
	private static byte[] ds2Headers(File file) throws IOException {
		byte[] ds2 = Files.readAllBytes(file.toPath());
		ByteArrayOutputStream headers = new ByteArrayOutputStream();
		// Blocks start after PCMDS2File.HEADER_SIZE bytes of file header, and each yields its
		// first 6 bytes, so a file of N blocks gives 6 * N header bytes.
		for (int block = PCMDS2File.HEADER_SIZE; block < ds2.length; block += 512) {
			headers.write(ds2, block, 6);
		}
		return headers.toByteArray();
	}

	/** The frame data of a DS2 file, its 512-byte blocks without their 6-byte headers. */
	private static byte[] ds2Frames(File file) throws IOException {
		byte[] ds2 = Files.readAllBytes(file.toPath());
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		for (int block = PCMDS2File.HEADER_SIZE; block < ds2.length; block += 512) {
			// Every block's fifth header byte must be 6 before its remaining 506 bytes are taken
			// as frame data.
			assertEquals(6, ds2[block + 4]);
			frames.write(ds2, block + 6, 506);
		}
		return frames.toByteArray();
	}

	@Test
	public void insertIntoADictationWithATwoLetterTitle() throws Exception {
		DictationActivity dictate = DictateJobs.start();
		DictateJobs.microphone(5, 4000);
		DictateJobs.record(dictate, 0);
		((EditText) dictate.findViewById(R.id.lefttext)).setText("ab");
		File file = dictate.dictation.getFile();
		assertEquals("ab.wav", file.getName());

		DictateJobs.seek(0.5f);
		DictateJobs.microphone(3, 12000);
		DictateJobs.record(dictate, R.id.record_insert);
		int length = DictateJobs.partMsec(5) + DictateJobs.partMsec(3);
		assertEquals(length, DictateJobs.wavMsec(file));
		assertEquals(length, DictateJobs.stored(dictate).getDictTime());
	}

	@Test
	public void chosenEditModeIsStoredAndRecordsWithoutAsking() throws Exception {
		DictationActivity dictate = DictateJobs.start();
		DictateJobs.microphone(5, 4000);
		DictateJobs.record(dictate, 0);

		DictateScreens.assign(dictate, 3, 7); // third action button: edit mode
		DictateScreens.tap(dictate, 3);
		DictateScreens.Screen<ChooseEditModeActivity> chooser = DictateScreens.open(dictate, ChooseEditModeActivity.class);
		chooser.get().findViewById(R.id.choose_ins).performClick();
		chooser.back();
		// Tapping choose_ins stores edit mode 0. It is read with a default of -1, so a missing key
		// fails the check.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(dictate).getInt("editmode", -1));

		DictateJobs.seek(0.5f);
		DictateJobs.record(dictate, 0); // no record dialog: the new part is inserted
		// Inserted at half the width gives 1064 + 1064 = 2128 ms. The microphone set before still
		// gives five reads, because record clears only the read counters.
		assertEquals(2 * DictateJobs.partMsec(5), DictateJobs.wavMsec(dictate.dictation.getFile()));
		assertEquals(2 * DictateJobs.partMsec(5), DictateJobs.stored(dictate).getDictTime());

		dictate.findViewById(R.id.toggleEditmodeButton).performClick(); // the edit mode button's chooser
		DictateScreens.Screen<ChooseEditModeActivity_Air> air = DictateScreens.open(dictate, ChooseEditModeActivity_Air.class);
		air.get().findViewById(R.id.choose_owr).performClick();
		air.back();
		// The edit mode button's own chooser stores mode 1 through choose_owr, and the next
		// recording overwrites.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(dictate).getInt("editmode", -1));
		DictateJobs.seek(0.5f);
		DictateJobs.record(dictate, 0); // overwritten: the length stays
		assertEquals(2 * DictateJobs.partMsec(5), DictateJobs.wavMsec(dictate.dictation.getFile()));
	}

	@Test
	public void deletePartialCutsTheMarkedPart() throws Exception {
		DictationActivity dictate = DictateJobs.start();
		DictateJobs.microphone(9, 4000);
		DictateJobs.record(dictate, 0);
		int length = DictateJobs.partMsec(9);

		dictate.findViewById(R.id.DeletePartialbutton).performClick();
		DictateScreens.Screen<DeletePartialActivity> cut = DictateScreens.open(dictate, DeletePartialActivity.class);
		View waveform = ((ViewGroup) cut.get().findViewById(R.id.deletevisualizerview)).getChildAt(0);
		// Start and end are set on the delete screen's own waveform, the first child of
		// deletevisualizerview, at a quarter and three quarters of its width.
		int start = DictateJobs.seek(waveform, 0.25f);
		cut.get().findViewById(R.id.deletestart).performClick();
		int end = DictateJobs.seek(waveform, 0.75f);
		cut.get().findViewById(R.id.deleteend).performClick();
		assertTrue(start > 0 && end > start && end < length);
		cut.get().findViewById(R.id.doDeletpartial).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick(); // yes, cut
		// The looper runs for one second so the cut completes before the screen is left.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		cut.back();

		// The cut removes exactly end - start ms from the 9-read part of 8 * 250 + 64 = 2064 ms;
		// file, shown and stored lengths must all agree.
		assertEquals(length - (end - start), DictateJobs.wavMsec(dictate.dictation.getFile()));
		assertEquals(length - (end - start), dictate.dictation.getDictTime());
		assertEquals(length - (end - start), DictateJobs.stored(dictate).getDictTime());
	}

	@Test
	public void indexButtonSetsAndRemovesAMarkerAtTheCursor() throws Exception {
		DictationActivity dictate = DictateJobs.start();
		DictateJobs.microphone(9, 4000);
		DictateJobs.record(dictate, 0);

		int cursor = DictateJobs.seek(0.5f);
		dictate.findViewById(R.id.setIndexButton).performClick();
		// The marker is the cursor rounded down to a 16 ms step, so a cursor of 1037 ms gives
		// 1024.
		assertEquals(cursor / 16 * 16, DictateJobs.stored(dictate).getIndexMarker()[0]);

		dictate.findViewById(R.id.setIndexButton).performClick(); // near the marker: asked before it goes
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Once the marker is removed, the first marker slot reads 0.
		assertEquals(0, DictateJobs.stored(dictate).getIndexMarker()[0]);
	}

	@Test
	public void indexButtonKeepsThirtyTwoMarkersWhenAThirtyThirdIsSet() throws Exception {
		DictationActivity dictate = DictateJobs.start();
		DictateJobs.microphone(161, 4000); // 40 s: 33 marks 1.2 s apart
		DictateJobs.record(dictate, 0);

		// The marks fall at 1/34 to 33/34 of the width. The gap check below shows the 33rd tap was
		// not near the 32nd, so it was a new marker and not a removal.
		int[] cursors = new int[33];
		for (int i = 0; i < 33; i++) {
			cursors[i] = DictateJobs.seek((i + 1) / 34f);
			dictate.findViewById(R.id.setIndexButton).performClick();
		}
		assertTrue(cursors[32] - cursors[31] > 1000);
		int[] markers = DictateJobs.stored(dictate).getIndexMarker();
		// Only 32 markers are kept, and they are the first 32 in tap order, so the 33rd is the one
		// left out.
		assertEquals(32, markers.length);
		for (int i = 0; i < 32; i++) {
			assertEquals(cursors[i] / 16 * 16, markers[i]);
		}
	}
}
