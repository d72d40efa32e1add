/*
 * Dialog that lists the destinations a recording can be sent to and remembers the one tapped.
 * onCreate asks Settings for each destination type and adds one SendOptionItem per usable
 * destination. When exactly one option results, it sets the matching only... flag so that a caller
 * can skip the list. The flags and the list are filled only when onCreate runs on the first show,
 * so callers read them afterwards. getSelectedOption stays null if the dialog closes without a
 * tap.
 */
package com.lansalix.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.beans.DictationHub;
import com.lansalix.beans.MobileServer;
import com.lansalix.beans.NetworkShareServer;
import com.lansalix.beans.SpeechDrive;
import com.lansalix.communication.SendOptionItem;
import com.lansalix.data.Settings;

import java.util.ArrayList;
import java.util.List;

public class SendOptionsDialog extends Dialog {
	
	 /**
	  * Set by a row tap just before dismissal.
	  */
	 SendOptionItem selectedoption= null;
	Context mContext;
	public boolean onlyEmailSendoption;
	public boolean onlyMobileServerSendoption;
	public boolean onlySharedNetworkSendoption;
	public boolean onlyDictationHubSendoption;
	public boolean onlySpeechDriveSendoption;
	public boolean onlyNdevServiceSendoption;
	public boolean onlyTranscriptionServiceSendoption;
	/**
	 * When false, neither SpeechDrive nor the enterprise mobile service is offered.
	 */
	boolean mAllowSpeechDrive;
	
