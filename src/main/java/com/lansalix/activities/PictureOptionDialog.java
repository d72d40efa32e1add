/*
 * Dialog offering two picture choices, taking a picture or showing the gallery, that records which
 * row was tapped. The list is built when the dialog is first created. A tap stores the position in
 * a static field and dismisses the dialog, and callers read the position through
 * getSelectedPosition after dismissal, where -1 means no row was chosen.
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
import com.lansalix.communication.SendOptionItem;

import java.util.ArrayList;
import java.util.List;

public class PictureOptionDialog extends Dialog {
	
	 Context mContext;
	 /**
	  * Static, so the last choice is shared across instances until onCreate resets it.
	  */
	 static int selectedPositon = -1;
	
	public PictureOptionDialog(Context context) {
		super(context);
		mContext = context;
		this.setContentView(R.layout.senddialog);
		this.setTitle(R.string.dialog_options);	
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		List<SendOptionItem> sol = new ArrayList<SendOptionItem>();
		
		// Two placeholder items; only their count matters, because getView picks each row's text
		// from its position.
		sol.add(new SendOptionItem());
		sol.add(new SendOptionItem());
		
		ChoiceOptionsAdapter achoiceOptions = new ChoiceOptionsAdapter(mContext, R.layout.senddialog_row, sol);
		ListView optionList = (ListView) findViewById(R.id.senddialog_list);
		optionList.setAdapter(achoiceOptions);
		// Reset on each creation so that a choice from an earlier dialog is not reported again.
		selectedPositon = -1;
		
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> a, View v, int position, long id)
			{
				selectedPositon = position;
				PictureOptionDialog.this.dismiss();
			}
		});
	}
	
	public static int getSelectedPosition() {
		return selectedPositon;
	}
	
	static class ViewHolder
	{
		TextView photo_dialog_text;
	}
	
	private class ChoiceOptionsAdapter extends ArrayAdapter<SendOptionItem>
	{
		public ChoiceOptionsAdapter(Context context, int textViewResourceId, List<SendOptionItem> objects)
		{
			super(context, textViewResourceId, objects);
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			ViewHolder holder;
			if (v == null)
			{
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.senddialog_row, null);
				
				holder = new ViewHolder();
				holder.photo_dialog_text = (TextView) v.findViewById(R.id.record_dialog_text);
				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) v.getTag();
			}
			
			// Position 0 is take picture and position 1 is show gallery, the same numbers
			// getSelectedPosition reports.
			if (position == 0)
				{
				holder.photo_dialog_text.setText(R.string.recording_take_picture);
				}
			else if (position == 1)
				{
				holder.photo_dialog_text.setText(R.string.recording_show_gallery);
				}
			
			return v;
		}
	}
}
