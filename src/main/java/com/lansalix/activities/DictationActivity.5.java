package com.lansalix.activities;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.lansalix.R;
import com.lansalix.WidgetProvider;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.AsyncCallbackTask;
import com.lansalix.data.Dictations;
import com.lansalix.exceptions.DisplayableException;
import com.lansalix.exceptions.RecorderException;
import com.lansalix.exceptions.StorageException;
import com.lansalix.media.audio.MediaService;
import com.lansalix.media.audio.Recorder;
import com.lansalix.media.audio.VisualizerView;
import com.lansalix.media.audio.simple.customizeProgressbar;
import com.bramero.SaUmsManager;
import java.util.List;

public class DictationActivity extends AppCompatActivity implements AsyncCallbackTask.AsyncTaskCompleteListener<List<Dictation>>, OptionsMenuFunctionality {
    public Dictation dictation;
    public static VisualizerView visualizerview;
    public static MediaService mediaservice;
    public static int CurrentState = 1;
    public static boolean dictationActivity_active = false;
    private static boolean startrecordbusy;
    private static boolean activityrecordactive;
    public static boolean fromTabHost;

    private boolean barcodeTriggered;
    private boolean broadcasting;
    private boolean dictation_pause;

    private ImageButton windbutton, rewindbutton;
    private ImageButton recordbutton_car, car_next_button, car_send_button;
    private ImageButton deletepartialbutton;
    private ToggleButton playbutton, recordbutton;
    private TextView middletext, righttext;
    private EditText lefttext;
    private static long prohibitID_rec;

    public int EditMode2;

    private boolean reclowvoltage;
    private MediaPlayer lowbatt_warning;
    public customizeProgressbar RecProgressBar;
    private AlertDialog deleteAlert;
    private boolean RecordthroughdictationActivity;
    private boolean editModeChosen = false;
    GlobalSettings globsettings;

    int FlashLedNumber = 0;

    private Thread sliderThread = null;
    private Thread datalistThread = null;


    public static String PLAYER_NOTIFICATION_CHANNEL = "PLAYER_NOTIFICATION_CHANNEL";
    public static String RECORDER_NOTIFICATION_CHANNEL = "RECORDER_NOTIFICATION_CHANNEL";


    @Override
    protected void onPause() {
        super.onPause();
        Log.v("Info_Tag :  ","Dictation_Activity on_Pause !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" );
        dictationActivity_active = false;
        // CurrentState 3 and a nonzero FlashLedNumber both mean an LED may still be lit. Both LEDs
        // are switched off and the counters are reset together so that the next resume starts from
        // state 1.
        if(CurrentState == 3 || FlashLedNumber > 0) { // switch the LEDs off and reset the state
            LedGreen(false);
            LedRed(false);
            CurrentState = 1;
            FlashLedNumber = 0;
        }

        fromTabHost = false;

        // The worker threads are interrupted and dropped so that none of them keeps updating views
        // of a paused activity.
        if (sliderThread != null) {
            sliderThread.interrupt();
            sliderThread = null;
        }

        if(datalistThread != null){
            datalistThread.interrupt();
            datalistThread = null;
        }

        // isWorking() also counts barcodeTriggered and editModeChosen. In those cases text stays
        // empty, so no notification is posted and dictation_pause is not set either.
        if (isWorking()) {
            CharSequence text = "";
            int recorderStatus = 0;

            if(mediaservice != null) {
                if (mediaservice.getRecorder().isRecording()) {
                    text = getText(R.string.dictation_recording);
                } else if (mediaservice.getPlayer().isPlaying()) {
                    text = getText(R.string.dictation_playing);
                    // recorderStatus 1 marks playback and selects PLAYER_NOTIFICATION_CHANNEL
                    // below. 0 selects the recorder channel.
                    recorderStatus = 1;
                }
            }

            if (text.length() > 0) {
                Context context = getApplicationContext();
                Intent notificationIntent = new Intent(this, PhilipsTabHost.class);
                notificationIntent.putExtra(DictationActivity.class.getCanonicalName(), true);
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

                // From API 26 a notification needs a channel. Creating a channel with an existing
                // ID does not duplicate it; it only updates the name, which here is the status
                // text.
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
                // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the
                // service runs in the foreground. This overrides the setOngoing(false) above.
                note.flags |= (Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT);
                mediaservice.startForeground(1, note);
            }
        }else {
            // Reached when nothing is playing or recording. dictation_pause is set only if a
            // service exists and it reports no interruption.
            if (mediaservice != null && !mediaservice.wasInterrupted(false)) {
                dictation_pause = true;
            }
        }
        sendWidgetMsg("DictationonPause");
    }




    /**
     * True while the recorder or player is active, or while a barcode or edit-mode flow is in
     * progress. Always false when mediaservice is null.
     */
    private boolean isWorking() {
        return mediaservice != null && (mediaservice.getRecorder().isRecording() ||
                mediaservice.getPlayer().isPlaying() || barcodeTriggered || editModeChosen);
    }

    /**
     * Explicit broadcast to WidgetProvider. It carries the state name in the
     * "DictationActivityMsg" extra under the action "customExtras".
     */
    public void sendWidgetMsg (String msg) {
        Intent i = new Intent(this, WidgetProvider.class);
        i.setAction("customExtras");
        i.putExtra("DictationActivityMsg",msg);
        sendBroadcast(i);
    }

