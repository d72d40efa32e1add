/*
 * Converts synthetic 16 kHz 16-bit recordings to ADPCM the same way the senders do, then checks
 * the result. It checks the WAV header fields and a length of 44 bytes plus one byte per two
 * samples. It also decodes the data with a local IMA ADPCM decoder and requires a signal to error
 * ratio above 20 dB. A long recording must make the stepwise convertToADPCM report strictly rising
 * progress ending at 100, and must decode continuously across its chunks. A missing source must
 * make both the set-up call and the following step throw FileNotFoundException.
 */
package com.lansalix.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.lansalix.AppTestRunner;
import com.lansalix.media.FileHelper;
import com.lansalix.media.audio.simple.ADPCMWAVFile;
import com.lansalix.media.audio.simple.PCMWAVFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** ADPCM conversion of a recorded WAV as the senders do it (Compression, then the ADPCM WAV header). */
@RunWith(AppTestRunner.class)
public class CompressionTest {
	/**
	 * Step sizes for step index 0 to 88; imaDecode clamps the index to that range.
	 */
	private static final int[] STEPS = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50,
			55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449,
			494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749,
			3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
			15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
	/**
	 * Step index change per 4-bit code, with the sign bit ignored: codes 0-3 and 8-11 lower the
	 * index by one, and 4-7 and 12-15 raise it by 2, 4, 6 or 8.
	 */
	private static final int[] INDEX = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void adpcmWavDecodesCloseToTheRecording() throws Exception {
		short[] samples = speechLike(16000);
		File adpcm = convert(recordedWav(samples), new ArrayList<Integer>());

		byte[] file = readAll(adpcm);
		// Two samples share a byte, so 16000 samples give 8000 data bytes after the 44-byte
		// header.
		assertEquals(44 + samples.length / 2, file.length);
		assertEquals("RIFF", new String(file, 0, 4, "US-ASCII"));
		// Bytes 24-27 hold the sample rate and bytes 28-31 the byte rate: 16000 samples a second
		// at half a byte each is 8000.
		assertEquals(16000, littleEndianInt(file, 24));
		assertEquals(8000, littleEndianInt(file, 28));
		// Bytes 40-43 hold the data size, which must equal everything after the header.
		assertEquals(file.length - 44, littleEndianInt(file, 40));
		assertClose(samples, imaDecode(file));
	}

	@Test
	public void aWavOfSeveralChunksReportsRisingProgressAndStaysContinuous() throws Exception {
		short[] samples = speechLike(1200000); // 2.4 MB of PCM: two chunks of the 2 MB converter
		List<Integer> progress = new ArrayList<Integer>();
		File adpcm = convert(recordedWav(samples), progress);

		assertEquals(100, (int) progress.get(progress.size() - 1));
		// Each percent must exceed the one before, so a step repeating a value fails; the message
		// shows the whole series.
		for (int i = 1; i < progress.size(); i++) {
			assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
		}
		byte[] file = readAll(adpcm);
		assertEquals(44 + samples.length / 2, file.length);
		assertClose(samples, imaDecode(file));
	}

	@Test
	public void aConversionWhoseSourceCannotBeOpenedFailsInsteadOfReportingItDone() throws Exception {
		Compression compression = new Compression();
		File missing = new File(FileHelper.getDictationDirectory(app), "missing.wav");
		try {
			compression.initialconvertToADPCM(missing, new File(FileHelper.getTemporaryCompressedDictationDirectory(app), "missing.wav"));
			fail("no source to open");
		} catch (FileNotFoundException expected) {
		}
		// The step after a failed set-up must throw as well, rather than return a finished
		// percent.
		try {
			compression.convertToADPCM();
			fail("a conversion that read nothing reported 100 %");
		} catch (FileNotFoundException expected) {
		}
	}

	/** A recording as the recorder leaves it: 16 kHz mono 16-bit samples behind the 44-byte header. */
	private File recordedWav(short[] samples) throws Exception {
		File directory = FileHelper.getDictationDirectory(app);
		directory.mkdirs();
		File wav = new File(directory, "rec" + System.nanoTime() + ".wav");
		OutputStream out = new BufferedOutputStream(new FileOutputStream(wav));
		// Reserves HEADER_SIZE bytes, left zero, in front of the samples; finish is then called on
		// the file.
		out.write(new byte[PCMWAVFile.HEADER_SIZE]);
		for (short s : samples) {
			// Little-endian order: the low byte first.
			out.write(s & 0xff);
			out.write((s >> 8) & 0xff);
		}
		out.close();
		new PCMWAVFile(wav).finish();
		return wav;
	}

