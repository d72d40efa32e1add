package com.lansalix;

import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.xmltools.DBtoXML;
import com.lansalix.daos.GlobalSettingsDAO;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.data.Settings;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * Google Analytics
 */
public class googleAnalyticsAPI extends SpeechApp {
    public enum  TrackerName { // Enum used to identify the tracker that needs to be used for tracking.
        APP_TRACKER, // Tracker used only in App.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER // Tracker used by all ecommerce transactions from a company.
    }

    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private final static String PROPERTY_SpeechAir = "UA-00000000-1";					//tracking JWD
    private final static String PROPERTY_ID_Development = "UA-00000000-2" ;				//tracking development
    private final static String PROPERTY_ID_Customer  = "UA-00000000-1";				//tracking Customer
    public static int GENERAL_TRACKER = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        // The database is initialised before any settings are read.
        PhilipsDictationRecorderDB.init(getApplicationContext());

        GlobalSettingsDAO globalSettingsDAO = Settings.getSettings(getApplicationContext()).getGlobalSettingsDAO();
        GlobalSettings globalSettings = globalSettingsDAO.getGlobalSettings();
        boolean saveSettings = false;

        //adding time zone in settings if its first time when app installed
        String fileNameTimeZoneID = globalSettings.getFileNameTimeZone();

        // Only an unset or empty time zone is filled in with the device default, so a value
        // already stored is kept.
        if ((fileNameTimeZoneID == null) || (fileNameTimeZoneID.isEmpty())) {
            globalSettings.setFileNameTimeZone(java.util.TimeZone.getDefault().getID());
            saveSettings = true;
        }

        //adding purge default setting for existing user
        if (!globalSettings.isPurgeAutoSetToNever()) {
            // Interval 2 on other devices, or 4 on JWD_Device() devices, is switched to 5 and
            // flagged never. The flag stops this from running again.
            if (((GlobalSettings.getPurgeDictInterval()==2) && (!PhilipsTabHost.JWD_Device()==true))||((GlobalSettings.getPurgeDictInterval()==4) && (PhilipsTabHost.JWD_Device()==true))) {
                DBtoXML xml = new DBtoXML();
                boolean isLock = xml.ReadLockFlag(13);
                // If ReadLockFlag(13) reports a lock, the interval is kept, and because the flag
                // stays unset the check repeats on every start.
                if(!isLock) {
                    //disable AutoPurge unless the purge setting is locked
                    globalSettings.setPurgeAutoSetToNever(true);
                    GlobalSettings.setPurgeDictInterval(5);
                    saveSettings = true;
                }

            }
        }

        // A single save covers both the time zone and the purge changes.
        if (saveSettings){
            //save setting in DB
            globalSettingsDAO.saveGlobalSettings(globalSettings);
        }

        String tz = java.util.TimeZone.getDefault().getID();
    }

    /**
     * synchronized guards the shared mTrackers map when called from several threads.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        String install_from = getPackageManager().getInstallerPackageName(getPackageName());

        String PROPERTY_ID = null;
        // With no installer recorded, JWD_Device() devices use the customer id and all others the
        // development id. Any installer means the customer id.
        if(install_from == null) {
            if(PhilipsTabHost.JWD_Device()) {
                PROPERTY_ID = PROPERTY_ID_Customer;
            }
            else {
                PROPERTY_ID = PROPERTY_ID_Development;
            }
        }
        else {
            PROPERTY_ID = PROPERTY_ID_Customer;
        }

        // Trackers are built once per name and cached. PROPERTY_ID only matters when APP_TRACKER
        // is first created.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t=null;
            if(trackerId == TrackerName.APP_TRACKER){
                t = analytics.newTracker(PROPERTY_ID);
            }
            else if (trackerId == TrackerName.GLOBAL_TRACKER)
                t =analytics.newTracker(R.xml.global_tracker);
            else
                t =analytics.newTracker(R.xml.ecommerce_tracker);



            mTrackers.put(trackerId, t);

        }

        // opt out of tracking when analytics is disabled in the settings
        GoogleAnalytics.getInstance(getApplicationContext())
                .setAppOptOut(!Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings()
                .getGoogleAnalyticsEnabled());

        // Opt-out is reapplied on every call, so a changed analytics setting takes effect the next
        // time a tracker is fetched.
        return mTrackers.get(trackerId);
    }
}
