package com.lansalix.activities;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import com.bramero.slidekey.SlideKey;
import com.lansalix.AppProcess;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.data.Dictations;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The microphone behind Robolectric's AudioRecord stand-in and the loudspeaker behind its AudioTrack, and
 * the user's taps, holds and record / pause on the Dictate tab. With microphone(reads, level), every
 * recording reads a 440 Hz tone of a given number of reads (the recorder reads 8000 bytes, 250 ms, at a
 * time); after that the microphone gives nothing until the recording stops. record(tabs, ms) records for
 * a time, with the host's microphone (Host.microphone) or this one.
 */
public final class DictateJobs {
	/** Bytes of PCM a millisecond (16 kHz, 16 bit, mono), and the WAV header before them. */
	static final int BYTES_PER_MSEC = 32;
	static final int WAV_HEADER = 44;

	private static final Map<AudioRecord, int[]> READS = Collections.synchronizedMap(new IdentityHashMap<AudioRecord, int[]>());
	private static volatile int readsPerRecording;
	private static volatile int amplitude;

	private DictateJobs() {
	}

	/** The app started on a phone that records WAV, see start(int). */
	static DictationActivity start() throws Exception {
		return start(0);
	}

	/**
	 * A fresh app process on a phone that names its networks by type, with the audio format (0 WAV, 1 DS2)
	 * the user has chosen in the settings; the launcher tap, and the Dictate tab once its dictation is shown.
	 */
	static DictationActivity start(int audioFormat) throws Exception {
		Host.install();
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("audioformat", audioFormat).commit();
		fresh();
		Host.nameNetworks();
		return DictateScreens.dictate(Host.start());
	}

	/**
	 * A new app process: the old process's Dictate screen polls no more, and besides what AppProcess clears,
	 * the Dictate screen's recorder and player state and the slider are as a new process has them, whatever
	 * an earlier test left.
	 */
	static void fresh() {
		if (DictationActivity.instance != null) {
			for (String poller : new String[] {"sliderThread", "datalistThread"}) {
				Thread thread = ReflectionHelpers.getField(DictationActivity.instance, poller);
				if (thread != null) {
					thread.interrupt();
				}
			}
		}
		AppProcess.fresh();
		for (String flag : new String[] {"activityplayactive", "startplaybackbusy", "activityrecordactive", "startrecordbusy"}) {
			ReflectionHelpers.setStaticField(DictationActivity.class, flag, false);
		}
		DictationActivity.CurrentState = 1;
		DictationActivity.tastenposition = 0;
		Keys.keyCode_static2_old = 0;
		SlideKey.setSliderState(0);
	}

