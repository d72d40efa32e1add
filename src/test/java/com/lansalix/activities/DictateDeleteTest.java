/*
 * Records one tone part on the Dictate tab and deletes it with the second action button. It then
 * checks four things: the database row is gone, the audio file is gone, and the tab shows a
 * different dictation that is still empty. DictateScreens gives a fresh process and the button
 * taps, and DictateJobs gives the microphone and the recording.
 */
package com.lansalix.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lansalix.AppTestRunner;
import com.lansalix.beans.Dictation;
import com.lansalix.data.Dictations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(AppTestRunner.class)
public class DictateDeleteTest {
	@Test
	public void deleteButtonRemovesTheDictationAndShowsANewOne() throws Exception {
		DictateScreens.freshProcess();
		// Three reads at level 8000 make a part of partMsec(3) = 2 * 250 + 64 = 564 ms, so the
		// file exists before the delete.
		DictateJobs.microphone(3, 8000);
		DictationActivity dictate = DictateScreens.dictate(com.lansalix.Host.start());
		DictateJobs.record(dictate, 0);
		Dictation recorded = dictate.dictation;
		File audio = recorded.getFile();
		assertTrue(audio.exists());

		DictateScreens.assign(dictate, 2, 6); // second action button: delete
		DictateScreens.tap(dictate, 2);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button confirms the delete; idling the main looper lets the posted deletion
		// finish before the checks.
		ShadowLooper.idleMainLooper();

		assertNull(Dictations.getInstance(dictate).getDictation(recorded.getId()));
		assertFalse(audio.exists());
		assertNotSame(recorded, dictate.dictation);
		assertTrue(dictate.isDictateOfLengthNull());
	}
}
