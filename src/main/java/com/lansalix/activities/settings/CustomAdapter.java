/*
 * Adapter over a ListViewItem array that picks a row layout from each item's type: 0 and 2 use
 * customlistrow, 2 with larger text; 1 uses customswitchlist; 3 uses customlistrow2 with a left
 * indent. A new row stores a ViewHolder in its tag, and a recycled row only refreshes its text and
 * enabled state. A row whose layout has a toggle is tied to OtherSendOption's email-sending state.
 */
package com.lansalix.activities.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lansalix.R;
import com.lansalix.data.EmailSendCheck;
import com.lansalix.data.Settings;

class CustomAdapter extends ArrayAdapter {

	private ListViewItem[] objects;

	@Override
	public int getItemViewType(int position) {
		// The type drives the layout choice, and with getViewTypeCount returning 4 the list only
		// hands back recycled rows of the same type.
		return objects[position].getType();
	}

	public CustomAdapter(Context context, int textViewResourceId,
			ListViewItem[] objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewItem listviewitems = objects[position];
		int type = getItemViewType(position);

		View view = null;

		if (convertView == null) {

			if(type ==0){
			view = LayoutInflater.from(getContext()).inflate(
					R.layout.customlistrow, null);
			}else if (type ==1){
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.customswitchlist, null);
			}else if (type ==2){
				
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.customlistrow, null);
			} else if(type == 3){
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.customlistrow2, null);
			}
			TextView title = (TextView) view.findViewById(R.id.title);
			
			// Layouts without a toggle return null here, and only rows that have one are wired to
			// email sending.
			ToggleButton tb = (ToggleButton) view.findViewById(R.id.toggle);
			ViewHolder viewholder = new ViewHolder(title, tb);

			viewholder.getText().setText(listviewitems.getText());

			if(viewholder.getToggelButton() != null){
				// The toggle is stored in a static field of OtherSendOption. Its checked state
				// comes from the global settings, it is disabled while email sending is locked,
				// and clicks are reported through updateEmailState.
				OtherSendOption.EmailState = viewholder.getToggelButton(); 
				OtherSendOption.EmailState.setChecked(Settings.getSettings(OtherSendOption.instance).
						getGlobalSettingsDAO().getGlobalSettings().getEmailSendingEnabled());
				OtherSendOption.EmailState.setEnabled(!EmailSendCheck.isEmailSendingLocked());
			
			OtherSendOption.EmailState.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	OtherSendOption.updateEmailState(OtherSendOption.EmailState.isChecked());
	            }
	        });
			}
			if (type ==2){
				viewholder.getText().setTextSize(17.0f);
			}
			else if(type ==3){

				viewholder.getText().setPadding(50, 0, 0, 0);
				
			}
			viewholder.setEnable(listviewitems.getState());

			view.setTag(viewholder);

		} else {

			// Recycled rows keep the toggle state set when they were first built; only text and
			// enabled state are updated.
			view = convertView;
			ViewHolder viewholder = (ViewHolder) view.getTag();
			viewholder.getText().setText(listviewitems.getText());
			viewholder.setEnable(listviewitems.getState());

		
		}

			return view;
		}

	@Override
	public int getViewTypeCount() {
		// four view types, "0" to "3"
		return 4;
	}
}
