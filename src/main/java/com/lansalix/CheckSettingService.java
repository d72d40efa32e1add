/*
 * Keeps a sticky service alive that, from onCreate on, listens for battery broadcasts and reacts
 * to the plug state. When the device is not on USB power and the Settings singleton exists, and
 * PhilipsTabHost.JWD_Device() is true, it calls the prohibit method on the system service named
 * SA_UMS_SERVICE_DES. It then waits up to seven seconds for external storage, reloads global
 * settings from XML and rewrites PDRout.config when needed. It flags new settings for
 * DictationActivity and calls the allow method with the saved id. On USB, or without a Settings
 * singleton, it raises the static from_usb flags if storage is not mounted.
 */
package com.lansalix;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;

import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.NotifiedDictationSender;
import com.lansalix.communication.PollingHttpClass;
import com.lansalix.communication.xmltools.SettingsXMLFile;
import com.lansalix.communication.xmltools.XML_PullParser;
import com.lansalix.data.Settings;
import com.bramero.SaUmsManager;

import java.io.File;

public class CheckSettingService extends Service {
	 public static final String EXTRA_PLAYLIST = "EXTRA_PLAYLIST";
	 private BroadcastReceiver bcr;
	 /**
	  * Id returned by the prohibit call and handed back to the allow call at the end of the
	  * handler; being static, each broadcast overwrites it.
	  */
	 private static long prohibitID;
	 private boolean pdrOut_exists;
	 private boolean write_new_settings;
	 private SettingsXMLFile settingsXMLFile;
	 private boolean writeFileAllowed;
	 public static Boolean from_usb_for_newdic = false;
	 public static Boolean from_usb_for_reclist = false;
	 public static Boolean write_pullparser = false;

	 private static final String SA_UMS_SERVICE_DES = "saumsservice";
	 
	@Override
    public void onCreate() {
    	super.onCreate();

    	// ACTION_BATTERY_CHANGED is a sticky broadcast, so this receiver fires once at
    	// registration with the current state and again on each battery change.
    	bcr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent arg1)
            {
                // -1 when the extra is absent, which is handled like any non-USB state.
                int plugged = arg1.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                
                // The else branch below runs when plugged is USB or when the Settings singleton
                // has not been created yet.
                if(plugged != BatteryManager.BATTERY_PLUGGED_USB && Settings.getSingleton()!=null){
					Settings settings = Settings.getSettings(context);
					GlobalSettings globalSettings = settings.getGlobalSettingsDAO().getGlobalSettings();
					
					if (PhilipsTabHost.JWD_Device()) {
						SaUmsManager saumManager = (SaUmsManager) getSystemService(SA_UMS_SERVICE_DES);
						prohibitID = saumManager.SpeechAir_prohibitMSC(context.getPackageName());
							
						//try for max 7 seconds
						for(int i=0; i<70; i++){
							// Polls every 100 ms up to 70 times, about 7 seconds; writeFileAllowed
							// keeps the last polled state, so it stays false if storage never
							// mounts.
							SystemClock.sleep(100);
							writeFileAllowed = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
							if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
								break;
						}
							
						if(writeFileAllowed){
							XML_PullParser pullParser = new XML_PullParser();
							try {
								// parseXML fills globalSettings and reports whether new settings
								// were found; if it throws, the field keeps its earlier value.
								write_new_settings = pullParser.parseXML(context, globalSettings);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
								// Saved whether or not parsing succeeded.
								settings.getGlobalSettingsDAO().saveGlobalSettings(globalSettings);
					
								File mFolderSettings = context.getApplicationContext().getExternalFilesDir("settings"); 
								File pdrOut = new File(mFolderSettings, "PDRout.config");
								
								if(pdrOut.exists()){
									pdrOut_exists = true;
								}
								else
									pdrOut_exists = false;
								
								// The settings file is rewritten when parsing reported new
								// settings or when PDRout.config is missing from the app's
								// external "settings" folder.
								if(write_new_settings || !pdrOut_exists){
									
									settingsXMLFile = new SettingsXMLFile(); 
									
									// create new settings file
									try {
										settingsXMLFile.createSettingsXMLFile(context); 
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									if(write_new_settings){
										// Reset so later broadcasts skip this block unless parsing
										// reports new settings again.
										write_new_settings = false;
										GlobalSettings.setNewSettingsAvailableForDictAct(true);
										settings.getGlobalSettingsDAO().saveGlobalSettings(globalSettings);
						
										// Polling parameters are refreshed only when a data list
										// URL is set; a poller is created first if
										// DictationActivity has none.
										if (!GlobalSettings.getDatalistURL().isEmpty()) {
											if (DictationActivity.pollingHttp == null) {
												DictationActivity.pollingHttp = new PollingHttpClass(context, DictationActivity.instance);
											}
											if (DictationActivity.pollingHttp != null) {
												PollingHttpClass.setDataListPollingParameters();
											}
										}
									}
										
								}
							}
	
						// Reached whether or not storage mounted, so each prohibit call on this
						// path is followed by an allow call with the stored id.
						SaUmsManager saumManager2 = (SaUmsManager) getSystemService(SA_UMS_SERVICE_DES);
						saumManager2.SpeechAir_allowMSC(prohibitID);
						return; 
					}
					
				}else if(!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))){
						// Storage unmounted while on USB (or before Settings exists): both static
						// flags are set for other code to read.
						from_usb_for_newdic = true;
						from_usb_for_reclist = true;
								
					}
            }
        };

        // Register BroadcastListener for Charging-Plugging 
        registerReceiver(bcr, new IntentFilter( Intent.ACTION_BATTERY_CHANGED));

    }
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public void onTaskRemoved(Intent rootIntent) {
    	// When the app's task is swiped away, the sender is finished and the static mainIntent
    	// cleared.
    	NotifiedDictationSender.finish();
		PhilipsDictationRecorderActivity.mainIntent=null;
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and registers the receiver again.
		return START_STICKY;
	}
	
}
