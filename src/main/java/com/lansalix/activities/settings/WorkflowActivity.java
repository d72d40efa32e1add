/*
 * Shows the workflow preference screen from R.xml.workflow and labels its author, worktype and
 * category entries with the names of the first three stored workflow entries. Titles are read in
 * onResume, so names changed in EditWorkflow, which any options menu item opens, show up when the
 * user comes back.
 */
package com.lansalix.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.lansalix.R;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.Workflow;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DataBaseException;

import java.util.List;

public class WorkflowActivity extends PreferenceActivity {

	private List<Workflow> workflowlist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_settings);
		ListView lv = (ListView) findViewById(android.R.id.list);
		// Adds 50 pixels of padding on the left and right of the list.
		lv.setPadding(50, 0, 50, 0);
		addPreferencesFromResource(R.xml.workflow);

		PreferenceScreen prefscreen = getPreferenceScreen();
		
		// The delivery entry is kept only on speechPad devices; elsewhere it is removed when
		// present.
		if (!GlobalSettings.speechPadDevice()) {
			if(findPreference("pref_delivery") != null){
				prefscreen.removePreference(findPreference("pref_delivery"));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return createOptionsMenu(menu);
	}

	public boolean createOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.workflow_menu_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intentSettings = new Intent(this, EditWorkflow.class);
		startActivity(intentSettings);
		// Every menu item opens EditWorkflow, whichever one was chosen.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// A database error shows its message and closes the screen; otherwise the list must
			// hold at least three entries, since indices 0, 1 and 2 are read below.
			workflowlist = Settings.getSettings(this).getWorkflowDAO().getWorkflow();
		} catch (DataBaseException e) {
			Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		Preference author = findPreference("pref_author");
		if(author != null){
			author.setTitle(workflowlist.get(0).getName());
		}
		Preference worktypes = findPreference("pref_worktypes");
		if(worktypes!=null){
			worktypes.setTitle(workflowlist.get(1).getName());
		}
		Preference categories = findPreference("pref_category");
		if(categories!=null){
			categories.setTitle(workflowlist.get(2).getName());
		}

	}
}
