/*
 * Runs the dictation screen. It binds the media service and picks the dictation to show in
 * prepareFile(). It then carries record, play, wind and pause requests from the touch buttons, the
 * slider state machine and the car mode buttons to the service's recorder and player, whose
 * listeners post time, level and stop events back onto the UI thread. onResume() stops short until
 * scon has set the static mediaservice, and scon then runs prepareFile() itself, so nothing that
 * touches the player or recorder can run before that. Screen state lives in many static fields,
 * chiefly CurrentState, tastenposition and the start-busy and active flags that isStop(),
 * isRecord(), isPlay() and stateAllowed() read. Mainly on SpeechPad devices, one thread ticks
 * every 50 ms to run key handling and then, on the UI thread, the state, wind, LED and
 * mandatory-input handlers; a second thread ticks every second to apply new settings, new data
 * lists and network changes.
 */
package com.lansalix.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.bramero.SaUmsManager;
import com.bramero.dictationmode.DictationMode;
import com.bramero.switchled.SwitchLed;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.lansalix.CheckSettingService;
import com.lansalix.PhilipsDictationRecorderActivity;
import com.lansalix.R;
import com.lansalix.WidgetProvider;
import com.lansalix.activities.settings.PermissionActivity;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.beans.Autor;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.NetworkShareServer;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.communication.NotifiedDictationSender;
import com.lansalix.communication.PollingHttpClass;
import com.lansalix.communication.xmltools.SettingsXMLFile;
import com.lansalix.communication.xmltools.XML_PullParser;
import com.lansalix.daos.DictationDAO;
import com.lansalix.data.Dictations;
import com.lansalix.data.EmailSendCheck;
import com.lansalix.data.Helper;
import com.lansalix.data.Konstant;
import com.lansalix.data.Settings;
import com.lansalix.data.TitleFilter;
import com.lansalix.exceptions.DisplayableException;
import com.lansalix.exceptions.RecorderException;
import com.lansalix.exceptions.StorageException;
import com.lansalix.media.FileHelper;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.Player;
import com.lansalix.media.audio.Recorder;
import com.lansalix.media.audio.UpdateListener;
import com.lansalix.media.audio.VisualizerView;
import com.lansalix.media.audio.simple.SimpleMediaService;
import com.lansalix.media.audio.simple.SimpleVisualizerView;
import com.lansalix.media.audio.simple.customizeProgressbar;
import com.lansalix.promotion.Popup;
import com.lansalix.promotion.Qsg_action_buttons;
import com.lansalix.promotion.Qsg_after_5_files;
import com.lansalix.promotion.Qsg_change_name;
import com.lansalix.promotion.Qsg_first_recording;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Also acts as the completion listener of the dictation task: onTaskComplete() saves each returned
 * dictation and keeps the last one. It is its own options menu handler too, and selecting a menu
 * item leaves car mode.
 */
public class DictationActivity extends AppCompatActivity implements AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>, OptionsMenuFunctionality{

    /**
     * Set in onCreate(). The static InitNetworkConnection() and recProgressBarLayout() reach this
     * screen through it, so both need onCreate() to have run first.
     */
    public static DictationActivity instance = null;


    /**
     * Slider position read by showSliderPosition(), which draws something only for 1 to 4.
     * handlePrepareStates() and RewindInsteadJumpAbs() also test it; for example, position 4 turns
     * a held jump key into a rewind request.
     */
    public static int tastenposition = 0;
    /**
     * Screen state: 1 stopped, 2 playing, 3 record pause, 4 recording, 5 winding, 6 rewinding.
     * Values 9 to 14 are requests that handlePrepareStates() turns into the matching real state
     * once stateAllowed() agrees: 9 to 1, 10 to 2, 11 to 3, 12 to 4, 13 to 5 and 14 to 6.
     */
    public static int CurrentState = 1;
    private ToggleButton recordbutton;
    private ToggleButton playbutton;
    private ImageView micIndicatorView = null;

    /**
     * Refreshed from the touch buttons setting by switchVisibility() and partOfOnResume(). When
     * true, performStop2() also unchecks the record toggle, and onResume() may enable play again
     * after mandatory input done in record pause.
     */
    boolean USE_FOUR_OLD_BUTTONS = false;
    /**
     * The dictation on screen. prepareFile(), createDictation() and onActivityResult() replace it.
     * Most button handlers use it without a null check, so they expect prepareFile() to have run
     * after the service connected.
     */
    public Dictation dictation;
    /**
     * Touch listeners for the wind and rewind buttons, made in windRewindButtons(). Each one winds
     * the player in a background loop while its button is held down.
     */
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
    /**
     * Slider type from the slider mode setting, read in partOfOnResume(). It picks the icon set in
     * showSliderPosition() and the array in getSliderAssignmentArray(), and after EOL it decides
     * whether a new dictation is created at once.
     */
    public  static  int sliderType;//0: Philips, 1: Olympus, 2: Grundig
    /**
     * Waveform view made in onCreate(); prepareFile() attaches it to the player and recorder. Its
     * getPosMSec() is the position used to start recording, to start playback and to test the
     * beginning and end of the dictation.
     */
    public  static VisualizerView visualizerview;
    private ImageButton insovwappbutton;
    private ImageButton indexbutton;
    private ImageButton eolbutton;
    private EditText lefttext;
    /**
     * Null until scon connects, and null again after the service disconnects. Handlers that reach
     * the player or recorder test it first, and isStop() treats a null service as stopped.
     */
    public static MediaService mediaservice;
    /**
     * Non-null once micIndicator() has registered the accelerometer listener, so registration
     * happens only once per activity.
     */
    private SensorManager sm = null;
    GlobalSettings globsettings;
    private ImageButton prioritybutton;
    private ImageButton deletepartialbutton;

    private float averageValue;
    private int SensorHistorise;

    /**
     * Level bar shown in place of the waveform while recording; the recorder listener feeds it the
     * level on each update.
     */
    public customizeProgressbar RecProgressBar;

    /**
     * Set when an edit mode chooser is opened and cleared by prepareFile(). While it is set,
     * isWorking() reports the screen as busy, which blocks editing and sending.
     */
    private boolean editModeChosen = false;
    /**
     * Edit mode for the next recording: 0 insert, 1 overwrite, 2 append, 3 ask with a dialog (see
     * startRecording()). Loaded from the setting in partOfOnResume() and replaced from the
     * chooser's result in onActivityResult(). LedRedOrGreen() shows mode 0 in green and all other
     * modes in red.
     */
    public int EditMode2;

    /**
     * Set when a permission screen or the partial delete screen opens. prepareFile() then reopens
     * the service's dictation instead of choosing another one, and clears the flag.
     */
    private boolean fromBack;

    /**
     * The 50 ms polling thread from sliderthread(); null means it is not running. Each place that
     * stops it interrupts it and sets this to null, which lets enable_rec_thread() and
     * partOfOnResume() start a new one.
     */
    private Thread sliderThread = null;

    /**
     * Accelerometer listener registered by micIndicator(). Like the recorder's listener it keeps a
     * running average of the inclination (0 degrees face up, 180 face down) in averageValue;
     * SensorHistorise counts down while it lies face down (above 170 degrees) and is set back to 5
     * when the device is lifted.
     */
    private final SensorListener sl = new SensorListener() {
        @Override
        public void onSensorChanged(int sensor, float[] values) {
            double norm_Of_g = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
            // When z alone carries more than 9 of the acceleration, the norm is replaced by |z|,
            // so the ratio below becomes exactly 1 or -1. Readings (0.5, 0.5, 9.8) give about 4
            // degrees with the full norm but 0 after this step.
            if ((norm_Of_g > 9.0) && (Math.abs(values[2]) > 9.0)) {
                norm_Of_g = Math.abs(values[2]);
            }
            // acos of z over the norm: a ratio of 1 gives 0 degrees (face up), 0 gives 90, and -1
            // gives 180 (face down).
            int inclination = (int) Math.round(Math.toDegrees(Math.acos(values[2] / norm_Of_g)));
            // Moves one fifth of the way towards the new reading. Starting from 0 with the device
            // face down (180), the average goes 36, 64.8, 87.8 and so on towards 180.
            averageValue = averageValue + ((inclination - averageValue) / 5);
            if (averageValue < 170) {
                // Starting from 5, it takes five readings with the average at or above 170 to
                // count down to 0.
                SensorHistorise = 5;
            } else if (SensorHistorise > 0) {
                SensorHistorise--;
            }
        }

        @Override
        public void onAccuracyChanged(int sensor, int accuracy) {
        }
    };

