/*
 * Android settings screen that lets the user switch a cloud dictation account on or off, log in,
 * enable its transcription and speech-recognition services, and pick a recognition language. Every
 * handler edits the shared speechdrive record, saves it through the settings DAO, and usually
 * calls update(), which reloads the record and redraws each switch, checkbox and spinner from it.
 * onCreate must find all views before its first update() call, because update() touches them
 * directly. Login is delegated to SpeechDriveLoginActivity via callLoginDialog(), and
 * onActivityResult closes the screen when that activity returns no intent. A username can arrive
 * in the launching URI.
 */
package com.lansalix.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lansalix.R;
import com.lansalix.activities.RecordingsActivity;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.NotifiedDictationSender;
import com.lansalix.data.EmailSendCheck;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.data.Settings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Registered as the click listener for the account and username buttons, as the checked-change
 * listener for the main on/off switch only, and as the item-selected listener for the language
 * spinner; the other controls use their own anonymous listeners.
 */
public class SL_PVRSingleActivation extends Activity implements  android.view.View.OnClickListener , CompoundButton.OnCheckedChangeListener , AdapterView.OnItemSelectedListener

{
	/**
	 * Set while update() sets the main switch from stored data, so onCheckedChanged can tell that
	 * change from a user tap and does not open the login screen for it.
	 */
	boolean ignoreCheck;

	/**
	 * The one record every handler edits and saves; update() replaces it with a fresh copy from
	 * the DAO each time it runs.
	 */
	public SpeechDrive speechdrive = null;
	ToggleButton sd_use_speechdrive_switch;
	ToggleButton speechdrive_transcriptionservice_switch;
	ToggleButton speechdrive_Ndev_switch;

	TextView tv8;

	TextView tv10;

	CheckBox singleSpeakerselected;
	RelativeLayout singlelayout;

	CheckBox MultiSpeakerselected;
	RelativeLayout multilayout;



	TextView singleSpeakertext;
	TextView MultiSpeakertext;

	/**
	 * Static, so it outlives this instance; it is set only in onBackPressed and is never cleared
	 * here.
	 */
	public static boolean from_back_pressed = false;


	Spinner Ndevlanguages;
	TextView Remembertext;
	CheckBox RememberCheckBox;
	RelativeLayout mdevRememberLayout;

	Button speech_drive_account;
	Button speech_drive_username;
	TextView speech_drive_services_title;
	TextView speechdrive_transcriptionservice_info;
	TextView speechdrive_Ndev_info;
	/**
	 * Sliding window of the most recent touch-down times on the services title, in milliseconds,
	 * holding at most five entries.
	 */
	ArrayList<Long> _ServiceLabelClickTimes;
	/**
	 * Static flag that is cleared here when the user turns the main switch off; this class never
	 * sets it to true.
	 */
	public static boolean speechlife_enabled = false;


	/**
	 * Comma-separated values taken from the launch URI; it stays empty when there is no URI or
	 * decoding fails, and callLoginDialog then leaves the username unchanged.
	 */
	String[] segments = {};

