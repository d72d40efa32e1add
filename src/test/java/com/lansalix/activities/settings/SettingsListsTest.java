/*
 * Covers the Workflow lists and how their data reaches the dictation edit screen. Each test walks
 * into a sub-screen through the intent picked up by SettingsUi.started, changes data through the
 * list and its dialogs, and pauses the sub-screen. It then checks either the stored default
 * through the data layer or a fresh DictationDetailEditActivity built by editScreen. editScreen
 * opens the dictate tab's dictation, the same one each time, and waits until the author spinner's
 * adapter is loaded, so the lists are filled before they are read.
 */
package com.lansalix.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lansalix.AppProcess;
import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.DictationDetailEditActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.data.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Settings tab → Workflow: authors, worktypes, deliveries, field labels, custom attribute labels. */
@RunWith(AppTestRunner.class)
public class SettingsListsTest {
	@After
	public void end() {
		AppProcess.clear(); // the app's process ends with the test
	}

	@Test
	public void authorAddedInSettingsIsOfferedWhenEditingADictation() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		SettingsUi.tap(settings, "pref_workflow");
		WorkflowActivity workflow = SettingsUi.started(WorkflowActivity.class).get();
		SettingsUi.tap(workflow, "pref_author");
		ActivityController<AutorActivity> authors = SettingsUi.started(AutorActivity.class);
		// no author yet: the screen opens its add dialog by itself
		SettingsUi.answer("Dr. Weber", DialogInterface.BUTTON_POSITIVE);
		// Pausing ends the author screen before a new edit screen reads the authors from the
		// store.
		authors.pause();

		// A newly built edit screen loads its lists from the store, so it sees the author just
		// added.
		Spinner author = (Spinner) editScreen().findViewById(R.id.detail_recording_author_edit);
		boolean offered = false;
		// Every spinner entry is compared by its text; its position is not checked, and one match
		// is enough.
		for (int i = 0; i < author.getAdapter().getCount(); i++) {
			offered |= "Dr. Weber".equals(author.getAdapter().getItem(i).toString());
		}
		assertTrue(offered);
	}

	@Test
	public void lockedWorktypeListOffersNoAddingButLetsTheDefaultBeChosen() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		SettingsUi.preset(settings, R.id.mypreferredsettings2); // worktypes FAX and LETTER (default)
		SettingsUi.imported(34, "True", null); // worktype list locked

		SettingsUi.tap(settings, "pref_workflow");
		SettingsUi.tap(SettingsUi.started(WorkflowActivity.class).get(), "pref_worktypes");
		ActivityController<WorktypeActivity> worktypes = SettingsUi.started(WorktypeActivity.class);
		// With the list locked, the options menu has no add item at all, not just a disabled one.
		assertNull(shadowOf(worktypes.get()).getOptionsMenu().findItem(R.id.item_add));

		ListView list = worktypes.get().getListView();
		shadowOf(list).performItemClick(0); // FAX
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The button exists but is hidden, so a locked worktype can't be renamed.
		assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isShown()); // no renaming
		SettingsUi.answer(null, DialogInterface.BUTTON_NEUTRAL); // set as default
		worktypes.pause();
		// The default is read from the store, not from the screen, so it must have been saved by
		// the time the screen paused.
		assertEquals("FAX", Settings.getSettings(settings).getWorktypeDAO().getDefaultWorktype().getName());
	}

	@Test
	public void deliveryChosenAsDefaultOnASpeechPad() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		SettingsUi.tap(settings, "prefscreen_TestItems");
		// The switch comes before the preset and before Workflow opens, since pref_delivery exists
		// only on a SpeechPad, as the last test shows.
		SettingsUi.tap(settings, "prefswitch_SPAD"); // simulate a SpeechPad
		SettingsUi.preset(settings, R.id.mypreferredsettings2); // deliveries Delivery1 (default), 7, 20
		SettingsUi.tap(settings, "pref_workflow");
		WorkflowActivity workflow = SettingsUi.started(WorkflowActivity.class).get();
		SettingsUi.tap(workflow, "pref_delivery");
		ActivityController<DeliveryActivity> deliveries = SettingsUi.started(DeliveryActivity.class);
		// Row 1 is Delivery7, given the preset's order Delivery1, Delivery7, Delivery20.
		shadowOf(deliveries.get().getListView()).performItemClick(1); // Delivery7
		SettingsUi.answer(null, DialogInterface.BUTTON_NEUTRAL); // set as default
		deliveries.pause();
		assertEquals("Delivery7", Settings.getSettings(settings).getDeliveryDAO().getDefaultDelivery().getName());
	}

	@Test
	public void renamedFieldLabelAndCustomAttributeLabelAreShownWhenEditingADictation() throws Exception {
		SettingsActivity settings = SettingsUi.open();
		SettingsUi.tap(settings, "pref_workflow");
		ActivityController<WorkflowActivity> workflow = SettingsUi.started(WorkflowActivity.class);
		assertNull(workflow.get().findPreference("pref_delivery")); // deliveries only on a SpeechPad
		// The menu item opens EditWorkflow, the editor for the field labels.
		shadowOf(workflow.get()).clickMenuItem(R.id.workflow_edit);
		ActivityController<EditWorkflow> edit = SettingsUi.started(EditWorkflow.class);
		// Row 0 is the author field's label, as the title check on pref_author below shows.
		shadowOf(edit.get().getListView()).performItemClick(0);
		SettingsUi.answer("Doctor", DialogInterface.BUTTON_POSITIVE);
		edit.pause();
		// Pause and resume let the workflow screen rebuild its titles, so pref_author shows the
		// new label.
		workflow.pause().resume();
		assertEquals("Doctor", workflow.get().findPreference("pref_author").getTitle().toString());

		// pref_customattributes is looked up on the Settings tab screen itself, not on the
		// workflow screen.
		SettingsUi.tap(settings, "pref_customattributes");
		ActivityController<CustomAttributeActivity> attributes = SettingsUi.started(CustomAttributeActivity.class);
		shadowOf(attributes.get().getListView()).performItemClick(0);
		SettingsUi.answer("Room", DialogInterface.BUTTON_POSITIVE);
		attributes.pause();

		DictationDetailEditActivity screen = editScreen();
		// The edit screen adds a colon to each label: "Doctor" is shown as "Doctor:".
		assertEquals("Doctor:", ((TextView) screen.findViewById(R.id.detail_recording_author_title)).getText().toString());
		assertEquals("Room:", ((TextView) screen.findViewById(R.id.detail_recording_customattribute_1_title)).getText().toString());
	}

	/** The dictate tab's dictation opened for editing, as its edit action does, with its lists loaded. */
	private static DictationDetailEditActivity editScreen() throws Exception {
		// The dictation is passed as an extra keyed by the Dictation class's canonical name.
		Intent edit = new Intent(Host.app(), DictationDetailEditActivity.class)
				.putExtra(Dictation.class.getCanonicalName(), SettingsUi.dictate().dictation);
		DictationDetailEditActivity screen = Robolectric.buildActivity(DictationDetailEditActivity.class, edit).setup().get();
		final Spinner author = (Spinner) screen.findViewById(R.id.detail_recording_author_edit);
		// The spinner's adapter is set after setup, so this waits until it exists before anyone
		// reads the lists.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return author.getAdapter() != null;
			}
		});
		// Fails here, inside the helper, if the wait ended without an adapter, rather than later
		// in the caller.
		assertNotNull(author.getAdapter());
		return screen;
	}
}
