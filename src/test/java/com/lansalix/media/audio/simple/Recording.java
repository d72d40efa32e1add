package com.lansalix.media.audio.simple;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Environment;

import com.lansalix.AppProcess;
import com.lansalix.beans.Autor;
import com.lansalix.beans.Category;
import com.lansalix.beans.Delivery;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.Worktype;
import com.lansalix.data.Dictations;
import com.lansalix.media.FileHelper;
import com.lansalix.media.audio.Recorder;
import com.lansalix.media.audio.UpdateListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;

/** Set-up shared by the media tests: the device's microphone, and recording and playing as the Dictate screen does. */
final class Recording {
	private Recording() {
	}

	/** The device's microphone: a 440 Hz tone for toneMillis, then silence, in real time (16 kHz mono 16-bit). */
	static final class Microphone implements ShadowAudioRecord.AudioRecordSourceProvider {
		private final int toneSamples;
		/** Samples given so far; Robolectric asks for the source on every read. */
		private int sample;
		volatile byte[] firstBuffer;

		Microphone(int toneMillis) {
			toneSamples = toneMillis * 16;
		}

		@Override
		public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
					try {
						Thread.sleep(size / 32);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					for (int i = 0; i + 1 < size; i += 2, sample++) {
						short value = sample < toneSamples ? (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0)) : 0;
						data[offset + i] = (byte) value;
						data[offset + i + 1] = (byte) (value >> 8);
					}
					if (firstBuffer == null) {
						firstBuffer = Arrays.copyOfRange(data, offset, offset + size);
					}
					return size;
				}
			};
		}
	}

	/** A fresh app process, mounted storage with free space, the microphone, and the media service the app binds. */
	static SimpleMediaService service(Context app, Microphone microphone) {
		AppProcess.fresh();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File directory = FileHelper.getDictationDirectory(app);
		directory.mkdirs();
		ShadowStatFs.registerStats(directory, 100000, 90000, 90000);
		ShadowAudioRecord.setSourceProvider(microphone);
		return Robolectric.buildService(SimpleMediaService.class).create().get();
	}

	/** audioFormat 0: WAV, 1: DS2. */
	static Dictation newDictation(Context app, int audioFormat) {
		Autor autor = new Autor();
		autor.setName("Author");
		Worktype worktype = new Worktype();
		worktype.setName("Letter");
		Category category = new Category();
		category.setName("");
		Delivery delivery = new Delivery();
		delivery.setName("");
		return new Dictation(worktype, autor, GlobalSettings.Samplerate.AMRWB,
				FileHelper.getDictationDirectory(app).getAbsolutePath(), "rec_" + System.nanoTime(), delivery,
				audioFormat, category);
	}

	/** Saves the dictation, hands it to the service and records for about the given time from the start. */
	static void record(Context app, SimpleMediaService service, Dictation dictation, long millis) throws Exception {
		dictation.setTimestamp(System.currentTimeMillis());
		Dictations.getInstance(app).saveDictation(dictation);
		service.setDictation(dictation);
		Recorder recorder = service.getRecorder();
		recorder.setVisualizerView(new SimpleVisualizerView(app));
		recorder.prepare(dictation);
		recorder.startRecording(0, Recorder.RecordMode.OVERRIDE);
		long end = System.currentTimeMillis() + 10000;
		while (!recorder.isRecording() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Thread.sleep(millis);
		recorder.stopRecording();
		if (recorder.isRecording()) {
			throw new AssertionError("the recorder did not stop");
		}
	}

	/** Plays the dictation through the service's player to its end; returns the position and length it reports. */
	static long[] play(SimpleMediaService service, Dictation dictation) throws Exception {
		final long[] stopped = {-1, -1};
		service.getPlayer().onUpdateCallbackListener(new UpdateListener() {
			public void showMessage(int stringResourceId, String... args) {
			}

			public void update(long progress, long total, int bufsize) {
			}

			public void started() {
			}

			public void stopped(long progress, long total) {
				synchronized (stopped) {
					stopped[0] = progress;
					stopped[1] = total;
				}
			}
		});
		service.getPlayer().prepare(dictation);
		service.getPlayer().startPlayback();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			synchronized (stopped) {
				if (stopped[1] >= 0) {
					return stopped.clone();
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the player did not reach the end");
	}
}