	/** Each following recording gets this many full reads of the tone, at this peak level. */
	static void microphone(int reads, int level) {
		READS.clear();
		readsPerRecording = reads;
		amplitude = level;
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			@Override
			public ShadowAudioRecord.AudioRecordSource get(final AudioRecord record) {
				return new ShadowAudioRecord.AudioRecordSource() {
					@Override
					public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
						int[] count = counter(record);
						if (count[0]++ >= readsPerRecording) {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								Thread.currentThread().interrupt();
							}
							return 0;
						}
						for (int i = 0; i + 1 < size; i += 2) {
							short s = (short) (amplitude * Math.sin(2 * Math.PI * 440 * (i / 2) / 16000.0));
							data[offset + i] = (byte) s;
							data[offset + i + 1] = (byte) (s >> 8);
						}
						return size;
					}
				};
			}
		});
	}

	private static int[] counter(AudioRecord record) {
		synchronized (READS) {
			int[] count = READS.get(record);
			if (count == null) {
				count = new int[1];
				READS.put(record, count);
			}
			return count;
		}
	}

	/**
	 * The length the recorder writes for one recording of n reads: every read but the last whole, of the
	 * last one the 2048 bytes (64 ms) it keeps at the stop.
	 */
	static int partMsec(int reads) {
		return (reads - 1) * 250 + 64;
	}

	/** The highest sample level of a WAV file between two positions (ms). */
	static int peak(File file, int fromMsec, int toMsec) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			byte[] data = new byte[(toMsec - fromMsec) * BYTES_PER_MSEC];
			in.seek(WAV_HEADER + (long) fromMsec * BYTES_PER_MSEC);
			in.readFully(data);
			int peak = 0;
			for (int i = 0; i + 1 < data.length; i += 2) {
				peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
			}
			return peak;
		} finally {
			in.close();
		}
	}

	/** The user taps the Dictate tab's waveform at this part of its width; returns where the player stands. */
	static int seek(float part) {
		return seek(DictationActivity.visualizerview.getView(), part);
	}

	/** The user taps a waveform at this part of its width; returns where the player then stands. */
	static int seek(View bar, float part) {
		float x = bar.getPaddingLeft() + part * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, 5, 0));
		ShadowLooper.idleMainLooper();
		return DictationActivity.mediaservice.getPlayer().getPosMSec();
	}

	/**
	 * The loudspeaker behind Robolectric's AudioTrack stand-in: it plays what the app writes in real
	 * time and keeps what it heard.
	 */
	static ByteArrayOutputStream speaker() {
		final ByteArrayOutputStream heard = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				synchronized (heard) {
					heard.write(data, 0, data.length);
				}
				try {
					Thread.sleep(data.length / BYTES_PER_MSEC);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		return heard;
	}

	/** The user holds a button down until the condition holds, then lets it go. */
	static void hold(View button, Callable<Boolean> until) throws Exception {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Host.runUntil(until);
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Where the player stands (ms). */
	static Callable<Boolean> playerAt(final int msec) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return DictationActivity.mediaservice.getPlayer().getPosMSec() == msec;
			}
		};
	}

	/** The recorded audio of a WAV file in ms. */
	static long wavMsec(File file) {
		return (file.length() - WAV_HEADER) / BYTES_PER_MSEC;
	}

	/** Waits until the microphone has given all its reads to the running recording. */
	static void untilMicrophoneEmpty() throws Exception {
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (READS) {
					for (int[] count : READS.values()) {
						if (count[0] > readsPerRecording && DictationActivity.mediaservice.getRecorder().isRecording()) {
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * The user taps record (answering the record dialog with the given button, if it comes), lets the
	 * microphone give its reads and taps record again to pause; returns when the recording is stored.
	 */
	static void record(final DictationActivity dictate, int dialogButton) throws Exception {
		READS.clear();
		dictate.findViewById(R.id.recordbutton).performClick();
		if (dialogButton != 0) {
			ShadowLooper.idleMainLooper();
			ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
		}
		untilMicrophoneEmpty();
		dictate.findViewById(R.id.recordbutton).performClick();
		untilStored(dictate);
	}

	/** Waits until nothing records or plays and the database holds the dictation's length. */
	static void untilStored(final DictationActivity dictate) throws Exception {
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				if (DictationActivity.mediaservice.getRecorder().isRecording()
						|| DictationActivity.mediaservice.getPlayer().isPlaying()
						|| !dictate.findViewById(R.id.recordbutton).isEnabled()) {
					return false;
				}
				Dictation stored = stored(dictate);
				return stored != null && stored.getDictTime() == dictate.dictation.getDictTime();
			}
		});
	}

	/**
	 * The user records about ms milliseconds on the Dictate tab (taps record, and record again to pause);
	 * returns the dictation, still shown.
	 */
	public static Dictation record(PhilipsTabHost tabs, long ms) throws Exception {
		tabs.getTabHost().setCurrentTab(0);
		final DictationActivity dictate = (DictationActivity) tabs.getCurrentActivity();
		ToggleButton rec = (ToggleButton) dictate.findViewById(R.id.recordbutton);
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DictationActivity.mediaservice != null && dictate.dictation != null && dictate.isStop();
			}
		});
		rec.performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DictationActivity.mediaservice.getRecorder().isRecording();
			}
		});
		runFor(ms);
		rec.performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dictate.isStop() && dictate.dictation.getDictTime() > 0;
			}
		});
		return dictate.dictation;
	}

	/** Runs the main loop for about ms milliseconds of real time, while the app records or plays. */
	static void runFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** On the Dictate tab (shown) the user taps "new", so that the recorded dictation goes to the list. */
	public static void newDictation(PhilipsTabHost tabs) {
		tabs.getCurrentActivity().findViewById(R.id.dictation_new_eol).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The dictate tab's dictation as the database holds it. */
	static Dictation stored(DictationActivity dictate) {
		return Dictations.getInstance(dictate).getDictation(dictate.dictation.getId());
	}
}
