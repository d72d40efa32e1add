/*
 * Builds the settings screen from one of two preference XML layouts, chosen by whether the device
 * counts as a speech-pad device, and binds each entry to a field of the shared GlobalSettings
 * object. On each resume the activity reloads GlobalSettings and copies values into cached fields.
 * When the static refresh flag is set, it then attaches change and click listeners and disables,
 * hides or swaps entries whose lock bit is set in two static bitmasks. Listeners save changes
 * through the DAO at once, every resume re-syncs the switches, and every pause writes a settings
 * XML file.
 */
package com.lansalix.activities.settings;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lansalix.R;
import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.OptionsMenuFunctionality;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.DictationHub;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.MobileServer;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.xmltools.SettingsXMLFile;
import com.lansalix.data.EmailSendCheck;
import com.lansalix.data.Konstant;
import com.lansalix.data.Settings;
import com.lansalix.googleAnalyticsAPI;
import com.lansalix.media.FileHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * Settings screen: binds the preference entries to the global settings
 * and greys out or hides entries that are locked.
 */
public class SettingsActivity extends PreferenceActivity implements OptionsMenuFunctionality
{
	public static final int NUMBER_OF_INFO_LINES = 4;
	/**
	 * Number of selectable info items; it sizes infolineCheckmark, and setInfoline accepts exactly
	 * the item indices 0 to 21 that fit this count.
	 */
	public static final int NUMBER_OF_POSSIBLE_INFO_ITEMS = 22;

	/**
	 * Static so other code can request a rebuild. onCreate and the reset entry set it to true, and
	 * partOfOnResume clears it before attaching listeners and applying locks, so that work runs
	 * once per request rather than on every resume.
	 */
	public static boolean refreshSettingsmenu = true;

	/**
	 * Holds the visible instance from onResume to onPause and null otherwise, so code outside the
	 * instance can reach the live screen through getActive.
	 */
	private static SettingsActivity _ActiveSettingsActivity;

	/**
	 * Returns the resumed instance or null; callers such as the analytics switch listener test for
	 * null before using it.
	 */
	public static SettingsActivity getActive()
	{
		return _ActiveSettingsActivity;
	}

	/**
	 * Public so the analytics listener can reach it through getActive; it only puts the given
	 * value on the switch and does nothing when the loaded layout has no such entry.
	 */
	public void updategoogleAnalyticsSwitch(boolean value)
	{
		if (findPreference("pref_googleAnalytics") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("pref_googleAnalytics");
			pref.setChecked(value);
		}
	}

	/**
	 * Lets the base class set up the menu first, then fills it through the shared
	 * OptionsMenuFunctionality hook.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return createOptionsMenu(menu);
	}

	@Override
	public boolean createOptionsMenu(Menu menu)
	{
		// The menu offers no actions: a single submenu labelled with the no-items string is added,
		// and the span colours its whole text grey, from index 0 to its length.
		SpannableString s = new SpannableString(getString(R.string.no_items));
		s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s.length(), 0);
		menu.addSubMenu(s);
		return true;
	}

	/**
	 * Delegates to the interface hook, which consumes every selection without acting on it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return onOptionsMenuItemSelected(item);
	}

	@Override
	public boolean onOptionsMenuItemSelected(MenuItem item)
	{
		return true;
	}

	@Override
	public boolean prepareOptionsMenu(Menu menu)
	{
		return true;
	}

	/**
	 * Closes the forwarding sub-screen's dialog from outside the activity. It relies on
	 * forwardingpreferenceScreen holding the screen stored by the forwarding click listener; other
	 * sub-screen clicks and each rebuild in findPreferencies_listenOnTouch reset the field to
	 * null.
	 */
	public static void finishForwardingScreenPreferenceScreen()
	{
		forwardingpreferenceScreen.getDialog().dismiss();
	}

	/**
	 * Mirrors the stored display-dimming value on its switch; skipped when the entry is absent
	 * from the loaded layout.
	 */
	private void updateRecDisplaySwitch(boolean selected)
	{
		if (findPreference("prefswitch_RecDisplayBright") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_RecDisplayBright");
			pref.setChecked(selected);
		}
	}

	/**
	 * List preferences are kept in fields because their change listeners call setValue and
	 * getEntry on them to refresh the summaries.
	 */
	private ListPreference listPrefPatlistCol1;
	private ListPreference listPrefPatlistCol2;
	private ListPreference listPrefPatlistname;
	private ListPreference listPrefPatlistAuthorColumn;

	/**
	 * The four edit-mode checkboxes act as one radio group, kept consistent by
	 * SetOneOfFourEditmodeCheckmarks.
	 */
	private CheckBoxPreference CheckEditmode0;
	private CheckBoxPreference CheckEditmode1;
	private CheckBoxPreference CheckEditmode2;
	private CheckBoxPreference CheckEditmode3;

	/**
	 * Cached edit mode 0 to 3, loaded from global settings on each resume and set by the edit-mode
	 * click listeners before they save it.
	 */
	private int EditMode3 = 3;

	private ListPreference listPrefAudioFormat;
	private ListPreference listPrefABS;
	private ListPreference listPrefMicroSensitivity;
	private ListPreference listPrefMicroDirectivityInHand;
	private ListPreference listPrefMicroDirectivityOnDesk;
	private ListPreference listPrefInfoLine1;
	private ListPreference listPrefInfoLine2;
	private ListPreference listPrefInfoLine3;
	private ListPreference listPrefInfoLine4;
	private ListPreference listPrefPolling1;
	private ListPreference listPrefPolling2;
	private ListPreference listPurgeDictations;
	private ListPreference listPrefSlider;
	private ListPreference listPrefDummy;
	private ListPreference listSmartKey1;
	private ListPreference listSmartKey2;
	private ListPreference listSmartKey3;
	/**
	 * Package-visible holder reused by the slider listener to reach the smart key 1 entry.
	 */
	ListPreference listpref;

	/**
	 * Cached list indices loaded on resume. They seed setValueIndex on the matching lists and are
	 * replaced by the parsed value when the user picks another entry.
	 */
	private int selectedSmartKey1;
	private int selectedSmartKey2;
	private int selectedSmartKey3;
	private int AbsTime = 0;
	private int MicroSensitivity = 0;
	private int MicroDirectivityInHand = 0;
	private int MicroDirectivityOnDesk = 0;
	private int AudioRecFormat = 0;

	/**
	 * One slot per possible info item; indices 0 to 21 match the range that setInfoline accepts.
	 */
	private CheckBoxPreference[] infolineCheckmark = new CheckBoxPreference[NUMBER_OF_POSSIBLE_INFO_ITEMS];
	private int lastinfolines[] = new int[NUMBER_OF_INFO_LINES];

	/**
	 * Text of the most recently initialised or changed info-line entry; when an entry has no text,
	 * a fixed marker string is stored instead.
	 */
	private String helpstring = "";
	private boolean updateInfolineText = false;

	/**
	 * Checks exactly the box whose number equals EditMode3 and clears the others, so clicking one
	 * box unchecks the previous choice. With EditMode3 = 2, box 2 is checked and boxes 0, 1 and 3
	 * are cleared. A value outside 0 to 3 leaves all four unchecked.
	 */
	private void SetOneOfFourEditmodeCheckmarks()
	{
		// Returns early until findPreferencies_listenOnTouch has looked up all four boxes, or when
		// the layout lacks any of them.
		if ((CheckEditmode0 == null) || (CheckEditmode1 == null) || (CheckEditmode2 == null) || (CheckEditmode3 == null)) return;
		if (EditMode3 == 0)
			CheckEditmode0.setChecked(true);
		else
			CheckEditmode0.setChecked(false);
		if (EditMode3 == 1)
			CheckEditmode1.setChecked(true);
		else
			CheckEditmode1.setChecked(false);
		if (EditMode3 == 2)
			CheckEditmode2.setChecked(true);
		else
			CheckEditmode2.setChecked(false);
		if (EditMode3 == 3)
			CheckEditmode3.setChecked(true);
		else
			CheckEditmode3.setChecked(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Passing null instead of savedInstanceState means the base class restores no saved
		// instance state, so the screen is rebuilt from the preference XML and the stored
		// settings.
		super.onCreate(null);
		setContentView(R.layout.settings);
		// Speech-pad devices, real or simulated and not in touch mode, get their own preference
		// layout and other devices get the Android layout, so any key looked up later may be
		// missing; every lookup is therefore null-checked.
		if (speechPadDevice())
		{
			addPreferencesFromResource(R.xml.settings_speechpad);

		}
		else
		{
			addPreferencesFromResource(R.xml.settings_android);
		}
		// Forces the next onResume to attach listeners and apply lock states to the freshly
		// inflated entries.
		refreshSettingsmenu = true;

		// The ad button stays hidden; onPause hides it again.
		mAdView = ((ImageButton) findViewById(R.id.settings_ad)); // for
																	// advertisement
		mAdView.setVisibility(View.GONE);

		// Reports a screen view only when the user has enabled analytics in global settings.
		if (Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled())
		{
			Tracker t = ((googleAnalyticsAPI) getApplication()).getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);
			t.setScreenName("Setting View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		// Kept in tm for the issue report, which reads the device ID and the network country from
		// it.
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Loads both lock bitmasks into the static fields that ReadLockFlag tests.
		settingsFlags1 = getLockedSettings(this);
		settingsFlags2 = getLockedSettings2(this);

	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Lets the analytics library track this activity's start; onStop reports the matching
		// stop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Registered first so that listeners and other classes calling getActive see this instance
		// while it is resumed.
		_ActiveSettingsActivity = this;

		// Reloads global settings on each resume; every getter and setter below works on this
		// object, and the setters save it back through the DAO.
		globsettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();

		partOfOnResume();
	}

	/**
	 * Order matters. Cached fields must be fetched before listeners are attached, because
	 * attaching seeds each list's index from them. greyoutLockedMenuItems reads
	 * listPrefAudioFormat, which findPreferencies_listenOnTouch assigns.
	 */
	private void partOfOnResume()
	{
		fetchSomeSettingsFromFlash();

		// Listener setup and lock handling run only when a rebuild has been requested; the flag is
		// cleared first, so a later resume skips both.
		if (refreshSettingsmenu)
		{
			refreshSettingsmenu = false;
			findPreferencies_listenOnTouch();
			greyoutLockedMenuItems();
		}

		// Switch states are re-synced on every resume, even without a rebuild, so values stored
		// meanwhile appear when the screen returns.
		updateSwitches();
		tempTestSwitch = false;

	}

	/**
	 * Sets or clears one lock bit in memory only; nothing is saved here. Indices 0 to 30 use bits
	 * 0 to 30 of settingsFlags1, indices 31 to 62 use bits 0 to 31 of settingsFlags2, and indices
	 * above 62 are ignored. Example: index 47 gives bit 47 - 31 = 16 of settingsFlags2, mask
	 * 65536.
	 */
	public static void WriteLockFlag(int index, boolean value)
	{
		if (index > 62) return;
		int bm;
		if (index >= 31)
		{ // flags 31 .. 62 are kept in settingsFlags2
			bm = (1 << (index - 31));
			if (value)
				settingsFlags2 = settingsFlags2 | bm;
			else
				settingsFlags2 = settingsFlags2 & ~bm;
		}
		else
		{
			bm = (1 << index);
			if (value)
				settingsFlags1 = settingsFlags1 | bm;
			else
				settingsFlags1 = settingsFlags1 & ~bm;
		}
	}

	/**
	 * Reads one lock bit with the same index split as WriteLockFlag; indices above 62 count as
	 * unlocked. Example: index 13 tests mask 1 << 13 = 8192 in settingsFlags1.
	 */
	public static boolean ReadLockFlag(int index)
	{
		if (index > 62) return false;
		if (index >= 31)
		{ // flags 31 .. 62 are kept in settingsFlags2
			return ((1 << (index - 31)) & settingsFlags2) > 0;
		}
		return ((1 << index) & settingsFlags1) > 0;
	}

	/**
	 * Intercepts a single back press to return to the dictation tab instead of leaving the screen;
	 * the repeat-count test ignores auto-repeat events from a held key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (switchedToOtherDevice == false))
		{
			PhilipsTabHost.switchToDictationTab(null);
			return true; // consume the back key for this activity
		}
		// Reached by other keys, repeated back events and the back press after a device switch:
		// both switch flags are reset, and false reports the key as not handled here.
		switchedToOtherDevice = false;
		DictationActivity.switchedToSpeechPadDevice = false;
		return false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Cleared first so that getActive reports no visible settings screen once this one is
		// paused.
		_ActiveSettingsActivity = null;
		mAdView.setVisibility(View.GONE);

		// Each pause writes the current settings to the settings XML file; any failure is printed
		// and the pause continues.
		settingsXMLFile = new SettingsXMLFile();
		if (settingsXMLFile != null)

		{
			try
			{
				settingsXMLFile.createSettingsXMLFile(this);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Copies stored values into the cached fields that seed the list preferences and the edit-mode
	 * group. Column numbers are 1-based, so a stored 0 is raised to 1 before it is used as
	 * setValueIndex(column - 1). The lock masks are reread too, which replaces any unsaved
	 * WriteLockFlag changes.
	 */
	void fetchSomeSettingsFromFlash()
	{

		EditMode3 = getEditMode(this);
		AudioRecFormat = getAudioFormat(this);
		AbsTime = getJumpTime(this);
		MicroSensitivity = getMicrophoneSensitivity(this);
		MicroDirectivityInHand = getMicrophoneDirectivityInHand(this);
		MicroDirectivityOnDesk = getMicrophoneDirectivityOnDesk(this);
		lastinfolines = getInfolines(this);
		pollingInterval_D = getPollIntervalDatalist(this);
		pollingInterval_S = getPollIntervalSettings(this);
		purgeDictationsInterval = getPurgeDictInterval(this);
		prev1Column = getPatColumn1(this);
		if (prev1Column == 0) prev1Column = 1;
		prev2Column = getPatColumn2(this);
		if (prev2Column == 0) prev2Column = 1;
		authorColumn = getDataListAuthorColumn(this);
		selectedSmartKey1 = getSmartKey1(this);
		settingsFlags1 = getLockedSettings(this);
		settingsFlags2 = getLockedSettings2(this);
	}

	/**
	 * Removes each top-level screen and entry listed here from the root screen when present; keys
	 * the loaded layout lacks are skipped.
	 */
	void deleteAllMenuLines()
	{

		PreferenceScreen preferenceScreen = getPreferenceScreen();
		if (preferenceScreen != null)
		{
			PreferenceScreen temp;

			temp = (PreferenceScreen) findPreference("prefscreen_Audio");
			if (temp != null) preferenceScreen.removePreference(temp);
			temp = (PreferenceScreen) findPreference("prefscreen_Security");
			if (temp != null) preferenceScreen.removePreference(temp);
			temp = (PreferenceScreen) findPreference("prefscreen_KeysSlider");
			if (temp != null) preferenceScreen.removePreference(temp);
			temp = (PreferenceScreen) findPreference("prefscreen_RDM");
			if (temp != null) preferenceScreen.removePreference(temp);

			temp = (PreferenceScreen) findPreference("prefscreen_Help");
			if (temp != null) preferenceScreen.removePreference(temp);

			Preference temp2;

			temp2 = findPreference("pref_about");
			if (temp2 != null) preferenceScreen.removePreference(temp2);
			temp2 = findPreference("pref_purchase");
			if (temp2 != null) preferenceScreen.removePreference(temp2);

			temp = (PreferenceScreen) findPreference("prefscreen_FileSettings");
			if (temp != null) preferenceScreen.removePreference(temp);

			temp2 = findPreference("pref_Security_Android");
			if (temp2 != null) preferenceScreen.removePreference(temp2);
			temp2 = findPreference("pref_Security_Android2");
			if (temp2 != null) preferenceScreen.removePreference(temp2);

			temp = (PreferenceScreen) findPreference("prefscreen_More");
			if (temp != null) preferenceScreen.removePreference(temp);
			temp = (PreferenceScreen) findPreference("prefscreen_TestItems");
			if (temp != null) preferenceScreen.removePreference(temp);
			temp = (PreferenceScreen) findPreference("prefscreen_PatList");
			if (temp != null) preferenceScreen.removePreference(temp);

		}
	}

	/**
	 * List index of the purge interval as shown in the list, not the stored value;
	 * getPurgeDictInterval and setPurgeDictInterval translate between the two.
	 */
	private int purgeDictationsInterval;
	/**
	 * Static flag cleared to false on every resume.
	 */
	static boolean tempTestSwitch;

	/**
	 * Attaches a listener to each entry present in the loaded layout and seeds list entries from
	 * the cached fields, setting each summary to the chosen entry's text. Every key is looked up
	 * with a null check because the two layouts hold different entries. Change listeners return
	 * true so the preference keeps the new value, except where a change is rejected.
	 */
	void findPreferencies_listenOnTouch()
	{

		// Reset on every rebuild; only a click on the forwarding screen sets it again.
		forwardingpreferenceScreen = null;

		if (findPreference("prdm_testconnection") != null)
		{

			findPreference("prdm_testconnection").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference)
				{

					// A test only runs when a server address is stored; with a null or empty
					// address the click does nothing.
					String rmdServerAddress = GlobalSettings.getPRDMServerAddress();

					if (!(rmdServerAddress == null || rmdServerAddress.isEmpty()))
					{
						// Checks the active network of any type, not only Wi-Fi, and requires it
						// to be connected.
						ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo mWifi = connManager.getActiveNetworkInfo();

						if (mWifi != null
								&& mWifi.isConnected())
						{

							// Requires DictationActivity.pollingHttp to exist; it marks the next
							// poll as a user test and restarts settings polling with the current
							// parameters.
							DictationActivity.pollingHttp.testButtonPressed = true;
							DictationActivity.pollingHttp.setSettingsPollingParameters();
						}
						else
						{
							// Without a connected network the user gets an error dialog asking
							// them to check the internet connection.
							AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
							builder.setTitle(R.string.Error);
							builder.setMessage(R.string.CheckInternet);
							builder.setPositiveButton(R.string.ok, null);
							builder.show();

						}

					}
					return false;
				}
			});
		}

