/*
 * Shows the stored mobile server entries as a list of names and sends the user to
 * MobileServerEditActivity to create, edit or delete one. The entry that comes back is then
 * applied to the adapter. Request codes carry the target: 0 means a new entry and position + 1
 * means an existing one. On pause the whole adapter list is saved through the DAO unless the XML
 * parser's new-file flag is set, and the email forwarding settings are then adjusted.
 */
package com.lansalix.activities.settings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansalix.R;
import com.lansalix.beans.MobileServer;
import com.lansalix.communication.NotifiedDictationSender;
import com.lansalix.communication.xmltools.XML_PullParser;
import com.lansalix.data.EmailSendCheck;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DataBaseException;

import java.util.ArrayList;
import java.util.List;

public class MobileServerActivity extends ListActivity {

	
	private MobileServerAdapter mobileserveradapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on entry; if it is raised again while this screen is open, onPause skips saving
		// the adapter list.
		XML_PullParser.new_mobileserver_xml = false;
		setContentView(R.layout.list_settings);
		mobileserveradapter = new MobileServerAdapter(this,R.layout.list_settings_row,Settings.getSettings(this).getMobileServerDAO().getMobileServers());
		setListAdapter(mobileserveradapter);
		
		// With no entries the add flow starts at once; cancelling it closes the screen through
		// onActivityResult.
		if (mobileserveradapter.getCount() == 0){
			add_mobileserver();
		}		
		
		if (NotifiedDictationSender.ifHTTPSendActive()) {
					
			// The dialog is not cancelable, so the user must choose: the button labelled no closes
			// the screen, and the one labelled yes stops the running HTTP transfer and stays.
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.warning_sendbusyTile))
					.setMessage(getResources().getString(R.string.warning_sendbusybody))
					.setPositiveButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int
										whichButton) {
									MobileServerActivity.this.finish();
								} 
							}
							)
					.setNegativeButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									
									NotifiedDictationSender.breakHTTPTransfer();
								} 
							}
							).setCancelable(false).show(); 
			}
	}

	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The add item is offered while there are at most five entries, so a sixth can still be
		// added; with more entries, no menu is shown.
		if (mobileserveradapter.getCount() <= 5) {
			getMenuInflater().inflate(R.menu.item_add, menu);
			return true;
		} 
		else {
			return false;
		}
		
		
	}
	
	
	
	@Override
    protected void onResume() {
		super.onResume();
	}
	
	
	@Override
    protected void onPause() {
		super.onPause();
	
		try {
			
			// The forwarding option is read before and after saving; if the save switched it on,
			// email sending is turned off, otherwise the email settings are refreshed.
			boolean sendOld = EmailSendCheck.isOtherForwardingOptionEnabled(this);
			
			if (!XML_PullParser.new_mobileserver_xml) {
				Settings.getSettings(this).getMobileServerDAO().saveMobileServers(mobileserveradapter.getMobileServers());
			}
			
			boolean sendNew = EmailSendCheck.isOtherForwardingOptionEnabled(this);
			
			if (!sendOld && sendNew) {
				EmailSendCheck.setEmailSendingEnabled(this, false);
			}
			else {
				EmailSendCheck.updateEmailSettings(this);
			}
			
		} catch (DataBaseException e) {
			// A failed save is shown as a short toast instead of propagating.
			Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
		}
	}
	
	
    public void add_mobileserver() {
    	
    	MobileServer mobileserver;
    	mobileserver = new MobileServer();
    	// The default name counts from one past the current size, e.g. two entries give
    	// MobileServer3.
    	int position = mobileserveradapter.getCount() + 1;
    	String servername = "MobileServer" + position;
		mobileserver.setName(servername);
		Intent i = new Intent(this,MobileServerEditActivity.class);
		i.putExtra("com.lansalix.beans.MobileServer", mobileserver);
		// Request code 0 marks the result as a new entry.
		startActivityForResult(i, 0);
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == R.id.item_add) {
    		this.add_mobileserver();
			return true;
		} else {
			return false;
		}
    }
    
    
	@Override
    protected void onListItemClick (ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	
    	MobileServer temp = (MobileServer) mobileserveradapter.getItem(position);
		Intent i = new Intent(this,MobileServerEditActivity.class);
    	i.putExtra("com.lansalix.beans.MobileServer", temp);
    	// position + 1 keeps 0 free for new entries; onActivityResult subtracts the one again.
    	startActivityForResult(i, position + 1);
    }
	    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK with data updates or adds, RESULT_OK without data deletes the entry at
		// requestCode - 1, and any other result closes the screen only if no entries remain.
		if (resultCode == RESULT_OK && data != null) {
			MobileServer temp = (MobileServer)data.getExtras().get("com.lansalix.beans.MobileServer");
			if (requestCode > 0) {
				mobileserveradapter.setItem(requestCode - 1, temp);
			} 
			else {
				mobileserveradapter.add(temp);
			}
		} else if (resultCode == RESULT_OK && data == null) {
			mobileserveradapter.remove((MobileServer)mobileserveradapter.getItem(requestCode - 1));
		} else if (mobileserveradapter.isEmpty()) {
			finish();
		}
    }
    
    
    private class MobileServerAdapter extends ArrayAdapter<MobileServer> {
    	
    	public MobileServerAdapter(Context context, int textViewResourceId, List<MobileServer> mobileservers) {
    		super(context, textViewResourceId, mobileservers);
    	}
    	
    	@Override
		public void add(MobileServer object) {
			super.add(object);
			notifyDataSetChanged();
		}
    	
	    public void setItem (int position, MobileServer mobileserver) {
	    	// Copies name, username, password and URL into the existing object instead of
	    	// replacing it, so the list keeps the same instance that getMobileServers later
	    	// returns for saving.
	    	MobileServer temp = (MobileServer) mobileserveradapter.getItem(position);
	    	temp.setName(mobileserver.getName());
	    	temp.setUsername(mobileserver.getUsername());
	    	temp.setPwd(mobileserver.getPwd());
	    	temp.setUrl(mobileserver.getUrl());
	    	notifyDataSetChanged();
	    }
    	
    	@Override
    	public View getView(int pos, View v, ViewGroup parent) {
    		
    		// Reuses the recycled row view when one is passed in and inflates a new one only
    		// otherwise.
    		if (v == null) {
    			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			v = vi.inflate(R.layout.list_settings_row, null);
    		}
    		
    		MobileServer mobileserver = getItem(pos);
    		
    		if (mobileserver != null) {
    			TextView tv_top = (TextView) v.findViewById(R.id.toptext);
    			if (tv_top != null) {
    				tv_top.setText("Name: " + mobileserver.getName());
    			}
    		}
    		
    		return v;
    	}
    	   	
    	public List<MobileServer> getMobileServers() {
    		// Builds a new list of the current items in display order; onPause saves this list.
    		List<MobileServer> tempList = new ArrayList<MobileServer>();

    		for (int i = 0; i < this.getCount(); i++) {
    			tempList.add(this.getItem(i));
    		}
    		
    		return tempList;
    	}
    }
	
}
