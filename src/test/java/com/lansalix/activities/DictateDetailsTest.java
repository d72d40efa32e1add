/*
 * Opens the details screen from the Dictate tab's first action button, types into its fields and
 * saves them by going back and confirming, then checks both the shown and the stored dictation.
 * edit() returns only once the author spinner has an adapter, so callers start from a loaded
 * screen; save() confirms the dialog and returns to the tabs with edit.back(). A third test holds
 * back the screen's list loading, to check that back finishes the screen without waiting for that
 * loading.
 */
package com.lansalix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.data.Dictations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

@RunWith(AppTestRunner.class)
public class DictateDetailsTest {
	@Test
	public void editButtonStoresTheDetails() throws Exception {
		DictateScreens.freshProcess();
		DictationActivity dictate = DictateScreens.dictate(Host.start());

		DictateScreens.Screen<DictationDetailEditActivity> edit = edit(dictate);
		((EditText) edit.get().findViewById(R.id.detail_recording_comment)).setText("call back");
		((EditText) edit.get().findViewById(R.id.detail_recording_customattribute_1)).setText("Ward 3");
		save(edit);

		assertEquals("call back", dictate.dictation.getComment());
		Dictation stored = Dictations.getInstance(dictate).getDictation(dictate.dictation.getId());
		assertEquals("call back", stored.getComment());
		// Custom attribute field 1 is read back from the stored dictation as attribute index 0.
		assertEquals("Ward 3", stored.getAttribute(0));
	}

	@Test
	public void aSecondDetailsEditReturnsToTheEditedRecording() throws Exception {
		DictateScreens.freshProcess();
		DictateJobs.microphone(3, 8000);
		DictationActivity dictate = DictateScreens.dictate(Host.start());
		DictateJobs.record(dictate, 0);
		Dictation recorded = dictate.dictation;
		for (String comment : new String[] {"call back", "urgent"}) { // the second: the tab screen was stopped before
			DictateScreens.Screen<DictationDetailEditActivity> edit = edit(dictate);
			((EditText) edit.get().findViewById(R.id.detail_recording_comment)).setText(comment);
			save(edit);
		}
		// Both edits must land on the recording made before: its id is unchanged and the second
		// comment has replaced the first.
		assertEquals(recorded.getId(), dictate.dictation.getId());
		assertEquals("urgent", dictate.dictation.getComment());
	}

	@Test
	public void backBeforeTheListsAreLoadedClosesTheDetails() throws Exception {
		DictateScreens.freshProcess();
		DictationActivity dictate = DictateScreens.dictate(Host.start());

		final List<Runnable> held = new ArrayList<Runnable>(); // the lists' loading has not come back yet
		DictateScreens.tap(dictate, 1);
		// The executor is swapped after the tap but before the screen opens, so the AsyncTasks the
		// details screen submits go into held instead of running; they are run by hand once back
		// has been checked.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				held.add(task);
			}
		});
		final DictateScreens.Screen<DictationDetailEditActivity> edit = DictateScreens.open(dictate, DictationDetailEditActivity.class);
		// Back runs on a daemon thread joined for at most five seconds, so a back that blocks on
		// the unfinished loading fails with "Back hangs" instead of stalling the whole run.
		Thread back = new Thread(new Runnable() {
			public void run() {
				edit.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		back.setDaemon(true);
		back.start();
		back.join(5000);
		assertFalse("Back hangs", back.isAlive());
		assertTrue(edit.get().isFinishing());

		// The held loading tasks run only now, after the screen is finishing; idling the looper
		// delivers their results before the screen is left.
		for (Runnable task : held) {
			task.run();
		}
		ShadowLooper.idleMainLooper();
		edit.back();
	}

	/** The user taps the first action button, edit (the default); the details screen opens over the tabs. */
	private static DictateScreens.Screen<DictationDetailEditActivity> edit(DictationActivity dictate) throws Exception {
		DictateScreens.tap(dictate, 1);
		final DictateScreens.Screen<DictationDetailEditActivity> edit = DictateScreens.open(dictate, DictationDetailEditActivity.class);
		// The author spinner gets its adapter only once the lists have loaded, so this wait marks
		// a fully loaded details screen.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) edit.get().findViewById(R.id.detail_recording_author_edit)).getAdapter() != null;
			}
		});
		return edit;
	}

	/** The user goes back from the details screen and saves them; the Dictate tab comes back. */
	private static void save(DictateScreens.Screen<DictationDetailEditActivity> edit) throws Exception {
		// Back does not leave straight away: it raises a dialog whose positive button stores the
		// details.
		edit.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		edit.back();
	}
}