	/**
	 * The login activity is started with request code 0; if it returns no Intent the screen
	 * closes, but update() still runs, so the views show whatever the login stored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			finish();
		}
		update();
	}

	/**
	 * Builds the spinner labels from a list of three-letter, dash, three-letter codes: each known
	 * code maps to a localized string resource, and any other 7-character code is reformatted.
	 * Codes of any other length are dropped. One extra entry is always appended, so the result has
	 * one more item than there are usable codes. Example: ["eng-USA","xyz-ABC"] with result 0
	 * gives [English US label, "Xyz (ABC)", the "more" label].
	 */
	public ArrayList convertedLanguageList (ArrayList arr,int result) {
		ArrayList RecogLis= new ArrayList();
		for (int i= 0; i < arr.size();i++) {
			//Ces-CZE
			if (arr.get(i).equals("ces-CZE")) {
				RecogLis.add(getString(R.string.kCzech));

				// Dan-DNK
			} else if (arr.get(i).equals("dan-DNK")) 			{
				RecogLis.add(getString(R.string.kDanish));

				// nld-NLD
			} else if (arr.get(i).equals("nld-NLD"))			{
				RecogLis.add(getString(R.string.kDutch));

				// eng-AUS
			} else if (arr.get(i).equals("eng-AUS")) 			{
				RecogLis.add(getString(R.string.kEnglishAustralia));

				// eng-GBR
			} else if (arr.get(i).equals("eng-GBR")) 			{
				RecogLis.add(getString(R.string.kEnglishGB));

				// eng-USA
			} else if (arr.get(i).equals("eng-USA"))			{
				RecogLis.add(getString(R.string.kEnglishUS));

				// fin-FIN
			} else if (arr.get(i).equals("fin-FIN")) 			{
				RecogLis.add(getString(R.string.kFinnish));

				// fra-FRA
			} else if (arr.get(i).equals("fra-FRA")) 			{
				RecogLis.add(getString(R.string.kFrenchFrance));

				// fra-CAN
			} else if (arr.get(i).equals("fra-CAN"))			{
				RecogLis.add(getString(R.string.kFrenchCanada));

				// deu-DEU
			} else if (arr.get(i).equals("deu-DEU"))			{
				RecogLis.add(getString(R.string.kGerman));

				// hun-HUN
			} else if (arr.get(i).equals("hun-HUN")) 			{
				RecogLis.add(getString(R.string.kHungarian));

				// ita-ITA
			} else if (arr.get(i).equals("ita-ITA")) 			{
				RecogLis.add(getString(R.string.kItalian));

				// nor-NOR
			} else if (arr.get(i).equals("nor-NOR")) 			{
				RecogLis.add(getString(R.string.kNorwegian));

				// pol-POL
			} else if (arr.get(i).equals("pol-POL")) 			{
				RecogLis.add(getString(R.string.kPolish));

				// por-PRT
			} else if (arr.get(i).equals("por-PRT"))			{
				RecogLis.add(getString(R.string.kPortuguese));

				// rus-RUS
			} else if (arr.get(i).equals("rus-RUS")) 			{
				RecogLis.add(getString(R.string.kRussian));

				// slk-SVK
			} else if (arr.get(i).equals("slk-SVK")) 			{
				RecogLis.add(getString(R.string.kSlovak));

				// spa-ESP
			} else if (arr.get(i).equals("spa-ESP")) 			{
				RecogLis.add(getString(R.string.kSpanishSpain));

				// spa-XLA
			} else if (arr.get(i).equals("spa-XLA")) 			{
				RecogLis.add(getString(R.string.kSpanishLatAm));

				// SWE-SWE
			} else if (arr.get(i).equals("swe-SWE"))			{
				RecogLis.add(getString(R.string.kSwedish));

				// tur-TUR
			} else if (arr.get(i).equals("tur-TUR"))  			{
				RecogLis.add(getString(R.string.kTurkish));
				// any other language code, e.g. "abc-DEF" becomes "Abc (DEF)"
			} else if (arr.get(i) != null && arr.get(i).toString().length() == 7 ) {
				String tempstr = arr.get(i).toString();
				String temp = tempstr.substring(0,1).toUpperCase() + tempstr.substring(1,3) + " (" + tempstr.substring(4,7) + ")";
				RecogLis.add(temp);
			}
		}

		// add final option, which either returns to the preferred list (if currently on the full list) or opens the full list
		if (result == 1) {
			RecogLis.add(getString(R.string.less));
		} else {
			RecogLis.add(getString(R.string.more2 ));
		}
		return RecogLis;
	}