	/** What MailSender and SpeechDriveSender do before sending a WAV as ADPCM. */
	private File convert(File wav, List<Integer> progress) throws Exception {
		File adpcm = new File(FileHelper.getTemporaryCompressedDictationDirectory(app), wav.getName());
		Compression compression = new Compression();
		compression.initialconvertToADPCM(wav, adpcm);
		int percent;
		// The do-while runs at least one step and records each percent; the loop ends once a step
		// returns 100 or more.
		do {
			percent = compression.convertToADPCM();
			progress.add(percent);
		} while (percent < 100);
		// The conversion is ended after the last step, and only then is the ADPCM header finished
		// on the output file.
		compression.endconvertToADPCM();
		new ADPCMWAVFile(adpcm).finish();
		return adpcm;
	}

	/** 440 Hz and 1250 Hz under a slow swell, as loud as a close voice. */
	private static short[] speechLike(int count) {
		short[] samples = new short[count];
		for (int i = 0; i < count; i++) {
			// The envelope swings between 0.1 and 1.0 every 9000 samples, and the peak stays at
			// most 9000, well inside the 16-bit range.
			double envelope = 0.55 + 0.45 * Math.sin(2 * Math.PI * i / 9000.0);
			samples[i] = (short) (envelope * (6000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)
					+ 3000 * Math.sin(2 * Math.PI * 1250 * i / 16000.0)));
		}
		return samples;
	}

	/** IMA ADPCM: two samples a byte, the first in the low nibble, from predictor 0 and step index 0. */
	private static short[] imaDecode(byte[] file) {
		// Two samples for each byte after an assumed 44-byte header.
		short[] out = new short[(file.length - 44) * 2];
		int predictor = 0;
		int index = 0;
		for (int i = 0; i < out.length; i++) {
			int b = file[44 + i / 2] & 0xff;
			// Even samples come from the low nibble and odd samples from the high nibble.
			int code = (i & 1) == 0 ? b & 0x0f : b >> 4;
			int step = STEPS[index];
			// The difference is built from shifts of the step. For example, with step 7 and code
			// 5: 7>>3 is 0, bit 4 adds 7, and bit 1 adds 7>>2, which is 1, giving 8.
			int diff = step >> 3;
			if ((code & 4) != 0) {
				diff += step;
			}
			if ((code & 2) != 0) {
				diff += step >> 1;
			}
			if ((code & 1) != 0) {
				diff += step >> 2;
			}
			// Bit 8 makes the difference negative, and the predictor is clamped to the 16-bit
			// range.
			predictor = Math.max(-32768, Math.min(32767, predictor + ((code & 8) != 0 ? -diff : diff)));
			index = Math.max(0, Math.min(88, index + INDEX[code]));
			out[i] = (short) predictor;
		}
		return out;
	}

	/** Signal to error ratio above 20 dB, after the first 20 ms the coder needs to adapt. */
	private static void assertClose(short[] expected, short[] actual) {
		assertEquals(expected.length, actual.length);
		double signal = 0;
		double error = 0;
		// Starts at sample 320, which is 20 ms at 16 kHz.
		for (int i = 320; i < expected.length; i++) {
			signal += (double) expected[i] * expected[i];
			error += (double) (expected[i] - actual[i]) * (expected[i] - actual[i]);
		}
		// signal > 100 * error is the same test as 10*log10(signal/error) > 20 dB.
		assertTrue("SNR " + 10 * Math.log10(signal / error) + " dB", signal > 100 * error);
	}

	private static byte[] readAll(File file) throws Exception {
		byte[] bytes = new byte[(int) file.length()];
		RandomAccessFile in = new RandomAccessFile(file, "r");
		in.readFully(bytes);
		in.close();
		return bytes;
	}

	private static long littleEndianInt(byte[] b, int pos) {
		// Masking with 0xffL keeps negative bytes from spreading sign bits, and a long holds
		// values up to 2^32-1 without turning negative.
		return (b[pos] & 0xffL) | (b[pos + 1] & 0xffL) << 8 | (b[pos + 2] & 0xffL) << 16 | (b[pos + 3] & 0xffL) << 24;
	}
}
