/*
 * Shows the stored custom attributes and lets the user rename one through a dialog. onCreate loads
 * the list from the DAO, the adapter wraps that same list, and onPause saves it. Because renames
 * call setName on the list's own objects, they reach the saved list without any copy.
 */
package com.lansalix.activities.settings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansalix.R;
import com.lansalix.beans.CustomAttribute;
import com.lansalix.beans.Workflow;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DataBaseException;
import com.lansalix.exceptions.UnsupportedAttributeNameLength;

import java.util.List;

public class CustomAttributeActivity extends ListActivity {

	private CustomAttributesAdapter ca_adapter;
	/**
	 * This is the list object the adapter displays, so edits made through adapter items appear
	 * here and are what onPause saves.
	 */
	private List<CustomAttribute> atts;
	private List<Workflow> workflowlist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_settings);

		try {
			atts = Settings.getSettings(this).getCustomAttributesDAO()
					.getCustomAttributes();
		} catch (DataBaseException e) {
			Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		ca_adapter = new CustomAttributesAdapter(this,
				R.layout.list_settings_row, atts);
		setListAdapter(ca_adapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			Settings.getSettings(this).getCustomAttributesDAO()
					.saveCustomAttributes(atts);
		} catch (DataBaseException e) {
			Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position,
			long id) {
		super.onListItemClick(l, v, position, id);

		final EditText input = new EditText(this);
		input.setText(ca_adapter.getItem(position).getName());
		new AlertDialog.Builder(this)
				.setTitle(R.string.custom_attributes_settings).setView(input)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									// A temporary attribute is built only to check the new name.
									// Its constructor can throw UnsupportedAttributeNameLength,
									// and contains compares it with the existing entries using
									// CustomAttribute's equals.
									CustomAttribute attribute = 
											new CustomAttribute(input.getText().toString(), 
										0, CustomAttributeActivity.this.getApplicationContext());
									// A matching attribute shows the primary-key toast and leaves
									// the item unchanged; otherwise the existing object is renamed
									// in place.
									if(atts.contains(attribute)) {
				                		Toast.makeText(CustomAttributeActivity.this, 
				                				R.string.database_primary_key_exists, 
				                				Toast.LENGTH_SHORT).show();
				                	} else {
				                		ca_adapter.getItem(position).setName(input.getText().toString());
				                		ca_adapter.notifyDataSetChanged();
				                	}
								} catch (UnsupportedAttributeNameLength e) {
									// A name of unsupported length shows the exception's message
									// and nothing is renamed.
									Toast.makeText(CustomAttributeActivity.this, e.getStringID(), 
											Toast.LENGTH_SHORT).show();
								}
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Do nothing.
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Do nothing.
					}
				}).show();
	}

	private class CustomAttributesAdapter extends ArrayAdapter<CustomAttribute> {

		public CustomAttributesAdapter(Context context, int textViewResourceId,
				List<CustomAttribute> list) {
			super(context, textViewResourceId, list);
		}

		@Override
		public long getItemId(int position) {
			// Item ids come from each attribute's getPos, and returning true from hasStableIds
			// assumes that value stays fixed for each attribute.
			return this.getItem(position).getPos();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) CustomAttributeActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_settings_row, null);
			}
			CustomAttribute cr = this.getItem(position);
			String content = cr.getName();
			TextView text = (TextView) v.findViewById(R.id.toptext);
			text.setText(content);
			return v;
		}
	}

}
