package com.lansalix.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.lansalix.R;
import com.lansalix.activities.settings.PermissionActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.data.Dictations;
import com.lansalix.data.Konstant;
import com.lansalix.data.TitleFilter;
import com.lansalix.exceptions.DisplayableException;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.VisualizerView;
import com.lansalix.media.audio.simple.SimpleMediaService;
import com.lansalix.media.audio.simple.customizeProgressbar;
import java.util.List;

/**
 * The dictation screen holds the record, playback, index, edit mode and title controls. Its state
 * fields are static, so they are shared with other code through instance and the class.
 */
public class DictationActivity extends AppCompatActivity implements AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>, OptionsMenuFunctionality{

    public static DictationActivity instance = null;


    public static int tastenposition = 0;
    public static int CurrentState = 1;
    private ToggleButton recordbutton;
    private ToggleButton playbutton;
    private ImageView micIndicatorView = null;

    boolean USE_FOUR_OLD_BUTTONS = false;
    public Dictation dictation;
    public Winder negativwinder;
    public Winder positivwinder;
    private ImageButton rewindbutton;
    private ImageButton windbutton;
    private ImageView sliderpos1;
    private ImageView sliderpos2;
    private ImageView sliderpos3;
    private ImageView sliderpos4;
    private TextView infoline1;
    private TextView infoline2;
    private TextView infoline3;
    private TextView infoline4;
    private TextView middletext;
    private TextView righttext;
    public  static  int sliderType;//0: Philips, 1: Olympus, 2: Grundig
    public  static VisualizerView visualizerview;
    private ImageButton insovwappbutton;
    private ImageButton indexbutton;
    private ImageButton eolbutton;
    private EditText lefttext;
    public static MediaService mediaservice;
    private SensorManager sm = null;
    GlobalSettings globsettings;
    private ImageButton prioritybutton;
    private ImageButton deletepartialbutton;

    private float averageValue;
    private int SensorHistorise;

    public customizeProgressbar RecProgressBar;

    private boolean editModeChosen = false;
    public int EditMode2;

    private boolean fromBack;

    private Thread sliderThread = null;

    private final SensorListener sl;
    private final ServiceConnection scon;


    /**
     * Checks the record audio and external storage permissions on Android 6.0 and newer;
     * if one of them is missing, PermissionActivity is started to request them.
     *
     * @param permissionflag passed on to PermissionActivity
     */
    private boolean checkRecPermission(int permissionflag) {


        // Below Android 6.0 permissions are granted at install, so the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resultrec = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
            int resultstg = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);


