/*
 * Edits one MobileServer passed in through the launching intent, showing its name, username,
 * password and URL on a preference screen and returning it as the activity result. Preference
 * edits reach updatePrefSummary through onSharedPreferenceChanged, which copies changed values
 * into ms and marks the screen changed; initPref then redraws the summaries from ms. A lock bit
 * chosen by the server's name disables the fields. The back key asks whether to save when
 * something changed, and a save succeeds only when the stored URL matches the web URL pattern.
 */
package com.lansalix.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lansalix.R;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.MobileServer;
import com.lansalix.data.Settings;

public class MobileServerEditActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Working copy of the server being edited; every accepted field change is written into it, and
	 * a save sends it back as the result extra.
	 */
	MobileServer ms;
	
	/**
	 * Set once any field value differs from ms and never cleared, so the save prompt on back
	 * appears for the rest of the activity's life.
	 */
	boolean changed = false;
	/**
	 * True when this server's lock bit is set; it is read once in onCreate, so renaming the server
	 * does not re-evaluate it.
	 */
	boolean lockflag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Get the information to display from the extras
		ms = (MobileServer)this.getIntent().getExtras().get("com.lansalix.beans.MobileServer");
		
		addPreferencesFromResource(R.xml.mobileserver_details);
		
        getListView().setDivider(getResources().getDrawable(R.drawable.settings_divider));
    
        //Set the read-only flag from the locked settings bits of this server
       String servername = ms.getName();
       // Only the names MobileServer1 to MobileServer5 have lock bits, at positions 25 to 29 of
       // the first lock word; any other name leaves lockflag false and the fields editable.
       if (servername.equals("MobileServer1"))
           lockflag = ReadLockFlag(25);
       else
       if (servername.equals("MobileServer2"))
           lockflag = ReadLockFlag(26);
       else
       if (servername.equals("MobileServer3"))
           lockflag = ReadLockFlag(27);
       else
       if (servername.equals("MobileServer4"))
           lockflag = ReadLockFlag(28);
       else
       if (servername.equals("MobileServer5"))
           lockflag = ReadLockFlag(29);
	}
	
    @Override
    protected void onResume() {
        super.onResume();

        //Initialize the summaries
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            initSummary(getPreferenceScreen().getPreference(i));
        }

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this); 
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregister the listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key){
    	// updatePrefSummary copies the new value into ms first; initSummary then redraws the same
    	// preference from ms, so the summary shows the value now held by the server.
    	if(updatePrefSummary(findPreference(key))){
    		changed = true;
    	}
    	initSummary(findPreference(key));
    }
    
    //Initialise Summary (a little text below a preference) to show the current setting
  	private void initSummary(Preference p){
  		// Categories are walked recursively so nested preferences are reached; anything else is
  		// handed to initPref.
  		if (p instanceof PreferenceCategory){
      		PreferenceCategory pCat = (PreferenceCategory) p;
      		for(int i = 0; i < pCat.getPreferenceCount(); i++){
      			initSummary(pCat.getPreference(i));
      		}
      	}else{
      		initPref(p);
      	}
  	}
  	
  	//Initialize the preferences from the mobile server data
  	private void initPref(Preference p){
  		if (p instanceof EditTextPreference) {
  			EditTextPreference editTextPref = (EditTextPreference) p;
  			// Each key is matched case-insensitively; the text is refilled from ms and, when the
  			// server is locked, the field is disabled.
  			if(editTextPref.getKey().equalsIgnoreCase("txt_servername")){
  				p.setTitle(ms.getName());
  				editTextPref.setText(ms.getName());
  				if( lockflag ) {
  					editTextPref.setEnabled(false);
  				}
        	}
  			if(editTextPref.getKey().equalsIgnoreCase("txt_username")){
  				if( !ms.getUsername().equals("")  || ms.getUsername() != null  )
  					p.setSummary(ms.getUsername());
  				editTextPref.setText(ms.getUsername());
  				if( lockflag ) {
  					editTextPref.setEnabled(false);
  				}
        	}
  			if(editTextPref.getKey().equalsIgnoreCase("txt_password")){
        		if( !ms.getPwd().equals("")  && ms.getPwd() != null ){
        			String pwdSummary="";
        			// One asterisk per character hides the password, so a five-character password
        			// shows as five asterisks; an empty password gives an empty summary.
        			for (char d:ms.getPwd().toCharArray()){
        				pwdSummary +="*";
        			}
        			p.setSummary(pwdSummary);
        		} else p.setSummary("");
        		editTextPref.setText(ms.getPwd());
        		if( lockflag ) {
        			editTextPref.setEnabled(false);
        		}
        	}
  			if(editTextPref.getKey().equalsIgnoreCase("txt_url")){
  				if( !ms.getUrl().equals("")  || ms.getUrl() != null  )
  					p.setSummary(ms.getUrl());
  				editTextPref.setText(ms.getUrl());
  				if( lockflag ) {
  					editTextPref.setEnabled(false);
  				}
        	}
  			this.onContentChanged();
  		}
  	}
  	
  	//Update the preference summary when the preference changed
  	private boolean updatePrefSummary(Preference p){
  		// Stays false unless the preference is one of the four keys and its text differs from ms;
  		// the result drives the changed flag.
  		boolean flag=false;
  		
  		if (p instanceof EditTextPreference) {
  			EditTextPreference editTextPref = (EditTextPreference) p;
  			if(editTextPref.getKey().equalsIgnoreCase("txt_servername")){	
  				if( !ms.getName().equals(editTextPref.getText()) ){
  					ms.setName(editTextPref.getText());
  					// The preference title follows the new name, matching how initPref shows it.
  					p.setTitle(editTextPref.getText());
  					flag=true;
  				}
        	}
        	if(editTextPref.getKey().equalsIgnoreCase("txt_password")){   
        		if( !ms.getPwd().equals(editTextPref.getText()) ){
        			ms.setPwd(editTextPref.getText());
        			flag=true;
        		}
        	}
        	if(editTextPref.getKey().equalsIgnoreCase("txt_username")){   
        		if( !ms.getUsername().equals(editTextPref.getText()) ){
        			ms.setUsername(editTextPref.getText());
        			flag=true;
        		}
        	} 
        	if(editTextPref.getKey().equalsIgnoreCase("txt_url")){
        		if( !ms.getUrl().equals(editTextPref.getText()) ){
        			ms.setUrl(editTextPref.getText());
        			flag=true;
        		}
        	}
  		}
  		return flag;
  	}
  	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {			
    	// Remove sits in group 0 and Send device ID in group 1, both with order 2.
    	menu.add(0,R.id.mobileserver_remove,2,R.string.remove);
    	menu.add(1,R.id.mobileserver_sendid,2,R.string.mobileserver_send_device_id);
    	
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)   //Take custom action when the menu is opened
    {
    	//Show "Remove" only when a password is set
		if (ms.getPwd().equals("")) {	//Password is empty
    		menu.findItem(R.id.mobileserver_remove).setVisible(false);
		} else { //Password is filled
    		menu.findItem(R.id.mobileserver_remove).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item){ 
		//Remove Clicked
        if (item.getItemId() == R.id.mobileserver_remove){
        	
        	new AlertDialog.Builder(this)
        		.setTitle(R.string.remove_entry)
        		.setMessage(R.string.remove_entry_question)
        			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) { 
	    					// Removal is signalled by RESULT_OK with no data intent, unlike a
	    					// save, which attaches the MobileServer extra.
	    					Intent intentResult = null;
	    					setResult(Activity.RESULT_OK, intentResult);
	        				finish();
	        				}})
	    			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {}})
	    			.show();
        	
		//Send Clicked
        }else if (item.getItemId() == R.id.mobileserver_sendid){
        	
			Intent intentSend = new Intent(Intent.ACTION_SEND);
			intentSend.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.mobileserver_send_device_id_subject));
			// The device ID from Settings is appended directly after the resource text, with no
			// separator added here.
			intentSend.putExtra(Intent.EXTRA_TEXT, getText(R.string.mobileserver_send_device_id_text) + Settings.getSettings(MobileServerEditActivity.this).DEVICEID);
			// The message/rfc822 type narrows the send targets to apps that accept email messages.
			intentSend.setType("message/rfc822");
			startActivity(intentSend);
			
		}
		// Every item is reported as handled, including items matching neither ID.
		return true;
    }
	
	public void save_mobileserver() {
		//Check if valid URL
        Pattern URL_PATTERN = Patterns.WEB_URL;
        // The URL is read from the default shared preferences, where the txt_url preference
        // persisted it, rather than from ms.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        String urlform = prefs.getString("txt_url", null);
        Matcher matcher = URL_PATTERN.matcher(urlform);
        boolean matchfound = matcher.matches();
        
        // An empty or non-matching URL only shows a toast; the activity stays open and no result
        // is set, so the user can correct it.
        if( urlform.equals("") || !matchfound ) {
	       Toast.makeText(this,getString(R.string.invalid_url),Toast.LENGTH_SHORT).show(); 
	    } else {
		    Intent intentResult = new Intent();
		    intentResult.putExtra("com.lansalix.beans.MobileServer", ms);
		    setResult(Activity.RESULT_OK,intentResult);
			finish();
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only when there are unsaved changes. Save goes through
		// save_mobileserver and its URL check, Exit finishes without setting a result, and Cancel
		// just closes the dialog. Returning true consumes the key, so the activity stays open
		// while the dialog is shown.
		if(keyCode == KeyEvent.KEYCODE_BACK && changed){
			new AlertDialog.Builder(this)
				.setTitle(R.string.mobileserver_back_title)
				.setMessage(R.string.mobileserver_save_message)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						save_mobileserver();
				}})
				.setNeutralButton(R.string.exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
				}})
				.setNegativeButton(R.string.cancel, null)
				.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    private int getLockedSettings(Context context) {
       Settings settings = Settings.getSettings(this);
       // The DAO call's return value is not kept; the lock word is read afterwards through the
       // static GlobalSettings getter.
       settings.getGlobalSettingsDAO().getGlobalSettings();
       int lockstat = GlobalSettings.getLockedSettings();
       return lockstat;
    }
	    	    
	private int getLockedSettings2(Context context) {
	       Settings settings = Settings.getSettings(this);
	       settings.getGlobalSettingsDAO().getGlobalSettings();
	       int lockstat = GlobalSettings.getLockedSettings2();
	       return lockstat;
	}
	    	    
	/**
	 * Bit positions 0 to 30 are tested in the first lock word, and positions 31 to 62 in the
	 * second with the position reduced by 31; positions above 62 read as unlocked. For example,
	 * position 27 tests mask 1<<27 of the first word, and position 40 tests 1<<9 of the second.
	 */
	boolean ReadLockFlag(int bitposition) {
	       final int MAXBITPOSITION=62;
      
	       if  (bitposition>MAXBITPOSITION) {
	           return false;
	       }
	       if  (bitposition>=31) {
	           int lockint = getLockedSettings2(this);
	           int mask = 1 << (bitposition-31);
	           int result = mask & lockint;
	           if (result>0) {
	               return true;
	           } else {
	               return false;
	           }
	       }else {
	           int lockint = getLockedSettings(this);
	           int mask = 1 << (bitposition);
	           int result = mask & lockint;
	           if (result>0) {
	               return true;
	           } else {
	               return false;
	           }
	       }
	}	    
}
