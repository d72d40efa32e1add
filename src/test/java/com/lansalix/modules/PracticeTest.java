/*
 * Robolectric test of the practice screen under a Backend rule: it taps record, waits until a
 * score appears, then checks the score, the saved WAV file for subsection 1 and that playback is
 * enabled.
 */
package com.lansalix.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lansalix.AppTestRunner;
import com.lansalix.R;
import com.lansalix.modules.pronounce.PracticeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class PracticeTest {
	@Rule
	public final CourseHost.Backend backend = new CourseHost.Backend();

	@Test
	public void recordingTheFirstSubsectionKeepsItsAudioAndShowsItsScore() throws Exception {
		final PracticeActivity practice = CourseHost.openPractice();

		practice.findViewById(R.id.btn_record_sate).performClick();
		final TextView score = (TextView) practice.findViewById(R.id.tv_score);
		CourseHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return score.getText().length() > 0;
			}
		});

		// the tone was heard all through the subsection "你好": both words voiced
		assertEquals("100", score.getText().toString());
		File wav = new File(PracticeActivity.getWavPath(1));
		// A plain WAV header is 44 bytes, so the file must hold more than 16000 bytes of audio,
		// which is half a second at 16 kHz 16-bit mono.
		assertTrue(wav.length() > 44 + 16000);
		assertTrue(practice.findViewById(R.id.btn_playback_state).isEnabled());
	}
}