	public SendOptionsDialog(Context context, boolean allowSpeechDrive) {
		super(context);
		mContext = context;
		onlyEmailSendoption = false;
		onlyMobileServerSendoption = false;
		onlySharedNetworkSendoption = false;
		onlyDictationHubSendoption = false;
		onlySpeechDriveSendoption = false;
		onlyNdevServiceSendoption = false;
		onlyTranscriptionServiceSendoption = false;
		
		mAllowSpeechDrive = allowSpeechDrive;
		
		this.setContentView(R.layout.senddialog);
		this.setTitle(R.string.sendoptiondialog_title);	
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		List<SendOptionItem> sol = new ArrayList<SendOptionItem>();
		boolean allowNDev;
		boolean allowTranscription;
		
		
		// get the speech drive, if it exists
		if (mAllowSpeechDrive) {
			
			SpeechDrive spdr = Settings.getSettings(mContext).getSpeechDriveDAO().getSpeechDrive();
			if (spdr!=null) {
				if( spdr.isActive()) {
					// The plain SpeechDrive entry always comes first, followed by the
					// speech-recognition and transcription variants when they are enabled.
					sol.add(new SendOptionItem(spdr, false, false));
		
					// A variant needs both the account setting and the user setting; for example,
					// account on and user off gives false.
					allowNDev = spdr.getNdevEnabledOnAccount();
					if (allowNDev) {
						allowNDev = spdr.getNdevServiceEnabledByUser();
					}
					if( allowNDev ) {
						sol.add(new SendOptionItem(spdr, false, true));
					}
					
					allowTranscription = spdr.getTranscriptionServiceEnabledOnAccount();
					if (allowTranscription) {
						allowTranscription = spdr.getTranscriptionServiceEnabledByUser();
					}
					if( allowTranscription ) {
						sol.add(new SendOptionItem(spdr, true, false));
					}			
			   }
			}
			// insert enterprise mobility service - if enabled.
			SpeechDrive spdremw = Settings.getSettings(mContext).getEnterpriseMobileServiceDAO().getEnterpriseMobileService();
			// The enterprise mobile service is also a SpeechDrive and gets the same treatment: a
			// plain entry, then the enabled variants.
			if (spdremw!=null) {
				if (spdremw.isActive()) {
					sol.add(new SendOptionItem(spdremw, false, false));
						
					allowNDev = spdremw.getNdevEnabledOnAccount();
					if (allowNDev) {
						allowNDev = spdremw.getNdevServiceEnabledByUser();
					}
					if( allowNDev ) {
						sol.add(new SendOptionItem(spdremw, false, true));
					}				
					allowTranscription = spdremw.getTranscriptionServiceEnabledOnAccount();
					if (allowTranscription) {
						allowTranscription = spdremw.getTranscriptionServiceEnabledByUser();
					}
					if( allowTranscription ) {
						sol.add(new SendOptionItem(spdremw, true, false));
		
					}
				}
			}
		}
		

		// Get the list of mobile servers
		List<MobileServer> mslist = Settings.getSettings(mContext).getMobileServerDAO().getMobileServers();
		// Null servers and servers with a null or empty URL are left out.
		for (MobileServer ms : mslist)
		{
			if (ms!=null)
			{
				if (ms.getUrl()!=null && !(ms.getUrl().equals("")))
				{
					sol.add(new SendOptionItem(ms));
				}				
			}
		}	

		// get the Dictation Hub, if it exists
		DictationHub dictationhub = Settings.getSettings(mContext).getDictationHubDAO().getDictationHub();
		// A DictationHub is offered only while it is active.
		if (dictationhub!=null)
			if(dictationhub.isActive())
				sol.add(new SendOptionItem(dictationhub));
		
		
		// get the shared network folder also if it's configured
		NetworkShareServer networkshare = new NetworkShareServer(mContext);
		// The network share is offered only once its folder is configured.
		if(networkshare.networkSharedFolderConfigured())
		{
			sol.add(new SendOptionItem(networkshare));
		}
		
	    boolean globalemailenabled = Settings.getSettings(mContext).getGlobalSettingsDAO().getGlobalSettings()
	    		.getEmailSendingEnabled();
	    if (globalemailenabled)
	    {
	    	// The no-argument item stands for e-mail; getView shows it with the other-option
	    	// label.
	    	sol.add(new SendOptionItem());
	    }
			
		
		SendOptionsAdapter achoiceOptions = new SendOptionsAdapter(mContext, R.layout.senddialog_row, sol);
		ListView optionList = (ListView) findViewById(R.id.senddialog_list);
		optionList.setAdapter(achoiceOptions);
		
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> a, View v, int position, long id)
			{
				// Stores the item itself, so the caller gets the destination without mapping
				// positions.
				selectedoption = (SendOptionItem) a.getItemAtPosition(position);
				SendOptionsDialog.this.dismiss();
			}
		});
		
		
		// Each branch requires a single list entry and identifies its kind by which getter is
		// non-null; the e-mail item is the one with all four null. The mobile-server branch also
		// checks the full DAO count, so with two servers configured and one of them having an
		// empty URL, the list has one entry but the count is 2 and the flag stays false.
		if ( (sol.size()==1) && (sol.get(0).getSpeechDrive()==null) && (sol.get(0).getDictationHub()==null) 
				&& (sol.get(0).getSharedNetwork()==null) && (sol.get(0).getMobileServer()==null) )
		{
			// only e-mail sending is enabled
			onlyEmailSendoption = true;
		}
		else if ( (sol.size()==1) && (sol.get(0).getSpeechDrive()==null) && (sol.get(0).getDictationHub()==null) 
				&& (sol.get(0).getSharedNetwork()==null) && (sol.get(0).getMobileServer()!=null) )
		{
			// only one mobile server is enabled
			if (Settings.getSettings(mContext).getMobileServerDAO().getMobileServers().size()==1)
				onlyMobileServerSendoption = true;			
		}
		else if ( (sol.size()==1) && (sol.get(0).getSpeechDrive()==null) && (sol.get(0).getDictationHub()==null) 
				&& (sol.get(0).getMobileServer()==null) && (sol.get(0).getSharedNetwork()!=null) )
		{
			// only shared network is enabled
			onlySharedNetworkSendoption = true;			
		}
		else if ( (sol.size()==1) && (sol.get(0).getSpeechDrive()==null) && (sol.get(0).getMobileServer()==null) 
				&& (sol.get(0).getSharedNetwork()==null) && (sol.get(0).getDictationHub()!=null) )
		{
			// only Dictationhub server is enabled
			onlyDictationHubSendoption = true;				
		}
		else if ( (sol.size()==1) && (sol.get(0).getMobileServer()==null) && (sol.get(0).getDictationHub()==null) 
				&& (sol.get(0).getSharedNetwork()==null) && (sol.get(0).getSpeechDrive()!=null) )
		{
			// only SpeechDrive is enabled
			if (sol.get(0).getNdevService())
				onlyNdevServiceSendoption = true;
			else if (sol.get(0).getTranscriptionService())
				onlyTranscriptionServiceSendoption = true;
			else
				onlySpeechDriveSendoption = true;
		}
		
				
	}

	/**
	 * Mirrors the field of the same name and is only meaningful after onCreate has run.
	 */
	public boolean onlyEmailSendoption()
	{
		return onlyEmailSendoption;
	}
	
	public SendOptionItem getSelectedOption()
	{
		return selectedoption;
	}
	
	static class ViewHolder
	{
		TextView record_dialog_text;
	}
	
	private class SendOptionsAdapter extends ArrayAdapter<SendOptionItem>
	{
		public SendOptionsAdapter(Context context, int textViewResourceId, List<SendOptionItem> objects)
		{
			super(context, textViewResourceId, objects);
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			SendOptionItem opt = getItem(position);
			View v = convertView;
			ViewHolder holder;
			if (v == null)
			{
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.senddialog_row, null);
				
				holder = new ViewHolder();
				holder.record_dialog_text = (TextView) v.findViewById(R.id.record_dialog_text);
				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) v.getTag();
			}

			// Chooses the label by kind: a mobile server shows its own name, DictationHub and the
			// SpeechDrive variants use fixed strings, and anything else, including e-mail, gets
			// the other-option text.
			if (opt.getMobileServer()!=null)
			{
				holder.record_dialog_text.setText(opt.getMobileServer().getName());
			}
			else if (opt.getDictationHub()!=null)
			{
				holder.record_dialog_text.setText(R.string.dictationhub_title);
			}
			else if (opt.getSpeechDrive()!=null)
			{
				// Enterprise entries differ from SpeechDrive entries only in the label of the
				// plain entry.
				if(!opt.getSpeechDrive().isEnterpriseMobileService() ) {  
					if (opt.getNdevService()) {
						holder.record_dialog_text.setText(R.string.SpeechRecognition);
						String s = holder.record_dialog_text.getText().toString();
						holder.record_dialog_text.setText(s);	
					}
					else if (opt.getTranscriptionService()) {
						holder.record_dialog_text.setText(R.string.send_speechdrive_transcriptionservice);
						String s = holder.record_dialog_text.getText().toString();
						holder.record_dialog_text.setText(s);	
					}					
					else {
						holder.record_dialog_text.setText(R.string.send_speechdrive);
						String s = holder.record_dialog_text.getText().toString();
						holder.record_dialog_text.setText(s);	
					}
				} else {
					if (opt.getNdevService()) {
						holder.record_dialog_text.setText(R.string.SpeechRecognition);
						String s = holder.record_dialog_text.getText().toString();
						holder.record_dialog_text.setText(s);
					}
					else if (opt.getTranscriptionService()) {
						holder.record_dialog_text.setText(R.string.send_speechdrive_transcriptionservice); 
						String s = holder.record_dialog_text.getText().toString();
						holder.record_dialog_text.setText(s);
					}
					else {
						holder.record_dialog_text.setText(R.string.kSendEnterpriseMobileService);
						String s = holder.record_dialog_text.getText().toString();
						holder.record_dialog_text.setText(s);
					}
					
				}

			}
			else
			{
				holder.record_dialog_text.setText(R.string.send_otheroption);
			}
			
			// Runs after the chain, so a shared-network item that fell through to the final else
			// is relabelled here.
			if (opt.getSharedNetwork()!=null)
			{
				holder.record_dialog_text.setText(R.string.networkshare);
			}	
			
			return v;
		}
	}
	
}
