/*
 * Checks in the background that the stored speech service account still exists and asks the server
 * which features it offers, then applies the answer to the settings on the UI thread.
 * doInBackground fills an AccountCheckResult from BrokerCaller and ReginalServiceCaller.
 * onPostExecute reads that result, changes and saves the SpeechDrive object passed to the
 * constructor, and then starts the intent held by the StartupDelayRunnable reached through
 * uiRunnable. It finishes the splash activity on every path. The same settings object is read in
 * the background step and written in the UI step.
 */
package com.lansalix;

import android.os.AsyncTask;

import com.lansalix.beans.SDAccount;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.speechdrive.BrokerCaller;
import com.lansalix.communication.speechdrive.ReginalServiceCaller;
import com.lansalix.communication.speechdrive.SDFaultException;
import com.lansalix.data.Settings;

import java.util.ArrayList;
import java.util.List;

class AccountCheckTask extends AsyncTask<Void,Void,AccountCheckResult>{
	final StartupUiRunnable uiRunnable;
	final SpeechDrive speechDriveSettings;
	AccountCheckTask(StartupUiRunnable uiRunnable,SpeechDrive speechDriveSettings){
		this.uiRunnable=uiRunnable;
		this.speechDriveSettings=speechDriveSettings;
	}
	@Override
	protected AccountCheckResult doInBackground(Void... params) {
		// These locals keep their defaults whenever a query below is skipped or throws, so a
		// failed query reads as the feature being off.
		Boolean multitranscription = false;
        Boolean transcriptionServiceEnabledOnAccount = false;
        boolean accountNotFound=true;
        boolean IsNdevSrEnabledOnAccount = false;
        ArrayList PreferredList = null, SupportedList = null;
        try{
    		// Lists every subscription of the stored user. The account counts as found only if one
    		// subscription matches both the stored id, ignoring case, and the stored name,
    		// exactly.
    		BrokerCaller brokerCaller=new BrokerCaller(uiRunnable.delayRunnable.activity);
    		List<SDAccount> accounts=brokerCaller.getSubscriptions(speechDriveSettings.getUsername(),speechDriveSettings.getPwd());
    		for(SDAccount account:accounts){
    			if(speechDriveSettings.getAccountid().equalsIgnoreCase(account.SubscriptionId)&&speechDriveSettings.getAccount().equals(account.SubscriptionName)){
    				accountNotFound=false;
    				break;
    			}
    		}
        }catch(SDFaultException e){
        	e.printStackTrace();
	    	// A service fault counts as account not found, so onPostExecute clears and saves the
	    	// settings.
	    	return new AccountNotFoundResult(this);
	    }catch(Exception e){
	    	e.printStackTrace();
	    	// Any other failure returns a found result with every feature flag false, so
	    	// onPostExecute changes no setting and only moves on to the next activity.
	    	return new AccountFoundResult(this);
	    }
	    // The transcription flags are queried only for a matched account whose stored settings do
	    // not yet have the service on. If the service is already on, both flags stay false in the
	    // result.
	    if(!accountNotFound&&!speechDriveSettings.getTranscriptionServiceEnabledOnAccount()){
	    	try {
                ReginalServiceCaller reginalServiceCaller=new ReginalServiceCaller(uiRunnable.delayRunnable.activity,speechDriveSettings);
                transcriptionServiceEnabledOnAccount = reginalServiceCaller.QueryTranscriptionServiceEnabled();
                multitranscription=reginalServiceCaller.QueryTranscriptionMultiEnabled();
            } catch (Exception e) {
                e.printStackTrace();
	    	}
	    }
	    // Speech recognition support and the two language lists are fetched for every matched
	    // account. A failure midway keeps whatever was already read; for example, the flag can be
	    // true while both lists are still null.
	    if(!accountNotFound)
	    {
	    	try{
                ReginalServiceCaller reginalServiceCaller=new ReginalServiceCaller(uiRunnable.delayRunnable.activity,speechDriveSettings);
                IsNdevSrEnabledOnAccount=reginalServiceCaller.getNdevSrSettings();
                PreferredList = reginalServiceCaller.PreferredLanguage();
                SupportedList = reginalServiceCaller.SupportLanguage();
			}catch(Exception e){
		    	e.printStackTrace();
			}
	    }
		// A fresh result is built here rather than one of the subclasses, since only this path
		// carries the queried flags and lists.
		AccountCheckResult result=new AccountCheckResult(uiRunnable);
		result.AccountFound=!accountNotFound;
		result.TranscriptionServiceEnabledOnAccount=transcriptionServiceEnabledOnAccount;
		result.MultiTranscriptionEnabled=multitranscription;
		result.IsNdevSrEnabledOnAccount=IsNdevSrEnabledOnAccount;
		result.PreferredList=PreferredList;
		result.SupportedList=SupportedList;
		return result;
	}
	/**
	 * Runs on the UI thread. At most one branch applies, tested in this order: account gone,
	 * transcription reported, speech recognition reported. Every path ends by starting the next
	 * activity.
	 */
	@Override
	protected void onPostExecute(AccountCheckResult result) {
		if (!result.AccountFound){
			// Clearing the object before saving it removes the missing account's data from
			// storage.
			speechDriveSettings.clear();
			Settings.getSettings(uiRunnable.delayRunnable.activity).getSpeechDriveDAO().saveSpeechDrive(speechDriveSettings);
		}
		else if (result.TranscriptionServiceEnabledOnAccount){
			// The service is seen for the first time here: it is turned on both for the account
			// and as the user's choice, then saved. With multi-speaker support, multi-speaker
			// transcription also starts at type 0 and selection 0.
			if(!speechDriveSettings.getTranscriptionServiceEnabledOnAccount()){
	            if(result.MultiTranscriptionEnabled){
	            	speechDriveSettings.setTranscriptionMultiSpeaker(true);
	                speechDriveSettings.setspeechDrvieMultiTranscriptiontype(0);
	                speechDriveSettings.setselectedMultispekerNr(0);
	            }
	            speechDriveSettings.setTranscriptionServiceEnabledOnAccount(true);
	            speechDriveSettings.setTranscriptionServiceEnabledByUser(true);
	            Settings.getSettings(uiRunnable.delayRunnable.activity).getSpeechDriveDAO().saveSpeechDrive(speechDriveSettings);
	        }else{
	        	// The service is already on: multi-speaker is switched on only if the server
	        	// supports it and it is currently off, with type and selection reset to 0 as
	        	// above.
	        	if(result.MultiTranscriptionEnabled&&!speechDriveSettings.getTranscriptionMultiSpeaker()){
	        		speechDriveSettings.setTranscriptionMultiSpeaker(true);
	                speechDriveSettings.setspeechDrvieMultiTranscriptiontype(0);
	                speechDriveSettings.setselectedMultispekerNr(0);
	        	}
	        }
		}
		else if ( result.IsNdevSrEnabledOnAccount ){
				speechDriveSettings.setNdevEnabledOnAccount( true );
				speechDriveSettings.setNdevPreferredNdevLanguageCodes( result.PreferredList );
	            speechDriveSettings.setNdevSupportedNdevLanguageCodes( result.SupportedList );
	            if ( speechDriveSettings.getNdevRememberPreferredEnable( ) )
	            {
	                if ( speechDriveSettings.getNdevRememberList( ) == 0 ) //preferred list case.
	                {
	                    // Worked case: a remembered index 2 against a preferred list of size 2
	                    // fails the bound check and disables remembering. Index 1 in [A, B] is
	                    // kept only if the remembered string equals B.
	                    if ( speechDriveSettings.getNdevRememberNumber_SelectedLanguage( ) < result.PreferredList.size( ) )
	                    {
	                    	if ( !speechDriveSettings.getNdevRememberString_SelectedLanguage( ).equals( result.PreferredList.get( speechDriveSettings.getNdevRememberNumber_SelectedLanguage( ) )))
	                        {
	                            speechDriveSettings.setNdevRememberPreferredEnable( false );
	                        }
	                    }
	                    else
	                    {
	                        speechDriveSettings.setNdevRememberPreferredEnable( false );
	                    }
	                }
	                else
	                {
	                    // Any non-zero list choice is checked against the supported list with the
	                    // same bound and string test.
	                    if ( speechDriveSettings.getNdevRememberNumber_SelectedLanguage( ) < result.SupportedList.size( ) )
	                    {
	                    	if ( !speechDriveSettings.getNdevRememberString_SelectedLanguage( ).equals( result.SupportedList.get( speechDriveSettings.getNdevRememberNumber_SelectedLanguage( ) )))
	                        {
	                            speechDriveSettings.setNdevRememberPreferredEnable( false );
	                        }
	                    }
	                    else
	                    {
	                        speechDriveSettings.setNdevRememberPreferredEnable( false );
	                    }
	                }
	            }
	             // Saved whether or not remembering was disabled, so the new lists are stored
	             // either way.
	             Settings.getSettings(uiRunnable.delayRunnable.activity).getSpeechDriveDAO().saveSpeechDrive(speechDriveSettings);

			}
		// Every outcome, a cleared account included, continues to the intent prepared by the
		// splash screen. The splash is then closed so that Back does not return to it.
		uiRunnable.delayRunnable.activity.startActivity(uiRunnable.delayRunnable.intent);
        uiRunnable.delayRunnable.activity.finish();
	}
}
