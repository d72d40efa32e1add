package com.lansalix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.slidekey.SlideKey;
import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.beans.Autor;
import com.lansalix.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class DictateSpeechPadTest {
	@Test
	public void sliderRecordsAndStopsWithLedAndInfoLinesOnTheDevice() throws Exception {
		DictateScreens.freshProcess();
		DictateJobs.microphone(4, 8000);
		DictateScreens.device();
		Autor author = new Autor();
		author.setName("Dr. Adams");
		author.setChecked(true);
		Settings.getSettings(Host.app()).getAutorDAO().saveAutors(Collections.singletonList(author));
		final DictationActivity dictate = DictateScreens.dictate(Host.start());
		assertEquals("Dr. Adams", ((TextView) dictate.findViewById(R.id.infoline1)).getText().toString());

		// The log is emptied so that the first SwitchLed entry read below comes from this
		// recording.
		ShadowLog.clear();
		SlideKey.setSliderState(134); // slider to record
		DictateJobs.untilMicrophoneEmpty();
		assertTrue(ShadowLog.getLogsForTag("SwitchLed").get(0).msg.endsWith(" on"));
		SlideKey.setSliderState(133); // and back to stop
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !DictationActivity.mediaservice.getRecorder().isRecording() && DictateJobs.stored(dictate) != null
						&& DictateJobs.stored(dictate).getDictTime() == DictateJobs.partMsec(4);
			}
		});
		// The WAV file holds exactly the microphone feed, the same partMsec(4) as the stored time.
		assertEquals(DictateJobs.partMsec(4), DictateJobs.wavMsec(dictate.dictation.getFile()));
	}

	@Test
	public void onScreenRecordAsksTheMandatoryAuthorThenRecordsOnASimulatedSpeechPad() throws Exception {
		DictateScreens.freshProcess();
		Host.microphone();
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("simulatespeechpad", true)
				.putBoolean("usenonspadbutts", true).putBoolean("mandatory01", true).commit();
		Autor author = new Autor();
		author.setName("Dr. Adams");
		Settings.getSettings(Host.app()).getAutorDAO().saveAutors(Collections.singletonList(author));
		final DictationActivity dictate = DictateScreens.dictate(Host.start());

		dictate.findViewById(R.id.recordbutton).performClick(); // the author step comes first
		DictateScreens.Screen<MandatoryAuthorActivity> step = DictateScreens.open(dictate, MandatoryAuthorActivity.class);
		ListView authors = (ListView) step.get().findViewById(R.id.forcedListView);
		authors.getAdapter().getView(0, null, authors).performClick();
		step.get().findViewById(R.id.button3).performClick();
		step.back();

		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DictationActivity.mediaservice.getRecorder().isRecording();
			}
		});
		// Running the app 2500 ms with the recorder still on shows that it does not stop by
		// itself; the second Rec press below ends it.
		DictateJobs.runFor(2500);
		assertTrue(DictationActivity.mediaservice.getRecorder().isRecording()); // it goes on recording
		dictate.findViewById(R.id.recordbutton).performClick(); // until Rec again
		DictateJobs.untilStored(dictate);
		assertTrue(DictateJobs.stored(dictate).getDictTime() > 1000);
	}
}
