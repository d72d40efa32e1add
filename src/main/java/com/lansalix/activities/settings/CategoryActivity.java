/*
 * Lists the stored categories and lets the user add, rename, remove and mark one default through
 * dialogs, then writes the list back when the screen pauses. onCreate clears
 * XML_PullParser.new_category_xml and fills the adapter from the category DAO, and onPause saves
 * only while that flag is still false. The menu entry and the dialog buttons are shown or hidden
 * by ReadLockFlag, which tests bits 36 and 37 of the locked global settings. Both the screen title
 * and the dialog title come from the workflow list entry at index 2.
 */
package com.lansalix.activities.settings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansalix.R;
import com.lansalix.beans.Category;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.beans.Workflow;
import com.lansalix.communication.xmltools.XML_PullParser;
import com.lansalix.data.Settings;
import com.lansalix.exceptions.DataBaseException;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends ListActivity {
	
	private CategoryAdapter categoryadapter;
	private List<Workflow> workflowlist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Cleared on every creation so that onPause saves the edited list, unless the flag has
		// become true again before the pause.
		XML_PullParser.new_category_xml = false;
		setContentView(R.layout.list_settings);
		categoryadapter = new CategoryAdapter(this, R.layout.list_settings_row,
				Settings.getSettings(this).getCategoryDAO().getCategories());
		setListAdapter(categoryadapter);
		
		// An empty list opens the add dialog at once; cancelling that dialog while the list is
		// still empty finishes the activity.
		if(categoryadapter.getCount() == 0)
			addItem();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Flag 36 maps to bit 5 of the second lock word (mask 32); when it is set, the add item is
		// left out of the menu.
		if(!ReadLockFlag(36)){   // read add category
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.item_add, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/* 
	 * Handle the add category button 
	 * return false to allow the normal menu processing to proceed
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.item_add) {
			addItem();	
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!XML_PullParser.new_category_xml) {
			try {
				// getCategories hands over a fresh list of the adapter's items, so every add,
				// rename, remove and default change made in the dialogs is saved here. A database
				// error only shows a toast and the edits are not written.
				Settings.getSettings(this).getCategoryDAO().saveCategories(categoryadapter.getCategories());
			} catch(DataBaseException e) {
				Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reloaded on each resume; if it fails the activity finishes before reaching get(2),
			// which needs at least three workflow entries.
			workflowlist = Settings.getSettings(this).getWorkflowDAO().getWorkflow();
		} catch (DataBaseException e) {
			Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setTitle(workflowlist.get(2).getName());
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The edit dialog opens unless both flag 36 and flag 37 are set.
		if(!ReadLockFlag(36) || !ReadLockFlag(37))   // read add & saved category
			makeDialog(categoryadapter.getItem(position), false);
	}
	
	private void addItem() {
		// The new Category reaches the adapter only when the user confirms with OK, so cancelling
		// leaves the list unchanged.
		makeDialog(new Category(), true);
	}
	
	private void makeDialog(final Category category, final boolean add) {
		final EditText input = new EditText(this);
		input.setText(category.getName());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		try {
			workflowlist = Settings.getSettings(this).getWorkflowDAO().getWorkflow();
		} catch (DataBaseException e) {
			Toast.makeText(this, e.getStringID(), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		builder.setTitle(workflowlist.get(2).getName());
		builder.setView(input);
		// With flag 36 clear, OK copies the text into the category. A new one is appended to the
		// adapter; an existing one is already in the list and only needs a redraw.
		if(!ReadLockFlag(36)){ // read add category
			builder.setView(input).setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							category.setName(input.getText().toString());
							if (add)
								categoryadapter.add(category);
							else
								categoryadapter.notifyDataSetChanged();
						}
					});
		}
		// The negative button is Cancel for a new entry and Remove for an existing one, and both
		// are hidden while flag 36 is set.
		if(!ReadLockFlag(36)){ // read add category
			if(add)
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (categoryadapter.isEmpty()) // if in addItem
							finish();
					}
				});
			else
				builder.setNegativeButton(R.string.remove,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AlertDialog.Builder builder = new AlertDialog.Builder(CategoryActivity.this);
								builder.setTitle(R.string.remove_entry)
									.setMessage(R.string.remove_entry_question)
									.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											// Removed only after the second confirmation dialog;
											// the removal is persisted by onPause.
											categoryadapter.remove(category);
										}
									})
									.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// do nothing
										}
									}).show();
							}
						});
		}
		// The default toggle is offered only for existing entries and only while flag 37 is clear.
		if(!add)
			if(!ReadLockFlag(37)){ // read saved category
				if(category.getChecked()) {
					builder.setNeutralButton(R.string.remove_default,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							category.setChecked(false);
							categoryadapter.notifyDataSetChanged();
						}
					});
				} else {
					builder.setNeutralButton(R.string.set_default,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// All other checks are cleared first so this path leaves exactly one
							// default. The list is a copy, but it holds the same Category objects
							// as the adapter, so setChecked affects the shown items.
							for(Category ca: categoryadapter.getCategories())
								ca.setChecked(false);
							category.setChecked(true);
							categoryadapter.notifyDataSetChanged();
						}
					});
				}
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
		// Flags 31 to 62 test bit flag-31 of the second word, so 36 becomes mask 1<<5 = 32. Flags
		// below 31 test the first word directly, and anything above 62 reads as unlocked.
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
	
private class CategoryAdapter extends ArrayAdapter<Category> {
		
		public CategoryAdapter(Context context, int textViewResourceId, List<Category> categorie) {
			super(context, textViewResourceId, categorie);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView; // Is a row in list not visible, thus can be recycled
			
			// A row is inflated only when the list has none to recycle; otherwise the old row is
			// refilled.
			if (v == null) { // no row for re-use
				LayoutInflater vi = (LayoutInflater)CategoryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_settings_row, null);
			}
			Category ca =  this.getItem(position);
			if (ca != null) {
				TextView text = (TextView) v.findViewById(R.id.toptext);
				if (text != null) {
					text.setText(ca.getName());
				}
				// If this Category is the default one.
				if(ca.getChecked()) {
					// The checkmark drawn on the right marks the default category, and it is
					// cleared explicitly because recycled rows may still carry it.
					text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_check_buttonless_on, 0);
				} else {
					text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}
			return v;
		}
		public List<Category> getCategories() {
			// Builds a new list in adapter order, so callers iterate a snapshot rather than the
			// adapter's own storage.
			ArrayList<Category> v = new ArrayList<Category>();
			for (int i = 0; i < getCount(); i++) {
				v.add(getItem(i));
			}
			return v;
		}
	}
}
