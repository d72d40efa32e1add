/*
 * Drives the app as Android and the user would: broadcasts, intents from other apps, preference
 * taps and dialog buttons, each followed by idling the main looper so posted work runs. freshStart
 * gives a new process with the app installed and its tab screen started, and AppProcess.fresh
 * inside a test stands for a restart that keeps what was stored. The helpers next and
 * settingsService drain Robolectric's queues of started screens and services, so each check sees
 * only what was started since the previous drain.
 */
package com.lansalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;

import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.settings.CategoryActivity;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.activities.settings.SpeechliveActivity;
import com.lansalix.activities.settings.WorkflowActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;
import com.lansalix.media.FileHelper;
import com.lansalix.promotion.Popup;
import com.lansalix.promotion.Qsg_action_buttons;
import com.lansalix.promotion.Qsg_change_name;
import com.lansalix.promotion.Qsg_first_recording;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Boot, dictations from other apps, auto-delete, the quick-start guide and the promotion screen. */
@RunWith(AppTestRunner.class)
public class BackgroundTest {
	/**
	 * Runs after each test; each test starts its own process through freshStart.
	 */
	@After
	public void end() {
		AppProcess.clear(); // the app's process ends with the test
	}

	/**
	 * Without the SpeechPad switch a boot broadcast must not start the settings service; with it,
	 * after a restart, it must.
	 */
	@Test
	public void bootStartsTheSettingsServiceOnASpeechPadOnly() throws Exception {
		PhilipsTabHost tabs = freshStart();
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling lets the boot receiver run before the service queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(settingsService());

		SettingsActivity settings = settings(tabs);
		tap(settings, "prefscreen_TestItems");
		tap(settings, "prefswitch_SPAD"); // simulate a SpeechPad
		// Settings stay stored while the process-wide objects are cleared, as on a real restart.
		AppProcess.fresh(); // the device restarts
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = settingsService();
		assertNotNull(service);
		// Runs the found service through create, one start command (flags 0, start id 1) and
		// destroy, so its work actually executes.
		Robolectric.buildService(CheckSettingService.class, service).create().startCommand(0, 1).destroy();
	}

	/**
	 * The category screen is reached through Settings, then Workflow, then Category; "Cardiology"
	 * is added and set as default before another app sends a dictation.
	 */
	@Test
	public void dictationFromAnotherAppGetsItsAttributesAndTheDefaultCategory() throws Exception {
		PhilipsTabHost tabs = freshStart();
		SettingsActivity settings = settings(tabs);
		tap(settings, "pref_workflow");
		tap(started(WorkflowActivity.class).get(), "pref_category");
		ActivityController<CategoryActivity> categories = started(CategoryActivity.class);
		answer("Cardiology", DialogInterface.BUTTON_POSITIVE); // the list is empty: its add dialog opens
		// The new category is the only entry, so it sits at position 0.
		shadowOf(categories.get().getListView()).performItemClick(0);
		answer(null, DialogInterface.BUTTON_NEUTRAL); // set as default
		categories.pause();

		Intent call = new Intent(Host.app(), PhilipsDictationRecorderActivity.class)
				.putExtra("attribute0", "PAT-4711").putExtra("attribute2", "Room 12");
		tabs = startFrom(call);
		Dictation working = ((DictationActivity) tabs.getCurrentActivity()).dictation;
		assertEquals("PAT-4711", working.getAttribute(0));
		assertEquals("", working.getAttribute(1));
		assertEquals("Room 12", working.getAttribute(2));
		assertEquals("Cardiology", working.getCategory().getName());
		// Reads the dictation back from the store by id to show the attribute was saved, not only
		// set on the screen's object.
		assertEquals("PAT-4711", Dictations.getInstance(Host.app()).getDictation(working.getId()).getAttribute(0));
		assertEquals("dictate", tabs.getTabHost().getCurrentTabTag());
	}