	/**
	 * Inverse of convertedLanguageList for a single label: known localized names map back to their
	 * codes, and an unknown 9-character label is rebuilt by position. Example: "Xyz (ABC)" gives
	 * "x" + "yz" + "-" + "ABC" = "xyz-ABC". Anything else, including the "more" and "less"
	 * entries, gives the empty string, never null.
	 */
	protected String convertedLanguageString (String str) {
		String str2 = null;

		//Ces-CZE
		if ( str.equals(getString(R.string.kCzech)) 	) 		{str2 = "ces-CZE";}

			// Dan-DNK
		else if ( str.equals(getString(R.string.kDanish)) 		)    	{str2 = "dan-DNK";}

			// nld-NLD
		else if ( str.equals(getString(R.string.kDutch)) 		) 		{str2 = "nld-NLD";}

			// eng-AUS
		else if ( str.equals(getString(R.string.kEnglishAustralia)) 	) 	{str2 = "eng-AUS";}

			// eng-GBR
		else if ( str.equals(getString(R.string.kEnglishGB))	) 		{str2 = "eng-GBR";}

			// eng-USA
		else if ( str.equals(getString(R.string.kEnglishUS)) 			) 	{str2 = "eng-USA";}

			// fin-FIN
		else if ( str.equals(getString(R.string.kFinnish)) 		) 		{str2 = "fin-FIN";}

			// fra-FRA
		else if ( str.equals(getString(R.string.kFrenchFrance)) 		) 	{str2 = "fra-FRA";}

			// fra-CAN
		else if ( str.equals(getString(R.string.kFrenchCanada)) 		) 	{str2 = "fra-CAN";}

			// deu-DEU
		else if ( str.equals(getString(R.string.kGerman)) 		) 		{str2 = "deu-DEU";}

			// hun-HUN
		else if ( str.equals(getString(R.string.kHungarian)) 		) 	{str2 = "hun-HUN";}

			// ita-ITA
		else if ( str.equals(getString(R.string.kItalian)) 		) 		{str2 = "ita-ITA";}

			// nor-NOR
		else if ( str.equals(getString(R.string.kNorwegian)) 		) 	{str2 = "nor-NOR";}

			// pol-POL
		else if ( str.equals(getString(R.string.kPolish)) 		) 		{str2 = "pol-POL";}

			// por-PRT
		else if ( str.equals(getString(R.string.kPortuguese)) 		) 	{str2 = "por-PRT";}

			// rus-RUS
		else if ( str.equals(getString(R.string.kRussian)) 		) 		{str2 = "rus-RUS";}

			// slk-SVK
		else if ( str.equals(getString(R.string.kSlovak)) 		) 		{str2 = "slk-SVK";}

			// spa-ESP
		else if ( str.equals(getString(R.string.kSpanishSpain)) 		) 	{str2 = "spa-ESP";}

			// spa-XLA
		else if ( str.equals(getString(R.string.kSpanishLatAm)) 		) 	{str2 = "spa-XLA";}

			// SWE-SWE
		else if ( str.equals(getString(R.string.kSwedish)) 		)  		{str2 = "swe-SWE";}

			// tur-TUR
		else if ( str.equals(getString(R.string.kTurkish)) 		)  		{str2 = "tur-TUR";}

			// the last entry ("more" or "less") is never a target language
		else if (!str.equals(getString(R.string.more2)) && !str.equals(getString(R.string.less)) && str != null && str.toString().length() == 9 ) {
			String tempstr = str.toString();
			String temp = tempstr.substring(0,1).toLowerCase() + tempstr.substring(1,3) + "-" + tempstr.substring(5,8);
			str2 = temp;
		}

		else {str2 = "";}

		return str2;
	}



