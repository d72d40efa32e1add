/*
 * Decides whether email sending should be switched on by checking whether any other forwarding
 * target is configured. updateEmailSettings runs that check and enables email sending only when no
 * target is found. setEmailSendingEnabled writes the flag into global settings unless a remote
 * lock flag, read through DBtoXML, is set.
 */
package com.lansalix.data;

import android.content.Context;
import android.util.Log;

import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.settings.SettingsActivity;
import com.lansalix.beans.DictationHub;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.MobileServer;
import com.lansalix.beans.NetworkShareServer;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.xmltools.DBtoXML;

import java.util.List;

public class EmailSendCheck
{

	/**
	 * Checks each target in turn and returns true at the first match: an active, configured
	 * enterprise mobile service (or else a configured speech drive), any mobile server with a
	 * non-empty URL, an active dictation hub, and on JWD devices a configured network shared
	 * folder.
	 */
	public static boolean isOtherForwardingOptionEnabled(Context context)
	{
		SpeechDrive enterpriseMobileService = Settings.getSettings(context).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
		
		if (enterpriseMobileService != null && enterpriseMobileService.isActive() && SpeechDrive.isConfigured(enterpriseMobileService))
		{
			return true;
		}
		else
		{
			// Reached only when the enterprise service is absent, inactive or not configured.
			SpeechDrive speechDrive = Settings.getSettings(context).getSpeechDriveDAO().getSpeechDrive();
			if (SpeechDrive.isConfigured(speechDrive))
				return true;
		}
		
		List<MobileServer> mobileServers = Settings.getSettings(context).getMobileServerDAO().getMobileServers();
		if (mobileServers != null)
		{
			for (MobileServer mobileServer : mobileServers)
			{
				if (mobileServer != null && mobileServer.getUrl() != null && !mobileServer.getUrl().equals(""))
					return true;
			}
		}
		
		DictationHub dictationHub = Settings.getSettings(context).getDictationHubDAO().getDictationHub();
		if (dictationHub != null && dictationHub.isActive())
			return true;
		
    	// The network share is checked only on JWD devices, so on any other device it never counts
    	// as a forwarding option.
    	if (PhilipsTabHost.JWD_Device())
    	{
    		NetworkShareServer networkShareServerDAO = new NetworkShareServer(context);

    		return networkShareServerDAO.networkSharedFolderConfigured();
    	}

		return false;
	}

	/**
	 * if no other forwarding option is enabled, email sending gets enabled
	 */
	public static void updateEmailSettings(Context context)
	{
		// Email is only ever switched on here, never off, even when another option exists.
		boolean isOtherForwardingOptionEnabled = isOtherForwardingOptionEnabled(context);
		if (!isOtherForwardingOptionEnabled)
		{
			setEmailSendingEnabled(context, true);
		}
	}

	public static boolean isEmailSendingLocked()
	{
		DBtoXML dB = new DBtoXML();
		if (dB.ReadLockFlag(24))
		{
			Log.d("EmailSendCheck", "Email sending locked remotely, cannot change manually!");
			return true;
		}
		else
			return false;
	}

	public static void setEmailSendingEnabled(Context context, boolean enable)
	{
		// A remote lock makes this a silent no-op for both enabling and disabling.
		if (isEmailSendingLocked())
			return;
		
		GlobalSettings globalSettings = Settings.getSettings(context).getGlobalSettingsDAO().getGlobalSettings();
		GlobalSettings.setEmailSendingEnabled(enable);
		Settings.getSettings(context).getGlobalSettingsDAO().saveGlobalSettings(globalSettings);
		
		SettingsActivity.getActive();
	}

	public static boolean isEmailSendingEnabled(Context context)
	{
		GlobalSettings globalSettings = Settings.getSettings(context).getGlobalSettingsDAO().getGlobalSettings();
		return globalSettings.getEmailSendingEnabled();
	}
}
