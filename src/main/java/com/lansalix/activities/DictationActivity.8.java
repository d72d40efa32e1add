package com.lansalix.activities;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.lansalix.PhilipsDictationRecorderActivity;
import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.data.Helper;
import com.lansalix.data.Settings;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.VisualizerView;
import java.util.List;

public class DictationActivity extends AppCompatActivity implements AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>, OptionsMenuFunctionality 
{
	/**
	 * Static and public: set while F5 is held on a SpeechPad device and cleared when the key is
	 * released.
	 */
	public static boolean F5isPressed = false;
	
	public static int CurrentState = 1;

    private int wantedState          = 1;
    
    /**
     * These busy and active flags are static, so they are shared by all instances of this
     * activity.
     */
    private static boolean startrecordbusy = false;
    private static boolean startplaybackbusy = false;
    private static boolean activityrecordactive = false;
    private static boolean activityplayactive = false;

    public static MediaService mediaservice;
    public static VisualizerView visualizerview;
    public Dictation dictation;

    private TextView infoline5;
    private TextView middletext;
    private ToggleButton recordbutton;
    boolean USE_FOUR_OLD_BUTTONS = false;
    int FlashLedNumber = 0;
	
    private boolean seekreached;

    private MediaPlayer beepPlayer;
    int originalVolume;
    int maxVolume;
    AudioManager mAudioManager;
    
    public static boolean startMessage = false;
    public static int numberOfMessage = 0;
    public static Toast toastShow;

    boolean accelDir;
    private int accelValue;
    
    private int time_after_windstart = 0;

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
        if (startMessage)
        {
            // Cleared before showing, so each request produces one toast and one beep.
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
        // A request made while an earlier toast is still visible is dropped, not queued.
        if (toastShow == null || toastShow.getView().getWindowVisibility() != View.VISIBLE)
        {
            toastShow = Toast.makeText(activity, s, Toast.LENGTH_SHORT);
            toastShow.show();
        }
    }
    
