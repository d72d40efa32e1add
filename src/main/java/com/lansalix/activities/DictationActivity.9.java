package com.lansalix.activities;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;
import com.lansalix.R;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.beans.Dictation;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.VisualizerView;
import com.lansalix.media.audio.simple.customizeProgressbar;
import java.util.List;

public class DictationActivity extends AppCompatActivity implements AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>, OptionsMenuFunctionality {
    private static boolean startplaybackbusy = false;
    private static boolean startrecordbusy   = false;
    public static int forcedStep = 0;  // 0=nothing to do, 1=choose author etc, 7=done
    public customizeProgressbar RecProgressBar;
    public static VisualizerView visualizerview;
    public Dictation dictation;
    public static int tastenposition=0;
    private int wantedState = 1;

    private static boolean activityplayactive   = false;
    private static boolean activityrecordactive = false;
    public static boolean sliderPositionChanged = true;
    private boolean RecordthroughdictationActivity;
    private boolean toggleBlinkButton;
    public static int sliderType;
    public static boolean  jumpabs = false;
    public static int  ABS_Time_msec_setting;  // so weit wird bei ABS zurueckgespult
    public static boolean isEol = false;
    public static boolean isEmptyFile = false;
    public static boolean beginofdictation=false;
    public static boolean endofdictation=false;
    public static boolean makeNewfile = false;
    public static long pressedTime1_EOL_PRI_msec=0;
    public static long pressedTime2_EOL_PRI_msec=0;
    public static long pressedTime1_ABS_msec=0;
    public static boolean dictationAvailable = false;
    public static boolean mediaAvailable = false;

