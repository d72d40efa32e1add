/*
 * Edits the settings of one network share server (domain, username, password, share path and
 * subfolder naming type) plus a global switch for creating metadata. Domain and username are kept
 * as one string, domain;username, in domain_plus_userstring, and the split and join helpers
 * convert between that form and the two fields. Field edits reach updatePrefSummary through the
 * shared-preference listener, which writes them into netwshare and marks the screen changed; the
 * back key then offers to save netwshare. Lock bit 23 disables the fields, and opening the screen
 * while a network send is running first asks whether to abort that transfer.
 */
package com.lansalix.activities.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.KeyEvent;

import com.lansalix.R;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.NetworkShareServer;
import com.lansalix.communication.NotifiedDictationSender;
import com.lansalix.communication.xmltools.XML_PullParser;
import com.lansalix.data.Settings;

public class NetworkShareEditActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Share being edited. Field changes are written into it but persisted only by the Save choice
	 * on back, except for the default subfolder type written in initPref.
	 */
	NetworkShareServer netwshare;
	/**
	 * Set by accepted text edits and by subfolder changes; the metadata switch saves on its own
	 * and does not set it.
	 */
	boolean changed = false;
	/**
	 * Lock bit 23 of the first lock word, read once in onCreate.
	 */
	boolean lockflag = false;
	ListPreference pref_listSubfoldertype = null;
	private CustomSwitchPreference UserMetadataSwitch;
	/**
	 * Reloaded on every resume; the metadata switch reads and saves through this instance.
	 */
	GlobalSettings globsettings;
	  
	/**
	 * Working copy of the combined domain;username string. It is refreshed from netwshare in
	 * onResume and written back with setNetworkShareUsername after each edit.
	 */
	String domain_plus_userstring;
	public final static char TRENNZEICHEN = ';';	// Separator between domain and username
	
	EditTextPreference pref_edittext;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on creation, so a later Save persists netwshare unless this flag is set again
		// while the screen is open.
		XML_PullParser.new_networkshare_xml=false;

		netwshare = new NetworkShareServer(this);
		setContentView(R.layout.networkshare);
		addPreferencesFromResource(R.xml.networkshare_details);
        
      // Bit 23 lies below 31, so it is tested in the first lock word with mask 1<<23.
      lockflag = ReadLockFlag(23);
      // The positive button is labelled No and closes this screen, leaving the transfer running.
      // The negative button is labelled Yes and aborts the transfer so editing can go on. The
      // dialog cannot be dismissed without choosing.
      if (NotifiedDictationSender.ifNetworkSendActive()){
    	  AlertDialog.Builder builder = new AlertDialog.Builder(NetworkShareEditActivity.this);
    	  builder.setTitle(getResources().getString(R.string.warning_sendbusyTile)).setMessage(getResources().getString(R.string.warning_sendbusybody))
    		.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton) {
		        	 NetworkShareEditActivity.this.finish();
		         }
    	  }).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
	    		  public void onClick(DialogInterface dialog, int whichButton) {
	    			     NotifiedDictationSender.breakNetworkTransfer();
		           }
	      }).setCancelable(false).show();
      }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloaded on each resume before initSummary, because the metadata switch and the
		// domain/username split must be current when the preferences are filled.
		globsettings = Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
		
		// Domain and username are stored together in one string, separated by TRENNZEICHEN
    	domain_plus_userstring = netwshare.getNetworkShareUsername();
		        
		//Initialize the summaries
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
		   // Filled before the listener is registered, so the setText calls in initPref are not
		   // reported as user edits.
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
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// updatePrefSummary stores the value into netwshare and domain_plus_userstring;
		// initSummary then redraws the preference from them.
		if(updatePrefSummary(findPreference(key)))
			changed = true;
		initSummary(findPreference(key));
	}

	//Initialise Summary (a little text below a preference) to show the current setting
	private void initSummary(Preference p){
		if (p instanceof PreferenceCategory){
			PreferenceCategory pCat = (PreferenceCategory) p;
			for(int i = 0; i < pCat.getPreferenceCount(); i++){
				initSummary(pCat.getPreference(i));	    		
			}
		}else{
			initPref(p);
		}
	}

	
    /**
     * True when the string contains TRENNZEICHEN anywhere; an empty string gives false.
     */
    boolean find_separator(String instring) {
    	StringBuilder strb = new StringBuilder(instring);
    	for (int i=0 ; i<instring.length(); i++) {
    		if (strb.charAt(i)==TRENNZEICHEN) {
    			return true;
    		}
    	}
    	return false;
    }

    
    /**
     * Returns the domain part, meaning the text before the first separator, trimmed. For example,
     * "CORP ;jdoe" blanks everything from index 4 on and trims to "CORP". With no separator, an
     * empty input or a separator at index 0, the result is "".
     */
    String split_leftstring(String instring) {
        StringBuilder strb = new StringBuilder(instring);
        char actchar=' ';
        int k=instring.length();
        int z=0;

  		while (z<k) {
  			actchar=strb.charAt(z);
  		    if (actchar==TRENNZEICHEN) {
  		    	break;
  		    }
  	        z++;
        }
  		
  		// After the scan, actchar is the separator only if the loop broke on it; otherwise it
  		// holds the last character read, or the initial blank for an empty string.
  		if (actchar!=TRENNZEICHEN) {
  			return  "";					// No separator found -> String does not contain domain name
  		}

  		if (z==0) {
  			return "";
  		}
  		
  		while (z<k) {
  			 strb.setCharAt(z, ' ');	// clear all following characters
  			 z++;
  		}
       
  		instring=strb.toString();
  		instring=instring.trim();
     	return instring;
    }

    
    /**
     * Returns the username part, meaning the text after the first separator, trimmed; later
     * separators stay in it, so "a;b;c" gives "b;c". Without a separator the input comes back
     * unchanged and untrimmed, and a separator as the last character gives "".
     */
    String split_rightstring(String instring) {
        StringBuilder strb = new StringBuilder(instring);
        char actchar=' ';
        int k=instring.length();
        int z=0;
        int n=0;
        
  		while (z<k) {
  			actchar=strb.charAt(z);
  		    if (actchar==TRENNZEICHEN) {
  		    	break;
  		    }
  	        z++;
        } 

  		if (actchar!=TRENNZEICHEN) {
  			return  instring;		// No separator found -> String is only the username
  		}
  		
  		z++;
  		if (z==k) {
  			return "";
  		}
  		
  		// For "CORP;jdoe" the separator is at index 4, so copying starts at 5 and moves "jdoe" to
  		// indexes 0 to 3; indexes 4 to 8 are then blanked and trimmed away.
  		while (z<k) {				// Copy username to the beginning of the string 
  			strb.setCharAt(n++, strb.charAt(z));
  	        z++;
        }

  		while (n<k) {
  			 strb.setCharAt(n, ' ');	// clear all trailing characters
  			 n++;
  		}

  		
  		instring=strb.toString(); 
  		instring=instring.trim();
     	return instring;
    }

    
	private void initPref(Preference p){
		if (p instanceof EditTextPreference) {
         	EditTextPreference editTextPref = (EditTextPreference) p;
            
            // Every text field follows the lock flag, both for editing and for selection.
            editTextPref.setEnabled(!lockflag);
            editTextPref.setSelectable(!lockflag);
        	
			// Domain and username are stored together in domain_plus_userstring
			if(editTextPref.getKey().equalsIgnoreCase("txt_domain")){
	  			String domainname=split_leftstring(domain_plus_userstring);
	  			p.setSummary(domainname);
	  			editTextPref.setText(domainname);	                   	  			
	        }
	  			
  			if(editTextPref.getKey().equalsIgnoreCase("txt_username")){
  	  			String userstring=split_rightstring(domain_plus_userstring);
  				p.setSummary(userstring);
  				editTextPref.setText(userstring);
  				// The domain summary is refreshed here too, so a username entered with a separator
  				// also updates the displayed domain.
  				String domainstring = split_leftstring(domain_plus_userstring);  // Show domain also
  				Preference pref1 = this.findPreference("txt_domain");
  				pref1.setSummary(domainstring);        	
        	}
  			
        	if(editTextPref.getKey().equalsIgnoreCase("txt_password")){
        		String passwd=netwshare.getNetworkSharePassword();

        		if( !passwd.equals("")  && passwd != null ) {
        			String pwdSummary="";
        			// One asterisk per password character; an empty password leaves the summary
        			// blank.
        			for (char d:passwd.toCharArray()){
        				pwdSummary +="*";
        			}
        			p.setSummary(pwdSummary);
        		} else p.setSummary("");
        		editTextPref.setText(passwd);        		       		
        	}
        	if(editTextPref.getKey().equalsIgnoreCase("txt_path")){
        		String pathsharename = netwshare.getNetworkSharePath();
        		// A missing path is shown and edited as an empty string.
        		if( pathsharename== null ) pathsharename="";
        		p.setSummary(pathsharename);
        		editTextPref.setText(pathsharename);
        	}
        	
        	this.onContentChanged();
		} else	if(p instanceof CustomSwitchPreference) {
            // The switch is always looked up by the key createmetadata, whichever
            // CustomSwitchPreference was passed in.
            UserMetadataSwitch = (CustomSwitchPreference) this.findPreference("createmetadata");        
	        GlobalSettings globsettings = this.globsettings;
	        Boolean on = globsettings.getmetadataStatus();
	        UserMetadataSwitch.setChecked(on);
	   	        	        
	        // Each toggle is written to the global settings and saved at once, outside the save
	        // prompt; returning true lets the switch keep the new state.
	        UserMetadataSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener () {
            	public boolean onPreferenceChange(Preference preference, Object newValue) {
        	         Boolean on = (Boolean) newValue;
        	         GlobalSettings globsettings = NetworkShareEditActivity.this.globsettings;
        	         globsettings.setmetadataStatus(on);       	         
        		       Settings settings = Settings.getSettings(getApplicationContext());
        		       settings.getGlobalSettingsDAO().saveGlobalSettings(NetworkShareEditActivity.this.globsettings);
        		       
	                  return true;	             
              }
	        });
		} else if (p instanceof ListPreference) {
	    	  // Acts only when the screen contains txt_subfoldertype; the passed preference is
	    	  // then taken as that list.
	    	  if( findPreference("txt_subfoldertype") !=null) {	 // Listpreference       			
	          	this.pref_listSubfoldertype = (ListPreference) p;
		        if (this.pref_listSubfoldertype!=null) {
		        	
		        	   String typeofshare = netwshare.getNetworkShareSubFolder();
		        	   if (typeofshare==null)
		        		   return;
		        	   
					   // Only "Serialnumber" selects index 1; any other stored value, including
					   // "Author", selects index 0. A null value returns earlier, before the lock
					   // handling and onContentChanged.
					   if (typeofshare.equals("Serialnumber"))
		        	       pref_listSubfoldertype.setValueIndex(1);
		        	   else
		        		   pref_listSubfoldertype.setValueIndex(0);   
		        	   
	       	           pref_listSubfoldertype.setSummary(pref_listSubfoldertype.getEntry());
		        	   
	        	       // When locked, the list is frozen and the method returns before the change
	        	       // listener is attached, so the value cannot be changed.
	        	       if( lockflag ) {
	        	    	   pref_listSubfoldertype.setEnabled(false);
	        	    	   pref_listSubfoldertype.setSelectable(false);
	        	    	   p.setSummary(pref_listSubfoldertype.getEntry());
	        	    	   return;
	        	       }
	        	       else {
			        	  // With no value stored, index 0 is selected and "Author" is persisted to
			        	  // the share immediately, independent of the back-key save.
			        	  if (pref_listSubfoldertype.getValue()==null) {
			        		  pref_listSubfoldertype.setValueIndex(0);
		        		      netwshare.setNetworkShareSubFolder("Author");
		        		      netwshare.saveNetworkShareProperties();
		        		      p.setSummary(pref_listSubfoldertype.getEntry());	// Save setting with default value		        		      
			        	  }
	        	    	  	pref_listSubfoldertype.setSelectable(true);
	        	    	  	
			        	  // A subfolder change goes straight into netwshare and sets changed;
			        	  // returning true lets the list persist the new value.
			        	  p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			        		  public boolean onPreferenceChange(Preference preference, Object newValue) {
			                	   String value = (String) newValue;
			                	   netwshare.setNetworkShareSubFolder(value);
			                	   changed=true;
			                	   return true;		             
			                  }
			        	  });
		        	   	}	// of else branch
		          } // of if
	    	  }
        		  this.onContentChanged();
	    }	// else if
	} // InitPref() method
    
