/*
 * Shows the About screen and hides two touch gestures on it. Five quick taps on the recorder label
 * open a factory-reset dialog; confirming it resets and saves the global settings, clears the data
 * list, rewrites the settings XML file, empties the keyword tables and seeds the device model as
 * author. Confirming also arms a short window in which five quick taps on the logo open a dialog
 * that sets the static test switch in SettingsActivity. Both gestures use timestamp lists pruned
 * on each touch, and the shared globsettings object is saved through the settings DAO after each
 * change.
 */
package com.lansalix.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lansalix.R;
import com.lansalix.activities.MandatoryDatalistActivity;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.xmltools.SettingsXMLFile;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DataBaseException;
import com.lansalix.googleAnalyticsAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class AboutActivity extends Activity {
	
/**
 * Loaded once in onCreate; every setter below changes this same object and then saves the whole
 * object, so the changes add up during one reset.
 */
GlobalSettings globsettings;

// to switch Test mode on after pressing reset 5 times very fast and then pressing 5 times philipslogo
boolean voraussetzung_fuer_testmode = false;
/**
 * Time when the reset was last confirmed; logo taps count only within 2000 ms of it, while
 * voraussetzung_fuer_testmode is true.
 */
Long time_at_reset=CurrentTime_msec();

/**
 * Touch-down times on the recorder label, oldest first; five entries that fit in 2000 ms trigger
 * the reset dialog.
 */
ArrayList<Long> DictationrecorderClickTimes;
/**
 * Touch-down times on the logo, oldest first, with a 1000 ms window instead of 2000 ms.
 */
ArrayList<Long> TestmodeClickTimes;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.about);
		
	    // Set current year into copyright text
		TextView tv = (TextView) findViewById(R.id.copyrighttext);
		Calendar cal = Calendar.getInstance();
		tv.setText(getString(R.string.kCopyRightText, cal.get(Calendar.YEAR)));
		
		//globsettings
		globsettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
		
		// Testmode should not be enabled right from the beginning
		voraussetzung_fuer_testmode = false;
		// Resetting both here means a test-mode window can only be opened by a reset confirmed in
		// this instance of the screen.
		time_at_reset = CurrentTime_msec();
		
		// Array to count and check the clicktimes
		TestmodeClickTimes = new ArrayList<Long>(5);
		
		//start google analytics entry
		if(Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings().getGoogleAnalyticsEnabled()) {
			//get tracker
			Tracker mGaTracker = ((googleAnalyticsAPI)getApplication()).getTracker(googleAnalyticsAPI.TrackerName.APP_TRACKER);
			mGaTracker.setScreenName("About View");
			// A screen-view hit is sent only when analytics is enabled in the stored global
			// settings.
			mGaTracker.send(new HitBuilders.AppViewBuilder().build());
		}
		//end google analytics entry
		
		//make the word bold
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Bold.ttf");
		TextView tv_recorder = (TextView) findViewById(R.id.dictrecorder);
		tv_recorder.setTypeface(font);
		
		// Array to count and check the clicktimes for reset accordingly
		DictationrecorderClickTimes = new ArrayList<Long>(5);

		
    	tv_recorder.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getActionMasked();
					switch (action) {
								case MotionEvent.ACTION_DOWN:
									
									// remove all the entries in the array which are older than x seconds
									Long now;
									now = System.currentTimeMillis();
										
									// Each pass compares the head of the list, not element i, with
									// now and drops it if it is more than 2000 ms old; the list is
									// in time order, so old taps leave from the front.
									for (int i = 0; i < DictationrecorderClickTimes.size(); i++) {
										Long elapsedTime = now - DictationrecorderClickTimes.get(0);
										if (elapsedTime > 2000) {
											DictationrecorderClickTimes.remove(0);
										}
									}
									
									DictationrecorderClickTimes.add(System.currentTimeMillis());
									// On the fifth tap the span from the first to the fifth is
									// measured and the list is cleared either way. Example: taps
									// at 0, 300, 700, 1200 and 1800 ms give 1800 ≤ 2000, so the
									// dialog opens; a span of 2500 ms only starts a new count.
									if (DictationrecorderClickTimes.size() == 5)
									{
										Long elapsedtimeoftwoevents = DictationrecorderClickTimes.get(4) - DictationrecorderClickTimes.get(0);
										
										DictationrecorderClickTimes.clear();
										
										if (elapsedtimeoftwoevents  <= 2000) {
											// factory reset dialog
								    		AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
								    		builder.setTitle(R.string.const_resettofactorysettings);
								    		
								    		// These two lines run when the dialog is built, before
								    		// OK or Cancel is chosen, so they take effect even if
								    		// the reset is cancelled.
								    		SettingsActivity.refreshSettingsmenu = true;
								    		setNewDatalistAvailable(AboutActivity.this,true);
								    		
								    		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The settings are changed and saved before the XML
													// file is written, so the file is built after the
													// reset values have been saved.
													setGoogleAnalyticsEnabled(AboutActivity.this,true);
													setAllSettingsToDefault(AboutActivity.this);
													setDataListCheckMarks(AboutActivity.this,"");
													
													MandatoryDatalistActivity.clearDatalist();
													MandatoryDatalistActivity.patlistExists = false;
													
													SettingsXMLFile xmlFile = new SettingsXMLFile();
													try {
														// A failure while writing the XML file is printed
														// and ignored, so the keyword tables are still
														// cleared and the toast still shows.
														xmlFile.createSettingsXMLFile(AboutActivity.this);
													} catch (Exception e) {
														e.printStackTrace();
													}
													
													// delete keyword values
													deleteKeyword("Autor");
													// Each call empties one whole keyword table; the
													// author is then re-seeded with the device model,
													// checked.
													deleteKeyword("Worktype");
													deleteKeyword("Category");
													deleteKeyword("Delivery");
													
													// add the device model as author
													saveTestdata("Autor", android.os.Build.MODEL, true);
													
													Toast.makeText(AboutActivity.this, "Reset finished", Toast.LENGTH_SHORT).show();
													// Arms the logo gesture, which is accepted only
													// within 2000 ms of the time stamped next.
													voraussetzung_fuer_testmode = true;													
													
													// take time for check with other button
													time_at_reset = CurrentTime_msec();
												}
											});
								    		
								    		builder.setNegativeButton(R.string.cancel, null);
								   
								    		AlertDialog alert = builder.create();
								    		alert.show();
								    		// Set after show(), so only the buttons or the back
								    		// key close the dialog.
								    		alert.setCanceledOnTouchOutside(false);
										}	
									}

									// Consuming ACTION_DOWN makes the view keep receiving the rest
									// of the gesture.
									return true;
								    
								case MotionEvent.ACTION_UP:
									return false;
					
								default:
									return false;
					}
				} // on ontouch
		});
		
		// Allow for 5x quick presses on the Philips logo to enable the hidden
		// Test mode switch in Settings
    	ImageView philipslogo = (ImageView) findViewById(R.id.philipslogo);
    	philipslogo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getActionMasked();
					switch (action) {
								case MotionEvent.ACTION_DOWN:
									
									// Taps outside the armed window skip all counting and return
									// false at the end of this case.
									Long now_button = CurrentTime_msec();
									// only shortly after a factory reset
									if (voraussetzung_fuer_testmode && ((now_button - time_at_reset) <= 2000))
									{
	
										// remove all the entries in the array which are older than x seconds
										Long now;
										now = CurrentTime_msec();
										
										// Same head-first pruning as for the recorder label, with
										// a 1000 ms limit.
										for (int i = 0; i < TestmodeClickTimes.size(); i++) {
											Long elapsedTime = now - TestmodeClickTimes.get(0);
											if (elapsedTime > 1000) {
												TestmodeClickTimes.remove(0);
											}
										}
										
										TestmodeClickTimes.add(CurrentTime_msec());
										if (TestmodeClickTimes.size() == 5)
										{
											Long elapsedtimeoftwoevents_testmode = TestmodeClickTimes.get(4) - TestmodeClickTimes.get(0);
											
											TestmodeClickTimes.clear();
											
											// Five logo taps must fit in 1000 ms; the list was
											// already cleared, so a slower series starts again
											// from zero.
											if (elapsedtimeoftwoevents_testmode  <= 1000) {
												// test mode dialog
									    		AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
									    		builder.setTitle("Test mode ?");
									    		
									    		// Only for Developer
									    		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Sets a static flag that SettingsActivity reads;
														// disarming afterwards means a new reset is needed
														// before the dialog can open again.
														SettingsActivity.tempTestSwitch = true;
														Toast.makeText(AboutActivity.this, "only for developer", Toast.LENGTH_SHORT).show();
														voraussetzung_fuer_testmode = false;
													}
												});
									    		
									    		builder.setNegativeButton(R.string.cancel, null);
									   
									    		AlertDialog alert = builder.create();
									    		alert.show();
									    		alert.setCanceledOnTouchOutside(false);
											}	
										}
									
										return true;
									}
									return false;
								    
								case MotionEvent.ACTION_UP:
									return false;
					
								default:
									return false;
					}
				} // on ontouch
		});
    	
    	// Get Version name
		String version = Settings.getSettings (this).VERSION;
		
		//manual entry
		TextView version_number_textview = (TextView)findViewById(R.id.version_number);
		// Shows the VERSION field of the settings singleton.
		version_number_textview.setText(version);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    
	    // Report the activity start to Analytics
	    GoogleAnalytics.getInstance(AboutActivity.this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	    // Leaving the screen disarms the test-mode gesture, so a reset from an earlier visit
	    // cannot enable it.
	    super.onStop();
	    
	    // Stop the analytics tracking
	    GoogleAnalytics.getInstance(AboutActivity.this).reportActivityStop(this);
	    
	    // disable voraussetzung for test mode
	    voraussetzung_fuer_testmode = false;
	}
	
	/**
	 * Opens the address with whichever app handles ACTION_VIEW for it.
	 */
	private void openURL(String url) {
		Uri uri = Uri.parse(url); 
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	public void goToURL_TermsAndConditions(View v) {
		openURL("http://www.vendor.example/pvr-terms");
	}
	public void goToURL_PrivayPolicy(View v) {
		openURL("http://www.vendor.example/pvr-privacy");
	}
	
	/**
	 * Resets the shared settings object in memory and then saves all of it.
	 */
	private void setAllSettingsToDefault(Context con)
	{
		globsettings.setAllSettingsToDefault();
		
		// Save globsettings
		Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
	}
	
	/**
	 * Replaces the data-list check marks; the reset passes an empty string.
	 */
	private void setDataListCheckMarks(Context con, String active)
	{
		globsettings.setDataListCheckMarks(active);
		
		// Save globsettings
		Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
	}
	
	/**
	 * Public, but it changes and saves the same shared globsettings object as the private setters.
	 */
	public void setGoogleAnalyticsEnabled(Context con, Boolean value) {
		globsettings.setGoogleAnalyticsEnabled(value);
		
		// Save globsettings
		Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
	}
	
	/**
	 * @return long Currentclock tick in milliseconds
	 */
	long CurrentTime_msec()
	{
		return System.currentTimeMillis();
	}
	
	/**
	 * Saves the flag in the global settings if it changed.
	 */
	private void setNewDatalistAvailable(Context con, boolean dlistavailable)
	{
		// Saves only when the flag really changes, so a repeat call with the same value does no
		// database write.
		if (dlistavailable != globsettings.getNewDatalistAvailable())
		{
			globsettings.setNewDatalistAvailable(dlistavailable);
			
			// Save globsettings
			Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}
	
	/**
	 * Removes list.csv from the app cache directory, if it exists.
	 */
	void deleteDatalistFileInCache()
	{
		File cacheDir = this.getCacheDir();
		
		File newdatalist;
		
		newdatalist = new File(cacheDir, "list.csv");
		
		if (newdatalist.exists())
		{
			newdatalist.delete();
		}
	}
	
	/**
	 * Removes datalist.csv from the app's external "settings" files directory, if it exists.
	 */
	void deleteDatalistFileInFolder()
	{
		File cacheDir = getApplicationContext().getExternalFilesDir("settings");
		
		File newdatalist;
		
		newdatalist = new File(cacheDir, "datalist.csv");
		
		if (newdatalist.exists())
		{
			newdatalist.delete();
		}
	}
	
	private void deleteKeyword(String table_name)
	{
		PhilipsDictationRecorderDB myDB = null;
		SQLiteDatabase db = null;
		
		try
		{
			// Spins until db_freigabe() returns true before opening the database; db_busy is
			// cleared again in the finally block.
			while(!PhilipsDictationRecorderDB.db_freigabe()){}
			
			myDB = PhilipsDictationRecorderDB.getInstance();
			db = myDB.getWritableDatabase();

			// A null where-clause makes delete remove every row of the named table.
			db.delete(table_name, null, null);
		}
		catch(SQLException ex)
		{
			// SQL failures are rethrown as DataBaseException carrying the save-error string.
			throw new DataBaseException(R.string.error_save);
		}
		finally
		{
			if (db != null)
			{
				db.close();
				// The busy flag is cleared here only when a database was opened.
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}			
	}
	
	private void saveTestdata(String table_name, String Name, boolean Check)
	{
		PhilipsDictationRecorderDB myDB = null;
		SQLiteDatabase db = null;
		
		try
		{
			while(!PhilipsDictationRecorderDB.db_freigabe()){}
			
			myDB = PhilipsDictationRecorderDB.getInstance();
			db = myDB.getWritableDatabase();

			ContentValues entry = new ContentValues();
			
			entry.put("name", Name);
			// The checked flag is stored as the integer 1 or 0.
			entry.put("checked", Check ? 1 : 0);
			
			db.insert(table_name, null, entry);
		
		}
		catch(SQLException ex)
		{
			throw new DataBaseException(R.string.error_save);
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
			// Unlike in deleteKeyword, the busy flag is cleared even when no database was opened.
			PhilipsDictationRecorderDB.db_busy = false;
		}			
	}
}
