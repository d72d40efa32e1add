/*
 * Lets the user rename the stored workflow entries in a list screen. onCreate loads the list from
 * the workflow DAO and hands that same list to WorkflowAdapter. Tapping a row opens a dialog whose
 * OK button renames that entry in place. onPause writes the whole list back through the DAO. The
 * list field is the state all of these share.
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
import com.lansalix.beans.Workflow;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DataBaseException;
import com.lansalix.exceptions.UnsupportedAttributeNameLength;

import java.util.List;

public class EditWorkflow extends ListActivity {
	/**
	 * The same List instance backs wf_adapter, so renaming an adapter item changes what onPause
	 * saves.
	 */
	private List<Workflow> workflowlist;
	private WorkflowAdapter wf_adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_settings);
		ListView aListView = (ListView)findViewById(android.R.id.list);
		aListView.setPadding(50, 0, 50, 0);

		try {
			// A DataBaseException here shows its message and closes the screen.
			workflowlist = Settings.getSettings(EditWorkflow.this).getWorkflowDAO().getWorkflow(); 
		} catch (DataBaseException e) {
			Toast.makeText(EditWorkflow.this, e.getStringID(), Toast.LENGTH_SHORT).show();
			// Returning skips building the adapter, which would otherwise get a list that was
			// never loaded.
			EditWorkflow.this.finish();
			return;
		}

		wf_adapter = new WorkflowAdapter(this, R.layout.list_settings_row, workflowlist);
		setListAdapter(wf_adapter);	
	}

	@Override
	public void onPause() {
		super.onPause();

		try {
			// The full list is saved on every pause, so renames persist without a separate save
			// button.
			Settings.getSettings(EditWorkflow.this).getWorkflowDAO().saveWorkflow(workflowlist);	
		} catch (DataBaseException e) {
			Toast.makeText(EditWorkflow.this, e.getStringID(), Toast.LENGTH_SHORT).show();
		}

	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onListItemClick(ListView l,View v, final int position, long id) {
		super.onListItemClick(l, v, position, id);

		final EditText input = new EditText(this);
		input.setText(wf_adapter.getItem(position).getName());

		String titlestring = "";

		// The dialog title depends only on the row position. Rows 0, 1 and 2 get their own
		// strings, and any later row gets an empty title.
		if(position == 0){
			titlestring = getResources().getString(R.string.author_settings);
		}else if (position ==1) {
			titlestring = getResources().getString(R.string.worktypes_settings);
		}else if (position ==2) {
			titlestring = getResources().getString(R.string.category_settings);
		}

		new AlertDialog.Builder(this)
		.setTitle(titlestring)
		.setView(input)
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				try {
					// The new Workflow (pos 0) is used only to test for a duplicate with contains.
					// Its constructor can throw UnsupportedAttributeNameLength, which the catch
					// below reports as a toast.
					Workflow workflow = new Workflow(input.getText().toString(),0);

					// contains relies on Workflow.equals. On a match the existing entry is left
					// unchanged and the dialog closes.
					if(workflowlist.contains(workflow)){
						Toast.makeText(EditWorkflow.this, R.string.database_primary_key_exists, Toast.LENGTH_SHORT).show();
						return;
					}

					// The existing item is renamed rather than replaced, so its getPos id stays
					// the same. notifyDataSetChanged redraws the row.
					wf_adapter.getItem(position).setName(input.getText().toString());
					wf_adapter.notifyDataSetChanged();

				} catch (UnsupportedAttributeNameLength e) {
					Toast.makeText(EditWorkflow.this, e.getStringID(), Toast.LENGTH_SHORT).show();
				}
			}
		})
		.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		})
		.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

					}
				}
				).show();

	}

	private class WorkflowAdapter extends ArrayAdapter<Workflow> {
		public WorkflowAdapter(Context context, int textViewResourceId, List<Workflow> workflowlist) {
			super(context, textViewResourceId, workflowlist);	
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from each Workflow's getPos, which is what hasStableIds=true promises
			// the ListView.
			return getItem(position).getPos();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			LayoutInflater vi;

			// A new row is inflated only when there is no recycled view to reuse.
			if (v == null) {
				vi = (LayoutInflater)EditWorkflow.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_settings_row, null);
			}

			String name = this.getItem(position).getName();
			((TextView)v.findViewById(R.id.toptext)).setText(name);

			return v;	
		}
	}
}
