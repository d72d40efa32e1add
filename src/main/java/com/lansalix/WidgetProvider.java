/*
 * Drives a home-screen widget with a record button and a new-file button, and mirrors the recorder
 * state of DictationActivity. onUpdate wires each button to a broadcast back to this provider
 * carrying a marker extra, and wires the main icon to launch the app. onReceive then takes one of
 * three paths. If DictationActivity.instance is null, it relaunches the app once. If a button was
 * pressed, it pauses, starts recording or creates a new dictation. If a DictationActivityMsg state
 * string arrived, it redraws the icons. Static flags Stoprecstatus (recording) and stopplystatus
 * (playing) carry the state between broadcasts, because a fresh provider object may handle each
 * one.
 */
package com.lansalix;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lansalix.activities.DictationActivity;
import com.lansalix.beans.Dictation;

public class WidgetProvider extends AppWidgetProvider {
	/**
	 * Request code for each button PendingIntent, incremented per button and reset to 0 in
	 * onUpdate.
	 */
	private int requestCode = 0; 
	public static Dictation dictation;
	/**
	 * Set once the app has been relaunched from the widget, so broadcasts arriving before
	 * DictationActivity exists do not relaunch it again; cleared once an instance is present.
	 */
	private static boolean Recallflag;
	public static boolean SpeechAppisActive;
	public static boolean  needNewFile=true;

	private static final String widgetmessag = "Widget_AppRecall";
	
	/**
	 * True while recording, set by record presses and RecordState messages.
	 */
	private static boolean Stoprecstatus;
	/**
	 * True while playing; while set, record presses are ignored and both buttons show inactive
	 * icons.
	 */
	private static boolean stopplystatus;
	
	/**
	 * The two button keys are put as extras on the click intents; the remaining strings are
	 * compared against the DictationActivityMsg value.
	 */
	final String RecButtonPressed = "RecordWidget";
	final String Recoedprocess = "RecordState";
	final String Playprocess = "PlayState";
	final String Stopprocess = "StopState";
	final String NewFilePressed = "NewFileWidget";
	final String DictationonDestroy = "DictationonDestroy";
	final String DictationonResume = "DictationonResume";
	final String DictationonPause = "DictationonPause";

	 
	   @Override 
	   public void onUpdate(Context context, AppWidgetManager appWidgetManager, 
	                                                   int[] appWidgeId) { 
		    // Reset on every update so that activity is re-detected from the process list below.
		    requestCode=0;
		    SpeechAppisActive=false;
		    Recallflag=false;
	        for(int i=0; i < appWidgeId.length; i++) { 
	 
	                RemoteViews remoteView = new RemoteViews(context.getPackageName(), 
	                                                                   R.layout.widget_layout); 
	                // Each pass builds the same views and pushes them to every instance of this
	                // provider through the ComponentName, not to appWidgeId[i].
	                ComponentName thisWidget = new ComponentName(context, 
	                                                                      WidgetProvider.class);                                                            
	                remoteView.setOnClickPendingIntent(R.id.RecordWidgetButton, onClickPendingIntent(context,RecButtonPressed)); 
	                remoteView.setOnClickPendingIntent(R.id.newFileWidgetButton, onClickPendingIntent(context,NewFilePressed)); 
	                // starts PhilipsDictationRecorderActivity when the main icon is clicked
	                
	                Intent mainApp_intent = new Intent(context, PhilipsDictationRecorderActivity.class); 
	                // Request code 3 with getActivity; this launch intent is kept apart from the
	                // getBroadcast intents used for the buttons.
	                PendingIntent mainApp_pendingIntent = PendingIntent.getActivity(context, 3, mainApp_intent, 0); 
	                remoteView.setOnClickPendingIntent(R.id.mainApp, mainApp_pendingIntent); 
	                appWidgetManager.updateAppWidget(thisWidget, remoteView);
	                
	                
	        }
	        // The app counts as active if any running process is named "com.lansalix".
	        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			for(ActivityManager.RunningAppProcessInfo rap : am.getRunningAppProcesses()){
				  if(rap.processName.equals("com.lansalix")){
					  //App is active
					  SpeechAppisActive=true;
				  }
			}
			
			
	   } 
	   
	   
	   //restart the app from the widget
	   public void RecallApp(Context context){
		   
			// FLAG_ACTIVITY_NEW_TASK is required because the Context here is not an activity; the
			// widgetmessag extra marks the launch as coming from the widget.
			Intent mainApp_intent = new Intent(context, PhilipsDictationRecorderActivity.class); 
			mainApp_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mainApp_intent.putExtra(widgetmessag, true);
            context.startActivity(mainApp_intent);
            // Set right after the launch request, so later broadcasts that arrive before
            // DictationActivity exists only go to super.onReceive.
            Recallflag=true;
	   	   
	   }
	    
