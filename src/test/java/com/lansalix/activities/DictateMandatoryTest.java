/*
 * Checks that with the mandatory01 preference on, moving the slider to record first opens the
 * mandatory author step, and that the recording made afterwards is stored with the author picked
 * there. The microphone feed, the device host, the preference and two saved authors are all set up
 * before Host.start. The author screen is played through DictateScreens.open and back, which hand
 * its result to the Dictate screen. The test then waits until the stored dictation has the full
 * length of the feed.
 */
package com.lansalix.activities;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.bramero.slidekey.SlideKey;
import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.beans.Autor;
import com.lansalix.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class DictateMandatoryTest {
	@Test
	public void mandatoryAuthorIsAskedBeforeTheFirstRecording() throws Exception {
		DictateScreens.freshProcess();
		DictateJobs.microphone(4, 8000);
		DictateScreens.device();
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("mandatory01", true).commit();
		Settings.getSettings(Host.app()).getAutorDAO().saveAutors(Arrays.asList(author("Dr. Adams"), author("Dr. Brown")));
		final DictationActivity dictate = DictateScreens.dictate(Host.start());

		SlideKey.setSliderState(134); // slider to record: the author step comes first
		DictateScreens.Screen<MandatoryAuthorActivity> step = DictateScreens.open(dictate, MandatoryAuthorActivity.class);
		ListView authors = (ListView) step.get().findViewById(R.id.forcedListView);
		// Row 1 is the second saved author, Dr. Brown, which is the name asserted at the end.
		authors.getAdapter().getView(1, null, authors).performClick();
		step.get().findViewById(R.id.button3).performClick();
		step.back();

		DictateJobs.untilMicrophoneEmpty(); // then it records
		SlideKey.setSliderState(133);
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !DictationActivity.mediaservice.getRecorder().isRecording() && DictateJobs.stored(dictate) != null
						&& DictateJobs.stored(dictate).getDictTime() == DictateJobs.partMsec(4);
			}
		});
		assertEquals("Dr. Brown", DictateJobs.stored(dictate).getAutor().getName());
	}

	private static Autor author(String name) {
		Autor author = new Autor();
		author.setName(name);
		return author;
	}
}
