/*
 * Lists the stored deliveries and, for each one, opens a dialog whose text cannot be typed into,
 * with a button to set or clear it as the default. onCreate clears
 * XML_PullParser.new_delivery_xml, and onPause saves the adapter's items only while that flag is
 * still false. Opening the dialog depends on lock flag 39 from the global settings.
 */
package com.lansalix.activities.settings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.beans.Delivery;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.communication.xmltools.XML_PullParser;
import com.lansalix.data.Settings;

import java.util.ArrayList;
import java.util.List;

public class DeliveryActivity extends ListActivity {
	
	private DeliveryAdapter deliveryadapter;
	private Menu menu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on creation so that onPause saves, unless the flag becomes true before the
		// pause.
		XML_PullParser.new_delivery_xml = false;
		setContentView(R.layout.list_settings);
		deliveryadapter = new DeliveryAdapter(this, R.layout.list_settings_row,
				Settings.getSettings(this).getDeliveryDAO().getDelivery());
		setListAdapter(deliveryadapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!XML_PullParser.new_delivery_xml)
			Settings.getSettings(this).getDeliveryDAO().saveDelivery(deliveryadapter.getDelivery());
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Flag 39 maps to bit 8 of the second lock word (mask 256); when it is set, tapping a row
		// does nothing.
		if(!ReadLockFlag(39)) // read saved delivery
			makeDialog(deliveryadapter.getItem(position), false);
	}
	
	private void addItem() {
		makeDialog(new Delivery(), true);
	}
	
	
	private void makeDialog(final Delivery delivery, final boolean add) {
		final EditText input = new EditText(this);
		input.setText(delivery.getName());
		// Removing the key listener stops keyboard input, so the name cannot be edited here.
		input.setKeyListener(null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.delivery_settings);
		builder.setView(input)
		.setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						delivery.setName(input.getText().toString());
						deliveryadapter.notifyDataSetChanged();
					}
				});
	
		if(delivery.getChecked()) {
			builder.setNeutralButton(R.string.remove_default,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							delivery.setChecked(false);
							deliveryadapter.notifyDataSetChanged();
						}
					});
		} else {
			builder.setNeutralButton(R.string.set_default,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// Every delivery is unchecked before the chosen one is checked, so
							// this path leaves a single default. The copy holds the adapter's own
							// objects.
							for(Delivery ca: deliveryadapter.getDelivery())
								ca.setChecked(false);
							delivery.setChecked(true);
							deliveryadapter.notifyDataSetChanged();
						}
					});
		}
		
		builder.show();
	}
	
	// Get the locked GlobalSettings
		private int getLockedSettings(Context context) {
			Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
			return GlobalSettings.getLockedSettings();
		}
		// Get the second word of the locked GlobalSettings
		private int getLockedSettings2(Context context) {
			Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
			return GlobalSettings.getLockedSettings2();
		}

		// Read a flag of the locked GlobalSettings
		boolean ReadLockFlag(int flag) 
		 {
			// Flags 31 to 62 test bit flag-31 of the second word, so 39 becomes mask 1<<8 = 256.
			// Lower flags test the first word, and flags above 62 read as unlocked.
			if(flag>62) return false;
			if (flag>=31) {
				flag -= 31;
	            int flagVar = getLockedSettings2(this);
	            int read = 1 << flag;
	            if ((flagVar & read ) > 0 )
		        	return true;
	            return false;
		    }
			else
		    {
		        int flagVar = getLockedSettings(this);
		        int read = 1 << flag;
		        if ((flagVar & read ) > 0 )
		        	return true;
	     
		    }
		return false;
		}
	
	private class DeliveryAdapter extends ArrayAdapter<Delivery> {
		
		public DeliveryAdapter(Context context, int textViewResourceId, List<Delivery> list) {
			super(context, textViewResourceId, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)DeliveryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_settings_row, null);
			}
			Delivery del = this.getItem(position);
			
			if (del != null) {
				TextView title = (TextView) v.findViewById(R.id.toptext);
				if (title != null) {
					title.setText(del.getName());
					// If this Delivery is the default one.
					if(del.getChecked()) {
						// The checkmark on the right marks the default delivery, and it is cleared
						// otherwise because recycled rows may still show it.
						title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_check_buttonless_on, 0);
					} else {
						title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
					}
			}
			return v;
		}
		
		public List<Delivery> getDelivery() {
			// Returns a new list in adapter order containing the same Delivery objects; onPause
			// saves it and the set-default loop iterates it.
			ArrayList<Delivery> v = new ArrayList<Delivery>();
			for (int i = 0; i < getCount(); i++) {
				v.add(getItem(i));
			}
			return v;
		}
	}	
}
