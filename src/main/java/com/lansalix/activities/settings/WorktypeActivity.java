/*
 * Lists the stored worktypes and lets the user add, rename, remove and mark one as default through
 * dialogs built in makeDialog. The adapter holds the working copy; onPause writes it back through
 * the worktype DAO unless XML_PullParser.new_worktype_xml was set after onCreate reset it. Lock
 * flags 34 and 35, read as bits of the global locked-settings masks, limit editing: 34 blocks
 * adding, renaming and removing, and 35 blocks changing the default. Screen and dialog titles use
 * the name of workflow entry 1.
 */
package com.lansalix.activities.settings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansalix.R;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.Workflow;
import com.lansalix.beans.Worktype;
import com.lansalix.communication.xmltools.XML_PullParser;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DataBaseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorktypeActivity extends ListActivity
{

    private WorktypeAdapter worktypeadapter;
    private List<Workflow> workflowlist;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		 // Reset when the screen opens, so only a new worktype XML flagged while the screen is
		 // shown prevents the save in onPause.
		 XML_PullParser.new_worktype_xml = false;

		setContentView(R.layout.list_settings);
        worktypeadapter = new WorktypeAdapter(this, R.layout.list_settings_row, Settings.getSettings(this).getWorktypeDAO().getWorktypes());
        setListAdapter(worktypeadapter);

        // With no worktypes stored, the add dialog opens at once; cancelling it while the list is
        // still empty closes the screen.
        if(worktypeadapter.getCount() == 0)
        {
            addItem();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	// lock flag 34: worktype editing
    	if(!ReadLockFlag(34))
    		getMenuInflater().inflate(R.menu.item_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.item_add)
        {
            addItem();
        }
        // Returns false for every item, including after item_add has been handled.
        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

		// While the flag is set, the adapter's contents are not written, so the stored worktypes
		// stay as they are.
		if(!XML_PullParser.new_worktype_xml)
			Settings.getSettings(this).getWorktypeDAO().saveWorktypes(worktypeadapter.getWorktypes());
    }
    
    @Override
	protected void onResume()
	{
		super.onResume();
		
		try
		{
			workflowlist = Settings.getSettings(this).getWorkflowDAO().getWorkflow();
		}
		catch (DataBaseException e)
		{
			Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Uses the name of workflow entry 1 as the title, the same entry WorkflowActivity uses for
		// its worktype preference.
		setTitle(workflowlist.get(1).getName());
	}
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	if(!ReadLockFlag(34))
    		super.onListItemClick(l, v, position, id);

    	// lock flag 35: changing the default worktype
    	if(!		
    	(ReadLockFlag(34) && ReadLockFlag(35)))
    		makeDialog(worktypeadapter.getItem(position), false);
    }

    private void addItem()
    {
        // A new Worktype reaches the list only when OK is pressed; cancelling discards it.
        makeDialog(new Worktype(), true);
    }

    private void makeDialog(final Worktype worktype, final boolean add)
    {
    	final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        input.setText(worktype.getName());
   	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
     
     try
		{
			// Reloaded for every dialog, so the title uses the current name of workflow entry 1; a
			// database error closes the screen instead of showing the dialog.
			workflowlist = Settings.getSettings(this).getWorkflowDAO().getWorkflow();
		}
		catch (DataBaseException e)
		{
			Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		builder.setTitle(workflowlist.get(1).getName());
        builder.setView(input);
        
        if(!ReadLockFlag(34))
        	{
	        builder.setView(input).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		        {
		            public void onClick(DialogInterface dialog, int whichButton)
		            {
		                // The entered name is trimmed and line breaks become spaces, so "
		                // Letter\nDraft " is stored as "Letter Draft".
		                worktype.setName(input.getText().toString().trim().replace("\n", " "));
		
		                if(add)
		                {
		                    worktypeadapter.add(worktype);
		                }
		                else
		                {
		                    // For an edit, the worktype object is already in the adapter, so only
		                    // a redraw is needed.
		                    worktypeadapter.notifyDataSetChanged();
		                }
		            }
		        });
	   	}

        if(!ReadLockFlag(34))
	    	{
		        if(add)
		        {
		        	
		            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		            {
		                public void onClick(DialogInterface dialog, int whichButton)
		                {
		                    // When the list is still empty after an add is cancelled, there is
		                    // nothing to edit and the screen closes.
		                    if(worktypeadapter.isEmpty())
		                    {
		                        finish();
		                    }
		                }
		            });
		
		        }
		        else
		        {
		            builder.setNegativeButton(R.string.remove, new DialogInterface.OnClickListener()
		            {
		                public void onClick(DialogInterface dialog, int whichButton)
		                {
		                	// Removal needs a second confirmation; "no" just closes the
		                	// confirmation dialog and keeps the entry.
		                	AlertDialog.Builder builder2 = new AlertDialog.Builder(WorktypeActivity.this);
		        			builder2.setTitle(R.string.remove_entry);
		        			builder2.setMessage(R.string.remove_entry_question);
		        			
		        			builder2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		        		    {
		                        public void onClick(DialogInterface dialog, int which)
		                        {
		                            worktypeadapter.remove(worktype);
		                        }
		                    });
		
		        			builder2.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		        		    {
		                        public void onClick(DialogInterface dialog, int which)
		                        {
		                            
		                        }
		                    });
		        			
		        			builder2.show();
		        		}
		        
		            });
		        }
	    	}
        

        // The default button appears only for existing entries and only while flag 35 is clear;
        // its label and action depend on whether this worktype is the current default.
        if (!add&&!ReadLockFlag(35))
        {
            if(worktype.getChecked())
            {
                builder.setNeutralButton(R.string.remove_default, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        worktype.setChecked(false);
                        worktypeadapter.notifyDataSetChanged();
                    }
                });
            }
            else
            {
                builder.setNeutralButton(R.string.set_default, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Every entry's mark is cleared before this one is marked, so this path
                        // leaves at most one default; getWorktypes returns the adapter's own
                        // Worktype objects, so the changes reach the adapter.
                        Iterator<Worktype> iter = worktypeadapter.getWorktypes().iterator();
                        while(iter.hasNext())
                        {
                            iter.next().setChecked(false);
                        }
                        worktype.setChecked(true);
                        worktypeadapter.notifyDataSetChanged();
                    }
                });
            }
        }

        builder.show();
    }
    
    private class WorktypeAdapter extends ArrayAdapter<Worktype>
    {
        public WorktypeAdapter(Context context, int textViewResourceId, List<Worktype> objects)
        {
            super(context, textViewResourceId, objects);
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            // Reuses convertView when one is given and inflates list_settings_row only otherwise.
            View v = convertView;
            if(v == null)
            {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_settings_row, null);
            }
            
            Worktype worktype = getItem(position);
            
            if(worktype != null)
            {
                TextView toptext = (TextView) v.findViewById(R.id.toptext);
                if(toptext != null)
                {
                    toptext.setText(worktype.getName());
                    // The default worktype shows a check mark as its right-hand drawable; other
                    // rows have all drawables cleared, so a recycled row loses an earlier mark.
                    if(worktype.getChecked())
                    {
                        toptext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_check_buttonless_on, 0);
                    }
                    else
                    {
                        toptext.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
        
            return v;
        }

        /**
         * Builds a new list holding the adapter's items in display order; changing this list does
         * not change the adapter, but the items themselves are shared.
         */
        public List<Worktype> getWorktypes()
        {
            List<Worktype> list = new ArrayList<Worktype>();
            for(int i = 0 ; i < this.getCount() ; i++)
            {
                list.add(this.getItem(i));
            }
            return list;
        }
    }

	private int getLockedSettings(Context context)
	{
		// The DAO's return value is not used; the mask is read from GlobalSettings' static
		// accessor.
		Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();
		
		return GlobalSettings.getLockedSettings();
	}

	private int getLockedSettings2(Context context)
	{
		Settings.getSettings(this).getGlobalSettingsDAO().getGlobalSettings();

		return GlobalSettings.getLockedSettings2();
	}

	/**
	 * Flags 0 to 30 are bits of the first mask, and flags 31 to 62 are bits of the second mask
	 * shifted down by 31; for example, flag 34 tests bit 3 (value 8) of getLockedSettings2 and
	 * flag 35 tests bit 4 (value 16). Flags above 62 always read as unlocked.
	 */
	boolean ReadLockFlag(int lock_flag)
	{
		if(lock_flag>62)
			return false;
		if(lock_flag>=31)
			return (getLockedSettings2(this)&(1<<(lock_flag-31)))>0;
		else 
			return (getLockedSettings(this)&(1<<lock_flag))>0;
	}
}