    /**
     * Connection to the media service bound in bindSimpleMediaService(). onResume() stops short
     * while mediaservice is null, so once the service is there the dictation is chosen and shown
     * the way onResume() does after a pause.
     */
    private final ServiceConnection scon = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mediaservice = ((MediaService.LocalBinder) binder).getService();
            // dictation_pause is the flag prepareFile() tests before it chooses a dictation at
            // all.
            dictation_pause = true;
            prepareFile();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // From here on, the handlers that test mediaservice skip their work until the service
            // is bound again.
            mediaservice = null;
        }
    };

    /**
     * Polls the settings and data list servers; started by InitNetworkConnection() or, if that has
     * not run, by CheckSettingService.
     */
    public static PollingHttpClass pollingHttp;



    private ImageButton newbutton;

    /**
     * Player listener made once in playerListener(); prepareFile() registers it with the player on
     * every call.
     */
    private UpdateListener playerlistener;
    private ImageButton recordbutton_car;
    private ImageButton car_next_button;
    private ImageButton car_send_button;

    /**
     * Registered with the waveform only while the touch counterline setting is on and car mode is
     * off. Otherwise null is registered and touching the waveform does nothing.
     */
    private VisualizerView.InputListener visualinputlistener;

    /**
     * True after any player update; the index marker jumps set it to false just before winding.
     */
    private boolean seekreached;

    /**
     * Set by startPlayback() before the player is asked to start. startplaybackbusy ends at the
     * first player update that finds the player playing; activityplayactive ends when playback
     * stops or pauses. isStop(), isPlay() and stateAllowed() count both, so a second start is
     * refused while one is pending.
     */
    private static boolean activityplayactive=false;
    private static boolean startplaybackbusy=false;
    /**
     * ID returned by the storage prohibit call in startPlayback(). On JWD devices it is passed
     * back to the allow call when playback stops or pauses.
     */
    private static long prohibitID_play;

    /**
     * Set when the barcode scanner opens. isWorking() reports busy while it is set, and
     * prepareFile() clears it.
     */
    private boolean barcodeTriggered;
    private boolean funct_pos_1_activ;      // false = icon at position 1 is inactive
    private boolean funct_pos_2_activ;      // false = icon at position 2 is inactive
    private boolean funct_pos_3_activ;      // false = icon at position 3 is inactive
    public static int selected_pos=0;            // selected_pos (function)
    private ImageButton image_btn_pos_1;
    private ImageButton image_btn_pos_2;
    private ImageButton image_btn_pos_3;
	
	/**
	 * Set when onResume() starts the quick start guide's first recording on a non-SpeechPad
	 * device. The following pause() then opens the rename guide once and clears it.
	 */
	private boolean first_start_qsg_1_2;


	
	/**
	 * Low battery flag kept by the battery receiver: true at level 8 or less on JWD devices and at
	 * 3 or less elsewhere. startRecording() refuses to start while it is set.
	 */
	private boolean reclowvoltage;
	private BroadcastReceiver bcr;
	/**
	 * True from the start of a recording until pause(). Only while it is set does a low battery
	 * reading pause the recording and show the warning.
	 */
	private boolean broadcasting;
	/**
	 * Warning sound made in setBroadcast(); it plays for low battery and for the storage full
	 * alerts.
	 */
	private MediaPlayer lowbatt_warning;
	/**
	 * Recording counterparts of the play flags. handlePrepareStates() sets startrecordbusy and
	 * activityrecordactive before calling startRecording(). The first recorder update with the
	 * recorder running clears startrecordbusy, and the recorder's stopped() callback clears both.
	 * Each early return in startRecording() clears both as well.
	 */
	private static boolean startrecordbusy=false;
	private static boolean activityrecordactive = false;
	/**
	 * IDs from the storage prohibit calls in startRecording() and onResume(); each is handed back
	 * to the matching allow call.
	 */
	private static long prohibitID_rec=0;
	private static long prohibitID_resume=0;
	/**
	 * Title field and input method manager kept by closeKeyboard1() for the static getters further
	 * down. imm1created tells whether they have been set yet.
	 */
	private static Boolean imm1created = false; 
	private static EditText editText1;
	private static InputMethodManager imm1;

	/**
	 * Jump-back distance in milliseconds: the jump time setting in seconds times 1000, so a
	 * setting of 3 gives 3000. JumpAbs() winds back by this amount.
	 */
	public static int ABS_Time_msec_setting;
	/**
	 * Read in onResume() after a mandatory input screen closes. If it is not set, the mandatory
	 * sequence ends at step 7 and the state returns to stopped.
	 */
	public static boolean forcedConfirmed;
	public static boolean werbung_start_no;
	public static boolean switchedToSpeechPadDevice = false;
	/**
	 * Step of the mandatory input sequence: 0 not started, 1 author, 2 worktype, 3 category, 4
	 * barcode, 5 data list, 6 delivery, 7 finished. nextForcedStep() moves it and ForcedSteps()
	 * opens the screen for it; ConfirmProcess() is true for steps 1 to 6.
	 */
	public static int forcedStep = 0;
	/**
	 * Times of key presses for the EOL/priority key and the jump key; 0 means no pending press.
	 * Priority_EndOfLetter() acts 700 ms after the first press, and RewindInsteadJumpAbs() 200 ms
	 * after the jump press.
	 */
	public static long pressedTime1_EOL_PRI_msec = 0L;
	public static long pressedTime2_EOL_PRI_msec = 0L;
	public static long pressedTime1_ABS_msec = 0L;
	/**
	 * True while a mandatory input screen opened by ForcedSteps() is on top. It stops
	 * ForcedSteps() from opening another, and onResume() clears it and moves on.
	 */
	public static boolean isInMandatoryActivity = false;
	public static boolean forcedInputDoneInRecpause = false;
	/**
	 * Set after a scanned barcode was found in the data list. On the next resume,
	 * barcodeOrQrcodeScan() opens the data list screen for it.
	 */
	public static boolean jumpToPatlist = false;
	/**
	 * True between partOfOnResume() and onPause(). The LED code and the data list reload act only
	 * while it is set.
	 */
	public static boolean dictationActivity_active = false;

	/**
	 * True when the current recording was started from this screen; startRecording() then marks
	 * the dictation with normal mode status. prepareFile() clears it.
	 */
	private boolean RecordthroughdictationActivity;
	/**
	 * Blink counter advanced by FlashLeds() on every 50 ms tick. At 10 or more the LEDs toggle and
	 * the counter restarts at 0, so one phase lasts about half a second. Setting it to 21 gives an
	 * off phase on the next tick, 22 an on phase and 23 an off phase.
	 */
	private int zdiff_led_flash;

	/**
	 * Recorder listener made once in recorderListener() and registered with the recorder in every
	 * prepareFile() call.
	 */
	private UpdateListener recorderlistener;
	
	/**
	 * Edit mode setting read in onResume(). It is used only to choose the insert, overwrite or
	 * append images of the function icons, and 3 is drawn like insert.
	 */
	private int edit_mode;
	public static int simpleVisView;
	/**
	 * Set when the waveform is touched while stopped on a SpeechPad device; partOfOnResume()
	 * resets it together with allowedAt_integer and simpleVisView.
	 */
	public static boolean zaehlwerksbalkenBeruehrt=false;
	public static int allowedAt_integer = 0;

	/**
	 * Screen timeout in seconds, the system value divided by 1000; startDimScheduler() dims the
	 * screen after this many seconds.
	 */
	private long sleeptimeFromSystemMenu;
	
	/**
	 * Single-thread executor for the dim timer. A pending dim is cancelled by shutting the
	 * executor down and making a new one, because a shut-down executor rejects new tasks.
	 */
	ScheduledThreadPoolExecutor spexe1 = new ScheduledThreadPoolExecutor(1);
	displayDimLater displayDimObject1 = new displayDimLater();
	/**
	 * False while a dim is scheduled and has not yet run; displayDimLater and stopDimScheduler()
	 * set it to true.
	 */
	boolean DimTimerFinished;
	WindowManager.LayoutParams layoutparams;
	private Window window1;
	/**
	 * Content chosen for each of the four info lines, read from settings in partOfOnResume();
	 * showInfoLine() draws values 0 to 20.
	 */
	private int[] fourInfoLines = new int[4];
	/**
	 * Forced LED blink: 0 none, 1 green, 2 red. LedFlashRedOrGreen() picks 1 for insert mode and 2
	 * otherwise. FlashLeds() blinks while this is above 0 or while the state is record pause.
	 */
	int FlashLedNumber=0;
	/**
	 * Set when touching the waveform switched Dauerlast off and moved to state 9.
	 * update_Indexbutton_Editbutton_Leds_Sliderpos() then calls Keys.DauerlastOnOff() once more if
	 * Dauerlast is still marked started when the stop state 1 is reached.
	 */
	boolean beendeDauerlastMitStopstate=false;
	public static int smart1_assignment;
	/**
	 * The one-second thread from datalistthread(). onPause() stops and clears it, and
	 * partOfOnResume() starts it again.
	 */
	private Thread datalistThread=null;
	/**
	 * Tells prepareFile() to choose the dictation again. It is set on service connection, in
	 * onPause() when the screen is idle and not interrupted, and when the service's dictation no
	 * longer exists in the list. prepareFile() clears it.
	 */
	private boolean dictation_pause;
	public static boolean onStop_before;
	/**
	 * Set in onStop(). prepareFile() then reopens the service's dictation after sleep or the home
	 * key, and clears it.
	 */
	private boolean from_Sleep_or_Home;
	/**
	 * Cleared in onPause() and at the end of each choice in prepareFile(). While it is set, coming
	 * back from sleep or from the back key does not reopen the service's dictation, and a
	 * dictation passed by the tab host may replace it.
	 */
	public static boolean fromTabHost;
	/**
	 * Number of data list rows that match the last scanned barcode, set in onActivityResult().
	 */
	public static int numberOfEqualStrings = 0;

	private SettingsXMLFile settingsXMLFile;
    private AlertDialog deleteAlert;


    /**
     * Notification channel IDs used by onPause() on Android 8.0 and later; playback and recording
     * each get their own channel.
     */
    public static String PLAYER_NOTIFICATION_CHANNEL = "PLAYER_NOTIFICATION_CHANNEL";
    public static String RECORDER_NOTIFICATION_CHANNEL = "RECORDER_NOTIFICATION_CHANNEL";

	/**
	 * Set by the background part of pause(): true if a recording was paused, false if playback
	 * was. pause()'s onPostExecute restores the buttons itself only after playback.
	 */
	private boolean RecordPause;
    // the following 3 variables represent, which functionality stands at what place:
    // for example if "1" stands at position 1, then this is the edit-icon
    public static int func_pos_1, func_pos_2, func_pos_3;

    /**
     * Network flags refreshed every second by datalistthread() on SpeechPad devices. In car mode
     * the send button needs one of them on those devices.
     */
    boolean connectedWithWiFiNetwork = false;
    boolean connectedWithEthernet = false;
	/**
	 * True while F5 is held on a SpeechPad device; set in onKeyDown() and cleared in onKeyUp().
	 */
	public static boolean F5isPressed = false;

    /**
     * 1 stopped, 9 a stop already requested. performStop2() does nothing more while it is 9, and
     * isStop() sets it back to 1 whenever it finds everything stopped.
     */
    private int wantedState          = 1;

    /**
     * Test message line, written by write() only when the test switch is on.
     */
    private TextView infoline5;

    /**
     * Player for the scan and warning beeps of beep1(). A new one is made for each beep, and the
     * previous one is stopped first.
     */
    private MediaPlayer beepPlayer;
    /**
     * Music volume saved before a beep on JWD devices and restored after it; maxVolume is read
     * once in onCreate().
     */
    int originalVolume;
    int maxVolume;
    AudioManager mAudioManager;
    
    /**
     * startMessage and numberOfMessage queue one message for outputToast() on the next slider
     * tick.
     */
    public static boolean startMessage = false;
    public static int numberOfMessage = 0;
    /**
     * Last toast from showToast(); a new toast is made only when this one is no longer visible.
     */
    public static Toast toastShow;

    /**
     * accelValue is the extra wind step in milliseconds added on each tick. accelDir true lets
     * incrementWindspeed() raise it; false halves it while braking.
     */
    boolean accelDir;
    private int accelValue;
    
    /**
     * Number of wind ticks since winding started. incrementWindspeed() raises the step after 100
     * and after 160 ticks, which is 5 s and 8 s at one tick per 50 ms.
     */
    private int time_after_windstart = 0;
    /**
     * Set when the slider moves; the next slider tick redraws the slider position and clears it.
     */
    public static boolean sliderPositionChanged = true;
    /**
     * Phase of the LED blink in FlashLeds(); true means the next toggle switches the LEDs on.
     */
    private boolean toggleBlinkButton;
    /**
     * One-shot requests, handled and cleared by JumpAbs() and NewFile().
     */
    public static boolean  jumpabs = false;
    /**
     * Snapshots written on every slider tick: from getEol(), isDictateOfLengthNull(), the
     * beginning and end tests, and whether the service and the dictation are present.
     */
    public static boolean isEol = false;
    public static boolean isEmptyFile = false;
    public static boolean beginofdictation=false;
    public static boolean endofdictation=false;
    public static boolean makeNewfile = false;
    public static boolean dictationAvailable = false;
    public static boolean mediaAvailable = false;


	/**
	 * Title of the current dictation, copied whenever the window gains focus.
	 */
	public static String show_left_text;

    ConnectivityManager connManager1;

    /**
     * Last value given to enableIcons() by datalistthread(), so the icons are redrawn there only
     * when the network or stop state changes.
     */
    private boolean iconsEnabled = false;

	/**
	 * ID from the storage prohibit call in task_delete_file(); it is released whichever button of
	 * the delete question is pressed.
	 */
	private static long prohibitID_delete;
    /**
     * Handler made with the activity on the UI thread; displayDimLater posts through it so the
     * dimming runs there.
     */
    private final Handler        myUiHandler = new Handler();


    /**
     * Shows the Dictate layout, looks up the views that no set-up method looks up, wires every
     * button and listener and binds the media service; the dictation is shown once the service
     * is connected (see scon).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, because InitNetworkConnection() and recProgressBarLayout() reach the activity
        // through this static field.
        instance = this;
        // A service held from an earlier screen of this process is taken again through scon.
        mediaservice = null;
        setContentView(R.layout.dictation);

        // The waveform view is made here and put into its place in the layout, as
        // DeletePartialActivity does with its own.
        RelativeLayout visualizerlayout = (RelativeLayout) findViewById(R.id.visualizerview);
        visualizerview = new SimpleVisualizerView(this);
        visualizerview.getView().setLayoutParams(new RelativeLayout.LayoutParams(visualizerlayout.getLayoutParams()));
        visualizerlayout.addView(visualizerview.getView());
        recordbutton_car = (ImageButton) findViewById(R.id.recordbutton_car);
        infoline1 = (TextView) findViewById(R.id.infoline1);
        infoline2 = (TextView) findViewById(R.id.infoline2);
        infoline3 = (TextView) findViewById(R.id.infoline3);
        infoline4 = (TextView) findViewById(R.id.infoline4);
        infoline5 = (TextView) findViewById(R.id.infoline5);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Read once so that beep1() can set the music stream to half its maximum on JWD devices.
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        connManager1 = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The system's screen timeout is in milliseconds; the dim scheduler counts seconds.
        sleeptimeFromSystemMenu = android.provider.Settings.System.getInt(getContentResolver(),
                android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 30000) / 1000;

        // These set-up calls look up and wire the views used later. carModeButtons() needs
        // recordbutton_car, found above; recProgressBarLayout() and middleAndRightText() need the
        // waveform view, made above.
        recordButton();
        playButton();
        windRewindButtons();
        sliderPositionButton();
        leftText();
        middleAndRightText();
        editmodeButton();
        setDeletepartialbutton();
        indexButton();
        priorityButton();
        eolButton();
        newButton();
        // On SpeechPad devices the long press on each function icon opens New_Icon_Air instead of
        // New_Icon; the short press works the same on both.
        if (speechPadDevice()) {
            action_air_pos_1();
            action_air_pos_2();
            action_air_pos_3();
        } else {
            action_pos_1();
            action_pos_2();
            action_pos_3();
        }
        carModeButtons();
        recProgressBarLayout();

        // The listeners are only created here; prepareFile() registers them with the player and
        // recorder once the service is there.
        playerListener();
        recorderListener();
        visualinputListener();
        // Registers the battery receiver that pauses a recording on low battery.
        setBroadcast();

        // The screen has no dictation until scon's onServiceConnected() runs prepareFile().
        bindSimpleMediaService();
    }

    /**
     * Starts the polling of the settings and data list servers once, with the running dictation
     * screen for its messages, and the LAN polling that sends unsent EOL dictations to the network
     * share. PhilipsTabHost calls it after its tabs, and so this activity, exist.
     */
    public static void InitNetworkConnection() {
        // pollingHttp doubles as the started-once flag, so later calls from the tab host do
        // nothing. instance must already be set by onCreate().
        if (pollingHttp == null) {
            pollingHttp = new PollingHttpClass(instance.getApplicationContext(), instance);
            // The sender is made once, together with pollingHttp, and is not kept in a field.
            new NotifiedDictationSender(instance, new NetworkShareServer(instance));
        }
    }

    /**
     * The four touch buttons (record, play, wind, rewind) are used when the setting for the
     * buttons of devices without slider is on.
     */
    boolean useTouchButtons() {
        return getUseNonSpadButtons(this);
    }

    /**
     * Initializes the record button: a click while recording pauses, a click while stopped starts
     * a recording, as the car mode record button does.
     */
    void recordButton() {
        recordbutton = (ToggleButton) findViewById(R.id.recordbutton);
        recordbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicks before the service connects or without the permission are undone.
                if (mediaservice == null || !checkRecPermission(1)) {
                    recordbutton.toggle();
                    return;
                }
                // On a SpeechPad the slider's state machine records and stops, as the keys do.
                if (speechPadDevice()) {
                    // 12 and 9 are the record and stop request states of CurrentState, which
                    // handlePrepareStates() carries out on a later slider tick.
                    Keys.gotoWishState(isStop() ? 12 : 9);
                    return;
                }

                if (isRecord()) {
                    if (dimButNotDark()) {
                        stopDimScheduler();
                    }
                    // Closing the keyboard also clears the title field's focus before the
                    // recording state changes.
                    closeKeyboard1();
                    pause();
                } else if (isStop()) {
                    closeKeyboard1();
                    // Marks the recording as started from this screen; startRecording() then sets
                    // the dictation's normal mode status.
                    RecordthroughdictationActivity = true;
                    startRecording();
                }
            }
        });
    }

    /**
     * Checks the record audio and external storage permissions on Android 6.0 and newer;
     * if one of them is missing, PermissionActivity is started to request them.
     *
     * @param permissionflag passed on to PermissionActivity
     */
    private boolean checkRecPermission(int permissionflag) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checked against the application context; recording needs both audio and storage to
            // be granted.
            int resultrec = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
            int resultstg = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);


            if (resultrec != PackageManager.PERMISSION_GRANTED ||
                    resultstg != PackageManager.PERMISSION_GRANTED) {
                Intent startIntent = new Intent(DictationActivity.this, PermissionActivity.class);
                startIntent.putExtra("AudioPERMISSION", permissionflag);

                // Request code 10 is shared by all three permission checks, and onActivityResult()
                // does not branch on it.
                startActivityForResult(startIntent, 10);

                // On JWD devices the slider thread stops while the permission screen is up;
                // partOfOnResume() starts it again on SpeechPad devices.
                if (PhilipsTabHost.JWD_Device()) {
                    disable_rec_thread();
                }
                fromBack = true;
                // false makes the caller drop its action, which then has to be triggered again.
                // The quick start recording in onResume() is tried again because its flag stays
                // set.
                return false;
            }
        }

        return true;
    }

    /**
     * Storage-only check used before partial deletion. If the grant is missing, it opens
     * PermissionActivity with the ExtMEMPERMISSION extra and sets fromBack, as
     * checkRecPermission() does.
     */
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

    /**
     * Camera and read-storage check used before barcode scanning and photo capture; otherwise it
     * works like checkExtMemPermission().
     */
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

                if (mediaservice == null) {
                    return;
                }
                // On a SpeechPad through the slider's state machine, as Rec.
                if (speechPadDevice()) {
                    // 10 is the play request state when stopped, and 9 the stop request otherwise,
                    // as for the record button.
                    Keys.gotoWishState(isStop() ? 10 : 9);
                    return;
                }

                // The player's own state decides, not the toggle's checked state, so a click
                // during playback pauses it.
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
        // Winder uses only the sign of the first argument, to pick forward or backward; the step
        // itself comes from accelValue.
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

        // The slider icons exist only on SpeechPad devices, so other devices return at once.
        if (!speechPadDevice()) {
            return;
        }


        if (tastenposition < 1 || tastenposition > 4) return;

        // Each slider type first sets the positions that are not selected to their idle images,
        // then marks the selected one. The record states 3 and 4 swap record images into the play
        // or stop places.
        switch (sliderType) {

            case 0:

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

                        // Type 0 puts play at position 2, but while recording (state 4) that
                        // position shows the active record image.
                        if (CurrentState == 4)
                            sliderpos2.setBackgroundResource(R.drawable.icn_record_active);
                        else
                            sliderpos2.setBackgroundResource(R.drawable.icn_play_active);
                        break;

                    case 3:

                        // With type 0 at position 3 in record pause, position 2 shows the idle
                        // record image and position 3 the active record-pause image. In any other
                        // state, position 3 shows the active stop image.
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

                // Type 1 uses fixed images (record, stop, play, rewind) that no state changes.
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

                        // Type 2 at position 2 in record pause shows the active record-pause image
                        // there and the idle record image at position 3.
                        if (CurrentState == 3) {
                            sliderpos2.setBackgroundResource(R.drawable.icn_recordpause_active);
                            sliderpos3.setBackgroundResource(R.drawable.icn_record);
                        } else
                            sliderpos2.setBackgroundResource(R.drawable.icn_stop_active);
                        break;

                    case 3:

                        // At position 3, type 2 shows active record while recording and active
                        // play otherwise.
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
        // Input filters from TitleFilter restrict what can be typed into the title.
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

                // An empty field is ignored, so deleting the whole title never renames the
                // dictation.
                if (s.toString().equals("")) {
                    return;
                }

                // While recording, typing restarts the dim timer, as key presses do below.
                if (mediaservice != null)
                    if (isRecord() && dimButNotDark()) {
                        startDimScheduler();

                    }

                // An invalid title only shows a toast; the dictation keeps its old title while the
                // field shows the new text.
                if (!Dictation.isValidTitle(s.toString())) {
                    Toast.makeText(DictationActivity.this, R.string.error_dictation_title, Toast.LENGTH_SHORT).show();
                } else if (dictation != null &&
                        !dictation.getTitle().equals(s.toString())) {

                    // The old title is kept to check whether this dictation was the stored empty
                    // dictation. If it was, that record is updated to the renamed dictation.
                    String currentDictationTitle = dictation.getTitle();
                    // The playback position is read before the service is reset and sought back
                    // afterwards, so renaming leaves the position where it was. Without a service
                    // it stays 0 and nothing is sought.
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
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isRecord() && dimButNotDark()) {
                        startDimScheduler();
                    }
                }
                // false lets the field handle the key as usual.
                return false;
            }
        });

    }

    /**
     * Sets the fonts of the middle and right text; on other devices than the speech pad
     * the texts are also positioned relative to the visualizer.
     */
    void middleAndRightText() {
        // On SpeechPad devices the middle text keeps its layout font and position; only the right
        // text gets the medium font.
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

            // The right text sits at the parent's right edge, moved in by the waveform's end
            // offset and down by 5 times viewdensity(). The middle text sits to its left with a
            // gap of 15 times viewdensity().
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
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
        // Looked up on first use; prepareFile() calls this only on SpeechPad devices.
        if (micIndicatorView == null) {
            micIndicatorView = (ImageView) findViewById(R.id.mic_indicator);
        }

        // Registers the accelerometer once, so later calls only redraw the icon; the average and
        // the counter start from 0.
        if (sm == null) {
            sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sm.registerListener(sl,
                    SensorManager.SENSOR_ACCELEROMETER,
                    SensorManager.SENSOR_DELAY_NORMAL);
            averageValue = 0;
            SensorHistorise = 0;
        }


        // Recording (state 4) shows the red icon. Microphone sensitivity 2 chooses the meeting
        // images, and any other value the dictation images.
        if (CurrentState == 4) {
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
                // editModeChosen keeps isWorking() true until prepareFile() runs after the chooser
                // closes.
                editModeChosen = true;
                // Every screen here is opened with request code 0 or 10, so onActivityResult()
                // tells the results apart by their extras.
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
                // Without storage permission nothing is hidden, and the permission screen opens
                // instead.
                if (checkExtMemPermission()) {

                    // The controls are hidden while the partial delete screen is open;
                    // onActivityResult() shows them again when that screen returns its extra.
                    visualizerview.setVisibility(false);
                    recordbutton.setVisibility(View.INVISIBLE);
                    playbutton.setVisibility(View.INVISIBLE);
                    prioritybutton.setVisibility(View.INVISIBLE);

                    righttext.setVisibility(View.INVISIBLE);
                    middletext.setVisibility(View.INVISIBLE);
                    lefttext.setVisibility(View.INVISIBLE);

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
     * Draws the edit mode button on SpeechPad devices. It is disabled, with the inactive image,
     * while lock flag 16 is set, while the state is neither stopped (1) nor a stop request (9), or
     * while Dauerlast runs. Otherwise it is enabled with the normal image.
     */
    void showEditmodeSelectedState() {

        if (!speechPadDevice()) {
            return;
        }

        if (ReadLockFlag(16) ||
                (((CurrentState != 1) && (CurrentState != 9)) || Keys.DauerlastStarted)) {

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

                // Any other mode, such as 3 (ask), is drawn as overwrite.
                default:
                    insovwappbutton.setBackgroundResource(R.drawable.btn_overwrite);
                    break;
            }

        }

    }

    void indexButton() {
        indexbutton = (ImageButton) findViewById(R.id.setIndexButton);
        indexbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only while stopped, playing, in record pause or recording.
                if (CurrentState == 2 ||
                        CurrentState == 4 ||
                        CurrentState == 3 ||
                        CurrentState == 1) {
                    // Stopped or in record pause near an existing marker: ask before removing it.
                    if (((CurrentState == 1) || (CurrentState == 3)) &&
                            mediaservice.getPlayer().isNearIndex()) {
                        dialog_DeleteMarker();
                    } else {
                        // Away from a marker and not recording, the player sets a marker and the
                        // waveform's markers are saved with the dictation. While recording, or
                        // while playing near a marker, the recorder's
                        // set_clear_VisualizerIndexMarker() is called instead and nothing is saved
                        // here.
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

    void dialog_DeleteMarker() {
        // Yes calls the player's set_clear_VisualizerIndexMarker() at the current position and
        // saves the waveform's markers; No leaves everything as it was.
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


    void dialog_SendAfterEol() {
        // Sending needs an idle screen with a dictation; otherwise a toast says which of the two
        // is missing.
        if (canChangeDictate()) {

            // On JWD devices the slider thread is stopped for the send; enable_rec_thread() in
            // onTaskPreExecute() starts it again.
            if(PhilipsTabHost.JWD_Device() && sliderThread!=null){
                sliderThread.interrupt();
                sliderThread =null;
            }

            // Relies on RecordingsActivity.instance being set. The listener replaces the sent
            // dictation with a new one when the send begins, and does nothing in the other
            // callbacks.
            RecordingsActivity.instance.recordingsDictationSend(new AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>() {


                @Override
                public void onTaskUpdate(Dictation dictationCopy) {

                }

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
            // canChangeDictate() failed. If the screen is not working, the dictation was missing,
            // hence the 'empty' message.
            if (!(isWorking())) {
                errorMessage = R.string.dictation_sending_error_empty;
            } else {
                errorMessage = R.string.dictation_sending_error_in_use;
            }
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Shows or hides the four touch buttons according to the touch buttons setting; called from
     * partOfOnResume() on SpeechPad devices.
     */
    void switchVisibility() {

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
            return null;
        }

    }

    /**
     * Binds the media service and starts it if the binding succeeded.
     */
    void bindSimpleMediaService() {
        Intent serviceIntent = new Intent(this, SimpleMediaService.class);

        // Bound through the application context with auto-create. startService() follows only when
        // the bind call succeeded, so the service also runs as a started service.
        if (this.getApplicationContext().bindService(serviceIntent,
                scon, Context.BIND_AUTO_CREATE)) {

            startService(serviceIntent);
        }
    }




    void recProgressBarLayout(){

        RecProgressBar = (customizeProgressbar) findViewById(R.id.progressBarRec);
        // Aligns the level bar with the waveform's start offset.
        RecProgressBar.prepareLayout(visualizerview.startviewposition());


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)instance.RecProgressBar.getView().getLayoutParams();

    }


    void priorityButton()
    {
        this.prioritybutton = (ImageButton)findViewById(R.id.dictation_priority);
        prioritybutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The toggle and the save run on the thread pool; the image is set on the UI
                // thread afterwards from the new priority.
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        dictation.setPriority(!dictation.isPriority());

                        // A dictation without recorded time is changed only in memory;
                        // startRecording() saves it when the first take begins.
                        if(dictation.getDictTime() != 0)
                        {
                            Dictations.getInstance(DictationActivity.this).saveDictation(dictation);

                            // Dictations in audio format 1 also get saveds2PRI().
                            if(dictation.getDictationAudioFormat() == 1)
                            {
                                dictation.saveds2PRI();
                            }
                        }
                        return null;
                    }


                    @Override
                    protected void onPostExecute(Void dictation)
                    {
                        v.setSelected(DictationActivity.this.dictation.isPriority());
                        if(DictationActivity.this.dictation.isPriority()){
                            if(DictationActivity.this.speechPadDevice()){
                                DictationActivity.this.prioritybutton.setBackgroundResource(R.drawable.btn_mark_important_active);}
                            else{
                                DictationActivity.this.prioritybutton.setBackgroundResource(R.drawable.ic_menu_priority_selected);
                            }
                        }else
                        {
                            if(DictationActivity.this.speechPadDevice()){
                                DictationActivity.this.prioritybutton.setBackgroundResource(R.drawable.btn_mark_important);}
                            else{
                                DictationActivity.this.prioritybutton.setBackgroundResource(R.drawable.ic_menu_priority);
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }


    /*
     * select_button function
     */
    void action_pos_1()
    {
        this.image_btn_pos_1 = (ImageButton) findViewById(R.id.button_pos_1);
        // A click runs the function assigned to position 1 only while enableIcons() has marked it
        // active. A long click opens New_Icon to pick another function.
        image_btn_pos_1.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
            if(funct_pos_1_activ==true){
                selected_pos = 1;
                select_function_pos(selected_pos);
                }
            }
        } );

        image_btn_pos_1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selected_pos=1;
                Intent launchNewIntent = new Intent().setClass(DictationActivity.this,New_Icon.class);
                startActivity(launchNewIntent);
                return true;
            }
        });
    }


    /*
     * select_air_button function
     */
    void action_air_pos_1()
    {
        this.image_btn_pos_1 = (ImageButton) findViewById(R.id.button_pos_1);
        // Same as action_pos_1(), except that the long click opens New_Icon_Air.
        image_btn_pos_1.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                if(funct_pos_1_activ==true){
                    selected_pos = 1;
                    select_function_pos(selected_pos);
                }
            }
        } );

        image_btn_pos_1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selected_pos=1;
                Intent launchNewIntent = new Intent().setClass(DictationActivity.this,New_Icon_Air.class);
                startActivity(launchNewIntent);
                return true;
            }
        });
    }



    /*
     * select_button function
     */
    void action_pos_2()
    {
        this.image_btn_pos_2 = (ImageButton) findViewById(R.id.button_pos_2);
        // Position 2 counterpart of action_pos_1().
        image_btn_pos_2.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                if(funct_pos_2_activ==true) {
                    selected_pos = 2;
                    select_function_pos(selected_pos);
                }
            }
        } );

        image_btn_pos_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selected_pos=2;
                Intent launchNewIntent = new Intent().setClass(DictationActivity.this,New_Icon.class);
                startActivity(launchNewIntent);
                return true;
            }
        });
    }

    /*
     * select_air_button function
     */
    void action_air_pos_2()
    {
        this.image_btn_pos_2 = (ImageButton) findViewById(R.id.button_pos_2);
        // Position 2 counterpart of action_air_pos_1().
        image_btn_pos_2.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                if(funct_pos_2_activ==true) {
                    selected_pos = 2;
                    select_function_pos(selected_pos);
                }
            }
        } );

        image_btn_pos_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selected_pos=2;
                Intent launchNewIntent = new Intent().setClass(DictationActivity.this,New_Icon_Air.class);
                startActivity(launchNewIntent);
                return true;
            }
        });
    }


    // Button send or save

    void eolButton()
    {
        this.eolbutton = (ImageButton) findViewById(R.id.dictation_endofletter);
        eolbutton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // EOL is toggled (and saved by toggleEol()) and the sent mark is cleared
                        // before the new state is tested.
                        toggleEol();
                        dictation.setSentEOL(false);


                        // Only setting EOL does anything more; clearing it ends here.
                        if(getEol() == true)
                        {
                            if(speechPadDevice()){
                            deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive_sa);
                            }else{
                                deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive);
                            }

                            // A remotely called dictation has its files transferred. Otherwise the
                            // cut image returns to active and the next step follows.
                            if(dictation.calledRemotely == true)
                            {
                                dictation.transferFiles(DictationActivity.this);
                            }
                            else
                            {
                                if(speechPadDevice()) {
                                    deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active_sa);
                                }else{
                                    deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active);
                                }

                                // With send after EOL, the dictation is sent and replaced.
                                // Otherwise slider types 0 and 2 start a new dictation at once,
                                // while type 1 keeps this one on screen.
                                if(getSendAfterEol(DictationActivity.this) == true)
                                {
                                    dialog_SendAfterEol();
                                }
                                else
                                {
                                    if(sliderType == 0 || sliderType== 2)
                                    {
                                        if(dictation != null)
                                        {
                                                createDictation();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    void newButton()
    {
        this.newbutton = (ImageButton) findViewById(R.id.dictation_new_eol);
        newbutton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                            // Makes a new dictation, or reuses the stored empty one, and shows it
                            // through prepareFile().
                            createDictation();
                    }
                });

        newbutton.setOnLongClickListener(
                new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        // The long press has no action and says so in a toast.
                        Toast.makeText(DictationActivity.this, R.string.no_customized_action, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
    }

    /**
     * set listener for the record, next, and send buttons used in car mode
     */
    void carModeButtons(){

        recordbutton_car.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same record/pause switch as the normal record button. The car next and send
                // buttons are also shown after pausing and locked while recording, and the tab
                // host's colour flag is set.
                if (checkRecPermission(1) == false) return;

                if(getCarMode(DictationActivity.this)==true){

                    if(isRecord()){  // switch to pause and set wait color

                        // Sets the tab host's colour flag and bumps its anzahl_b counter.
                        PhilipsTabHost.red_record_color=false;
                        PhilipsTabHost.anzahl_b++;

                        if (dimButNotDark()) {
                            stopDimScheduler();
                        }

                       closeKeyboard1();

                       pause();

                        car_next_button.setVisibility(View.VISIBLE);
                        car_send_button.setVisibility(View.VISIBLE);

                    }else if(isStop()){  // switch to record and set red color
                        car_next_button.setEnabled(false); // when recording we do not want send or next
                        car_send_button.setEnabled(false);

                        PhilipsTabHost.red_record_color=true;
                        PhilipsTabHost.anzahl_b++;


                        closeKeyboard1();
                        startRecording();

                    }

                }
            }
        });


        car_next_button = (ImageButton) findViewById(R.id.new_button_carmode_id);
        car_next_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createDictation();
                    }
                });

        car_send_button = (ImageButton) findViewById(R.id.send_button_carmode_id);
        car_send_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        task_send();
                    }
                });

        // With car mode on, enterCarmode() sets their visibility.
        if (getCarMode(DictationActivity.this) == false) {  // carMode OFF
            car_next_button.setVisibility(View.GONE);
            car_send_button.setVisibility(View.GONE);
        }

    } // carModeButtons


    void dialog_ConfirmCarmodeRestrictions(){

        // OK stores the confirmation, so carModeOn() goes straight to enterCarmode() next time;
        // Cancel leaves car mode off.
        AlertDialog myDialog = new AlertDialog.Builder(DictationActivity.this)
                .setTitle(R.string.carmode_confirmation_title)
                .setMessage(R.string.carmode_confirmation_text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        setCarModeConfirmation(DictationActivity.this,true);

                        enterCarmode();
                    }
                })

                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //do nothing
                    }
                })
                .show();

    }



    /**
     * car mode on
     */
    void carModeOn() {

        // The confirmation dialog appears only until it has been accepted once.
        boolean carModeConfirmationAvailable=getCarModeConfirmation(this);

        if (carModeConfirmationAvailable==false) {
            dialog_ConfirmCarmodeRestrictions();
        } else {
            enterCarmode();
        }
    }

    /**
     * Keeps the screen on, locks the title and stops waveform touch. It swaps in the car record
     * button, with a pause image while recording and a record image otherwise, disables and
     * shrinks the tabs, and saves car mode as on.
     */
    void enterCarmode(){

                // GUI must be different

                set_keepscreen(true);
                lefttext.setEnabled(false);

                visualizerview.registerInputListener(null);

                recordbutton.setVisibility(View.INVISIBLE);
                recordbutton_car.setVisibility(View.VISIBLE);

                if (isRecord() == true) {
                    recordbutton_car.setBackground(getResources().getDrawable(R.drawable.carmode_recordpausesymbol));
                    PhilipsTabHost.red_record_color=true;
                    PhilipsTabHost.anzahl_b++;
                } else {
                    recordbutton_car.setBackground(getResources().getDrawable(R.drawable.carmode_recordsymbol));
                    PhilipsTabHost.red_record_color=false;
                    PhilipsTabHost.anzahl_b++;
                }

                recordbutton_car.setEnabled(true);
                PhilipsTabHost.disable();
                PhilipsTabHost.tabs_set_height1();
                PhilipsTabHost.anzahl_b++;
                setCarMode(this, true);
                // The settings object is reloaded after setCarMode() has saved it.
                globsettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
                PlayWindRewind_ButtonVisible(false);
                car_next_button.setVisibility(View.VISIBLE);
                car_send_button.setVisibility(View.VISIBLE);
                // enableIcons() hides the normal icons in car mode and sets the next and send
                // buttons according to the recorded time.
                enableIcons(true);

    }


    void carModeOff(){

               // normal GUI

                setCarMode(this, false);
                globsettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
                lefttext.setEnabled(true);

               if (getTouchCounterline(this)) {
                    visualizerview.registerInputListener(visualinputlistener);
                } else {
                    visualizerview.registerInputListener(null);
                }

                recordbutton.setBackground(getResources().getDrawable(R.drawable.rec_button));
                PlayWindRewind_ButtonVisible(true);
                if(prioritybutton != null){prioritybutton.setVisibility(View.VISIBLE);}
                if(image_btn_pos_1 != null){image_btn_pos_1.setVisibility(View.VISIBLE);}
                if(image_btn_pos_2 != null){image_btn_pos_2.setVisibility(View.VISIBLE);}
                if(image_btn_pos_3 != null){image_btn_pos_3.setVisibility(View.VISIBLE);}
                if(newbutton != null){newbutton.setVisibility(View.VISIBLE);}
                if(eolbutton != null){eolbutton.setVisibility(View.VISIBLE);}
                if(deletepartialbutton != null){deletepartialbutton.setVisibility(View.VISIBLE);}

                if (isStop() == true) {   // check if we do not just switch modes during recording
                    enableIcons(true);
                    recordbutton.setChecked(false);
                } else {
                    enableIcons(false);

                    // While recording or playing, the icons stay disabled and the background is
                    // reset from the car recording image.
                    RelativeLayout screen = (RelativeLayout) findViewById(R.id.dictationview);
                    screen.setBackgroundResource(R.drawable.background);
                    if (isRecord() == true) {
                        recordbutton.setChecked(true);
                    }
                }

                if (isRecord() == true && getDisplayDimming(this) == true) {    // car mode switched off during recording and display dimming is set
                    set_keepscreen(true);
                } else {
                    set_keepscreen(false);
                }

                // The tabs are enabled, made visible, recoloured and restored to their normal
                // height.
                PhilipsTabHost.enable();
                PhilipsTabHost.visible();
                PhilipsTabHost.textfarbe_schwarz_weiss();
                PhilipsTabHost.tabs_set_height2();
                PhilipsTabHost.anzahl_b++;
                PhilipsTabHost.red_record_color=false;
                recordbutton.setVisibility(View.VISIBLE);
                recordbutton.setEnabled(true);
                recordbutton_car.setVisibility(View.GONE);
                recordbutton_car.setVisibility(View.GONE);
                car_next_button.setVisibility(View.GONE);
                car_send_button.setVisibility(View.GONE);
                // Any pending dim is cancelled and the brightness restored.
                stopDimScheduler();

    }



    /*
     * action_button function
     */
    void action_pos_3()
    {
        this.image_btn_pos_3 = (ImageButton) findViewById(R.id.button_pos_3);
        barcodeTriggered = false;

        // Position 3 counterpart of action_pos_1().
        image_btn_pos_3.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                if(funct_pos_3_activ==true) {
                    selected_pos = 3;
                    select_function_pos(selected_pos);
                }
            }
        } );


        image_btn_pos_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selected_pos=3;
                Intent launchNewIntent = new Intent().setClass(DictationActivity.this,New_Icon.class);
                startActivity(launchNewIntent);
                return true;
            }
        });
    }


    /*
     * action_air_button function
     */
    void action_air_pos_3()
    {
        this.image_btn_pos_3 = (ImageButton) findViewById(R.id.button_pos_3);
        barcodeTriggered = false;

        // Position 3 counterpart of action_air_pos_1().
        image_btn_pos_3.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                if(funct_pos_3_activ==true) {
                    selected_pos = 3;
                    select_function_pos(selected_pos);
                }
            }
        } );


        image_btn_pos_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selected_pos=3;
                Intent launchNewIntent = new Intent().setClass(DictationActivity.this,New_Icon_Air.class);
                startActivity(launchNewIntent);
                return true;
            }
        });
    }


    void playerListener()
    {
        playerlistener = new UpdateListener()
        {
            @Override
            public void update(final long msec, final long length, final int pos)
            {
                // Each callback hands its work to the UI thread with runOnUiThread().
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        middletext.setText(Helper.getRecordingTime(msec));
                        righttext.setText(Helper.getRecordingTime(length));

                        seekreached = true;

                        // The first update with the player running ends the start phase begun in
                        // startPlayback().
                        if(mediaservice.getPlayer().isPlaying())
                        {
                            startplaybackbusy = false;
                        }

                    }
                });
            }

            @Override
            public void stopped(final long msec, long length)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        if(speechPadDevice()){
                        deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active_sa);}
                        else{
                            deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active);
                        }
                        // On SpeechPad devices the navigation bar is hidden again.
                        if(speechPadDevice()) {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }

                        playbutton.setChecked(false);

                        middletext.setText(Helper.getRecordingTime(msec));
                        righttext.setText(Helper.getRecordingTime(length));

                        // When playback ends, the buttons are restored, the play flags cleared and
                        // the widget told. The state then returns to stopped (1) before the index
                        // button, edit mode button, LEDs and slider are redrawn.
                        setButtonafterPause();

                        activityplayactive = false;
                        startplaybackbusy = false;
                        sendWidgetMsg("StopState");

                        CurrentState = 1;
                        update_Indexbutton_Editbutton_Leds_Sliderpos(12);

                        // Releases the storage block taken in startPlayback().
                        if(PhilipsTabHost.JWD_Device()) {
                            SaUmsManager mySaUmsService = (SaUmsManager) getSystemService("saumsservice");
                            mySaUmsService.SpeechAir_allowMSC(DictationActivity.prohibitID_play);
                        }
                    }
                });
            }

            @Override
            public void started()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // While playing, only play stays usable (to pause); record is off.
                        playbutton.setEnabled(true);
                        recordbutton.setEnabled(false);
                    }
                });
            }

            @Override
            public void showMessage(final int msgid, final String... append)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Each appended string is added after the message with a trailing space:
                        // text 'Error' with 'a' and 'b' gives 'Errora b '.
                        String msg = getText(msgid).toString();
                        for(String app : append)
                        {
                            msg += app + " ";
                        }
                        Toast.makeText(DictationActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }
	public void recorderListener(){
		recorderlistener = new UpdateListener() {
			// Keeps the storage alert to one per recording; started() resets it, and the alert's
			// OK button sets it.
			boolean ShowErrorMassege = false;

			@Override
			public void update(final long msec, final long length, final int pegel) {
				DictationActivity.this.runOnUiThread(new Runnable() { 
					@Override
					public void run() {
						// The first update with the recorder running ends the start phase.
						if(mediaservice.getRecorder().isRecording()) startrecordbusy=false;
						
						// Times and level are shown only while the recording thread runs, and the
						// dictation time follows the growing length.
						if(mediaservice.getRecorder().isRecordingthread()){
							middletext.setText(Helper.getRecordingTime(msec));
							righttext.setText(Helper.getRecordingTime(length));
							RecProgressBar.updateView(pegel);
							dictation.setDictTime((int)length);			
						}
					}
				});
			}
			
			@Override
			public void stopped(final long msec, final long len) {
				// Runs before the UI work: the service gets the dictation, the player is
				// synchronised to the stop position and the recorder is prepared for the next
				// take.
				mediaservice.setDictation(dictation);
				mediaservice.getPlayer().synchronize_player_Record(dictation,(int)msec);  
				mediaservice.getRecorder().prepare(dictation);
				DictationActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(speechPadDevice()) {
							deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active_sa);
						}
						else {
							deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active);
						}
						if(speechPadDevice()) getWindow().getDecorView().setSystemUiVisibility(4098);
						middletext.setText(Helper.getRecordingTime(msec));
						righttext.setText(Helper.getRecordingTime(len));

						// Waveform touch comes back under the same rule as in onResume().
						if(getTouchCounterline(DictationActivity.this) && !getCarMode(DictationActivity.this)) 
							visualizerview.registerInputListener(visualinputlistener);
						else visualizerview.registerInputListener(null);
						RecProgressBar.setVisibility(false,0);
						setButtonafterPause();
							
						activityrecordactive = false;
						startrecordbusy=false;
						sendWidgetMsg("StopState");
						// Releases the storage block taken in startRecording().
						if(PhilipsTabHost.JWD_Device())((SaUmsManager)getSystemService("saumsservice")).SpeechAir_allowMSC(prohibitID_rec);
					}
				});
			}

			@Override
			public void started() {
				DictationActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Waveform touch and the play and wind buttons are off while recording, so
						// the position cannot move under the recorder.
						visualizerview.registerInputListener(null);
						playbutton.setEnabled(false);
						
						windbutton.setEnabled(false);
						rewindbutton.setEnabled(false);
						if(!getCarMode(DictationActivity.this)) recordbutton.setEnabled(true);
						ShowErrorMassege=false;
							}
						});
			}
			
			@Override
			public void showMessage(final int msgid, final String... append) {

				DictationActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String errormsg =getText(msgid).toString();
						// The two storage messages end the recording UI: the times are cleared,
						// the toggle is unchecked and disabled, and one alert is shown with the
						// warning sound.
						if(errormsg.equals(getString(R.string.recorder_simple_error_probablyfull)) ||
								errormsg.equals(getString(R.string.recorder_simple_warning_fewspace))) {
							if(!ShowErrorMassege) {	
								middletext.setText("");
								righttext.setText("");
								recordbutton.toggle();							
								recordbutton.setEnabled(false);
								// The 'probably full' message shows the text about another
								// recorder; the few-space warning shows the 'probably full' text.
								String errormsg2 = errormsg.equals(getString(R.string.recorder_simple_error_probablyfull)) ?
										getString(R.string.PreventRecordfromanotherrecorder) : 		
										getString(R.string.recorder_simple_error_probablyfull);
								
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DictationActivity.this);
								// set title
								alertDialogBuilder.setTitle("Alert")
								// set dialog message
								.setMessage(errormsg2)
								.setCancelable(false)
								.setPositiveButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										ShowErrorMassege=true;
									}
								});
								AlertDialog alertDialog = alertDialogBuilder.create();
								// show it
								alertDialog.show();
								lowbatt_warning.start();
							}
							ShowErrorMassege=true;
						}
						else if(errormsg.equals(getString(R.string.recorder_pause))){
							if(dictationActivity_active) {
								LedFlashRedOrGreen();
								zdiff_led_flash = 21;
								}
							RecProgressBar.setVisibility(false,0);
							visualizerview.setVisibility(true);
							}	// VisualizedBargraph
						else if(errormsg.equals(getString(R.string.stoprecorder_pause))){
							if(dictationActivity_active) {
								FlashLedNumber=0;
								LedRedOrGreen(true);
								}
							if(!getCarMode(DictationActivity.this))recordbutton.setEnabled(true);
							visualizerview.setVisibility(false);
							RecProgressBar.setVisibility(true,0);	// RecBargraph
						}
						else {
							// Any other message becomes a toast with the appended strings.
							for (final String string : append) {
								errormsg+= (string + " ");
							}
							Toast.makeText(DictationActivity.this, errormsg, Toast.LENGTH_SHORT).show();
						}
					}
				});

				
			}
		};	
}
	