    int FlashLedNumber=0;  // 1:  gruen - 2:  rot
    private int zdiff_led_flash=0;
    private Thread sliderThread = null;
    private MediaPlayer beepPlayer;
    boolean accelDir;
    public static MediaService mediaservice = null;
    public static boolean isInMandatoryActivity = false;
    public static int CurrentState = 1;
    private int time_after_windstart;
    private int accelValue;
    private ImageButton prioritybutton;
    private ImageButton deletepartialbutton;
    public static boolean dictationActivity_active = false;
    private int getNumberOfAuthors(Context context)
    {  return Settings.getSettings(context).getAutorDAO().getAutors().size(); }
    private int getNumberOfWorktypes(Context context)
    {  return Settings.getSettings(context).getWorktypeDAO().getWorktypes().size(); }
    private int getNumberOfCategories(Context context)
    {  return Settings.getSettings(context).getCategoryDAO().getCategories().size(); }
    private int getNumberOfDeliveries(Context context)
    {  return Settings.getSettings(context).getDeliveryDAO().getDelivery().size(); }
    /**
     * Returns the first mandatory step after position i, from 1 to 6, or 7 when none is left. The
     * check for i itself belongs to step i+1, so passing the current step skips it. For example,
     * nextForcedStep(1) starts at the worktype check.
     */
    int nextForcedStep(int i)  // i ... welcher i-te schritt ist itzt aktuell dran
    {  if (Keys.DauerlastStarted) return 0;  // sobald einmal irgend ein dauerlast key aktiv war soll keine fm activity geoeffnet werden
        while (i<6)
        {  if (i==0 && getMandatoryAuthor(this  )) return 1;
            if (i==1 && getMandatoryWorktype(this)) return 2;
            if (i==2 && getMandatoryCategory(this)) return 3;
            // The barcode step only counts while no barcode has been entered yet.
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
        if (ConfirmProcess() && !isInMandatoryActivity)
        {  Intent intent = null;
            // These are separate ifs, not else-ifs. When a step is skipped because its list is
            // empty, the checks below handle the new step in the same pass.
            if (forcedStep==1) { if (getNumberOfAuthors(this)>0   ) intent = new Intent(this, MandatoryAuthorActivity   .class); else forcedStep = nextForcedStep(forcedStep); }
            if (forcedStep==2) { if (getNumberOfWorktypes(this)>0 ) intent = new Intent(this, MandatoryWorktypeActivity .class); else forcedStep = nextForcedStep(forcedStep); }
            if (forcedStep==3) { if (getNumberOfCategories(this)>0) intent = new Intent(this, MandatoryCategoryActivity .class); else forcedStep = nextForcedStep(forcedStep); }
            if (forcedStep==4)                                                                 intent = new Intent(this, MandatoryBarcodeActivity .class);
            if (forcedStep==5) { if (MandatoryDatalistActivity.PatlistAvailable()          ) intent = new Intent(this, MandatoryDatalistActivity.class  ); else forcedStep = nextForcedStep(forcedStep); }
            // With no deliveries the step becomes 7, which ConfirmProcess treats as finished.
            if (forcedStep==6) { if (getNumberOfDeliveries(DictationActivity.this)>0       ) intent = new Intent(this, MandatoryDeliveryActivity .class ); else forcedStep++; }
            if (intent!=null) { intent.putExtra("com.lansalix.beans.Dictation", dictation);
                                startActivityForResult(intent, 0);
                                // Set so that the 50 ms loop does not open the same activity again
                                // while it is showing.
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
        // While the activity is inactive the flag stays set, so the new list is handled on a later
        // tick.
        if (getNewDatalistAvailable(DictationActivity.this) && dictationActivity_active)
          { MandatoryDatalistActivity.calculate_hashsum_of_old_datalist();
              DictationActivity.this.loadDataList();
              if (MandatoryDatalistActivity.patlistExists)
              {  setDataListCheckMarks(DictationActivity.this, "");
                  if (getTestSwitch(DictationActivity.this))
                  {  Log.d("MyTag_Sample", "------------------- NEW DATALIST RECEIVED -------------------");
                      Toast.makeText(DictationActivity.this, R.string.const_newdatalistreceived, Toast.LENGTH_SHORT).show();
                      // In test mode, the stored hash is cleared instead of keeping the check
                      // marks.
                      setHashDataList(DictationActivity.this, "");
                  }
                  else
                  {  Toast.makeText(DictationActivity.this, R.string.const_newdatalistreceived, Toast.LENGTH_SHORT).show();
                      setDataListCheckMarks(DictationActivity.this, "");
                      // In normal mode, check marks are cleared and then restored only when the
                      // comparison with the old list returns a positive value.
                      if (MandatoryDatalistActivity.compareOldAndNewDatalist() > 0) setDataListCheckMarks(DictationActivity.this, MandatoryDatalistActivity.storeCheckMarks_public());
                  }
              if (isStop()) DictationActivity.this.enableIcons(true);
              } else
                  Toast.makeText(DictationActivity.this, R.string.const_novaliddatalist, Toast.LENGTH_SHORT).show();
              // Cleared whether or not the list was valid.
              setNewDatalistAvailable(DictationActivity.this, false);
          }
    }

    /**
     * Without a media service this always reports stop.
     */
    public boolean isStop()
    {      if (mediaservice==null) return true;
        // Also resets wantedState to 1 as a side effect whenever it reports stop.
        if (!mediaservice.getRecorder().isRecording() && !mediaservice.getPlayer().isPlaying() && !activityplayactive && !activityrecordactive && !startrecordbusy && !startplaybackbusy) { wantedState = 1; return true; }
        return false;
    }
    public boolean isRecord()
    {  if (mediaservice==null) return false;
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
    /**
     * Maps 9 to 1, 10 to 2, 11 to 3, 12 to 4, 13 to 5 and 14 to 6. The blocks are plain ifs, so a
     * state set to 1 in block 9 is checked again by block 1 in the same pass. Nothing changes
     * while a beep is still playing.
     */
    void handlePrepareStates()  // vorbereitende zustaende 9..14 in die eigentlichen zustaende ueberfuehren
    {  if (!speechPadDevice()) return;
        if (!dictationActivity_active) return;
        if (sliderThread==null) return;
        if ((beepPlayer!=null) && beepPlayer.isPlaying()) return;
        if (CurrentState==9)
        {  if (isStop()) { CurrentState = 1;
                 update_Indexbutton_Editbutton_Leds_Sliderpos(5);
                 enableIcons(true);
            }
            else if (stateAllowed(1)) performStop2();
        }
        if (CurrentState==1)
        {  if (!isStop() && stateAllowed(1)) performStop2(); }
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
                         // The recorder is only started if it is not already recording.
                         if (!mediaservice.getRecorder().isRecording()) { RecordthroughdictationActivity = true;  startRecording(); }
                     }
                 }
          }
        if (CurrentState==10)
            {if (!isStop()) performStop2(); else { if (stateAllowed(2)) { CurrentState = 2; update_Indexbutton_Editbutton_Leds_Sliderpos(8); if (!mediaservice.getPlayer().isPlaying()) startPlayback(); }}}
        if (CurrentState==13)
           { if (!isStop()) performStop2(); if (stateAllowed(5)) if (isStop()) { CurrentState = 5; update_Indexbutton_Editbutton_Leds_Sliderpos(9); enableIcons(false) ; RecProgressBar.setVisibility(false,0); visualizerview.setVisibility(true); if (dimButNotDark()) stopDimScheduler(); closeKeyboard1();accelValue=30; time_after_windstart = 0; accelDir = true; mediaservice.getPlayer().wind(1*100); }}
        if (CurrentState==14)
            { if (!isStop()) performStop2(); else { if (stateAllowed(6)) { CurrentState = 6; update_Indexbutton_Editbutton_Leds_Sliderpos(10); enableIcons(false) ; RecProgressBar.setVisibility(false,0); visualizerview.setVisibility(true); if (dimButNotDark()) stopDimScheduler(); closeKeyboard1();accelValue=30; time_after_windstart = 0; accelDir = true; mediaservice.getPlayer().wind(-100); }}}
    }
    void Priority_EndOfLetter()  // ohne zweiten druck: eol umschalten, mit zweitem druck: prioritaet umschalten
    { if (!speechPadDevice()) return;
        // The first press only stores a timestamp. When 700 ms have passed with no second press,
        // EOL toggles. With a second press, priority toggles. A pending press is dropped while
        // recording or playback is active or starting.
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
                               // Only dictations with audio format 1 also save the priority this
                               // way.
                               if (dictation.getDictationAudioFormat() == 1) dictation.saveds2PRI();  }
                   // Both timestamps are cleared so the same press is handled only once.
                   pressedTime1_EOL_PRI_msec=0;
                   pressedTime2_EOL_PRI_msec=0; }} else pressedTime1_EOL_PRI_msec=0; }}
    void NewFileAfterSoftEol()
    { if (!speechPadDevice()) return;
        dictation.setSentEOL(false);
        if (getEol()) { if (dictation.calledRemotely) dictation.transferFiles(DictationActivity.this);
                        else { if (getSendAfterEol(DictationActivity.this)) dialog_SendAfterEol(); else if (dictation!=null) createDictation(); }}}
    void NewFile()
    { if (!speechPadDevice()) return;
        // The request is consumed once, even when there is no dictation.
        if (makeNewfile) { makeNewfile = false; if (dictation!=null) createDictation(); }}
    void RewindInsteadJumpAbs()
    {  if (!speechPadDevice()) return;
        // A press held longer than 200 ms on slider position 4 becomes a rewind. JumpAbs runs
        // earlier in the same tick and clears the timestamp when a jump was requested.
        if (pressedTime1_ABS_msec>0)
        { if (System.currentTimeMillis() - pressedTime1_ABS_msec > 200)
          {  if (tastenposition==4) CurrentState = 14;
              pressedTime1_ABS_msec=0; }}}
    void JumpAbs()
    {  if (!speechPadDevice()) return;
        if (!jumpabs) return;
        jumpabs = false;
        if (mediaservice!=null && dictation!=null)
        {  if(visualizerview.getPosMSec() >= ABS_Time_msec_setting)
           {  mediaservice.getPlayer().wind(-ABS_Time_msec_setting);
           } else  mediaservice.getPlayer().seekTo(0); }
        pressedTime1_ABS_msec = 0;
    }
    void incrementWindspeed()  // spulgeschwindigkeit mit der spuldauer erhoehen, vor indexmarken abbremsen
    {  if (accelDir)
        { time_after_windstart++;
              // Ticks are 50 ms apart, so the step rises to 1500 after about 5 s of winding and to
              // 5000 after about 8 s.
              if(time_after_windstart > 160)accelValue = 5000;
            else if(time_after_windstart > 100)accelValue = 1500;
            else accelValue = 100;
            // Integer division groups the wind speed setting: 0..949 gives 0, 950..1949 gives 1,
            // 1950..2949 gives 2 (unscaled), and so on. For example a speed of 500 gives
            // (550)/1000 = 0, so a step of 100 becomes 100/16 = 6.
            int windQuant = (getWindSpeed(this) + 50) / 1000;
            switch (windQuant)
            { case 0: accelValue = accelValue / 16;  break;
              case 1: accelValue = accelValue / 8;   break;
              case 3: accelValue = accelValue * 8;   break;
              case 4: accelValue = accelValue * 16;  break; }
        }else { if(accelValue > 100)accelValue = accelValue /2; }
        // The value 30 only lasts for this tick. Because accelDir is set again and
        // time_after_windstart is not reset, the next call recomputes the full step from the
        // elapsed time.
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
               if (toggleBlinkButton) { if (FlashLedNumber==1) LedGreen(true); else if (FlashLedNumber==2) LedRed(true); else LedRedOrGreen(true); toggleBlinkButton=!toggleBlinkButton; }
                            else { LedRedOrGreen(false); toggleBlinkButton=!toggleBlinkButton; }}}}
    void WindState()
    {  if (!speechPadDevice()) return;
        if (CurrentState==5)
        { incrementWindspeed();
            int APosition = mediaservice.getPlayer().getPosMSec() + 100 + accelValue;
            // Looks ahead by the next step. With a length of 60000, position 57000 and step 1500,
            // the look-ahead is 58600, only 1400 from the end. The step is then capped at 5000 and
            // starts halving.
            if ((dictation.getDictTime() - APosition) < 2000)  // kurz vor dem ende abbremsen
                { if (accelValue > 5000) accelValue = 5000;
                    accelDir = false;  }
            if (EndOfDictationReached()) { enableIcons(true);
                                               CurrentState = 9; }
                                      else { mediaservice.getPlayer().wind(accelValue + 100); }}}
    void ReWindState()
    {  if (!speechPadDevice()) return;
        if (CurrentState==6)
        { incrementWindspeed();
            dictation.getDictTime();
            int APosition = mediaservice.getPlayer().getPosMSec() - 100;
            // Slows down when the next step would end within 2000 ms of the start.
            if ((APosition - accelValue) < 2000)  // kurz vor dem anfang abbremsen
            {  if (accelValue > 5000) accelValue = 5000;
                accelDir = false;  }
            if (BeginOfDictationReached()) { enableIcons(true);
                                                  CurrentState = 9; }
                                      else { mediaservice.getPlayer().wind(-100 - accelValue); }}}
    public void sliderthread()
    { sliderThread = new Thread(  new Runnable() {
        public void run() {
            // The 50 ms sleep is the time base for every tick count in this class. An interrupt
            // during the sleep ends the thread.
            while (true) {
                try {
                    Thread.sleep(50);  // 20x
                    // Keys are polled on this background thread. Everything that touches views or
                    // the media service is posted to the UI thread below.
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
                            // Actions tied to a dictation only run when the dictation, its id and
                            // the media service exist, and never in car mode.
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

}
