package com.lansalix.communication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.lansalix.AppProcess;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.RecordingsActivity;
import com.lansalix.activities.settings.MobileServerActivity;
import com.lansalix.activities.settings.MobileServerEditActivity;
import com.lansalix.activities.settings.NetworkShareEditActivity;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.data.Dictations;
import com.lansalix.media.audio.simple.ADPCMWAVFile;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Test set-up for sending: the device (the host's microphone and network names), the start to the tab
 * screen, the user's way into the Forwarding settings, and the two places a user starts a send
 * (Recordings row menu, Dictate action button).
 */
final class SendFixture {
	private SendFixture() {
	}

	/**
	 * A fresh app process on a device (Host.install) with the host's microphone and named networks; then the
	 * launcher tap.
	 */
	static PhilipsTabHost start() throws Exception {
		device();
		return Host.start();
	}

	/** The device before the launcher tap: see start(). */
	static void device() {
		Host.install();
		AppProcess.fresh();
		Host.microphone();
		Host.nameNetworks();
	}

	/** The device is docked: an Ethernet link is up besides the other networks. */
	static void dockToEthernet() {
		NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ethernet);
		Host.nameNetworks();
	}

	/** Taps a Forwarding entry on the Settings tab and returns the screen it opens, started. */
	static <T extends Activity> ActivityController<T> openSetting(PhilipsTabHost tabs, String key, Class<T> type) {
		tabs.getTabHost().setCurrentTab(2);
		SettingsActivity settings = (SettingsActivity) tabs.getCurrentActivity();
		settings.startActivity(settings.findPreference(key).getIntent());
		return startNext(type);
	}

	/** The user flips a switch of the Settings tab. */
	static void flip(PhilipsTabHost tabs, String key, boolean on) {
		tabs.getTabHost().setCurrentTab(2);
		TwoStatePreference sw = (TwoStatePreference) ((SettingsActivity) tabs.getCurrentActivity()).findPreference(key);
		if (sw.getOnPreferenceChangeListener().onPreferenceChange(sw, on)) {
			sw.setChecked(on);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Android starts the screen the app asked for last, which must be of the given type. */
	static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", the app started " + next);
		}
		ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** The user types text into a text field of a settings screen and confirms its dialog. */
	static void type(PreferenceActivity screen, String key, String text) {
		((EditTextPreference) screen.findPreference(key)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user presses Back on a screen with changes and picks "Save" in the question that follows. */
	static void backAndSave(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** On the Dictate tab the user taps action button 2, the send button of the default layout (A19). */
	static void sendFromDictate(PhilipsTabHost tabs) {
		tabs.getTabHost().setCurrentTab(0);
		DictationActivity dictate = (DictationActivity) tabs.getCurrentActivity();
		dictate.findViewById(R.id.button_pos_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user adds a mobile server on the Settings tab: the list opens the empty form at once. */
	static void addMobileServer(PhilipsTabHost tabs, String url, String user, String password) {
		ActivityController<MobileServerActivity> list = openSetting(tabs, "pref_mobileserver",
				MobileServerActivity.class);
		ActivityController<MobileServerEditActivity> form = startNext(MobileServerEditActivity.class);
		type(form.get(), "txt_username", user);
		type(form.get(), "txt_password", password);
		type(form.get(), "txt_url", url);
		backAndSave(form.get());
		if (!form.get().isFinishing()) {
			throw new AssertionError("the mobile server form stayed open");
		}
		shadowOf(list.get()).receiveResult(form.getIntent(), shadowOf(form.get()).getResultCode(),
				shadowOf(form.get()).getResultIntent());
		form.pause().stop().destroy();
		list.pause().stop().destroy();
	}

	/** The user fills the Network share screen (Settings tab) and saves it. */
	static void setUpShare(PhilipsTabHost tabs, String path, String domain, String user, String password) {
		setUpShare(tabs, path, domain, user, password, null);
	}

	/** As above, with the subfolder choice ("Author" or "Serialnumber") picked in its list. */
	static void setUpShare(PhilipsTabHost tabs, String path, String domain, String user, String password,
			String subfolder) {
		ActivityController<NetworkShareEditActivity> form = openSetting(tabs, "pref_networkshare",
				NetworkShareEditActivity.class);
		if (subfolder != null) {
			ListPreference list = (ListPreference) form.get().findPreference("txt_subfoldertype");
			if (list.getOnPreferenceChangeListener().onPreferenceChange(list, subfolder)) {
				list.setValue(subfolder);
			}
		}
		type(form.get(), "txt_path", path);
		type(form.get(), "txt_domain", domain);
		type(form.get(), "txt_username", user);
		type(form.get(), "txt_password", password);
		backAndSave(form.get());
		if (!form.get().isFinishing()) {
			throw new AssertionError("the Network share screen stayed open");
		}
		form.pause().stop().destroy();
	}

	/** On the Recordings tab (one row) the user taps the row's menu box and picks "Send". */
	static void sendFromRecordings(PhilipsTabHost tabs) throws Exception {
		tabs.getTabHost().setCurrentTab(1);
		final RecordingsActivity list = (RecordingsActivity) tabs.getCurrentActivity();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getListAdapter() != null && list.getListAdapter().getCount() == 1;
			}
		});
		ListView rows = list.getListView();
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 2000);
		shadowOf(Looper.getMainLooper()).idle();
		rows.getChildAt(0).findViewById(R.id.recordings_nav_details).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		String send = list.getString(R.string.Send);
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (send.equals(String.valueOf(menu.getListView().getAdapter().getItem(i)))) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no Send entry in the row menu");
	}

	/** In the send options dialog that is shown, the user taps the row with this label. */
	static void chooseOption(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) dialog.findViewById(R.id.senddialog_list);
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 1000);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			TextView text = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.record_dialog_text);
			if (label.equals(text.getText().toString())) {
				rows.performItemClick(rows.getChildAt(i), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no send option " + label);
	}

	/** Runs the app until the stored dictation has the given status; returns it as stored. */
	static Dictation awaitStatus(final Dictation dictation, final Dictation.Status status) throws Exception {
		final Dictation[] stored = new Dictation[1];
		try {
			Host.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					stored[0] = Dictations.getInstance(Host.app()).getDictation(dictation.getId());
					return stored[0] != null && stored[0].getStatus() == status;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("status " + (stored[0] == null ? null : stored[0].getStatus()) + ", expected " + status);
		}
		return stored[0];
	}

	/** What the host does when the app's task is removed: the app stops its transfers and LAN polling. */
	static void end() {
		NotifiedDictationSender.finish();
		if (NotifiedDictationSender.STPexecLAN != null) {
			NotifiedDictationSender.STPexecLAN.shutdownNow();
		}
	}

	/** The recording as HTTPSender sends PCM dictations: converted to ADPCM WAV (the app's own converter). */
	static byte[] adpcm(File recording, File scratch) throws Exception {
		Compression c = new Compression();
		c.initialconvertToADPCM(recording, scratch);
		while (c.convertToADPCM() < 100) {
		}
		c.endconvertToADPCM();
		new ADPCMWAVFile(scratch).finish();
		return bytes(scratch);
	}

	static byte[] bytes(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}
}