void visualinputListener() {	
				visualinputlistener = new VisualizerView.InputListener() 
				{
					@Override
					public void wind(int sec) {
						// On SpeechPad devices a touch while stopped is noted. Winding by touch
						// goes ahead only while playing or when no playback is active, and is
						// ignored while playback is starting.
						if(speechPadDevice()) {
							if(isStop() && !activityplayactive ) zaehlwerksbalkenBeruehrt=true;
							if(CurrentState==2 || !activityplayactive){
							if(startplaybackbusy) return;
							// A running Dauerlast is switched off, the state becomes the stop
							// request 9, and beendeDauerlastMitStopstate is set.
							if(Keys.DauerlastStarted) {
								Keys.DauerlastOnOff();
								CurrentState=9;
								beendeDauerlastMitStopstate=true;
							}
							}else return;
						}
						// sec is handed straight to wind(); the time label then shows the player's
						// new position.
						mediaservice.getPlayer().wind(sec);
						middletext.setText(Helper.getRecordingTime(mediaservice.getPlayer().getPosMSec()));
					}
					@Override
					public void seekTo(int msec) {
						// A tap seeks the player to the touched position.
						mediaservice.getPlayer().seekTo(msec);
						middletext.setText(Helper.getRecordingTime(mediaservice.getPlayer().getPosMSec()));			
					}
					@Override
					public void OnLongClickListener() {
					}
				};
				// Touch input follows the counterline setting and car mode, as in onResume().
				if(getTouchCounterline(DictationActivity.this) && !getCarMode(DictationActivity.this)) visualizerview.registerInputListener(visualinputlistener);
				else visualizerview.registerInputListener(null);
	}

