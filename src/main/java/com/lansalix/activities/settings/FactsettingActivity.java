/*
 * Offers one-tap maintenance actions on the app's global settings and keyword tables. It can reset
 * to defaults, apply a minimal, maximal or one of two preferred presets, and empty or fill the
 * Autor, Worktype, Category and Delivery tables with sample rows. Each settings helper first
 * changes the static GlobalSettings state and then saves the instance loaded in onCreate through
 * the global-settings DAO, so an edit made to that instance before a helper runs is saved along
 * with it. Table access waits on db_freigabe() before opening the shared database helper and
 * clears db_busy after closing.
 */
package com.lansalix.activities.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lansalix.R;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DataBaseException;

public class FactsettingActivity extends Activity{
	
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	
	private TextView myText1;
	private TextView myText2;
	private TextView myText3;
	private TextView myText4;
	
	/**
	 * Loaded once in onCreate; every helper below passes this same instance to saveGlobalSettings.
	 */
	GlobalSettings globsettings;

	
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factsetting);
		globsettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
		
		myText1 =  (TextView) findViewById(R.id.fact_myText1);
		myText1.setText("Reset all settings ???");
		myText1.setVisibility(View.VISIBLE);
				
		myText2 =  (TextView) findViewById(R.id.fact_myText2);
		myText2.setText("Warning: action is irreversible !");
		myText2.setVisibility(View.VISIBLE);
		
		myText3 =  (TextView) findViewById(R.id.fact_myText3);
		// Shows the device's brand, manufacturer, model and serial number as reported by
		// android.os.Build.
		myText3.setText("Brand: "+Build.BRAND +",  Manufacturer: "+Build.MANUFACTURER+",  Model: "+Build.MODEL+",  Ser#: "+Build.SERIAL);
				
		myText4 =  (TextView) findViewById(R.id.fact_myText4);
		// The device check only decides which of two labels is shown; nothing else on this screen
		// depends on it.
		if(PhilipsTabHost.JWD_Device()){
			myText4.setText("SpeechPad detected");
		}
		else{
			myText4.setText("Standard Android device");
		}
					
		
		button1 = (Button) findViewById(R.id.factsetbutton1);
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setAllSettingsToDefault(FactsettingActivity.this);
				// The test switch is set after the reset, so it ends true whatever value the
				// defaults give it; the activity then closes.
				setTestSwitch(FactsettingActivity.this,true);
				Toast.makeText(FactsettingActivity.this, "Reset finished", Toast.LENGTH_SHORT).show();
				FactsettingActivity.this.finish();								
			}
		});
		
		button2 = (Button) findViewById(R.id.factsetbutton2);
		button2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		
		button2.setVisibility(Button.INVISIBLE);
		
		button3 = (Button) findViewById(R.id.factsetcancelbutton);
		button3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FactsettingActivity.this.finish();									
			}
		});
		
		button4 = (Button) findViewById(R.id.min_settings);
		button4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
			Toast.makeText(FactsettingActivity.this, "minimal settings", Toast.LENGTH_SHORT).show();
			setAllSettingsTo_MIN_VALUES(FactsettingActivity.this);
								
			}
		});
		
		button5 = (Button) findViewById(R.id.mypreferredsettings);
		button5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
			Toast.makeText(FactsettingActivity.this, "my Preferred Settings", Toast.LENGTH_SHORT).show();
			// Changed on the loaded instance, not through a static setter; the saves inside
			// setMyPreferredSettings1 and setHashDataList both pass this instance, so the change
			// is written with them.
			globsettings.setGoogleAnalyticsEnabled(false);
			setMyPreferredSettings1(FactsettingActivity.this);
			// Removes every row from the four keyword tables, so this preset leaves no keyword
			// entries; the hash data list is then set to an empty string and saved.
			deleteKeyword("Autor");
			deleteKeyword("Worktype");
			deleteKeyword("Category");
			deleteKeyword("Delivery");
			setHashDataList(FactsettingActivity.this,"");			
			}
		});
		
		button6 = (Button) findViewById(R.id.mypreferredsettings2);
		button6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
			Toast.makeText(FactsettingActivity.this, "my Preferred Settings2", Toast.LENGTH_SHORT).show();
			// Written by the save inside setMyPreferredSettings2, which passes this same instance.
			globsettings.setGoogleAnalyticsEnabled(false);
			setMyPreferredSettings2(FactsettingActivity.this);
			
			// Rows are appended without clearing the tables first, so pressing this button twice
			// inserts each entry twice unless the tables reject duplicates; true stores the entry
			// as checked (Dr.Muster, LETTER, Kategorie1, Delivery1).
			saveTestdata("Autor", "Dr.Alzheimer", false);
			saveTestdata("Autor", "Dr.Muster", true);
			saveTestdata("Autor", "Dr.Barnard", false);
			saveTestdata("Autor", "Dr.4", false);
			saveTestdata("Autor", "Dr.5", false);	
			saveTestdata("Autor", "Dr.6", false);
			saveTestdata("Autor", "Dr.7", false);
			saveTestdata("Autor", "Dr.8", false);
			saveTestdata("Autor", "Dr.9", false);
			saveTestdata("Autor", "Dr.10", false);
			saveTestdata("Autor", "Dr.11", false);
			saveTestdata("Autor", "Dr.12", false);
			saveTestdata("Autor", "Dr.13", false);
			saveTestdata("Autor", "Dr.14", false);
			saveTestdata("Autor", "Dr.15", false);
			saveTestdata("Autor", "Dr.16", false);
			saveTestdata("Autor", "Dr.17", false);
			saveTestdata("Autor", "Dr.18", false);
			saveTestdata("Autor", "Dr.19", false);
			saveTestdata("Autor", "Dr.20 LAST", false);
			
			saveTestdata("Worktype", "FAX", false);
			saveTestdata("Worktype", "LETTER", true);
			
			saveTestdata("Category", "Kategorie1", true);
			saveTestdata("Category", "Kategorie2", false);
			
			saveTestdata("Delivery", "Delivery1", true);
			saveTestdata("Delivery", "Delivery7", false);
			saveTestdata("Delivery", "Delivery20", false);
			
			// Raised only after all inserts have run; the helper skips its save when the flag
			// already holds true.
			setNewDatalistAvailable(FactsettingActivity.this,true);					
			
			}
		});
		
		button7 = (Button) findViewById(R.id.max_settings);
		button7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
			Toast.makeText(FactsettingActivity.this, "MAXIMAL SETTINGS", Toast.LENGTH_SHORT).show();
			setAllSettingsTo_MAX_VALUES(FactsettingActivity.this);
								
			}
		});
		
		
		
	}
	
	/**
	 * Stores the hash string in the static settings and saves unconditionally, even when the value
	 * is unchanged.
	 */
	private void setHashDataList(Context con, String hash){
		GlobalSettings.setHashDataList(hash);//static
		Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);	
	}
	
	private void setNewDatalistAvailable(Context con, boolean newDatalistAvailable){
		
		
		// Saves only when the requested value differs from the current static one, so repeating a
		// call with the same value causes no database write.
		if(newDatalistAvailable != GlobalSettings.getNewDatalistAvailable()){
			GlobalSettings.setNewDatalistAvailable(newDatalistAvailable);//static
			Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
		
	}
	
	private void setLockedSettings(Context con, int lockedSettings){
		
		// Same change-only save as setNewDatalistAvailable, applied to the locked-settings value.
		if(lockedSettings != GlobalSettings.getLockedSettings()){
			GlobalSettings.setLockedSettings(lockedSettings);//static
			Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}
	}
	
	private void setLockedSettings2(Context con, int lockedSettings2){

		if(lockedSettings2 != GlobalSettings.getLockedSettings2()){
			GlobalSettings.setLockedSettings2(lockedSettings2);//static
			Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
		}	
	}
	
	private void setAllSettingsToDefault(Context con){
		
		// Applies the static defaults, then saves the shared instance; button1 then calls
		// setTestSwitch, which saves a second time.
		GlobalSettings.setAllSettingsToDefault();//static
		Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);		
	}
	
	private void setMyPreferredSettings1(Context con){
		
		GlobalSettings.setMyPreferredSettings1();
		Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);			
	}
	
	private void setMyPreferredSettings2(Context con){
		
		GlobalSettings.setMyPreferredSettings2();
		Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);			
	}	
	
	
	private void setAllSettingsTo_MIN_VALUES(Context con){
		
		// The minimal and maximal presets use the same apply-then-save pattern and leave the
		// keyword tables untouched.
		GlobalSettings.setAllSettingsTo_MIN_VALUES();
		Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);			
	}	
	
	private void setAllSettingsTo_MAX_VALUES(Context con){
		
		GlobalSettings.setAllSettingsTo_MAX_VALUES();
		Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
	}
	
	private boolean getSpeechpadSimulation(Context con){
		
		return GlobalSettings.getSpeechpadSimulation();			
	}
		
	
	private void setTestSwitch(Context con, boolean sw){
		GlobalSettings.setTestSwitch(sw);//static
		Settings.getSettings(con).getGlobalSettingsDAO().saveGlobalSettings(globsettings);
	}
	
	// empties the given keyword table
	private void deleteKeyword(String input) {
		
		// The argument is used directly as the table name; delete with a null where-clause and
		// null arguments removes every row.
		PhilipsDictationRecorderDB helper;
		SQLiteDatabase db = null;
		
		 // Spins on the calling thread, with no pause between checks, until db_freigabe() reports
		 // the database as free.
		 while (!PhilipsDictationRecorderDB.db_freigabe()){}
		try {
			helper = PhilipsDictationRecorderDB.getInstance();
			try {
				db = helper.getWritableDatabase();
				db.delete(input, null, null);
			} catch (SQLException e) {
				// Turns the SQL failure into DataBaseException carrying the save-error string; the
				// click handlers here do not catch it.
				throw new DataBaseException(R.string.error_save);
			}
		} finally {
			// db_busy is cleared only when a database was actually opened; if getWritableDatabase
			// throws, the flag keeps its value.
			if (db != null) {
				db.close();
				PhilipsDictationRecorderDB.db_busy = false;
			}
		}
	}

	// inserts one keyword entry into the given table
	private void saveTestdata(String tablekey,String saveText, boolean checked) {
		
		PhilipsDictationRecorderDB helper;
		SQLiteDatabase db = null;
		 while (!PhilipsDictationRecorderDB.db_freigabe()){}
		try {
			helper = PhilipsDictationRecorderDB.getInstance();
			try {
				db = helper.getWritableDatabase();
				// Each row holds the display text in name and the checked state as 1 or 0.
				ContentValues cv = new ContentValues();
				cv.put("name", saveText);
				cv.put("checked", (checked ? 1 : 0));
				// SQLiteDatabase.insert reports a failed insert by returning -1 rather than
				// throwing, so the catch mainly covers opening the database.
				db.insert(tablekey, null, cv);
			} catch (SQLException e) {
				
				throw new DataBaseException(R.string.error_save);		
			}
		} finally {
			if (db != null) db.close();
			// Unlike deleteKeyword, db_busy is cleared here even when opening the database failed.
			PhilipsDictationRecorderDB.db_busy = false;
		}
	}
	
	@Override
	protected void onPause() {
	super.onPause();	
	
		
	// Raised on every pause, whether or not an action ran, so SettingsActivity.refreshSettingsmenu
	// is true whenever this screen is left or covered.
	SettingsActivity.refreshSettingsmenu = true; 
	}
	
				
}
