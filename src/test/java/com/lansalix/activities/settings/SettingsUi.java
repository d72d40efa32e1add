package com.lansalix.activities.settings;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;

import com.lansalix.AppProcess;
import com.lansalix.Host;
import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.xmltools.DBtoXML;
import com.lansalix.data.Settings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** The user's taps on the settings screens: entries, list choices, text entries and dialog buttons. */
public final class SettingsUi {
	static PhilipsTabHost tabs;

	private SettingsUi() {
	}

	/** Starts the app and shows the Settings tab. */
	static SettingsActivity open() throws Exception {
		AppProcess.fresh();
		Host.install();
		tabs = Host.start();
		tabs.getTabHost().setCurrentTab(2);
		return (SettingsActivity) tabs.getCurrentActivity();
	}

	/** The user leaves the app and taps its launcher entry again; the Settings tab is shown. */
	static SettingsActivity restart() throws Exception {
		while (shadowOf(Host.app()).getNextStartedActivity() != null) {
			// the screens started before are done with
		}
		tabs = Host.start();
		tabs.getTabHost().setCurrentTab(2);
		return (SettingsActivity) tabs.getCurrentActivity();
	}

	/** A setting (Konstant.ITEMNUMBER_* id) with its lock bit as the settings import stores them. */
	static void imported(int id, String locked, String value) {
		GlobalSettings global = Settings.getSettings(Host.app()).getGlobalSettingsDAO().getGlobalSettings();
		new DBtoXML().storeLockbitAndValue(locked, value, id);
		Settings.getSettings(Host.app()).getGlobalSettingsDAO().saveGlobalSettings(global);
	}

	/** The settings as stored. */
	static GlobalSettings stored() {
		return Settings.getSettings(Host.app()).getGlobalSettingsDAO().getGlobalSettings();
	}

	static DictationActivity dictate() {
		return (DictationActivity) tabs.getLocalActivityManager().getActivity("dictate");
	}

	/** Taps an entry: a sub-screen opens, a switch flips, an entry with a screen asks Android to start it. */
	public static Preference tap(PreferenceActivity screen, String key) {
		Preference p = screen.findPreference(key);
		p.performClick(screen.getPreferenceScreen());
		idle();
		return p;
	}

	/** Picks the entry at index in the list the entry opens. */
	public static void choose(PreferenceActivity screen, String key, int index) {
		ListPreference p = (ListPreference) tap(screen, key);
		shadowOf((AlertDialog) p.getDialog()).clickOnItem(index);
		idle();
	}

	/** Types text into the entry's dialog and confirms. */
	public static void type(PreferenceActivity screen, String key, String text) {
		EditTextPreference p = (EditTextPreference) tap(screen, key);
		p.getEditText().setText(text);
		((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Settings → Remote device management: the user sets the server's address (and the account, where a user is
	 * given), taps Test connection and reads the message of the dialog that answers it.
	 */
	public static String testConnection(PhilipsTabHost tabs, String address, String user, String password) throws Exception {
		tabs.getTabHost().setCurrentTab(2);
		SettingsActivity settings = (SettingsActivity) tabs.getCurrentActivity();
		tap(settings, "prefscreen_RDM");
		type(settings, "prdmserveraddress", address);
		if (user != null) {
			if (!((CustomSwitchPreference) settings.findPreference("prefswitch_domain_user_password")).isChecked()) {
				tap(settings, "prefswitch_domain_user_password");
			}
			type(settings, "prdm_user", user);
			type(settings, "prdm_password", password);
		}
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(settings, "prdm_testconnection");
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Types into the text field of the dialog on top and presses its button. */
	static void answer(String text, int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) {
			((EditText) shadowOf(d).getView()).setText(text);
		}
		d.getButton(button).performClick();
		idle();
	}

	/** Starts the screen of the given type that the app last asked Android to start (there must be one). */
	static <T extends Activity> ActivityController<T> started(Class<T> type) {
		Intent found = null;
		for (Intent i = shadowOf(Host.app()).getNextStartedActivity(); i != null; i = shadowOf(Host.app()).getNextStartedActivity()) {
			if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		assertNotNull("not started: " + type.getSimpleName(), found);
		ActivityController<T> c = Robolectric.buildActivity(type, found).setup();
		idle();
		return c;
	}

	/** The tab screen (and so the shown tab) is covered by another screen and comes back, as after Back. */
	static void back() {
		tabs.getLocalActivityManager().dispatchPause(false);
		tabs.getLocalActivityManager().dispatchResume();
		idle();
	}

	/** Test items → Preset settings: presses one of the preset buttons and comes back. */
	static void preset(SettingsActivity settings, int button) {
		tap(settings, "prefscreen_TestItems");
		tap(settings, "pref_resetSettings");
		started(FactsettingActivity.class).get().findViewById(button).performClick();
		idle();
		back();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
