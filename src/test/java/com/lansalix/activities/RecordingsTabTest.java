package com.lansalix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.activities.settings.SpeechliveActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.communication.NotifiedDictationSender;
import com.lansalix.communication.speechdrive.CloudFixture;
import com.lansalix.data.Dictations;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standins.SpeechServer;
import standins.UploadServer;

/**
 * The Recordings tab's jobs (B1-B12; B6/B7, the cloud status and attachments, are in
 * communication.speechdrive.CloudStatusTest), on dictations recorded on the Dictate tab. Android runs each
 * use of the app in a new process; Robolectric keeps one class loader for equal configurations, so
 * each test names its own (unused) instrumented package and gets a sandbox of its own, in which the
 * app's static state starts as in a new process.
 */
@RunWith(AppTestRunner.class)
public class RecordingsTabTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private UploadServer server;

	@After
	public void stopServer() {
		// Null when the test used no upload server or has already stopped it.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.b1")
	public void listShowsDictationsNewestFirstWithTheirIcons() throws Exception {
		PhilipsTabHost tabs = RecordingsFixture.start();
		// The first dictation is flagged with the priority button and the second is closed by end
		// of letter, so each row should carry a different mark.
		Dictation urgent = DictateJobs.record(tabs, 600);
		RecordingsFixture.tap(tabs, R.id.dictation_priority);
		RecordingsFixture.tap(tabs, R.id.dictation_new_eol);
		DictateJobs.microphone(6, 8000); // 1.3 s, so that the length doesn't follow the machine's load
		Dictation finished = DictateJobs.record(tabs, 1500);
		RecordingsFixture.tap(tabs, R.id.dictation_endofletter); // end of letter, and a new dictation

		RecordingsActivity list = RecordingsFixture.recordings(tabs, 2);
		// The newest recording comes first: the finished one is at position 0 and the urgent one
		// at position 1.
		assertEquals(finished, list.getListAdapter().getItem(0));
		assertEquals(urgent, list.getListAdapter().getItem(1));
		View newest = RecordingsFixture.row(list, 0);
		View older = RecordingsFixture.row(list, 1);
		assertEquals(finished.getTitle(), text(newest, R.id.recordings_toptext));
		assertEquals("00:01", text(newest, R.id.recordings_time));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.recordings_eol).getVisibility());
		// Each row shows only its own dictation's marks. The older row has no photo mark because
		// no photo file has been written for it.
		assertEquals(View.INVISIBLE, newest.findViewById(R.id.recordings_priority).getVisibility());
		assertEquals(View.VISIBLE, older.findViewById(R.id.recordings_priority).getVisibility());
		assertEquals(View.INVISIBLE, older.findViewById(R.id.recordings_eol).getVisibility());
		assertEquals(View.INVISIBLE, older.findViewById(R.id.recordings_photo).getVisibility());
		// An unsent dictation carries the draft status icon; icon() compares drawable resource
		// ids.
		assertEquals(R.drawable.ic_recordings_speechdrive_status_draft, icon(older));
	}

	@Test
	@Config(instrumentedPackages = "process.b2")
	public void viewMenuFiltersTheListByStatus() throws Exception {
		PhilipsTabHost tabs = RecordingsFixture.start();
		Dictation draft = RecordingsFixture.recordNew(tabs, 600);
		Dictation sent = RecordingsFixture.recordNew(tabs, 600);
		server = RecordingsFixture.mobileServer(tabs, tmp.newFolder());
		RecordingsActivity list = RecordingsFixture.recordings(tabs, 2);
		// Row 0 is the newest recording, the one held in sent. After send has waited for SENT_MS,
		// the row is expected to show the pending icon.
		RecordingsFixture.send(tabs, list, 0);
		assertEquals(R.drawable.ic_recordings_speechdrive_status_pending, icon(RecordingsFixture.row(list, 0)));

		// Each filter reloads the list, so waitForRows waits for the new count instead of reading
		// the adapter at once.
		RecordingsFixture.tapMenu(tabs, R.id.view_menu_draft);
		RecordingsFixture.waitForRows(list, 1);
		assertEquals(draft, list.getListAdapter().getItem(0));
		RecordingsFixture.tapMenu(tabs, R.id.view_menu_sent);
		RecordingsFixture.waitForRows(list, 1);
		assertEquals(sent, list.getListAdapter().getItem(0));
		// menuItem builds a new menu each time, so the checked mark has to come from the state the
		// tab screen keeps.
		assertTrue(RecordingsFixture.menuItem(tabs, R.id.view_menu_sent).isChecked());
		RecordingsFixture.tapMenu(tabs, R.id.view_menu_allstatus);
		RecordingsFixture.waitForRows(list, 2);
	}

	@Test
	@Config(instrumentedPackages = "process.b3")
	public void selectAllAndSendDeliversEveryDictationToTheServer() throws Exception {
		PhilipsTabHost tabs = RecordingsFixture.start();
		Dictation first = RecordingsFixture.recordNew(tabs, 600);
		Dictation second = RecordingsFixture.recordNew(tabs, 600);
		server = RecordingsFixture.mobileServer(tabs, tmp.newFolder());
		RecordingsActivity list = RecordingsFixture.recordings(tabs, 2);
		// With nothing checked, the send entry stays hidden; tapMenu would throw if it tried to
		// tap it.
		assertFalse(RecordingsFixture.menuItem(tabs, R.id.send_menu).isVisible());

		RecordingsFixture.tapMenu(tabs, R.id.select_all_menu);
		// Select all checks every row in the ListView itself, here both.
		assertEquals(2, list.getListView().getCheckedItemCount());
		// Edit is hidden once more than one row is checked.
		assertFalse(RecordingsFixture.menuItem(tabs, R.id.edit_menu).isVisible()); // edit takes one
		RecordingsFixture.tapMenu(tabs, R.id.send_menu);
		RecordingsFixture.chooseTarget("Office");
		for (Dictation d : new Dictation[] {first, second}) {
			RecordingsFixture.waitForStatus(tabs, d, Dictation.Status.SENT_MS);
			assertTrue(new File(server.userDir("author"), d.getTitle() + ".xml").isFile());
		}
	}

	@Test
	@Config(instrumentedPackages = "process.b3b")
	public void editAndDeleteActOnTheCheckedDictation() throws Exception {
		PhilipsTabHost tabs = RecordingsFixture.start();
		Dictation kept = RecordingsFixture.recordNew(tabs, 600);
		Dictation removed = RecordingsFixture.recordNew(tabs, 600);
		RecordingsActivity list = RecordingsFixture.recordings(tabs, 2);

		// Row 0 holds the newest recording, the one held in removed. Ticking its box makes it the
		// single checked dictation that edit and delete act on.
		RecordingsFixture.row(list, 0).findViewById(R.id.recordings_checkbox).performClick();
		RecordingsFixture.tapMenu(tabs, R.id.edit_menu);
		// startNext passes over the other screens started before this one and builds the editor
		// from the intent the app sent.
		ActivityController<DictationDetailEditActivity> editor = RecordingsFixture.startNext(DictationDetailEditActivity.class);
		// The dictation travels as a serializable extra keyed by the Dictation class's canonical
		// name.
		assertEquals(removed, editor.getIntent().getSerializableExtra(Dictation.class.getCanonicalName()));
		editor.pause().stop().destroy();

		RecordingsFixture.tapMenu(tabs, R.id.delete_menu);
		// Confirms the delete question with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		RecordingsFixture.waitForRows(list, 1);
		assertEquals(kept, list.getListAdapter().getItem(0));
		// Deleting removes both the stored record and the audio file, while the unchecked
		// dictation keeps its file.
		assertNull(Dictations.getInstance(tabs).getDictation(removed.getId()));
		assertFalse(removed.getFile().exists());
		assertTrue(kept.getFile().exists());
	}

	@Test
	@Config(instrumentedPackages = "process.b4")
	public void rowMenuOpensTheDictationInTheDictateTab() throws Exception {
		PhilipsTabHost tabs = RecordingsFixture.start();
		Dictation older = RecordingsFixture.recordNew(tabs, 600);
		RecordingsFixture.recordNew(tabs, 600);
		RecordingsActivity list = RecordingsFixture.recordings(tabs, 2);

		// Row 1 holds the older dictation. rowMenu returns every label, so the full menu and its
		// order can be checked.
		List<String> menu = RecordingsFixture.rowMenu(list, 1, R.string.keditdictation);
		assertEquals(Arrays.asList(list.getString(R.string.keditdictation), list.getString(R.string.Send),
				list.getString(R.string.dictation_prop), list.getString(R.string.kattachimage), list.getString(R.string.cancel)), menu);
		// Choosing edit switches to tab 0 and loads the dictation into both the Dictate screen and
		// the media service.
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		DictationActivity dictate = (DictationActivity) tabs.getCurrentActivity();
		assertEquals(older, dictate.dictation);
		assertEquals(older, DictationActivity.mediaservice.getDictation());
	}

	@Test
	@Config(instrumentedPackages = "process.b4b")
	public void rowMenuPropertiesShowsTheDetailsPlaysAndOpensTheEditor() throws Exception {
		PhilipsTabHost tabs = RecordingsFixture.start();
		Dictation d = RecordingsFixture.recordNew(tabs, 1100);
		RecordingsActivity list = RecordingsFixture.recordings(tabs, 1);

		// Properties asks Android for the details screen, which startNext then builds.
		RecordingsFixture.rowMenu(list, 0, R.string.dictation_prop);
		ActivityController<DictationDetailActivity> details = RecordingsFixture.startNext(DictationDetailActivity.class);
		final DictationDetailActivity screen = details.get();
		assertEquals(d.getTitle(), ((TextView) screen.findViewById(R.id.detail_recording_title)).getText().toString());
		// A fresh recording is shown as a DRAFT of type WAV, compared as plain text.
		assertEquals("DRAFT", ((TextView) screen.findViewById(R.id.detail_recording_method)).getText().toString());
		assertEquals("WAV", ((TextView) screen.findViewById(R.id.detail_recording_type)).getText().toString());
		final ToggleButton play = (ToggleButton) screen.findViewById(R.id.playButton);
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return play.isEnabled();
			}
		});
		play.performClick();
		// The seek bar moving past 0 shows that playback has really started, not just that the
		// toggle changed state.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.SeekBar) screen.findViewById(R.id.player_bar)).getProgress() > 0;
			}
		});

		// The details screen's menu opens the same editor, with the same dictation extra.
		shadowOf(screen).clickMenuItem(R.id.dictation_details_edit);
		ActivityController<DictationDetailEditActivity> editor = RecordingsFixture.startNext(DictationDetailEditActivity.class);
		assertEquals(d, editor.getIntent().getSerializableExtra(Dictation.class.getCanonicalName()));
	}

	@Test
	@Config(instrumentedPackages = "process.b4c")
	public void rowMenuAttachesAPhotoTakenByTheCamera() throws Exception {
		PhilipsTabHost tabs = RecordingsFixture.start();
		// Registers a camera activity that answers ACTION_IMAGE_CAPTURE in the default category,
		// so the app can find somewhere to send the capture request.
		ComponentName cameraApp = new ComponentName("host.camera", "host.camera.Capture");
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(cameraApp);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(cameraApp, capture);
		Dictation d = RecordingsFixture.recordNew(tabs, 600);
		RecordingsActivity list = RecordingsFixture.recordings(tabs, 1);

		RecordingsFixture.rowMenu(list, 0, R.string.kattachimage);
		// The attach dialog's take-picture button asks Android for the camera screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.recording_take_picture).performClick();
		Intent camera = RecordingsFixture.started(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri target = (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output must be a content URI of the app's own provider (the package name plus
		// .provider) pointing at the dictation's first photo file.
		assertEquals(tabs.getPackageName() + ".provider", target.getAuthority());
		assertEquals(d.getFotofiles()[0].getName(), target.getLastPathSegment());
		Files.write(d.getFotofiles()[0].toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9}); // the camera's picture

		tabs.getTabHost().setCurrentTab(0); // back to the list: it shows the photo mark
		// recordings() switches back to tab 1 and waits for the list again, so the row is drawn
		// after the photo file exists.
		list = RecordingsFixture.recordings(tabs, 1);
		assertEquals(View.VISIBLE, RecordingsFixture.row(list, 0).findViewById(R.id.recordings_photo).getVisibility());
	}

	@Test
	@Config(instrumentedPackages = "process.b5")
	public void tappingAQueuedDictationCancelsItsTransfer() throws Exception {
		PhilipsTabHost tabs = RecordingsFixture.start();
		Dictation d = RecordingsFixture.recordNew(tabs, 600);
		server = new UploadServer(0, tmp.newFolder());
		server.start();
		RecordingsFixture.useServer(tabs, server.getBaseUrl() + "/upload");
		server.stop(); // the server is down: the transfer waits in the queue for the next attempt
		server = null;
		final RecordingsActivity list = RecordingsFixture.recordings(tabs, 1);
		RecordingsFixture.rowMenu(list, 0, R.string.Send);
		RecordingsFixture.chooseTarget("Office");
		// A failed first attempt is reported by this toast; once it shows, the transfer has been
		// tried and queued.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getString(R.string.backgroundsendingsendingerrorsingle).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		RecordingsFixture.waitForRows(list, 1);
		// The dictation stays in the list, with SENT_QUEUE as its stored status.
		assertEquals(Dictation.Status.SENT_QUEUE, Dictations.getInstance(tabs).getDictation(d.getId()).getStatus());
		View row = RecordingsFixture.row(list, 0);
		// A queued row is drawn at half opacity.
		assertEquals(0.5f, row.getAlpha(), 0.01f);

		// Tapping a queued row asks whether to stop sending instead of opening the dictation.
		row.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.warning_sendbusybody), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "yes", stop sending
		shadowOf(Looper.getMainLooper()).idle();
		// Stopping puts the dictation back to DRAFT, takes it off the sender's list and opens it
		// on the Dictate tab.
		assertEquals(Dictation.Status.DRAFT, Dictations.getInstance(tabs).getDictation(d.getId()).getStatus());
		assertFalse(NotifiedDictationSender.ifDictatInSendList(d));
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertEquals(d, ((DictationActivity) tabs.getCurrentActivity()).dictation);
	}

	@Test
	@Config(instrumentedPackages = "process.b13")
	public void queuedDictationThatTheCloudHoldsAsPendingKeepsItsSentState() throws Exception {
		SpeechServer cloud = new SpeechServer(0, tmp.newFolder());
		cloud.start();
		try {
			cloud.addAccount("eve@example.org", "pass-word4", "Office");
			PhilipsTabHost tabs = RecordingsFixture.start();
			CloudFixture.login(tabs, cloud, "eve@example.org", "pass-word4", true);
			RecordingsFixture.recordNew(tabs, 600);
			final RecordingsActivity list = RecordingsFixture.recordings(tabs, 1);
			RecordingsFixture.sendToCloud(tabs, list, 0);
			// Waits until the row's dictation carries a status downloaded from the cloud.
			Host.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return ((Dictation) list.getListAdapter().getItem(0)).getSpeechDriveDownloadedStatus() != null;
				}
			});
			Dictation shown = (Dictation) list.getListAdapter().getItem(0);
			shown.setStatus(Dictation.Status.SENT_QUEUE); // left queued, in no sender's list
			// Drawing the row again with the status forced to SENT_QUEUE must not write SENT_QUEUE
			// into storage, where the dictation stays SENT_SD.
			list.getListAdapter().getView(0, null, list.getListView());
			assertEquals(Dictation.Status.SENT_SD, Dictations.getInstance(tabs).getDictation(shown.getId()).getStatus());
		} finally {
			cloud.stop();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.b14")
	public void answeringNoToSendingWithoutThePhotosLeavesNothingQueued() throws Exception {
		SpeechServer cloud = new SpeechServer(0, tmp.newFolder());
		cloud.start();
		try {
			cloud.addAccount("eve@example.org", "pass-word4", "Office");
			PhilipsTabHost tabs = RecordingsFixture.start();
			CloudFixture.login(tabs, cloud, "eve@example.org", "pass-word4", false);
			Dictation withPhoto = RecordingsFixture.recordNew(tabs, 600);
			RecordingsFixture.recordNew(tabs, 600);
			// Writing a non-empty photo file for one dictation is what brings up the question
			// about attachments on a cloud send.
			Files.write(withPhoto.getFotofiles()[0].toPath(), new byte[] {1});
			RecordingsActivity list = RecordingsFixture.recordings(tabs, 2);
			RecordingsFixture.tapMenu(tabs, R.id.select_all_menu);
			RecordingsFixture.tapMenu(tabs, R.id.send_menu);
			Dialog options = ShadowDialog.getLatestDialog();
			// The options dialog is handled only if it is showing, since with the cloud as the
			// only target it may not appear.
			if (options instanceof SendOptionsDialog && options.isShowing()) {
				RecordingsFixture.chooseTarget(list.getString(R.string.send_speechdrive));
			}
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(list.getString(R.string.AttachmentsWillNotBeSentToSpeechDrive), shadowOf(ask).getMessage().toString());
			ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // no
			shadowOf(Looper.getMainLooper()).idle();
			// Answering no must leave no cloud send running.
			assertFalse(NotifiedDictationSender.ifSpeechliveSendActive());
		} finally {
			cloud.stop();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.b8")
	public void recallWithinTwoMinutesWithdrawsTheTranscriptionOrder() throws Exception {
		final SpeechServer cloud = new SpeechServer(0, tmp.newFolder());
		cloud.start();
		try {
			// Transcription is switched on for the account, so the option to send for
			// transcription exists.
			cloud.addAccount("eve@example.org", "pass-word4", "Office").transcription = true;
			PhilipsTabHost tabs = RecordingsFixture.start();
			CloudFixture.login(tabs, cloud, "eve@example.org", "pass-word4", true);
			final Dictation d = RecordingsFixture.recordNew(tabs, 600);
			RecordingsActivity list = RecordingsFixture.recordings(tabs, 1);
			RecordingsFixture.rowMenu(list, 0, R.string.Send);
			RecordingsFixture.chooseTarget(list.getString(R.string.send_speechdrive_transcriptionservice));
			final String id = RecordingsFixture.waitForStatus(tabs, d, Dictation.Status.SENT_SD).speechDriveId;
			assertEquals(Dictation.DownloadedStatus.TRANSCRIPTIONSERVICE_PENDING, Dictation.DownloadedStatus.fromCode(cloud.dictation(id).state));

			// Recall must put the cloud dictation back to the pending state and reset the stored
			// transcription send timestamp to 0.
			RecordingsFixture.rowMenu(list, 0, R.string.krecallfile);
			Host.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return cloud.dictation(id).state == SpeechServer.STATE_TRANSCRIPTION_PENDING
							&& Dictations.getInstance(Host.app()).getDictation(d.getId()).getsendTranscribtiontimestamp() == 0;
				}
			});
			// Opening the menu again, and cancelling it, shows that recall is no longer offered.
			assertFalse(RecordingsFixture.rowMenu(list, 0, R.string.cancel).contains(list.getString(R.string.krecallfile)));
		} finally {
			cloud.stop();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.b9")
	public void nameTakenInTheCloudAsksForANewNameAndSendsUnderIt() throws Exception {
		SpeechServer cloud = new SpeechServer(0, tmp.newFolder());
		cloud.start();
		try {
			cloud.addAccount("dana@example.org", "pass-word3", "Clinic");
			PhilipsTabHost tabs = RecordingsFixture.start();
			CloudFixture.login(tabs, cloud, "dana@example.org", "pass-word3", false);
			// The helper leaves one local dictation whose title the cloud already holds.
			Dictation first = recordUnderANameTakenInTheCloud(tabs);
			RecordingsActivity list = RecordingsFixture.recordings(tabs, 1);
			RecordingsFixture.rowMenu(list, 0, R.string.Send);
			Dialog options = ShadowDialog.getLatestDialog();
			if (options instanceof SendOptionsDialog && options.isShowing()) {
				RecordingsFixture.chooseTarget(list.getString(R.string.send_speechdrive));
			}
			// renameQuestion waits for the alert whose message is formatted with the taken title.
			AlertDialog rename = renameQuestion(list, first.getTitle());
			((EditText) shadowOf(rename).getView()).setText(first.getTitle() + "_b");
			// Accepts the new name typed into the dialog's text field, which is the old title plus
			// _b.
			rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			final String renamed = first.getTitle() + "_b";
			// The send runs in the background, so every stored dictation is polled for the new
			// title in SENT_SD.
			Host.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					for (Dictation d : Dictations.getInstance(Host.app()).getDictations()) {
						if (d.getTitle().equals(renamed) && d.getStatus() == Dictation.Status.SENT_SD) {
							return true;
						}
					}
					return false;
				}
			});
			// The cloud must hold the audio under the new name plus .wav.
			for (Dictation d : Dictations.getInstance(Host.app()).getDictations()) {
				if (d.getTitle().equals(renamed)) {
					assertEquals(renamed + ".wav", cloud.dictation(d.speechDriveId).soundName);
				}
			}
		} finally {
			cloud.stop();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.b15")
	public void sendOptionsOpenWhileTheRenamedDictationGoesOnSendTheirOwnDictation() throws Exception {
		SpeechServer cloud = new SpeechServer(0, tmp.newFolder());
		cloud.start();
		try {
			cloud.addAccount("dana@example.org", "pass-word3", "Clinic");
			PhilipsTabHost tabs = RecordingsFixture.start();
			CloudFixture.login(tabs, cloud, "dana@example.org", "pass-word3", false);
			server = RecordingsFixture.mobileServer(tabs, tmp.newFolder()); // a second target: the send options show
			Dictation first = recordUnderANameTakenInTheCloud(tabs);
			Dictation other = RecordingsFixture.recordNew(tabs, 600);

			RecordingsActivity list = RecordingsFixture.recordings(tabs, 2);
			// Finds which row holds the name taken in the cloud; the other dictation is then at 1
			// - same.
			int same = first.getTitle().equals(((Dictation) list.getListAdapter().getItem(0)).getTitle()) ? 0 : 1;
			RecordingsFixture.rowMenu(list, same, R.string.Send);
			RecordingsFixture.chooseTarget(list.getString(R.string.send_speechdrive));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // no speech recognition
			AlertDialog rename = renameQuestion(list, first.getTitle());
			RecordingsFixture.rowMenu(list, 1 - same, R.string.Send); // the send options stay open
			// Keeps this second dictation's send options dialog, which stays open while the rename
			// goes on.
			Dialog options = ShadowDialog.getLatestDialog();
			((EditText) shadowOf(rename).getView()).setText(first.getTitle() + "_b");
			rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.runUntil(new Callable<Boolean>() { // the renamed dictation is sent on a thread of its own
				public Boolean call() {
					return !NotifiedDictationSender.ifSpeechliveSendActive();
				}
			});
			RecordingsFixture.chooseTarget(options, "Office"); // under the rate question that the finished send brings
			// The second dictation must still reach SENT_MS through the options it opened earlier.
			RecordingsFixture.waitForStatus(tabs, other, Dictation.Status.SENT_MS);
		} finally {
			cloud.stop();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.b10")
	public void bannerAndStatusTextOpenTheCloudScreens() throws Exception {
		PhilipsTabHost tabs = RecordingsFixture.start();
		// No dictations were recorded, so the list has zero rows; with no cloud account, the
		// status text reads not configured.
		RecordingsActivity list = RecordingsFixture.recordings(tabs, 0);
		ImageView banner = (ImageView) list.findViewById(R.id.recordings_ad);
		TextView status = (TextView) list.findViewById(R.id.SpeechDriverStatusText);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(list.getString(R.string.SpeechDriveStatus_NotConfigured), status.getText().toString());

		// touch sends a raw down/up pair rather than calling performClick, so the views' touch
		// handling is what is exercised.
		touch(banner);
		// The banner and the status text both start the cloud settings screen with the same id
		// extra.
		assertEquals(3, RecordingsFixture.started(SpeechliveActivity.class.getName()).getIntExtra("id", 0));
		touch(status);
		assertEquals(3, RecordingsFixture.started(SpeechliveActivity.class.getName()).getIntExtra("id", 0));
	}

	@Test
	@Config(instrumentedPackages = "process.b11")
	public void rateQuestionComesEveryTwelveSendsUntilTheAppIsRated() throws Exception {
		PhilipsTabHost tabs = RecordingsFixture.start();
		// A store activity for VIEW intents with the market scheme lets the rate answer start a
		// screen that the test can catch.
		ComponentName storeApp = new ComponentName("host.store", "host.store.Details");
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(storeApp);
		IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
		details.addCategory(Intent.CATEGORY_DEFAULT);
		details.addDataScheme("market");
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(storeApp, details);
		RecordingsFixture.recordNew(tabs, 600);
		server = RecordingsFixture.mobileServer(tabs, tmp.newFolder());
		RecordingsActivity list = RecordingsFixture.recordings(tabs, 1);
		// a new installation starts the count at 10, so the first question comes with the second send
		assertFalse(sendAndAskedToRate(list));
		// Counting from 10, the two sends bring the count to 12, and the second one brings the
		// question.
		assertTrue(sendAndAskedToRate(list));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "close"
		shadowOf(Looper.getMainLooper()).idle();
		// Closing only puts the question off: sends 1 to 11 after it ask nothing, and the next
		// send, the 12th, asks again.
		for (int sends = 1; sends < 12; sends++) {
			assertFalse("asked after " + sends + " sends", sendAndAskedToRate(list));
		}
		assertTrue(sendAndAskedToRate(list));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "rate"
		shadowOf(Looper.getMainLooper()).idle();
		// Rating opens the store details page for the app's own package.
		Intent store = RecordingsFixture.started(Intent.ACTION_VIEW);
		assertEquals("market://details?id=" + tabs.getPackageName(), store.getDataString());
		// Once the app is rated, a full cycle of twelve further sends never asks again.
		for (int sends = 1; sends <= 12; sends++) {
			assertFalse("asked again after rating", sendAndAskedToRate(list));
		}
	}

	@Test
	@Config(instrumentedPackages = "process.b12")
	public void deleteAfterSendingRemovesTheSentDictation() throws Exception {
		PhilipsTabHost tabs = RecordingsFixture.start();
		Dictation kept = RecordingsFixture.recordNew(tabs, 600);
		Dictation sent = RecordingsFixture.recordNew(tabs, 600);
		server = RecordingsFixture.mobileServer(tabs, tmp.newFolder());
		// Tab 2 holds the settings screen. The purge setting is changed through its change
		// listener, as a user's choice would be.
		tabs.getTabHost().setCurrentTab(2);
		ListPreference purge = (ListPreference) ((SettingsActivity) tabs.getCurrentActivity()).findPreference("pref_PurgeDictations");
		purge.getOnPreferenceChangeListener().onPreferenceChange(purge, "key_purgedict01"); // "Delete after sending"

		RecordingsActivity list = RecordingsFixture.recordings(tabs, 2);
		RecordingsFixture.rowMenu(list, 0, R.string.Send);
		RecordingsFixture.chooseTarget("Office");
		// With delete after sending set, the sent row disappears while the unsent one stays.
		RecordingsFixture.waitForRows(list, 1);
		assertEquals(kept, list.getListAdapter().getItem(0));
		assertNull(Dictations.getInstance(tabs).getDictation(sent.getId()));
		assertFalse(sent.getFile().exists());
		// The server still received the file even though the local copy was removed.
		assertTrue(new File(server.userDir("author"), sent.getTitle() + ".xml").isFile());
	}

	@Test
	@Config(instrumentedPackages = "process.sendoptions")
	public void sendOptionsListTheConfiguredTargetsAndCancelSendsNothing() throws Exception {
		PhilipsTabHost tabs = RecordingsFixture.start();
		Dictation d = RecordingsFixture.recordNew(tabs, 600);
		server = RecordingsFixture.mobileServer(tabs, tmp.newFolder());
		RecordingsActivity list = RecordingsFixture.recordings(tabs, 1);

		RecordingsFixture.rowMenu(list, 0, R.string.Send);
		Dialog options = ShadowDialog.getLatestDialog();
		ListView targets = (ListView) options.findViewById(R.id.senddialog_list);
		targets.measure(0, 0);
		targets.layout(0, 0, 480, 1000);
		// One configured server plus the other-option row gives two entries.
		assertEquals(2, targets.getChildCount());
		assertEquals("Office", text(targets.getChildAt(0), R.id.record_dialog_text));
		assertEquals(list.getString(R.string.send_otheroption), text(targets.getChildAt(1), R.id.record_dialog_text));
		// The sleep and the second idle give any late background step time to run before the
		// checks.
		options.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Dictation.Status.DRAFT, Dictations.getInstance(tabs).getDictation(d.getId()).getStatus());
		// The account folder is never created when nothing has been uploaded.
		assertFalse(server.userDir("author").exists());
	}

	/** Sends the first row to "Office", waits for the success message; tells whether the rate question shows. */
	@Test
	@Config(instrumentedPackages = "process.busy")
	public void busyScreenOfAnInsertDoesNotOutlastTheMerge() throws Exception {
		PhilipsTabHost tabs = RecordingsFixture.start();
		Host.microphone(1600 * 1024); // 50 s, more than the 1 MiB from which the merge shows the busy screen
		final Dictation d = DictateJobs.record(tabs, 300);
		final int before = d.getDictTime();
		// Seeks to 5 % of the long recording, so that the next recording starts at a position
		// after the beginning.
		assertTrue(DictateJobs.seek(0.05f) > 0);

		Host.microphone(64 * 1024);
		final DictationActivity dictate = (DictationActivity) tabs.getCurrentActivity();
		ToggleButton rec = (ToggleButton) dictate.findViewById(R.id.recordbutton);
		rec.performClick();
		// Recording at that position asks how to record, and the insert choice is picked.
		ShadowDialog.getLatestDialog().findViewById(R.id.record_insert).performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DictationActivity.mediaservice.getRecorder().isRecording();
			}
		});
		Thread.sleep(300);
		rec.performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The merge is over once the screen has stopped and the dictation is longer than
				// before.
				return dictate.isStop() && dictate.dictation.getDictTime() > before;
			}
		});
		// Android brings up the busy screen the app asked for during the merge, here only after it
		ActivityController<RecordBusyActivity> busy = Robolectric.buildActivity(RecordBusyActivity.class,
				RecordingsFixture.started(RecordBusyActivity.class.getName())).setup();
		// Built only after the merge has ended, the busy screen must finish itself at once.
		assertTrue(busy.get().isFinishing());
	}

	/** Sends a new recording to the cloud, deletes it here and records another under its name; returns the first. */
	private static Dictation recordUnderANameTakenInTheCloud(PhilipsTabHost tabs) throws Exception {
		Dictation first = RecordingsFixture.recordNew(tabs, 600);
		RecordingsActivity list = RecordingsFixture.recordings(tabs, 1);
		// Sending first puts the dictation's name into the cloud.
		RecordingsFixture.sendToCloud(tabs, list, 0);
		RecordingsFixture.row(list, 0).findViewById(R.id.recordings_checkbox).performClick();
		RecordingsFixture.tapMenu(tabs, R.id.delete_menu); // removed here, it stays in the cloud
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The list must be empty before the next recording.
		RecordingsFixture.waitForRows(list, 0);
		DictateJobs.record(tabs, 600); // a new recording, given the same name
		((EditText) tabs.getCurrentActivity().findViewById(R.id.lefttext)).setText(first.getTitle());
		// Tapping new closes this dictation under the typed title, which is the same title as the
		// first dictation.
		RecordingsFixture.tap(tabs, R.id.dictation_new_eol);
		return first;
	}

	/** Waits for the question to rename a dictation whose name the cloud already holds. */
	private static AlertDialog renameQuestion(RecordingsActivity list, String title) throws Exception {
		// The expected text is the resource string formatted with the title, and it is matched
		// exactly.
		final String question = list.getString(R.string.RenameDictation_SameNameExists, title);
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Matching on the message keeps other alerts, such as the rate question, from
				// being taken for this one.
				return d != null && d.isShowing() && question.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static boolean sendAndAskedToRate(RecordingsActivity list) throws Exception {
		// Counting toasts first means an earlier success toast cannot end the wait.
		final int before = ShadowToast.shownToastCount();
		final String done = list.getString(R.string.backgroundsendingsendingsuccess);
		RecordingsFixture.rowMenu(list, 0, R.string.Send);
		RecordingsFixture.chooseTarget("Office");
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > before && done.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		// True only if the latest alert is showing and carries the rate message.
		return rate != null && rate.isShowing() && list.getString(R.string.rate_message).equals(String.valueOf(shadowOf(rate).getMessage()));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		// Reads the resource id that the status icon's drawable was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.recordings_speechdrive_status_icon)).getDrawable()).getCreatedFromResId();
	}

	private static void touch(View view) {
		// A down and an up at the same time and point make a single tap.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
