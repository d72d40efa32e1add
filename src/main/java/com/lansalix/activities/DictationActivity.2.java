package com.lansalix.activities;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.data.Dictations;
import com.lansalix.data.Helper;
import com.lansalix.data.Settings;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.UpdateListener;
import com.lansalix.media.audio.VisualizerView;
import com.bramero.SaUmsManager;
import java.util.List;


public class DictationActivity extends AppCompatActivity implements AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>, OptionsMenuFunctionality {


    public static VisualizerView visualizerview;

    private ImageButton newbutton;
    private ImageButton eolbutton;
    private ImageButton deletepartialbutton;
    private ImageButton prioritybutton;

    private UpdateListener playerlistener;

    public static MediaService mediaservice;

    private ToggleButton recordbutton;
    private ToggleButton playbutton;
    private ImageButton recordbutton_car;
    private ImageButton car_next_button;
    private ImageButton car_send_button;

    private TextView middletext;
    private TextView righttext;

    private EditText lefttext;

    private VisualizerView.InputListener visualinputlistener;

    private boolean seekreached;

    public Dictation dictation;

    /**
     * These are static, so their values survive recreation of the activity and are shared by all
     * instances.
     */
    private static boolean activityplayactive=false;
    private static boolean startplaybackbusy=false;
    private static long prohibitID_play;

    public static int CurrentState = 1;    //1=stop

    GlobalSettings globsettings;

    private boolean barcodeTriggered;

    public static int sliderType = 0;
    private boolean funct_pos_1_activ;      // false = icon at position 1 is inactive
    private boolean funct_pos_2_activ;      // false = icon at position 2 is inactive
    private boolean funct_pos_3_activ;      // false = icon at position 3 is inactive
    /**
     * Set before the icon editor is launched on long click and before select_function_pos on
     * click. Being static, it keeps its value after this instance is gone.
     */
    public static int selected_pos=0;            // selected_pos (function)
    private ImageButton image_btn_pos_1;
    private ImageButton image_btn_pos_2;
    private ImageButton image_btn_pos_3;

