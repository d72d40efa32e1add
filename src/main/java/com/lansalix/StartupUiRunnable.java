/*
 * Decides on the UI thread whether to check the account before leaving the splash screen. It uses
 * the Enterprise Mobile Service settings when they exist, are active and are configured; otherwise
 * it uses the SpeechDrive settings. It then either shows the progress bar and runs
 * AccountCheckTask on the thread pool, or goes straight to the next activity.
 */
package com.lansalix;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.lansalix.activities.DictationActivity;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.data.Settings;

class StartupUiRunnable implements Runnable{
	final StartupDelayRunnable delayRunnable;
	StartupUiRunnable(StartupDelayRunnable runable){
		delayRunnable=runable;				
	}
	public void run(){
		SpeechDrive EMS_settings=Settings.getSettings(delayRunnable.activity).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
		SpeechDrive speechDriveSettings;
		if(EMS_settings!=null && EMS_settings.isActive() && SpeechDrive.isConfigured(EMS_settings)) {
			speechDriveSettings = EMS_settings;
		}else {
			speechDriveSettings = Settings.getSettings(delayRunnable.activity).getSpeechDriveDAO().getSpeechDrive();
		}

		// The check is skipped while the shared media service is recording or playing, or when the
		// app was reopened from the widget.
		boolean mediaBusy=DictationActivity.mediaservice!=null&&
			(DictationActivity.mediaservice.getRecorder().isRecording()||
			 DictationActivity.mediaservice.getPlayer().isPlaying());
		if(SpeechDrive.isConfigured(speechDriveSettings)&&!mediaBusy&&!PhilipsDictationRecorderActivity.widgetRecall){
			delayRunnable.activity.mprog.setVisibility(ProgressBar.VISIBLE);
			new AccountCheckTask(this,speechDriveSettings).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			delayRunnable.activity.startActivity(delayRunnable.intent);
            delayRunnable.activity.finish();
		}
	}

}
