/*
 * Settings screen for a SpeechDrive account: it loads the stored SpeechDrive record through the
 * Settings DAO and reflects it in toggles, speaker-mode checkboxes and a language spinner. Every
 * user change writes the record back through the same DAO, and most handlers then call update(),
 * which redraws the whole screen from the record. Signing in happens in SpeechDriveLoginActivity,
 * and onActivityResult redraws afterwards. Five quick taps on the services title open a dialog for
 * the server address. Two static flags are exposed for other code to read.
 */
package com.lansalix.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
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
import com.lansalix.activities.ActiveDirectorySsoActivity;
import com.lansalix.activities.RecordingsActivity;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.NotifiedDictationSender;
import com.lansalix.data.EmailSendCheck;
import com.lansalix.data.Settings;

import java.util.ArrayList;

public class SpeechDriveActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    /**
     * Record being edited. update() loads it, and update() and every listener change and save this
     * one instance, so the view state and the stored state stay in step.
     */
    public SpeechDrive speechdrive = null;
    Button speech_drive_username;
    RelativeLayout mdevRememberLayout;
    /**
     * Static flags shared with other screens: speechlife_enabled is cleared here when the main
     * switch is turned off, and from_back_pressed is set when the user leaves with Back.
     */
    public static boolean speechlife_enabled, from_back_pressed;
    /**
     * While true, a change of the main switch made by code is not treated as a user action, so no
     * login screen opens.
     */
    boolean ignoreCheck;
    TextView tv8,tv10;
    Button speech_drive_account;
    TextView speech_drive_services_title;
    ToggleButton sd_use_speechdrive_switch;
    TextView speech_drive_info;
    TextView speechdrive_transcriptionservice_info;
    TextView speechdrive_Ndev_info;
    ToggleButton speechdrive_transcriptionservice_switch;
    ToggleButton speechdrive_Ndev_switch;
    Spinner Ndevlanguages;
    CheckBox RememberCheckBox;
    RelativeLayout singlelayout;
    RelativeLayout multilayout;
    CheckBox singleSpeakerselected;
    CheckBox MultiSpeakerselected;
    TextView singleSpeakertext;
    TextView MultiSpeakertext;
    TextView Remembertext;

    /**
     * Redraws every control from the stored record and is the single place where enable and
     * visibility rules are applied. If no record is stored yet, a default one is created and saved
     * first, so later calls can assume a non-null record.
     */
    protected void update () {
        speechdrive = Settings.getSettings(this).getSpeechDriveDAO().getSpeechDrive();
        if (speechdrive == null) {

            speechdrive = new SpeechDrive();
            Settings.getSettings(this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
        }

        // Guarded so that syncing the switch to the stored value does not open the login screen.
        // The listener only fires on a real change, so the nested update() it triggers finds the
        // switch already in the right state and stops there.
        ignoreCheck = true;
        sd_use_speechdrive_switch.setChecked(speechdrive.isActive());
        speechdrive.setEnterpriseMobileService(false);
        ignoreCheck = false;



        speech_drive_account.setText (speechdrive.getAccount());
        speech_drive_account.setOnClickListener(this);
        speech_drive_username.setText (speechdrive.getUsername());
        speech_drive_username.setOnClickListener(this);


        // Each service is usable only when the account is configured and the account reports the
        // matching capability. The user's own on/off choice is applied on top of these flags
        // below.
        boolean enableSpeechDrive = SpeechDrive.isConfigured(speechdrive)
                && speechdrive.getTranscriptionServiceEnabledOnAccount();
        boolean enableMultiSpeakerSpeechDrive = SpeechDrive.isConfigured(speechdrive)
                && speechdrive.getTranscriptionMultiSpeaker();
        boolean enableNdev = SpeechDrive.isConfigured(speechdrive)
                && speechdrive.getNdevEnabledOnAccount();

        speechdrive_transcriptionservice_switch.setEnabled(enableSpeechDrive);
        // If this changes the switch state, its listener saves the record and calls update() once
        // more. That nested pass finds the state unchanged and does not recurse.
        speechdrive_transcriptionservice_switch.setChecked(
                enableSpeechDrive && speechdrive.getTranscriptionServiceEnabledByUser());

        this.singleviewEnable(speechdrive_transcriptionservice_switch.isChecked());
        this.multiviewEnable((speechdrive_transcriptionservice_switch.isChecked() &&
                speechdrive.getTranscriptionMultiSpeaker()) ? true : false);
        // When multi-speaker is available, the stored speaker type is restored. When only
        // single-speaker transcription is available, single (0) is forced.
        if (speechdrive_transcriptionservice_switch.isChecked() && enableMultiSpeakerSpeechDrive)
            SETSelectedMultiTranscription(speechdrive.getspeechDrvieMultiTranscriptiontype());
        else if (enableSpeechDrive && speechdrive_transcriptionservice_switch.isChecked())
            SETSelectedMultiTranscription(0);

        // Single Speaker & Multi Speaker color
        if (enableSpeechDrive && speechdrive.getTranscriptionServiceEnabledByUser()) {
            tv8.setTextColor(Color.BLACK);
            singleSpeakerselected.setVisibility(View.VISIBLE);
            singleSpeakertext.setVisibility(View.VISIBLE);
            MultiSpeakerselected.setVisibility(View.VISIBLE);
            MultiSpeakertext.setVisibility(View.VISIBLE);
        } else {
            tv8.setTextColor(Color.LTGRAY);
            singleSpeakerselected.setVisibility(View.GONE);
            singleSpeakertext.setVisibility(View.GONE);
            MultiSpeakerselected.setVisibility(View.GONE);
            MultiSpeakertext.setVisibility(View.GONE);
        }


        // Language Select
        if (enableNdev && speechdrive.getNdevServiceEnabledByUser()) {
            tv10.setTextColor(Color.BLACK);
            Ndevlanguages.setEnabled(true);
            Ndevlanguages.setVisibility(View.VISIBLE);
            Remembertext.setVisibility(View.VISIBLE);
            RememberCheckBox.setVisibility(View.VISIBLE);
            mdevRememberLayout.setBackgroundColor(Color.TRANSPARENT);

            ArrayList list;


            // List mode 0 shows the preferred codes followed by a "more" entry. Mode 1 shows all
            // supported codes followed by a "less" entry. The last entry is always this toggle.
            if (speechdrive.getNdevRememberList() == 0) {

                list = convertedLanguageList(speechdrive.getNdevPreferredNdevLanguageCodes(),0);
            }else{

                list = convertedLanguageList(speechdrive.getNdevSupportedNdevLanguageCodes(),1);
            }

            // Adapter that applies the bundled font to the collapsed item and to each dropdown
            // row, and gives dropdown rows a white background. The font is loaded from assets on
            // every getView call.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, list ) {
                // Set font style

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Cast the spinner collapsed item (non-popup item) as a text view
                    View v = super.getView(position, convertView, parent);
                    Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
                    ((TextView) v).setTypeface(externalFont);
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Cast the drop down items (popup items) as text view
                    View v = super.getDropDownView(position, convertView, parent);
                    Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
                    ((TextView) v).setTypeface(externalFont);
                    v.setBackgroundColor(Color.WHITE);
                    return v;
                }
            };
            Ndevlanguages.setAdapter(dataAdapter);
            // The remembered index is restored only when remembering is on and the index lies
            // before the trailing toggle entry. For example, with 5 languages plus the toggle the
            // count is 6, so index 5 is the toggle and the selection falls back to 0.
            if (speechdrive.getNdevRememberPreferredEnable() && speechdrive.getNdevRememberNumber_SelectedLanguage() < dataAdapter.getCount() - 1) {
                Ndevlanguages.setSelection(speechdrive.getNdevRememberNumber_SelectedLanguage());
            }else{
                Ndevlanguages.setSelection(0);
            }
            Ndevlanguages.setOnItemSelectedListener(this);
            // If this changes the checkbox, its listener saves the record immediately.
            RememberCheckBox.setChecked(speechdrive.getNdevRememberPreferredEnable());

        } else {
            tv10.setTextColor(Color.LTGRAY);
            Ndevlanguages.setEnabled(false);
            Ndevlanguages.setVisibility(View.GONE);
            Remembertext.setVisibility(View.GONE);
            RememberCheckBox.setVisibility(View.GONE);
            mdevRememberLayout.setBackgroundColor(View.GONE);
            // When the picker is hidden, remembering is turned off and the list is reset to
            // preferred mode on the in-memory record. The next save of the record persists this.
            speechdrive.setNdevRememberPreferredEnable(false);
            speechdrive.setNdevRememberList(0);
        }



        // The recognition switch is synced after the picker block. Its listener saves and calls
        // update() again only if the state actually changes.
        speechdrive_Ndev_switch.setEnabled(enableNdev);
        speechdrive_Ndev_switch.setChecked(enableNdev && speechdrive.getNdevServiceEnabledByUser());

    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle(R.string.speechdrive_settings);
        // Clears stored single-sign-on tokens through ActiveDirectorySsoActivity each time this
        // screen is created.
        ActiveDirectorySsoActivity.clearTokens(this);
        setContentView(R.layout.speech_drive);
        tv8 = (TextView) findViewById(R.id.text8);
        tv10 = (TextView) findViewById(R.id.text10);
        singleSpeakerselected = (CheckBox) findViewById(R.id.singleSpeakercheckbox);
        // Checkbox clicks choose single (0) or multi (1) speaker mode.
        // SETSelectedMultiTranscription keeps the two boxes mutually exclusive but does not save,
        // so the save is done here.
        singleSpeakerselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SETSelectedMultiTranscription(0);
                Settings.getSettings(SpeechDriveActivity.this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
            }
        });
        MultiSpeakerselected = (CheckBox) findViewById(R.id.multiSpeakercheckbox);
        MultiSpeakerselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SETSelectedMultiTranscription(1);
                Settings.getSettings(SpeechDriveActivity.this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);

            }
        });
        singleSpeakertext = (TextView) findViewById(R.id.singleSpeakertext);
        MultiSpeakertext = (TextView) findViewById(R.id.multiSpeakertext);

        singlelayout = (RelativeLayout) findViewById(R.id.singleSpeaker);
        multilayout = (RelativeLayout) findViewById(R.id.multiSpeaker);


        sd_use_speechdrive_switch = (ToggleButton) findViewById(R.id.sd_use_speechdrive_switch);
        sd_use_speechdrive_switch.setOnCheckedChangeListener(this);
        speech_drive_account = (Button) findViewById(R.id.speech_drive_account);
        speech_drive_username = (Button) findViewById(R.id.speech_drive_username);
        speech_drive_services_title = (TextView) findViewById(R.id.speech_drive_services_title);
        speechdrive_transcriptionservice_switch = (ToggleButton) findViewById(R.id.speech_drive_transcription_service_check);
        speechdrive_transcriptionservice_info = (TextView) findViewById(R.id.speech_drive_transcription_service_info);
        speechdrive_Ndev_switch = (ToggleButton) findViewById(R.id.speech_recognition_service_check);
        speechdrive_Ndev_info = (TextView) findViewById(R.id.text12);
        // Lets links inside the recognition info text respond to taps.
        speechdrive_Ndev_info.setMovementMethod(LinkMovementMethod.getInstance());
        Ndevlanguages = (Spinner) findViewById(R.id.LanguageList);
        mdevRememberLayout = (RelativeLayout) findViewById(R.id.part11);
        Remembertext = (TextView) findViewById(R.id.text11);
        RememberCheckBox = (CheckBox) findViewById(R.id.selectLanguage_checkbox);


        // Stores the user's transcription choice. When the account supports multi-speaker, both
        // rows are enabled and the stored type is restored. Otherwise only the single row is
        // enabled with type 0, or both rows are disabled when the switch is off. The record is
        // then saved and redrawn.
        speechdrive_transcriptionservice_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                speechdrive.setTranscriptionServiceEnabledByUser(isChecked);
                if (isChecked && speechdrive.getTranscriptionMultiSpeaker() == true) {
                    singleviewEnable(speechdrive.getTranscriptionMultiSpeaker());
                    multiviewEnable(speechdrive.getTranscriptionMultiSpeaker());
                    SETSelectedMultiTranscription(speechdrive.getspeechDrvieMultiTranscriptiontype());
                } else {
                    if (isChecked) {
                        singleviewEnable(true);
                        SETSelectedMultiTranscription(0);
                    } else {
                        singleviewEnable(false);
                    }
                    multiviewEnable(false);
                }
                Settings.getSettings(SpeechDriveActivity.this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
                update();
            }
        });


        // Stores the recognition choice, saves, and lets update() show or hide the language
        // picker.
        speechdrive_Ndev_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                speechdrive.setNdevServiceEnabledByUser(isChecked);
                Settings.getSettings(SpeechDriveActivity.this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
                update();
            }
        });

        // Persists whether the chosen language index should be restored. update() reads this flag
        // when it selects the spinner item.
        RememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                speechdrive.setNdevRememberPreferredEnable(isChecked);
                Settings.getSettings(SpeechDriveActivity.this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);

            }
        });

        // Five taps on the services title within two seconds open the server URL dialog
        _ServiceLabelClickTimes = new ArrayList<Long>(5);
        // Keeps at most the last five ACTION_DOWN times. When five taps span 2000 ms or less, the
        // history is cleared and the dialog opens. For example, taps at 0, 400, 800, 1200 and 1900
        // ms span 1900 and open it, while a fifth tap at 2100 does not.
        speech_drive_services_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Trims the history to four entries before adding the new one, so the list
                        // never holds more than five times.
                        while (_ServiceLabelClickTimes.size() > 4)
                            _ServiceLabelClickTimes.remove(0);

                        _ServiceLabelClickTimes.add(System.currentTimeMillis());

                        if ((_ServiceLabelClickTimes.size() == 5)
                                && (Long.valueOf(_ServiceLabelClickTimes.get(4) - _ServiceLabelClickTimes.get(0)) <= 2000)) {
                            _ServiceLabelClickTimes.clear();

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                    SpeechDriveActivity.this);

                            alertDialogBuilder.setTitle("Server URL");



                            // The field starts with the current broker address fully selected, so
                            // typing replaces it.
                            final EditText input = new EditText(SpeechDriveActivity.this);

                            input.setText(speechdrive.getBrokerAddress());
                            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                            input.setSelection(0, input.getText().length());

                            alertDialogBuilder.setView(input);

                            // set dialog message
                            alertDialogBuilder
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // A new address deactivates the account, is saved,
                                                    // redraws the screen and opens the login screen, so
                                                    // the user must sign in against the new server.
                                                    speechdrive.setBrokerAddress(input.getText().toString());
                                                    speechdrive.setActive(false);
                                                    Settings.getSettings(SpeechDriveActivity.this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
                                                    update();
                                                    callLoginDialog();

                                                }
                                            })
                                    .setCancelable(false)
                                    .setNegativeButton(R.string.cancel,
                                            null);

                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            // Places the dialog near the top-right corner, offset by 100 pixels on
                            // each axis.
                            WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                            lp.gravity = Gravity.TOP | Gravity.RIGHT;
                            lp.x = 100; // move away from corner
                            lp.y = 100;
                            alertDialog.show();
                        }
                        break;
                    }
                    default:
                        return false;
                }
                // Only ACTION_DOWN is consumed. Every other action returns false from the default
                // branch.
                return true;
            }
        });

        // Initial render after all listeners exist. Any setChecked call inside update() that
        // changes state will run those listeners.
        update();
        // While a transfer is active, a non-cancelable warning forces a choice. The positive
        // button, labelled "no", closes this screen. The negative button, labelled "yes", stops
        // the transfer and clears the pending dictation field on RecordingsActivity.instance.
        if(NotifiedDictationSender.ifSpeechliveSendActive()){
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.warning_sendbusyTile)).setMessage(getResources().getString(R.string.warning_sendbusybody)).setPositiveButton(R.string.no,new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).
                    setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotifiedDictationSender.breakSpeechliveTransfer();
                            RecordingsActivity.instance.SLAlert_originalDict=null;
                        }
                    }).
                    setCancelable(false).show();
        }
    }


    /**
     * Redraws from the stored record whatever the result, so changes saved by the login screen
     * show up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        update();
    }

    //Spinner list convert all language

    public ArrayList convertedLanguageList(ArrayList converted_B, int list_status_more_or_less) {
        ArrayList spinnerlist = new ArrayList();

        for (int i = 0; i < converted_B.size(); i++) {

            if (converted_B.get(i).equals("ces-CZE")) {
                spinnerlist.add(getString(R.string.kCzech));
            } else if (converted_B.get(i).equals("dan-DNK")) {
                spinnerlist.add(getString(R.string.kDanish));
            } else if (converted_B.get(i).equals("nld-NLD")) {
                spinnerlist.add(getString(R.string.kDutch));
            } else if (converted_B.get(i).equals("eng-AUS")) {
                spinnerlist.add(getString(R.string.kEnglishAustralia));
            } else if (converted_B.get(i).equals("eng-GBR")) {
                spinnerlist.add(getString(R.string.kEnglishGB));
            } else if (converted_B.get(i).equals("eng-USA")) {
                spinnerlist.add(getString(R.string.kEnglishUS));
            } else if (converted_B.get(i).equals("fin-FIN")) {
                spinnerlist.add(getString(R.string.kFinnish));
            } else if (converted_B.get(i).equals("fra-FRA")) {
                spinnerlist.add(getString(R.string.kFrenchFrance));
            } else if (converted_B.get(i).equals("fra-CAN")) {
                spinnerlist.add(getString(R.string.kFrenchCanada));
            } else if (converted_B.get(i).equals("deu-DEU")) {
                spinnerlist.add(getString(R.string.kGerman));
            } else if (converted_B.get(i).equals("hun-HUN")) {
                spinnerlist.add(getString(R.string.kHungarian));
            } else if (converted_B.get(i).equals("ita-ITA")) {
                spinnerlist.add(getString(R.string.kItalian));
            } else if (converted_B.get(i).equals("nor-NOR")) {
                spinnerlist.add(getString(R.string.kNorwegian));
            } else if (converted_B.get(i).equals("pol-POL")) {
                spinnerlist.add(getString(R.string.kPolish));
            } else if (converted_B.get(i).equals("por-PRT")) {
                spinnerlist.add(getString(R.string.kPortuguese));
            } else if (converted_B.get(i).equals("rus-RUS")) {
                spinnerlist.add(getString(R.string.kRussian));
            } else if (converted_B.get(i).equals("slk-SVK")) {
                spinnerlist.add(getString(R.string.kSlovak));
            } else if (converted_B.get(i).equals("spa-ESP")) {
                spinnerlist.add(getString(R.string.kSpanishSpain));
            } else if (converted_B.get(i).equals("spa-XLA")) {
                spinnerlist.add(getString(R.string.kSpanishLatAm));
            } else if (converted_B.get(i).equals("swe-SWE")) {
                spinnerlist.add(getString(R.string.kSwedish));
            } else if (converted_B.get(i).equals("tur-TUR")) {
                spinnerlist.add(getString(R.string.kTurkish));
            } else if (converted_B.get(i) != null && (converted_B.get(i).toString().length() == 7)) {
                String lang = converted_B.get(i).toString();
                lang = lang.substring(0, 1).toUpperCase() + lang.substring(1, 3) + " " +
                        "(" + lang.substring(4, 7) + ")";

                spinnerlist.add(lang);

            }
        }

        if (list_status_more_or_less == 1) {
            spinnerlist.add(getString(R.string.less));
        } else spinnerlist.add(getString(R.string.more2));


        return spinnerlist;
    }

    //Spinner button for change all language selection

    protected String convertedLanguageString(String selected_lang) {
        String converted_string_functional_code = "";
        if (selected_lang.equals(getString(R.string.kCzech))) {
            converted_string_functional_code = "ces-CZE";
        } else if (selected_lang.equals(getString(R.string.kDanish))) {
            converted_string_functional_code = "dan-DNK";
        } else if (selected_lang.equals(getString(R.string.kDutch))) {
            converted_string_functional_code = "nld-NLD";
        } else if (selected_lang.equals(getString(R.string.kEnglishAustralia))) {
            converted_string_functional_code = "eng-AUS";
        } else if (selected_lang.equals(getString(R.string.kEnglishGB))) {
            converted_string_functional_code = "eng-GBR";
        } else if (selected_lang.equals(getString(R.string.kEnglishUS))) {
            converted_string_functional_code = "eng-USA";
        } else if (selected_lang.equals(getString(R.string.kFinnish))) {
            converted_string_functional_code = "fin-FIN";
        } else if (selected_lang.equals(getString(R.string.kFrenchFrance))) {
            converted_string_functional_code = "fra-FRA";
        } else if (selected_lang.equals(getString(R.string.kFrenchCanada))) {
            converted_string_functional_code = "fra-CAN";
        } else if (selected_lang.equals(getString(R.string.kGerman))) {
            converted_string_functional_code = "deu-DEU";
        } else if (selected_lang.equals(getString(R.string.kHungarian))) {
            converted_string_functional_code = "hun-HUN";
        } else if (selected_lang.equals(getString(R.string.kItalian))) {
            converted_string_functional_code = "ita-ITA";
        } else if (selected_lang.equals(getString(R.string.kNorwegian))) {
            converted_string_functional_code = "nor-NOR";
        } else if (selected_lang.equals(getString(R.string.kPolish))) {
            converted_string_functional_code = "pol-POL";
        } else if (selected_lang.equals(getString(R.string.kPortuguese))) {
            converted_string_functional_code = "por-PRT";
        } else if (selected_lang.equals(getString(R.string.kRussian))) {
            converted_string_functional_code = "rus-RUS";
        } else if (selected_lang.equals(getString(R.string.kSlovak))) {
            converted_string_functional_code = "slk-SVK";
        } else if (selected_lang.equals(getString(R.string.kSpanishSpain))) {
            converted_string_functional_code = "spa-ESP";
        } else if (selected_lang.equals(getString(R.string.kSpanishLatAm))) {
            converted_string_functional_code = "spa-XLA";
        } else if (selected_lang.equals(getString(R.string.kSwedish))) {
            converted_string_functional_code = "swe-SWE";
        } else if (selected_lang.equals(getString(R.string.kTurkish))) {
            converted_string_functional_code = "tur-TUR";
        } else if (!selected_lang.equals(getString(R.string.more2)) && !selected_lang.equals(getString(R.string.less)) && (selected_lang != null) && (selected_lang.toString().length() == 9)) {
            String lang = selected_lang.toString();
            // For "Abc (XYZ)": the lower-cased first letter, characters 1 to 2, a hyphen, and
            // characters 5 to 7, giving "abc-XYZ".
            converted_string_functional_code = lang.substring(0, 1).toLowerCase() + lang.substring(1, 3) + "-" + lang.substring(5, 8);

        }
        return converted_string_functional_code;

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!ignoreCheck) {
            if (sd_use_speechdrive_switch.isChecked())
                callLoginDialog ();
            else
                speechlife_enabled = false;
        }
        speechdrive.setActive(sd_use_speechdrive_switch.isChecked());
        Settings.getSettings(this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
        update();
        if(speechdrive.isActive()==false){
            EmailSendCheck.updateEmailSettings(this);
        }
    }

    /**
     * Opens the login screen with request code 1. Its return reaches onActivityResult, which
     * redraws.
     */
    private void callLoginDialog() {
        ignoreCheck = true;
        ignoreCheck = false;
        startActivityForResult(new Intent (this, SpeechDriveLoginActivity.class),1);
    }

    @Override
    public void onClick(View v) {
        callLoginDialog ();
    }

    /**
     * State 0 selects single-speaker. Any other value selects multi-speaker and stores 1. The
     * change is made only on the in-memory record, so callers must save it.
     */
    public void SETSelectedMultiTranscription(int state) {

        if (state == 0) {
            singleSpeakerselected.setChecked(true);
            MultiSpeakerselected.setChecked(false);
            speechdrive.setspeechDrvieMultiTranscriptiontype(0);
        } else {
            singleSpeakerselected.setChecked(false);
            MultiSpeakerselected.setChecked(true);
            speechdrive.setspeechDrvieMultiTranscriptiontype(1);
        }
    }

    /**
     * Disabling also unchecks the box. Enabling does not check it, so callers follow with
     * SETSelectedMultiTranscription to restore a choice.
     */
    public void singleviewEnable(boolean flag) {
        singlelayout.setEnabled(flag);
        if (flag == false) {
            singleSpeakertext.setTextColor(Color.LTGRAY);
            singleSpeakerselected.setChecked(false);
            singleSpeakerselected.setEnabled(false);
        } else {
            singleSpeakertext.setTextColor(Color.BLACK);
            singleSpeakerselected.setEnabled(true);

        }
    }

    /**
     * Same rules as singleviewEnable, applied to the multi-speaker row.
     */
    public void multiviewEnable(boolean flag) {
        multilayout.setEnabled(flag);
        if (flag == false) {
            MultiSpeakertext.setTextColor(Color.LTGRAY);
            MultiSpeakerselected.setChecked(false);
            MultiSpeakerselected.setEnabled(false);
        } else {
            MultiSpeakertext.setTextColor(Color.BLACK);
            MultiSpeakerselected.setEnabled(true);

        }
    }

    /**
     * Times of recent ACTION_DOWN events on the services title, oldest first, used by the five-tap
     * check.
     */
    ArrayList<Long> _ServiceLabelClickTimes;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.activtab));
        ((TextView) parent.getChildAt(0)).setTextSize(14);

        speechdrive.setNdevRememberString_SelectedLanguage(convertedLanguageString(((TextView) parent.getChildAt(0)).getText().toString()));

        speechdrive.setNdevRememberNumber_SelectedLanguage(position);

        // The last entry toggles between the preferred and the full language list
        if(position == parent.getCount()-1) {
            ArrayList list;
            if(speechdrive.getNdevRememberList() == 0) {
                list = convertedLanguageList(speechdrive.getNdevSupportedNdevLanguageCodes(),1);
                speechdrive.setNdevRememberList(1);
                speechdrive.setNdevRememberString_SelectedLanguage(list.get(0).toString());
                speechdrive.setNdevRememberNumber_SelectedLanguage(0);
            }else{
                list = convertedLanguageList(speechdrive.getNdevPreferredNdevLanguageCodes(),0);
                speechdrive.setNdevRememberList(0);
                speechdrive.setNdevRememberString_SelectedLanguage(list.get(0).toString());
                speechdrive.setNdevRememberNumber_SelectedLanguage(0);
            }

            // Same styled adapter as in update(), built over the swapped list.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, list ) {
                // Set font style

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Cast the spinner collapsed item (non-popup item) as a text view
                    View v = super.getView(position, convertView, parent);
                    Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
                    ((TextView) v).setTypeface(externalFont);
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Cast the drop down items (popup items) as text view
                    View v = super.getDropDownView(position, convertView, parent);
                    Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
                    ((TextView) v).setTypeface(externalFont);
                    v.setBackgroundColor(Color.WHITE);
                    return v;
                }
            };
            Ndevlanguages.postInvalidate();
            Ndevlanguages.setAdapter(dataAdapter);

        }

        // Saves after every selection, including the list swap, so the chosen list mode and index
        // survive the next update().
        Settings.getSettings(this).getSpeechDriveDAO().saveSpeechDrive(speechdrive);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    @Override
    public void onBackPressed () {
        super.onBackPressed();
        from_back_pressed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
