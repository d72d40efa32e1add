/*
 * Holds one app-wide set of data-access objects and device facts, created lazily by getSettings
 * from the application context. The constructor wires SQLite-backed DAOs and a preferences-backed
 * global settings DAO, then reads the device ID, carrier, OS and app version once into final
 * fields. Callers reach the DAOs through the getters, and showAds combines several of them to
 * decide whether ads appear. getSingleton returns null until getSettings has run once.
 */
package com.lansalix.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.daos.AutorDAO;
import com.lansalix.daos.CategoryDAO;
import com.lansalix.daos.CustomAttributesDAO;
import com.lansalix.daos.DeliveryDAO;
import com.lansalix.daos.DictationHubDAO;
import com.lansalix.daos.EnterpriseMobileServiceDAO;
import com.lansalix.daos.GlobalSettingsDAO;
import com.lansalix.daos.MobileServerDAO;
import com.lansalix.daos.SpeechDriveDAO;
import com.lansalix.daos.WorkflowDAO;
import com.lansalix.daos.WorktypeDAO;
import com.lansalix.daos.preferences.PreferenceSettingsDAO;
import com.lansalix.daos.sqllite.SQLLiteDictationHubDAO;
import com.lansalix.daos.sqllite.SQLLiteEnterpriseMobileServiceDAO;
import com.lansalix.daos.sqllite.SQLLiteMobileServerDAO;
import com.lansalix.daos.sqllite.SQLLiteSimpleBeansDAO;
import com.lansalix.daos.sqllite.SQLLiteSpeechDriveDAO;

public class Settings {
	
	public static final int ADD_COUNT = 5;
	/**
	 * Set once by getSettings and reused after that; getSingleton sees null before that first
	 * call.
	 */
	private static Settings	singleton;
	
	public final String AUDIOFORMAT = "AMR";
	
	public final String DEVICENAME = Build.MODEL;
	public final String DEVICEID;
	public final String CARRIERNAME;
	public final String CARRIERCOUNTRY;
	public final String OSVERSION;
	public final String VERSION;
	
	private AutorDAO				autordao;
	private WorktypeDAO			worktypedao;
	private CategoryDAO			categorydao;
	private DeliveryDAO			deliverydao;
	private CustomAttributesDAO	customattributesdao;
	private WorkflowDAO			workflowdao;
	
	private MobileServerDAO					mobileserverdao;
	private DictationHubDAO					dictationhubdao;
	private SpeechDriveDAO					speechdrivedao;
	private EnterpriseMobileServiceDAO		enterprisemobilservicedao;
	private GlobalSettingsDAO				globalsettingsdao;

	private Settings(Context context){
		super();
		
		// One SQLLiteSimpleBeansDAO object backs six interfaces. Each cast below hands the same
		// instance to the next field, so all six getters return one object, and a cast throws
		// ClassCastException if that class stops implementing any of these interfaces.
		autordao = new SQLLiteSimpleBeansDAO(context);
		worktypedao = (WorktypeDAO) autordao;
		categorydao = (CategoryDAO) worktypedao;
		deliverydao = (DeliveryDAO) categorydao;
		customattributesdao = (CustomAttributesDAO) deliverydao;
		workflowdao = (WorkflowDAO) customattributesdao;
		
		mobileserverdao = new SQLLiteMobileServerDAO(context);
		dictationhubdao = new SQLLiteDictationHubDAO(context);
		speechdrivedao = new SQLLiteSpeechDriveDAO(context);
		enterprisemobilservicedao = new SQLLiteEnterpriseMobileServiceDAO(context);
		globalsettingsdao = new PreferenceSettingsDAO(context);

		TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String telephonydeviceID = null;
		
		// The telephony device ID is read only when READ_PHONE_STATE is granted; otherwise the
		// null default falls through to the fallbacks below.
		if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
			telephonydeviceID = telephonymanager.getDeviceId();
		}

		// Fallback order: the build serial when JWD_Device() is true, else ANDROID_ID from secure
		// settings.
		if(telephonydeviceID == null){
			if(PhilipsTabHost.JWD_Device()){
				telephonydeviceID = Build.SERIAL;
			}
			else{
				telephonydeviceID = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			}
		}		
		DEVICEID = telephonydeviceID;
		// Carrier name and country are read with no permission check, unlike the device ID.
		CARRIERNAME = telephonymanager.getNetworkOperatorName();
		CARRIERCOUNTRY = telephonymanager.getNetworkCountryIso();
		OSVERSION = Build.VERSION.RELEASE;
		String app_ver;
		try {
		    app_ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {
		    // If the package cannot be found, VERSION becomes "1".
		    app_ver = "1";
		}
		VERSION = app_ver;
	}
	
	public static Settings getSingleton(){
		return singleton;
	}
	
	/**
	 * Always stores the application context rather than the caller's, so an Activity passed in is
	 * not held by the singleton; later calls ignore their argument.
	 */
	public static Settings getSettings(Context context){
		if(singleton == null){
			singleton = new Settings(context.getApplicationContext());
		}
		return singleton;
	}
	
	public DictationHubDAO getDictationHubDAO(){
		return dictationhubdao;
	}
	
	public MobileServerDAO getMobileServerDAO(){
		return mobileserverdao;
	}
	
	public SpeechDriveDAO getSpeechDriveDAO(){
		return speechdrivedao;
	}
	
	public EnterpriseMobileServiceDAO getEnterpriseMobileServiceDAO(){
		return enterprisemobilservicedao;
	}
	
	public CustomAttributesDAO getCustomAttributesDAO(){
		return customattributesdao;
	}
	
	public WorkflowDAO getWorkflowDAO(){
		return workflowdao;
	}
		
	public CategoryDAO getCategoryDAO(){
		return categorydao;
	}
	
	public AutorDAO getAutorDAO(){
		return autordao;
	}

	public WorktypeDAO getWorktypeDAO(){
		return worktypedao;
	}
	
	public DeliveryDAO getDeliveryDAO(){
		return deliverydao;
	}
	
	public GlobalSettingsDAO getGlobalSettingsDAO(){
		return globalsettingsdao;
	}
	
	/**
	 * Asks the Wi-Fi service for the SSID of the current connection on each call; nothing is
	 * cached.
	 */
	public String getWIFIName(Context context){
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
	}
	
	/**
	 * Ads show only when none of these apply: a speech-pad device, a valid speech drive or
	 * enterprise account, any stored mobile server, or a stored dictation hub. For example, a
	 * plain phone with no accounts, an empty server list and no hub returns true, and adding one
	 * mobile server makes it false.
	 */
	public boolean showAds(){
	
		if(GlobalSettings.speechPadDevice())
		{
			return false;
		}
		
		if(SpeechDrive.hasValidAccount(getSpeechDriveDAO().getSpeechDrive()) || SpeechDrive.hasValidAccount(getEnterpriseMobileServiceDAO().getEnterpriseMobileService()))
		{
			return false;
		}
		
		if(getMobileServerDAO().getMobileServers().size() != 0)
		{
			return false;
		}
		return getDictationHubDAO().getDictationHub() == null;
	}
}
