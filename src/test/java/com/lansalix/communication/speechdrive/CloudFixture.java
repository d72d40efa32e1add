package com.lansalix.communication.speechdrive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.activities.DictateJobs;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.RecordingsActivity;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.activities.settings.SpeechDriveActivity;
import com.lansalix.activities.settings.SpeechliveActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import standins.SpeechServer;

/**
 * Test set-up for the cloud dictation service: its stand-in for each test (Service), the device on Wi-Fi
 * with the host's microphone, the start to the tab screen, the user's taps on the login screen and the
 * hidden server dialog, dictations recorded on the Dictate tab and the Recordings tab's row menu.
 */
public final class CloudFixture {
	private CloudFixture() {
	}

	/** The cloud service stand-in of a test, with a temporary folder: started before the test, stopped after it. */
	static final class Service extends TemporaryFolder {
		SpeechServer server;

		@Override
		protected void before() throws Throwable {
			super.before();
			server = new SpeechServer(0, newFolder());
			server.start();
		}

		@Override
		protected void after() {
			server.stop();
			super.after();
		}
	}

	static PhilipsTabHost start() throws Exception {
		Host.install();
		// as on a device, a spinner reports its selection once it is laid out (with its item views)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// the device is on Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		Host.nameNetworks();
		Host.microphone();
		return Host.start();
	}

	/** Taps the Settings tab's cloud entry and returns the screen it opens, started. */
	static <T extends Activity> T openFromSettings(PhilipsTabHost tabs, String key, Class<T> type) throws Exception {
		tabs.getTabHost().setCurrentTab(2);
		SettingsActivity settings = (SettingsActivity) tabs.getCurrentActivity();
		Preference entry = settings.findPreference(key);
		if (entry.getOnPreferenceClickListener() != null) {
			entry.getOnPreferenceClickListener().onPreferenceClick(entry);
		} else {
			settings.startActivity(entry.getIntent());
		}
		return startNext(type);
	}

	/** Waits until the app asks for a screen of that type (others are skipped) and starts it. */
	static <T extends Activity> T startNext(final Class<T> type) throws Exception {
		final Intent[] next = new Intent[1];
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i = shadowOf(Host.app()).getNextStartedActivity(); i != null && next[0] == null;
						i = shadowOf(Host.app()).getNextStartedActivity()) {
					if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
						next[0] = i;
					}
				}
				return next[0] != null;
			}
		});
		T activity = Robolectric.buildActivity(type, next[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Logs in on the cloud login screen from the Settings tab, with the broker at the server's address. */
	static SpeechDrive login(PhilipsTabHost tabs, SpeechServer server, String email, String password) throws Exception {
		return login(tabs, server, email, password, false);
	}

	/** As above; on the account screen that follows, the user switches the transcription service on if asked to. */
	public static SpeechDrive login(PhilipsTabHost tabs, SpeechServer server, String email, String password,
			boolean transcription) throws Exception {
		final SpeechliveActivity login = openFromSettings(tabs, "pref_speechdrive", SpeechliveActivity.class);
		setServerUrl(login.findViewById(R.id.registeredAccount), server.getBaseUrl());
		((EditText) login.findViewById(R.id.emailtext)).setText(email);
		((EditText) login.findViewById(R.id.passwordtext)).setText(password);
		login.findViewById(R.id.speechliveLogin).performClick();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		SpeechDriveActivity account = startNext(SpeechDriveActivity.class);
		if (transcription) {
			((ToggleButton) account.findViewById(R.id.speech_drive_transcription_service_check)).setChecked(true);
		}
		account.finish();
		return Settings.getSettings(login).getSpeechDriveDAO().getSpeechDrive();
	}

	/** The dictation as the app has it stored now. */
	static Dictation stored(Dictation d) throws Exception {
		for (Dictation x : Dictations.getInstance(Host.app()).getDictations()) {
			if (x.getId().equals(d.getId())) {
				return x;
			}
		}
		throw new AssertionError("no dictation " + d.getTitle());
	}

	/** Taps Send in the dictation's row menu and waits until the app has it sent to the cloud. */
	static Dictation send(RecordingsActivity list, final Dictation d) throws Exception {
		String menu = rowMenu(list, row(list, d), R.string.Send);
		if (!menu.contains(list.getString(R.string.Send))) {
			throw new AssertionError("no Send in " + menu);
		}
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return stored(d).getStatus() == Dictation.Status.SENT_SD;
			}
		});
		return stored(d);
	}

	static int row(RecordingsActivity list, Dictation d) {
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			if (((Dictation) list.getListAdapter().getItem(i)).getId().equals(d.getId())) {
				return i;
			}
		}
		throw new AssertionError("no row for " + d.getTitle());
	}

	/** The bytes the server keeps for a blob, without the session's AES layer, by the app's own cipher. */
	static byte[] plainBlob(SpeechServer server, String blob, String sessionInfo) throws Exception {
		return SDBlobStorageCaller.GetDecryptor(sessionInfo).doFinal(server.blob(blob));
	}

	/** Five quick taps on a label open the hidden "Server URL" dialog; enters the address and confirms. */
	static void setServerUrl(View label, String url) {
		for (int i = 0; i < 5; i++) {
			long now = SystemClock.uptimeMillis();
			label.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			label.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(url);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Records about ms milliseconds on the Dictate tab, then taps "new"; returns the recorded dictation. */
	static Dictation record(PhilipsTabHost tabs, long ms) throws Exception {
		Dictation recorded = DictateJobs.record(tabs, ms);
		DictateJobs.newDictation(tabs);
		return recorded;
	}

	/** Opens the Recordings tab and waits until its list shows the dictation, laid out. */
	static RecordingsActivity recordings(PhilipsTabHost tabs, final Dictation d) throws Exception {
		tabs.getTabHost().setCurrentTab(1);
		final RecordingsActivity list = (RecordingsActivity) tabs.getCurrentActivity();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				if (list.getListAdapter() == null) {
					return false;
				}
				for (int i = 0; i < list.getListAdapter().getCount(); i++) {
					if (((Dictation) list.getListAdapter().getItem(i)).getId().equals(d.getId())) {
						return true;
					}
				}
				return false;
			}
		});
		layout(list);
		return list;
	}

	static void layout(RecordingsActivity list) {
		ListView view = list.getListView();
		view.measure(0, 0);
		view.layout(0, 0, 480, 2000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row's menu box and picks the entry with that label; returns the menu's labels. */
	static String rowMenu(RecordingsActivity list, int row, int label) {
		layout(list);
		list.getListView().getChildAt(row).findViewById(R.id.recordings_nav_details).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		String wanted = list.getString(label);
		StringBuilder labels = new StringBuilder();
		int found = -1;
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			String item = String.valueOf(menu.getListView().getAdapter().getItem(i));
			labels.append(item).append('|');
			if (item.equals(wanted)) {
				found = i;
			}
		}
		if (found < 0) {
			menu.dismiss();
			return labels.toString();
		}
		shadowOf(menu).clickOnItem(found);
		shadowOf(Looper.getMainLooper()).idle();
		return labels.toString();
	}

	/** Starts the screen of that type the activity asked for with a result, as Android would. */
	static <T extends Activity> T startForResult(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult next;
		do {
			next = shadowOf(from).getNextStartedActivityForResult();
		} while (next != null && !type.getName().equals(next.intent.getComponent().getClassName()));
		T activity = Robolectric.buildActivity(type, next.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Hands the finished screen's result back to the one that started it. */
	static void returnResult(Activity to, Activity finished) {
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