            // All three permission checks use request code 10 and set fromBack; they differ only
            // in the permissions checked and the extra key.
            if (resultrec != PackageManager.PERMISSION_GRANTED ||
                    resultstg != PackageManager.PERMISSION_GRANTED) {
                Intent startIntent = new Intent(DictationActivity.this, PermissionActivity.class);
                startIntent.putExtra("AudioPERMISSION", permissionflag);

                startActivityForResult(startIntent, 10);

                // When PhilipsTabHost.JWD_Device() is true, the recording thread is disabled while
                // the permission screen is open.
                if (PhilipsTabHost.JWD_Device()) {
                    disable_rec_thread();
                }
                fromBack = true;
                return false;
            }
        }

        return true;
    }

    private boolean checkExtMemPermission() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int resultstg = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);


            if (resultstg != PackageManager.PERMISSION_GRANTED) {
                Intent startIntent = new Intent(DictationActivity.this, PermissionActivity.class);
                startIntent.putExtra("ExtMEMPERMISSION", 0);
                startActivityForResult(startIntent, 10);

                fromBack = true;
                return false;
            }
        }

        return true;
    }

    private boolean checkPhotoPermission() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resultcam = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
            int resultstg = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);


            if (resultcam != PackageManager.PERMISSION_GRANTED ||
                    resultstg != PackageManager.PERMISSION_GRANTED) {

                Intent startIntent = new Intent(DictationActivity.this, PermissionActivity.class);
                startIntent.putExtra("CameraPERMISSION", 0);
                startActivityForResult(startIntent, 10);

                fromBack = true;
                return false;
            }
        }

        return true;
    }

    /**
     * Initializes the play button: a click pauses a running playback,
     * otherwise it starts the playback.
     */
    void playButton() {
        playbutton = (ToggleButton) findViewById(R.id.playButton);
        playbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // mediaservice is static and may still be null before the service connects; clicks
                // made then are ignored.
                if (mediaservice == null) {
                    return;
                }

                // One button toggles: it pauses while the player is playing and starts playback
                // otherwise.
                if (mediaservice.getPlayer().isPlaying()) {
                    pause();
                } else {
                    startPlayback();
                }


            }


        });
    }

    /**
     * initial wind and rewind button
     * set action when listen to event
     */
    void windRewindButtons() {

        windbutton = (ImageButton) findViewById(R.id.windbutton);
        // The rewind winder below gets the same two values negated, so both directions use equal
        // magnitudes.
        positivwinder = new Winder(1000, 3000);
        windbutton.setOnTouchListener(positivwinder);

        negativwinder = new Winder(-1000, -3000);
        rewindbutton = (ImageButton) findViewById(R.id.rewindbutton);
        rewindbutton.setOnTouchListener(negativwinder);

    }


    /**
     * Looks up the slider position images and shows the current slider position.
     */
    void sliderPositionButton() {
        sliderpos1 = (ImageView) findViewById(R.id.sliderpos1);
        sliderpos2 = (ImageView) findViewById(R.id.sliderpos2);
        sliderpos3 = (ImageView) findViewById(R.id.sliderpos3);
        sliderpos4 = (ImageView) findViewById(R.id.sliderpos4);

        showSliderPosition(tastenposition);


    }

    /**
     * Shows the given slider position (1 to 4) with the icons of the current slider type.
     *
     * @param tastenposition
     */
    void showSliderPosition(int tastenposition) {

        if (!speechPadDevice()) {
            return;
        }


        // Positions outside 1 to 4 change nothing.
        if (tastenposition < 1 || tastenposition > 4) return;

        // Any sliderType other than 0, 1 or 2 leaves all four icons unchanged.
        switch (sliderType) {

            case 0:

                // Every position except the selected one first gets its inactive icon, and then
                // the selected one gets its active icon. An icon changed on another position, as
                // in case 3 below, survives only because it is set after these resets.
                if (tastenposition != 1) {
                    sliderpos1.setBackgroundResource(R.drawable.icn_wind);

                }
                if (tastenposition != 2) {
                    sliderpos2.setBackgroundResource(R.drawable.icn_play);
                }
                if (tastenposition != 3) {
                    sliderpos3.setBackgroundResource(R.drawable.icn_stop);
                }
                if (tastenposition != 4) {
                    sliderpos4.setBackgroundResource(R.drawable.icn_rewind);
                }
                switch (tastenposition) {

                    case 1:
                        sliderpos1.setBackgroundResource(R.drawable.icn_wind_active);
                        break;

                    case 2:

                        if (CurrentState == 4)
                            sliderpos2.setBackgroundResource(R.drawable.icn_record_active);
                        else
                            sliderpos2.setBackgroundResource(R.drawable.icn_play_active);
                        break;

                    case 3:

                        // In state 3, position 2 shows the plain record icon and position 3 shows
                        // the record-pause icon, even though position 2 was reset above.
                        if (CurrentState == 3) {
                            sliderpos2.setBackgroundResource(R.drawable.icn_record);
                            sliderpos3.setBackgroundResource(R.drawable.icn_recordpause_active);
                        } else
                            sliderpos3.setBackgroundResource(R.drawable.icn_stop_active);
                        break;

                    case 4:
                        sliderpos4.setBackgroundResource(R.drawable.icn_rewind_active);
                        break;
                }

                break;

            case 1:

                if (tastenposition != 1) {
                    sliderpos1.setBackgroundResource(R.drawable.icn_record);

                }
                if (tastenposition != 2) {
                    sliderpos2.setBackgroundResource(R.drawable.icn_stop);
                }
                if (tastenposition != 3) {
                    sliderpos3.setBackgroundResource(R.drawable.icn_play);
                }
                if (tastenposition != 4) {
                    sliderpos4.setBackgroundResource(R.drawable.icn_rewind);
                }
                switch (tastenposition) {

                    case 1:
                        sliderpos1.setBackgroundResource(R.drawable.icn_record_active);
                        break;

                    case 2:

                        sliderpos2.setBackgroundResource(R.drawable.icn_stop_active);
                        break;


                    case 3:

                        sliderpos3.setBackgroundResource(R.drawable.icn_play_active);
                        break;

                    case 4:
                        sliderpos4.setBackgroundResource(R.drawable.icn_rewind_active);
                        break;
                }

                break;


            case 2:

                if (tastenposition != 1) {
                    sliderpos1.setBackgroundResource(R.drawable.icn_wind);

                }
                if (tastenposition != 2) {
                    sliderpos2.setBackgroundResource(R.drawable.icn_stop);
                }
                if (tastenposition != 3) {
                    sliderpos3.setBackgroundResource(R.drawable.icn_play);
                }
                if (tastenposition != 4) {
                    sliderpos4.setBackgroundResource(R.drawable.icn_rewind);
                }
                switch (tastenposition) {

                    case 1:
                        sliderpos1.setBackgroundResource(R.drawable.icn_wind_active);
                        break;

                    case 2:

                        // The Grundig layout draws record-pause on position 2 and record on
                        // position 3, the reverse of the Philips case 3 above.
                        if (CurrentState == 3) {
                            sliderpos2.setBackgroundResource(R.drawable.icn_recordpause_active);
                            sliderpos3.setBackgroundResource(R.drawable.icn_record);
                        } else
                            sliderpos2.setBackgroundResource(R.drawable.icn_stop_active);
                        break;

                    case 3:

                        if (CurrentState == 4) {
                            sliderpos3.setBackgroundResource(R.drawable.icn_record_active);
                        } else {
                            sliderpos3.setBackgroundResource(R.drawable.icn_play_active);
                        }
                        break;

                    case 4:

                        sliderpos4.setBackgroundResource(R.drawable.icn_rewind_active);
                        break;
                }

                break;
        }

    }


    /**
     * Initializes the title field: a valid new title is saved to the dictation,
     * and the media service is reset to the current playback position.
     */
    void leftText() {
        lefttext = (EditText) findViewById(R.id.lefttext);
        lefttext.setFilters(TitleFilter.get(this));

        lefttext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text is ignored, so clearing the field never saves or checks a title.
                if (s.toString().equals("")) {
                    return;
                }

                // Typing during recording restarts the dim scheduler while the screen is only
                // dimmed.
                if (mediaservice != null)
                    if (isRecord() && dimButNotDark()) {
                        startDimScheduler();

                    }

                // An invalid title only shows a toast; the dictation keeps its previous title.
                if (!Dictation.isValidTitle(s.toString())) {
                    Toast.makeText(DictationActivity.this, R.string.error_dictation_title, Toast.LENGTH_SHORT).show();
                } else if (dictation != null &&
                        !dictation.getTitle().equals(s.toString())) {

                    // The old title is kept because the empty-dictation check below compares
                    // against the title from before setTitle.
                    String currentDictationTitle = dictation.getTitle();
                    // The position is read before reset() so the player can be sent back to it
                    // afterwards. The int cast only holds positions up to 2,147,483,647 ms, which
                    // is about 24.8 days.
                    long currentPlayerPosition = 0;

                    if (mediaservice != null) {
                        currentPlayerPosition = mediaservice.getPlayer().getPosMSec();
                    }


                    dictation.setTitle(s.toString());
                    Dictations.getInstance(DictationActivity.this).saveDictation(dictation);
                    if (Dictations.getInstance(DictationActivity.this).getEmptyDictation() != null &&
                            currentDictationTitle.equals(Dictations.getInstance(DictationActivity.this).getEmptyDictation().getTitle())) {
                        Dictations.getInstance(DictationActivity.this).updateEmptyDictation(dictation);
                    }
                    // The service gets the renamed dictation and is reset, then the player returns
                    // to the saved position.
                    if (mediaservice != null) {
                        mediaservice.setDictation(dictation);
                        mediaservice.reset();
                        mediaservice.getPlayer().seekTo((int) currentPlayerPosition);
                    }
                }

            }
        });

        lefttext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN counts, so one key press restarts the dim scheduler once rather
                // than again on release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isRecord() && dimButNotDark()) {
                        startDimScheduler();
                    }
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });

    }

    /**
     * Sets the fonts of the middle and right text; on other devices than the speech pad
     * the texts are also positioned relative to the visualizer.
     */
    void middleAndRightText() {
        if (speechPadDevice()) {

            middletext = (TextView) findViewById(R.id.middletext);
            Typeface MediumFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");

            righttext = (TextView) findViewById(R.id.righttext);
            righttext.setTypeface(MediumFont);
        } else {
            Typeface normalFont = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Book-Alt.ttf");
            middletext = (TextView) findViewById(R.id.middletext);
            middletext.setTypeface(normalFont);

            righttext = (TextView) findViewById(R.id.righttext);
            righttext.setTypeface(normalFont);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Margins are scaled by the visualizer density. At a density of 2.0, the top margin is
            // 10 px and the gap between the middle and right text is 30 px.
            params.setMargins(0, (int) (5 * visualizerview.viewdensity()), visualizerview.endviewposition(), 0);
            righttext.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.LEFT_OF, R.id.righttext);
            params2.setMargins(0, (int) (5 * visualizerview.viewdensity()), (int) (15 * visualizerview.viewdensity()), 0);
            middletext.setLayoutParams(params2);

        }
    }

    /**
     * Registers the sensor listener once and shows the microphone indicator
     * for the current state and microphone sensitivity.
     */
    void micIndicator() {
        // The sensor listener is registered only once per instance, guarded by sm, and the
        // averaging fields are reset only then.
        if (micIndicatorView == null) {
            micIndicatorView = (ImageView) findViewById(R.id.mic_indicator);
        }

        if (sm == null) {
            sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sm.registerListener(sl,
                    SensorManager.SENSOR_ACCELEROMETER,
                    SensorManager.SENSOR_DELAY_NORMAL);
            averageValue = 0;
            SensorHistorise = 0;
        }


        if (CurrentState == 4) {
            // Sensitivity 2 selects the meeting indicator; state 4 selects the red variant of
            // either indicator.
            if (GlobalSettings.getMicrophoneSensitivity() == 2) {
                micIndicatorView.setBackgroundResource(R.drawable.icn_meeting_indicator_red);
            } else {
                micIndicatorView.setBackgroundResource(R.drawable.icn_dictation_indicator_red);
            }
        } else {
            if (GlobalSettings.getMicrophoneSensitivity() == 2) {
                micIndicatorView.setBackgroundResource(R.drawable.icn_meeting_indicator);
            } else {
                micIndicatorView.setBackgroundResource(R.drawable.icn_dictation_indicator);
            }
        }


    }

    /**
     * Initializes the edit mode button, which opens the edit mode selection.
     */
    void editmodeButton() {

        insovwappbutton = (ImageButton) findViewById(R.id.toggleEditmodeButton);
        insovwappbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startIntent = new Intent(view.getContext(), ChooseEditModeActivity_Air.class);
                // editModeChosen is set before the chooser opens with request code 0.
                editModeChosen = true;
                startActivityForResult(startIntent, 0);


            }
        });


    }

    // DeletePartialbutton
    void setDeletepartialbutton() {

        deletepartialbutton = (ImageButton) findViewById(R.id.DeletePartialbutton);
        deletepartialbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without the storage permission, the permission screen opens instead and nothing
                // is hidden.
                if (checkExtMemPermission()) {

                    visualizerview.setVisibility(false);
                    recordbutton.setVisibility(View.INVISIBLE);
                    playbutton.setVisibility(View.INVISIBLE);
                    prioritybutton.setVisibility(View.INVISIBLE);

                    righttext.setVisibility(View.INVISIBLE);
                    middletext.setVisibility(View.INVISIBLE);
                    lefttext.setVisibility(View.INVISIBLE);

                    // The EOL, index, info line and slider views are hidden only on the speech pad
                    // device.
                    if (speechPadDevice()) {
                        eolbutton.setVisibility(View.INVISIBLE);
                        indexbutton.setVisibility(View.INVISIBLE);

                        infoline1.setVisibility(View.INVISIBLE);
                        infoline2.setVisibility(View.INVISIBLE);
                        infoline3.setVisibility(View.INVISIBLE);
                        infoline4.setVisibility(View.INVISIBLE);

                        sliderpos1.setVisibility(View.INVISIBLE);
                        sliderpos2.setVisibility(View.INVISIBLE);
                        sliderpos3.setVisibility(View.INVISIBLE);
                        sliderpos4.setVisibility(View.INVISIBLE);
                    }

                    Intent startGeneralOption = new Intent(DictationActivity.this, DeletePartialActivity.class);
                    // The dictation is passed under the extra key "com.lansalix.beans.Dictation".
                    startGeneralOption.putExtra("com.lansalix.beans.Dictation", dictation);
                    startActivityForResult(startGeneralOption, 0);
                }
            }
        });
    }

    /**
     * Shows the current edit mode on the edit mode button and enables or disables the button; it
     * does this only on the speech pad device.
     */
    void showEditmodeSelectedState() {

        if (!speechPadDevice()) {
            return;
        }

        // The button is disabled while ReadLockFlag(16) is set, while CurrentState is anything
        // other than 1 or 9, or while Keys.DauerlastStarted is true.
        if (ReadLockFlag(16) ||
                (((CurrentState != 1) && (CurrentState != 9)) || Keys.DauerlastStarted)) {

            // This switch has no default, so an EditMode2 outside 0 to 2 keeps whatever background
            // the button had. The enabled branch falls back to the overwrite icon instead.
            switch (EditMode2) {
                case (0):
                    insovwappbutton.setBackgroundResource(R.drawable.btn_insert_inactive);
                    break;
                case (1):
                    insovwappbutton.setBackgroundResource(R.drawable.btn_overwrite_inactive);
                    break;
                case (2):
                    insovwappbutton.setBackgroundResource(R.drawable.btn_append_inactive);
                    break;
            }

            insovwappbutton.setEnabled(false);

        } else {
            insovwappbutton.setEnabled(true);
            switch (EditMode2) {
                case (0):
                    insovwappbutton.setBackgroundResource(R.drawable.btn_insert);
                    break;
                case (1):
                    insovwappbutton.setBackgroundResource(R.drawable.btn_overwrite);
                    break;
                case (2):
                    insovwappbutton.setBackgroundResource(R.drawable.btn_append);
                    break;

                default:
                    insovwappbutton.setBackgroundResource(R.drawable.btn_overwrite);
                    break;
            }

        }

    }

    /**
     * Sets up the index button, which adds or removes an index marker depending on CurrentState
     * and nearness to an existing index.
     */
    void indexButton() {
        indexbutton = (ImageButton) findViewById(R.id.setIndexButton);
        indexbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button does nothing unless CurrentState is 1, 2, 3 or 4.
                if (CurrentState == 2 ||
                        CurrentState == 4 ||
                        CurrentState == 3 ||
                        CurrentState == 1) {
                    // In state 1 or 3 near an existing index, the user is asked before the marker
                    // is removed.
                    if (((CurrentState == 1) || (CurrentState == 3)) &&
                            mediaservice.getPlayer().isNearIndex()) {
                        dialog_DeleteMarker();
                    } else {
                        // Outside state 4 and away from an index, the player marker call is made
                        // and the markers are saved to the dictation. In every other case, such as
                        // state 4 or state 2 near an index, the recorder handles it and nothing is
                        // saved here.
                        if ((CurrentState != 4) && !mediaservice.getPlayer().isNearIndex()) {
                            mediaservice.getPlayer().set_clear_VisualizerIndexMarker();
                            dictation.setIndexMarker(visualizerview.getWaveformIndexMarkers());
                            Dictations.getInstance(DictationActivity.this).saveDictation(dictation);
                        } else {
                            mediaservice.getRecorder().set_clear_VisualizerIndexMarker();
                        }
                    }
                }


            }
        });
    }

    /**
     * Yes calls the player's set_clear_VisualizerIndexMarker and saves the markers to the
     * dictation; No leaves them unchanged.
     */
    void dialog_DeleteMarker() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_marker_title)
                .setMessage(R.string.delete_marker_text)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mediaservice.getPlayer().set_clear_VisualizerIndexMarker();
                        dictation.setIndexMarker(visualizerview.getWaveformIndexMarkers());
                        Dictations.getInstance(DictationActivity.this).saveDictation(dictation);

                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();

    }


    /**
     * Sends the dictation through RecordingsActivity.instance if canChangeDictate() allows it;
     * otherwise a toast explains why not.
     */
    void dialog_SendAfterEol() {
        if (canChangeDictate()) {

            // When PhilipsTabHost.JWD_Device() is true, the slider thread is interrupted and
            // cleared before sending.
            if(PhilipsTabHost.JWD_Device() && sliderThread!=null){
                sliderThread.interrupt();
                sliderThread =null;
            }

            RecordingsActivity.instance.recordingsDictationSend(new AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>() {


                @Override
                public void onTaskUpdate(Dictation dictationCopy) {

                }

                // Before the send runs, a new dictation is created and the recording thread is
                // enabled again.
                @Override
                public void onTaskPreExecute(Boolean b) {
                    createDictation();
                    enable_rec_thread();
                }

                @Override
                public void onSpeechliveAlert(Dictation dictation, int error_code) {

                }

                @Override
                public void onException(DisplayableException de) {
                }

                @Override
                public void onTaskComplete(List<Dictation> dictations) {

                }
            }, dictation);

        } else {
            int errorMessage;
            // If sending is not allowed, an idle dictation is reported as empty and a working one
            // as in use.
            if (!(isWorking())) {
                errorMessage = R.string.dictation_sending_error_empty;
            } else {
                errorMessage = R.string.dictation_sending_error_in_use;
            }
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Shows the four buttons only when useTouchButtons() is true.
     */
    void switchVisibility() {

        // INVISIBLE keeps the layout space of the four buttons, unlike the GONE used in
        // PlayWindRewind_ButtonVisible.
        USE_FOUR_OLD_BUTTONS = useTouchButtons();

        if (USE_FOUR_OLD_BUTTONS) {
            playbutton.setVisibility(View.VISIBLE);
            recordbutton.setVisibility(View.VISIBLE);
            rewindbutton.setVisibility(View.VISIBLE);
            windbutton.setVisibility(View.VISIBLE);
        } else {
            playbutton.setVisibility(View.INVISIBLE);
            recordbutton.setVisibility(View.INVISIBLE);
            rewindbutton.setVisibility(View.INVISIBLE);
            windbutton.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Shows or hides the play, wind and rewind buttons.
     *
     * @param visible
     */
    void PlayWindRewind_ButtonVisible(boolean visible) {
        if (visible) {
            playbutton.setVisibility(View.VISIBLE);
            rewindbutton.setVisibility(View.VISIBLE);
            windbutton.setVisibility(View.VISIBLE);
        } else {
            // GONE frees the space of the buttons, so neighbouring views can move into it.
            playbutton.setVisibility(View.GONE);
            rewindbutton.setVisibility(View.GONE);
            windbutton.setVisibility(View.GONE);
        }
    }

    /**
     * @return the slider position assignment of the current slider type, or null for an unknown type
     */
    int[] getSliderAssignmentArray() {
        if (sliderType == 1) {
            return Konstant.SLIDERPOSITION_ASSIGNMENT_OLYMPUS;
        } else if (sliderType == 0) {
            return Konstant.SLIDERPOSITION_ASSIGNMENT_PHILIPS;
        } else if (sliderType ==2){
            return Konstant.SLIDERPOSITION_ASSIGNMENT_GRUNDIG;
        }else {
            // Callers get null for a sliderType other than 0, 1 or 2.
            return null;
        }

    }

    /**
     * Binds the media service and starts it if the binding succeeded.
     */
    void bindSimpleMediaService() {
        // The media service is bound before it is started.
        Intent serviceIntent = new Intent(this, SimpleMediaService.class);

        // The service is bound through the application context and is started only if binding
        // succeeded. A service that is both bound and started keeps running after unbind until it
        // is stopped.
        if (this.getApplicationContext().bindService(serviceIntent,
                scon, Context.BIND_AUTO_CREATE)) {

            startService(serviceIntent);
        }
    }




    /**
     * Looks up the recording progress bar and lays it out against the visualizer.
     */
    void recProgressBarLayout(){

        RecProgressBar = (customizeProgressbar) findViewById(R.id.progressBarRec);
        // The bar is laid out from the visualizer start position, so visualizerview has to be set
        // before this is called.
        RecProgressBar.prepareLayout(visualizerview.startviewposition());


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)instance.RecProgressBar.getView().getLayoutParams();

    }

}