void setBroadcast(){
	lowbatt_warning = MediaPlayer.create(this, R.raw.low_batt_warning);
	broadcasting = false;
	reclowvoltage = false;
	bcr = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Battery level from the broadcast's 'level' extra; a missing extra reads as 0 and
			// counts as low.
			int battSpeechAir = intent.getIntExtra("level", 0);
			if(PhilipsTabHost.JWD_Device()) {
				if(battSpeechAir > 8) reclowvoltage = false;
				else reclowvoltage = true;
			}
			else {
				if(battSpeechAir > 3) reclowvoltage = false;
					else reclowvoltage = true;			
			}

			// Only a recording in progress is paused; low battery at rest just blocks the next
			// start.
			if(broadcasting && reclowvoltage && mediaservice != null)
			{
				pause();
				ton_dialog(context);
			}
		}
	};
	// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level right
	// after it registers.
	registerReceiver(bcr, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Actions picked in the quick start guide's button screen run once here, and their flags
		// are cleared.
		if(Qsg_action_buttons.action_new_file) {
			Qsg_action_buttons.action_new_file=false;
			createDictation();
		}
		if(Qsg_action_buttons.action_edit) {
			Qsg_action_buttons.action_edit=false;
			task_edit();
		}
		if(Qsg_action_buttons.action_share) {
			Qsg_action_buttons.action_share=false;
			task_send();
		}
		if(Qsg_action_buttons.action_barcode) {
			Qsg_action_buttons.action_barcode=false;
			task_attach_image();
		}


		
				globsettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
	
	// The ad pop-up opens at most once until onDestroy() clears werbung_start_no. It does not open
	// in car mode, when isRemove_adspurchase() is set, or during the first quick start part.
	if(!GlobalSettings.getCarMode()) {
				if(!GlobalSettings.isRemove_adspurchase() && !PhilipsDictationRecorderActivity.qsg_part_1){
					if(!werbung_start_no && Settings.getSettings(this).showAds()){
						werbung_start_no=true;
						task_werbung();
					}
				}
	}
			
			edit_mode = getEditMode(this);
			show_icons();
			if(getTouchCounterline(DictationActivity.this) && !getCarMode(DictationActivity.this)) visualizerview.registerInputListener(visualinputlistener);
			else visualizerview.registerInputListener(null);
			
			// SpeechPad devices never enter car mode here, even with the setting on.
			if(getCarMode(DictationActivity.this) && !speechPadDevice()) {
				carModeOn();
			}
			else  {
				lefttext.setEnabled(true);
				recordbutton.setBackground(getResources().getDrawable(R.drawable.rec_button));
				PlayWindRewind_ButtonVisible(true);
				if(prioritybutton!=null) prioritybutton.setVisibility( View.VISIBLE);
				if(image_btn_pos_1!=null) image_btn_pos_1.setVisibility( View.VISIBLE);
				if(image_btn_pos_2!=null) image_btn_pos_2.setVisibility( View.VISIBLE);
				if(image_btn_pos_3!=null) image_btn_pos_3.setVisibility( View.VISIBLE);
                if(deletepartialbutton!=null) deletepartialbutton.setVisibility( View.VISIBLE);
                if(newbutton!=null) newbutton.setVisibility( View.VISIBLE);
                if(eolbutton!=null) eolbutton.setVisibility( View.VISIBLE);
                PhilipsTabHost.enable();
                RelativeLayout multiple_view = (RelativeLayout) findViewById(R.id.dictationview);
                multiple_view.setBackgroundResource(R.drawable.background);
            }
            // Tells the settings screen to refresh its menu.
            SettingsActivity.refreshSettingsmenu = true;


			// Refreshes settings-dependent state and starts the polling threads.
			partOfOnResume();

			
			// started from the widget: go back to the home screen
			if(PhilipsDictationRecorderActivity.widgetRecall!=null) {
				if(PhilipsDictationRecorderActivity.widgetRecall ==true) {
					PhilipsDictationRecorderActivity.widgetRecall =false;
					Intent k = new Intent(Intent.ACTION_MAIN);
					k.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					k.addCategory(Intent.CATEGORY_HOME);					
					startActivity(k);
				}
			}

			
			// Until the service connects, the rest waits; scon's onServiceConnected() runs
			// prepareFile() itself.
			if(mediaservice == null) return;
				
			if (PhilipsTabHost.JWD_Device())
			{
				// On JWD devices, storage access is blocked here and released at the end of
				// onResume(). Meanwhile the loop waits up to 70 times 100 ms, about 7 s, for
				// external storage to be mounted.
				prohibitID_resume=((SaUmsManager)getSystemService("saumsservice")).SpeechAir_prohibitMSC(getPackageName());
				
				// check every 100 msec whether the storage medium is available
				for(int count=0; count < 70; count++)
				{
				    SystemClock.sleep(100);
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						SystemClock.sleep(100);
						break;
					}
				}
			}

			prepareFile();

			// The info lines are redrawn unless the screen has just been switched to SpeechPad
			// mode.
			if(speechPadDevice() && !switchedToSpeechPadDevice)
			showFourInfoLines();

			

			// Back from a mandatory input screen on a SpeechPad device: the sequence moves to its
			// next step. If the screen was not confirmed, the sequence ends at step 7 with the
			// state stopped.
			if(isInMandatoryActivity && speechPadDevice()) {
				isInMandatoryActivity=false;
				
				if(forcedStep>0) {
					DictationActivity.forcedStep = nextForcedStep(forcedStep);
				}
					
				if(!forcedConfirmed) {
					DictationActivity.forcedStep=7;

					DictationActivity.CurrentState=1;
					Keys.sliderpositionStatically2();
					update_Indexbutton_Editbutton_Leds_Sliderpos(16);
				}
				forcedConfirmed=false;
				
				// Mandatory input done during record pause (state 11) is noted in
				// forcedInputDoneInRecpause; with touch buttons and the test switch on, play is
				// enabled again.
				if(CurrentState == 11){
					forcedInputDoneInRecpause = true;
					if(USE_FOUR_OLD_BUTTONS && getTestSwitch(this)){
						playbutton.setEnabled(true);
					}
				}

				Keys.sliderpositionStatically2();
			}
				
			if(PhilipsTabHost.JWD_Device())
			{
				SystemClock.sleep(100);
				((SaUmsManager)getSystemService("saumsservice")).SpeechAir_allowMSC(prohibitID_resume);
			}

			// Tells the widget that the screen has resumed.
			sendWidgetMsg("DictationonResume");

			if(speechPadDevice()) getWindow().getDecorView().setSystemUiVisibility(4098);

			// On other devices, the quick start guide's first recording starts right away. Without
			// permission its flag stays set, and the start is tried again on the next resume.
			if(!speechPadDevice() && Qsg_first_recording.start_record){
				if(checkRecPermission(2)) {
					recordbutton.toggle();
					RecordthroughdictationActivity=true;
					startRecording();
					Qsg_first_recording.start_record = false;
					first_start_qsg_1_2 = true;
				}
			}


			
	}		// end onResume()

	private void partOfOnResume(){
		closeKeyboard1();

		// The edit mode is read from settings on every resume.
		EditMode2 = getEditMode(this);


		
		// Right after a switch to SpeechPad mode, the rest is skipped once.
		if(switchedToSpeechPadDevice){
			switchedToSpeechPadDevice=false;
			return;
		}

		if(speechPadDevice()) {
			// The slider thread is started only when none is running, so repeated resumes do not
			// start a second one.
			if(sliderThread==null) sliderthread();
			if(PhilipsTabHost.JWD_Device())Keys.sliderposition_NoAction();
			dictationActivity_active = true;

			barcodeOrQrcodeScan();

			fourInfoLines = getInfolines(this);

			sliderType = getSliderMode(this);	

			// Seconds to milliseconds: a setting of 5 gives 5000.
			ABS_Time_msec_setting = getJumpTime(this)*1000;
			USE_FOUR_OLD_BUTTONS = useTouchButtons();

			smart1_assignment = getSmartKey1(this);

			// Any state other than stopped or record pause falls back to stopped, unless a
			// mandatory step is open or the screen is working.
			if(CurrentState != 1 && CurrentState != 3 && !ConfirmProcess() && !isWorking()) CurrentState = 1;

			update_Indexbutton_Editbutton_Leds_Sliderpos(1);

			showFourInfoLines();
			
			switchVisibility();
		
			// Key press timings from before the pause are dropped, so they cannot fire now.
			pressedTime1_EOL_PRI_msec = 0L;
			pressedTime2_EOL_PRI_msec = 0L;
			pressedTime1_ABS_msec = 0L;
		}
		else dictationActivity_active = true;

		// The one-second thread runs on all devices.
		if(datalistThread==null) datalistthread();

		allowedAt_integer = 0;
		simpleVisView = 0;
		zaehlwerksbalkenBeruehrt=false;
	}

	void barcodeOrQrcodeScan(){
		// Opens the data list screen when the last scanned barcode matched the list, with button
		// 10 greyed out and button 11 not.
		if(dictation != null) {
			if(jumpToPatlist) {
				MandatoryDatalistActivity.grayout_button10 = true;
				MandatoryDatalistActivity.grayout_button11 = false;
				Intent B_mandatorylist_here = new Intent(this, MandatoryDatalistActivity.class);
				B_mandatorylist_here.putExtra("com.lansalix.beans.Dictation", dictation);
				startActivityForResult(B_mandatorylist_here, 0);
			}
		}
	}
	
	void set_keepscreen(boolean always_on) {
		// Works on the tab host's window and does nothing when that window is not available.
		window1 = getWindowFromOtherClass();
		if(window1 == null) return;
		if(always_on) {		
			layoutparams = window1.getAttributes();
			layoutparams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			window1.setAttributes(layoutparams);
		}
		else window1.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	
	private void startDimScheduler(){
		// Restores the system brightness, keeps the screen on and schedules displayDimLater after
		// the screen timeout. A dim still pending is cancelled first by replacing the executor.
		window1 = getWindowFromOtherClass();
		layoutparams = window1.getAttributes();
		layoutparams.screenBrightness = getBrightnessFromOtherClass();
		
		layoutparams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		window1.setAttributes(layoutparams);
		
		if(!DimTimerFinished){
			spexe1.shutdownNow();
			spexe1 = new ScheduledThreadPoolExecutor(1);
		}
		spexe1.schedule(displayDimObject1, sleeptimeFromSystemMenu, TimeUnit.SECONDS);
		DimTimerFinished = false;
	}
	
	private void stopDimScheduler(){
		// Nothing changes while Dauerlast runs. Otherwise the brightness is restored, the screen
		// may sleep again and a pending dim is cancelled.
		if(Keys.DauerlastStarted) return;
		window1 = getWindowFromOtherClass();
		layoutparams = window1.getAttributes();
		layoutparams.screenBrightness = getBrightnessFromOtherClass();
		window1.setAttributes(layoutparams);
		window1.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(!DimTimerFinished) {
			spexe1.shutdownNow();
			spexe1 = new ScheduledThreadPoolExecutor(1);
		}
		DimTimerFinished = true;
	}
	
	private void closeKeyboard1(){
							// from Android e.g. when Keyboard was open when audio finished e.g. Playback and not closed before
		editText1 = (EditText)findViewById(R.id.lefttext);
		editText1.clearFocus();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Also resets the title field's layout: its left edge sits at the waveform's start offset,
		// and it is at least 30 times viewdensity() wide.
		params.setMargins(visualizerview.startviewposition(), 0, 0, 0);
		editText1.setLayoutParams(params);		
		editText1.setMinimumWidth((int)(30 * visualizerview.viewdensity()));
		// The later call decides the width: 12 ems on SpeechPad devices, 8 elsewhere.
		editText1.setEms(8);

		if(speechPadDevice())editText1.setEms(12);
		else editText1.setEms(8);

		// The handles are kept for getEditText() and getInpMethodMgr().
		imm1=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm1created = true;
		imm1.hideSoftInputFromWindow(editText1.getWindowToken(),0); // close keyboard
		if(speechPadDevice()) getWindow().getDecorView().setSystemUiVisibility(4098);
	}
	
	private void ton_dialog(Context context) {
		// Plays the warning, wakes the screen with a wake lock and shows the low battery dialog;
		// the lock is released when the dialog is dismissed.
		lowbatt_warning.start();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		final int battorwakeup_timeout = 0x20000000;
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
		                PowerManager.ACQUIRE_CAUSES_WAKEUP | battorwakeup_timeout,"INFO");
		mWakeLock.acquire();

		new AlertDialog.Builder(this).setTitle(R.string.low_voltage_header).setMessage(R.string.low_voltage_text)
									.setPositiveButton("OK", new DialogInterface.OnClickListener(){
									@Override
									public void onClick( DialogInterface d, int w){}})
									.setOnDismissListener(new DialogInterface.OnDismissListener(){
									@Override
									public void onDismiss(DialogInterface d){ mWakeLock.release(); }}).show();
	}



	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}


	@Override
	protected void onStop() {
		super.onStop();

		Log.v("Info_Tag :  ", "Dictation_Activity on_Stop !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		// These flags tell later resumes that the screen was left; prepareFile() then reopens the
		// service's dictation.
		onStop_before = true;
		from_Sleep_or_Home = true;
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}


	@Override
	public void onBackPressed() {

		Context context;
		context = this.getApplicationContext();


		boolean on_jwd_and_not_dictationmode;
		on_jwd_and_not_dictationmode = false;

		// On JWD devices back works only outside dictation mode, and on other devices always; in
		// both cases only while the screen is not working.
		if (PhilipsTabHost.JWD_Device())
			on_jwd_and_not_dictationmode = !DictationMode.isDictationMode(context);
		else
			on_jwd_and_not_dictationmode = true;

		if (on_jwd_and_not_dictationmode) {

			if (!isWorking())
				super.onBackPressed();
		}

	}


	public void startTransperantView() {
		// ended set to false lets the busy view stay open until EndTransperantView().
		RecordBusyActivity.ended = false;
		startActivity(new Intent().setClass(this, RecordBusyActivity.class));
	}


	public void EndTransperantView() {
		// a busy view that comes up only after this closes itself at once
		RecordBusyActivity.ended = true;
		if (RecordBusyActivity.instance == null)
			return;

		Message message = Message.obtain();
		message.what = 999;
		RecordBusyActivity.instance._handler.sendMessage(message);
		// wait until the busy view has closed
		while (RecordBusyActivity.instance != null) {}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are told apart by their extras. The request code is never read, and the result
		// code is read only for barcode and edit mode results.
		super.onActivityResult(requestCode, resultCode, data);

		// dictation handed back by the called activity
		if (data != null && data.hasExtra(Dictation.class.getCanonicalName())) {
			// A returned dictation replaces the current one; the service is reset and then wound
			// by the position read before the reset.
			dictation = (Dictation) data.getExtras().get(Dictation.class.getCanonicalName());

			int position = mediaservice.getPlayer().getPosMSec();
			mediaservice.setDictation(dictation);
			mediaservice.reset();

			mediaservice.getPlayer().wind(position);

			return;
		}

		// returning from DeletePartialActivity

		if (data != null && data.hasExtra(DeletePartialActivity.class.getCanonicalName())) {
			// Back from partial delete: the hidden controls return.
			recordbutton.setVisibility(View.VISIBLE);
			playbutton.setVisibility(View.VISIBLE);
			visualizerview.setVisibility(true);
			prioritybutton.setVisibility(View.VISIBLE);

			righttext.setVisibility(View.VISIBLE);
			middletext.setVisibility(View.VISIBLE);
			lefttext.setVisibility(View.VISIBLE);


            if (speechPadDevice())
            {
                eolbutton.setVisibility(View.VISIBLE);
                indexbutton.setVisibility(View.VISIBLE);
                insovwappbutton.setVisibility(View.VISIBLE);

                infoline1.setVisibility(View.VISIBLE);
                infoline2.setVisibility(View.VISIBLE);
                infoline3.setVisibility(View.VISIBLE);
                infoline4.setVisibility(View.VISIBLE);

                sliderpos1.setVisibility(View.VISIBLE);
                sliderpos2.setVisibility(View.VISIBLE);
                sliderpos3.setVisibility(View.VISIBLE);
                sliderpos4.setVisibility(View.VISIBLE);

            }



			// The shortened dictation comes back under DeletePartialActivity's name.
			dictation = (Dictation) data.getExtras().get(DeletePartialActivity.class.getCanonicalName());

			mediaservice.setDictation(dictation);
			mediaservice.reset();

			// The waveform is reloaded for the shortened dictation. The loop blocks the UI thread
			// until the sound file is loaded, and the player then returns to 0.
			visualizerview.setMaxMSec(dictation.getDictTime());
			visualizerview.initWaveformLoad(dictation);
			while (!visualizerview.soundFileLoaded()) {}
			mediaservice.getPlayer().seekTo(0);
			fromBack = true;
			return;
		}

		// Barcode and edit mode results are handled only when the dictation has a barcode string.
		if ((dictation != null) && (dictation.bcString != null)) {


			if ((data != null) && data.hasExtra("barcode") && resultCode == Activity.RESULT_OK) {

				// The scanned text replaces the old barcode and is saved; for audio format 1 it is
				// also written with saveds2Barcode().
				dictation.bcString = "";
				dictation.bcString = (String) data.getExtras().get("barcode");

				//Save S2barcode
				Dictations.getInstance(this).saveDictation(dictation);

				if (dictation.getDictationAudioFormat() == 1)
					dictation.saveds2Barcode();

				// With a data list, the scan beeps found or not found according to its matches,
				// and a match sets jumpToPatlist so the next resume opens the list. Without a list
				// it simply beeps found.
				if ((dictation.bcString.length() > 0) && MandatoryDatalistActivity.PatlistAvailable()) {
					numberOfEqualStrings = MandatoryDatalistActivity.StringFoundInList(MandatoryDatalistActivity.calculateNumberOfDatalistItems(), dictation.bcString, MandatoryDatalistActivity.searchSequence, false);
					if (numberOfEqualStrings > 0) {

						beep1("found");
						jumpToPatlist = true;
						return;
					}
					else {
						beep1("notfound");
						return;
					}
				} else {
					try {
						beep1("found");

					}
					catch (Exception ex) {
						ex.printStackTrace();

					}
				}
			}

			// The chooser returns Ins, Owr or App, mapped to 0, 1 or 2; any other string keeps the
			// old mode.
			if ((data != null) && data.hasExtra("chosenEditMode") && resultCode == Activity.RESULT_OK) {
				String chosenEditModeSTring = (String) data.getExtras().get("chosenEditMode");
				if (chosenEditModeSTring.equals("Ins"))
					EditMode2 = 0;
				if (chosenEditModeSTring.equals("Owr"))
					EditMode2 = 1;
				if (chosenEditModeSTring.equals("App"))
					EditMode2 = 2;

				setEditMode(this, EditMode2);
				// The settings XML file is written again after the mode is saved.
				settingsXMLFile = new SettingsXMLFile();
				try {
					settingsXMLFile.createSettingsXMLFile(this);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}

		}

	}



	
	
	
	
	String getDatalistFilename(){
		final String filename;
		// The name is guessed from the data list URL, so a URL ending in /lists/datalist.csv gives
		// datalist.csv; an empty URL gives an empty name.
		String datalist_url_with_pathname = GlobalSettings.getDatalistURL();
		if(datalist_url_with_pathname.isEmpty())
		           return "";
		filename = URLUtil.guessFileName(datalist_url_with_pathname, null, null);
		return filename;
	}
	
	
	
	boolean feldwertzuweisungen_vom_cache() {
		// Loads the cached data list into MandatoryDatalistActivity.datalistArray; returns true if
		// the file existed and the read did not throw.
		File directory = this.getCacheDir();
		File file = new File(directory, getDatalistFilename());
	    if (file.exists()){
	    	MandatoryDatalistActivity.clearDatalist();
	    	try {
				// A single read() fills at most the array's length.
				new FileInputStream(file).read(MandatoryDatalistActivity.datalistArray);  //read Data from file as a sequence of bytes. 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
	    	catch (Exception e){
				e.printStackTrace();
				return false;
		}


	    	return true;
			}
	    else
	    	return false;
		
	}
	

	boolean feldwertzuweisungen_vom_file(String filename) {
		Context context = getApplicationContext();
		// Same as the cache version, but reads the named file in the app's external settings
		// directory.
		File directory = context.getExternalFilesDir("settings");  
		File file = new File(directory, filename);
	    if (file.exists()){
	    	MandatoryDatalistActivity.clearDatalist();
	    	try {
				new FileInputStream(file).read(MandatoryDatalistActivity.datalistArray);  //read Data from file as a sequence of bytes. 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
	    	catch (Exception e){
				e.printStackTrace();
				return false;
			}
	    	return true;
			}
	    else
	    	return false;
		
	}
	
	
	
	/**
	 * Built-in list of two rows and two columns, used only when the test switch is on and no file
	 * could be read.
	 */
	void feldwertzuweisungen_von_kurzenTestwerten() {

		MandatoryDatalistActivity.clearDatalist();
		MandatoryDatalistActivity.datalistArray[0] = 'A';                  // --> A,B<LF><CR>a,b<LF><CR>  --> A = first column,  B = second column
		MandatoryDatalistActivity.datalistArray[1] = ',';
		MandatoryDatalistActivity.datalistArray[2] = 'B';
		MandatoryDatalistActivity.datalistArray[3] = '\n';
		MandatoryDatalistActivity.datalistArray[4] = '\r';
		MandatoryDatalistActivity.datalistArray[5] = 'a';
		MandatoryDatalistActivity.datalistArray[6] = ',';
		MandatoryDatalistActivity.datalistArray[7] = 'b';
		MandatoryDatalistActivity.datalistArray[8] = '\n';
		MandatoryDatalistActivity.datalistArray[9] = '\r';

	}
	
	
	

	void loadDataList() {
		MandatoryDatalistActivity.clearDatalist();
		boolean opened_ok = feldwertzuweisungen_vom_cache();        // load the list from the cache dir, otherwise from the settings file

		if (opened_ok == false)
			opened_ok = feldwertzuweisungen_vom_file("datalist.csv");

		// Test data is used only when both files failed and the test switch is on.
		if ((opened_ok == false) && getTestSwitch(this)) {
    		feldwertzuweisungen_von_kurzenTestwerten();
    		opened_ok = true;
		}

		int number_of_entries=0;
		if (opened_ok) {
			// The first entry is not counted as an item: two entries give one item and a list; one
			// entry gives no list.
			number_of_entries = MandatoryDatalistActivity.expandListArray();
			if (number_of_entries > 1){
				MandatoryDatalistActivity.patlistExists = true;
				MandatoryDatalistActivity.new_numberOfItems = (number_of_entries -1);
			}
			else
				MandatoryDatalistActivity.patlistExists = false;
		}
		else
			MandatoryDatalistActivity.patlistExists = false;

		// The column settings are clamped and the search order set even when there is no list.
		specialColumns();

	}

	void specialColumns() {
		// Clamps the author column, patColumn1 and patColumn2 to the list's column count before
		// setting the search order. With 2 columns and settings 0, 2 and 5, patColumn2 is too
		// large, the author column is 0 and patColumn1 is 2, so patColumn1 becomes 1 and
		// patColumn2 becomes 2.
		int dataListAuthorColumn = getDataListAuthorColumn(this);
		int patColumn1 = getPatColumn1(this);
		int patColumn2 = getPatColumn2(this);
		int anz = MandatoryDatalistActivity.anzahlspalten;
		// With no columns, the settings pass through unchanged.
		if (anz > 0) {
			if (dataListAuthorColumn > anz) dataListAuthorColumn = 1;
			if (patColumn1 > anz) if (anz > 1) patColumn1 = 2; else patColumn1 = 1;
			if (patColumn2 > anz) {
				if (anz > 2) patColumn2 = 3;
				else if (anz > 1) {
					if ((dataListAuthorColumn == 0) && (patColumn1 == 2)) patColumn1 = 1;
					patColumn2 = 2;
				} else patColumn2 = 1;
			}
		}
		MandatoryDatalistActivity.determineSearchSequence(anz, patColumn1, patColumn2, dataListAuthorColumn);
	}


	public void prepareFile(){

		Log.v("Info_Tag :  ", "prepare Anfang !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

		// A dictation handed over by the tab host wins when a new one is chosen.
		Dictation dictation_from_tab_host = PhilipsTabHost.getWorkingDictation();
		RecordthroughdictationActivity = false;


		// the dictation held by the media service may no longer exist in the dictation list
		if (CheckSettingService.from_usb_for_newdic) {
			List<Dictation> dictations_list = Dictations.getInstance(this).getDictations();
			Dictation check_dictation = mediaservice.getDictation();

			boolean present = false;

			if (check_dictation != null)
			{
				// The service's dictation is looked for by title; no match drops it and forces a
				// new choice below.
				for (int i = 0; i < dictations_list.size(); i++)
					if (dictations_list.get(i).getTitle().equals(check_dictation.getTitle()))
						present = true;
				if (!present) {
					mediaservice.setDictation(null);
					dictation_pause = true;
				}
			}
		}



		int new_dic_chosen;             // 1: hand this.dictation to the media service and reset it


		// A choice happens only when dictation_pause is set; otherwise this.dictation and the
		// service's dictation stay as they are.
		if (dictation_pause) {
			// A running recording or playback, or an interruption, keeps the service's dictation.
			if (isWorking() || (mediaservice.wasInterrupted(false))) {
				this.dictation = mediaservice.getDictation();
				dictation_pause = false;
			}

			// reopen the dictation of the media service
			if ((((from_Sleep_or_Home) && (fromTabHost == false)) || ((fromBack == true) && (fromTabHost == false)) || (CheckSettingService.from_usb_for_newdic))
					&& (mediaservice.getDictation() != null)) {
				// Reopens the service's dictation after sleep or home, after back, or after a USB
				// settings change, unless the tab host is the reason for this resume.
				from_Sleep_or_Home = false;
				dictation_pause = false;
				fromBack = false;
				this.dictation = mediaservice.getDictation();
				new_dic_chosen = 0;
			}
			else if (dictation_pause) {
				// An empty dictation held by the service is dropped, so it is not reopened.
				dictation_pause = false;
				if (mediaservice.getDictation() != null){
					if (mediaservice.getDictation().getDictTime() == 0)
						mediaservice.setDictation(null);
				}


				// A tab host dictation is taken, or the service's one kept, unless the current
				// dictation is queued or sending. In that case the stored empty dictation, or a
				// new one, takes over.
				if ((((fromTabHost) && (mediaservice.getDictation() != null)) || (dictation_from_tab_host != null))
						&& (this.dictation != null) && (this.dictation.getStatus() != Dictation.Status.SENT_QUEUE) && (this.dictation.getStatus() != Dictation.Status.SEND_isSENDING)) {
					if (dictation_from_tab_host != null) {
						mediaservice.setDictation(null);
						this.dictation = dictation_from_tab_host;
						new_dic_chosen = 1;
					}
					else {
						if (this.dictation == null)
							this.dictation = mediaservice.getDictation();
						new_dic_chosen = 0;
					}
				}
				else {
					this.dictation = null;
					mediaservice.setDictation(null);

					// get an empty Dictation if exists or create an empty dictation
					Dictation emptyDictation = Dictations.getInstance(this).getEmptyDictation();
					if (emptyDictation != null)
						this.dictation = Dictations.getInstance(this).getDictation(emptyDictation.getId());

					if (this.dictation == null) {
						try {
							Settings settings = Settings.getSettings(this);

							// Quick start: a file counter of 4 shows the after-five-files guide
							// once and moves the counter to 6.
							if (PhilipsDictationRecorderActivity.qsg_part_3_5_files == 4){
								PhilipsDictationRecorderActivity.qsg_part_3_5_files = 6;
	 							task_qsg_after_5_files();

							}
							GlobalSettings.set_qsg_part_3_5_files(PhilipsDictationRecorderActivity.qsg_part_3_5_files);


							this.dictation = new Dictation(settings.getWorktypeDAO().getDefaultWorktype(),
									settings.getAutorDAO().getDefaultAutor(),
									GlobalSettings.Samplerate.AMRWB,
									FileHelper.getDictationDirectory(this).getAbsolutePath(),
									Dictation.createDefaultTitle(this),
									settings.getDeliveryDAO().getDefaultDelivery(),
									GlobalSettings.getAudioFormat(),
									settings.getCategoryDAO().getDefaultCategory());

						} catch (StorageException e) {
							Toast toast = Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT);
							toast.show();
						}

					}

					// no dictation available: stop here, before fromTabHost is reset
					if (this.dictation == null)
						return;

					// 1 tells the code below to load the dictation into the service.
					new_dic_chosen = 1;
				}
			}
			else
				new_dic_chosen = 0;
		}
		else
			new_dic_chosen = 0;



		// Reset after each pass, so the next resume decides afresh.
		fromTabHost = false;
		CheckSettingService.from_usb_for_newdic = false;


		// A newly chosen dictation is loaded into the service only while nothing is recording or
		// playing.
		if (!isWorking() && (new_dic_chosen == 1)) {
			mediaservice.setDictation(this.dictation);
			mediaservice.reset();
		}

		barcodeTriggered = false;
		editModeChosen = false;
		// The foreground notification set in onPause() is removed now that the screen is back.
		mediaservice.stopForeground(true);
		Player player = mediaservice.getPlayer();
		Recorder recorder = mediaservice.getRecorder();
		// The listeners and the waveform are attached to the player and recorder on every call.
		player.onUpdateCallbackListener(playerlistener);
		recorder.onUpdateCallbackListener(recorderlistener);
		player.setVisualizerView(visualizerview, dictation);
		recorder.setVisualizerView(visualizerview);
		
		// The middle text is blank while working or at position 0. The next step writes the
		// position whenever the screen is idle, so it stays blank only while working.
		if (isWorking() || (player.getPosMSec() == 0)) {
			middletext.setText("");
		} else {
			visualizerview.setMaxMSec(dictation.getDictTime());
			visualizerview.updateView(player.getPosMSec());
			middletext.setText(Helper.getRecordingTime(player.getPosMSec()));
		}

        if (!isWorking())
			middletext.setText(Helper.getRecordingTime(player.getPosMSec()));
		
		// Shows the waveform when there is audio or playback, the level bar while recording, and
		// neither for an empty idle dictation.
		if ((dictation.getDictTime() > 0) && (isWorking() == false)){
			RecProgressBar.setVisibility(false , 0);
			visualizerview.setVisibility(true);
		}
		else if (player.isPlaying()){
				RecProgressBar.setVisibility(false , 0);
				visualizerview.setVisibility(true);
		}
		else if (recorder.isRecording()){
				RecProgressBar.setVisibility(true , 0);
				visualizerview.setVisibility(false);
		}
		else {
				RecProgressBar.setVisibility(false , 0);
				visualizerview.setVisibility(false);
		}
	
		// GREYOUT BUTTONS
		if (isWorking())
			enableIcons(false);
		else
			enableIcons(true);


		lefttext.setText(dictation.getTitle());
		righttext.setText(Helper.getRecordingTime(this.dictation.getDictTime()));

		// Playbutton
		playbutton.setEnabled((dictation.getDictTime() > 0) && !recorder.isRecording());
		playbutton.setChecked(player.isPlaying());

		// Wind Rewind
		windbutton.setEnabled((dictation.getDictTime() > 0) && !recorder.isRecording());
		rewindbutton.setEnabled((dictation.getDictTime() > 0) && !recorder.isRecording());

		// Recordbutton
		recordbutton.setEnabled(!player.isPlaying());
		recordbutton.setChecked(recorder.isRecording());

		// Car mode hides play and wind.
		if (getCarMode(this))
		{
			PlayWindRewind_ButtonVisible(false);
		}
		//PhilipsTabhost unable to change page
		if (isWorking())
			PhilipsTabHost.disable();
		else
			if (!getCarMode(this))
  				PhilipsTabHost.enable();


		if (recorder.isRecording())
			setTimeTextColor(recorder.getRecordMode());
		else 
			setTimeTextColor(null);


		// When idle, the waveform is loaded synchronously: the loop spins on the UI thread until
		// soundFileLoaded() answers true.
		if (!(player.isPlaying() || recorder.isRecording())) {


			visualizerview.initWaveformLoad(dictation);
			while (!visualizerview.soundFileLoaded()) {
			}
		}
		else{

				PhilipsTabHost.disable();
		}



// speechPad_PlusButtons

		if (speechPadDevice())
		{
			// Index markers are offered only for audio format 1.
			if (AudioFormatOfDictation() == 1){
                indexbutton.setBackgroundResource(R.drawable.btn_flag);
				indexbutton.setEnabled(true);
			}
			else
            {
				indexbutton.setBackgroundResource(R.drawable.btn_flag_inactive);
				indexbutton.setEnabled(false);
			}

			micIndicator();
		}


		showFourInfoLines();

		// A pending speech recognition alert flag is cleared and saved.
		if (globsettings.getSpeechRec_Alert())
		{
			globsettings.setSpeechRec_Alert(false);
			Settings.getSettings(this).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}

		// The cut button is shown inactive for an empty dictation.
		if (isDictateOfLengthNull())
		{
			if (speechPadDevice())
                   deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive_sa);
			else
				 deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive);
		}

		else
		{
			if (speechPadDevice())
				 deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active_sa);
		    else
			     deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active);
		}

		Log.v("Info_Tag :  ", "prepare Ende !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");


	}
	

	public void createDictation() {

		// apply pending settings through the XML pull parser
		if (CheckSettingService.write_pullparser == true) {
			CheckSettingService.write_pullparser = false;
			Settings settings;
			GlobalSettings globalSettings;
			settings = Settings.getSettings(this);
			globalSettings = settings.getGlobalSettingsDAO().getGlobalSettings();

			XML_PullParser xml_pull_parser = new XML_PullParser();
			try {
				xml_pull_parser.parseXML(this, globalSettings);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Saved even when parsing threw, with whatever the parser had set.
			settings.getGlobalSettingsDAO().saveGlobalSettings(globalSettings);
		}


		try {

			// The stored empty dictation is reused if there is one, so pressing new twice gives
			// the same empty dictation.
			Dictation emptyDictation = Dictations.getInstance(this).getEmptyDictation();
			if (emptyDictation != null) {
				dictation = Dictations.getInstance(this).getDictation(emptyDictation.getId());
			} else {
				Settings settings = Settings.getSettings(this);

				if (PhilipsDictationRecorderActivity.qsg_part_3_5_files == 4) {
					PhilipsDictationRecorderActivity.qsg_part_3_5_files = 6;
					task_qsg_after_5_files();

				}
				GlobalSettings.set_qsg_part_3_5_files(PhilipsDictationRecorderActivity.qsg_part_3_5_files);


				dictation = new Dictation(settings.getWorktypeDAO().getDefaultWorktype(),
						settings.getAutorDAO().getDefaultAutor(),
						GlobalSettings.Samplerate.AMRWB,
						FileHelper.getDictationDirectory(this).getAbsolutePath(),
						Dictation.createDefaultTitle(this),
						settings.getDeliveryDAO().getDefaultDelivery(),
						GlobalSettings.getAudioFormat(),
						settings.getCategoryDAO().getDefaultCategory());

			}

			// Without a service, only the field changes.
			if (mediaservice != null) {
				mediaservice.setDictation(dictation);
				mediaservice.reset();
				prepareFile();
			}
		} catch (StorageException e) {
			Toast toast = Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT);
			toast.show();
		}

	}


    @Override
    protected void onPause() {
        super.onPause();
        Log.v("Info_Tag :  ","Dictation_Activity on_Pause !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" );
        // LED and per-tick work stop. If the LEDs were blinking or in record pause, they go off
        // and the state returns to stopped.
        dictationActivity_active = false;
        if(CurrentState == 3 || FlashLedNumber > 0) { // switch the LEDs off and reset the state
            LedGreen(false);
            LedRed(false);
            CurrentState = 1;
            FlashLedNumber = 0;
        }

        fromTabHost = false;

        // Both polling threads stop; partOfOnResume() starts them again.
        if (sliderThread != null) {
            sliderThread.interrupt();
            sliderThread = null;
        }

        if(datalistThread != null){
            datalistThread.interrupt();
            datalistThread = null;
        }

        // While recording or playing, a notification is built and the service is put in the
        // foreground with it, so it keeps running while the screen is away.
        if (isWorking()) {
            CharSequence text = "";
            int recorderStatus = 0;

            if(mediaservice != null) {
                if (mediaservice.getRecorder().isRecording()) {
                    text = getText(R.string.dictation_recording);
                } else if (mediaservice.getPlayer().isPlaying()) {
                    text = getText(R.string.dictation_playing);
                    recorderStatus = 1;
                }
            }

            if (text.length() > 0) {
                Context context = getApplicationContext();
                Intent notificationIntent = new Intent(this, PhilipsTabHost.class);
                notificationIntent.putExtra(DictationActivity.class.getCanonicalName(), true);
                // Tapping the notification opens the tab host with this activity's extra set.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                Notification note;
                Notification.Builder nb = new Notification.Builder(context);
                nb.setAutoCancel(true);
                nb.setTicker(text);
                nb.setContentTitle(text);
                nb.setContentText(dictation.getTitle());
                nb.setSmallIcon(R.drawable.ic_notification);
                nb.setContentIntent(contentIntent);
                nb.setOngoing(false);
                nb.setSubText("");
                nb.setNumber(0);
                nb.build();

                // Android 8.0 and later need a channel. recorderStatus is 1 for playback, which
                // uses the player channel, and 0 for recording.
                if (android.os.Build.VERSION.SDK_INT >= 26){
                    String NOTIFICATION_CHANNEL_ID;
                    if(recorderStatus != 0)
                        NOTIFICATION_CHANNEL_ID = PLAYER_NOTIFICATION_CHANNEL;
                    else
                        NOTIFICATION_CHANNEL_ID = RECORDER_NOTIFICATION_CHANNEL;
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, text, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                    nb.setChannelId(NOTIFICATION_CHANNEL_ID);
                }
                note = nb.build();
                note.flags |= (Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT);
                mediaservice.startForeground(1, note);
            }
        }else {
            // Idle and not interrupted: the next prepareFile() chooses the dictation again.
            if (mediaservice != null && !mediaservice.wasInterrupted(false)) {
                dictation_pause = true;
            }
        }
        // Tells the widget that the screen has paused.
        sendWidgetMsg("DictationonPause");
    }




    private boolean isWorking() {
        // True while recording, playing, scanning or choosing an edit mode; false without a
        // service.
        return mediaservice != null && (mediaservice.getRecorder().isRecording() ||
                mediaservice.getPlayer().isPlaying() || barcodeTriggered || editModeChosen);
    }

    public void sendWidgetMsg (String msg) {
        // Tells the widget about state changes through a broadcast with action 'customExtras',
        // carrying the message in DictationActivityMsg.
        Intent i = new Intent(this, WidgetProvider.class);
        i.setAction("customExtras");
        i.putExtra("DictationActivityMsg",msg);
        sendBroadcast(i);
    }

    public void sendWidgetUpdateMsg () {
        // Asks the widget to update all its instances.
        Intent i = new Intent(this, WidgetProvider.class);
        i.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        int ids[] = AppWidgetManager.getInstance(getApplication()).
                getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        i.putExtra("appWidgetIds", ids);
        sendBroadcast(i);
    }

    public synchronized void startRecording() {
        // Synchronized on the activity, so two start calls cannot interleave their set-up.
        if (getDisplayDimming(this)) {
            set_keepscreen(true);
        }

        // An open delete question is dismissed before recording starts.
        if (deleteAlert != null) {
            deleteAlert.dismiss();
            deleteAlert = null;
        }

        if (getCarMode(this)) {
            recordbutton_car.setEnabled(false);
            RelativeLayout dictview = (RelativeLayout) findViewById(R.id.dictationview);
            dictview.setBackgroundResource(R.drawable.carmode_record_background);
            recordbutton_car.setVisibility(View.VISIBLE);
            recordbutton_car.setBackground(getResources().getDrawable(R.drawable.carmode_recordpausesymbol));
        }

        // Four refusals come before any button is locked: AMR-NB audio, an encryption key that
        // differs from the global one, encryption on the dictation but off globally, and low
        // battery. Each clears the busy flags and returns.
        if (dictation.getSamplerate() == GlobalSettings.Samplerate.AMRNB) {
            Toast.makeText(this, R.string.recorder_simple_no_amr_record, Toast.LENGTH_SHORT).show();
            startrecordbusy = false;
            activityrecordactive = false;
            return;
        } else if (GlobalSettings.getUseEncryption() && dictation.getUseEncryption() && dictation.getEncryptionKey() != null && !dictation.getEncryptionKey().equals(GlobalSettings.getEncryptionKey())) {
            Toast.makeText(this, R.string.encryptionerror, Toast.LENGTH_SHORT).show();
            startrecordbusy = false;
            activityrecordactive = false;
            return;
        } else if (!GlobalSettings.getUseEncryption() && dictation.getUseEncryption()) {
            Toast.makeText(this, R.string.encryptionerror, Toast.LENGTH_SHORT).show();
            startrecordbusy = false;
            activityrecordactive = false;
            return;
        } else if (reclowvoltage) {
            broadcasting = false;
            ton_dialog(this);
            setTimeTextColor(null);
            PhilipsTabHost.enable();
            playbutton.setEnabled(dictation.getDictTime() > 0);
            windbutton.setEnabled(dictation.getDictTime() > 0);
            rewindbutton.setEnabled(dictation.getDictTime() > 0);
            if (getCarMode(this)) {
                recordbutton_car.setEnabled(true);
                PlayWindRewind_ButtonVisible(false);
            } else {
                recordbutton.toggle();
                recordbutton.setEnabled(true);
            }
            visualizerview.setVisibility(true);
            startrecordbusy = false;
            activityrecordactive = false;
            return;
        }
        if(speechPadDevice()) {
            deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive_sa);
        } else {
            deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive);
        }
        visualizerview.setVisibility(false);
        broadcasting = true;

        // The title counter advances only when the first take of a dictation starts.
        if (dictation.getDictTime() == 0)
            saveIncTitleCounter(this);


        if(PhilipsTabHost.JWD_Device()) {
            SaUmsManager saumsService = (SaUmsManager) this.getSystemService("saumsservice");
            prohibitID_rec = saumsService.SpeechAir_prohibitMSC(this.getPackageName());
        }

        // Shows a message when the normal record button is off outside car mode.
        if (! (recordbutton.isEnabled() || getCarMode(this))) {
            Toast.makeText(this, "error call record during record", Toast.LENGTH_SHORT).show();
        }

        if(getCarMode(this)){
            dictation.setcarmodeStatus(true);
            recordbutton_car.setEnabled(false);
        }

        // From here the UI is locked; the background task's onPostExecute unlocks it on failure.
        PhilipsTabHost.disable();
        recordbutton.setEnabled(false);
        playbutton.setEnabled(false);
        windbutton.setEnabled(false);
        rewindbutton.setEnabled(false);
        lefttext.setEnabled(false);


        if(RecordthroughdictationActivity){
            dictation.setnormalmodeStatus(true);
        }


        // In the background, stamps and saves the dictation, tells the widget, then starts the
        // recorder at the given position and mode. Any exception is kept for onPostExecute.
        final AsyncTask<RecordingParams, Void, Void> rec = new AsyncTask<RecordingParams, Void, Void>() {
            DisplayableException e;

            @Override
            protected Void doInBackground(RecordingParams... params) {
                // The timestamp is set once, at the first take; the creation stamp is set on every
                // take.
                if (dictation.getTimestamp() == 0) {
                    dictation.setTimestamp(System.currentTimeMillis());
                }
                dictation.setCreationTimeStamp(System.currentTimeMillis());
                Dictations.getInstance(DictationActivity.this).saveDictation(dictation);

                try {
                    sendWidgetMsg("RecordState");
                    mediaservice.setDictation(dictation);
                    mediaservice.getRecorder().startRecording(params[0].getPosition(), params[0].isOverwrite());
                } catch (RecorderException e) {
                    this.e = e;
                } catch (StorageException e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // On failure, the message is shown, the buttons and icons are restored and the
                // busy flags cleared. 'Probably full' also shows an alert and plays the warning
                // sound.
                if (e != null) {
                    Toast.makeText(DictationActivity.this, e.getStringID(), Toast.LENGTH_SHORT).show();
                    if (getString(e.getStringID()).equals(getString(R.string.recorder_simple_error_probablyfull))) {
                        DictationActivity.this.middletext.setText("");
                        DictationActivity.this.righttext.setText("");

                        AlertDialog.Builder builder = new AlertDialog.Builder(DictationActivity.this);
                        builder.setTitle("Alert")
                                .setMessage(e.getStringID())
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        lowbatt_warning.start();
                    }


                    RecProgressBar.setVisibility(false, 0);
                    visualizerview.setVisibility(true);
                    playbutton.setEnabled(true);
                    windbutton.setEnabled(true);
                    rewindbutton.setEnabled(true);
                    if (getCarMode(DictationActivity.this)) {
                        PlayWindRewind_ButtonVisible(false);
                        recordbutton_car.setEnabled(true);
                    } else {
                        recordbutton.toggle();
                        recordbutton.setEnabled(true);
                    }
                    enableIcons(true);
                    if (!getCarMode(DictationActivity.this)) {
                        PhilipsTabHost.enable();
                    }
                    startrecordbusy = false;
                    activityrecordactive = false;
                } else {
                    // On success, play and wind stay off and the record (or car record) button
                    // stays on, so it can pause.
                    playbutton.setEnabled(false);
                    windbutton.setEnabled(false);
                    rewindbutton.setEnabled(false);
                    if (getCarMode(DictationActivity.this)) {
                        recordbutton_car.setEnabled(true);
                    } else {
                        recordbutton.setEnabled(true);
                    }
                    enableIcons(false);
                }
            }
        };

        // With audio and the position more than 50 ms before the end, the edit mode decides, and
        // mode 3 asks with a dialog. Within 50 ms of the end it appends, and an empty dictation
        // appends from 0. For length 10000 at position 9960, 9960 + 50 >= 10000, so it appends.
        if(dictation.getDictTime() > 0 && visualizerview.getPosMSec() + 50 < dictation.getDictTime()) {
            if(EditMode2 == 3) {

                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.record_dialog);
                dialog.setTitle(R.string.recorddialog_title);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                //Record Dialog overwrite button
                Button home = (Button) dialog.findViewById(R.id.record_overwrite);
                // Overwrite starts at the waveform's position.
                home.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (dimButNotDark()) {
                            startDimScheduler();
                        }
                        setTimeTextColor(Recorder.RecordMode.OVERRIDE);
                        rec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RecordingParams(visualizerview.getPosMSec(), Recorder.RecordMode.OVERRIDE));
                        RecProgressBar.setVisibility(true, 0);
                        dialog.dismiss();
                        if (speechPadDevice()) {
                            getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }


                    }

                });
                //Record Dialog insert button
                Button Button2 = (Button) dialog.findViewById(R.id.record_insert);
                // Insert starts at the waveform's position.
                Button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dimButNotDark()){
                            startDimScheduler();
                        }
                        setTimeTextColor(Recorder.RecordMode.INSERT);
                        rec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RecordingParams(visualizerview.getPosMSec(), Recorder.RecordMode.INSERT));
                        RecProgressBar.setVisibility(true, 1);
                        dialog.dismiss();
                        if (speechPadDevice()) {
                            getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    }
                });

                //Record Dialog append button
                Button Button3 = (Button) dialog.findViewById(R.id.record_append);
                // Append always starts at the dictation's end.
                Button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dimButNotDark()) {
                            startDimScheduler();
                        }
                        setTimeTextColor(Recorder.RecordMode.APPEND);
                        rec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RecordingParams(dictation.getDictTime(), Recorder.RecordMode.APPEND));
                        RecProgressBar.setVisibility(true, 0);
                        dialog.dismiss();
                        if (speechPadDevice()) {
                            getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    }

                });

                //Record Dialog cancel button
                Button Button4 = (Button) dialog.findViewById(R.id.record_cancel);
                // Cancel undoes the set-up done before the dialog: the car buttons or the toggle,
                // the tabs, and the play and wind buttons.
                Button4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimeTextColor(null);
                        if (getCarMode(DictationActivity.this)) {
                            PlayWindRewind_ButtonVisible(false);
                            RelativeLayout dictview = (RelativeLayout) findViewById(R.id.dictationview);
                            dictview.setBackgroundResource(R.drawable.background);
                            recordbutton_car.setVisibility(View.VISIBLE);
                            recordbutton_car.setBackground(getResources().getDrawable(R.drawable.carmode_recordsymbol));
                            recordbutton_car.setEnabled(true);
                            car_next_button.setVisibility(View.VISIBLE);
                            car_send_button.setVisibility(View.VISIBLE);
                            car_next_button.setEnabled(true);
                            car_send_button.setEnabled(true);
                            PhilipsTabHost.red_record_color = false;
                            PhilipsTabHost.anzahl_b++;
                        } else {
                            recordbutton.toggle();
                            recordbutton.setEnabled(true);
                            PhilipsTabHost.enable();
                            if(speechPadDevice()) {
                                deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active_sa);
                            } else {
                                deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active);
                            }
                        }

                        playbutton.setEnabled(dictation.getDictTime() > 0);
                        windbutton.setEnabled(dictation.getDictTime() > 0);
                        rewindbutton.setEnabled(dictation.getDictTime() > 0);
                        visualizerview.setVisibility(true);
                        dialog.dismiss();
                        if (speechPadDevice()) {
                            getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    }

                });


                //Start the Dialog
                dialog.show();
                // Cancelling with the back key undoes the set-up as the cancel button does, in a
                // shorter form.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        setTimeTextColor(null);
                        if (getCarMode(DictationActivity.this)) {
                            PlayWindRewind_ButtonVisible(false);
                            recordbutton_car.setEnabled(true);
                        } else {
                            recordbutton.toggle();
                            recordbutton.setEnabled(true);
                            PhilipsTabHost.enable();
                        }
                        playbutton.setEnabled(dictation.getDictTime() > 0);
                        windbutton.setEnabled(dictation.getDictTime() > 0);
                        rewindbutton.setEnabled(dictation.getDictTime() > 0);
                        visualizerview.setVisibility(true);
                        dialog.dismiss();
                    }
                });

            } else {
                if(dimButNotDark()){
                    startDimScheduler();
                }
                if (EditMode2 == 0) {
                    setTimeTextColor(Recorder.RecordMode.INSERT);
                    rec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RecordingParams(visualizerview.getPosMSec(), Recorder.RecordMode.INSERT));
                    RecProgressBar.setVisibility(true, 1);
                }else if (EditMode2 == 1) {
                    setTimeTextColor(Recorder.RecordMode.OVERRIDE);
                    rec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RecordingParams(visualizerview.getPosMSec(), Recorder.RecordMode.OVERRIDE));
                    RecProgressBar.setVisibility(true, 0);
                }else if (EditMode2 == 2) {
                    setTimeTextColor(Recorder.RecordMode.APPEND);
                    rec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RecordingParams(dictation.getDictTime(), Recorder.RecordMode.APPEND));
                    RecProgressBar.setVisibility(true, 0);
                }

            }
        }else if(dictation.getDictTime() > 0 && visualizerview.getPosMSec()+50>=dictation.getDictTime()) {
            setTimeTextColor(Recorder.RecordMode.APPEND);
            rec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RecordingParams(dictation.getDictTime(), Recorder.RecordMode.APPEND));
            RecProgressBar.setVisibility(true,0);
        }else {
            if(dimButNotDark()){
                startDimScheduler();
            }

            setTimeTextColor(Recorder.RecordMode.APPEND);

            rec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RecordingParams(0, Recorder.RecordMode.APPEND));
            RecProgressBar.setVisibility(true,0);
        }
    }

    /**
     * Position in milliseconds and record mode passed to the background start; isOverwrite()
     * returns the mode, whatever it is.
     */
    private class RecordingParams {
        private Recorder.RecordMode mode;
        private int position;

        public RecordingParams(int position, Recorder.RecordMode mode) {
            this.position = position;
            this.mode = mode;
        }

        public int getPosition() {
            return position;
        }

        public Recorder.RecordMode isOverwrite() {
            return mode;
        }
    }

	public void pause() {
		// Stops whatever runs: the UI is locked first, the recorder or player is paused on the
		// thread pool, and the buttons are restored when that finishes.
		if (getDisplayDimming(this) && getCarMode(this)==false) {
			set_keepscreen(false);
		}

		if (getCarMode(this)) {
			this.recordbutton_car.setEnabled(false);
			this.car_next_button.setEnabled(false);
			this.car_send_button.setEnabled(false);

			RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.dictationview);
			myLayout.setBackgroundResource(R.drawable.background);

			this.recordbutton_car.setVisibility(View.VISIBLE);
			recordbutton_car.setBackground(getResources().getDrawable(
					R.drawable.carmode_recordsymbol));
		}

		// With broadcasting off, low battery no longer pauses.
		broadcasting = false;
		RecProgressBar.setVisibility(false, 0);

		if (getCarMode(this)==false) {
			recordbutton.setEnabled(false);
			playbutton.setEnabled(false);
			windbutton.setEnabled(false);
			rewindbutton.setEnabled(false);
		}

		sendWidgetMsg("StopState");

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... params) {
				// Only one of the two can be running; RecordPause records which one was paused.
				if (DictationActivity.mediaservice != null) {
					if (DictationActivity.mediaservice.getRecorder()
							.isRecording()) {
						DictationActivity.mediaservice.getRecorder()
								.pauseRecording();
						RecordPause = true;
					}
					if (DictationActivity.mediaservice.getPlayer()
							.isPlaying()) {
						DictationActivity.mediaservice.getPlayer()
								.pausePlayback();
						RecordPause = false;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (speechPadDevice()) {
					// Quick start: after the first recording pauses, the rename guide opens once.
					if (Qsg_first_recording.start_record_air) {
						Qsg_first_recording.start_record_air = false;
						Intent intent = new Intent().setClass(
								DictationActivity.this,
								Qsg_change_name.class);
						startActivity(intent);
					}
				} else {
					if (first_start_qsg_1_2) {
						first_start_qsg_1_2 = false;
						Intent intent = new Intent().setClass(
								DictationActivity.this,
								Qsg_change_name.class);
						startActivity(intent);
					}
				}
				setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
				setTimeTextColor(null);
				// The buttons are restored here only after playback; after a recording, the
				// recorder's stopped() callback does it.
				if (!RecordPause) {
					setButtonafterPause();
					activityplayactive = false;
					startplaybackbusy = false;

					if (speechPadDevice()) {
						deletepartialbutton
								.setBackgroundResource(R.drawable.btn_cut_active_sa);
					} else {
						deletepartialbutton
								.setBackgroundResource(R.drawable.btn_cut_active);
					}

					if (PhilipsTabHost.JWD_Device()) {
						SaUmsManager um = (SaUmsManager) getSystemService("saumsservice");
						um.SpeechAir_allowMSC(prohibitID_play);
					}
				}
				lefttext.setEnabled(true);
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[] { null, null, null });
	}

	void setButtonafterPause() {
		// Play and wind are usable only with recorded time; record comes back in its car or normal
		// form.
		boolean dictvalid = dictation != null && dictation.getDictTime() > 0;
		playbutton.setEnabled(dictvalid);
		windbutton.setEnabled(dictvalid);
		rewindbutton.setEnabled(dictvalid);
		if (getCarMode(this)) {
			PlayWindRewind_ButtonVisible(false);
			recordbutton_car.setEnabled(true);
		} else {
			PhilipsTabHost.enable();
			recordbutton.setEnabled(true);
		}
		enableIcons(true);
		visualizerview.setVisibility(true);
	}

	public void startPlayback() {
		// An encrypted dictation plays only with the current global key.
		if (dictation.getUseEncryption()
				&& !dictation.getEncryptionKey().equals(
						GlobalSettings.getEncryptionKey())) {
			Toast.makeText(this, R.string.encryptionerror, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		playbutton.setEnabled(false);
		PhilipsTabHost.disable();
		if (PhilipsTabHost.JWD_Device()) {
			SaUmsManager um = (SaUmsManager) getSystemService("saumsservice");
			prohibitID_play = um.SpeechAir_prohibitMSC(getPackageName());
		}

		// The play flags block other starts until the first player update or a failure.
		activityplayactive = true;
		startplaybackbusy = true;

		// Widget aktualisieren:
		DictationActivity.this.sendWidgetMsg("PlayState");

		if (speechPadDevice()) {
			deletepartialbutton
					.setBackgroundResource(R.drawable.btn_cut_inactive_sa);
		} else {
			deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive);
		}

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			DisplayableException e;

			@Override
			protected Void doInBackground(final Void... params) {
				try {
					// The player is moved to the waveform's position before it starts.
					mediaservice.setDictation(dictation);
					mediaservice.getPlayer().seekTo(
							visualizerview.getPosMSec());
					if (mediaservice != null) {
						mediaservice.getPlayer().startPlayback();
					}
				} catch (DisplayableException e) {
					this.e = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (e != null) {
					Toast.makeText(DictationActivity.this, e.getStringID(),
							Toast.LENGTH_SHORT).show();
					startplaybackbusy = false;
					activityplayactive = false;
					playbutton.setEnabled(true);
					// toggle() unchecks the play button that the click had checked.
					playbutton.toggle();
					if (!getCarMode(DictationActivity.this)) PhilipsTabHost.enable();
				} else {
					// During playback the volume keys control the music stream.
					setVolumeControlStream(AudioManager.STREAM_MUSIC);
					playbutton.setEnabled(true);
					windbutton.setEnabled(true);
					rewindbutton.setEnabled(true);
					PhilipsTabHost.disable();
					recordbutton.setEnabled(false);
					enableIcons(false);
					if (getCarMode(DictationActivity.this)) 					
						PlayWindRewind_ButtonVisible(false);
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// Farbe ändern, je nach Einfüge-Modus:
	private void setTimeTextColor(Recorder.RecordMode additionalMode) {
		int textcolor;
		if (additionalMode == Recorder.RecordMode.OVERRIDE)
			textcolor = getResources().getColor(R.color.white);
		else if (additionalMode == Recorder.RecordMode.INSERT)
			textcolor = getResources().getColor(R.color.white);
		else if (additionalMode == Recorder.RecordMode.APPEND)
			textcolor = getResources().getColor(R.color.white);
		else
			textcolor = getResources().getColor(R.color.white);

		lefttext.setTextColor(textcolor);
		middletext.setTextColor(textcolor);
		righttext.setTextColor(textcolor);
	}

	private boolean canChangeDictate() {
		// Editing, sending and scanning need an idle screen and a dictation.
		return !isWorking() && dictation != null;
	}

	// Prüfung, ob das Diktat das aufgerufen wurde überhaupt Aufnahmezeit hat:
	public boolean isDictateOfLengthNull() {
		// A missing dictation also counts as empty.
		if (dictation == null)
			return true;
		if (dictation.getDictTime() == 0)
			return true;
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return createOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onOptionsMenuItemSelected(item);
	}

	// AsyncTask<Dictation...>:
	@Override
	public void onTaskComplete(List<Dictation> dictations) {
		// Saves each returned dictation; the last one becomes current.
		for (Dictation updatedDictation : dictations) {
			DictationDAO dict = Dictations.getInstance(this);
			dict.saveDictation(updatedDictation);
			this.dictation = updatedDictation;
		} // for
	}

	// AsyncTask<Dictation...>:
	@Override
	public void onException(final DisplayableException e) {
		// The toast is posted to the UI thread, as the task may call from elsewhere.
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(DictationActivity.this, getText(e.getStringID()),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		// Outside car mode the menu holds only a grey 'no items' entry; in car mode it is inflated
		// from the car mode menu.
		SpannableString s = new SpannableString(getString(R.string.no_items));
		s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s.length(), 0);

		if (this.getCarMode(this)) {
			final MenuInflater inflater = this.getMenuInflater();
			inflater.inflate(R.menu.items_actionbar_carmode, menu);
		} else {
			menu.addSubMenu(s);
		}
		return true;
	}

	@Override
	public boolean onOptionsMenuItemSelected(MenuItem item) {
		// Any menu item leaves car mode, except on SpeechPad devices.
		if (speechPadDevice() == false)
			carModeOff();
		return true;
	}

	public Window getWindowFromOtherClass()

	{
		return PhilipsTabHost.getWindowfromPhilipsTabHost();

	}

	public float getBrightnessFromOtherClass()

	{
		return PhilipsTabHost.getSystemBrightness();

	}

	public static EditText getEditText() {
		return editText1;
	}

	public static InputMethodManager getInpMethodMgr() {
		return imm1;
	}

	public static Boolean getImmCreated() {
		return imm1created;
	}

	public void LedGreen(boolean vel_on) {
		// The LEDs exist only on JWD devices and are left alone in simulation.
		if (!PhilipsTabHost.JWD_Device())
			return;

		if (getSpeechpadSimulation(DictationActivity.this))
			return;

		if (vel_on) {
			SwitchLed.turnOnGreenLED();
		} else {
			SwitchLed.turnOffGreenLED();
		}
	}

	public void LedRed(boolean vel_on) {
		if (!PhilipsTabHost.JWD_Device())
			return;

		if (getSpeechpadSimulation(DictationActivity.this))
			return;

		if (vel_on) {
			SwitchLed.turnOnRedLED();
		} else {
			SwitchLed.turnOffRedLED();
		}
	}

	public void LedRedOrGreen(boolean vel_on) {
		// Insert mode (0) lights green and the other modes red; the other LED is switched off.
		if (EditMode2 == 0) {
			LedGreen(vel_on);
			LedRed(false);
		} else {
			LedRed(vel_on);
			LedGreen(false);
		}
	}

	public void LedsOff()
	{
		LedGreen(false);
		LedRed(false);
		FlashLedNumber = 0;
	}

	void LedFlashRedOrGreen()
	{
		// Flash colour follows the edit mode: green for insert, red otherwise.
		if (EditMode2 == 0)
			FlashLedNumber = 1;
		else
			FlashLedNumber = 2;
	}

	void update_Indexbutton_Editbutton_Leds_Sliderpos(int p) {
		// Redraws the index button, edit mode button, LEDs and slider for the current state. The
		// LEDs light steadily while recording, blink in record pause, and are off otherwise.
		if (Keys.DauerlastStarted) {
			// Each redraw while Dauerlast runs also restarts its step time.
			Keys.setDauerlastStepStarttime();
			if (isStop() && DictationActivity.CurrentState == 1
					&& beendeDauerlastMitStopstate) {
				beendeDauerlastMitStopstate = false;
				Keys.DauerlastOnOff();
			}
		}

		showIndexButton();
		showEditmodeSelectedState();
		if (DictationActivity.dictationActivity_active) {
			if (DictationActivity.CurrentState == 4) {
				FlashLedNumber = 0;
				LedRedOrGreen(true);
			} else if (DictationActivity.CurrentState == 3) {
				LedFlashRedOrGreen();
			} else {
				LedsOff();
			}
		}

		showSliderPosition(tastenposition);
	}

	String getDefaultAuthorName(Context ctx) {
		// default is the Autor with the checkbox
		for (Autor a : Settings.getSettings(ctx).getAutorDAO().getAutors()) {
			if (a.getChecked()) {
				return a.getName();
			}
		}

		return null;
	}

	Autor getAuthor(Context ctx, int i) {
		int c = 0;

		// the Autor at position i in the list
		for (Autor a : Settings.getSettings(ctx).getAutorDAO().getAutors()) {
			if (c == i) {
				return a;
			}
			c++;
		}

		// null when i is past the end or negative.
		return null;
	}

	boolean TestAnzeigen(String s) {
		// True only for an empty value with the test switch on; the info line then shows a
		// placeholder such as '[Author: ]'.
		if (getTestSwitch(this) && s.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	void showInfoLine(int which, int auswahl) {
		if (which >= 4)
			return;
		if (auswahl >= 22)
			return;

		if (infoline1 == null)
			return;

		// Without a dictation, all four lines are cleared.
		if (dictation == null) {
			infoline1.setText("");
			infoline2.setText("");
			infoline3.setText("");
			infoline4.setText("");
			return;
		}

		String txt = "";
		String name = "";

		switch (auswahl) {
		case 0:
			// The placeholder goes into name and txt is cleared, so in test mode an empty author
			// reads '[Author: ]'.
			txt = "[Author: ]";
			name = dictation.getAutor().getName();
			if (TestAnzeigen(name))
				name = txt;
			txt = "";
			break;
		case 1:
			txt = "[Worktype: ]";
			name = dictation.getWorktype().getName();
			if (TestAnzeigen(name))
				name = txt;
			txt = "";
			break;
		case 2:
			txt = "[Category: ]";
			name = dictation.getCategory().getName();
			if (TestAnzeigen(name))
				name = txt;
			txt = "";
			break;
		case 3:
			txt = "[CustAttr1: ]";
			name = dictation.getAttribute(0);
			if (TestAnzeigen(name))
				name = txt;
			txt = "";
			break;
		case 4:
			// Attributes 2 to 5 and the barcode have no placeholder.
			name = dictation.getAttribute(1);
			break;
		case 5:
			name = dictation.getAttribute(2);
			break;
		case 6:
			name = dictation.getAttribute(3);
			break;
		case 7:
			name = dictation.getAttribute(4);
			break;

		case 8:
			name = dictation.bcString;
			break;

		case 9:
			txt = "[Comment: ]";
			name = dictation.getComment();
			if (TestAnzeigen(name))
				name = txt;
			txt = "";
			break;
		case 10:
			// Data list columns read 'usage: content'. Usage 'Col ' with content '42' gives 'Col:
			// 42' in test mode; otherwise the label is dropped below and only '42' is shown.
			txt = dictation.getListColumnUsage(0);
			name = dictation.getListColumnContent(0);
			if (TestAnzeigen(name))
				txt = "[DatalistCol1]";
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;
		case 11:
			txt = dictation.getListColumnUsage(1);
			name = dictation.getListColumnContent(1);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;
		case 12:
			txt = dictation.getListColumnUsage(2);
			name = dictation.getListColumnContent(2);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 13:
			txt = dictation.getListColumnUsage(3);
			name = dictation.getListColumnContent(3);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 14:
			txt = dictation.getListColumnUsage(4);
			name = dictation.getListColumnContent(4);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 15:
			txt = dictation.getListColumnUsage(5);
			name = dictation.getListColumnContent(5);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 16:
			txt = dictation.getListColumnUsage(6);
			name = dictation.getListColumnContent(6);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 17:
			txt = dictation.getListColumnUsage(7);
			name = dictation.getListColumnContent(7);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 18:
			txt = dictation.getListColumnUsage(8);
			name = dictation.getListColumnContent(8);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 19:
			txt = dictation.getListColumnUsage(9);
			name = dictation.getListColumnContent(9);
			txt = txt.trim();
			if (!txt.equals(""))
				txt += ": ";
			break;

		case 20:
			txt = "[Delivery: ]";
			name = dictation.getDelivery().getName();
			if (TestAnzeigen(name))
				name = txt;
			txt = "";
			break;
		}

		if (name.length() == 0)
			name = "";
		// Outside test mode only the value is shown.
		if (!getTestSwitch(this))
			txt = "";
		if (which == 0)
			infoline1.setText(txt + name);
		else if (which == 1)
			infoline2.setText(txt + name);
		else if (which == 2)
			infoline3.setText(txt + name);
		else if (which == 3)
			infoline4.setText(txt + name);
	}

	void showFourInfoLines() {
		// Each line shows the content chosen for it in settings.
		showInfoLine(0, fourInfoLines[0]);
		showInfoLine(1, fourInfoLines[1]);
		showInfoLine(2, fourInfoLines[2]);
		showInfoLine(3, fourInfoLines[3]);
	}

	void setMarker_IsAllowed() {
		indexbutton.setBackgroundResource(R.drawable.btn_flag);
		indexbutton.setEnabled(true);
	}

	void clearMarker_IsAllowed() {
		indexbutton.setBackgroundResource(R.drawable.btn_flag_erase);
		indexbutton.setEnabled(true);
	}

	void markerChange_IsForbidden() {
		indexbutton.setBackgroundResource(R.drawable.btn_flag_inactive);
		indexbutton.setEnabled(false);
	}

	// Audioformat, oder Warnung, daß gar kein Diktat geladen ist
	// oder "gerade nichts geht":
	int AudioFormatOfDictation() {
		// Returns -1 for no dictation, -2 for one not stored yet (no id), and otherwise the
		// dictation's format.
		if (dictation == null)
			return -1;
		if (dictation.getId() == null)
			return -2;

		return dictation.getDictationAudioFormat();
	}

	// EOL end of line Tag:
	public boolean getEol() {
		// A missing or unsaved dictation counts as not EOL.
		if (dictation == null)
			return false;

		if (dictation.getId() == null)
			return false;

		return dictation.getfileEOL();
	}

	void toggleEol() {
		// Manipulationen am "nichtvorhandenen Dictate":
		if (dictation.getId() == null)
			return;

		// enableIcons(true) redraws the icons whose state depends on EOL, then the change is
		// saved.
		dictation.setfileEOL(!dictation.getfileEOL());
		enableIcons(true);
		if (dictation.getId() != null) {
			DictationDAO dict = Dictations.getInstance(this);
			dict.saveDictation(dictation);
			if (dictation.getDictationAudioFormat() == 1) {
				dictation.saveds2EOL();
			}
		}
	}

	void showIndexButton() {


		if (indexbutton == null)
			return;

		// SpeechPad devices only. The button is off for audio format 0 and while winding, offers
		// erase when stopped or in record pause on a marker, is off at 32 markers, and otherwise
		// sets a marker. Request states 10 to 14 leave it as it is.
		if (speechPadDevice()) {
			if (mediaservice==null)
				return;
			if (dictation==null)
				return;
			if (AudioFormatOfDictation() == 0)
			{
				indexbutton.setBackgroundResource(R.drawable.btn_flag_inactive);
				indexbutton.setEnabled(false);
				return;
			}
			if (CurrentState == 5
					|| CurrentState == 6)
			{
				indexbutton.setBackgroundResource(R.drawable.btn_flag_inactive);
				indexbutton.setEnabled(false);
				return;
			}
			if (AudioFormatOfDictation() < 0)
				return;
			if (CurrentState == 2
					|| CurrentState == 4
					|| CurrentState == 3
					|| CurrentState == 1)
			{
				if (CurrentState == 2
						|| CurrentState == 4) {
					// 32 markers is the limit.
					if (visualizerview.getnumberOfIndexMarkers() >= 32) {
						markerChange_IsForbidden();
					} else {
						setMarker_IsAllowed();
					}
					// Near a marker, no change is offered while playing or recording.
					if (CurrentState == 2
							&& mediaservice.getPlayer().isNearIndex()) {
						markerChange_IsForbidden();
					} else if (CurrentState == 4
							&& mediaservice.getRecorder().isNearIndex()) {
						markerChange_IsForbidden();
					}
				} else {
					if (mediaservice.getPlayer().isNearIndex()) {
						clearMarker_IsAllowed();
					} else if (visualizerview.getnumberOfIndexMarkers() >= 32) {
						markerChange_IsForbidden();
					} else {
						setMarker_IsAllowed();
					}
				}
			}
			else if (CurrentState == 12
					|| CurrentState == 11
					|| CurrentState == 10
					|| CurrentState == 13
					|| CurrentState == 14) {
				return;
			}

			// These checks come after the state branch and win over it: less than 300 ms of audio,
			// or EOL, switches the button off.
			if (dictation.getDictTime() < 300) {
				markerChange_IsForbidden();
				return;
			}
			if (getEol()) {
				markerChange_IsForbidden();
				return;
			}
		}
	}

    /**
     * Enables or disables the buttons in accordance with their states
     *
     * @param inVisible if false, the buttons are shown as inactive
     */
    void enableIcons(boolean inVisible) {

        // Car mode hides the normal icons. Send needs recorded time and, on SpeechPad devices, a
        // network; next needs recorded time.
        if (getCarMode(this)) {
            if (prioritybutton != null)
                prioritybutton.setVisibility(View.GONE);
            if (image_btn_pos_1 != null)
                image_btn_pos_1.setVisibility(View.GONE);
            if (image_btn_pos_2 != null)
                image_btn_pos_2.setVisibility(View.GONE);
            if (image_btn_pos_3 != null)
                image_btn_pos_3.setVisibility(View.GONE);
            if (newbutton != null)
                newbutton.setVisibility(View.GONE);
            if (eolbutton != null)
                eolbutton.setVisibility(View.GONE);
            if (deletepartialbutton != null)
                deletepartialbutton.setVisibility(View.GONE);

            if (car_send_button != null) {
                if (isDictateOfLengthNull() || (speechPadDevice() && !(connectedWithWiFiNetwork || connectedWithEthernet))) {
                    car_send_button.setBackground(getResources().getDrawable(R.drawable.carmode_share_inactive));
                    car_send_button.setEnabled(false);
                } else {
                    if (inVisible) {
                        car_send_button.setBackground(getResources().getDrawable(R.drawable.carmode_share_active));
                    } else {
                        car_send_button.setBackground(getResources().getDrawable(R.drawable.carmode_share_inactive));
                    }
                    car_send_button.setEnabled(inVisible);
                }
            }

            if (car_next_button != null) {
                if (isDictateOfLengthNull()) {
                    car_next_button.setBackground(getResources().getDrawable(R.drawable.carmode_newfile_inactive));
                    car_next_button.setEnabled(false);
                } else {
                    if (inVisible) {
                        car_next_button.setBackground(getResources().getDrawable(R.drawable.carmode_newfile_active));
                    } else {
                        car_next_button.setBackground(getResources().getDrawable(R.drawable.carmode_newfile_inactive));
                    }
                    car_next_button.setEnabled(inVisible);
                }
            }

        } else {

            // inVisible true means usable: priority shows its set or unset image, and false shows
            // the disabled image.
            if (prioritybutton != null) {
                if (inVisible) {
                    if (dictation.isPriority()) {
                        if(speechPadDevice()){
                            prioritybutton.setBackgroundResource(R.drawable.btn_mark_important_active);
                        } else {
                            prioritybutton.setBackgroundResource(R.drawable.ic_menu_priority_selected);
                        }
                    } else {
                        if(speechPadDevice()){
                            prioritybutton.setBackgroundResource(R.drawable.btn_mark_important);
                        } else {
                            prioritybutton.setBackgroundResource(R.drawable.ic_menu_priority);
                        }
                    }
                } else {
                    if(speechPadDevice()) {
                        prioritybutton.setBackgroundResource(R.drawable.btn_mark_important_inactive);
                    } else {
                        prioritybutton.setBackgroundResource(R.drawable.ic_menu_priority_off);
                    }
                }
                prioritybutton.setEnabled(inVisible);
            }

            // Begin of the EDIT-button
            if (func_pos_1 == 1) {
                if (getEol()) {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_edit_off);
                } else {
                    // funct_pos_1_activ follows the image, so the click listener ignores a click
                    // on a greyed icon.
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_edit);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_edit_off);
                    }
                }
            }

            if (func_pos_2 == 1) {
                if (getEol()) {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_edit_off);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_edit);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_edit_off);
                    }
                }
            }

            if (func_pos_3 == 1) {
                if (getEol()) {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_edit_off);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_edit);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_edit_off);
                    }
                }
            }
            // End of the EDIT-button

            // Begin of the SEND-button
            if (func_pos_1 == 2) {
                if (!shouldAllowSending()) {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_send_off);
                } else {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_send);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_send_off);
                    }
                }
            }

            if (func_pos_2 == 2) {
                if (!shouldAllowSending()) {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_send_off);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_send);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_send_off);
                    }
                }
            }

            if (func_pos_3 == 2) {
                if (!shouldAllowSending()) {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_send_off);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_send);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_send_off);
                    }
                }
            }
            // End of the SEND-button

            // Begin of the BARCODE-button
            if (func_pos_1 == 3) {
                if (getEol()) {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_barcode_off);
                } else {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_barcode);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_barcode_off);
                    }
                }
            }

            if (func_pos_2 == 3) {
                if (getEol()) {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_barcode_off);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_barcode);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_barcode_off);
                    }
                }
            }

            if (func_pos_3 == 3) {
                if (getEol()) {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_barcode_off);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_barcode);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_barcode_off);
                    }
                }
            }
            // End of the BARCODE-button

            // Begin of the CAMERA-button
            if (func_pos_1 == 4) {
                if (getEol()) {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_foto_off);
                } else {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_foto);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_foto_off);
                    }
                }
            }

            if (func_pos_2 == 4) {
                if (getEol()) {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_foto_off);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_foto);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_foto_off);
                    }
                }
            }

            if (func_pos_3 == 4) {
                if (getEol()) {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_foto_off);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_foto);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_foto_off);
                    }
                }
            }
            // End of CAMERA-button

            // Begin of the DATALIST-button
            if (func_pos_1 == 5) {
                if (MandatoryDatalistActivity.patlistExists && !getEol()) {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_datalist);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_datalist_off);
                    }
                } else {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_datalist_off);
                }
            }

            if (func_pos_2 == 5) {
                if (MandatoryDatalistActivity.patlistExists && !getEol()) {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_datalist);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_datalist_off);
                    }
                } else {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_datalist_off);
                }
            }

            if (func_pos_3 == 5) {
                if (MandatoryDatalistActivity.patlistExists && !getEol()) {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_datalist);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_datalist_off);
                    }
                } else {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_datalist_off);
                }
            }
            // End of the DATALIST-button

            // Begin of the REMOVE-button
            if (func_pos_1 == 6) {
                if (isDictateOfLengthNull()) {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_remove_off);
                } else {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_remove);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_remove_off);
                    }
                }
            }

            if (func_pos_2 == 6) {
                if (isDictateOfLengthNull()) {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_remove_off);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_remove);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_remove_off);
                    }
                }
            }

            if (func_pos_3 == 6) {
                if (isDictateOfLengthNull()) {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_remove_off);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_remove);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_remove_off);
                    }
                }
            }
            // End of the REMOVE-button

            // Begin of the APPEND/INSERT/OVERWRITE-button
            if (func_pos_1 == 7) {
                if (getEol()) {
                    funct_pos_1_activ = false;
                    // Mode 3 (ask) is drawn as insert.
                    if (edit_mode == 0 || edit_mode == 3)
                        image_btn_pos_1.setBackgroundResource(R.drawable.btn_insert_inactive);
                    if (edit_mode == 1)
                        image_btn_pos_1.setBackgroundResource(R.drawable.btn_overwrite_inactive);
                    if (edit_mode == 2)
                        image_btn_pos_1.setBackgroundResource(R.drawable.btn_append_inactive);
                } else {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        if (edit_mode == 0 || edit_mode == 3)
                            image_btn_pos_1.setBackgroundResource(R.drawable.btn_insert);
                        if (edit_mode == 1)
                            image_btn_pos_1.setBackgroundResource(R.drawable.btn_overwrite);
                        if (edit_mode == 2)
                            image_btn_pos_1.setBackgroundResource(R.drawable.btn_append);
                    } else {
                        if (edit_mode == 0 || edit_mode == 3)
                            image_btn_pos_1.setBackgroundResource(R.drawable.btn_insert_inactive);
                        if (edit_mode == 1)
                            image_btn_pos_1.setBackgroundResource(R.drawable.btn_overwrite_inactive);
                        if (edit_mode == 2)
                            image_btn_pos_1.setBackgroundResource(R.drawable.btn_append_inactive);
                    }
                }
            }

            if (func_pos_2 == 7) {
                if (getEol()) {
                    funct_pos_2_activ = false;
                    if (edit_mode == 0 || edit_mode == 3)
                        image_btn_pos_2.setBackgroundResource(R.drawable.btn_insert_inactive);
                    if (edit_mode == 1)
                        image_btn_pos_2.setBackgroundResource(R.drawable.btn_overwrite_inactive);
                    if (edit_mode == 2)
                        image_btn_pos_2.setBackgroundResource(R.drawable.btn_append_inactive);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        if (edit_mode == 0 || edit_mode == 3)
                            image_btn_pos_2.setBackgroundResource(R.drawable.btn_insert);
                        if (edit_mode == 1)
                            image_btn_pos_2.setBackgroundResource(R.drawable.btn_overwrite);
                        if (edit_mode == 2)
                            image_btn_pos_2.setBackgroundResource(R.drawable.btn_append);
                    } else {
                        if (edit_mode == 0 || edit_mode == 3)
                            image_btn_pos_2.setBackgroundResource(R.drawable.btn_insert_inactive);
                        if (edit_mode == 1)
                            image_btn_pos_2.setBackgroundResource(R.drawable.btn_overwrite_inactive);
                        if (edit_mode == 2)
                            image_btn_pos_2.setBackgroundResource(R.drawable.btn_append_inactive);
                    }
                }
            }

            if (func_pos_3 == 7) {
                if (getEol()) {
                    funct_pos_3_activ = false;
                    if (edit_mode == 0 || edit_mode == 3)
                        image_btn_pos_3.setBackgroundResource(R.drawable.btn_insert_inactive);
                    if (edit_mode == 1)
                        image_btn_pos_3.setBackgroundResource(R.drawable.btn_overwrite_inactive);
                    if (edit_mode == 2)
                        image_btn_pos_3.setBackgroundResource(R.drawable.btn_append_inactive);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        if (edit_mode == 0 || edit_mode == 3)
                            image_btn_pos_3.setBackgroundResource(R.drawable.btn_insert);
                        if (edit_mode == 1)
                            image_btn_pos_3.setBackgroundResource(R.drawable.btn_overwrite);
                        if (edit_mode == 2)
                            image_btn_pos_3.setBackgroundResource(R.drawable.btn_append);
                    } else {
                        if (edit_mode == 0 || edit_mode == 3)
                            image_btn_pos_3.setBackgroundResource(R.drawable.btn_insert_inactive);
                        if (edit_mode == 1)
                            image_btn_pos_3.setBackgroundResource(R.drawable.btn_overwrite_inactive);
                        if (edit_mode == 2)
                            image_btn_pos_3.setBackgroundResource(R.drawable.btn_append_inactive);
                    }
                }
            }
            // End of the APPEND/INSERT/OVERWRITE-button

            // Begin of the CAR-button
            if (func_pos_1 == 8) {
                if (getEol()) {
                    funct_pos_1_activ = false;
                    image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_car_off);
                } else {
                    funct_pos_1_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_car);
                    } else {
                        image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_car_off);
                    }
                }
            }

            if (func_pos_2 == 8) {
                if (getEol()) {
                    funct_pos_2_activ = false;
                    image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_car_off);
                } else {
                    funct_pos_2_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_car);
                    } else {
                        image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_car_off);
                    }
                }
            }

            if (func_pos_3 == 8) {
                if (getEol()) {
                    funct_pos_3_activ = false;
                    image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_car_off);
                } else {
                    funct_pos_3_activ = inVisible;
                    if (inVisible) {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_car);
                    } else {
                        image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_car_off);
                    }
                }
            }
            // End of the CAR-button

            if (newbutton != null)
                if (isDictateOfLengthNull()) {
                    // New and cut need recorded time.
                    newbutton.setEnabled(false);
                } else {
                    newbutton.setEnabled(inVisible);
                }

            if (deletepartialbutton != null)
                if (isDictateOfLengthNull()) {
                    deletepartialbutton.setEnabled(false);
                } else {
                    deletepartialbutton.setEnabled(inVisible);
                }

            // The EOL-button
            if (speechPadDevice() && !switchedToSpeechPadDevice) {
                // EOL button on SpeechPad devices: it is off without recorded time, and when EOL
                // is set it shows the active checkmark even while disabled.
                if (eolbutton != null) {
                    if (isDictateOfLengthNull()) {
                        eolbutton.setEnabled(false);
                        eolbutton.setBackgroundResource(R.drawable.btn_checkmark_inactive);
                    } else {
                        eolbutton.setEnabled(inVisible);
                        if (!inVisible) {
                            eolbutton.setBackgroundResource(R.drawable.btn_checkmark_inactive);
                        }
                        if (getEol()) {
                            eolbutton.setBackgroundResource(R.drawable.btn_checkmark_active);
                        } else {
                            if (inVisible) {
                                eolbutton.setBackgroundResource(R.drawable.btn_checkmark);
                            } else {
                                eolbutton.setBackgroundResource(R.drawable.btn_checkmark_inactive);
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean shouldAllowSending() {
        // Sending needs recorded time and either e-mail or another forwarding option enabled.
        return !isDictateOfLengthNull() && (EmailSendCheck.isOtherForwardingOptionEnabled(this) || EmailSendCheck.isEmailSendingEnabled(this));
    }

    // shows a test message in the fifth info line, only when the test switch is on
    void write(String s)
    {
        if (infoline5 != null && getTestSwitch(this))
        {
            infoline5.setText(s);
            infoline5.setVisibility(View.VISIBLE);
        }
    }

    void outputToast()
    {
        // Shows a queued message once: message 1 is the file locked text with its warning beep, 2
        // a fixed text, and any other its number.
        if (startMessage)
        {
            startMessage = false;
            String message;
            if (numberOfMessage == 1)
                message = getResources().getString(R.string.const_filelocked);
            else if (numberOfMessage == 2)
                message = "....some other message";
            else
                message = "Message No.: " + numberOfMessage;
            showToast(this, message);
            beep1("filelocked");
        }
    }

    // shows a new toast only if no earlier toast is still visible
    public void showToast(Activity activity, String s)
    {
        if (toastShow == null || toastShow.getView().getWindowVisibility() != View.VISIBLE)
        {
            toastShow = Toast.makeText(activity, s, Toast.LENGTH_SHORT);
            toastShow.show();
        }
    }
    
    void performStop2()
    {
        
        // The wind and LED counters are reset first, whatever happens next.
        FlashLedNumber = 0;        
        
        accelValue = 0;
        accelDir = true;
        
        time_after_windstart = 0;

        // Without a service or a dictation, only the display is refreshed.
        if(mediaservice == null || dictation == null)
        {
            update_Indexbutton_Editbutton_Leds_Sliderpos(2);
            return;
        }

        // A start still in progress is not interrupted, nothing running leaves wantedState at 1,
        // and a stop already requested is not repeated.
        if(startrecordbusy || startplaybackbusy)
        {
            return;
        }
        else if (!mediaservice.getRecorder().isRecording() && !mediaservice.getPlayer().isPlaying() && !activityrecordactive && !activityplayactive) //ready
        {
            wantedState = 1;
            return;
        }
        else if(wantedState == 9)
        {
            return;
        }
        else if(isRecord())
        {           
            // The recording is paused and the stop marked as requested; playback below works the
            // same way.
            if(dimButNotDark()) stopDimScheduler();
            closeKeyboard1();
            if (USE_FOUR_OLD_BUTTONS)
            {
            	recordbutton.setChecked(false);
            }
       
            pause();
            wantedState = 9;
        }
        else if(isPlay())
        {
            pause();
            wantedState = 9;
        }

    }

    /**
     * Thin wrappers over the static GlobalSettings values, down to getWindSpeed().
     */
    private boolean getDisplayDimming(Context context) {
        return GlobalSettings.getDisplayDimming();
    }

    private int getEditMode(Context context) {
        return GlobalSettings.getEditMode();
    }

    private int getSliderMode(Context context) {
        return GlobalSettings.getSliderMode();
    }

    private int getJumpTime(Context context) {
        return GlobalSettings.getJumpTime();
    }

    private int getAudioFormat(Context context) {
        return GlobalSettings.getAudioFormat();
    }

    private boolean getRecBeep(Context context) {
        return GlobalSettings.getRecBeep();
    }

    private boolean getSendAfterEol(Context context) {
        return GlobalSettings.getSendAfterEol();
    }

    private boolean getMandatoryAuthor(Context context) {
        return GlobalSettings.getMandatoryAuthor();
    }

    private boolean getMandatoryWorktype(Context context) {
        return GlobalSettings.getMandatoryWorktype();
    }

    private boolean getMandatoryCategory(Context context) {
        return GlobalSettings.getMandatoryCategory();
    }

    private boolean getMandatoryBarcode(Context context) {
        return GlobalSettings.getMandatoryBarcode();
    }

    private boolean getMandatoryDataList(Context context) {
        return GlobalSettings.getMandatoryDataList();
    }

    private boolean getMandatoryDelivery(Context context) {
        return GlobalSettings.getMandatoryDelivery();
    }

    private int getSmartKey1(Context context) {
        return GlobalSettings.getSmartKey1();
    }

    private boolean getSpeechpadSimulation(Context context) {
        return GlobalSettings.getSpeechpadSimulation();
    }

    private boolean getTouchMode(Context context) {
        return GlobalSettings.getTouchMode();
    }
    
    private boolean getNewSettingsAvailable(Context context) {
        return GlobalSettings.getNewSettingsAvailableForDictAct();
    }
    
    private boolean getNewDatalistAvailable(Context context) {
        return GlobalSettings.getNewDatalistAvailable();
    }
    
    private String getHashDataList(Context context) {
        return GlobalSettings.getHashDataList();
    }
    
    private boolean getUseNonSpadButtons(Context context) {
        return GlobalSettings.getUseNonSpadButtons();
    }
    
    private boolean getTestSwitch(Context context) {
        return GlobalSettings.getTestSwitch();
    }
    
    private int getDataListAuthorColumn(Context context) {
        return GlobalSettings.getDataListAuthorColumn();
    }
    
    private int getPatColumn1(Context context) {
        return GlobalSettings.getPatColumn1();
    }
    
    private int getPatColumn2(Context context) {
        return GlobalSettings.getPatColumn2();
    }
    
    private int getLockedSettings(Context context) {
        return GlobalSettings.getLockedSettings();
    }
        
    private int getLockedSettings2(Context context) {
        return GlobalSettings.getLockedSettings2();
    }
    
    private boolean getPatlistSwitch(Context context) {
        return GlobalSettings.getPatlistSwitch();
    }
    
    private boolean getTouchCounterline(Context context) {
        return GlobalSettings.getTouchCounterline();
    }
    
    public boolean getCarMode(Context context) {
        return GlobalSettings.getCarMode();
    }
    
    private boolean getCarModeConfirmation(Context context) {
        return GlobalSettings.getCarModeConfirmed();
    }
    
    private int getWindSpeed(Context context) {
        return GlobalSettings.getWindSpeed();
    }
    
    private boolean speechPadDevice() {

    	// SpeechPad mode is never on in touch mode; otherwise it is on for JWD devices or with
    	// simulation on.
    	boolean returnval = false;
    	if (getTouchMode(this))
    	{
    		return false;
    	}
    	else if(PhilipsTabHost.JWD_Device() || getSpeechpadSimulation(this))
        {
            returnval = true;
        }
        
        return returnval;
    } 

    private int[] getInfolines(Context context) {
        int[] ret_ar = new int[4];
        ret_ar[0] = GlobalSettings.getInfoLine1();
        ret_ar[1] = GlobalSettings.getInfoLine2();
        ret_ar[2] = GlobalSettings.getInfoLine3();
        ret_ar[3] = GlobalSettings.getInfoLine4();
        return ret_ar;
    }


    public static int getTitleCounter() {
        return GlobalSettings.getTitleGeneratorCounter();
    }

    public void saveIncTitleCounter(Context context) {

        // Advances the default title counter and the quick start file counter, then saves the
        // settings.
        GlobalSettings.setTitleGeneratorCounter(GlobalSettings.getTitleGeneratorCounter() + 1);
        PhilipsDictationRecorderActivity.qsg_part_3_5_files ++;
        GlobalSettings.set_qsg_part_3_5_files(PhilipsDictationRecorderActivity.qsg_part_3_5_files);

        //save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

    }

    private void setEditMode(Context context, int val) {

        // Like several setters below, it skips the save when the value is unchanged.
        if(val == getEditMode(context))
            return;

        GlobalSettings.setEditMode(val);

        // save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

    }

    private void setNewSettingsAvailable(Context context, boolean val){

        if(val == getNewSettingsAvailable(context))
            return;

        GlobalSettings.setNewSettingsAvailableForDictAct(val);

        // save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

    }
    
    private void setNewDatalistAvailable(Context context, boolean val){

        if(val == getNewDatalistAvailable(context))
            return;

        GlobalSettings.setNewDatalistAvailable(val);

        // save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

    }
    
    private void setHashDataList(Context context, String val){
         
        //save in memory
        GlobalSettings.setHashDataList(val);

        // save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

    }
    
    private void setDataListCheckMarks(Context context, String val){
         
        //save in memory
        GlobalSettings.setDataListCheckMarks(val);

        // save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

    }
    
    private void setLockedSettings(Context context, int val){

        if(val == getLockedSettings(context))
            return;

        GlobalSettings.setLockedSettings(val);

        // save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

    } 
        
    private void setLockedSettings2(Context context, int val){

        if(val == getLockedSettings2(context))
            return;

        GlobalSettings.setLockedSettings2(val);

        // save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

    }  
    
    private void setInfoline(Context context, int nr_of_infoline, int val) {

        // save in memory
        if(nr_of_infoline == 0)
            GlobalSettings.setInfoLine1(val);
        else if(nr_of_infoline == 1)
            GlobalSettings.setInfoLine2(val);
        else if(nr_of_infoline == 2)
            GlobalSettings.setInfoLine3(val);
        else if(nr_of_infoline == 3)
            GlobalSettings.setInfoLine4(val);

        // save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

    }
    
    private void setSliderMode(Context context, int val){

        if(val == getSliderMode(context))
            return;

        GlobalSettings.setSliderMode(val);

        // save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

    }  
    
    private void setAudioFormat(Context context, int val){

        if(val == getAudioFormat(context))
            return;

        GlobalSettings.setAudioFormat(val);

        // save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

    }  
    
    private void setJumpTime(Context context, int val){

        if(val == getJumpTime(context))
            return;

        GlobalSettings.setJumpTime(val);

        // save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

    } 
    
    private void setCarMode(Context context, boolean value) {
        if(value == getCarMode(context))
            return;

        GlobalSettings.setCarMode(value);

        // save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
    }
    
    private void setCarModeConfirmation(Context context, boolean value) {
        if(value == getCarModeConfirmation(context))
            return;

        GlobalSettings.setCarModeConfirmed(value);

        // save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
    }
   
    // flags 0..30 live in the first lock word, flags 31..62 in the second
    boolean ReadLockFlag(int flagnum)
    {
    	if (flagnum > 62)
    	{
    		return false;
    	}
    	else if (flagnum >= 31)
    	{
    		// Flag 40 tests bit 9 of the second word: 1 << 9 = 512.
    		int bitnum = flagnum - 31;
    		int testbit = 1;
			testbit = (testbit << bitnum);
    		int dw = getLockedSettings2(this);
    		int wertAnalle = testbit & dw;
    		// The second word is tested with != 0 because flag 62 is bit 31, whose mask 1 << 31 is
    		// negative. In the first word the highest bit is 30, so > 0 works there.
    		if (wertAnalle != 0)
    		{
    			return true;
    		}
    		else
    		{
    			return false;
    		}
    	}
    	else // flagnum < 31
    	{
    		int bitnum = flagnum;
    		int testbit = 1;
			testbit = (testbit << bitnum);
    		int dw = getLockedSettings(this);
    		int wertanalle = testbit & dw;
    		if (wertanalle > 0)
    		{
    			return true;
    		}
    		else
    		{
    			return false;
    		}
    	}
    }
    
    void WriteLockFlag(int flagnum, boolean value)
    {
    	if (flagnum > 62)
    	{
    		return;
    	}
    	else if (flagnum >= 31)
    	{
    		int bitnum = flagnum - 31;
    		int testbit = 1;
			testbit = (testbit << bitnum);
			int dw = getLockedSettings2(this);
    		// Sets or clears the bit and saves the word; clearing flag 3 in a word of 15 gives 15
    		// & ~8 = 7.
    		if (value == true)
    			dw = dw | testbit;
    		else
    			dw = dw & ~testbit;
    		setLockedSettings2(this, dw);
    	}
    	else // flagnum < 31
    	{
    		int bitnum = flagnum;
    		int testbit = 1;
			testbit = (testbit << bitnum);
			int dw = getLockedSettings(this);
    		if (value == true)
    			dw = dw | testbit;
    		else
    			dw = dw & ~testbit;
    		setLockedSettings(this, dw);
    	}
    }
    
    void beep1(String action) 
    {
    	// no beep at all while a recording is active or starting
    	if (activityrecordactive || startrecordbusy)
    	{
    		return;
    	}
    	
        // stop a beep that is still playing
    	if (beepPlayer != null)
    	{
    		if (beepPlayer.isPlaying()){
    			beepPlayer.stop();    			
    		}
    	}  
 
    	// Any other action plays nothing.
    	if (action.equals("found"))
        {
            beepPlayer = MediaPlayer.create(this,R.raw.scan_found);
        }
        else if (action.equals("notfound"))
        {
            beepPlayer = MediaPlayer.create(this,R.raw.scan_not_found);
        }
        else if(action.equals("filelocked"))
        {
            beepPlayer = MediaPlayer.create(this,R.raw.eol_warning);
        }
        else return;
        
        
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
            	// On JWD devices the beep plays at half the maximum music volume, which is
            	// restored in onPostExecute.
            	if (PhilipsTabHost.JWD_Device())
        		{
                originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (maxVolume/2), 0);
        		}
	            beepPlayer.start();
	    		while(beepPlayer.isPlaying())
	    		{
	    			// wait until the beep has finished
	    		}
	    		return null;
            }

            @Override
            protected void onPostExecute(Void result) 
            {
                    beepPlayer.stop(); 
                	if (PhilipsTabHost.JWD_Device())
            		{
                    	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
            		}

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {

        if(!speechPadDevice()){
            // not a SpeechPad device: default key handling
            return super.onKeyDown(keyCode, event);
        }
        else
        {
            // While stopped, the volume keys jump to the next or previous index marker. Otherwise
            // they return false without the default handling.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
             	 if (isStop())
                 {
                 	jumpToNextIndexMarker();
                 	return true;
                 }
                return false;
            }
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
               	if (isStop())
                {
                	jumpToPreviousIndexMarker();
                	return true;
                }
                return false; 	
            }
            else if(keyCode == KeyEvent.KEYCODE_F5)
            {      	
            	if (speechPadDevice())
            	{
            		// F5 is tracked while held and also passed on to the default handling.
            		F5isPressed = true;
            	}
            	return super.onKeyDown(keyCode, event);
            }
            
            else
            {
            	return super.onKeyDown(keyCode, event);
            }
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
    	if(keyCode == KeyEvent.KEYCODE_F5)
        {      	
        	if (speechPadDevice())
        	{
        		F5isPressed = false;
        	}
        }                
    	return super.onKeyUp(keyCode, event);
    }
          
    boolean BeginOfDictationReached()
    {
        if(mediaservice == null || dictation == null) return false;
           
        // Uses the waveform's position; only exactly 0 counts as the beginning.
        int currentposition = visualizerview.getPosMSec();
		if(currentposition == 0){
		    return(true);
		}
		else
		{
			return(false);
		}
    	
    }
    
    
    boolean EndOfDictationReached()
    {
        if(mediaservice == null || dictation == null) return false;
        
        // A position at or past the dictation time counts as the end.
        int currentposition = visualizerview.getPosMSec();
        int currentpositionmax = dictation.getDictTime();
		if(currentposition >= currentpositionmax){
		    return(true);
		}
		else
		{
			return(false);
		}
    }
    
    void jumpToNextIndexMarker()
    {	
    	if (mediaservice != null && CurrentState == 1 && dictation != null) 
    	{       		
            // The waveform returns the marker's position, 0 or less for none. The player is wound
            // by the difference, so from 4000 to a marker at 9000 it winds 5000.
            int mmarkerPosition = visualizerview.jumpToNextIndexMarker();
            if(mmarkerPosition > 0)
            {
            	seekreached = false;
            	mediaservice.getPlayer().wind(mmarkerPosition - mediaservice.getPlayer().getPosMSec());
            	middletext.setText(Helper.getRecordingTime(mediaservice.getPlayer().getPosMSec()));
            }
        }
    }
    
    
    void jumpToPreviousIndexMarker()
    {	
    	if (mediaservice != null && CurrentState == 1 && dictation != null) 
    	{       		
            // Same for the previous marker; a marker at 0 gives no jump.
            int mmarkerPosition = visualizerview.jumpToPreviousIndexMarker();
            if(mmarkerPosition > 0)
            {
            	seekreached = false;
            	mediaservice.getPlayer().wind(mmarkerPosition - mediaservice.getPlayer().getPosMSec());
            	middletext.setText(Helper.getRecordingTime(mediaservice.getPlayer().getPosMSec()));
            }
        }
    }
    
    
	boolean stateAllowed(int state) 
    {
        // Whether a request may go ahead. Record, play, wind and rewind (4, 2, 5, 6) need nothing
        // running or starting; record pause (3) needs the stopped state; stop (1) is refused while
        // a start is pending. Any other state is refused, and so is everything without a service.
        if(mediaservice == null) return false;
        if(state == 4 || state == 2 || state == 5 || state == 6)
        {
            if(isPlay() || isRecord() || startplaybackbusy || startrecordbusy) 
            {

                return false;
            }
            else
            {
                return true;
            }

        }
        else if(state == 3)
        {
            if(isStop())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else if(state == 1)
        {
            if(startplaybackbusy || startrecordbusy)
                return false;
            else
                return true;
        }
        else
            return false;
    }
    private int getNumberOfAuthors(Context context)
    {  return Settings.getSettings(context).getAutorDAO().getAutors().size(); }
    private int getNumberOfWorktypes(Context context)
    {  return Settings.getSettings(context).getWorktypeDAO().getWorktypes().size(); }
    private int getNumberOfCategories(Context context)
    {  return Settings.getSettings(context).getCategoryDAO().getCategories().size(); }
    private int getNumberOfDeliveries(Context context)
    {  return Settings.getSettings(context).getDeliveryDAO().getDelivery().size(); }
    int nextForcedStep(int i)  // i ... welcher i-te schritt ist itzt aktuell dran
    {  if (Keys.DauerlastStarted) return 0;  // sobald einmal irgend ein dauerlast key aktiv war soll keine fm activity geoeffnet werden
        // Returns the first mandatory step after step i, or 7 when none is left; with only
        // category mandatory, i = 0 returns 3.
        while (i<6)
        {  if (i==0 && getMandatoryAuthor(this  )) return 1;
            if (i==1 && getMandatoryWorktype(this)) return 2;
            if (i==2 && getMandatoryCategory(this)) return 3;
            if (i==3 && getMandatoryBarcode( this) && dictation.bcString.equals("")) return 4;
            if (i==4 && getMandatoryDataList(this) && !AnyDatalistItemAlreadyEntered()) return 5;
            if (i==5 && getMandatoryDelivery(this) && dictation.getDelivery().getName().equals("")) return 6;
            i++;
        }
        return 7;
    }
    boolean AnyDatalistItemAlreadyEntered()
    {  if (!dictation.getListColumnUsage(0).equals("")) return true;  // wenn es einen eintrag
        if (!dictation.getListColumnUsage(1).equals("")) return true;  // in irgend einem liegenden oder
        if (!dictation.getListColumnUsage(2).equals("")) return true;  // stehende listen-item gibt das
        if (!dictation.getListColumnUsage(3).equals("")) return true;  // direkt ein true zurueck
        if (!dictation.getListColumnUsage(4).equals("")) return true;
        if (!dictation.getListColumnUsage(5).equals("")) return true;
        if (!dictation.getListColumnUsage(6).equals("")) return true;
        if (!dictation.getListColumnUsage(7).equals("")) return true;
        if (!dictation.getListColumnUsage(8).equals("")) return true;
        if (!dictation.getListColumnUsage(9).equals("")) return true;
        return false;  // in den 10 listentabs ist kein eintrag enthalten
    }
    boolean ConfirmProcess()  // true, solange ein pflichtschritt offen ist
    {  if (forcedStep==0 || forcedStep==7) return false;
        return true;
    }
    void ForcedSteps()
    {  if (!speechPadDevice()) return;
        // Opens the screen for the current step. A step with nothing to choose from moves on to
        // the next, and the following ifs then see the new step; the delivery step moves by one,
        // to 7.
        if (ConfirmProcess() && !isInMandatoryActivity)
        {  Intent intent = null;
            if (forcedStep==1) { if (getNumberOfAuthors(this)>0   ) intent = new Intent(this, MandatoryAuthorActivity   .class); else forcedStep = nextForcedStep(forcedStep); }
            if (forcedStep==2) { if (getNumberOfWorktypes(this)>0 ) intent = new Intent(this, MandatoryWorktypeActivity .class); else forcedStep = nextForcedStep(forcedStep); }
            if (forcedStep==3) { if (getNumberOfCategories(this)>0) intent = new Intent(this, MandatoryCategoryActivity .class); else forcedStep = nextForcedStep(forcedStep); }
            if (forcedStep==4)                                                                 intent = new Intent(this, MandatoryBarcodeActivity .class);
            if (forcedStep==5) { if (MandatoryDatalistActivity.PatlistAvailable()          ) intent = new Intent(this, MandatoryDatalistActivity.class  ); else forcedStep = nextForcedStep(forcedStep); }
            if (forcedStep==6) { if (getNumberOfDeliveries(DictationActivity.this)>0       ) intent = new Intent(this, MandatoryDeliveryActivity .class ); else forcedStep++; }
            // The screen gets the dictation, and isInMandatoryActivity holds off further screens
            // until onResume().
            if (intent!=null) { intent.putExtra("com.lansalix.beans.Dictation", dictation);
                                startActivityForResult(intent, 0);
                                isInMandatoryActivity = true; }}
    }
    void newSettingsOrDatalist()
    {  if (getNewSettingsAvailable(DictationActivity.this))
                  { setNewSettingsAvailable(DictationActivity.this, false);
                      partOfOnResume();
                      update_Indexbutton_Editbutton_Leds_Sliderpos(13);
                      showSliderPosition(tastenposition);
                      SettingsActivity.refreshSettingsmenu=true;
                      if (getTestSwitch(DictationActivity.this)) Toast.makeText(DictationActivity.this, "new settings", Toast.LENGTH_SHORT).show(); }
        if (getNewDatalistAvailable(DictationActivity.this) && dictationActivity_active)
          { MandatoryDatalistActivity.calculate_hashsum_of_old_datalist();
              DictationActivity.this.loadDataList();
              if (MandatoryDatalistActivity.patlistExists)
              {  setDataListCheckMarks(DictationActivity.this, "");
                  // In test mode the stored hash is cleared and the check marks are not kept.
                  if (getTestSwitch(DictationActivity.this))
                  {  Log.d("MyTag_Sample", "------------------- NEW DATALIST RECEIVED -------------------");
                      Toast.makeText(DictationActivity.this, R.string.const_newdatalistreceived, Toast.LENGTH_SHORT).show();
                      setHashDataList(DictationActivity.this, "");
                  }
                  else
                  {  Toast.makeText(DictationActivity.this, R.string.const_newdatalistreceived, Toast.LENGTH_SHORT).show();
                      setDataListCheckMarks(DictationActivity.this, "");
                      if (MandatoryDatalistActivity.compareOldAndNewDatalist() > 0) setDataListCheckMarks(DictationActivity.this, MandatoryDatalistActivity.storeCheckMarks_public());
                  }
              if (isStop()) DictationActivity.this.enableIcons(true);
              } else
                  Toast.makeText(DictationActivity.this, R.string.const_novaliddatalist, Toast.LENGTH_SHORT).show();
              setNewDatalistAvailable(DictationActivity.this, false);
          }
    }

    public boolean isStop()
    {      if (mediaservice==null) return true;
        // A true answer also resets wantedState to 1.
        if (!mediaservice.getRecorder().isRecording() && !mediaservice.getPlayer().isPlaying() && !activityplayactive && !activityrecordactive && !startrecordbusy && !startplaybackbusy) { wantedState = 1; return true; }
        return false;
    }
    public boolean isRecord()
    {  if (mediaservice==null) return false;
        // A recording that is being started counts as recording.
        if (activityrecordactive) return true;
        if (mediaservice.getRecorder().isRecording()) return true;
            else return false;
    }
    public boolean isPlay()
    {  if (mediaservice==null) return false;
        if (activityplayactive) return true;
        if (mediaservice.getPlayer().isPlaying()) return true;
        else return false;
    }
    void handlePrepareStates()  // vorbereitende zustaende 9..14 in die eigentlichen zustaende ueberfuehren
    {  if (!speechPadDevice()) return;
        // Runs only on a live slider tick, and not while a beep plays.
        if (!dictationActivity_active) return;
        if (sliderThread==null) return;
        if ((beepPlayer!=null) && beepPlayer.isPlaying()) return;
        // Stop request: once stopped, the state becomes 1 and the icons come on; otherwise a stop
        // is issued.
        if (CurrentState==9)
        {  if (isStop()) { CurrentState = 1;
                 update_Indexbutton_Editbutton_Leds_Sliderpos(5);
                 enableIcons(true);
            }
            else if (stateAllowed(1)) performStop2();
        }
        // In state 1, anything still running is stopped.
        if (CurrentState==1)
        {  if (!isStop() && stateAllowed(1)) performStop2(); }
        // Record pause request: once stopped and the mandatory steps are done, it enters state 3
        // with blinking LEDs. Slider types 0 and 2 at positions 1 or 4 go to stopped instead.
        if (CurrentState==11)
        {  if (isStop())
              {  if (forcedStep==0) forcedStep = nextForcedStep(forcedStep);
                  if (forcedStep>=7) isInMandatoryActivity = false;
                  if (stateAllowed(3) && !isInMandatoryActivity && !ConfirmProcess())
                  {  if ((sliderType==2 || sliderType==0) && (tastenposition==1 || tastenposition==4)) { CurrentState = 1;
                                                                                                              update_Indexbutton_Editbutton_Leds_Sliderpos(15);
                                                                                                              return; }
                      CurrentState = 3;
                      update_Indexbutton_Editbutton_Leds_Sliderpos(6);
                      zdiff_led_flash = 22;
                      RecProgressBar.setVisibility(false, 0);
                      visualizerview.setVisibility(true);
                  }
              }
                else { if (stateAllowed(1)) { zdiff_led_flash = 23; performStop2(); }} }
        // Record request: mandatory steps come first, then state 4 and startRecording(). Slider
        // type 1 records only at position 1, and missing permission leaves the request pending.
        if (CurrentState==12)
          { if (isStop())
                 {  if (forcedStep==0) forcedStep = nextForcedStep(forcedStep);
                     if (forcedStep==7) isInMandatoryActivity = false;
                 }
            if (!isStop()) performStop2();
            else if (stateAllowed(4) && mediaservice!=null && !isInMandatoryActivity && !ConfirmProcess())
                 {  if (sliderType==1 && tastenposition!=1) { CurrentState = 1; update_Indexbutton_Editbutton_Leds_Sliderpos(14); return; }
                     if (checkRecPermission(3))
                     {  CurrentState = 4;
                         update_Indexbutton_Editbutton_Leds_Sliderpos(7);
                         closeKeyboard1();
                         activityrecordactive = true;
                         startrecordbusy = true;
                         if (!mediaservice.getRecorder().isRecording()) { RecordthroughdictationActivity = true;  startRecording(); }
                     }
                 }
          }
        // Play request: stop first, then state 2 and startPlayback().
        if (CurrentState==10)
            {if (!isStop()) performStop2(); else { if (stateAllowed(2)) { CurrentState = 2; update_Indexbutton_Editbutton_Leds_Sliderpos(8); if (!mediaservice.getPlayer().isPlaying()) startPlayback(); }}}
        // Wind request: once stopped it enters state 5, disables the icons and winds 100 ms, and
        // WindState() continues on each tick. Rewind (14) works the same way backwards.
        if (CurrentState==13)
           { if (!isStop()) performStop2(); if (stateAllowed(5)) if (isStop()) { CurrentState = 5; update_Indexbutton_Editbutton_Leds_Sliderpos(9); enableIcons(false) ; RecProgressBar.setVisibility(false,0); visualizerview.setVisibility(true); if (dimButNotDark()) stopDimScheduler(); closeKeyboard1();accelValue=30; time_after_windstart = 0; accelDir = true; mediaservice.getPlayer().wind(1*100); }}
        if (CurrentState==14)
            { if (!isStop()) performStop2(); else { if (stateAllowed(6)) { CurrentState = 6; update_Indexbutton_Editbutton_Leds_Sliderpos(10); enableIcons(false) ; RecProgressBar.setVisibility(false,0); visualizerview.setVisibility(true); if (dimButNotDark()) stopDimScheduler(); closeKeyboard1();accelValue=30; time_after_windstart = 0; accelDir = true; mediaservice.getPlayer().wind(-100); }}}
    }
    void Priority_EndOfLetter()  // ohne zweiten druck: eol umschalten, mit zweitem druck: prioritaet umschalten
    { if (!speechPadDevice()) return;
        if (pressedTime1_EOL_PRI_msec>0)
        { if (!activityrecordactive && !activityplayactive && !startrecordbusy && !startplaybackbusy)
          { if (System.currentTimeMillis() - pressedTime1_EOL_PRI_msec > 700)
                { if (pressedTime2_EOL_PRI_msec==0)
                     { toggleEol();
                         dictation.setSentEOL(false);
                         if (getEol()) { if (speechPadDevice()) deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive_sa);
                                           else     deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive);
                                       if (dictation.calledRemotely) dictation.transferFiles(DictationActivity.this);
                                       else { if (speechPadDevice()) deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active_sa);
                                              else     deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_active);
                                              if (getSendAfterEol(DictationActivity.this)) dialog_SendAfterEol(); else if (dictation!=null) createDictation(); }
                           }
                     } else { dictation.setPriority(!dictation.isPriority());
                               if (dictation.isPriority())
                               {  if (speechPadDevice()) prioritybutton.setBackgroundResource(R.drawable.btn_mark_important_active);  // prioritaet aktiviert
                                    else     prioritybutton.setBackgroundResource(R.drawable.ic_menu_priority_selected); } else
                               {  if (speechPadDevice()) prioritybutton.setBackgroundResource(R.drawable.btn_mark_important);
                                    else     prioritybutton.setBackgroundResource(R.drawable.ic_menu_priority); }
                               Dictations.getInstance(DictationActivity.this).saveDictation(dictation);
                               if (dictation.getDictationAudioFormat() == 1) dictation.saveds2PRI();  }
                   pressedTime1_EOL_PRI_msec=0;
                   pressedTime2_EOL_PRI_msec=0; }} else pressedTime1_EOL_PRI_msec=0; }}
    void NewFileAfterSoftEol()
    { if (!speechPadDevice()) return;
        // Same follow-up as the EOL button's, without toggling EOL.
        dictation.setSentEOL(false);
        if (getEol()) { if (dictation.calledRemotely) dictation.transferFiles(DictationActivity.this);
                        else { if (getSendAfterEol(DictationActivity.this)) dialog_SendAfterEol(); else if (dictation!=null) createDictation(); }}}
    void NewFile()
    { if (!speechPadDevice()) return;
        // Makes the new dictation requested through makeNewfile, once.
        if (makeNewfile) { makeNewfile = false; if (dictation!=null) createDictation(); }}
    void RewindInsteadJumpAbs()
    {  if (!speechPadDevice()) return;
        if (pressedTime1_ABS_msec>0)
        { if (System.currentTimeMillis() - pressedTime1_ABS_msec > 200)
          {  if (tastenposition==4) CurrentState = 14;
              pressedTime1_ABS_msec=0; }}}
    void JumpAbs()
    {  if (!speechPadDevice()) return;
        if (!jumpabs) return;
        jumpabs = false;
        // Winds back by the jump time, or to 0 when nearer the start: with 3000 ms, position 2000
        // goes to 0 and 7000 goes to 4000.
        if (mediaservice!=null && dictation!=null)
        {  if(visualizerview.getPosMSec() >= ABS_Time_msec_setting)
           {  mediaservice.getPlayer().wind(-ABS_Time_msec_setting);
           } else  mediaservice.getPlayer().seekTo(0); }
        pressedTime1_ABS_msec = 0;
    }
    void incrementWindspeed()  // spulgeschwindigkeit mit der spuldauer erhoehen, vor indexmarken abbremsen
    {  if (accelDir)
        { time_after_windstart++;
              // Base step by ticks since start: 100 ms, 1500 after 100 ticks and 5000 after 160.
              if(time_after_windstart > 160)accelValue = 5000;
            else if(time_after_windstart > 100)accelValue = 1500;
            else accelValue = 100;
            // The speed setting, rounded to thousands, scales the step: 0 divides by 16, 1 by 8, 2
            // keeps it, and 3 and 4 multiply by 8 and 16. A setting of 2960 gives 3, so 100
            // becomes 800.
            int windQuant = (getWindSpeed(this) + 50) / 1000;
            switch (windQuant)
            { case 0: accelValue = accelValue / 16;  break;
              case 1: accelValue = accelValue / 8;   break;
              case 3: accelValue = accelValue * 8;   break;
              case 4: accelValue = accelValue * 16;  break; }
        }else { if(accelValue > 100)accelValue = accelValue /2; }
        // Near a marker the step drops to 30 and a 10 ms nudge is made, which slows the wind
        // across markers.
        if (mediaservice.getPlayer().isNearIndex()) { accelValue=30; if (CurrentState==5) mediaservice.getPlayer().wind(1*10);
                                                                       else if (CurrentState==6) mediaservice.getPlayer().wind(1*-10);    accelDir = true; }
    }
    void FlashLeds()
    {  if (!speechPadDevice()) return;
        zdiff_led_flash++;
        if (CurrentState==3 || FlashLedNumber>0)
        { if ((zdiff_led_flash >= 10) && (dictationActivity_active))
          {  if (zdiff_led_flash==22)      toggleBlinkButton=false;
                else if (zdiff_led_flash==23) toggleBlinkButton=true;
                else if (zdiff_led_flash==24) toggleBlinkButton=false;
               zdiff_led_flash = 0;
               // On phase: flash number 1 lights green, 2 red, and 0 the edit mode colour. The off
               // phase switches both off.
               if (toggleBlinkButton) { if (FlashLedNumber==1) LedGreen(true); else if (FlashLedNumber==2) LedRed(true); else LedRedOrGreen(true); toggleBlinkButton=!toggleBlinkButton; }
                            else { LedRedOrGreen(false); toggleBlinkButton=!toggleBlinkButton; }}}}
    void WindState()
    {  if (!speechPadDevice()) return;
        if (CurrentState==5)
        { incrementWindspeed();
            // Predicted position after this step. Within 2000 ms of the end, the step is capped at
            // 5000 and starts halving: at length 60000, position 57000 and step 1500, 60000 -
            // 58600 = 1400, so it brakes.
            int APosition = mediaservice.getPlayer().getPosMSec() + 100 + accelValue;
            if ((dictation.getDictTime() - APosition) < 2000)  // kurz vor dem ende abbremsen
                { if (accelValue > 5000) accelValue = 5000;
                    accelDir = false;  }
            // At the end the icons return and the stop request 9 is set.
            if (EndOfDictationReached()) { enableIcons(true);
                                               CurrentState = 9; }
                                      else { mediaservice.getPlayer().wind(accelValue + 100); }}}
    void ReWindState()
    {  if (!speechPadDevice()) return;
        if (CurrentState==6)
        { incrementWindspeed();
            dictation.getDictTime();
            // Braking starts when the position minus 100, minus the step, is under 2000 ms.
            int APosition = mediaservice.getPlayer().getPosMSec() - 100;
            if ((APosition - accelValue) < 2000)  // kurz vor dem anfang abbremsen
            {  if (accelValue > 5000) accelValue = 5000;
                accelDir = false;  }
            if (BeginOfDictationReached()) { enableIcons(true);
                                                  CurrentState = 9; }
                                      else { mediaservice.getPlayer().wind(-100 - accelValue); }}}
    public void sliderthread()
    { sliderThread = new Thread(  new Runnable() {
        // Every 50 ms: key handling runs off the UI thread, then the state handlers run on it. An
        // interrupt ends the loop.
        public void run() {
            while (true) {
                try {
                    Thread.sleep(50);  // 20x
                    Keys.keysWithEvent();
                    Keys.sliderpositionStatically2();
                    if (Keys.DauerlastStarted) Keys.Dauerlast();
                    runOnUiThread(new Runnable() {
                        public void run() {
                                   isEol          = getEol();
                                   isEmptyFile    = isDictateOfLengthNull();
                                   beginofdictation = BeginOfDictationReached();
                                   endofdictation   =   EndOfDictationReached();
                                   mediaAvailable = (mediaservice!=null);
                                   dictationAvailable = (dictation!=null);
                            if (sliderPositionChanged)
                                              {  sliderPositionChanged = false;
                                                   showSliderPosition(tastenposition);  }
                            // The handlers that need a stored dictation and the service run only
                            // outside car mode.
                            if (dictation!=null && !getCarMode(DictationActivity.this) && ( mediaservice!=null )  && (dictation.getId()!=null) )
                              { Priority_EndOfLetter();
                                  NewFile();
                                  JumpAbs();
                                  RewindInsteadJumpAbs();
                                  showIndexButton();
                                  WindState();
                                  ReWindState();
                                  Keys.PlayWindRewind_AfterTouch();
                              }
                            FlashLeds();
                            if (!getCarMode(DictationActivity.this)) handlePrepareStates();
                            ForcedSteps();
                            outputToast();  }});
                } catch (InterruptedException e) { break; }
            }  }}, "sliderActivity" );
        sliderThread.start();
    }

	public void datalistthread() {
		datalistThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// Once a second, the UI thread applies new settings or lists and, on
						// SpeechPad devices, the network state that gates the icons. An interrupt
						// ends the loop.
						Thread.sleep(1000);

						DictationActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								newSettingsOrDatalist();

								if (speechPadDevice() && dictation != null) {

                                    if (connManager1.getNetworkInfo(1).isConnected()) {
                                        connectedWithWiFiNetwork = true;
                                    } else {
                                        connectedWithWiFiNetwork = false;
                                    }

                                    // A device without an Ethernet port (the simulation on a
                                    // phone) reports no info for it.
                                    if (connManager1.getNetworkInfo(9) != null && connManager1.getNetworkInfo(9).isConnected()) {
                                        connectedWithEthernet = true;
                                    } else {
                                        connectedWithEthernet = false;
                                    }

                                    // Icons are switched only on a change, tracked in
                                    // iconsEnabled.
                                    if ((connectedWithWiFiNetwork || connectedWithEthernet) && isStop()) {

                                        if (!iconsEnabled) {
                                            enableIcons(true);
                                            iconsEnabled = true;
                                        }
                                    } else {

                                        if (iconsEnabled) {
                                            enableIcons(false);
                                            iconsEnabled = false;
                                        }
                                    }
								}


							}
						});
					}
				} catch (InterruptedException e) {

				}
			}
		});
		datalistThread.setName("datalistActivity");
		datalistThread.start();
	}


	/**
	 * Winds the player while its button is held. A background loop steps every 20 ms, and the step
	 * grows from 100 ms by an amount set by the wind speed and capped by the dictation's length.
	 */
	public class Winder implements View.OnTouchListener {
		private volatile boolean wind1 = false;
		private int amountwind = 1000;
		private int amountclick = 3000;
		
		AsyncTask<Void, Void, Void> worker;
		
		public Winder(int amountwind, int amountclick) {
			this.amountwind = amountwind;
			this.amountclick = amountclick;
			createWinder();
		}
		
		private void createWinder() {
			worker = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					accelValue = 0;
					while (wind1) {
						// The step is accelValue + 100, negated for the rewind winder.
						int toWind = accelValue + 100;
						if (amountwind <= 0)
							toWind = -toWind;
						mediaservice.getPlayer().wind(toWind);


                        int windSpeed = getWindSpeed(DictationActivity.this);
                        int increment = 0;
                        windSpeed += 50; // rounding before the integer division

                        // A setting of 1960 becomes 2010, and 2010 / 1000 = 2 gives increment 10.
                        if (windSpeed / 1000 == 0)
                            increment = 1;
                        else if (windSpeed / 1000 == 1)
                            increment = 8;
                        else if (windSpeed / 1000 == 2)
                            increment = 10;
                        else if (windSpeed / 1000 == 3)
                            increment = 50;
                        else if (windSpeed / 1000 == 4)
                            increment = 200;

                        // Caps by length: up to 10 s the step stops growing at 50; up to 60 s at
                        // 1000, with 5 times the increment; longer at 99000, with 20 times. A 30 s
                        // dictation at increment 10 adds 50 per tick and reaches 1000 after 20
                        // ticks, about 0.4 s.
                        if (dictation.getDictTime() <= 10000) {

                            if (accelValue < 50)
                                accelValue += increment;
                        }

                        else if (dictation.getDictTime() <= 60000) {

                            if (accelValue < 1000)
                                accelValue += increment * 5;
                        }

                        else if (accelValue < 99000)
                            accelValue += increment * 20;

						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							System.out.println("---- EXCEPTION bei Stelle 4 ! ----");
						}
					}
					return null;
				}
			};
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// A new AsyncTask is made for each press, since one task can run only once.
			if (event.getAction() == MotionEvent.ACTION_DOWN && wind1 == false) {
				wind1 = true;
				recordbutton.setEnabled(false);
				playbutton.setEnabled(false);
				enableIcons(false);

				createWinder();
				worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				return true;
			}
			// On release the loop ends. Record and the icons return only if nothing else runs, and
			// car mode keeps its own record button.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				wind1 = false;

                if (isStop()) {

				    if (getCarMode(DictationActivity.this))
                        ;
                    else
					    recordbutton.setEnabled(true);

                    enableIcons(true);

                }

				playbutton.setEnabled(true);
				return true;
			}
			return false;
		}
	}

	void show_icons() {

		// Draws the default active image for each position's function; enableIcons() greys them
		// later as needed.
		switch (func_pos_1) {
            case 1:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_edit);
                break;
            case 2:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_send);
                break;
            case 3:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_barcode);
                break;
            case 4:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_foto);
                break;
            case 5:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_datalist);
                break;
            case 6:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_remove);
                break;
            case 7:
                if (edit_mode == 0 || edit_mode == 3)
                    image_btn_pos_1.setBackgroundResource(R.drawable.btn_insert);

                if (edit_mode == 1)
                    image_btn_pos_1.setBackgroundResource(R.drawable.btn_overwrite);

                if (edit_mode == 2)
                    image_btn_pos_1.setBackgroundResource(R.drawable.btn_append);

                break;
            case 8:
                image_btn_pos_1.setBackgroundResource(R.drawable.ic_menu_car);
                break;
        }


        switch (func_pos_2) {

            case 1:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_edit);
                break;
            case 2:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_send);
                break;
            case 3:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_barcode);
                break;
            case 4:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_foto);
                break;
            case 5:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_datalist);
                break;
            case 6:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_remove);
                break;
            case 7:
                if (edit_mode == 0 || edit_mode == 3)
                    image_btn_pos_2.setBackgroundResource(R.drawable.btn_insert);

                if (edit_mode == 1)
                    image_btn_pos_2.setBackgroundResource(R.drawable.btn_overwrite);

                if (edit_mode == 2)
                    image_btn_pos_2.setBackgroundResource(R.drawable.btn_append);
                break;
            case 8:
                image_btn_pos_2.setBackgroundResource(R.drawable.ic_menu_car);
                break;
        }

		switch (func_pos_3) {

            case 1:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_edit);
                break;
            case 2:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_send);
                break;
            case 3:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_barcode);
                break;
            case 4:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_foto);
                break;
            case 5:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_datalist);
                break;
            case 6:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_remove);
                break;
            case 7:
                if (edit_mode == 0 || edit_mode == 3)
                    image_btn_pos_3.setBackgroundResource(R.drawable.btn_insert);

                if (edit_mode == 1)
                    image_btn_pos_3.setBackgroundResource(R.drawable.btn_overwrite);

                if (edit_mode == 2)
                    image_btn_pos_3.setBackgroundResource(R.drawable.btn_append);
                break;
            case 8:
                image_btn_pos_3.setBackgroundResource(R.drawable.ic_menu_car);
                break;
        }

	}

	void select_function_pos(int pos) {

		// Uses the same function numbers as enableIcons(); a position or function without a case
		// does nothing.
		switch (pos) {
			
		case 1:		// Icon 1:
			switch (func_pos_1) {

				case 1:
					task_edit();
					break;
				case 2:
					task_send();
					break;
				case 3:
					task_scan_barcode();
					break;
				case 4:
					task_attach_image();
					break;
				case 5:
					task_data_list();
					break;
				case 6:
					task_delete_file();
					break;
				case 7:
					task_edit_mode();
					break;
				case 8:
					task_car_mode();
					break;

			}
			break;
			
		case 2:		// Icon 2:
			switch (func_pos_2) {

				case 1:
					task_edit();
					break;
				case 2:
					task_send();
					break;
				case 3:
					task_scan_barcode();
					break;
				case 4:
					task_attach_image();
					break;
				case 5:
					task_data_list();
					break;
				case 6:
					task_delete_file();
					break;
				case 7:
					task_edit_mode();
					break;
				case 8:
					task_car_mode();
					break;

			}
			break;
			
		case 3:		// Icon 3:
			switch (func_pos_3) {

				case 1:
					task_edit();
					break;
				case 2:
					task_send();
					break;
				case 3:
					task_scan_barcode();
					break;
				case 4:
					task_attach_image();
					break;
				case 5:
					task_data_list();
					break;
				case 6:
					task_delete_file();
					break;
				case 7:
					task_edit_mode();
					break;
				case 8:
					task_car_mode();
					break;

			}
			break;
			
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the widget that the screen is gone.
		sendWidgetMsg("DictationonDestroy");
        werbung_start_no=false;		// bei onDestroy auch wieder auf false
	}


    public void speech_air_allow(long allowID) {
        if (PhilipsTabHost.JWD_Device()) {
        	SaUmsManager sa = (SaUmsManager) getSystemService("saumsservice");
        	sa.SpeechAir_allowMSC(allowID);
        }
	}


    public void enable_rec_thread() {

        // Restarts the slider thread on JWD devices after sending, if none is running.
        if (PhilipsTabHost.JWD_Device()) {
            if (sliderThread == null)
                sliderthread();
        }
    }

    public void disable_rec_thread() {

        if (PhilipsTabHost.JWD_Device()) {
            if (sliderThread != null) {
                sliderThread.interrupt();
                sliderThread = null;
            }
        }
    }


	void task_edit() {

        // The edit screen returns the changed dictation, which onActivityResult() loads.
        if (canChangeDictate()) {
            Intent i = new Intent(this, DictationDetailEditActivity.class);
            i.putExtra(Dictation.class.getCanonicalName(), this.dictation);
            startActivityForResult(i, 0);
        }
        else {

            Toast.makeText(this, isWorking() ? R.string.dictation_edit_error_in_use : R.string.dictation_edit_error_empty, Toast.LENGTH_SHORT).show();

        }
	}

	void task_send() {

        // Same send path as dialog_SendAfterEol(); it also hides the navigation bar on SpeechPad
        // devices when the send begins.
        if (canChangeDictate()) {

            if (PhilipsTabHost.JWD_Device()) {
                if (sliderThread != null) {
                    sliderThread.interrupt();
                    sliderThread = null;
                }
            }

            RecordingsActivity.instance.recordingsDictationSend(new AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>() {

                @Override
                public void onTaskComplete(List<Dictation> result) {
                }


                @Override
                public void onTaskPreExecute(Boolean isRestore) {
                    createDictation();
                    enable_rec_thread();

                    if (speechPadDevice()) {

                        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    }

                }


                public void onSpeechliveAlert(Dictation dictation, int callbackState) {

                }


                public void onException(
                        DisplayableException displayableException) {

                }


                @Override
                public void onTaskUpdate(Dictation result) {

                }
            }, this.dictation);
        }

        else {

            Toast.makeText(this, isWorking() ? R.string.dictation_sending_error_in_use : R.string.dictation_sending_error_empty, Toast.LENGTH_SHORT).show();

        }
	}

	
	void task_scan_barcode() {
		
		if (checkPhotoPermission() == true) {

            if (canChangeDictate()) {
                // The scan comes back in onActivityResult() as the 'barcode' extra.
                barcodeTriggered = true;
                startActivityForResult(new Intent(this, ActivityCapture.class), 0);
            } else {

                Toast.makeText(this, isWorking() ? R.string.dictation_edit_error_in_use : R.string.dictation_edit_error_empty, Toast.LENGTH_SHORT).show();

            }
        }
	}

	
	void task_attach_image() {
		
		if (checkPhotoPermission() == true) {

            PictureOptionDialog pictureOptionDialog = new PictureOptionDialog(
                    DictationActivity.this);

            pictureOptionDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {

                            // 0 takes a new photo and 1 opens the gallery. On Android 6.0 and
                            // later, leaving the dialog without a choice (-1) runs onResume()
                            // again.
                            int pos = PictureOptionDialog.getSelectedPosition();


                            if (pos == 0) {
                                // The dictation is saved first and set as this activity's result.
                                DictationActivity.this.save_dictation();

                                File nextImageFile = null;
                                // The first file in getFotofiles() that does not exist yet takes
                                // the photo; if none is free, the maximum message is shown.
                                for (File tmp : DictationActivity.this.dictation
                                        .getFotofiles()) {
                                    if (!tmp.exists()) {
                                        nextImageFile = tmp;
                                        break;
                                    }
                                }
                                if (nextImageFile == null) {
                                    Toast.makeText(DictationActivity.this,
                                            R.string.error_maximum_foto_file,
                                            Toast.LENGTH_SHORT).show();
                                } else {

                                    Intent it = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (isIntentAvailable(DictationActivity.this,
                                            it)) {

                                        // The camera app writes through a FileProvider URI under
                                        // the package's '.provider' authority.
                                        final Uri fileUri = FileProvider.getUriForFile(DictationActivity.this,
                                                getApplicationContext().getPackageName() + ".provider", nextImageFile);

                                        it.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                                        // On Lollipop and older, the grant flags reach the camera
                                        // through ClipData.
                                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                                            it.setClipData(ClipData.newRawUri("", fileUri));
                                            it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        }

                                        startActivityForResult(it, 0);

                                    }
                                }
                            } else if (pos == 1) {
                                Intent i = new Intent(DictationActivity.this,
                                        PhotoGalleryActivity.class);
                                i.putExtra(Dictation.class.getCanonicalName(),
                                        DictationActivity.this.dictation);
                                startActivity(i);
                            }

                            if (pos == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                onResume();

                            }
                        }
                    });
            pictureOptionDialog.show();


        }
	}

	private void save_dictation() {
		// Stamps the dictation if it has no timestamp, saves it and sets it as this activity's
		// result.
		if (dictation.getTimestamp() == 0)
			dictation.setTimestamp(System.currentTimeMillis());
		Dictations.getInstance(DictationActivity.this).saveDictation(
				dictation);
		Intent resultIntent = new Intent();
		resultIntent.putExtra(Dictation.class.getCanonicalName(),
				dictation);
		setResult(RESULT_OK, resultIntent);
	}

	private boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
				.size() > 0) {
			return true;
		}
		return false;
	}

	void task_car_mode() {
		
		// Acts only when stopped, not yet in car mode and not on a SpeechPad device; it also ends
		// the quick start file count at 6.
		if (isStop() && !getCarMode(DictationActivity.this) && !speechPadDevice()) {

            DictationActivity.this.carModeOn();
            PhilipsDictationRecorderActivity.qsg_part_3_5_files = 6;
            GlobalSettings.set_qsg_part_3_5_files(PhilipsDictationRecorderActivity.qsg_part_3_5_files);
        }

    }

	void task_edit_mode() {
		Intent i = new Intent(DictationActivity.this, ChooseEditModeActivity.class);
		editModeChosen=true;
		startActivityForResult(i, 0);
	}

	void task_data_list() {

        // Opens the data list screen only when a list is available, otherwise shows a toast.
        if (MandatoryDatalistActivity.PatlistAvailable()) {

            Intent i = new Intent(DictationActivity.this, MandatoryDatalistActivity.class);
            i.putExtra(Dictation.class.getCanonicalName(), dictation);
            startActivityForResult(i, 0);
        }
        else
            Toast.makeText(this, "No list available", Toast.LENGTH_SHORT).show();
    	
	}

	public void task_delete_file() {

        // On JWD devices storage is blocked while asking, and yes or no releases it.
        if (PhilipsTabHost.JWD_Device()) {
            SaUmsManager sa = (SaUmsManager)this.getSystemService("saumsservice");
            prohibitID_delete = sa.SpeechAir_prohibitMSC(this.getPackageName());
        }

			deleteAlert = new AlertDialog.Builder(this)
			.setTitle(null)
			.setMessage(R.string.recordings_remove)
			.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						// After deleting, a new dictation or the stored empty one takes its place.
						public void onClick(DialogInterface dialog, int which) {
							(Dictations.getInstance(DictationActivity.this))
									.deleteDictation(dictation);
							
							createDictation();

                            if (PhilipsTabHost.JWD_Device()) {
                                SaUmsManager sa = (SaUmsManager) getSystemService("saumsservice");
                                sa.SpeechAir_allowMSC(prohibitID_delete);
                            }

							deleteAlert = null;
						}
					})
			.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

                            if (PhilipsTabHost.JWD_Device()) {
                                SaUmsManager sa = (SaUmsManager) getSystemService("saumsservice");
                                sa.SpeechAir_allowMSC(prohibitID_delete);
                            }


							deleteAlert = null;
						}
					})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling the question runs onResume() again.
					onResume();
				}
			}).show();
	}

	void task_werbung() {
		if (!PhilipsTabHost.JWD_Device())
			startActivity(new Intent().setClass(DictationActivity.this, Popup.class));
	}

	void task_qsg_after_5_files() {
		// Stores the counter as 6, so the guide appears only once.
		GlobalSettings.set_qsg_part_3_5_files(6);
		Settings settings = Settings.getSettings(this);
		settings.getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		
		startActivity(new Intent().setClass(DictationActivity.this, Qsg_after_5_files.class));
	}
	
	void task_first_start() {
		startActivity(new Intent().setClass(DictationActivity.this, Qsg_first_recording.class));
	}

	private boolean dimButNotDark() {
		// Answers false, so every dimButNotDark() check skips its dim call.
		return false;
	}
	
	@Override
	public boolean prepareOptionsMenu(Menu menu) {
		return true;
	}
	


	int tastenposUmrechnen (int pos) {
		
		// Maps slider positions 1 to 4 to 134 down to 131; anything else gives -1.
		if (pos == 1)
			return 134;
		else if (pos == 2)
			return 133;
		else if (pos == 3)
			return 132;
		else if (pos == 4)
			return 131;
	
		return -1;
	} 
	


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if(dictation != null){
			show_left_text = dictation.getTitle();	
			}
		
		// On the first start, the quick start guide's first screen opens once, and the ad pop-up
		// is held off for this run.
		if (PhilipsDictationRecorderActivity.qsg_part_1 == true) {
			PhilipsDictationRecorderActivity.qsg_part_1 = false;
			GlobalSettings.set_qsg_part_1(false);
			Settings settings = Settings.getSettings(this);
			settings.getGlobalSettingsDAO().saveGlobalSettings(globsettings);
			
			task_first_start();
			
			 werbung_start_no=true;	
		}

	}

	@Override
	public void onSpeechliveAlert(Dictation dictation, int callbackState) {

	}

	@Override
	public void onTaskPreExecute(Boolean isRestore) {

	}

	@Override
	public void onTaskUpdate(Dictation dictation) {

	}
    

    /**Runnable for dimming the screen once, on the UI thread **/
    private class displayDimLater implements Runnable{

		@Override
		public void run() {
			myUiHandler.post(new Runnable() {

				@Override
				public void run() {
					// A stop after scheduling sets DimTimerFinished, so a late run changes
					// nothing.
					if(!DimTimerFinished){
						window1               = getWindowFromOtherClass();
						layoutparams          = window1.getAttributes();
					    // 2 percent of full brightness.
					    layoutparams.screenBrightness = (float) 0.02;
					    window1.setAttributes(layoutparams);
					    
					    DimTimerFinished = true;
					}
					
				}
				
			});
			
		}
    	
    }
}