		if (findPreference("pref_SubmitIssue") != null)
		{
			findPreference("pref_SubmitIssue").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference)
				{

					// The identifier falls back in order: the telephony device ID if phone-state
					// permission is granted, then the build serial on a JWD_Device, and otherwise
					// the secure ANDROID_ID.
					String deviceID = null;
					if (ActivityCompat.checkSelfPermission(SettingsActivity.this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
					{
						deviceID = tm.getDeviceId();
					}
					if (deviceID == null)
					{
						if (PhilipsTabHost.JWD_Device())
						{
							deviceID = Build.SERIAL;// get serial id
						}
						else
						{
							deviceID = android.provider.Settings.Secure.getString(DictationActivity.instance.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

						}
					}

					boolean MS1_filled = false;
					boolean MS2_filled = false;
					boolean MS3_filled = false;
					boolean MS4_filled = false;
					boolean MS5_filled = false;

					// A dictation hub counts as present when the DAO returns one; the enterprise
					// service and SpeechDrive must also be active and pass
					// SpeechDrive.isConfigured.
					DictationHub dh = Settings.getSettings(SettingsActivity.this).getDictationHubDAO().getDictationHub();
					Boolean dictationHubAvailable;
					if (dh != null) dictationHubAvailable = true;
					else dictationHubAvailable = false;

					// Enterprise mobile service
					SpeechDrive ems = Settings.getSettings(SettingsActivity.this).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
					Boolean esAvaiable;
					if (ems != null && ems.isActive() && SpeechDrive.isConfigured(ems)) esAvaiable = true;
					else esAvaiable = false;

					// Speechdrive
					SpeechDrive sd = Settings.getSettings(SettingsActivity.this).getSpeechDriveDAO().getSpeechDrive();
					Boolean sdAvaiable;
					if (sd != null && sd.isActive() && SpeechDrive.isConfigured(sd)) sdAvaiable = true;
					else sdAvaiable = false;

					// configured mobile servers
					List<MobileServer> mobileservers = Settings.getSettings(SettingsActivity.this).getMobileServerDAO().getMobileServers();

					// The cases fall from largest to smallest: a list of 3 sets MS1 to MS3. Sizes
					// 0 or above 5 match no case, so all five stay unset and are printed as no.
					switch (mobileservers.size())
					{
					case 5:
						MS1_filled = true;
						MS2_filled = true;
						MS3_filled = true;
						MS4_filled = true;
						MS5_filled = true;
						break;
					case 4:
						MS1_filled = true;
						MS2_filled = true;
						MS3_filled = true;
						MS4_filled = true;
						break;
					case 3:
						MS1_filled = true;
						MS2_filled = true;
						MS3_filled = true;
						break;
					case 2:
						MS1_filled = true;
						MS2_filled = true;
						break;
					case 1:
						MS1_filled = true;
						break;
					}

					// RDM
					Boolean rdmAvailable;
					// RDM counts as available whenever an address is stored, including an empty
					// one.
					if (GlobalSettings.getPRDMServerAddress() != null) rdmAvailable = true;
					else rdmAvailable = false;

					// Plain-text report of the Android release, device identifier, locale country
					// and each service, with no for those absent; it becomes the mail attachment.
					String textinfo = "Android Version =" + Build.VERSION.RELEASE + "\n" +
							"\n" + "ID = " + deviceID + "\n" + "\n" +
							"Country = " + getResources().getConfiguration().locale.getCountry() +
							"\n" +
							"\nDH = " + ((dictationHubAvailable == true) ? dh.getRecipientmail() : "no ") +
							"\n\r" +
							"SL = " + ((sdAvaiable == true) ? sd.getUsername() : "no ") +
							"\n" +
							"\nMS1 = " + ((MS1_filled == true) ? mobileservers.get(0).getName() : "no ") +
							"\n" +
							"\nMS2 = " + ((MS2_filled == true) ? mobileservers.get(1).getName() : "no ") +
							"\n" +
							"\nMS3 = " + ((MS3_filled == true) ? mobileservers.get(2).getName() : "no ") +
							"\n" +
							"\nMS4 = " + ((MS4_filled == true) ? mobileservers.get(3).getName() : "no ") +
							"\n" +
							"\nMS5 = " + ((MS5_filled == true) ? mobileservers.get(4).getName() : "no ") +
							"\n" +
							"\nEMS = " + ((esAvaiable == true) ? ems.getUsername() : "no ") +
							"\n" +
							"\nRDM = " + ((rdmAvailable == true) ? GlobalSettings.getPRDMServerAddress() : "no ");

					// write the info to a file and attach it to the mail
					File outFile = new File(FileHelper.getDictationDirectory(getApplicationContext()) + "/" + "info.txt");
					// Write errors are only printed; the mail is still built and points at
					// whatever file exists at that path.
					try
					{

						FileWriter out = new FileWriter(outFile);
						try
						{
							out.write(textinfo);
						}
						finally
						{
							// The inner finally closes the writer even when write fails; the outer
							// catch then handles either exception.
							out.close();
						}

					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

					// The attachment is shared through a FileProvider URI whose authority is the
					// package name plus .provider, which has to match the provider the app
					// declares.
					Uri uri = FileProvider.getUriForFile(SettingsActivity.this, getApplicationContext().getPackageName() + ".provider", outFile);

					ArrayList<Uri> uris = new ArrayList<>();

					uris.add(uri);

					// ACTION_SEND_MULTIPLE carries the attachment list in EXTRA_STREAM.
					Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

					String emaildeveloper = "support@vendor.example";

					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emaildeveloper });
					// The subject starts with the locale country code, followed by the localized
					// issue subject.
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getConfiguration().locale.getCountry() + " - " + getResources().getString(R.string.SubmitIssueMailSubject));

					emailIntent.setType("text/plain");
					// set the body text here
					if (PhilipsTabHost.JWD_Device())
					{
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								getString(R.string.TechnicalSupportBodyTitle) + "\n\n" + "\n" + "App Version: v3.5.19"
										+ "\n" + "Country: " + tm.getNetworkCountryIso() + "\n"
										+ "Android Firmware Version: " + Build.DISPLAY + "\n" + getResources().getString(R.string.SerialNrMailSubject) + ": " + deviceID);

						emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						// On API 21 and below the URI is also set as ClipData with read and write
						// grant flags, so the receiving mail app can open the attachment.
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
						{
							emailIntent.setClipData(ClipData.newRawUri(null, uris.get(0)));
							emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						}
						// The chooser lets the user pick which mail app sends the report.
						startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_chooser)));
					}
					else
					{
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								getString(R.string.TechnicalSupportBodyTitle) + "\n\n" + "\n" + "App Version: v3.5.19"
										+ "\n" + "Country: " + tm.getNetworkCountryIso() + "\n"
										+ "Android Firmware Version: " + Build.VERSION.RELEASE + "\nPhone identifier: "
										+ deviceID);

						emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
						{
							emailIntent.setClipData(ClipData.newRawUri(null, uris.get(0)));
							emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						}

						startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_chooser)));
					}
					return false;
				}
			});
		}

		if (findPreference("pref_Submitfaq") != null)
		{
			// Opens the FAQ address from the string resources in whatever app handles VIEW for it.
			findPreference("pref_Submitfaq").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference)
				{

					// Open the FAQ page

					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(SettingsActivity.this.getString(R.string.kSettingsMoreFAQURL)));
					startActivity(intent);

					return false;
				}
			});
		}

		// Send the App ID or device serial number by mail

		if (findPreference("pref_SendAppId") != null)
		{
			// Builds a mailto URI with subject and body and hands it to a chooser through
			// ACTION_SENDTO, so only apps that handle mailto are offered.
			findPreference("pref_SendAppId").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference)
				{

					String UriString;

					// Get the serial number for JWD
					// and device id for phones
					String mail_mesage;

					// A JWD_Device puts the build serial into the body; other devices use
					// ANDROID_ID.
					if (PhilipsTabHost.JWD_Device())
					{
						// get serial id
						mail_mesage = String.format("mailto:?subject=%s&body=%s", getResources()
								.getString(R.string.SerialNrMailSubject),
								getResources().getString(R.string.SerialNrMailBody) +
										" " + Build.SERIAL);
					}
					else
					{
						// use ANDROID_ID instead
						String androidId = android.provider.Settings.Secure.getString(getContentResolver(),
								android.provider.Settings.Secure.ANDROID_ID);

						mail_mesage = String.format("mailto:?subject=%s&body=%s", getResources().getString(R.string.AppIdMailSubject),
								getResources().getString(R.string.AppIdMailBody) +
										" " + androidId);
					}
					UriString = mail_mesage;

					Intent sendIntent = new Intent(android.content.Intent.ACTION_SENDTO);
					sendIntent.setData(Uri.parse(UriString));
					startActivity(Intent.createChooser(sendIntent, getString(R.string.send_email_chooser)));

					return false;
				}
			});
		}

		// google analytics
		if (findPreference("pref_googleAnalytics") != null)
		{

			// Saves the new analytics choice on a GlobalSettings instance obtained from the DAO,
			// not on the globsettings field, then reflects it on the switch of the active screen
			// and on this preference.
			findPreference("pref_googleAnalytics").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					Boolean status = (Boolean) newValue;

					GlobalSettings globalsetings = Settings.getSettings(SettingsActivity.this).getGlobalSettingsDAO().getGlobalSettings();
					globalsetings.setGoogleAnalyticsEnabled(status);
					Settings.getSettings(SettingsActivity.this).getGlobalSettingsDAO().saveGlobalSettings(globalsetings);
					SettingsActivity settingsActivity = SettingsActivity.getActive();
					if (settingsActivity != null)
					{
						settingsActivity.updategoogleAnalyticsSwitch(status);
					}

					CustomSwitchPreference pref = (CustomSwitchPreference) preference;
					pref.setChecked(status);

					return true;
				}
			});
		}

		if (findPreference("prefswitch_RecDisplayBright") != null)
		{

			findPreference("prefswitch_RecDisplayBright").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					// Boolean switch listeners like this one pass the new value straight to a
					// setter that saves only when it differs from the stored one.
					Boolean displaydimming = (Boolean) newValue;
					setDisplayDimming(SettingsActivity.this, displaydimming);

					return true;
				}
			});
		}

		if (findPreference("prefswitch_Encryption") != null)
		{

			findPreference("prefswitch_Encryption").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					// Turning encryption on requires a stored key. With a null or empty key a
					// warning is shown and false rejects the change, so the setting is not saved.
					Boolean usenc = (Boolean) newValue;
					if (usenc)
					{
						if ((globsettings.getEncryptionKey() == null)
								|| (globsettings.getEncryptionKey().equals("")))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
							builder.setMessage(R.string.const_encryption_turnonwarning);
							builder.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int id)
										{
											// trick to uncheck the
											// switch
											((CustomSwitchPreference) preference).setEnabled(false);
											((CustomSwitchPreference) preference).setEnabled(true);
										}
									});
							builder.show();
							return false;
						}
					}
					// Turning encryption off, or on with a key present, is saved directly.
					setUseEncryption(SettingsActivity.this, usenc);
					return true;
				}
			});
		}

		if (findPreference("prefswitch_UseNonSpeechPadButtons") != null)
		{

			findPreference("prefswitch_UseNonSpeechPadButtons").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					Boolean usenonspad = (Boolean) newValue;
					setUseNonSpadButtons(SettingsActivity.this, usenonspad);

					return true;
				}
			});
		}

		if (findPreference("prefswitch_AuthorFilter") != null)
		{

			findPreference("prefswitch_AuthorFilter").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					Boolean filter_on = (Boolean) newValue;
					setPatlistAuthorFilter(SettingsActivity.this, filter_on);

					return true;
				}
			});
		}

		if (findPreference("pref_AuthorColumn") != null)
		{
			// The stored author column is used directly as a 0-based list index.
			listPrefPatlistAuthorColumn = (ListPreference) findPreference("pref_AuthorColumn");
			listPrefPatlistAuthorColumn.setValueIndex(authorColumn);
			listPrefPatlistAuthorColumn.setSummary(listPrefPatlistAuthorColumn.getEntry());
			listPrefPatlistAuthorColumn.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefPatlistAuthorColumn.setValue(newValue.toString());
					preference.setSummary(listPrefPatlistAuthorColumn.getEntry());

					// The new column is parsed from the two digits at offset 13 of the entry
					// value; a value too short or without digits there yields 0.
					authorColumn = integerFromTwoChars(newValue.toString(), 13);
					setDataListAuthorColumn(SettingsActivity.this, authorColumn);

					return true;
				}
			});

		}

		if (findPreference("prefswitch_RecBeep") != null)
		{

			findPreference("prefswitch_RecBeep").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					Boolean recBeep = (Boolean) newValue;
					setRecBeep(SettingsActivity.this, recBeep);

					return true;
				}
			});
		}

		if (findPreference("prefswitch_VA") != null)
		{
			findPreference("prefswitch_VA").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					Boolean vaOn = (Boolean) newValue;
					setVA(SettingsActivity.this, vaOn);

					return true;
				}
			});
		}

		if (findPreference("pref_testpref") != null)
		{
			findPreference("pref_testpref").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					// Test entry: shows a fixed toast and accepts the change without saving
					// anything.
					Toast.makeText(SettingsActivity.this, "zeige irgendwas an: ...",
							Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		}

		if (findPreference("prefswitch_SendAfterEol") != null)
		{
			findPreference("prefswitch_SendAfterEol").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					Boolean autoSend = (Boolean) newValue;
					setSendAfterEol(SettingsActivity.this, autoSend);
					return true;
				}
			});
		}

		if (findPreference("pref_resetSettings") != null)
		{
			findPreference("pref_resetSettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference)
				{
					// Requests a rebuild, so listeners, list values and lock states are rebuilt
					// from stored settings when this screen resumes after the reset activity.
					refreshSettingsmenu = true;
					Intent intent = new Intent(SettingsActivity.this, FactsettingActivity.class);
					startActivity(intent);
					return false;
				}
			});

		}

		// edit mode options
		CheckEditmode0 = (CheckBoxPreference) getPreferenceScreen().findPreference("pref_Editmode0");
		// Looked up from the root screen so SetOneOfFourEditmodeCheckmarks can run; each box is
		// null when the layout lacks it.
		CheckEditmode1 = (CheckBoxPreference) getPreferenceScreen().findPreference("pref_Editmode1");
		CheckEditmode2 = (CheckBoxPreference) getPreferenceScreen().findPreference("pref_Editmode2");
		CheckEditmode3 = (CheckBoxPreference) getPreferenceScreen().findPreference("pref_Editmode3");

		if (findPreference("pref_Editmode0") != null)
		{

			// Each edit-mode click caches its mode number, saves it and redraws the group so only
			// the clicked box stays checked.
			findPreference("pref_Editmode0").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference)
				{
					EditMode3 = 0;
					setEditMode(SettingsActivity.this, EditMode3);
					SetOneOfFourEditmodeCheckmarks();

					return false;
				}
			});

		}
		if (findPreference("pref_Editmode1") != null)
		{

			findPreference("pref_Editmode1").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference)
				{
					EditMode3 = 1;
					setEditMode(SettingsActivity.this, EditMode3);
					SetOneOfFourEditmodeCheckmarks();
					return false;
				}
			});
		}
		if (findPreference("pref_Editmode2") != null)
		{
			findPreference("pref_Editmode2").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference)
				{
					EditMode3 = 2;
					setEditMode(SettingsActivity.this, EditMode3);
					SetOneOfFourEditmodeCheckmarks();
					return false;
				}
			});

		}
		if (findPreference("pref_Editmode3") != null)
		{

			findPreference("pref_Editmode3").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference)
				{
					EditMode3 = 3;
					setEditMode(SettingsActivity.this, EditMode3);
					SetOneOfFourEditmodeCheckmarks();
					return false;
				}
			});

		}

		if (findPreference("pref_Audioformat") != null)
		{

			listPrefAudioFormat = (ListPreference) findPreference("pref_Audioformat");
			// Only indices 0 to 3 are accepted and anything else falls back to 0; a list still
			// without a value is also set to 0, so getEntry has text for the summary.
			if ((AudioRecFormat >= 0) && (AudioRecFormat <= 3)) listPrefAudioFormat.setValueIndex(AudioRecFormat);
			else listPrefAudioFormat.setValueIndex(0);
			if (listPrefAudioFormat.getValue() == null) listPrefAudioFormat.setValueIndex(0);
			listPrefAudioFormat.setSummary(listPrefAudioFormat.getEntry());

			listPrefAudioFormat.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefAudioFormat.setValue(newValue.toString());
					preference.setSummary(listPrefAudioFormat.getEntry());

					String keyStr = newValue.toString();

					// Only the two listed keys map to formats 0 and 1; any other key keeps the
					// previous AudioRecFormat, which is then saved again if it lies in range.
					if (keyStr.equals("key_audioformat1")) AudioRecFormat = 0;
					else if (keyStr.equals("key_audioformat2")) AudioRecFormat = 1;

					if ((AudioRecFormat >= 0) && (AudioRecFormat <= 3))
					{
						setAudioFormat(SettingsActivity.this, AudioRecFormat);
					}

					return true;
				}
			});

		}

		if (findPreference("pref_listAbsArray") != null)
		{
			listPrefABS = (ListPreference) findPreference("pref_listAbsArray");
			// Jump-back indices 0 to 4 are accepted; other values fall back to 0.
			if ((AbsTime >= 0) && (AbsTime <= 4)) listPrefABS.setValueIndex(AbsTime);
			else listPrefABS.setValueIndex(0);
			if (listPrefABS.getValue() == null) listPrefABS.setValueIndex(0);
			listPrefABS.setSummary(listPrefABS.getEntry());

			listPrefABS.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefABS.setValue(newValue.toString());
					preference.setSummary(listPrefABS.getEntry());

					String keyStr = newValue.toString();
					// key_OPT0 to key_OPT4 map to 0 to 4; an unknown key keeps the previous value.
					if (keyStr.equals("key_OPT0"))
						AbsTime = 0;
					else
						if (keyStr.equals("key_OPT1"))
							AbsTime = 1;
						else
							if (keyStr.equals("key_OPT2"))
								AbsTime = 2;
							else
								if (keyStr.equals("key_OPT3"))
									AbsTime = 3;
								else
									if (keyStr.equals("key_OPT4")) AbsTime = 4;

					if ((AbsTime >= 0) && (AbsTime <= 4))
					{
						setJumpTime(SettingsActivity.this, AbsTime);
					}

					return true;
				}
			});

		}

		if (findPreference("pref_listMicroSensitivity") != null)
		{
			listPrefMicroSensitivity = (ListPreference) findPreference("pref_listMicroSensitivity");
			// Sensitivity indices 0 to 2 are accepted; other values fall back to 0.
			if ((MicroSensitivity >= 0) && (MicroSensitivity <= 2)) listPrefMicroSensitivity.setValueIndex(MicroSensitivity);
			else listPrefMicroSensitivity.setValueIndex(0);
			if (listPrefMicroSensitivity.getValue() == null) listPrefMicroSensitivity.setValueIndex(0);
			listPrefMicroSensitivity.setSummary(listPrefMicroSensitivity.getEntry());

			listPrefMicroSensitivity.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefMicroSensitivity.setValue(newValue.toString());
					preference.setSummary(listPrefMicroSensitivity.getEntry());

					String keyStr = newValue.toString();

					// key_SENS_H maps to 2, key_SENS_M to 1 and key_SENS_L to 0; an unknown key
					// keeps the previous value, and the setter rejects anything outside 0 to 2.
					if (keyStr.equals("key_SENS_H")) MicroSensitivity = 2;
					else if (keyStr.equals("key_SENS_M")) MicroSensitivity = 1;
					else if (keyStr.equals("key_SENS_L")) MicroSensitivity = 0;

					setMicrophoneSensitivity(SettingsActivity.this, MicroSensitivity);
					return true;
				}
			});

		}

		if (findPreference("pref_MicroDirectivityInHand") != null)
		{
			listPrefMicroDirectivityInHand = (ListPreference) findPreference("pref_MicroDirectivityInHand");
			// Directivity has two options, 0 and 1; other stored values fall back to 0.
			if ((MicroDirectivityInHand >= 0) && (MicroDirectivityInHand <= 1)) listPrefMicroDirectivityInHand.setValueIndex(MicroDirectivityInHand);
			else listPrefMicroDirectivityInHand.setValueIndex(0);
			if (listPrefMicroDirectivityInHand.getValue() == null) listPrefMicroDirectivityInHand.setValueIndex(0);
			listPrefMicroDirectivityInHand.setSummary(listPrefMicroDirectivityInHand.getEntry());

			listPrefMicroDirectivityInHand.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefMicroDirectivityInHand.setValue(newValue.toString());
					preference.setSummary(listPrefMicroDirectivityInHand.getEntry());

					String keyStr = newValue.toString();

					// key_360 degrees maps to 0 and key_Directional to 1; unlike the on-desk
					// listener, no range check is made before saving.
					if (keyStr.equals("key_360 degrees")) MicroDirectivityInHand = 0;
					else if (keyStr.equals("key_Directional")) MicroDirectivityInHand = 1;
					setMicrophoneDirectivityInHand(SettingsActivity.this, MicroDirectivityInHand);

					return true;
				}
			});

		}

		if (findPreference("pref_MicroDirectivityOnDesk") != null)
		{
			listPrefMicroDirectivityOnDesk = (ListPreference) findPreference("pref_MicroDirectivityOnDesk");
			if ((MicroDirectivityOnDesk >= 0) && (MicroDirectivityOnDesk <= 1)) listPrefMicroDirectivityOnDesk.setValueIndex(MicroDirectivityOnDesk);
			else listPrefMicroDirectivityOnDesk.setValueIndex(0);
			if (listPrefMicroDirectivityOnDesk.getValue() == null) listPrefMicroDirectivityOnDesk.setValueIndex(0);
			listPrefMicroDirectivityOnDesk.setSummary(listPrefMicroDirectivityOnDesk.getEntry());

			listPrefMicroDirectivityOnDesk.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefMicroDirectivityOnDesk.setValue(newValue.toString());
					preference.setSummary(listPrefMicroDirectivityOnDesk.getEntry());

					String keyStr = newValue.toString();

					if (keyStr.equals("key_360 degrees")) MicroDirectivityOnDesk = 0;
					else if (keyStr.equals("key_Directional")) MicroDirectivityOnDesk = 1;
					// Saved only for 0 or 1.
					if ((MicroDirectivityOnDesk >= 0) && (MicroDirectivityOnDesk <= 1))
					{
						setMicrophoneDirectivityOnDesk(SettingsActivity.this, MicroDirectivityOnDesk);
					}

					return true;
				}
			});

		}

		// Infolines Settings
		if (findPreference("pref_Infoline1") != null)
		{

			listPrefInfoLine1 = (ListPreference) findPreference("pref_Infoline1");
			listPrefInfoLine1.setValueIndex(lastinfolines[0]);
			listPrefInfoLine1.setSummary(listPrefInfoLine1.getEntry());
			if (listPrefInfoLine1.getEntry() == null) helpstring = "Fehler1";
			else helpstring = listPrefInfoLine1.getEntry().toString();

			listPrefInfoLine1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@SuppressWarnings({ "deprecation" })
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefInfoLine1.setValue(newValue.toString());
					preference.setSummary(listPrefInfoLine1.getEntry());

					lastinfolines[0] = integerFromTwoChars(newValue.toString(), 12);
					helpstring = listPrefInfoLine1.getEntry().toString();

					updateInfolineText = true;
					setInfoline(SettingsActivity.this, 0, lastinfolines[0]);
					return true;
				}
			});
		}

		if (findPreference("pref_Infoline2") != null)
		{

			listPrefInfoLine2 = (ListPreference) findPreference("pref_Infoline2");
			listPrefInfoLine2.setValueIndex(lastinfolines[1]);

			listPrefInfoLine2.setSummary(listPrefInfoLine2.getEntry());
			if (listPrefInfoLine2.getEntry() == null) helpstring = "Fehler2";
			else helpstring = listPrefInfoLine2.getEntry().toString();

			listPrefInfoLine2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@SuppressWarnings({ "deprecation" })
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefInfoLine2.setValue(newValue.toString());
					preference.setSummary(listPrefInfoLine2.getEntry());

					lastinfolines[1] = integerFromTwoChars(newValue.toString(), 12);
					helpstring = listPrefInfoLine2.getEntry().toString();

					updateInfolineText = true;
					setInfoline(SettingsActivity.this, 1, lastinfolines[1]);
					return true;
				}
			});
		}
		if (findPreference("pref_Infoline3") != null)
		{

			listPrefInfoLine3 = (ListPreference) findPreference("pref_Infoline3");
			listPrefInfoLine3.setValueIndex(lastinfolines[2]);

			listPrefInfoLine3.setSummary(listPrefInfoLine3.getEntry());
			if (listPrefInfoLine3.getEntry() == null) helpstring = "Fehler3";
			else helpstring = listPrefInfoLine3.getEntry().toString();

			listPrefInfoLine3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@SuppressWarnings({ "deprecation" })
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefInfoLine3.setValue(newValue.toString());
					preference.setSummary(listPrefInfoLine3.getEntry());

					lastinfolines[2] = integerFromTwoChars(newValue.toString(), 12);
					helpstring = listPrefInfoLine3.getEntry().toString();

					updateInfolineText = true;
					setInfoline(SettingsActivity.this, 2, lastinfolines[2]);
					return true;
				}
			});
		}

		if (findPreference("pref_Infoline4") != null)
		{
			listPrefInfoLine4 = (ListPreference) findPreference("pref_Infoline4");
			listPrefInfoLine4.setValueIndex(lastinfolines[3]);

			listPrefInfoLine4.setSummary(listPrefInfoLine4.getEntry());
			if (listPrefInfoLine4.getEntry() == null) helpstring = "Fehler4";
			else helpstring = listPrefInfoLine4.getEntry().toString();

			listPrefInfoLine4.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@SuppressWarnings({ "deprecation" })
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefInfoLine4.setValue(newValue.toString());
					preference.setSummary(listPrefInfoLine4.getEntry());

					lastinfolines[3] = integerFromTwoChars(newValue.toString(), 12);
					helpstring = listPrefInfoLine4.getEntry().toString();

					updateInfolineText = true;
					setInfoline(SettingsActivity.this, 3, lastinfolines[3]);
					return true;
				}
			});
		}
		if (findPreference("pref_Polling1") != null)
		{
			listPrefPolling1 = (ListPreference) findPreference("pref_Polling1");

			// A stored index past the end of the poll-interval table falls back to 0, so
			// setValueIndex gets a valid position.
			if (pollingInterval_D >= Konstant.VALUE_POLLINTERVAL_MINUTES_ZAHL.length)
			{
				pollingInterval_D = 0;
			}
			listPrefPolling1.setValueIndex(pollingInterval_D);
			listPrefPolling1.setSummary(listPrefPolling1.getEntry());

			listPrefPolling1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@SuppressWarnings({ "deprecation" })
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefPolling1.setValue(newValue.toString());
					preference.setSummary(listPrefPolling1.getEntry());

					// Parsed from the two digits at offset 12; the setter keeps only 0 to 9 and
					// then reapplies datalist polling.
					pollingInterval_D = integerFromTwoChars(newValue.toString(), 12);
					setPollIntervalDatalist(SettingsActivity.this, pollingInterval_D);
					return true;
				}
			});
		}

		if (findPreference("pref_Polling2") != null)
		{
			listPrefPolling2 = (ListPreference) findPreference("pref_Polling2");

			if (pollingInterval_S >= Konstant.VALUE_POLLINTERVAL_MINUTES_ZAHL.length) pollingInterval_S = 0;
			listPrefPolling2.setValueIndex(pollingInterval_S);
			listPrefPolling2.setSummary(listPrefPolling2.getEntry());

			listPrefPolling2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@SuppressWarnings({ "deprecation" })
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefPolling2.setValue(newValue.toString());
					preference.setSummary(listPrefPolling2.getEntry());

					// Parsed the same way; the settings interval is saved without touching any
					// polling parameters.
					pollingInterval_S = integerFromTwoChars(newValue.toString(), 12);
					setPollIntervalSettings(SettingsActivity.this, pollingInterval_S);
					return true;
				}
			});
		}

		if (findPreference("prdmserveraddress") != null)
		{
			PrdmServerAddress = (EditTextPreference) findPreference("prdmserveraddress");

			SharedPreferences sharedpref;
			// Text entries read their current values from the screen's shared preferences, not
			// from global settings; when nothing is stored, the summary falls back to a
			// placeholder while the text stays null.
			sharedpref = this.getPreferenceScreen().getSharedPreferences();

			PrdmServerAddress.setSummary(sharedpref.getString("prdmserveraddress", "Some Default Text"));
			PrdmServerAddress.setText(sharedpref.getString("prdmserveraddress", null));

			PrdmServerAddress.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					String PrdmServerAddressString = (String) newValue;
					PrdmServerAddress.setSummary(PrdmServerAddressString);
					// Updates the summary and saves the address; polling is only reapplied later,
					// when the RDM sub-screen closes.
					setPRDMServerAddress(SettingsActivity.this, PrdmServerAddressString);

					return true;
				}
			});
		}

		if (findPreference("datalisturl") != null)
		{
			DataListUrl = (EditTextPreference) findPreference("datalisturl");

			SharedPreferences sharedpref;
			sharedpref = this.getPreferenceScreen().getSharedPreferences();

			// Unlike the other text entries, both summary and text fall back to a placeholder when
			// no URL is stored.
			DataListUrl.setSummary(sharedpref.getString("datalisturl", "Some Default Text"));
			DataListUrl.setText(sharedpref.getString("datalisturl", "Some Default Text"));

			DataListUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					String DataListUrlString = (String) newValue;
					DataListUrl.setSummary(DataListUrlString);
					// Saving a new URL also reapplies datalist polling parameters in
					// setDatalistURL.
					setDatalistURL(SettingsActivity.this, DataListUrlString);

					return true;
				}
			});
		}
		if (findPreference("prdm_domain") != null)
		{
			PrdmDomainText = (EditTextPreference) findPreference("prdm_domain");

			SharedPreferences sharedpref;
			sharedpref = this.getPreferenceScreen().getSharedPreferences();

			// The domain is read under the shared-preference key remotemgmt_domain, which differs
			// from this entry's own key.
			PrdmDomainText.setSummary(sharedpref.getString("remotemgmt_domain", "Some default domain"));
			PrdmDomainText.setText(sharedpref.getString("remotemgmt_domain", null));

			PrdmDomainText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					String domainString = (String) newValue;
					PrdmDomainText.setSummary(domainString);
					setRemMgmtDomain(SettingsActivity.this, domainString);

					return true;
				}
			});

		}
		if (findPreference("prdm_user") != null)
		{
			PrdmUserText = (EditTextPreference) findPreference("prdm_user");

			SharedPreferences sharedpref;
			sharedpref = this.getPreferenceScreen().getSharedPreferences();

			PrdmUserText.setSummary(sharedpref.getString("remotemgmt_user", "Some default user"));
			PrdmUserText.setText(sharedpref.getString("remotemgmt_user", null));

			PrdmUserText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					String userString = (String) newValue;
					PrdmUserText.setSummary(userString);
					setRemMgmtUser(SettingsActivity.this, userString);

					return true;
				}
			});

		}

		if (findPreference("prdm_password") != null)
		{
			PrdmPasswordText = (EditTextPreference) findPreference("prdm_password");

			SharedPreferences sharedpref;
			sharedpref = this.getPreferenceScreen().getSharedPreferences();

			// stars for password
			String pwd = sharedpref.getString("remotemgmt_password", "Some default password");
			// The summary never shows the password: stars when one is stored, a single space when
			// it is empty.
			if ((pwd == "") || (pwd.isEmpty())) PrdmPasswordText.setSummary(" ");
			else PrdmPasswordText.setSummary("*****");

			// The edit field is filled with the stored password while the summary stays masked.
			PrdmPasswordText.setText(sharedpref.getString("remotemgmt_password", null));

			PrdmPasswordText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					String passwordString = (String) newValue;
					if ((passwordString == null) || (passwordString.isEmpty())) PrdmPasswordText.setSummary(" ");
					else PrdmPasswordText.setSummary("*****");
					setRemMgmtPassword(SettingsActivity.this, passwordString);

					return true;
				}
			});

		}

		if (findPreference("prefswitch_domain_user_password") != null)
		{
			PrdmUserAuthenticatonSwitch = (CustomSwitchPreference) findPreference("prefswitch_domain_user_password");
			// Domain, user and password entries are enabled only while authentication is on; the
			// listener reapplies the same rule whenever the switch changes.
			Boolean hasAuth = getRemMgmtUseAuthentication(this);
			if (PrdmDomainText != null) PrdmDomainText.setEnabled(hasAuth);
			if (PrdmUserText != null) PrdmUserText.setEnabled(hasAuth);
			if (PrdmPasswordText != null) PrdmPasswordText.setEnabled(hasAuth);
			PrdmUserAuthenticatonSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					Boolean hasAuth = (Boolean) newValue;
					setRemMgmtUseAuthentication(SettingsActivity.this, hasAuth);
					if (PrdmDomainText != null) PrdmDomainText.setEnabled(hasAuth);
					if (PrdmUserText != null) PrdmUserText.setEnabled(hasAuth);
					if (PrdmPasswordText != null) PrdmPasswordText.setEnabled(hasAuth);

					return true;
				}
			});
		}

		if (findPreference("prefswitch_mandatory1") != null)
		{

			findPreference("prefswitch_mandatory1").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					Boolean mandatory1_is_on = (Boolean) newValue;
					// Resets DictationActivity.forcedStep to 0 before saving the new flag; the
					// other five mandatory switches do the same.
					DictationActivity.forcedStep = 0;
					setMandatoryAuthor(SettingsActivity.this, mandatory1_is_on);
					return true;
				}
			});
		}

		if (findPreference("prefswitch_mandatory2") != null)
		{
			findPreference("prefswitch_mandatory2").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					Boolean new_set_preference = (Boolean) newValue;
					DictationActivity.forcedStep = 0;

					setMandatoryWorktype(SettingsActivity.this, new_set_preference);

					return true;
				}
			});
		}

		if (findPreference("prefswitch_mandatory3") != null)
		{
			findPreference("prefswitch_mandatory3").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					Boolean new_set_preference = (Boolean) newValue;
					DictationActivity.forcedStep = 0;

					setMandatoryCategory(SettingsActivity.this, new_set_preference);

					return true;
				}
			});
		}

		if (findPreference("prefswitch_mandatory4") != null)
		{
			findPreference("prefswitch_mandatory4").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					Boolean new_set_preference = (Boolean) newValue;
					DictationActivity.forcedStep = 0;

					setMandatoryBarcode(SettingsActivity.this, new_set_preference);

					return true;
				}
			});
		}

		if (findPreference("prefswitch_mandatory5") != null)
		{
			findPreference("prefswitch_mandatory5").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					Boolean new_set_preference = (Boolean) newValue;
					DictationActivity.forcedStep = 0;

					setMandatoryDataList(SettingsActivity.this, new_set_preference);

					return true;
				}
			});
		}

		if (findPreference("prefswitch_mandatory6") != null)
		{
			findPreference("prefswitch_mandatory6").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					Boolean new_set_preference = (Boolean) newValue;
					DictationActivity.forcedStep = 0;

					setMandatoryDelivery(SettingsActivity.this, new_set_preference);

					return true;
				}
			});
		}

		// Purge Settings for deleted dictations
		if (findPreference("pref_PurgeDictations") != null)
		{

			listPurgeDictations = (ListPreference) findPreference("pref_PurgeDictations");
			// When the list has no value yet, a default is chosen per device type: index 4 on a
			// speech-pad device, 5 otherwise.
			if (listPurgeDictations.getValue() == null)
			{ // initialize if never been set
				if (speechPadDevice())
				{
					listPurgeDictations.setValueIndex(4);
				}
				else
				{ // Android device
					listPurgeDictations.setValueIndex(5);
				}
			}

			// The index derived from global settings is then applied, so the shown entry follows
			// the stored interval.
			listPurgeDictations.setValueIndex(purgeDictationsInterval);
			listPurgeDictations.setSummary(listPurgeDictations.getEntry());

			listPurgeDictations.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPurgeDictations.setValue(newValue.toString());
					preference.setSummary(listPurgeDictations.getEntry());

					// The index is the two digits at offset 13 minus 1; for example, digits 04
					// give index 3, which setPurgeDictInterval stores as 2.
					purgeDictationsInterval = integerFromTwoChars(newValue.toString(), 13) - 1;
					setPurgeDictInterval(SettingsActivity.this, purgeDictationsInterval);

					return true;
				}
			});
		}

		if (findPreference("pref_PatColumn1") != null)
		{

			listPrefPatlistCol1 = (ListPreference) findPreference("pref_PatColumn1");
			// A stored 0 is treated as column 1, so the list index column - 1 is never negative.
			if (prev1Column == 0) prev1Column = 1;

			listPrefPatlistCol1.setValueIndex(prev1Column - 1);
			listPrefPatlistCol1.setSummary(listPrefPatlistCol1.getEntry());

			listPrefPatlistCol1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefPatlistCol1.setValue(newValue.toString());
					preference.setSummary(listPrefPatlistCol1.getEntry());

					// The column number is the two digits at offset 14 plus 1, so 00 gives column
					// 1; the setter only saves columns 1 to 10.
					prev1Column = integerFromTwoChars(newValue.toString(), 14) + 1;
					if (prev1Column > 0)
					{
						setPatColumn1(SettingsActivity.this, prev1Column);
					}

					return true;
				}
			});
		}

		if (findPreference("pref_PatColumn2") != null)
		{

			listPrefPatlistCol2 = (ListPreference) findPreference("pref_PatColumn2");
			if (prev2Column == 0) prev2Column = 1;

			listPrefPatlistCol2.setValueIndex(prev2Column - 1);
			listPrefPatlistCol2.setSummary(listPrefPatlistCol2.getEntry());

			listPrefPatlistCol2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefPatlistCol2.setValue(newValue.toString());
					preference.setSummary(listPrefPatlistCol2.getEntry());

					prev2Column = integerFromTwoChars(newValue.toString(), 14) + 1;
					if (prev2Column > 0)
					{
						setPatColumn2(SettingsActivity.this, prev2Column);
					}

					return true;
				}
			});
		}

		if (findPreference("pref_fetchpatlist_samba") != null)
		{
			listPrefPatlistname = (ListPreference) findPreference("pref_fetchpatlist_samba");

			// Preselects by selectedPatlistnameNumber, which starts at 0 and is not read from
			// global settings.
			listPrefPatlistname.setValueIndex(selectedPatlistnameNumber);
			listPrefPatlistname.setSummary(listPrefPatlistname.getEntry());

			listPrefPatlistname.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefPatlistname.setValue(newValue.toString());
					preference.setSummary(listPrefPatlistname.getEntry());
					// The file name starts as the entry text and is replaced for the three known
					// keys: 00 gives an empty name, and 01 and 02 give patlist_001.csv and
					// patlist_002.csv. Any other key keeps the entry text with number 0. The
					// choice is held only in static memory and read through getPatlistFilename.
					selectedPatlistname = listPrefPatlistname.getEntry().toString();

					String KeyText = newValue.toString();
					if (KeyText.equals("key_patlistname01"))
					{
						selectedPatlistnameNumber = 1;
					}
					else
						if (KeyText.equals("key_patlistname02"))
						{
							selectedPatlistnameNumber = 2;
						}
						else selectedPatlistnameNumber = 0;

					if (KeyText.equals("key_patlistname00"))
					{
						selectedPatlistname = "";
					}
					else
						if (KeyText.equals("key_patlistname01"))
						{
							selectedPatlistname = "patlist_001.csv";
						}
						else
							if (KeyText.equals("key_patlistname02"))
							{
								selectedPatlistname = "patlist_002.csv";
							}

					return true;
				}
			});
		}

		if (findPreference("prefswitch_patlist") != null)
		{

			findPreference("prefswitch_patlist").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{

					Boolean newPatlistValue = (Boolean) newValue;
					setPatlistSwitch(SettingsActivity.this, newPatlistValue);

					return true;
				}
			});
		}

		// Smart Key 1
		if (findPreference("pref_Smartkey1") != null)
		{

			listSmartKey1 = (ListPreference) findPreference("pref_Smartkey1");

			// Preselects the stored smart key index; the listener parses the digits at offset 6,
			// and the setter keeps only 0 to 3.
			listSmartKey1.setValueIndex(selectedSmartKey1);
			listSmartKey1.setSummary(listSmartKey1.getEntry());

			listSmartKey1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listSmartKey1.setValue(newValue.toString());
					preference.setSummary(listSmartKey1.getEntry());

					selectedSmartKey1 = integerFromTwoChars(newValue.toString(), 6);
					setSmartKey1(SettingsActivity.this, selectedSmartKey1);

					return true;
				}
			});
		}
		// On speech-pad devices smart key 1 is usable only in slider mode 1; in every other mode
		// it is disabled and its summary shows the record/pause text.
		if (speechPadDevice())
		{
			if (listSmartKey1 != null)
			{
				int slidermode = getSliderMode(this);
				if (slidermode == 1)
				{ // record pause
					listSmartKey1.setEnabled(true);
					listSmartKey1.setSummary(listSmartKey1.getEntry());
				}
				else
				{
					listSmartKey1.setEnabled(false);
					listSmartKey1.setSummary(R.string.const_recordpause);
				}
			}
		}

		// Slider
		if (findPreference("pref_Slider") != null)
		{

			listPrefSlider = (ListPreference) findPreference("pref_Slider");
			// The stored slider mode is used directly as the list index.
			listPrefSlider.setValueIndex(getSliderMode(this));
			listPrefSlider.setSummary(listPrefSlider.getEntry());

			listPrefSlider.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					listPrefSlider.setValue(newValue.toString());
					preference.setSummary(listPrefSlider.getEntry());

					int selectedSlider = 0;
					String tempString = newValue.toString();
					final String SELECTED_SLIDER0 = "key_slider0";
					final String SELECTED_SLIDER1 = "key_slider1";
					final String SELECTED_SLIDER2 = "key_slider2";
					final String SELECTED_SLIDER3 = "key_slider3";
					final String SELECTED_SLIDER4 = "key_slider4";
					final String SELECTED_SLIDER5 = "key_slider5";
					final String SELECTED_SLIDER6 = "key_slider6";

					// key_slider0 to key_slider6 map to 0 to 6; any other value saves 0.
					if (tempString.equals(SELECTED_SLIDER0)) selectedSlider = 0;
					else
						if (tempString.equals(SELECTED_SLIDER1))
						{
							selectedSlider = 1;
						}
						else
							if (tempString.equals(SELECTED_SLIDER2))
							{
								selectedSlider = 2;
							}
							else
								if (tempString.equals(SELECTED_SLIDER3))
								{
									selectedSlider = 3;
								}
								else
									if (tempString.equals(SELECTED_SLIDER4)) selectedSlider = 4;

									else
										if (tempString.equals(SELECTED_SLIDER5)) selectedSlider = 5;
										else
											if (tempString.equals(SELECTED_SLIDER6)) selectedSlider = 6;

					setSliderMode(SettingsActivity.this, selectedSlider);
					// Reapplies the smart key 1 rule for the new mode; this lookup needs the smart
					// key entry to exist in the loaded layout.
					listpref = (ListPreference) findPreference("pref_Smartkey1");
					if (selectedSlider == 1)
					{ // record pause
						listpref.setEnabled(true);
						listpref.setSummary(listSmartKey1.getEntry());
					}
					else
					{
						listpref.setEnabled(false);
						listpref.setSummary(R.string.const_recordpause);
					}

					return true;
				}
			});
		}

		if (findPreference("prefscreen_Help") != null)
		{
			findPreference("prefscreen_Help").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference)
				{
					// Opening any other sub-screen clears the forwarding reference, so
					// finishForwardingScreenPreferenceScreen only targets the forwarding dialog.
					forwardingpreferenceScreen = null;

					// Each sub-screen click reports its own screen name when analytics is enabled;
					// the tracker is fetched even when nothing is sent.
					Tracker t = ((googleAnalyticsAPI) getApplication()).getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);
					// Set screen name.

					if (Settings.getSettings(SettingsActivity.this).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled())
					{

						t.setScreenName("Help View");
						t.send(new HitBuilders.AppViewBuilder().build());
					}

					return true;
				}
			});
		}

		if (findPreference("prefscreen_More") != null)
		{
			findPreference("prefscreen_More").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference)
				{
					forwardingpreferenceScreen = null;

					Tracker t = ((googleAnalyticsAPI) getApplication()).getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);
					// Set screen name.

					if (Settings.getSettings(SettingsActivity.this).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled())
					{
						t.setScreenName("More View");
						t.send(new HitBuilders.AppViewBuilder().build());
					}

					return true;
				}
			});
		}

		if (findPreference("prefscreen_Forwarding") != null)
		{
			findPreference("prefscreen_Forwarding").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference)
				{
					// Stored statically so finishForwardingScreenPreferenceScreen can dismiss this
					// screen's dialog later.
					forwardingpreferenceScreen = (PreferenceScreen) findPreference("prefscreen_Forwarding");
					Tracker t = ((googleAnalyticsAPI) getApplication()).getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);

					if (Settings.getSettings(SettingsActivity.this).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled())
					{

						t.setScreenName("Forwarding View");
						t.send(new HitBuilders.AppViewBuilder().build());
					}

					return true;
				}
			});
		}
		if (findPreference("pref_speechdrive") != null)
		{
			findPreference("pref_speechdrive").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference)
				{

					// If the enterprise service is active, the user must confirm. OK turns the
					// service off, saves it and opens SpeechliveActivity; Cancel does nothing, and
					// the dialog cannot be dismissed any other way.
					SpeechDrive ems = Settings.getSettings(SettingsActivity.this).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
					if ((ems != null) && ems.isActive())
					{
						new AlertDialog.Builder(SettingsActivity.this)
								.setTitle(null)
								.setMessage(getResources().getString(R.string.EMSdisablePopUp))
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which)
											{

												ems.setEnterpriseMobileService(false);
												ems.setActive(false);
												Settings.getSettings(SettingsActivity.this).getEnterpriseMobileServiceDAO().saveEnterpriseMobileService(ems);

												Bundle bundle = new Bundle();
												// Both branches pass the extra id = 1 to
												// SpeechliveActivity.
												bundle.putInt("id", 1);
												// Start the speechlive activity
												Intent intent = new Intent(
														getApplication(),
														SpeechliveActivity.class);
												intent.putExtras(bundle);
												startActivity(intent);
											}
										}
										)
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which)
											{
												// Do nothing
											}
										}
										)
								.setCancelable(false)
								.show();

					}
					else
					{
						Bundle bundle = new Bundle();
						bundle.putInt("id", 1);

						// Start the speechlive activity
						Intent intent = new Intent(getApplication(),
								SpeechliveActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					return true;
				}
			});
		}

		if (findPreference("prefscreen_Audio") != null)
		{
			findPreference("prefscreen_Audio").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference)
				{

					forwardingpreferenceScreen = null;

					Tracker t = ((googleAnalyticsAPI) getApplication()).getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);
					// Set screen name.

					if (Settings.getSettings(SettingsActivity.this).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled())
					{

						t.setScreenName("Audio Setting View");
						t.send(new HitBuilders.AppViewBuilder().build());
					}

					return true;
				}
			});
		}

		if (findPreference("prefscreen_Security") != null)
		{
			findPreference("prefscreen_Security").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference)
				{
					forwardingpreferenceScreen = null;
					return true;
				}
			});
		}

		if (findPreference("prefscreen_FileSettings") != null)
		{
			findPreference("prefscreen_FileSettings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference)
				{

					Tracker t = ((googleAnalyticsAPI) getApplication()).getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);
					// Set screen name.

					if (Settings.getSettings(SettingsActivity.this).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled())
					{

						t.setScreenName("Audio Setting View");
						t.send(new HitBuilders.AppViewBuilder().build());
					}

					return true;
				}
			});
		}

		if (findPreference("prefscreen_RDM") != null)
		{
			findPreference("prefscreen_RDM").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference)
				{
					forwardingpreferenceScreen = null; // kein
														// forwarding

					Tracker t = ((googleAnalyticsAPI) getApplication()).getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);
					// Set screen name.
					if (Settings.getSettings(SettingsActivity.this).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled())
					{

						t.setScreenName("Connectivity view");
						t.send(new HitBuilders.AppViewBuilder().build());
					}

					// When this listener runs, the framework has already shown the sub-screen's
					// dialog, so getDialog returns it and a dismiss listener can be attached.
					PreferenceScreen screen = (PreferenceScreen) findPreference("prefscreen_RDM");
					screen.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0)
						{

							// Polling parameters are reapplied on close unless the address is
							// exactly the empty string; a null address also leads to the call.
							if (!"".equals(GlobalSettings.getPRDMServerAddress()))
							{
								DictationActivity.pollingHttp.setSettingsPollingParameters();
							}
						}
					});

					return true;
				}
			});
		}

		if (findPreference("prefscreen_KeysSlider") != null)
		{
			findPreference("prefscreen_KeysSlider").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference)
				{
					forwardingpreferenceScreen = null; // kein
														// forwarding
					Tracker t = ((googleAnalyticsAPI) getApplication()).getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);
					// Set screen name.
					if (Settings.getSettings(SettingsActivity.this).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled())
					{

						t.setScreenName("Connectivity view");
						t.send(new HitBuilders.AppViewBuilder().build());
					}

					return true;
				}
			});
		}

		if (findPreference("prefswitch_TouchCounterline") != null)
		{
			findPreference("prefswitch_TouchCounterline").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					Boolean touchcounterline = (Boolean) newValue;
					setTouchCounterline(SettingsActivity.this, touchcounterline);
					return true;
				}
			});
		}

		// test items: SpeechPad simulation, touch mode and test mode
		if (findPreference("prefswitch_SPAD") != null)
		{
			// Test switches save directly. SpeechPad simulation and touch mode feed
			// speechPadDevice, so the layout they select appears the next time onCreate runs.
			findPreference("prefswitch_SPAD").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					setSpeechpadSimulation(SettingsActivity.this, (Boolean) newValue);
					return true;
				}
			});
		}
		if (findPreference("prefswitch_TOUCH") != null)
		{
			findPreference("prefswitch_TOUCH").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					setTouchMode(SettingsActivity.this, (Boolean) newValue);
					return true;
				}
			});
		}
		if (findPreference("prefswitch_TestSwitch") != null)
		{
			findPreference("prefswitch_TestSwitch").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					setTestSwitch(SettingsActivity.this, (Boolean) newValue);
					return true;
				}
			});
		}
	} // end void findPreferencies_listenOnTouch()

	/**
	 * Applies the lock bits to the inflated entries: most locked entries are disabled, and some
	 * switches are swapped for a disabled twin whose key ends in 2. It runs only during a rebuild,
	 * after findPreferencies_listenOnTouch, because it reads the list fields that method assigns.
	 */
	void greyoutLockedMenuItems()
	{
		getPreferenceScreen();
		Preference temp;

		temp = (ListPreference) findPreference("pref_PurgeDictations");
		if (temp != null)
		{
			// Lock bit 13 disables the purge interval list.
			boolean pf = ReadLockFlag(13);
			temp.setEnabled(!pf);
			temp.setShouldDisableView(pf);
		}

		// The sub-screen is looked up because removePreference only removes direct children of the
		// group it is called on.
		PreferenceScreen subScreen = (PreferenceScreen) findPreference("prefscreen_Forwarding");
		temp = null;

		// Lock bit 14 swaps SendAfterEol for its locked twin: the twin stays, disabled, and the
		// normal switch is removed; without the lock the twin is removed. updateSendAfterEolSwitch
		// keeps both checked alike.
		if (ReadLockFlag(14))
		{
			temp = (CustomSwitchPreference) findPreference("prefswitch_SendAfterEol2");
			if (temp != null)
			{
				temp.setEnabled(false);
				temp.setShouldDisableView(true);
			}
			temp = (CustomSwitchPreference) findPreference("prefswitch_SendAfterEol");
			if (temp != null) subScreen.removePreference(temp);
		}
		else
		{
			temp = (CustomSwitchPreference) findPreference("prefswitch_SendAfterEol2");
			if (temp != null) subScreen.removePreference(temp);
		}

		temp = (ListPreference) findPreference("pref_listAbsArray");
		if (temp != null)
		{
			// Lock bit 21 disables the whole jump-back category, but only when the jump-back list
			// exists in the layout.
			boolean pf = ReadLockFlag(21);
			PreferenceCategory category = (PreferenceCategory) findPreference("prefcat_JumpBack");
			if (category != null)
			{
				category.setEnabled(!pf);
			}
		}

		temp = findPreference("pref_speechdrive");
		if (temp != null)
		{
			// Lock bit 31, bit 0 of settingsFlags2, disables SpeechDrive; updateSpeechliveMenu
			// repeats this on every resume.
			boolean pf = ReadLockFlag(31);
			temp.setEnabled(!pf);
			temp.setShouldDisableView(true);
		}
		temp = findPreference("pref_dictationhub");
		if (temp != null)
		{
			// The dictation hub entry follows a visibility flag from global settings rather than a
			// lock bit.
			boolean pf = !getDictationHubVisible(SettingsActivity.this);
			temp.setEnabled(!pf);
			temp.setShouldDisableView(pf);
		}

		temp = findPreference("pref_othersendingoption");
		if (temp != null)
		{
			// Other sending options follow EmailSendCheck instead of a lock bit.
			boolean pf = EmailSendCheck.isEmailSendingLocked();
			temp.setEnabled(!pf);
			temp.setShouldDisableView(true);
		}

		temp = findPreference("pref_Security");
		if (temp != null)
		{
			// Lock bit 47 disables the security entry.
			boolean pf = (ReadLockFlag(47));
			temp.setEnabled(!pf);
			temp.setShouldDisableView(pf);
		}
		subScreen = (PreferenceScreen) findPreference("prefscreen_Security");
		temp = null;

		// Lock bit 46 swaps the encryption switch for its disabled twin in the security
		// sub-screen, in the same way as SendAfterEol.
		if (ReadLockFlag(46))
		{
			temp = (CustomSwitchPreference) findPreference("prefswitch_Encryption2");
			if (temp != null)
			{
				temp.setEnabled(false);
				temp.setShouldDisableView(true);
			}
			temp = (CustomSwitchPreference) findPreference("prefswitch_Encryption");
			if (temp != null) subScreen.removePreference(temp);
		}
		else
		{
			temp = (CustomSwitchPreference) findPreference("prefswitch_Encryption2");
			if (temp != null) subScreen.removePreference(temp);
		}

		PreferenceCategory category = (PreferenceCategory) findPreference("prefcat_SmartKeys");
		if (category != null)
		{
			// Bits 8 and 7 disable the smart key and slider categories.
			boolean pf = ReadLockFlag(8);
			category.setEnabled(!pf);
			category.setShouldDisableView(pf);
		}

		category = (PreferenceCategory) findPreference("prefcat_Slider");
		if (category != null)
		{
			boolean pf = ReadLockFlag(7);
			category.setEnabled(!pf);
			category.setShouldDisableView(pf);
		}

		ListPreference listpref = (ListPreference) findPreference("pref_Audioformat");
		if (listpref != null)
		{
			boolean pf = ReadLockFlag(22);
			listpref.setEnabled(!pf);
			listpref.setShouldDisableView(pf);
			// Refreshes the summary from listPrefAudioFormat, which is set only when
			// findPreferencies_listenOnTouch found the list.
			listpref.setSummary((String) listPrefAudioFormat.getEntry());
		}

		listpref = (ListPreference) findPreference("pref_listMicroSensitivity");
		if (listpref != null)
		{
			// Bits 17, 18 and 19 lock microphone sensitivity, in-hand directivity and on-desk
			// directivity.
			boolean pf = ReadLockFlag(17);
			listpref.setEnabled(!pf);
			listpref.setShouldDisableView(pf);
		}

		listpref = (ListPreference) findPreference("pref_MicroDirectivityInHand");
		if (listpref != null)
		{
			boolean pf = ReadLockFlag(18);
			listpref.setEnabled(!pf);
			listpref.setShouldDisableView(pf);
		}

		listpref = (ListPreference) findPreference("pref_MicroDirectivityOnDesk");
		if (listpref != null)
		{
			boolean pf = ReadLockFlag(19);
			listpref.setEnabled(!pf);
			listpref.setShouldDisableView(pf);
		}

		CustomSwitchPreference prefup = (CustomSwitchPreference) findPreference("prefswitch_RecBeep");
		if (prefup != null)
		{
			// Lock bit 20 disables the recording beep switch; the same bit also swaps it for its
			// twin below.
			boolean pf = ReadLockFlag(20);
			prefup.setEnabled(!pf);
			prefup.setShouldDisableView(pf);
		}

		prefup = (CustomSwitchPreference) findPreference("prefswitch_VA");
		if (prefup != null)
		{
			// Lock bit 15 covers voice activation and its level slider, whose summary shows the
			// stored level as a plain number.
			boolean pf = ReadLockFlag(15);
			prefup.setEnabled(!pf);
			prefup.setShouldDisableView(pf);

			SeekBarListPreference vaSeekBarPref = (SeekBarListPreference) findPreference("pref_valevel");
			if (vaSeekBarPref != null)
			{
				vaSeekBarPref.setSummary("" + getVA_Level(this));
				vaSeekBarPref.setEnabled(!pf);
				vaSeekBarPref.setShouldDisableView(pf);
			}
		}

		category = (PreferenceCategory) findPreference("prefcat_VaActivation");

		// With bit 15 set, the disabled twin VA2 remains and the normal VA switch is removed from
		// the category; otherwise VA2 is removed.
		if (ReadLockFlag(15))
		{
			prefup = (CustomSwitchPreference) findPreference("prefswitch_VA2");
			if (prefup != null)
			{
				prefup.setEnabled(false);
				prefup.setShouldDisableView(true);
			}
			prefup = (CustomSwitchPreference) findPreference("prefswitch_VA");
			if (prefup != null)
			{
				category.removePreference(prefup);
			}
		}
		else
		{
			prefup = (CustomSwitchPreference) findPreference("prefswitch_VA2");
			if (prefup != null)
			{
				category.removePreference(prefup);
			}
		}

		category = (PreferenceCategory) findPreference("prefcat_RecBeep");

		// Bit 20 swaps the recording beep switch for its disabled twin in the same way.
		if (ReadLockFlag(20))
		{
			prefup = (CustomSwitchPreference) findPreference("prefswitch_RecBeep2");
			if (prefup != null)
			{
				prefup.setEnabled(false);
				prefup.setShouldDisableView(true);
			}
			prefup = (CustomSwitchPreference) findPreference("prefswitch_RecBeep");
			if (prefup != null)
			{
				category.removePreference(prefup);
			}
		}
		else
		{
			prefup = (CustomSwitchPreference) findPreference("prefswitch_RecBeep2");
			if (prefup != null)
			{
				category.removePreference(prefup);
			}
		}

		// prefcat_EditMode
		category = (PreferenceCategory) findPreference("prefcat_EditMode");
		if (category != null)
		{
			// Bit 16 disables the edit-mode category.
			boolean pf = ReadLockFlag(16);
			category.setEnabled(!pf);
			category.setShouldDisableView(pf);
		}

		temp = findPreference("prdmserveraddress");
		if (temp != null)
		{
			// Bits 0 to 3 lock the remote-management server address, settings polling, datalist
			// URL and datalist polling, in that order.
			boolean pf = ReadLockFlag(0);
			temp.setEnabled(!pf);
			temp.setShouldDisableView(pf);
		}

		listpref = (ListPreference) findPreference("pref_Polling2");
		if (listpref != null)
		{
			boolean pf = ReadLockFlag(1);
			listpref.setEnabled(!pf);
			listpref.setShouldDisableView(pf);
		}

		temp = findPreference("datalisturl");
		if (temp != null)
		{
			boolean pf = ReadLockFlag(2);
			temp.setEnabled(!pf);
			temp.setShouldDisableView(pf);
		}

		listpref = (ListPreference) findPreference("pref_Polling1");
		if (listpref != null)
		{
			boolean pf = ReadLockFlag(3);
			listpref.setEnabled(!pf);
			listpref.setShouldDisableView(pf);
		}
	}

	/**
	 * Reevaluates lock bit 31 for SpeechDrive on every resume, since updateSwitches calls it
	 * outside the rebuild path.
	 */
	void updateSpeechliveMenu()
	{
		Preference temp;
		temp = findPreference("pref_speechdrive");
		if (temp != null)
		{
			boolean pf = ReadLockFlag(31);
			temp.setEnabled(!pf);
			temp.setShouldDisableView(true);
		}
	}

	/**
	 * Copies each stored flag onto its switch, twins included, on every resume. Edit-mode
	 * checkmarks are redrawn only on non-speech-pad devices, and only when all four boxes exist.
	 */
	void updateSwitches()
	{
		updategoogleAnalyticsSwitch(Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled());
		updateRecDisplaySwitch(getDisplayDimming(this));
		updateVaSwitch(getVA(this));
		updateRecBeepSwitch(getRecBeep(this));
		updateSendAfterEolSwitch(getSendAfterEol(this));

		updateSpadSwitch2(getSpeechpadSimulation(this));
		updateTouchMode(getTouchMode(this));

		updateMandatory1Switch(getMandatoryAuthor(this));
		updateMandatory2Switch(getMandatoryWorktype(this));
		updateMandatory3Switch(getMandatoryCategory(this));
		updateMandatory4Switch(getMandatoryBarcode(this));
		updateMandatory5Switch(getMandatoryDataList(this));
		updateMandatory6Switch(getMandatoryDelivery(this));

		updatePatlistSwitch(getPatlistSwitch(this));
		updateUseEncryption(getUseEncryption(this));
		updateUseNonSpadButtons(getUseNonSpadButtons(this));
		updateTestSwitch(getTestSwitch(this));
		updatePatlistAuthorFilter(getPatlistAuthorFilter(this));

		updateSpeechliveMenu();
		updateRemMgmtUseAuthentication(getRemMgmtUseAuthentication(this));

		if (!speechPadDevice())
		{
			if ((findPreference("pref_Editmode0") != null) && (findPreference("pref_Editmode1") != null)
					&& (findPreference("pref_Editmode2") != null) && (findPreference("pref_Editmode3") != null))
			{
				SetOneOfFourEditmodeCheckmarks();
			}
		}
		updateTouchCounterlineSwitch(getTouchCounterline(this));

	}

	/**
	 * Both the normal switch and its locked twin are updated, because either may be the one left
	 * on screen.
	 */
	private void updateVaSwitch(boolean selected)
	{
		if (findPreference("prefswitch_VA") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_VA");
			pref.setChecked(selected);
		}

		if (findPreference("prefswitch_VA2") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_VA2");
			pref.setChecked(selected);
		}
	}

	private void updateRecBeepSwitch(boolean selected)
	{
		if (findPreference("prefswitch_RecBeep") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_RecBeep");
			pref.setChecked(selected);
		}
		if (findPreference("prefswitch_RecBeep2") != null)
		{

			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_RecBeep2");
			pref.setChecked(selected);
		}
	}

	private void updateTestSwitch(boolean selected)
	{
		if (findPreference("prefswitch_TestSwitch") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_TestSwitch");
			pref.setChecked(selected);
		}
	}

	private void updateRemMgmtUseAuthentication(boolean selected)
	{
		if (findPreference("prefswitch_domain_user_password") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_domain_user_password");
			pref.setChecked(selected);
		}
	}

	private void updatePatlistAuthorFilter(boolean selected)
	{
		if (findPreference("prefswitch_AuthorFilter") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_AuthorFilter");
			pref.setChecked(selected);
		}
	}

	// Parses two decimal digits starting at offset; returns 0 if the text
	// is too short or the characters are not digits.
	int integerFromTwoChars(String text, int offset)
	{
		int tens;
		int ones;
		// Example: for a 14-character text whose last two characters are 0 and 7, offset 12 gives
		// 0 * 10 + 7 = 7, while offset 13 needs 15 characters and returns 0.
		if (text.length() < offset + 2) return 0;
		char tensc = text.charAt(offset);
		char onesc = text.charAt(offset + 1);
		if (tensc < '0' || tensc > '9') return 0;
		if (onesc < '0' || onesc > '9') return 0;
		tens = (int) (tensc - '0');
		ones = (int) (onesc - '0');
		return tens * 10 + ones;
	}

	/**
	 * Single-digit variant: returns the digit at offset, or 0 when the text is too short or the
	 * character is not a digit.
	 */
	public static int integerFromOneChar(String text, int offset)
	{
		int digit;
		if (text.length() < offset + 1) return 0;
		char digitc = text.charAt(offset);
		if (digitc < '0' || digitc > '9') return 0;
		digit = (int) (digitc - '0');
		return digit;
	}

	/**
	 * Returns the data-list file name chosen on this screen, held statically: an empty string
	 * until a list entry is chosen.
	 */
	public static String getPatlistFilename()
	{
		return selectedPatlistname;
	}

	private void updateUseEncryption(boolean selected)
	{
		CustomSwitchPreference pref;

		pref = (CustomSwitchPreference) findPreference("prefswitch_Encryption");
		if (pref != null)
		{
			pref.setChecked(selected);
		}
		pref = (CustomSwitchPreference) findPreference("prefswitch_Encryption2");
		if (pref != null)
		{
			pref.setChecked(selected);
		}
	}

	private void updateUseNonSpadButtons(boolean selected)
	{
		if (findPreference("prefswitch_UseNonSpeechPadButtons") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_UseNonSpeechPadButtons");
			pref.setChecked(selected);
		}
	}

	private void updatePatlistSwitch(boolean selected)
	{
		if (findPreference("prefswitch_patlist") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_patlist");
			pref.setChecked(selected);
		}
	}

	/**
	 * Touch mode wins: with it on, the device never counts as speech-pad. Otherwise a JWD_Device
	 * or an enabled speech-pad simulation counts.
	 */
	private boolean speechPadDevice()
	{
		boolean x;
		if (getTouchMode(this)) return false;

		x = PhilipsTabHost.JWD_Device();
		if (x) return true;
		x = getSpeechpadSimulation(this);
		if (x) return true;

		return false;
	}

	private void updateSendAfterEolSwitch(boolean selected)
	{
		if (findPreference("prefswitch_SendAfterEol") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_SendAfterEol");
			pref.setChecked(selected);
		}
		if (findPreference("prefswitch_SendAfterEol2") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_SendAfterEol2");
			pref.setChecked(selected);
		}
	}

	private void updateTouchCounterlineSwitch(boolean selected)
	{
		if (findPreference("prefswitch_TouchCounterline") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_TouchCounterline");
			pref.setChecked(selected);
		}
		if (findPreference("prefswitch_TouchCounterline2") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_TouchCounterline2");
			pref.setChecked(selected);
		}
	}

	private void updateSpadSwitch2(boolean selected)
	{
		if (findPreference("prefswitch_SPAD") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_SPAD");

			pref.setChecked(selected);
		}
	}

	private void updateTouchMode(boolean selected)
	{
		if (findPreference("prefswitch_TOUCH") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_TOUCH");

			pref.setChecked(selected);
		}
	}

	private void updateMandatory1Switch(boolean selected)
	{
		if (findPreference("prefswitch_mandatory1") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_mandatory1");
			pref.setChecked(selected);
		}
	}

	private void updateMandatory2Switch(boolean selected)
	{
		if (findPreference("prefswitch_mandatory2") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_mandatory2");
			pref.setChecked(selected);
		}
	}

	private void updateMandatory3Switch(boolean selected)
	{
		if (findPreference("prefswitch_mandatory3") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_mandatory3");

			pref.setChecked(selected);
		}
	}

	private void updateMandatory4Switch(boolean selected)
	{
		if (findPreference("prefswitch_mandatory4") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_mandatory4");
			pref.setChecked(selected);
		}
	}

	private void updateMandatory5Switch(boolean selected)
	{
		if (findPreference("prefswitch_mandatory5") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_mandatory5");
			pref.setChecked(selected);
		}
	}

	private void updateMandatory6Switch(boolean selected)
	{
		if (findPreference("prefswitch_mandatory6") != null)
		{
			CustomSwitchPreference pref = (CustomSwitchPreference) findPreference("prefswitch_mandatory6");
			pref.setChecked(selected);
		}
	}

	/**
	 * Data-list selection held only in memory, set by the data-list name listener.
	 */
	private int selectedPatlistnameNumber = 0;
	private static String selectedPatlistname = "";
	/**
	 * 1-based column numbers; a stored 0 is raised to 1 before use.
	 */
	private int prev1Column = 1;
	private int prev2Column = 2;
	/**
	 * 0-based list index for the author column.
	 */
	private int authorColumn = 1;

	/**
	 * Text entries kept in fields so their listeners can update the summaries and the
	 * authentication switch can enable or disable them.
	 */
	private EditTextPreference DataListUrl;
	private EditTextPreference PrdmServerAddress;
	private EditTextPreference PrdmDomainText;
	private EditTextPreference PrdmUserText;
	private EditTextPreference PrdmPasswordText;
	private CustomSwitchPreference PrdmUserAuthenticatonSwitch;

	/**
	 * pollingInterval_S holds the settings poll index and pollingInterval_D the datalist one, as
	 * fetchSomeSettingsFromFlash loads them.
	 */
	private int pollingInterval_S = 0, pollingInterval_D = 0;

	private int getPollIntervalDatalist(final Context context)
	{
		return globsettings.getPollIntervalDatalist();
	}

	/**
	 * Accepts 0 to 9 and saves only on change, but reapplies datalist polling for any accepted
	 * value.
	 */
	private void setPollIntervalDatalist(final Context context, final int value)
	{
		if ((value < 0) || (value > 9)) return;
		if (value != getPollIntervalDatalist(context))
		{
			globsettings.setPollIntervalDatalist(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
		DictationActivity.pollingHttp.setDataListPollingParameters();
	}

	private int getPollIntervalSettings(final Context context)
	{
		return globsettings.getPollIntervalSettings();
	}

	/**
	 * Accepts 0 to 9 and saves only on change; polling is not reapplied here.
	 */
	private void setPollIntervalSettings(final Context context, final int value)
	{
		if ((value < 0) || (value > 9)) return;
		if (value != getPollIntervalSettings(context))
		{
			globsettings.setPollIntervalSettings(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getPurgeDictInterval(final Context context)
	{

		// Example: stored 6 shows as list index 0, stored 0 as index 1 and stored 4 as index 5.
		final int value = globsettings.getPurgeDictInterval();
		// Index order differs in GlobalSettings
		if (value == 6) return 0;

		return value + 1;
	}

	/**
	 * Inverse mapping: index 0 is stored as 6 and index n as n - 1, for example index 3 as 2.
	 * Unlike the other setters, it saves on every call, even when the value is unchanged.
	 */
	private void setPurgeDictInterval(final Context context, final int value)
	{

		if (value != getPurgeDictInterval(context))
		{

			if (value == 0) globsettings.setPurgeDictInterval(6);
			else globsettings.setPurgeDictInterval(value - 1);

		}
		Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

	}

	/**
	 * Loaded in onResume; the getters and setters below read and write this object.
	 */
	private GlobalSettings globsettings;

	private boolean getDisplayDimming(final Context context)
	{

		return globsettings.getDisplayDimming();
	}

	/**
	 * Setters follow one pattern: compare with the stored value and, only when it differs, set it
	 * and save the whole GlobalSettings through the DAO.
	 */
	private void setDisplayDimming(final Context context, final boolean displaydimming)
	{

		if (displaydimming != getDisplayDimming(context))
		{

			globsettings.setDisplayDimming(displaydimming);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getEditMode(final Context context)
	{
		return globsettings.getEditMode();
	}

	/**
	 * No range check here; the edit-mode listeners pass only 0 to 3.
	 */
	private void setEditMode(final Context context, final int value)
	{
		if (value != getEditMode(context))
		{
			globsettings.setEditMode(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getMicrophoneDirectivityInHand(final Context context)
	{
		return globsettings.getMicrophoneDirectivityInHand();
	}

	private void setMicrophoneDirectivityInHand(final Context context, final int value)
	{

		if (value != getMicrophoneDirectivityInHand(context))
		{
			globsettings.setMicrophoneDirectivityInHand(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getMicrophoneDirectivityOnDesk(final Context context)
	{
		return globsettings.getMicrophoneDirectivityOnDesk();
	}

	private void setMicrophoneDirectivityOnDesk(final Context context, final int value)
	{

		if (value != getMicrophoneDirectivityOnDesk(context))
		{
			globsettings.setMicrophoneDirectivityOnDesk(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getSliderMode(final Context context)
	{
		return globsettings.getSliderMode();

	}

	/**
	 * The slider mode also decides whether smart key 1 is usable; see the slider listener.
	 */
	private void setSliderMode(final Context context, final int value)
	{

		if (value != getSliderMode(context))
		{
			globsettings.setSliderMode(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private boolean getVA(final Context context)
	{

		return globsettings.getVA();
	}

	private void setVA(final Context context, final boolean va)
	{

		if (va != getVA(context))
		{
			globsettings.setVA(va);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getVA_Level(final Context context)
	{

		return globsettings.getVA_Level();
	}

	/**
	 * Accepts levels 0 to 100.
	 */
	private void setVA_Level(final Context context, final int va_level)
	{

		if ((va_level < 0) || (va_level > 100)) return;
		if (va_level != getVA_Level(context))
		{
			globsettings.setVA_Level(va_level);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getJumpTime(final Context context)
	{
		return globsettings.getJumpTime();
	}

	/**
	 * Accepts 0 to 4, matching the jump-back list.
	 */
	private void setJumpTime(final Context context, final int value)
	{

		if ((value < 0) || (value > 4)) return;
		if (value != getJumpTime(context))
		{
			globsettings.setJumpTime(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getMicrophoneSensitivity(final Context context)
	{

		return globsettings.getMicrophoneSensitivity();
	}

	private void setMicrophoneSensitivity(final Context context, final int sensitivity)
	{
		if ((sensitivity < 0) || (sensitivity > 2)) return;
		if (sensitivity != getMicrophoneSensitivity(context))
		{
			globsettings.setMicrophoneSensitivity(sensitivity);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getPatColumn1(final Context context)
	{
		return globsettings.getPatColumn1();
	}

	/**
	 * Accepts columns 1 to 10; the same range applies to column 2.
	 */
	private void setPatColumn1(final Context context, final int value)
	{
		if ((value < 1) || (value > 10)) return;
		if (value != getPatColumn1(context))
		{
			globsettings.setPatColumn1(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getPatColumn2(final Context context)
	{
		return globsettings.getPatColumn2();
	}

	private void setPatColumn2(final Context context, final int value)
	{
		if ((value < 1) || (value > 10)) return;
		if (value != getPatColumn2(context))
		{
			globsettings.setPatColumn2(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getDataListAuthorColumn(final Context context)
	{
		return globsettings.getDataListAuthorColumn();
	}

	/**
	 * No range check; any parsed column index is stored.
	 */
	private void setDataListAuthorColumn(final Context context, final int value)
	{
		if (value != getDataListAuthorColumn(context))
		{
			globsettings.setDataListAuthorColumn(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getAudioFormat(final Context context)
	{

		return globsettings.getAudioFormat();
	}

	/**
	 * No range check here; the audio format listener only calls it with values from 0 to 3.
	 */
	private void setAudioFormat(final Context context, final int format)
	{
		if (format != getAudioFormat(context))
		{
			globsettings.setAudioFormat(format);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private boolean getRecBeep(final Context context)
	{

		return globsettings.getRecBeep();
	}

	private void setRecBeep(final Context context, final boolean recBeep)
	{

		if (recBeep != getRecBeep(context))
		{
			globsettings.setRecBeep(recBeep);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private boolean getSendAfterEol(final Context context)
	{

		return globsettings.getSendAfterEol();
	}

	private void setSendAfterEol(final Context context, final boolean sendAfterEol)
	{

		if (sendAfterEol != getSendAfterEol(context))
		{
			globsettings.setSendAfterEol(sendAfterEol);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private boolean getTouchCounterline(final Context context)
	{

		return globsettings.getTouchCounterline();
	}

	private void setTouchCounterline(final Context context, final boolean touchCounterline)
	{

		if (touchCounterline != getTouchCounterline(context))
		{
			globsettings.setTouchCounterline(touchCounterline);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	/**
	 * Returns a new array of the four stored item indices in line order.
	 */
	private int[] getInfolines(final Context context)
	{

		int[] lines = { (0), (0), (0), (0) };

		lines[0] = globsettings.getInfoLine1();
		lines[1] = globsettings.getInfoLine2();
		lines[2] = globsettings.getInfoLine3();
		lines[3] = globsettings.getInfoLine4();

		return lines;
	}

	/**
	 * Rejects items outside 0 to 21; a whichLine outside 0 to 3 changes nothing but still saves.
	 */
	private void setInfoline(final Context context, final int whichLine, final int contextValue)
	{
		if ((contextValue < 0) || (contextValue > 21)) return;

		if (whichLine == 0)
		{
			globsettings.setInfoLine1(contextValue);
		}
		else
			if (whichLine == 1)
			{
				globsettings.setInfoLine2(contextValue);
			}
			else
				if (whichLine == 2)
				{
					globsettings.setInfoLine3(contextValue);
				}
				else
					if (whichLine == 3)
					{
						globsettings.setInfoLine4(contextValue);
					}

		Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
	}

	/**
	 * Stores the URL unconditionally, then reapplies datalist polling parameters through
	 * DictationActivity.pollingHttp.
	 */
	private void setDatalistURL(final Context context, final String Address)
	{
		globsettings.setDatalistURL(Address);
		Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

		DictationActivity.pollingHttp.setDataListPollingParameters();
	}

	/**
	 * Saved unconditionally; settings polling is reapplied only when the RDM sub-screen closes or
	 * the test entry is pressed.
	 */
	private void setPRDMServerAddress(final Context context, final String PRDMServerAddress)
	{
		globsettings.setPRDMServerAddress(PRDMServerAddress);

		Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
	}

	private boolean getDictationHubVisible(final Context context)
	{

		return globsettings.getDictationHubVisible();
	}

	private boolean getSpeechLiveVisible(final Context context)
	{

		return globsettings.getSpeechLiveVisible();
	}

	/**
	 * Lock masks are read from globsettings and copied into the static settingsFlags fields by
	 * onCreate and fetchSomeSettingsFromFlash.
	 */
	private int getLockedSettings(final Context context)
	{

		return globsettings.getLockedSettings();
	}

	private void setLockedSettings(final Context context, final int lockedsettings)
	{

		if (lockedsettings != getLockedSettings(context))
		{

			globsettings.setLockedSettings(lockedsettings);
			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getLockedSettings2(final Context context)
	{

		return globsettings.getLockedSettings2();
	}

	private void setLockedSettings2(final Context context, final int lockedsettings2)
	{

		if (lockedsettings2 != getLockedSettings2(context))
		{

			globsettings.setLockedSettings2(lockedsettings2);
			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private boolean getTestSwitch(final Context context)
	{

		return globsettings.getTestSwitch();
	}

	private void setTestSwitch(final Context context, final boolean TestSwitch)
	{

		if (TestSwitch != getTestSwitch(context))
		{
			globsettings.setTestSwitch(TestSwitch);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private boolean getUseEncryption(final Context context)
	{

		return globsettings.getUseEncryption();
	}

	private void setUseEncryption(final Context context, final boolean value)
	{
		if (value != getUseEncryption(context))
		{
			globsettings.setUseEncryption(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private boolean getUseNonSpadButtons(final Context context)
	{

		return globsettings.getUseNonSpadButtons();
	}

	private void setUseNonSpadButtons(final Context context, final boolean value)
	{
		if (value != getUseNonSpadButtons(context))
		{
			globsettings.setUseNonSpadButtons(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private boolean getPatlistSwitch(final Context context)
	{

		return globsettings.getPatlistSwitch();
	}

	private void setPatlistSwitch(final Context context, final boolean value)
	{
		if (value != getPatlistSwitch(context))
		{
			globsettings.setPatlistSwitch(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private int getSmartKey1(final Context context)
	{
		return globsettings.getSmartKey1();
	}

	/**
	 * Accepts smart key values 0 to 3.
	 */
	private void setSmartKey1(final Context context, final int value)
	{
		if ((value < 0) || (value > 3)) return;
		if (value != getSmartKey1(context))
		{
			globsettings.setSmartKey1(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private boolean getPatlistAuthorFilter(final Context context)
	{

		return globsettings.getPatlistAuthorFilter();
	}

	private void setPatlistAuthorFilter(final Context context, final boolean value)
	{
		if (value != getPatlistAuthorFilter(context))
		{
			globsettings.setPatlistAuthorFilter(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private boolean getRemMgmtUseAuthentication(final Context context)
	{

		return globsettings.getRemMgmtUseAuthentication();
	}

	private void setRemMgmtUseAuthentication(final Context context, final boolean useAuthentication)
	{

		if (useAuthentication != getRemMgmtUseAuthentication(context))
		{
			globsettings.setRemMgmtUseAuthentication(useAuthentication);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	/**
	 * The three remote-management credential setters save unconditionally, including empty or null
	 * values.
	 */
	private void setRemMgmtDomain(final Context context, final String domain)
	{

		globsettings.setRemMgmtDomain(domain);

		Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
	}

	private void setRemMgmtUser(final Context context, final String user)
	{

		globsettings.setRemMgmtUser(user);

		Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
	}

	private void setRemMgmtPassword(final Context context, final String password)
	{

		globsettings.setRemMgmtPassword(password);

		Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
	}

	// mandatory settings
	private boolean getMandatoryAuthor(final Context context)
	{
		return globsettings.getMandatoryAuthor();
	}

	private boolean getMandatoryWorktype(final Context context)
	{
		return globsettings.getMandatoryWorktype();
	}

	private boolean getMandatoryCategory(final Context context)
	{
		return globsettings.getMandatoryCategory();
	}

	private boolean getMandatoryBarcode(final Context context)
	{
		return globsettings.getMandatoryBarcode();
	}

	private boolean getMandatoryDataList(final Context context)
	{
		return globsettings.getMandatoryDataList();
	}

	private boolean getMandatoryDelivery(final Context context)
	{
		return globsettings.getMandatoryDelivery();
	}

	/**
	 * Mandatory-field setters save only on change; their listeners reset
	 * DictationActivity.forcedStep first.
	 */
	private void setMandatoryAuthor(final Context context, final boolean value)
	{
		if (value != getMandatoryAuthor(context))
		{
			globsettings.setMandatoryAuthor(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private void setMandatoryWorktype(final Context context, final boolean value)
	{
		if (value != getMandatoryWorktype(context))
		{
			globsettings.setMandatoryWorktype(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private void setMandatoryCategory(final Context context, final boolean value)
	{
		if (value != getMandatoryCategory(context))
		{
			globsettings.setMandatoryCategory(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private void setMandatoryBarcode(final Context context, final boolean value)
	{
		if (value != getMandatoryBarcode(context))
		{
			globsettings.setMandatoryBarcode(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private void setMandatoryDataList(final Context context, final boolean value)
	{
		if (value != getMandatoryDataList(context))
		{
			globsettings.setMandatoryDataList(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private void setMandatoryDelivery(final Context context, final boolean value)
	{
		if (value != getMandatoryDelivery(context))
		{
			globsettings.setMandatoryDelivery(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	/**
	 * Touch mode and simulation feed speechPadDevice, which picks the layout in onCreate and the
	 * edit-mode handling in updateSwitches.
	 */
	private void setTouchMode(final Context context, final boolean value)
	{
		if (value != getTouchMode(context))
		{
			globsettings.setTouchMode(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private boolean getTouchMode(final Context context)
	{
		return globsettings.getTouchMode();
	}

	private void setSpeechpadSimulation(final Context context, final boolean value)
	{
		if (value != getSpeechpadSimulation(context))
		{
			globsettings.setSpeechpadSimulation(value);

			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private boolean getSpeechpadSimulation(final Context context)
	{
		return globsettings.getSpeechpadSimulation();
	}

	private boolean getNewSettingsAvailableForDictAct(final Context context)
	{
		return globsettings.getNewSettingsAvailableForDictAct();
	}

	private void setNewSettingsAvailableForDictAct(final Context context,
			final boolean value)
	{
		if (value != getNewSettingsAvailableForDictAct(context))
		{
			globsettings.setNewSettingsAvailableForDictAct(value);
			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	private boolean getNewDatalistAvailable(final Context context)
	{
		return globsettings.getNewDatalistAvailable();
	}

	private void setNewDatalistAvailable(final Context context, final boolean value)
	{
		if (value != getNewDatalistAvailable(context))
		{
			globsettings.setNewDatalistAvailable(value);
			Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}

	/**
	 * Static so finishForwardingScreenPreferenceScreen can reach it without an instance; null
	 * except after a click on the forwarding screen.
	 */
	static PreferenceScreen forwardingpreferenceScreen;

	/**
	 * Lock bitmasks shared statically: settingsFlags1 holds lock indices 0 to 30 and
	 * settingsFlags2 indices 31 to 62, as WriteLockFlag splits them.
	 */
	public static int settingsFlags2;
	public static int settingsFlags1;

	/**
	 * Ad button found in onCreate and kept hidden.
	 */
	ImageButton mAdView;

	/**
	 * TelephonyManager obtained in onCreate and read by the issue report.
	 */
	public TelephonyManager tm;

	/**
	 * Recreated on each pause to write the settings XML file.
	 */
	private SettingsXMLFile settingsXMLFile;

	/**
	 * When true, the next back press is not intercepted; onKeyDown then resets it to false.
	 */
	private boolean switchedToOtherDevice = false;
}
