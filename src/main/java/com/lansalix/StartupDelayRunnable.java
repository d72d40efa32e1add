/*
 * Runs on the scheduler thread after the splash delay and posts StartupUiRunnable, because views
 * and activity starts need the UI thread.
 */
package com.lansalix;

import android.content.Intent;

class StartupDelayRunnable implements Runnable{
	final Intent intent;
	final PhilipsDictationRecorderActivity activity;

	StartupDelayRunnable(PhilipsDictationRecorderActivity activity,Intent intent){
		this.activity=activity;
		this.intent=intent;
	}
	public void run() {
		activity.runOnUiThread(new StartupUiRunnable(this));
	}
	
	
}
