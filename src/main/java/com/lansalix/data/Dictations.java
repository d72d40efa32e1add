/*
 * Hands out one shared SQLite-backed DictationDAO. When a flag on CheckSettingService is set, it
 * first polls until external storage is mounted and then replaces the DAO with a new one.
 */
package com.lansalix.data;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.lansalix.CheckSettingService;
import com.lansalix.daos.DictationDAO;
import com.lansalix.daos.sqllite.SQLLiteDictationDAO;

public class Dictations
{
    private static DictationDAO dao;

    public static synchronized DictationDAO getInstance(Context context)
    {
    	if (CheckSettingService.from_usb_for_reclist)
    	{
    		// Clearing the flag first means only this call rebuilds the DAO, and later calls reuse
    		// it.
    		CheckSettingService.from_usb_for_reclist = false;

    		// wait up to about 7 seconds for the external storage to be mounted
    		for (int i = 0; i < 70; i++)
    		{
    			SystemClock.sleep(100);
    			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    			{
    				SystemClock.sleep(100);
    				break;
    			}
    		}
    		
			// The DAO is rebuilt even if storage never reports mounted within the 70 polls.
			dao = new SQLLiteDictationDAO(context);
    	}
    	else
    	{
	        if (dao == null)
	        	dao = new SQLLiteDictationDAO(context);
    	}
    	
        return dao;
    }
}
