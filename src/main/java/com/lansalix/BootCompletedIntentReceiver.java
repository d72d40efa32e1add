/*
 * Whenever it receives a broadcast, starts CheckSettingService if GlobalSettings.speechPadDevice()
 * is true. It does not examine the intent's action or extras.
 */
package com.lansalix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lansalix.beans.GlobalSettings;

public class BootCompletedIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
    {
    	if(GlobalSettings.speechPadDevice()){
			//keep the service running after BOOT_COMPLETE
			Intent startServiceIntent = new Intent(context, CheckSettingService.class);
			context.startService(startServiceIntent);	
    	}
    }
}
