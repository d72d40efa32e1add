/*
 * Records through the media service the Dictate screen binds, using a microphone that keeps giving
 * a tone. One test checks a WAV file's length and header against the recorded time and then plays
 * it back to its end. The other records an encrypted DS2 file and checks that its first data block
 * decrypts to the block a plain DS2 file makes from the microphone's first buffer. The tear-down
 * resets the static encryption settings, so later tests do not record encrypted.
 */
package com.lansalix.media.audio.simple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lansalix.AppProcess;
import com.lansalix.AppTestRunner;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.media.audio.Recorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

/** Recording and playing through the media service the Dictate screen binds. */
@RunWith(AppTestRunner.class)
public class MediaServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Integer.MAX_VALUE / 16 ms of tone is 134,217,727 ms, whose sample count, times 16, still
	 * fits an int, so the microphone never falls silent during a test.
	 */
	private final Recording.Microphone microphone = new Recording.Microphone(Integer.MAX_VALUE / 16);
	private SimpleMediaService service;

	@Before
	public void start() {
		// A new service and fresh app process for every test.
		service = Recording.service(app, microphone);
	}

	@After
	public void end() {
		GlobalSettings.setUseEncryption(false);
		GlobalSettings.setEncryptionKey("");
		AppProcess.clear(); // the app's process ends with the test
	}

	@Test
	public void recordedWavPlaysBackWithTheRecordedLength() throws Exception {
		Dictation dictation = Recording.newDictation(app, 0);
		Recording.record(app, service, dictation, 1200);

		File wav = dictation.getFile();
		int recorded = dictation.getDictTime();
		assertTrue("recorded " + recorded + " ms", recorded > 500);
		// 16 kHz mono 16-bit audio takes 32 bytes per ms, so the data after the header divided by
		// 32 is the recorded length; 1000 ms would be 32,000 bytes.
		assertEquals((wav.length() - PCMWAVFile.HEADER_SIZE) / 32, recorded);
		byte[] header = new byte[PCMWAVFile.HEADER_SIZE];
		RandomAccessFile in = new RandomAccessFile(wav, "r");
		in.readFully(header);
		in.close();
		assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
		// The RIFF size at bytes 4 to 7 counts everything after its own field, that is, the file
		// length minus 8.
		assertEquals(wav.length() - 8, littleEndianInt(header, 4));
		// The data chunk size at bytes 40 to 43 must equal the audio bytes after the header.
		assertEquals(wav.length() - PCMWAVFile.HEADER_SIZE, littleEndianInt(header, 40));

		// Returns the position and the total the player reports when it stops; both must equal the
		// recorded length, so playback reached the very end.
		long[] stopped = Recording.play(service, dictation);
		assertEquals(recorded, stopped[1]);
		assertEquals(recorded, stopped[0]);
		assertFalse(service.getPlayer().isPlaying());
	}

	@Test
	public void encryptedDs2RecordingDecryptsToTheBlockAPlainFileWrites() throws Exception {
		GlobalSettings.setUseEncryption(true);
		GlobalSettings.setEncryptionKey("s3cret-Key");
		Dictation dictation = Recording.newDictation(app, 1);
		// The dictation takes its encryption setting from the global settings when it is created,
		// so those must be set first.
		assertTrue(dictation.getUseEncryption());
		Recording.record(app, service, dictation, 600);

		byte[] stored = new byte[512];
		RandomAccessFile in = new RandomAccessFile(dictation.getFile(), "r");
		// At least two whole 512-byte blocks after the header, so the first block is complete.
		assertTrue(in.length() >= PCMDS2File.HEADER_SIZE + 2 * 512);
		in.seek(PCMDS2File.HEADER_SIZE);
		in.readFully(stored);
		in.close();

		// the microphone's first buffer, encoded by a plain DS2 file
		byte[] plain = Arrays.copyOf(new PCMDS2File(new File(app.getCacheDir(), "plain.ds2"), Recorder.RecordMode.OVERRIDE,
				null, null).Encode(microphone.firstBuffer), 512);
		// The block key is the 384-bit hash of the dictation's key with its salt, the same inputs
		// the recorder used.
		byte[] key = PCMDS2File.gethash384(dictation.getEncryptionKey().getBytes(), dictation.getEncryptionSalt());
		// The stored block must differ from the plain one, or encryption was not applied.
		assertFalse(Arrays.equals(plain, stored));
		assertArrayEquals(plain, DS2PCMFile.decryptedDS2Block(stored, key));
	}

	/**
	 * Reads four bytes, lowest first; masking each with 0xffL stops a byte like 0x80 from
	 * extending its sign, so 10 27 00 00 gives 10000.
	 */
	private static long littleEndianInt(byte[] b, int pos) {
		return (b[pos] & 0xffL) | (b[pos + 1] & 0xffL) << 8 | (b[pos + 2] & 0xffL) << 16 | (b[pos + 3] & 0xffL) << 24;
	}
}
