package com.lansalix.media.audio.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lansalix.AppProcess;
import com.lansalix.AppTestRunner;
import com.lansalix.beans.Dictation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/** DS2 files as the recorder writes them (PCMDS2File over the codec stand-in) and as the waveform reader reads them. */
@RunWith(AppTestRunner.class)
public class DS2FileTest {
	private static final int TONE_MS = 400;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void end() {
		AppProcess.clear(); // the app's process ends with the test
	}

	@Test
	public void ds2RecordingIsWholeBlocksOfFramesThatTheWaveformReaderDecodes() throws Exception {
		SimpleMediaService service = Recording.service(app, new Recording.Microphone(TONE_MS));
		Dictation dictation = Recording.newDictation(app, 1);
		Recording.record(app, service, dictation, 800);

		File ds2 = dictation.getFile();
		assertEquals(0, (ds2.length() - PCMDS2File.HEADER_SIZE) % 512);
		RandomAccessFile in = new RandomAccessFile(ds2, "r");
		for (long block = PCMDS2File.HEADER_SIZE; block < ds2.length(); block += 512) {
			in.seek(block + 4);
			assertEquals("block at " + block, 6, in.read());
		}
		in.close();
		// 56-byte frames of 16 ms each
		int recorded = dictation.getDictTime();
		assertTrue("recorded " + recorded + " ms", recorded > TONE_MS + 100);
		assertEquals(0, recorded % 16);

		// the waveform measured again from the file, as after a cut: the tone, then silence, over the whole length
		dictation.setWaveform(null);
		int[] gains = CheapSoundFile.create(ds2.getPath(), 64, dictation).getFrameGains();
		int loud = 0;
		while (loud < gains.length && gains[loud] > 4000) {
			loud++;
		}
		assertEquals(TONE_MS * 64 / recorded, loud, 2);
		for (int i = loud + 2; i < gains.length; i++) {
			assertTrue("frame " + i + ": " + gains[i], gains[i] < 500);
		}
	}
}