	 @Override 
	    public void onReceive(final Context context, Intent intent) { 
		 	
	        RemoteViews remoteView = new RemoteViews(context.getPackageName(),R.layout.widget_layout); 
	        
	      // Without a DictationActivity instance no press can be handled, so the app is relaunched
	      // once and the intent falls to the default handling, which dispatches standard widget
	      // actions such as update.
	      if(DictationActivity.instance == null)
		 {
	    	  if(!Recallflag){
	    		  RecallApp(context);
	    	  } 	  
	    	 super.onReceive(context, intent);
		}
	      else{
	    	
			// Clears the relaunch guard now that the activity exists.
			if (DictationActivity.instance != null)
				Recallflag = false;

			if (intent.hasExtra(RecButtonPressed)|| intent.hasExtra(NewFilePressed)) {
				if (intent.hasExtra(RecButtonPressed)) {
					// Record presses do nothing while playing.
					if (stopplystatus == false) {
						// A press while recording pauses; the button returns to the record icon,
						// and new-file becomes active only if the dictation has content and the
						// app was found active.
						if (Stoprecstatus == true) {
							remoteView.setImageViewResource(
									R.id.RecordWidgetButton, R.drawable.widget_record);
							if (DictationActivity.instance.isDictateOfLengthNull() == false && SpeechAppisActive == true)
								remoteView.setImageViewResource(R.id.newFileWidgetButton,R.drawable.widget_new_file_active);
							DictationActivity.instance.pause();
							Stoprecstatus = false;
							// red LED off
							DictationActivity.instance.LedsOff();

						} else if (DictationActivity.instance.getEol() == false && checkRecPermission(DictationActivity.instance)) {
									// Reached when not recording, getEol() is false and
									// permissions are granted; new-file is greyed out while
									// recording.
									remoteView.setImageViewResource(R.id.newFileWidgetButton, R.drawable.widget_new_file_inactive_icon);	
									dictation = DictationActivity.instance.dictation;
									// The dictation is marked as in widget mode before recording
									// starts.
									dictation.setwidgetmodeStatus(true);
									DictationActivity.instance.EditMode2 = 2;
									DictationActivity.instance.startRecording(); // start rec
									Stoprecstatus = true;
									// red LED on
									DictationActivity.instance.LedRed(true);
						}
						else{
									// Shown when getEol() is true or a required permission is
									// missing.
									Toast.makeText(context, context.getString(R.string.const_filelocked),Toast.LENGTH_SHORT).show();
						}

					}

				} else if (intent.hasExtra(NewFilePressed)) {
					// A new file is allowed only when the current dictation has content and
					// nothing is recording or playing; the button then stays inactive until a
					// state message re-enables it.
					if ((DictationActivity.instance.isDictateOfLengthNull() == false)&& (Stoprecstatus == false) && (stopplystatus == false)) {
						DictationActivity.instance.createDictation();

						remoteView.setImageViewResource(R.id.newFileWidgetButton,R.drawable.widget_new_file_inactive_icon);
					}

				}

				updateWidget(context, remoteView);

			} else if (intent.hasExtra("DictationActivityMsg")) {
				// State messages only redraw icons and update the static flags, except
				// DictationonDestroy, which also creates a dictation.
				String recstate = intent.getStringExtra("DictationActivityMsg");
				// RecordState: pause icon shown, flags set to recording and not playing.
				if (recstate.equals(Recoedprocess)) {
						remoteView.setImageViewResource(R.id.RecordWidgetButton,R.drawable.widget_pause);
						remoteView.setImageViewResource(R.id.newFileWidgetButton,R.drawable.widget_new_file_inactive_icon);
						Stoprecstatus = true;
						stopplystatus = false;
				} else if (recstate.equals(Playprocess)) {
						// PlayState: both buttons inactive, and the current dictation is kept in
						// the static field.
						remoteView.setImageViewResource(R.id.RecordWidgetButton,R.drawable.widget_record_inactive);
						remoteView.setImageViewResource(R.id.newFileWidgetButton,R.drawable.widget_new_file_inactive_icon);
						Stoprecstatus = false;
						stopplystatus = true;
						dictation = DictationActivity.instance.dictation;
				} else if (recstate.equals(Stopprocess)) {
						remoteView.setImageViewResource(R.id.RecordWidgetButton,R.drawable.widget_record);
						// StopState: new-file is active only when the dictation has content.
						if (DictationActivity.instance.isDictateOfLengthNull() == true)
							remoteView.setImageViewResource(R.id.newFileWidgetButton,R.drawable.widget_new_file_inactive_icon);
						else
							remoteView.setImageViewResource(R.id.newFileWidgetButton,R.drawable.widget_new_file_active);
						Stoprecstatus = false;
						stopplystatus = false;
				} else if (recstate.equals(DictationonDestroy)) {
						// On DictationonDestroy the app is marked inactive and a new dictation is
						// created through the still-set instance.
						SpeechAppisActive = false;
						// create a newfile if app closed
						DictationActivity.instance.createDictation();
						remoteView.setImageViewResource(R.id.newFileWidgetButton,R.drawable.widget_new_file_inactive_icon);
					} else if (recstate.equals(DictationonPause)) {
						// DictationonPause redraws from the stored flags; the playing check runs
						// last and overrides both earlier choices, so both buttons end up
						// inactive.
						if ((DictationActivity.instance.isDictateOfLengthNull() == false)&& (Stoprecstatus == false) && (stopplystatus == false))
							remoteView.setImageViewResource(R.id.newFileWidgetButton, R.drawable.widget_new_file_active);
						else
							remoteView.setImageViewResource(R.id.newFileWidgetButton,R.drawable.widget_new_file_inactive_icon);
						if (Stoprecstatus == true)
							remoteView.setImageViewResource(R.id.RecordWidgetButton,R.drawable.widget_pause);
						else
							remoteView.setImageViewResource(R.id.RecordWidgetButton,R.drawable.widget_record);

						if (stopplystatus == true){
							remoteView.setImageViewResource(R.id.RecordWidgetButton,R.drawable.widget_record_inactive);
							remoteView.setImageViewResource(R.id.newFileWidgetButton,R.drawable.widget_new_file_inactive_icon);
						}
					} else if (recstate.equals(DictationonResume)) {
						// new File available
						SpeechAppisActive = true;
						// DictationonResume only sets flags; no icon is set before the update
						// below.
						needNewFile = true;
					}
					updateWidget(context, remoteView);
				} else
					super.onReceive(context, intent);
			}
	      
	    } 
	 
	public void updateWidget(Context context, RemoteViews views) {
		ComponentName widget = new ComponentName(context,WidgetProvider.class);
		// Pushes the views to every instance of this provider at once.
		AppWidgetManager.getInstance(context).updateAppWidget(widget, views);
	}
	 
	public PendingIntent onClickPendingIntent(Context context, String widgetpressedMSG) {
		Intent intent = new Intent(context,WidgetProvider.class);
		// Every button uses the same action, so onReceive tells the buttons apart only by which
		// extra key is present; the value 0 is never read.
		intent.setAction("appWidgetId");
		intent.putExtra(widgetpressedMSG, 0);
		PendingIntent pendingIntent;
		pendingIntent = PendingIntent
				.getBroadcast(context, requestCode++, intent, 0);
		return pendingIntent;
	}


	private boolean checkRecPermission(Context context){
		// Below Android 6 permissions are granted at install, so true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			int res = ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO");		
			int res1 = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");	 

			 // Both audio recording and external storage write must be granted for true.
			 if (res != PackageManager.PERMISSION_GRANTED || res1 != PackageManager.PERMISSION_GRANTED){
				return false;
			 } 
			 else{
				 return true;
			 }
		} 
		else {
			return true;
		}
	}

}
