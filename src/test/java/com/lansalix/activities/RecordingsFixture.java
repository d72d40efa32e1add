package com.lansalix.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.lansalix.AppProcess;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.MobileServer;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standins.UploadServer;

/**
 * Test set-up for the Recordings tab: the host's part (network names, the microphone, screens Android
 * starts), the start to the tab screen, new dictations recorded on the Dictate tab as a user makes
 * them, the mobile-server stand-in as the app stores it, and the user's taps on the list, its menus
 * and dialogs.
 */
final class RecordingsFixture {
	private RecordingsFixture() {
	}

	/**
	 * Installs the host (the device id before the app's settings read it, in a fresh app process),
	 * names the device's networks by type as Android does, gives it a microphone and starts the app
	 * to its tab screen.
	 */
	static PhilipsTabHost start() throws Exception {
		Host.install();
		AppProcess.fresh();
		Host.nameNetworks();
		Host.microphone();
		return Host.start();
	}

	/** Taps a button of the Dictate tab (e.g. priority, end of letter, new). */
	static void tap(PhilipsTabHost tabs, int button) throws Exception {
		tabs.getTabHost().setCurrentTab(0);
		tabs.getCurrentActivity().findViewById(button).performClick();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Records a dictation, then taps "new" so that the next recording makes another one. */
	static Dictation recordNew(PhilipsTabHost tabs, long ms) throws Exception {
		Dictation d = DictateJobs.record(tabs, ms);
		tap(tabs, R.id.dictation_new_eol);
		return d;
	}

	/** Opens the Recordings tab and waits until its list shows count rows. */
	static RecordingsActivity recordings(PhilipsTabHost tabs, final int count) throws Exception {
		tabs.getTabHost().setCurrentTab(1);
		final RecordingsActivity list = (RecordingsActivity) tabs.getCurrentActivity();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getListAdapter() != null && list.getListAdapter().getCount() == count;
			}
		});
		ListView view = list.getListView();
		view.measure(0, 0);
		view.layout(0, 0, 480, 2000);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Starts the mobile-server stand-in with the account author/secret and makes it the app's server "Office". */
	static UploadServer mobileServer(PhilipsTabHost tabs, File dir) throws Exception {
		UploadServer server = new UploadServer(0, dir);
		server.addAccount("author", "secret");
		server.start();
		useServer(tabs, server.getBaseUrl() + "/upload");
		return server;
	}

	/** Stores the mobile server "Office" (author/secret at url) the way MobileServerActivity saves an edited server. */
	static void useServer(PhilipsTabHost tabs, String url) {
		MobileServer ms = new MobileServer();
		ms.setName("Office");
		ms.setUsername("author");
		ms.setPwd("secret");
		ms.setUrl(url);
		List<MobileServer> list = new ArrayList<MobileServer>();
		list.add(ms);
		Settings.getSettings(tabs).getMobileServerDAO().saveMobileServers(list);
	}

	/** Taps the row's menu box and picks the entry with that label; returns the menu's labels. */
	static List<String> rowMenu(RecordingsActivity list, int position, int label) {
		row(list, position).findViewById(R.id.recordings_nav_details).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			labels.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
		}
		int found = labels.indexOf(list.getString(label));
		if (found < 0) {
			throw new AssertionError("no " + list.getString(label) + " in " + labels);
		}
		shadowOf(menu).clickOnItem(found);
		shadowOf(Looper.getMainLooper()).idle();
		return labels;
	}

	/** Sends the dictation in the row by its menu to the server "Office" and waits until it is sent. */
	static Dictation send(PhilipsTabHost tabs, RecordingsActivity list, int position) throws Exception {
		Dictation d = (Dictation) list.getListAdapter().getItem(position);
		rowMenu(list, position, R.string.Send);
		chooseTarget("Office");
		return waitForStatus(tabs, d, Dictation.Status.SENT_MS);
	}

	/** The next screen the app asked Android for that matches (screens asked for before it, e.g. guides, are passed over). */
	static Intent started(String classOrAction) {
		for (Intent next = shadowOf(Host.app()).getNextStartedActivity(); next != null; next = shadowOf(Host.app()).getNextStartedActivity()) {
			if (classOrAction.equals(next.getAction())
					|| next.getComponent() != null && classOrAction.equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		throw new AssertionError("the app started no " + classOrAction);
	}

	/** Android starts the screen of that type the app asked for. */
	static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
		ActivityController<T> screen = Robolectric.buildActivity(type, started(type.getName())).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Waits until the list shows count rows. */
	static void waitForRows(final RecordingsActivity list, final int count) throws Exception {
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getListAdapter().getCount() == count;
			}
		});
	}

	/** The options menu item as the tab screen prepares it for the Recordings tab. */
	static MenuItem menuItem(PhilipsTabHost tabs, int id) {
		MenuBuilder menu = new MenuBuilder(tabs);
		tabs.onCreateOptionsMenu(menu);
		tabs.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	/** Taps a menu item, which must be shown. */
	static void tapMenu(PhilipsTabHost tabs, int id) {
		MenuItem item = menuItem(tabs, id);
		if (!item.isVisible()) {
			throw new AssertionError("menu item not shown: " + item.getTitle());
		}
		tabs.onOptionsItemSelected(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row view at a list position, laid out as the screen shows it. */
	static View row(RecordingsActivity list, int position) {
		ListView view = list.getListView();
		view.measure(0, 0);
		view.layout(0, 0, 480, 2000);
		return view.getChildAt(position - view.getFirstVisiblePosition());
	}

	/** Picks the row with the given text in the send options dialog that is showing. */
	static void chooseTarget(String label) {
		chooseTarget(ShadowDialog.getLatestDialog(), label);
	}

	static void chooseTarget(Dialog dialog, String label) {
		ListView options = (ListView) dialog.findViewById(R.id.senddialog_list);
		options.measure(0, 0);
		options.layout(0, 0, 480, 1000);
		for (int i = 0; i < options.getChildCount(); i++) {
			if (label.equals(((TextView) options.getChildAt(i).findViewById(R.id.record_dialog_text)).getText().toString())) {
				options.performItemClick(options.getChildAt(i), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no send option " + label);
	}

	/** Waits until the stored dictation has the status. */
	static Dictation waitForStatus(final PhilipsTabHost tabs, final Dictation d, final Dictation.Status status) throws Exception {
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dictation stored = Dictations.getInstance(tabs).getDictation(d.getId());
				return stored != null && stored.getStatus() == status;
			}
		});
		return Dictations.getInstance(tabs).getDictation(d.getId());
	}

	/** Sends the dictation in the row by its menu to the cloud account and waits until it is sent. */
	static Dictation sendToCloud(PhilipsTabHost tabs, RecordingsActivity list, int position) throws Exception {
		Dictation d = (Dictation) list.getListAdapter().getItem(position);
		rowMenu(list, position, R.string.Send);
		Dialog options = ShadowDialog.getLatestDialog();
		if (options instanceof SendOptionsDialog && options.isShowing()) {
			chooseTarget(list.getString(R.string.send_speechdrive));
		}
		return waitForStatus(tabs, d, Dictation.Status.SENT_SD);
	}
}