//  Update the summary shown with each preference when the preference changed
  	private boolean updatePrefSummary(Preference p){
  		boolean flag=false;		
  		String tmpstring;
  		String key;
  		
  		if (p instanceof EditTextPreference) {
         	EditTextPreference editTextPref = (EditTextPreference) p;
         	tmpstring = editTextPref.getText();
         	key=editTextPref.getKey();
         	
			// Domain and username are stored together in one string
	  		if (key.equalsIgnoreCase("txt_domain")) {
	  			// The current domain and username are split out first, so the username survives
	  			// while the domain is replaced.
	  			String current_domain=split_leftstring(domain_plus_userstring);   // Extract domain-String
	  			String current_username = split_rightstring(domain_plus_userstring);		        		
	        		if( ! current_domain.equals(tmpstring) ){
        			  // Input containing a separator keeps only its left part; if that part is
        			  // empty, the combined string becomes the bare username with no separator.
        			  // For example, domain "CORP", username "jdoe" and new input "SALES" give
        			  // "SALES;jdoe"; an empty input gives ";jdoe", which splits back into domain
        			  // "" and user "jdoe".
        			  if (find_separator(tmpstring)) {
        				  if (split_leftstring(tmpstring).equals(""))
	        		           domain_plus_userstring = current_username;
        				  else
		        		     domain_plus_userstring = split_leftstring(tmpstring) + TRENNZEICHEN + current_username;
	        		  } else {
	        			  domain_plus_userstring = tmpstring + TRENNZEICHEN + current_username;
	   	              }	        		 
	        		  netwshare.setNetworkShareUsername(domain_plus_userstring);
	        		  // Returns at once, so the flag variable is not used on this path. An
	        		  // unchanged domain falls through to the later key checks, which do not
	        		  // match.
	        		  return true;
	                } 
	  		}
	  		
        	
        	// Domain and username are stored together in domain_plus_userstring
        	if(key.equalsIgnoreCase("txt_username")){
	  			String name=split_rightstring(domain_plus_userstring);	        		
        		
	  			// Input with a separator is taken as a full domain;username string; it replaces
	  			// the combined value and pushes its domain part into the domain field. Without a
	  			// separator the current domain is kept: domain "CORP" and input "mary" give
	  			// "CORP;mary".
	  			if (find_separator(tmpstring)) {
		        		if( ! name.equals(tmpstring) ){
		        			domain_plus_userstring=tmpstring;
		        			EditTextPreference pref1 = (EditTextPreference) this.findPreference("txt_domain");		
		        			pref1.setText(split_leftstring(domain_plus_userstring));
		        			netwshare.setNetworkShareUsername(domain_plus_userstring);
		        			return true;
	       	              }
	        		} 
	  			else {
	        			if( ! name.equals(tmpstring) ){
	        				domain_plus_userstring = split_leftstring(domain_plus_userstring);
		        		    // With an empty domain this yields a leading separator, such as
		        		    // ";mary", which split_leftstring reads as no domain.
		        		    domain_plus_userstring = domain_plus_userstring + TRENNZEICHEN + tmpstring;	
		        			netwshare.setNetworkShareUsername(domain_plus_userstring);
		        			return true;
	        			}	        			
	        	}
	        }
      
        	
        	if( key.equalsIgnoreCase("txt_password")){   
		        	if( !netwshare.getNetworkSharePassword().equals(tmpstring) ){
		        		netwshare.setNetworkSharePassword(tmpstring);
		        		return true;
		        	}
	        }
          
	        if(key.equalsIgnoreCase("txt_path")){
		        if( !netwshare.getNetworkSharePath().equals(tmpstring) ){
		        	netwshare.setNetworkSharePath(tmpstring);
		            return true;
		        }
		    }
		    
  		} else if (p instanceof ListPreference) {		//  List preferences
    	     // Subfolder changes are handled by the listener attached in initPref, so this branch
    	     // reports no change.
    	     ListPreference pref_listSubfoldertype = (ListPreference) p;
      	     key=pref_listSubfoldertype.getKey();
      	     if( key.equalsIgnoreCase("txt_subfoldertype")){
    			
      	     }
    	}
  		// Reached only when nothing differed, since every change returns true earlier, so this is
  		// always false.
  		return flag;
  	}

  	
  	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with unsaved edits asks first. Save persists netwshare unless the XML flag cleared
		// in onCreate has been set, then finishes; Exit finishes without saving; Cancel closes the
		// dialog. Returning true consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK && changed){
			new AlertDialog.Builder(this)
				.setTitle(R.string.networkshare_back_title)
				.setMessage(R.string.networkshare_save_message)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if( !XML_PullParser.new_networkshare_xml ) {
							netwshare.saveNetworkShareProperties();
						}
						finish();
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
  	
	private boolean  getTestSwitch(Context context) {
	       
	       Settings settings = Settings.getSettings(this);
	       settings.getGlobalSettingsDAO().getGlobalSettings();
	       boolean boolexting = GlobalSettings.getTestSwitch();
	       return boolexting;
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
	  	 * Positions 0 to 30 are tested in the first lock word, positions 31 to 62 in the second at
	  	 * the position minus 31, and anything above 62 reads as unlocked; for example, position 23
	  	 * tests 1<<23 of the first word.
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