	@Test
	public void sentDictationsAreDeletedAtStartAfterTheIntervalChosenInFileSettings() throws Exception {
		PhilipsTabHost tabs = freshStart();
		SettingsActivity settings = settings(tabs);
		tap(settings, "prefscreen_FileSettings");
		ListPreference purge = (ListPreference) tap(settings, "pref_PurgeDictations");
		// The item is found by its shown text, so the test follows the entries as the user sees
		// them rather than a fixed index.
		shadowOf((AlertDialog) purge.getDialog()).clickOnItem(Arrays.asList(purge.getEntries()).indexOf("1 day"));
		shadowOf(Looper.getMainLooper()).idle();

		// Two days in milliseconds: 2 * 24 * 60 * 60 * 1000 = 172800000, more than the 1-day
		// interval.
		long twoDaysAgo = System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000;
		Dictation sent = dictation("sent-two-days-ago", Dictation.Status.SENT_MS, twoDaysAgo);
		Dictation draft = dictation("draft-two-days-ago", Dictation.Status.DRAFT, twoDaysAgo);
		Dictation sentToday = dictation("sent-today", Dictation.Status.SENT_MS, System.currentTimeMillis());
		// Only the sent dictation older than the interval must go; a draft of the same age and a
		// sent one from today stay.
		startFrom(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)); // the next start

