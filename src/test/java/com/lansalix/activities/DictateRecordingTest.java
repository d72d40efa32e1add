/*
 * Drives recording and playback on the Dictate tab through DictateJobs. Lengths in milliseconds
 * are checked against the WAV or DS2 file, the stored dictation and the bytes the speaker
 * received. Each test starts its own Dictate screen and microphone feed. Playback tests first
 * record, then compare heard byte counts with positions times BYTES_PER_MSEC. Further tests cover
 * the low-battery warning with its wake lock and, on the device host, the slider, whose position
 * each step waits for through slide.
 */
package com.lansalix.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;

import com.bramero.slidekey.SlideKey;
import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.media.audio.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class DictateRecordingTest {
	@Test
	public void recordAndAppendFromTheDictateTab() throws Exception {
		DictationActivity dictate = DictateJobs.start();
		DictateJobs.microphone(5, 8000);

		DictateJobs.record(dictate, 0);
		File file = dictate.dictation.getFile();
		assertTrue(file.getName().endsWith(".wav"));
		assertEquals(DictateJobs.partMsec(5), DictateJobs.wavMsec(file));
		Dictation stored = DictateJobs.stored(dictate);
		assertEquals(DictateJobs.partMsec(5), stored.getDictTime());
		assertTrue(stored.getTimestamp() > 0 && stored.getnormalmodeStatus());

		DictateJobs.record(dictate, 0); // the cursor stands at the end: the new part is appended
		// Appending doubles both the audio length in the file and the stored time: two parts of
		// partMsec(5) each.
		assertEquals(2 * DictateJobs.partMsec(5), DictateJobs.wavMsec(file));
		assertEquals(2 * DictateJobs.partMsec(5), DictateJobs.stored(dictate).getDictTime());
	}

	@Test
	public void pauseHoldsThePlaybackWhereItIs() throws Exception {
		final DictationActivity dictate = DictateJobs.start();
		DictateJobs.microphone(13, 8000);
		DictateJobs.record(dictate, 0);
		ByteArrayOutputStream heard = DictateJobs.speaker();
		final Player player = DictationActivity.mediaservice.getPlayer();
		final int length = DictateJobs.partMsec(13);
		// Playback starts at the beginning, so the heard bytes line up with the file's audio data
		// just after its header.
		DictateJobs.seek(0f);

		final ToggleButton play = (ToggleButton) dictate.findViewById(R.id.playButton);
		play.performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return player.getPosMSec() > 300;
			}
		});
		play.performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !player.isPlaying() && dictate.findViewById(R.id.recordbutton).isEnabled();
			}
		});
		int paused = player.getPosMSec();
		// The pause lands past 300 ms and before the end, and the speaker got exactly paused times
		// BYTES_PER_MSEC bytes, so nothing played on after the pause.
		assertTrue(paused > 300 && paused < length);
		assertEquals(paused * DictateJobs.BYTES_PER_MSEC, heard.size());

		play.performClick(); // on from where it was, to the end
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !play.isChecked() && !player.isPlaying() && player.getPosMSec() == length;
			}
		});
		byte[] file = Files.readAllBytes(dictate.dictation.getFile().toPath());
		// Resuming neither repeats nor skips audio: the heard bytes equal the whole file minus its
		// first WAV_HEADER bytes.
		assertArrayEquals(Arrays.copyOfRange(file, DictateJobs.WAV_HEADER, file.length), heard.toByteArray());
	}

	@Test
	public void playbackWindRewindAndSeekMoveThroughTheRecording() throws Exception {
		final DictationActivity dictate = DictateJobs.start();
		DictateJobs.microphone(5, 8000);
		DictateJobs.record(dictate, 0);
		final int length = DictateJobs.partMsec(5);
		final Player player = DictationActivity.mediaservice.getPlayer();

		// Rewind is held until the player reaches 0 and wind until it reaches length, so both ends
		// of the recording are reached; the visualizer position follows the player.
		DictateJobs.hold(dictate.findViewById(R.id.rewindbutton), DictateJobs.playerAt(0));
		assertEquals(0, DictationActivity.visualizerview.getPosMSec());
		DictateJobs.hold(dictate.findViewById(R.id.windbutton), DictateJobs.playerAt(length));
		int sought = DictateJobs.seek(0.25f);
		// seek returns the position it reached; for a quarter of the way it must lie inside the
		// first half.
		assertTrue(sought > 0 && sought < length / 2);
		assertEquals(sought, DictationActivity.visualizerview.getPosMSec());

		ByteArrayOutputStream heard = DictateJobs.speaker();
		dictate.findViewById(R.id.playButton).performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !((ToggleButton) dictate.findViewById(R.id.playButton)).isChecked() && !player.isPlaying();
			}
		});
		assertEquals(length, player.getPosMSec());
		// Playing from sought to the end yields (length - sought) times BYTES_PER_MSEC bytes; for
		// example 1000 ms left gives 1000 times BYTES_PER_MSEC.
		assertEquals((length - sought) * DictateJobs.BYTES_PER_MSEC, heard.size());
		assertTrue(dictate.findViewById(R.id.recordbutton).isEnabled());
	}

	@Test
	public void lowBatteryWarnsInsteadOfRecordingAndTheWarningLetsTheScreenSleepOnceClosed() throws Exception {
		DictationActivity dictate = DictateJobs.start();
		// A battery broadcast with level 2 makes the next record tap show the low-voltage warning
		// instead of recording.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 2));
		ShadowLooper.idleMainLooper();
		dictate.findViewById(R.id.recordbutton).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(dictate.getString(R.string.low_voltage_text), shadowOf(warning).getMessage().toString());
		assertFalse(DictationActivity.mediaservice.getRecorder().isRecording());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld()); // the screen comes on for the warning

		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Closing the warning releases the wake lock again.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void sliderFlickJumpsBackAndPlaysOnTheDevice() throws Exception {
		Host.install();
		DictateScreens.device();
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("abstime", 1) // jump back 1 s
				.putInt("audioformat", 1).commit(); // DS2
		DictateJobs.fresh();
		DictateJobs.microphone(9, 8000);
		final DictationActivity dictate = DictateScreens.dictate(Host.start());
		slide(133, 2); // stop
		slide(134, 1); // record
		DictateJobs.untilMicrophoneEmpty();
		slide(133, 2);
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !DictationActivity.mediaservice.getRecorder().isRecording() && DictateJobs.stored(dictate) != null
						&& DictateJobs.stored(dictate).getDictTime() == dictate.dictation.getDictTime();
			}
		});
		assertTrue(dictate.dictation.getFile().getName().endsWith(".ds2"));
		final int length = dictate.dictation.getDictTime();
		// The DS2 length may fall up to 50 ms short of the microphone feed but never exceeds it.
		assertTrue(length > DictateJobs.partMsec(9) - 50 && length <= DictateJobs.partMsec(9));

		ByteArrayOutputStream heard = DictateJobs.speaker();
		slide(131, 4); // a flick to rewind and back to play: jump back, then play
		slide(132, 3);
		final Player player = DictationActivity.mediaservice.getPlayer();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !dictate.isPlay() && player.getPosMSec() == length;
			}
		});
		// Bytes heard over BYTES_PER_MSEC give the milliseconds played; a 1 s jump back from the
		// end plays about 1000 ms, with 16 ms under and 32 ms over allowed.
		int played = heard.size() / DictateJobs.BYTES_PER_MSEC;
		assertTrue("played " + played, played >= 1000 - 16 && played <= 1000 + 32);
	}

	/**
	 * Sets the slider key, then waits until the Dictate screen's tastenposition shows the expected
	 * position, so the next step starts only after the screen has handled the key.
	 */
	private static void slide(int key, final int position) throws Exception {
		SlideKey.setSliderState(key);
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DictationActivity.tastenposition == position;
			}
		});
	}
}
