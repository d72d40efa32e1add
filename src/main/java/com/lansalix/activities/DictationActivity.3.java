package com.lansalix.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.lansalix.PhilipsDictationRecorderActivity;
import com.lansalix.R;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.data.Helper;
import com.lansalix.data.Settings;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.UpdateListener;
import com.lansalix.media.audio.VisualizerView;
import com.lansalix.media.audio.simple.customizeProgressbar;
import com.lansalix.promotion.Qsg_action_buttons;
import com.lansalix.promotion.Qsg_first_recording;
import com.bramero.SaUmsManager;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Recording and playback screen. Much of its state is static, so it survives activity recreation
 * and is shared with other classes that read or write these fields directly.
 */
public class DictationActivity extends AppCompatActivity implements AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>, OptionsMenuFunctionality {
	
	private boolean first_start_qsg_1_2;


	
	private boolean reclowvoltage;
	private BroadcastReceiver bcr;
	private boolean broadcasting;
	private MediaPlayer lowbatt_warning;
	


	private static boolean startplaybackbusy=false;
	private static boolean startrecordbusy=false;
	private static boolean activityplayactive = false;
	private static boolean activityrecordactive = false;
	private static long prohibitID_rec=0;
	private static long prohibitID_resume=0;
	private static Boolean imm1created = false; 
	private static EditText editText1;
	private static InputMethodManager imm1;

	public static int ABS_Time_msec_setting;
	public static boolean forcedConfirmed;
	public static boolean werbung_start_no;
	public static boolean switchedToSpeechPadDevice = false;
	public static int forcedStep = 0;
	public static long pressedTime1_EOL_PRI_msec = 0L;
	public static long pressedTime2_EOL_PRI_msec = 0L;
	public static long pressedTime1_ABS_msec = 0L;
	public static int CurrentState = 1;
	public static boolean isInMandatoryActivity = false;
	public static boolean forcedInputDoneInRecpause = false;
	public static boolean jumpToPatlist = false;
	public static boolean dictationActivity_active = false;

	private boolean RecordthroughdictationActivity;
	public int EditMode2;
	GlobalSettings globsettings;
	private int zdiff_led_flash;
	
	private ToggleButton recordbutton;
	private ImageButton newbutton;
	private ToggleButton playbutton;
	private ImageButton rewindbutton;
	private ImageButton windbutton;
	public customizeProgressbar RecProgressBar;
	private ImageButton deletepartialbutton;
	private ImageButton eolbutton;
    private ImageButton prioritybutton;
	private ImageButton image_btn_pos_1;
	private ImageButton image_btn_pos_2;
	private ImageButton image_btn_pos_3;
	public Dictation dictation;

	private UpdateListener recorderlistener;
	private VisualizerView.InputListener visualinputlistener;
	
	private EditText lefttext;
	private TextView middletext;
	private TextView righttext;

	public  static VisualizerView visualizerview;
	public static MediaService mediaservice;
	
	private int edit_mode;
	public static int simpleVisView;
	public static boolean zaehlwerksbalkenBeruehrt=false;
	public static int allowedAt_integer = 0;

	private long sleeptimeFromSystemMenu;
	
	ScheduledThreadPoolExecutor spexe1 = new ScheduledThreadPoolExecutor(1);
	displayDimLater displayDimObject1 = new displayDimLater();
	boolean DimTimerFinished;
	WindowManager.LayoutParams layoutparams;
	private Window window1;
	public static int sliderType;
	private int[] fourInfoLines = new int[4];
	