		java.util.List<Dictation> kept = Dictations.getInstance(Host.app()).getDictations();
		assertFalse(kept.contains(sent));
		assertTrue(kept.contains(draft));
		assertTrue(kept.contains(sentToday));
	}

	/**
	 * The first focus of the dictate screen opens the first-recording guide, its record button
	 * closes the guide and starts recording, and a second focus must not open it again.
	 */
	@Test
	public void quickStartGuideLeadsToTheFirstRecording() throws Exception {
		PhilipsTabHost tabs = freshStart();
		final DictationActivity dictate = (DictationActivity) tabs.getCurrentActivity();
		dictate.onWindowFocusChanged(true); // the screen is shown
		ActivityController<Qsg_first_recording> guide = started(Qsg_first_recording.class);
		guide.get().findViewById(R.id.recordbutton).performClick();
		assertTrue(guide.get().isFinishing());
		// Pause and resume of the tab screen's child stand for the guide closing over it.
		back(tabs);
		// Recording starts asynchronously, so the test waits for it instead of checking at once.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dictate.isRecord();
			}
		});
		dictate.onWindowFocusChanged(true);
		assertNull(next(Qsg_first_recording.class)); // only once
		// Pausing the dictate screen stops the recording; the wait makes sure it has stopped
		// before the process is cleared.
		dictate.pause();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dictate.isStop();
			}
		});
		Thread.sleep(300); // the recording's file information is saved
	}

	@Test
	public void changeNameGuideOpenedAgainAfterTheActionGuideStaysOpen() throws Exception {
		freshStart();
		Robolectric.buildActivity(Qsg_change_name.class).setup().get().findViewById(R.id.qsg_2_goback).performClick(); // next
		started(Qsg_action_buttons.class).get().findViewById(R.id.werbung_back).performClick(); // leaves the action guide
		assertFalse(Robolectric.buildActivity(Qsg_change_name.class).setup().get().isFinishing());
	}

	@Test
	public void promotionScreenOnALaterStartOffersTheTrial() throws Exception {
		PhilipsTabHost tabs = freshStart();
		((DictationActivity) tabs.getCurrentActivity()).onWindowFocusChanged(true); // first start: the guide
		assertNull(next(Popup.class));

		// The restart keeps the stored first-start state, so this start shows the promotion
		// screen.
		AppProcess.fresh(); // a later start
		Host.install();
		Host.start();
		ActivityController<Popup> popup = started(Popup.class);
		popup.get().findViewById(R.id.test_trialrun).performClick();
		Intent trial = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(SpeechliveActivity.class.getName(), trial.getComponent().getClassName());
		// The trial button opens the Speechlive settings screen with id 2 and closes the promotion
		// screen.
		assertEquals(2, trial.getIntExtra("id", 0));
		assertTrue(popup.get().isFinishing());
	}

	// ---- the host's and the user's part

	private static PhilipsTabHost freshStart() throws Exception {
		// Order matters: process state is cleared first, then the app is installed, then it is
		// started.
		AppProcess.fresh();
		Host.install();
		return Host.start();
	}

	/** Another app (or the launcher) starts the app with this intent; the tab screen it leads to is shown. */
	private static PhilipsTabHost startFrom(Intent intent) throws Exception {
		// The loop body is empty on purpose: each call removes one queued intent until none is
		// left, so the next one found is the launcher's.
		while (shadowOf(Host.app()).getNextStartedActivity() != null) {
			// what was started before is done with
		}
		final ActivityController<PhilipsDictationRecorderActivity> launcher =
				Robolectric.buildActivity(PhilipsDictationRecorderActivity.class, intent).setup();
		// The launcher may start the tab screen after asynchronous work, so the test waits until
		// it has.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(launcher.get()).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(PhilipsTabHost.class.getName(), next.getComponent().getClassName());
		PhilipsTabHost tabs = Robolectric.buildActivity(PhilipsTabHost.class, next).setup().get();
		// Idling lets the tab screen's child screens finish their start before the caller uses
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	private static SettingsActivity settings(PhilipsTabHost tabs) {
		// Index 2 is the settings tab; its child activity is the SettingsActivity.
		tabs.getTabHost().setCurrentTab(2);
		return (SettingsActivity) tabs.getCurrentActivity();
	}

	private static Preference tap(android.preference.PreferenceActivity screen, String key) {
		Preference p = screen.findPreference(key);
		// Idles the main looper afterwards so dialogs or screens opened by the click exist on
		// return; a missing key throws a NullPointerException here.
		p.performClick(screen.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return p;
	}

	/**
	 * Works on the most recently shown dialog; when text is given, the dialog's view must be an
	 * EditText.
	 */
	private static void answer(String text, int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) {
			((EditText) shadowOf(d).getView()).setText(text);
		}
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The settings service, if something asked Android to start it. */
	private static Intent settingsService() {
		Intent found = null;
		// Drains the whole started-service queue and keeps the last match, so a second call
		// returns null unless something new was started.
		for (Intent i = shadowOf(Host.app()).getNextStartedService(); i != null; i = shadowOf(Host.app()).getNextStartedService()) {
			if (i.getComponent() != null && CheckSettingService.class.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	/** The last started screen of this type, or null. */
	private static Intent next(Class<?> type) {
		Intent found = null;
		// Drains the whole started-activity queue, so intents of other types are also gone for
		// later calls.
		for (Intent i = shadowOf(Host.app()).getNextStartedActivity(); i != null; i = shadowOf(Host.app()).getNextStartedActivity()) {
			if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	private static <T extends android.app.Activity> ActivityController<T> started(Class<T> type) {
		Intent i = next(type);
		assertNotNull("not started: " + type.getSimpleName(), i);
		// setup runs the screen through create, start and resume with the found intent, as Android
		// would.
		ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** The screen on top of the tab screen is closed: the tab screen comes back. */
	private static void back(PhilipsTabHost tabs) {
		// false marks the pause as not finishing, so the tab screen's child is only paused, then
		// resumed.
		tabs.getLocalActivityManager().dispatchPause(false);
		tabs.getLocalActivityManager().dispatchResume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A dictation as the app stores one (title, status, time of its last change). */
	private static Dictation dictation(String title, Dictation.Status status, long timestamp) {
		Settings settings = Settings.getSettings(Host.app());
		// Uses the default worktype, author, delivery and category and the app's dictation
		// directory; the timestamp set below is the age the purge test checks.
		Dictation d = new Dictation(settings.getWorktypeDAO().getDefaultWorktype(), settings.getAutorDAO().getDefaultAutor(),
				GlobalSettings.Samplerate.AMRWB, FileHelper.getDictationDirectory(Host.app()).getAbsolutePath(), title,
				settings.getDeliveryDAO().getDefaultDelivery(), 0, settings.getCategoryDAO().getDefaultCategory());
		d.setStatus(status);
		d.setTimestamp(timestamp);
		Dictations.getInstance(Host.app()).saveDictation(d);
		return d;
	}
}