	/**
	 * Reloads the record and redraws the whole screen from it; every listener calls this after
	 * saving, so the record, not the widgets, holds the state.
	 */
	protected void update() {
		speechdrive = Settings.getSettings(getApplicationContext()).getSpeechDriveDAO().getSpeechDrive();

		// With no stored record yet, a default one is created and saved at once, so later saves
		// always update an existing entry.
		if(speechdrive == null)
		{
			speechdrive = new SpeechDrive();
			Settings.getSettings(getApplicationContext()).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
		}
		ignoreCheck = true;
		sd_use_speechdrive_switch.setChecked(speechdrive.isActive());
		// The enterprise flag is forced off on every redraw; the record is then saved by whichever
		// handler saves it next.
		speechdrive.setEnterpriseMobileService(false);
		ignoreCheck = false;
		speech_drive_account.setText(speechdrive.getAccount());
		speech_drive_account.setOnClickListener(this);
		speech_drive_username.setText(speechdrive.getUsername());
		speech_drive_username.setOnClickListener(this);



		// Each service counts as available only if the account is configured and the server
		// reports it enabled; the user's own choice is ANDed on top when the switches are checked.
		boolean transcriptionServiceEnable = SpeechDrive.isConfigured(speechdrive)&&speechdrive.getTranscriptionServiceEnabledOnAccount();
		boolean MultiSpeaker = SpeechDrive.isConfigured(speechdrive)&&speechdrive.getTranscriptionMultiSpeaker();
		boolean Ndev_serviceenabled = SpeechDrive.isConfigured(speechdrive)&&speechdrive.getNdevEnabledOnAccount();

		speechdrive_transcriptionservice_switch.setEnabled(transcriptionServiceEnable);
		speechdrive_transcriptionservice_switch.setChecked(transcriptionServiceEnable&&speechdrive.getTranscriptionServiceEnabledByUser());

		singleviewEnable(speechdrive_transcriptionservice_switch.isChecked());
		multiviewEnable((speechdrive_transcriptionservice_switch.isChecked())&&speechdrive.getTranscriptionMultiSpeaker());

		// When transcription is on but the account has no multi-speaker option, the choice is
		// forced back to single speaker (type 0).
		if (speechdrive_transcriptionservice_switch.isChecked() && MultiSpeaker) {
			SETSelectedMultiTranscription(speechdrive.getspeechDrvieMultiTranscriptiontype());
		}

		else {
			if  (speechdrive_transcriptionservice_switch.isChecked()) {SETSelectedMultiTranscription(0);}
		}



		if (transcriptionServiceEnable&&speechdrive.getTranscriptionServiceEnabledByUser()) {
			tv8.setTextColor(Color.BLACK);
			singleSpeakerselected.setVisibility(View.VISIBLE);
			singleSpeakertext.setVisibility(View.VISIBLE);
			MultiSpeakerselected.setVisibility(View.VISIBLE);
			MultiSpeakertext.setVisibility(View.VISIBLE);

		}
		else {
			tv8.setTextColor(Color.LTGRAY);
			singleSpeakerselected.setVisibility(View.GONE);
			singleSpeakertext.setVisibility(View.GONE);
			MultiSpeakerselected.setVisibility(View.GONE);
			MultiSpeakertext.setVisibility(View.GONE);
		}

		if (Ndev_serviceenabled&&speechdrive.getNdevServiceEnabledByUser()) {
			tv10.setTextColor(Color.BLACK);
			Ndevlanguages.setEnabled(true);
			Ndevlanguages.setVisibility(View.VISIBLE);
			Remembertext.setVisibility(View.VISIBLE);
			RememberCheckBox.setVisibility(View.VISIBLE);
			mdevRememberLayout.setBackgroundColor(Color.TRANSPARENT);
			ArrayList languages;
			// NdevRememberList chooses the source list: 0 shows the preferred codes with a
			// trailing "more" entry, 1 shows the full supported list with a trailing "less" entry.
			if (speechdrive.getNdevRememberList() == 0) {
				languages = convertedLanguageList(speechdrive.getNdevPreferredNdevLanguageCodes(), 0);
			} else {
				languages = convertedLanguageList(speechdrive.getNdevSupportedNdevLanguageCodes(), 1);
			}
			// Each row gets a typeface loaded from the app's font assets, and dropdown rows also
			// get a white background.
			ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, languages) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
					((TextView) v).setTypeface(externalFont);
					return v;
				}

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
					((TextView) v).setTypeface(externalFont);
					v.setBackgroundColor(Color.WHITE);
					return v;
				}
			};

			Ndevlanguages.setAdapter(adapter);
			// A saved index is restored only while it points at a real language; the last entry is
			// the list toggle. Example: with 3 preferred codes the adapter holds 4 items, so a
			// saved index of 3 falls back to 0.
			if (speechdrive.getNdevRememberPreferredEnable() && speechdrive.getNdevRememberNumber_SelectedLanguage() < (adapter.getCount() - 1)) {
				Ndevlanguages.setSelection(speechdrive.getNdevRememberNumber_SelectedLanguage());
			} else {
				Ndevlanguages.setSelection(0);
			}

			// The listener is set after the selection is restored.
			Ndevlanguages.setOnItemSelectedListener(this);
			RememberCheckBox.setChecked(speechdrive.getNdevRememberPreferredEnable());
		}
		else
		{
			tv10.setTextColor(Color.LTGRAY);
			Ndevlanguages.setEnabled(false);
			Ndevlanguages.setVisibility(View.GONE);
			Remembertext.setVisibility(View.GONE);
			RememberCheckBox.setVisibility(View.GONE);
			mdevRememberLayout.setBackgroundColor(View.GONE);
			// While recognition is unavailable or switched off, the remember option and the list
			// choice are reset in memory; they are stored with the next save.
			speechdrive.setNdevRememberPreferredEnable(false);
			speechdrive.setNdevRememberList(0);
		}

		speechdrive_Ndev_switch.setEnabled(Ndev_serviceenabled);
		speechdrive_Ndev_switch.setChecked(Ndev_serviceenabled&&speechdrive.getNdevServiceEnabledByUser());



	}

	/**
	 * Order matters: fonts and layout first, then DB init and URI parsing, then view lookup and
	 * listeners, then update(). The busy-send warning comes next, and the login screen is opened
	 * on every creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Font Change code
		FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/CentraleSans-Book.ttf");
		FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/CentraleSans-Light.ttf");
		FontsOverride.setDefaultFont(this, "SERIF", "fonts/CentraleSans-XBold.ttf");

		setTitle(R.string.speechdrive_settings);

		setContentView(R.layout.speech_drive);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		PhilipsDictationRecorderDB.init(this);

		if(uri!=null){
			// the last path segment is a Base64-encoded, comma-separated list; a '/' in it comes
			// encoded as %2F and is decoded here
			String s = uri.getLastPathSegment();
			try {
				byte[] data = Base64.decode(s, Base64.DEFAULT);
				String text = new String(data, "UTF-8");
				segments = text.split(",");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		tv8 = (TextView)findViewById(R.id.text8);
		tv10 = (TextView)findViewById(R.id.text10);

		singleSpeakerselected = (CheckBox) findViewById(R.id.singleSpeakercheckbox);
		// Checking either speaker box calls SETSelectedMultiTranscription, which also unchecks the
		// other box, so the two behave like a radio pair, and the choice is saved at once.
		singleSpeakerselected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SETSelectedMultiTranscription(0);
				Settings.getSettings(SL_PVRSingleActivation.this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
			}
		});


		MultiSpeakerselected = (CheckBox) findViewById(R.id.multiSpeakercheckbox);
		MultiSpeakerselected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SETSelectedMultiTranscription(1);
				Settings.getSettings(SL_PVRSingleActivation.this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
			}
		});

		singleSpeakertext = (TextView) findViewById(R.id.singleSpeakertext);
		MultiSpeakertext = (TextView) findViewById(R.id.multiSpeakertext);

		singlelayout = (RelativeLayout) findViewById(R.id.singleSpeaker);
		multilayout = (RelativeLayout) findViewById(R.id.multiSpeaker);

		sd_use_speechdrive_switch = (ToggleButton)findViewById(R.id.sd_use_speechdrive_switch);
		sd_use_speechdrive_switch.setOnCheckedChangeListener(this);
		
		speech_drive_account = (Button) findViewById(R.id.speech_drive_account);
		
		speech_drive_username = (Button)findViewById(R.id.speech_drive_username);
		
		speech_drive_services_title = (TextView)findViewById(R.id.speech_drive_services_title);

		speechdrive_transcriptionservice_switch = (ToggleButton)findViewById(R.id.speech_drive_transcription_service_check);
		
		speechdrive_transcriptionservice_info = (TextView)findViewById(R.id.speech_drive_transcription_service_info);
		
		speechdrive_Ndev_switch = (ToggleButton)findViewById(R.id.speech_recognition_service_check);

		speechdrive_Ndev_info= (TextView)findViewById(R.id.text12);




		speechdrive_Ndev_info.setMovementMethod(LinkMovementMethod.getInstance());

		Ndevlanguages = (Spinner) findViewById(R.id.LanguageList);
		mdevRememberLayout = (RelativeLayout) findViewById(R.id.part11);
		Remembertext = (TextView) findViewById(R.id.text11);
		RememberCheckBox = (CheckBox) findViewById(R.id.selectLanguage_checkbox);

		speechdrive_transcriptionservice_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// The user's choice is stored even when the switch is being set by update(). The
				// following view changes are then redrawn again by the update() call at the end.
				speechdrive.setTranscriptionServiceEnabledByUser(isChecked);
				// With multi-speaker available, both options are enabled and the stored type is
				// re-applied; otherwise only the single option can be enabled, and it is selected.
				if (isChecked && speechdrive.getTranscriptionMultiSpeaker()) {
                    singleviewEnable(speechdrive.getTranscriptionMultiSpeaker());
                    multiviewEnable(speechdrive.getTranscriptionMultiSpeaker());
					SETSelectedMultiTranscription(speechdrive.getspeechDrvieMultiTranscriptiontype());
				}
				else {
					if (isChecked) {
                        singleviewEnable(true);
						SETSelectedMultiTranscription(0);
					}
					else {
                        singleviewEnable(false);
                    }
                    multiviewEnable(false);
				}

				Settings.getSettings(SL_PVRSingleActivation.this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
				update();
			}
		});

		speechdrive_Ndev_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Only the user flag is changed here; update() then shows or hides the language
				// spinner and the remember option to match.
				speechdrive.setNdevServiceEnabledByUser(isChecked);
				Settings.getSettings(SL_PVRSingleActivation.this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
				update();
			}
		});

		RememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Saved at once; update() reads this flag to decide whether to restore the stored
				// language index.
				speechdrive.setNdevRememberPreferredEnable(isChecked);
				Settings.getSettings(SL_PVRSingleActivation.this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
			}
		});


		// five taps on the services title within two seconds open the server URL dialog
		_ServiceLabelClickTimes = new ArrayList<Long>(5);
		speech_drive_services_title.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only touch-down events are counted; others return false and pass through.
				// Counted events return true, consuming the touch.
				if (event.getActionMasked() != MotionEvent.ACTION_DOWN)
					return false;
				// The list is trimmed to four before each add, so it never holds more than five.
				// With five entries, the gap between the oldest and newest is checked. Example:
				// taps at 0, 400, 800, 1200 and 1900 ms give a gap of 1900, so the dialog opens
				// and the window is cleared.
				while (_ServiceLabelClickTimes.size() > 4)
					_ServiceLabelClickTimes.remove(0);
				_ServiceLabelClickTimes.add(System.currentTimeMillis());
				if (_ServiceLabelClickTimes.size() == 5) {
					Long timeGap0 = _ServiceLabelClickTimes.get(4) - _ServiceLabelClickTimes.get(0);
					if (timeGap0 <= 2000) {
						_ServiceLabelClickTimes.clear();
						AlertDialog.Builder alert = new AlertDialog.Builder(SL_PVRSingleActivation.this);

						alert.setTitle("Server URL");

						final EditText input = new EditText(SL_PVRSingleActivation.this);
						input.setText(speechdrive.getBrokerAddress());
						input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
						input.setSelection(0, input.getText().length());
						alert.setView(input);

						alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Changing the server address also marks the account inactive and
								// saves before showing the login screen, so the user must log in
								// again against the new address.
								speechdrive.setBrokerAddress(input.getText().toString());
								speechdrive.setActive(false);
								Settings.getSettings(SL_PVRSingleActivation.this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
								update();
								callLoginDialog();
							}
						});
						alert.setCancelable(false);
						alert.setNegativeButton(R.string.cancel, null);

						Dialog dialog = alert.create();
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						Window window = dialog.getWindow();
						// Gravity and offsets are written into the window attributes before
						// show(), placing the dialog near the top-right corner with a 100-pixel
						// offset.
						WindowManager.LayoutParams wlp = window.getAttributes();
						wlp.gravity = Gravity.TOP | Gravity.RIGHT;
						wlp.x = 100;
						wlp.y = 100;
						dialog.show();
					}
				}
				return true;
			}
		});

		// Must run after every findViewById and listener setup above, since update() touches those
		// views and can trigger their listeners.
		update();


		// check if send is active
		if (NotifiedDictationSender.ifSpeechliveSendActive()) {
			// The button labelled "no" closes this screen, and the one labelled "yes" stops the
			// running transfer and clears the pending dictation reference held by
			// RecordingsActivity.
			new AlertDialog.Builder(SL_PVRSingleActivation.this)
					.setTitle(getResources().getString(R.string.warning_sendbusyTile))
					.setMessage(getResources().getString(R.string.warning_sendbusybody))
					.setPositiveButton(
							R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									finish();

								}
							}).setNegativeButton(R.string.yes, new AlertDialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							NotifiedDictationSender.breakSpeechliveTransfer();
							RecordingsActivity.instance.SLAlert_originalDict = null;
						}
					}).setCancelable(false)
					.show();
		}


		// Always reached, even when the busy dialog is showing, so the login screen is started on
		// each creation.
		callLoginDialog();

	}



	/**
	 * Handles only the main switch. The login-or-clear branch is skipped while ignoreCheck is set,
	 * but the active flag is always copied from the switch, saved and redrawn. Turning it off also
	 * refreshes the email send settings.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!ignoreCheck) {
			if (sd_use_speechdrive_switch.isChecked()) {
				callLoginDialog();
			}
			else{
				// SpeechLive switched off
				speechlife_enabled = false;
			}
		}
		speechdrive.setActive(sd_use_speechdrive_switch.isChecked());
		Settings.getSettings(this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
		update();
		if (!speechdrive.isActive()) {
			EmailSendCheck.updateEmailSettings(this);
		}
	}

	/**
	 * Pre-fills the username from the first URI segment when one exists, always clears the stored
	 * password, and saves before starting the login activity. Its result comes back through
	 * onActivityResult with request code 0, and the extra "key" is set to 1.
	 */
	private void callLoginDialog() {
		ignoreCheck = true;
		ignoreCheck = false;
		if(speechdrive!=null)
		{
			if (segments != null && segments.length > 0) {
				speechdrive.setUsername(segments[0]);
			}
			speechdrive.setPassword("");
			Settings.getSettings(this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
		}
		Intent i = new Intent(this, SpeechDriveLoginActivity.class);
		Bundle b = new Bundle();
		b.putInt("key", 1);
		i.putExtras(b);
		startActivityForResult(i, 0);
	}

	/**
	 * Shared by the account and username buttons; either one reopens the login screen.
	 */
	@Override
	public void onClick(View v) {
		callLoginDialog();
	}

	/**
	 * 0 selects single speaker; any other value selects multi-speaker and is stored as 1. The
	 * record is not saved here, so callers save it.
	 */
	public void SETSelectedMultiTranscription(int SingleMultiType) {
		if (SingleMultiType == 0) {
			singleSpeakerselected.setChecked(true);
			MultiSpeakerselected.setChecked(false);
			speechdrive.setspeechDrvieMultiTranscriptiontype(0);
		}
		else {
			singleSpeakerselected.setChecked(false);
			MultiSpeakerselected.setChecked(true);
			speechdrive.setspeechDrvieMultiTranscriptiontype(1);
		}
	}

	/**
	 * Disabling also unchecks the box; enabling leaves it unchecked, so callers pick the selection
	 * afterwards with SETSelectedMultiTranscription.
	 */
	public void singleviewEnable (boolean flag) {

		singlelayout.setEnabled(flag);
		if (flag == false) {
			singleSpeakertext.setTextColor(Color.LTGRAY);
			singleSpeakerselected.setChecked(false);
			singleSpeakerselected.setEnabled(false);
		}
		else {
			singleSpeakertext.setTextColor(Color.BLACK);
			singleSpeakerselected.setEnabled(true);
		}

	}

	/**
	 * Same rules as singleviewEnable, applied to the multi-speaker row.
	 */
	public void multiviewEnable (boolean flag) {

		multilayout.setEnabled(flag);
		if (flag == false) {
			MultiSpeakertext.setTextColor(Color.LTGRAY);
			MultiSpeakerselected.setChecked(false);
			MultiSpeakerselected.setEnabled(false);
		}
		else {
			MultiSpeakertext.setTextColor(Color.BLACK);
			MultiSpeakerselected.setEnabled(true);
		}

	}

	/**
	 * Styles the displayed item, then stores both its converted code and its position, so update()
	 * can restore the position later when remembering is enabled.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {

		((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.activtab));
		((TextView) parent.getChildAt(0)).setTextSize(14);
		// The code is taken from the text of the view that is currently displayed, via
		// getChildAt(0), not looked up from position.
		speechdrive.setNdevRememberString_SelectedLanguage(convertedLanguageString(((TextView)parent.getChildAt(0)).getText().toString()));
		speechdrive.setNdevRememberNumber_SelectedLanguage(position);

		// perform the -Toggle- feature
		int x = parent.getCount();
		// Picking the last entry ("more" or "less") swaps the list between preferred and
		// supported. It then resets the stored selection to index 0 and stores that entry's
		// display label, and installs a new adapter. Example: on the preferred list with 3 codes,
		// position 3 switches to the full list.
		if (position == x - 1) {
			ArrayList languages;
			if (speechdrive.getNdevRememberList() == 0) {
				languages = convertedLanguageList(speechdrive.getNdevSupportedNdevLanguageCodes(), 1);
				speechdrive.setNdevRememberList(1);
				speechdrive.setNdevRememberString_SelectedLanguage(languages.get(0).toString());
				speechdrive.setNdevRememberNumber_SelectedLanguage(0);
			} else {
				languages = convertedLanguageList(speechdrive.getNdevPreferredNdevLanguageCodes(), 0);
				speechdrive.setNdevRememberList(0);
				speechdrive.setNdevRememberString_SelectedLanguage(languages.get(0).toString());
				speechdrive.setNdevRememberNumber_SelectedLanguage(0);
			}

			ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, languages) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
					((TextView) v).setTypeface(externalFont);
					return v;
				}

				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);
					Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
					((TextView) v).setTypeface(externalFont);
					v.setBackgroundColor(Color.WHITE);
					return v;
				}

			};
			Ndevlanguages.postInvalidate();
			Ndevlanguages.setAdapter(adapter);
		}
		// Saved on every selection, including the toggle case.
		Settings.getSettings(getApplicationContext()).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * The static flag is set after the default back handling has already started finishing this
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		from_back_pressed = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