    void priorityButton()
    {
        this.prioritybutton = (ImageButton)findViewById(R.id.dictation_priority);
        prioritybutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // executeOnExecutor with THREAD_POOL_EXECUTOR runs this in parallel instead of
                // queueing behind other AsyncTasks on the serial default executor. The flag flip
                // therefore happens off the UI thread, and the button is only updated afterwards
                // in onPostExecute.
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        dictation.setPriority(!dictation.isPriority());

                        // A dictation with zero dictation time is not saved; only the in-memory
                        // priority flag changes. Format 1 additionally writes the priority through
                        // saveds2PRI after the normal save.
                        if(dictation.getDictTime() != 0)
                        {
                            Dictations.getInstance(DictationActivity.this).saveDictation(dictation);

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
        image_btn_pos_1.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
            // A tap does nothing while this position is inactive, but a long click always opens
            // the icon editor.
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
        // This matches action_pos_1 except that a long click opens New_Icon_Air. Setting listeners
        // replaces earlier ones, so whichever variant runs last wins.
        this.image_btn_pos_1 = (ImageButton) findViewById(R.id.button_pos_1);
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
                        // Toggling EOL always clears the sent flag, in both directions.
                        toggleEol();
                        dictation.setSentEOL(false);


                        if(getEol() == true)
                        {
                            if(speechPadDevice()){
                            deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive_sa);
                            }else{
                                deletepartialbutton.setBackgroundResource(R.drawable.btn_cut_inactive);
                            }

                            // A remotely called dictation is transferred at once and keeps the
                            // inactive cut background.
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

                                // With send-after-EOL on, the dialog decides what follows.
                                // Otherwise a new dictation is created only for slider types 0 and
                                // 2.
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
                            createDictation();
                    }
                });

        newbutton.setOnLongClickListener(
                new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        // Returning true consumes the long click, so the tap handler does not also
                        // create a dictation.
                        Toast.makeText(DictationActivity.this, R.string.no_customized_action, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });
    }

    /**
     * set listener for the record, next, and send buttons used in car mode
     */
    void carModeButtons(){

        // recordbutton_car is not looked up here, so it must already be assigned before this
        // method runs. The listener uses car_next_button and car_send_button, which are assigned
        // further down but before any click can arrive.
        recordbutton_car.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without record permission for mode 1 the tap is ignored.
                if (checkRecPermission(1) == false) return;

                if(getCarMode(DictationActivity.this)==true){

                    // A tap while recording pauses and reveals next and send; a tap while stopped
                    // starts recording. In any other state the tap does nothing.
                    if(isRecord()){  // switch to pause and set wait color

                        PhilipsTabHost.red_record_color=false;
                        // Every change to red_record_color or to the tab height in this class is
                        // followed by anzahl_b++; keep the pair together.
                        PhilipsTabHost.anzahl_b++;

                        if (dimButNotDark()) {
                            stopDimScheduler();
                        }

                       closeKeyboard1();

                       pause();

                        car_next_button.setVisibility(View.VISIBLE);
                        car_send_button.setVisibility(View.VISIBLE);

                    }else if(isStop()){  // switch to record and set red color
                        // Next and send are disabled only here. The pause branch makes them
                        // visible but does not change their enabled state.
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

        // With car mode on, the current visibility of next and send is left unchanged.
        if (getCarMode(DictationActivity.this) == false) {  // carMode OFF
            car_next_button.setVisibility(View.GONE);
            car_send_button.setVisibility(View.GONE);
        }

    } // carModeButtons


    void dialog_ConfirmCarmodeRestrictions(){

        AlertDialog myDialog = new AlertDialog.Builder(DictationActivity.this)
                .setTitle(R.string.carmode_confirmation_title)
                .setMessage(R.string.carmode_confirmation_text)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The confirmation is stored before entering car mode, so the dialog is
                        // not shown again.
                        setCarModeConfirmation(DictationActivity.this,true);

                        enterCarmode();
                    }
                })

                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel stores nothing, so the next carModeOn asks again.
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

        // The restrictions dialog is shown until the user confirms once. After the stored
        // confirmation is true, car mode is entered directly.
        boolean carModeConfirmationAvailable=getCarModeConfirmation(this);

        if (carModeConfirmationAvailable==false) {
            dialog_ConfirmCarmodeRestrictions();
        } else {
            enterCarmode();
        }
    }

    void enterCarmode(){

                // GUI must be different

                set_keepscreen(true);
                lefttext.setEnabled(false);

                // A null listener makes the visualizer ignore touch input while in car mode.
                visualizerview.registerInputListener(null);

                recordbutton.setVisibility(View.INVISIBLE);
                recordbutton_car.setVisibility(View.VISIBLE);

                // The car record icon follows the current state, so entering car mode
                // mid-recording shows the pause symbol.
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
                // globsettings is reloaded only after setCarMode, so the cached copy is read after
                // the change.
                setCarMode(this, true);
                globsettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
                PlayWindRewind_ButtonVisible(false);
                car_next_button.setVisibility(View.VISIBLE);
                car_send_button.setVisibility(View.VISIBLE);
                enableIcons(true);

    }


    void carModeOff(){

               // normal GUI

                setCarMode(this, false);
                globsettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
                lefttext.setEnabled(true);

               // Touch input on the visualizer is restored only when the touch counterline setting
               // is on.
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

                // Icons are enabled only when stopped. Otherwise they stay disabled and the record
                // toggle is checked only if recording, not when paused or playing.
                if (isStop() == true) {   // check if we do not just switch modes during recording
                    enableIcons(true);
                    recordbutton.setChecked(false);
                } else {
                    enableIcons(false);

                    RelativeLayout screen = (RelativeLayout) findViewById(R.id.dictationview);
                    screen.setBackgroundResource(R.drawable.background);
                    if (isRecord() == true) {
                        recordbutton.setChecked(true);
                    }
                }

                // The screen is kept on after leaving car mode only while recording with display
                // dimming set. The dim scheduler is stopped afterwards in every case.
                if (isRecord() == true && getDisplayDimming(this) == true) {    // car mode switched off during recording and display dimming is set
                    set_keepscreen(true);
                } else {
                    set_keepscreen(false);
                }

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
                stopDimScheduler();

    }



    /*
     * action_button function
     */
    void action_pos_3()
    {
        this.image_btn_pos_3 = (ImageButton) findViewById(R.id.button_pos_3);
        // barcodeTriggered is reset every time position 3 is wired up.
        barcodeTriggered = false;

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
                // Every callback posts its work to the UI thread, so the listener may be called
                // from any thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        middletext.setText(Helper.getRecordingTime(msec));
                        righttext.setText(Helper.getRecordingTime(length));

                        seekreached = true;

                        // startplaybackbusy is cleared only once the player reports playing, not
                        // on the first update. getPlayer() must be non-null whenever updates
                        // arrive.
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
                        if(speechPadDevice()) {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }

                        playbutton.setChecked(false);

                        middletext.setText(Helper.getRecordingTime(msec));
                        righttext.setText(Helper.getRecordingTime(msec));

                        setButtonafterPause();

                        // These static flags outlive this activity instance. The stop callback is
                        // where playback state returns to idle.
                        activityplayactive = false;
                        startplaybackbusy = false;
                        sendWidgetMsg("StopState");

                        // CurrentState 1 means stop.
                        CurrentState = 1;
                        update_Indexbutton_Editbutton_Leds_Sliderpos(12);

                        if(PhilipsTabHost.JWD_Device()) {
                            SaUmsManager mySaUmsService = (SaUmsManager) getSystemService("saumsservice");
                            // The id kept in prohibitID_play is handed back here when playback
                            // stops.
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
                        // Recording is blocked for as long as playback runs; the stop callback
                        // re-enables buttons through setButtonafterPause.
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
                        String msg = getText(msgid).toString();
                        for(String app : append)
                        {
                            // Each appended part is followed by a space, with none between the
                            // resource text and the first part. For example, "Saved" with parts
                            // "a" and "b" gives "Saveda b ". msgid must be a string resource id.
                            msg += app + " ";
                        }
                        Toast.makeText(DictationActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }

}
