/*
 * Builds the settings screen for an enterprise dictation service and keeps it in step with one
 * SpeechDrive record that the Settings DAO loads and saves. update() is the central refresh: it
 * reloads the record, derives which switches, speaker options and language spinner entries are
 * available, then saves the record back. Each listener changes one field of the shared record,
 * saves it at once, and sometimes calls update() again to redraw dependent controls. Turning the
 * service on, tapping the username, or entering a new server address opens a login activity whose
 * result triggers another update(). The ignoreCheck flag stops the main switch from reacting to
 * its own programmatic changes.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.lansalix.data.Settings;

import java.util.ArrayList;

/**
 * Acts as its own listener for three things: the main service switch (checked changes), the
 * username button (clicks) and the language spinner (item selection); the other controls use
 * anonymous listeners set up in onCreate.
 */
public class EnterpriseMobileServiceActivity extends Activity implements OnClickListener, OnCheckedChangeListener,
        OnItemSelectedListener {
    /**
     * Intent extra key read in onCreate; its boolean value is passed on to the login activity
     * intent, defaulting to false when the caller omits it.
     */
    private static final String EXTRA_AZURE_APP_PROXY = "EXTRA_AZURE_APP_PROXY";
    ToggleButton sd_use_speechdrive_switch = null;
    TextView speech_drive_info = null;
    Button speech_drive_username = null;
    TextView speech_drive_services_title = null;
    TextView speechdrive_transcriptionservice_info = null;
    ToggleButton speechdrive_transcriptionservice_switch = null;
    ToggleButton speechdrive_Ndev_switch = null;
    TextView speechdrive_Ndev_info = null;
    TextView Remembertext;
    Spinner Ndevlanguages;
    CheckBox RememberCheckBox;
    TextView tv1;
    TextView tv8;
    TextView tv10;
    RelativeLayout singlelayout;
    RelativeLayout multilayout;
    CheckBox MultiSpeakerselected;
    CheckBox singleSpeakerselected;
    TextView singleSpeakertext;
    TextView MultiSpeakertext;
    /**
     * Set to true only around programmatic setChecked calls on the main switch, so
     * onCheckedChanged returns early instead of calling update() or opening the login screen in
     * response to its own refresh.
     */
    boolean ignoreCheck = false;
    /**
     * Timestamps in milliseconds of the most recent touches on the services title, capped at five
     * entries by the touch listener.
     */
    ArrayList<Long> _ServiceLabelClickTimes;
    /**
     * Shared record that every listener edits and saves; update() replaces it with a fresh copy
     * from the DAO, so edits made elsewhere must be saved before update() runs or they are lost.
     */
    public SpeechDrive enterprisemobileservice = null;
    /**
     * Static, so the value outlives this activity instance for as long as the process lives; this
     * class only ever sets it to true.
     */
    public static boolean from_back_pressed = false;
    public static boolean speechlife_enabled = false;
    RelativeLayout mdevRememberLayout;
    /**
     * Copied from the launching intent in onCreate and forwarded unchanged to
     * EnterpriseLoginActivity.newIntent.
     */
    private boolean useAppProxy = false;

    /**
     * Runs for every result, whatever the request or result code, so any return from the login
     * activity reloads the stored record and redraws the whole screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        update();
    }

    /**
     * Maps each language code in order to a display label for the spinner, then appends one toggle
     * entry as the last item: the "less" label when less is 1, otherwise the "more" label. Codes
     * matching none of the known ones and not exactly 7 characters long are dropped, so the result
     * can be shorter than the input plus one.
     */
    public ArrayList convertedLanguageList(ArrayList codes, int less) {
        ArrayList<String> languages = new ArrayList<String>();
        for (int i = 0; i < codes.size(); i++) {
            if (codes.get(i).equals("ces-CZE")) {
                languages.add(getString(R.string.kCzech));
            } else if (codes.get(i).equals("dan-DNK")) {
                languages.add(getString(R.string.kDanish));
            } else if (codes.get(i).equals("nld-NLD")) {
                languages.add(getString(R.string.kDutch));
            } else if (codes.get(i).equals("eng-AUS")) {
                languages.add(getString(R.string.kEnglishAustralia));
            } else if (codes.get(i).equals("eng-GBR")) {
                languages.add(getString(R.string.kEnglishGB));

            } else if (codes.get(i).equals("eng-USA")) {
                languages.add(getString(R.string.kEnglishUS));
            } else if (codes.get(i).equals("fin-FIN")) {
                languages.add(getString(R.string.kFinnish));
            } else if (codes.get(i).equals("fra-FRA")) {
                languages.add(getString(R.string.kFrenchFrance));
            } else if (codes.get(i).equals("fra-CAN")) {
                languages.add(getString(R.string.kFrenchCanada));

            } else if (codes.get(i).equals("deu-DEU")) {
                languages.add(getString(R.string.kGerman));

            } else if (codes.get(i).equals("hun-HUN")) {
                languages.add(getString(R.string.kHungarian));

            } else if (codes.get(i).equals("ita-ITA")) {
                languages.add(getString(R.string.kItalian));

            } else if (codes.get(i).equals("nor-NOR")) {
                languages.add(getString(R.string.kNorwegian));

            } else if (codes.get(i).equals("pol-POL")) {
                languages.add(getString(R.string.kPolish));
            } else if (codes.get(i).equals("por-PRT")) {
                languages.add(getString(R.string.kPortuguese));

            } else if (codes.get(i).equals("rus-RUS")) {
                languages.add(getString(R.string.kRussian));
            } else if (codes.get(i).equals("slk-SVK")) {
                languages.add(getString(R.string.kSlovak));

            } else if (codes.get(i).equals("spa-ESP")) {
                languages.add(getString(R.string.kSpanishSpain));
            } else if (codes.get(i).equals("spa-XLA")) {
                languages.add(getString(R.string.kSpanishLatAm));

            } else if (codes.get(i).equals("swe-SWE")) {
                languages.add(getString(R.string.kSwedish));

            } else if (codes.get(i).equals("tur-TUR")) {
                languages.add(getString(R.string.kTurkish));

            } else if (codes.get(i) != null && codes.get(i).toString().length() == 7) {
                String longDescription = codes.get(i).toString();
                String language = longDescription.substring(0, 1).toUpperCase() + longDescription.substring(1, 3);
                String countryCode = longDescription.substring(4, 7);
                languages.add(language + " (" + countryCode + ")");
            }
        }
        // The toggle label is always added last, so callers treat index getCount() - 1 as "switch
        // list" rather than as a language.
        if (less == 1) {
            languages.add(getString(R.string.less));
        } else {
            languages.add(getString(R.string.more2));
        }
        return languages;
    }

    /**
     * Inverse of convertedLanguageList: turns a spinner label back into its language code. Labels
     * it cannot map, including the "more" and "less" toggle entries, yield an empty string.
     */
    protected String convertedLanguageString(String displayName) {
        String converted_Language = "";
        if (displayName.equals(getString(R.string.kCzech))) {
            converted_Language = "ces-CZE";
        } else if (displayName.equals(getString(R.string.kDanish))) {
            converted_Language = "dan-DNK";
        } else if (displayName.equals(getString(R.string.kDutch))) {
            converted_Language = "nld-NLD";
        } else if (displayName.equals(getString(R.string.kEnglishAustralia))) {
            converted_Language = "eng-AUS";
        } else if (displayName.equals(getString(R.string.kEnglishGB))) {
            converted_Language = "eng-GBR";
        } else if (displayName.equals(getString(R.string.kEnglishUS))) {
            converted_Language = "eng-USA";
        } else if (displayName.equals(getString(R.string.kFinnish))) {
            converted_Language = "fin-FIN";
        } else if (displayName.equals(getString(R.string.kFrenchFrance))) {
            converted_Language = "fra-FRA";
        } else if (displayName.equals(getString(R.string.kFrenchCanada))) {
            converted_Language = "fra-CAN";
        } else if (displayName.equals(getString(R.string.kGerman))) {
            converted_Language = "deu-DEU";
        } else if (displayName.equals(getString(R.string.kHungarian))) {
            converted_Language = "hun-HUN";
        } else if (displayName.equals(getString(R.string.kItalian))) {
            converted_Language = "ita-ITA";
        } else if (displayName.equals(getString(R.string.kNorwegian))) {
            converted_Language = "nor-NOR";
        } else if (displayName.equals(getString(R.string.kPolish))) {
            converted_Language = "pol-POL";
        } else if (displayName.equals(getString(R.string.kPortuguese))) {
            converted_Language = "por-PRT";
        } else if (displayName.equals(getString(R.string.kRussian))) {
            converted_Language = "rus-RUS";
        } else if (displayName.equals(getString(R.string.kSlovak))) {
            converted_Language = "slk-SVK";
        } else if (displayName.equals(getString(R.string.kSpanishSpain))) {
            converted_Language = "spa-ESP";
        } else if (displayName.equals(getString(R.string.kSpanishLatAm))) {
            converted_Language = "spa-XLA";
        } else if (displayName.equals(getString(R.string.kSwedish))) {
            converted_Language = "swe-SWE";
        } else if (displayName.equals(getString(R.string.kTurkish))) {
            converted_Language = "tur-TUR";
        } else if (!displayName.equals(getString(R.string.more2)) && !displayName.equals(getString(R.string.less))
                && displayName != null && displayName.toString().length() == 9) {
            String Language = displayName.toString();
            String lowerCase = Language.substring(0, 1).toLowerCase();
            // Traced for "Abc (XYZ)": "a" + "bc" + "-" + characters 5 to 7, "XYZ", gives back
            // "abc-XYZ", matching the code it came from.
            converted_Language = lowerCase + Language.substring(1, 3) + "-" + Language.substring(5, 8);

        }
        return converted_Language;
    }

    /**
     * Reloads the record, derives availability from the account and the user's own choices, pushes
     * that state into every control, and saves the adjusted record. It is called from onCreate,
     * from onActivityResult and from several listeners, so it must leave the controls consistent
     * whatever order those calls come in.
     */
    protected void update() {
        enterprisemobileservice = Settings.getSettings(this).getEnterpriseMobileServiceDAO()
                .getEnterpriseMobileService();
        // With no stored record a blank SpeechDrive is used, so the rest of the method never works
        // on null.
        if (enterprisemobileservice == null) {
            enterprisemobileservice = new SpeechDrive();
        }
        // A record without an account name, whether null or empty, is forced inactive before the
        // switch is drawn, so the switch cannot show "on" without a login.
        if (enterprisemobileservice.getAccount() == null || enterprisemobileservice.getAccount().equals("")) {
            enterprisemobileservice.setActive(false);
        }
        // Guard the main switch so this programmatic change does not reach onCheckedChanged; for
        // example, when the user turns the switch on and the stored record is still inactive, this
        // line sets it back to off silently until login succeeds.
        ignoreCheck = true;
        sd_use_speechdrive_switch.setChecked(enterprisemobileservice.isActive());
        ignoreCheck = false;
        speech_drive_username.setText(enterprisemobileservice.getUsername());
        speech_drive_username.setOnClickListener(this);
        // Each service counts as available only when SpeechDrive.isConfigured passes and the
        // account flag allows it; the user's own choice is then ANDed on top when the switches are
        // set.
        final boolean transcriptionServiceAvailable = SpeechDrive.isConfigured(enterprisemobileservice)
                && enterprisemobileservice.getTranscriptionServiceEnabledOnAccount();
        final boolean multispeaker = SpeechDrive.isConfigured(enterprisemobileservice)
                && enterprisemobileservice.getTranscriptionMultiSpeaker();
        final boolean ndevServiceAvailable = SpeechDrive.isConfigured(enterprisemobileservice)
                && enterprisemobileservice.getNdevEnabledOnAccount();
        speechdrive_transcriptionservice_switch.setEnabled(transcriptionServiceAvailable);
        speechdrive_transcriptionservice_switch
                .setChecked(transcriptionServiceAvailable && enterprisemobileservice.getTranscriptionServiceEnabledByUser());
        // Calling singleviewEnable and multiviewEnable first matters: a disabled view unchecks its
        // box, and the selection step below then re-checks the right one.
        singleviewEnable(speechdrive_transcriptionservice_switch.isChecked());
        multiviewEnable(speechdrive_transcriptionservice_switch.isChecked() && enterprisemobileservice.getTranscriptionMultiSpeaker());
        // When the transcription switch ends up on, the stored speaker type is restored if
        // multi-speaker is allowed, otherwise single-speaker (type 0) is forced.
        if (speechdrive_transcriptionservice_switch.isChecked()) {
            if (multispeaker) {
                int type = enterprisemobileservice.getspeechDrvieMultiTranscriptiontype();
                SETSelectedMultiTranscription(type);
            } else if (transcriptionServiceAvailable) {
                SETSelectedMultiTranscription(0);
            }
        }

        // The speaker choice controls are hidden entirely, not just greyed out, unless
        // transcription is both available and chosen by the user.
        if (transcriptionServiceAvailable && enterprisemobileservice.getTranscriptionServiceEnabledByUser()) {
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

        // The language spinner and the remember option are built only when speech recognition is
        // available and enabled by the user; otherwise they are hidden and the remember state is
        // reset.
        if (ndevServiceAvailable && enterprisemobileservice.getNdevServiceEnabledByUser()) {
            tv10.setTextColor(Color.BLACK);
            Ndevlanguages.setEnabled(true);
            Ndevlanguages.setVisibility(View.VISIBLE);
            Remembertext.setVisibility(View.VISIBLE);
            RememberCheckBox.setVisibility(View.VISIBLE);
            mdevRememberLayout.setBackgroundColor(Color.TRANSPARENT);
            ArrayList listIn;
            // List mode 0 shows the preferred codes with a trailing "more" entry; mode 1 shows all
            // supported codes with a trailing "less" entry.
            int rememberList = enterprisemobileservice.getNdevRememberList();
            if (rememberList == 0) {
                listIn = enterprisemobileservice.getNdevPreferredNdevLanguageCodes();
                listIn = convertedLanguageList(listIn, 0);
            } else {
                listIn = enterprisemobileservice.getNdevSupportedNdevLanguageCodes();

                listIn = convertedLanguageList(listIn, 1);
            }

            // The adapter overrides both the closed view and the dropdown rows to apply a font
            // loaded from the app's assets, and paints dropdown rows white.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, listIn) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    // The typeface is created from the asset file each time a row view is
                    // produced.
                    Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
                    tv.setTypeface(externalFont);
                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
                    tv.setTypeface(externalFont);
                    view.setBackgroundColor(Color.WHITE);
                    return view;
                }
            };
            Ndevlanguages.setAdapter(adapter);

            // The remembered index is used only when remembering is enabled and the index is below
            // the toggle entry. With three languages plus the toggle (4 items), stored index 2 is
            // restored, while stored index 3 falls back to 0.
            if (enterprisemobileservice.getNdevRememberPreferredEnable()
                    && enterprisemobileservice.getNdevRememberNumber_SelectedLanguage() < adapter.getCount() - 1) {
                Ndevlanguages.setSelection(enterprisemobileservice.getNdevRememberNumber_SelectedLanguage());
            } else
                Ndevlanguages.setSelection(0);
            // The listener is attached after the adapter and selection are set, and onItemSelected
            // then saves the chosen code and position.
            Ndevlanguages.setOnItemSelectedListener(this);
            RememberCheckBox.setChecked(enterprisemobileservice.getNdevRememberPreferredEnable());
        } else {
            tv10.setTextColor(Color.LTGRAY);
            Ndevlanguages.setEnabled(false);
            Ndevlanguages.setVisibility(View.GONE);
            Remembertext.setVisibility(View.GONE);
            RememberCheckBox.setVisibility(View.GONE);
            mdevRememberLayout.setBackgroundColor(View.GONE);
            // With recognition off, the remember flag is cleared and the list mode reset to
            // preferred, so the next time it is enabled the spinner starts from the preferred list
            // with no remembered choice.
            enterprisemobileservice.setNdevRememberPreferredEnable(false);
            enterprisemobileservice.setNdevRememberList(0);
        }
        // setChecked on this switch notifies its listener only when the state actually changes;
        // that listener saves and calls update() again, and the second pass sets the same state,
        // so the recursion stops after one round.
        speechdrive_Ndev_switch.setEnabled(ndevServiceAvailable);
        speechdrive_Ndev_switch.setChecked(ndevServiceAvailable && enterprisemobileservice.getNdevServiceEnabledByUser());
        // The record is saved after all adjustments above, such as forced inactivity or reset
        // remember settings, so the stored copy matches what the screen shows.
        Settings.getSettings(this).getEnterpriseMobileServiceDAO()
                .saveEnterpriseMobileService(enterprisemobileservice);
        // Email settings are recalculated whenever the service ends up inactive after a refresh.
        if (!enterprisemobileservice.isActive())
            EmailSendCheck.updateEmailSettings(this);

    }

    /**
     * Reads the launch extra, binds every view, wires the listeners, then runs update() once to
     * fill the screen. Views must all be bound before update() runs, because update() touches most
     * of them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kenterprisemobileservice_settings);
        // Stored before any dialog or login can be opened, since callLoginDialog reads it.
        useAppProxy = getIntent().getBooleanExtra(EXTRA_AZURE_APP_PROXY, false);
        setContentView(R.layout.enterprise);
        tv8 = (TextView) findViewById(R.id.text8);
        tv10 = (TextView) findViewById(R.id.text10);
        singleSpeakerselected = (CheckBox) findViewById(R.id.singleSpeakercheckbox);
        // Each speaker checkbox sets the type directly and saves; SETSelectedMultiTranscription
        // unchecks the other box, so the two behave like a radio pair.
        singleSpeakerselected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SETSelectedMultiTranscription(0);
                Settings.getSettings(EnterpriseMobileServiceActivity.this).getEnterpriseMobileServiceDAO()
                        .saveEnterpriseMobileService(enterprisemobileservice);
            }
        });
        MultiSpeakerselected = (CheckBox) findViewById(R.id.multiSpeakercheckbox);
        MultiSpeakerselected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SETSelectedMultiTranscription(1);
                Settings.getSettings(EnterpriseMobileServiceActivity.this).getEnterpriseMobileServiceDAO()
                        .saveEnterpriseMobileService(enterprisemobileservice);
            }
        });
        tv1 = (TextView) findViewById(R.id.text1);
        // The three heading views are sized from the full display width in pixels minus 120, so on
        // a 1080-pixel-wide display each gets a width of 960.
        int resClassname = getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams ser1 = tv1.getLayoutParams();
        ViewGroup.LayoutParams ser2 = tv8.getLayoutParams();
        ViewGroup.LayoutParams ser3 = tv10.getLayoutParams();
        int width = resClassname - 120;
        ser1.width = width;
        ser2.width = width;
        ser3.width = width;
        tv1.setLayoutParams(ser1);
        tv8.setLayoutParams(ser2);
        tv10.setLayoutParams(ser3);
        singleSpeakertext = (TextView) findViewById(R.id.singleSpeakertext);
        MultiSpeakertext = (TextView) findViewById(R.id.multiSpeakertext);
        singlelayout = (RelativeLayout) findViewById(R.id.singleSpeaker);
        multilayout = (RelativeLayout) findViewById(R.id.multiSpeaker);
        sd_use_speechdrive_switch = (ToggleButton) findViewById(R.id.sd_use_speechdrive_switch);
        sd_use_speechdrive_switch.setOnCheckedChangeListener(this);
        speech_drive_username = (Button) findViewById(R.id.speech_drive_username);
        speech_drive_services_title = (TextView) findViewById(R.id.speech_drive_services_title);
        speechdrive_transcriptionservice_switch = (ToggleButton) findViewById(R.id.speech_drive_transcription_service_check);
        speechdrive_transcriptionservice_info = (TextView) findViewById(R.id.speech_drive_transcription_service_info);
        speechdrive_Ndev_switch = (ToggleButton) findViewById(R.id.speech_recognition_service_check);
        speechdrive_Ndev_info = (TextView) findViewById(R.id.text12);
        speechdrive_Ndev_info.setMovementMethod(LinkMovementMethod.getInstance());

        Ndevlanguages = (Spinner) findViewById(R.id.LanguageList);
        mdevRememberLayout = (RelativeLayout) findViewById(R.id.part11);
        Remembertext = (TextView) findViewById(R.id.text11);
        RememberCheckBox = (CheckBox) findViewById(R.id.selectLanguage_checkbox);

        // Stores the user's choice first, then picks which speaker options to enable: both with
        // the saved type when multi-speaker is allowed on the account, only single with type 0
        // forced when it is not, and neither when the switch is off.
        speechdrive_transcriptionservice_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enterprisemobileservice.setTranscriptionServiceEnabledByUser(isChecked);
                if (isChecked && enterprisemobileservice.getTranscriptionMultiSpeaker()) {
                    singleviewEnable(enterprisemobileservice.getTranscriptionMultiSpeaker());
                    multiviewEnable(enterprisemobileservice.getTranscriptionMultiSpeaker());
                    SETSelectedMultiTranscription(enterprisemobileservice.getspeechDrvieMultiTranscriptiontype());
                } else {
                    if (isChecked) {
                        singleviewEnable(true);
                        SETSelectedMultiTranscription(0);
                    } else {
                        singleviewEnable(false);
                    }
                    multiviewEnable(false);
                }
                Settings.getSettings(EnterpriseMobileServiceActivity.this).getEnterpriseMobileServiceDAO()
                        .saveEnterpriseMobileService(enterprisemobileservice);
            }
        });
        // Unlike the transcription switch, this one triggers a full update(), because the language
        // spinner and remember controls have to be rebuilt or hidden.
        speechdrive_Ndev_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enterprisemobileservice.setNdevServiceEnabledByUser(isChecked);
                Settings.getSettings(EnterpriseMobileServiceActivity.this).getEnterpriseMobileServiceDAO()
                        .saveEnterpriseMobileService(enterprisemobileservice);
                update();
            }
        });

        // Only the flag is saved here; the remembered index itself is written by onItemSelected.
        RememberCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enterprisemobileservice.setNdevRememberPreferredEnable(isChecked);
                Settings.getSettings(EnterpriseMobileServiceActivity.this).getEnterpriseMobileServiceDAO()
                        .saveEnterpriseMobileService(enterprisemobileservice);
            }
        });

        // Five taps on the services title within two seconds open the server URL dialog.
        this._ServiceLabelClickTimes = new ArrayList<Long>(5);
        // Five ACTION_DOWN events on the services title within 2000 ms open a dialog for editing
        // the server address. For example, touches at 0, 400, 800, 1200 and 1900 ms span 1900 ms
        // and open it, while a fifth touch at 2100 ms would not.
        this.speech_drive_services_title.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Trimming before the add keeps at most five timestamps, so get(0) is always
                    // the oldest of the last five touches.
                    while (_ServiceLabelClickTimes.size() > 4)
                        _ServiceLabelClickTimes.remove(0);
                    _ServiceLabelClickTimes.add(Long.valueOf(System.currentTimeMillis()));
                    // The list is cleared on success so the next dialog needs five fresh touches.
                    if (_ServiceLabelClickTimes.size() == 5
                            && (Long) (_ServiceLabelClickTimes.get(4) - _ServiceLabelClickTimes.get(0)) <= 2000) {
                        _ServiceLabelClickTimes.clear();

                        AlertDialog.Builder builder = new AlertDialog.Builder(EnterpriseMobileServiceActivity.this);
                        builder.setTitle("Server URL");
                        final EditText input = new EditText(EnterpriseMobileServiceActivity.this);
                        input.setText(enterprisemobileservice.getEnterpriseBrokerAddress());
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT);
                        // All existing text is pre-selected so typing replaces the whole address.
                        input.setSelection(0, input.getText().length());
                        builder.setView(input);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                enterprisemobileservice.setEnterpriseBrokerAddress(input.getText().toString());
                                // A changed server address makes the current login stale, so the
                                // service is marked inactive, saved and redrawn before the login
                                // activity is opened again.
                                enterprisemobileservice.setActive(false);
                                Settings.getSettings(EnterpriseMobileServiceActivity.this).getEnterpriseMobileServiceDAO()
                                        .saveEnterpriseMobileService(enterprisemobileservice);
                                update();
                                callLoginDialog();
                            }
                        });
                        builder.setCancelable(false);
                        builder.setNegativeButton(R.string.cancel, null);

                        AlertDialog alert = builder.create();
                        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
                        // The dialog is placed near the top-right corner, offset 100 pixels on
                        // each axis.
                        wmlp.gravity = Gravity.TOP | Gravity.RIGHT;
                        wmlp.x = 100;
                        wmlp.y = 100;
                        alert.show();
                    }
                    return true;
                }
                return false;
            }
        });
        update();
        // When a transfer is in progress the user must choose: the button labelled with
        // R.string.no closes this screen, while the one labelled R.string.yes stops the transfer
        // and clears the pending dictation reference so settings can be changed.
        if (NotifiedDictationSender.ifSpeechliveSendActive()) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.warning_sendbusyTile))
                    .setMessage(getResources().getString(R.string.warning_sendbusybody))
                    .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EnterpriseMobileServiceActivity.this.finish();
                        }
                    })
                    .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NotifiedDictationSender.breakSpeechliveTransfer();
                            RecordingsActivity.instance.SLAlert_originalDict = null;
                        }
                    }).setCancelable(false)
                    .show();
        }

    }

    /**
     * Listener for the main service switch only. Turning it on refreshes the screen and opens
     * login; turning it off marks the record inactive, saves it and refreshes.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheck) {
            return;
        } else if (sd_use_speechdrive_switch.isChecked()) {
            update();
            callLoginDialog();

        } else {
            enterprisemobileservice.setActive(false);
            Settings.getSettings(EnterpriseMobileServiceActivity.this).getEnterpriseMobileServiceDAO()
                    .saveEnterpriseMobileService(enterprisemobileservice);
            update();
        }
    }

    /**
     * Opens the login activity with request code 1; its result comes back through
     * onActivityResult, which calls update().
     */
    private void callLoginDialog() {
        ignoreCheck = true;
        ignoreCheck = false;
        Intent myIntent = EnterpriseLoginActivity.newIntent(useAppProxy, this);
        this.startActivityForResult(myIntent, 1);
    }

    /**
     * Registered in update() on the username button only, so tapping the username always opens the
     * login screen.
     */
    public void onClick(View v) {
        callLoginDialog();
    }

    /**
     * Checks exactly one speaker box and stores the matching type: 0 means single-speaker and any
     * other value is stored as 1, for example type 2 is saved as 1. It does not save the record
     * itself; callers do that.
     */
    public void SETSelectedMultiTranscription(int type) {
        if (type == 0) {
            singleSpeakerselected.setChecked(true);
            MultiSpeakerselected.setChecked(false);
            enterprisemobileservice.setspeechDrvieMultiTranscriptiontype(0);
        } else {
            singleSpeakerselected.setChecked(false);
            MultiSpeakerselected.setChecked(true);
            enterprisemobileservice.setspeechDrvieMultiTranscriptiontype(1);
        }
    }

    /**
     * Disabling also unchecks the box, but enabling does not check it, so callers follow with
     * SETSelectedMultiTranscription to choose one.
     */
    public void singleviewEnable(boolean enabled) {
        singlelayout.setEnabled(enabled);
        if (!enabled) {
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
    public void multiviewEnable(boolean enabled) {
        multilayout.setEnabled(enabled);
        if (!enabled) {
            MultiSpeakertext.setTextColor(Color.LTGRAY);
            MultiSpeakerselected.setChecked(false);
            MultiSpeakerselected.setEnabled(false);
        } else {
            MultiSpeakertext.setTextColor(Color.BLACK);
            MultiSpeakerselected.setEnabled(true);
        }
    }

    /**
     * Styles the spinner's displayed view, stores the selected code and position, and when the
     * trailing toggle entry is picked swaps between the preferred and full lists. The code is
     * taken from the text of the spinner's first child view rather than from position.
     */
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        ((TextView) adapter.getChildAt(0)).setTextColor(getResources().getColor(R.color.activtab));
        ((TextView) adapter.getChildAt(0)).setTextSize(14);
        // For the toggle entry the label maps to an empty code, and the branch below then replaces
        // it.
        enterprisemobileservice
                .setNdevRememberString_SelectedLanguage(convertedLanguageString(((TextView) adapter.getChildAt(0)).getText().toString()));
        enterprisemobileservice.setNdevRememberNumber_SelectedLanguage(position);
        // The last index is the "more" or "less" entry added by convertedLanguageList.
        if (position == adapter.getCount() - 1) {
            ArrayList ListIn;
            ArrayAdapter<String> adapter1;
            // In preferred mode the full supported list replaces it with a "less" entry; in full
            // mode the preferred list returns with a "more" entry. Either way the selection resets
            // to index 0.
            if (enterprisemobileservice.getNdevRememberList() == 0) {
                ListIn = enterprisemobileservice.getNdevSupportedNdevLanguageCodes();
                ListIn = convertedLanguageList(ListIn, 1);

                enterprisemobileservice.setNdevRememberList(1);
                // What is stored here is the first display label of the new list, not a converted
                // code.
                enterprisemobileservice.setNdevRememberString_SelectedLanguage(ListIn.get(0).toString());
                enterprisemobileservice.setNdevRememberNumber_SelectedLanguage(0);

                adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, ListIn) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
                        tv.setTypeface(externalFont);
                        return view;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
                        tv.setTypeface(externalFont);
                        view.setBackgroundColor(Color.WHITE);
                        return view;
                    }
                };
            } else {

                ListIn = enterprisemobileservice.getNdevPreferredNdevLanguageCodes();
                ListIn = convertedLanguageList(ListIn, 0);
                enterprisemobileservice.setNdevRememberList(0);
                enterprisemobileservice.setNdevRememberString_SelectedLanguage(ListIn.get(0).toString());
                enterprisemobileservice.setNdevRememberNumber_SelectedLanguage(0);
                adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, ListIn) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
                        tv.setTypeface(externalFont);
                        return view;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
                        tv.setTypeface(externalFont);
                        view.setBackgroundColor(Color.WHITE);
                        return view;
                    }
                };
            }
            // Setting a new adapter resets the spinner to its first item, which matches the index
            // 0 stored above.
            Ndevlanguages.postInvalidate();
            Ndevlanguages.setAdapter(adapter1);
        }
        Settings.getSettings(EnterpriseMobileServiceActivity.this).getEnterpriseMobileServiceDAO()
                .saveEnterpriseMobileService(enterprisemobileservice);
    }

    /**
     * The flag is set after the superclass has already begun finishing the activity.
     */
    public void onBackPressed() {
        super.onBackPressed();
        from_back_pressed = true;
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Required by OnItemSelectedListener; a cleared selection leaves the stored language
     * unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