    /**
     * Sends the standard widget update action with the IDs of every placed WidgetProvider
     * instance. "appWidgetIds" is the key AppWidgetManager uses for them.
     */
    public void sendWidgetUpdateMsg () {
        Intent i = new Intent(this, WidgetProvider.class);
        i.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        int ids[] = AppWidgetManager.getInstance(getApplication()).
                getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        i.putExtra("appWidgetIds", ids);
        sendBroadcast(i);
    }

    /**
     * synchronized, so two calls on the same activity cannot interleave while the buttons are
     * disabled and the recording task is created.
     */
    public synchronized void startRecording() {
        if (getDisplayDimming(this)) {
            set_keepscreen(true);
        }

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

        // Each rejecting branch clears startrecordbusy and activityrecordactive before returning,
        // as the failure path in onPostExecute does.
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

        // A dictation with length 0 is new, so the title counter is advanced once here.
        if (dictation.getDictTime() == 0)
            saveIncTitleCounter(this);


        if(PhilipsTabHost.JWD_Device()) {
            SaUmsManager saumsService = (SaUmsManager) this.getSystemService("saumsservice");
            prohibitID_rec = saumsService.SpeechAir_prohibitMSC(this.getPackageName());
        }

        // This only shows a toast; recording still proceeds.
        if (! (recordbutton.isEnabled() || getCarMode(this))) {
            Toast.makeText(this, "error call record during record", Toast.LENGTH_SHORT).show();
        }

        if(getCarMode(this)){
            dictation.setcarmodeStatus(true);
            recordbutton_car.setEnabled(false);
        }

        // Controls stay disabled until onPostExecute. On failure they are re-enabled there, and in
        // car mode the tab host stays disabled.
        PhilipsTabHost.disable();
        recordbutton.setEnabled(false);
        playbutton.setEnabled(false);
        windbutton.setEnabled(false);
        rewindbutton.setEnabled(false);
        lefttext.setEnabled(false);


        if(RecordthroughdictationActivity){
            dictation.setnormalmodeStatus(true);
        }


        // An AsyncTask instance can be executed only once. Each dialog button dismisses the dialog
        // after starting rec, so only one path runs it.
        final AsyncTask<RecordingParams, Void, Void> rec = new AsyncTask<RecordingParams, Void, Void>() {
            DisplayableException e;

            @Override
            protected Void doInBackground(RecordingParams... params) {
                // The timestamp is set on the first recording only. The creation timestamp is
                // refreshed on every start.
                if (dictation.getTimestamp() == 0) {
                    dictation.setTimestamp(System.currentTimeMillis());
                }
                dictation.setCreationTimeStamp(System.currentTimeMillis());
                // The dictation is saved before the recorder starts, on the background thread.
                Dictations.getInstance(DictationActivity.this).saveDictation(dictation);

                try {
                    sendWidgetMsg("RecordState");
                    mediaservice.setDictation(dictation);
                    // params[0] is always present because every execute call passes exactly one
                    // RecordingParams. isOverwrite() returns the RecordMode, not a boolean.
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

                if (e != null) {
                    Toast.makeText(DictationActivity.this, e.getStringID(), Toast.LENGTH_SHORT).show();
                    // The check compares resolved strings, so any error whose text equals the
                    // "probably full" message gets the alert and the warning sound.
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

        // 50 ms tolerance: a cursor that close to the end counts as the end. For example, with a
        // length of 10000 ms and a cursor at 9960, 9960 + 50 = 10010 ≥ 10000, so the recording is
        // appended at 10000 without a prompt.
        if(dictation.getDictTime() > 0 && visualizerview.getPosMSec() + 50 < dictation.getDictTime()) {
            // EditMode2 3 asks the user each time. 0 inserts, 1 overwrites and 2 appends without
            // asking.
            if(EditMode2 == 3) {

                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.record_dialog);
                dialog.setTitle(R.string.recorddialog_title);
                dialog.setCanceledOnTouchOutside(false);
                // Back cancels the dialog and triggers the cancel listener below. Touching outside
                // the dialog does nothing.
                dialog.setCancelable(true);
                //Record Dialog overwrite button
                Button home = (Button) dialog.findViewById(R.id.record_overwrite);
                home.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (dimButNotDark()) {
                            startDimScheduler();
                        }
                        setTimeTextColor(Recorder.RecordMode.OVERRIDE);
                        // Overwrite and insert start at the cursor position. Append always starts
                        // at the dictation's length.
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
                Button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dimButNotDark()){
                            startDimScheduler();
                        }
                        setTimeTextColor(Recorder.RecordMode.INSERT);
                        rec.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RecordingParams(visualizerview.getPosMSec(), Recorder.RecordMode.INSERT));
                        // The second argument of the progress bar is 1 for insert only and 0 for
                        // every other mode.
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
                Button4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel button restores more of the car-mode layout than the back-key
                        // listener below, including the background and the next and send buttons.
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
                        // Play and wind controls are re-enabled only when there is audio to play.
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
     * The position is in milliseconds, as returned by getPosMSec() and getDictTime(). For append
     * it equals the dictation's length.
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


}