	boolean USE_FOUR_OLD_BUTTONS=false;
	int FlashLedNumber=0;
	boolean beendeDauerlastMitStopstate=false;
	public static int smart1_assignment;
	private Thread sliderThread=null;
	private Thread datalistThread=null;
	/**
	 * Builds the recorder callbacks. Every view change is posted with runOnUiThread, so the
	 * callbacks may arrive on any thread.
	 */
	public void recorderListener(){
		recorderlistener = new UpdateListener() {
			boolean ShowErrorMassege = false;

			@Override
			public void update(final long msec, final long length, final int pegel) {
				DictationActivity.this.runOnUiThread(new Runnable() { 
					@Override
					public void run() {
						// The busy flag stays set from the record request until the recorder
						// reports that it is really recording.
						if(mediaservice.getRecorder().isRecording()) startrecordbusy=false;
						
						if(mediaservice.getRecorder().isRecordingthread()){
							middletext.setText(Helper.getRecordingTime(msec));
							righttext.setText(Helper.getRecordingTime(length));
							RecProgressBar.updateView(pegel);
							// Length is in milliseconds and is cast to int. This only overflows
							// past about 24 days of audio.
							dictation.setDictTime((int)length);			
						}
					}
				});
			}
			
			@Override
			public void stopped(final long msec, final long len) {
				// Order matters: the service gets the dictation first, then the player is moved to
				// the stop position, then the recorder is re-prepared for the next take. Only
				// after that is the UI updated.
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
						// 4098 is SYSTEM_UI_FLAG_HIDE_NAVIGATION (2) plus
						// SYSTEM_UI_FLAG_IMMERSIVE_STICKY (4096). It hides the navigation bar
						// again after user interaction.
						if(speechPadDevice()) getWindow().getDecorView().setSystemUiVisibility(4098);
						middletext.setText(Helper.getRecordingTime(msec));
						righttext.setText(Helper.getRecordingTime(len));

						// Touch seeking on the counter line is only enabled when the setting is on
						// and car mode is off. Passing null removes the listener.
						if(getTouchCounterline(DictationActivity.this) && !getCarMode(DictationActivity.this)) 
							visualizerview.registerInputListener(visualinputlistener);
						else visualizerview.registerInputListener(null);
						RecProgressBar.setVisibility(false,0);
						setButtonafterPause();
							
						activityrecordactive = false;
						startrecordbusy=false;
						sendWidgetMsg("StopState");
						if(PhilipsTabHost.JWD_Device())((SaUmsManager)getSystemService("saumsservice")).SpeechAir_allowMSC(prohibitID_rec);
					}
				});
			}

			@Override
			public void started() {
				DictationActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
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
						// The full-storage and low-space messages are matched by their resolved
						// text, not by msgid.
						if(errormsg.equals(getString(R.string.recorder_simple_error_probablyfull)) ||
								errormsg.equals(getString(R.string.recorder_simple_warning_fewspace))) {
							// Only one dialog is shown per recording. The flag is set right after
							// showing, so repeated messages do not stack dialogs. started() clears
							// it.
							if(!ShowErrorMassege) {	
								middletext.setText("");
								righttext.setText("");
								// toggle() puts the record button back to its unpressed look
								// before it is disabled.
								recordbutton.toggle();							
								recordbutton.setEnabled(false);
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
							// Each extra string is appended with a trailing space. With no extras
							// the message is shown unchanged.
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
						if(speechPadDevice()) {
							// On SpeechPad devices, seeking is only allowed in state 2 or when
							// playback is not active. Otherwise the touch is ignored.
							if(isStop() && !activityplayactive ) zaehlwerksbalkenBeruehrt=true;
							if(CurrentState==2 || !activityplayactive){
							if(startplaybackbusy) return;
							// A running Dauerlast is switched off first. State 9 and the flag make
							// it end in the stop state.
							if(Keys.DauerlastStarted) {
								Keys.DauerlastOnOff();
								CurrentState=9;
								beendeDauerlastMitStopstate=true;
							}
							}else return;
						}
						// The argument is in seconds. The counter then shows the position the
						// player actually reached, not the requested one.
						mediaservice.getPlayer().wind(sec);
						middletext.setText(Helper.getRecordingTime(mediaservice.getPlayer().getPosMSec()));
					}
					@Override
					public void seekTo(int msec) {
						mediaservice.getPlayer().seekTo(msec);
						middletext.setText(Helper.getRecordingTime(mediaservice.getPlayer().getPosMSec()));			
					}
					@Override
					public void OnLongClickListener() {
					}
				};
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
			// A missing extra reads as 0 and therefore counts as low voltage. The raw level is
			// compared without the scale extra. For example, level 8 is low on JWD devices, while
			// level 4 is still fine on other devices.
			int battSpeechAir = intent.getIntExtra("level", 0);
			if(PhilipsTabHost.JWD_Device()) {
				if(battSpeechAir > 8) reclowvoltage = false;
				else reclowvoltage = true;
			}
			else {
				if(battSpeechAir > 3) reclowvoltage = false;
					else reclowvoltage = true;			
			}

			// The recorder is only paused while the broadcasting flag is set and a media service
			// exists.
			if(broadcasting && reclowvoltage && mediaservice != null)
			{
				pause();
				ton_dialog(context);
			}
		}
	};
	// ACTION_BATTERY_CHANGED is sticky, so onReceive runs right after registration with the
	// current level.
	registerReceiver(bcr, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Each quick-start flag is cleared before its action runs, so the action runs only once,
		// even if it leads to another resume.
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
	
	if(!GlobalSettings.getCarMode()) {
				if(!GlobalSettings.isRemove_adspurchase() && !PhilipsDictationRecorderActivity.qsg_part_1){
					// werbung_start_no is static, so the ad task runs at most once per process.
					if(!werbung_start_no && !Settings.getSettings(this).showAds()){
						werbung_start_no=true;
						task_werbung();
					}
				}
	}
			
			edit_mode = getEditMode(this);
			show_icons();
			if(getTouchCounterline(DictationActivity.this) && !getCarMode(DictationActivity.this)) visualizerview.registerInputListener(visualinputlistener);
			else visualizerview.registerInputListener(null);
			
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
            SettingsActivity.refreshSettingsmenu = true;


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

			
			// Everything below needs the media service. Without it, onResume ends here.
			if(mediaservice == null) return;
				
			if (PhilipsTabHost.JWD_Device())
			{
				// Mass storage access stays prohibited from here until prepareFile() and the
				// forced-step handling are done. No return lies in between, so the matching
				// allowMSC call below always runs.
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

			if(speechPadDevice() && !switchedToSpeechPadDevice)
			showFourInfoLines();

			

			if(isInMandatoryActivity && speechPadDevice()) {
				isInMandatoryActivity=false;
				
				// Returning from the mandatory screen advances the forced step. forcedConfirmed is
				// reset below, so each confirmation counts only once.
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

			sendWidgetMsg("DictationonResume");

			if(speechPadDevice()) getWindow().getDecorView().setSystemUiVisibility(4098);

			if(!speechPadDevice() && Qsg_first_recording.start_record){
				// start_record is cleared only when the permission check passes. Otherwise
				// recording is tried again on the next resume.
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

		EditMode2 = getEditMode(this);


		
		// Right after switching devices, the SpeechPad setup, the data list thread start and the
		// counter resets are all skipped for this one resume.
		if(switchedToSpeechPadDevice){
			switchedToSpeechPadDevice=false;
			return;
		}

		if(speechPadDevice()) {
			// The slider thread and the data list thread are created only once per activity
			// instance.
			if(sliderThread==null) sliderthread();
			if(PhilipsTabHost.JWD_Device())Keys.sliderposition_NoAction();
			dictationActivity_active = true;

			barcodeOrQrcodeScan();

			fourInfoLines = getInfolines(this);

			sliderType = getSliderMode(this);	

			// The setting is in seconds. For example, 5 becomes 5000 ms.
			ABS_Time_msec_setting = getJumpTime(this)*1000;
			USE_FOUR_OLD_BUTTONS = useTouchButtons();

			smart1_assignment = getSmartKey1(this);

			// Any state other than 1 or 3 falls back to 1, unless a confirm process or work is
			// still in progress.
			if(CurrentState != 1 && CurrentState != 3 && !ConfirmProcess() && !isWorking()) CurrentState = 1;

			update_Indexbutton_Editbutton_Leds_Sliderpos(1);

			showFourInfoLines();
			
			switchVisibility();
		
			// Press timestamps are cleared so that a press started before the pause is not timed
			// across the resume.
			pressedTime1_EOL_PRI_msec = 0L;
			pressedTime2_EOL_PRI_msec = 0L;
			pressedTime1_ABS_msec = 0L;
		}
		else dictationActivity_active = true;

		if(datalistThread==null) datalistthread();

		allowedAt_integer = 0;
		simpleVisView = 0;
		zaehlwerksbalkenBeruehrt=false;
	}

	void barcodeOrQrcodeScan(){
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
		window1 = getWindowFromOtherClass();
		// Without a window this call does nothing.
		if(window1 == null) return;
		if(always_on) {		
			layoutparams = window1.getAttributes();
			layoutparams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			window1.setAttributes(layoutparams);
		}
		else window1.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	
	private void startDimScheduler(){
		window1 = getWindowFromOtherClass();
		layoutparams = window1.getAttributes();
		layoutparams.screenBrightness = getBrightnessFromOtherClass();
		
		layoutparams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		window1.setAttributes(layoutparams);
		
		// DimTimerFinished false means a dim task may still be pending. shutdownNow drops it, and
		// a shut-down executor accepts no new tasks, so a fresh one is created.
		if(!DimTimerFinished){
			spexe1.shutdownNow();
			spexe1 = new ScheduledThreadPoolExecutor(1);
		}
		// The delay is in seconds, taken from sleeptimeFromSystemMenu.
		spexe1.schedule(displayDimObject1, sleeptimeFromSystemMenu, TimeUnit.SECONDS);
		DimTimerFinished = false;
	}
	
	private void stopDimScheduler(){
		// Brightness and keep-screen-on stay unchanged while Dauerlast is running.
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
		params.setMargins(visualizerview.startviewposition(), 0, 0, 0);
		editText1.setLayoutParams(params);		
		// The minimum width is 30 density-independent units converted to pixels.
		editText1.setMinimumWidth((int)(30 * visualizerview.viewdensity()));
		editText1.setEms(8);

		if(speechPadDevice())editText1.setEms(12);
		else editText1.setEms(8);

		imm1=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm1created = true;
		// A keyboard left open by an earlier screen is closed. The text field also loses focus
		// above.
		imm1.hideSoftInputFromWindow(editText1.getWindowToken(),0); // close keyboard
		if(speechPadDevice()) getWindow().getDecorView().setSystemUiVisibility(4098);
	}
	
	private void ton_dialog(Context context) {
		lowbatt_warning.start();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		final int battorwakeup_timeout = 0x20000000;
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
		                PowerManager.ACQUIRE_CAUSES_WAKEUP | battorwakeup_timeout,"INFO");
		mWakeLock.acquire();

		new AlertDialog.Builder(this).setTitle(R.string.low_voltage_header).setMessage(R.string.low_voltage_text)
									.setPositiveButton("OK", new DialogInterface.OnClickListener(){
									@Override
									public void onClick( DialogInterface d, int w){}}).show();
	}
	
}