    void performStop2()
    {
        
        // These counters are reset before any early return, so every stop request clears them even
        // when nothing is playing or recording.
        FlashLedNumber = 0;        
        
        accelValue = 0;
        accelDir = true;
        
        time_after_windstart = 0;

        if(mediaservice == null || dictation == null)
        {
            // Without a service or dictation, only the buttons, LEDs and slider are refreshed to
            // state 2.
            update_Indexbutton_Editbutton_Leds_Sliderpos(2);
            return;
        }

        // A start is still in progress, so the stop request is dropped rather than interrupting
        // it.
        if(startrecordbusy || startplaybackbusy)
        {
            return;
        }
        else if (!mediaservice.getRecorder().isRecording() && !mediaservice.getPlayer().isPlaying() && !activityrecordactive && !activityplayactive) //ready
        {
            // Nothing is running, so the wanted state falls back to 1 without touching the player.
            wantedState = 1;
            return;
        }
        else if(wantedState == 9)
        {
            // 9 marks a pause that was already requested, so a repeated stop does nothing until
            // the state changes.
            return;
        }
        else if(isRecord())
        {           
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
    
    GlobalSettings globsettings;

    /**
     * The context parameters of these getters are unused. Every value comes from the static
     * GlobalSettings.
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

    	boolean returnval = false;
    	// Touch mode overrides device detection and simulation, which turns off the SpeechPad key
    	// handling.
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

        // Both counters are raised in memory first and then written to the database in one save.
        GlobalSettings.setTitleGeneratorCounter(GlobalSettings.getTitleGeneratorCounter() + 1);
        PhilipsDictationRecorderActivity.qsg_part_3_5_files ++;
        GlobalSettings.set_qsg_part_3_5_files(PhilipsDictationRecorderActivity.qsg_part_3_5_files);

        //save in DB
        Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globsettings);

    }

    private void setEditMode(Context context, int val) {

        // Unchanged values return early, so the database is written only on a real change. The
        // other setters with this check work the same way.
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
    
    /**
     * Hash and check marks are saved without an equality check, so every call writes the database.
     */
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
    		// Flag 31 maps to bit 0 of the second word, flag 40 to bit 9 (testbit 512), and flag
    		// 62 to bit 31.
    		int bitnum = flagnum - 31;
    		int testbit = 1;
			testbit = (testbit << bitnum);
    		int dw = getLockedSettings2(this);
    		// Bit 31 of the second word is the sign bit: flag 62 gives testbit 1 << 31, which is
    		// negative, so the test is != 0 rather than > 0.
    		int wertAnalle = testbit & dw;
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
    		// The first word holds only bits 0..30 (flag 30 gives testbit 1 << 30), so a set flag
    		// always yields a positive value here.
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
    		// Same mapping as ReadLockFlag: flag 40 sets or clears bit 9 (mask 512) of the second
    		// word.
    		int bitnum = flagnum - 31;
    		int testbit = 1;
			testbit = (testbit << bitnum);
			int dw = getLockedSettings2(this);
    		if (value == true)
    			dw = dw | testbit;
    		else
    			dw = dw & ~testbit;
    		// All other bits of the word are kept. The setter skips the database write when the
    		// word did not change, e.g. when clearing a flag that is already clear.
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
 
    	// Only these three actions create a player. Any other action returns after stopping a
    	// running beep and plays nothing.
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
            	if (PhilipsTabHost.JWD_Device())
        		{
                originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Integer division: a maximum of 15 gives a beep volume of 7. The previous volume
                // is kept in originalVolume and restored in onPostExecute.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (maxVolume/2), 0);
        		}
	            beepPlayer.start();
	    		// The spin runs on a pool thread, so the UI thread stays free. onPostExecute runs
	    		// only after the beep has ended.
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
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
             	 if (isStop())
                 {
                 	jumpToNextIndexMarker();
                 	// Returning true consumes the key, so in stop the volume keys move between
                 	// index markers instead of changing the volume.
                 	return true;
                 }
                // Outside stop, the key is reported as unhandled and is not passed to the
                // superclass.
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
           
        int currentposition = visualizerview.getPosMSec();
		// Only an exact position of 0 counts as the beginning.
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
        
        int currentposition = visualizerview.getPosMSec();
        int currentpositionmax = dictation.getDictTime();
		// The >= test means a position past the stored dictation time also counts as the end.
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
            int mmarkerPosition = visualizerview.jumpToNextIndexMarker();
            // A result of 0 or less means no marker was found, so a marker at 0 ms is never jumped
            // to.
            if(mmarkerPosition > 0)
            {
            	seekreached = false;
            	// wind takes a relative offset: a marker at 5000 ms with the player at 3200 ms
            	// gives wind(1800).
            	mediaservice.getPlayer().wind(mmarkerPosition - mediaservice.getPlayer().getPosMSec());
            	middletext.setText(Helper.getRecordingTime(mediaservice.getPlayer().getPosMSec()));
            }
        }
    }
    
    
    void jumpToPreviousIndexMarker()
    {	
    	if (mediaservice != null && CurrentState == 1 && dictation != null) 
    	{       		
            int mmarkerPosition = visualizerview.jumpToPreviousIndexMarker();
            if(mmarkerPosition > 0)
            {
            	seekreached = false;
            	// Going back gives a negative offset: a marker at 1000 ms with the player at 3200
            	// ms gives wind(-2200).
            	mediaservice.getPlayer().wind(mmarkerPosition - mediaservice.getPlayer().getPosMSec());
            	middletext.setText(Helper.getRecordingTime(mediaservice.getPlayer().getPosMSec()));
            }
        }
    }
    
    
	boolean stateAllowed(int state) 
    {
        if(mediaservice == null) return false;
        // States 2, 4, 5 and 6 need the player and recorder idle and no start pending.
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
            // State 3 is allowed only from stop.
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
            // State 1 is refused only while a start is pending.
            if(startplaybackbusy || startrecordbusy)
                return false;
            else
                return true;
        }
        else
            return false;
    }

}
