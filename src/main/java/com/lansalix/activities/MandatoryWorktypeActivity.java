/*
 * Lets the user pick one worktype for the dictation passed in the launching intent, and hands that
 * dictation back as the activity result. onCreate reads the dictation, counts the worktypes from
 * Settings and fills the adapter with one empty string per worktype. Each row's name and check
 * icon are produced in getView from its position and the shared selectedItemNumber. A row tap
 * stores the position, sets the worktype on the dictation, saves it when it has an id and enables
 * the confirm button. The button's click returns the dictation and sets
 * DictationActivity.forcedConfirmed, and onStop clears the selection and disables the button
 * again.
 */
package com.lansalix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.lansalix.R;
import com.lansalix.activities.settings.Helper2;
import com.lansalix.beans.Dictation;
import com.lansalix.beans.Worktype;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;

public class MandatoryWorktypeActivity extends Activity {

	/**
	 * Static, so the count is shared by all instances and refreshed on each onCreate; showList
	 * adds exactly this many placeholder rows.
	 */
	private static int NumberOfItems; // number of all available items in the list
	/**
	 * Position of the tapped row, or -1 for none; being static it outlives a single instance until
	 * onStop resets it.
	 */
	private static int selectedItemNumber = -1;
	private ArrayAdapter<String> visibleList;
	private ListView myList;
	private Button button3;
	private Dictation dictate1;
	private Worktype worktype1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forced_author);
		dictate1 = (Dictation) getIntent().getSerializableExtra(Dictation.class.getName());
		NumberOfItems = getNumberOfWorktypes(this);

		visibleList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1) {
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = new TextView(getContext());
				v.setTextSize(20);

				String textOfPosition = getItem(position); // get instant text stored in the position of the list

				v.setText(textOfPosition); // insert text into textview

				return v;
			};
		};
		// Rows are built from the position alone: the strings stored in the adapter are empty, and
		// the shown name is looked up from the worktype list.
		visibleList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
		{

			public View getView(final int position, View convertView, ViewGroup parent)

			{

				mandatorylistViewHolder holder;

				// Recycled rows reuse the holder stored as their tag, so the inflate, view lookups
				// and font loading happen only for newly created rows.
				if (convertView == null)
				{
					convertView = getLayoutInflater().inflate(R.layout.mandatory_row, null);
					holder = new mandatorylistViewHolder();
					holder.itemText = (TextView) convertView.findViewById(R.id.mandatory_itemtext);
					Typeface  myTypeface = Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf");
					holder.itemText.setTypeface(myTypeface);
					holder.checkedImage = (ImageView) convertView.findViewById(R.id.mandatory_checkedinfo);
					convertView.setTag(holder);

				}
				else
				{
					holder = (mandatorylistViewHolder) convertView.getTag();
				}
				String worktypeName = getWorktypeName(MandatoryWorktypeActivity.this,position);
				holder.itemText.setText(worktypeName);
				// Both branches set the icon, because a recycled row may still show the check
				// state of the row it showed before.
				if (position == selectedItemNumber)
				{
					holder.checkedImage.setImageResource(R.drawable.ic_checked);

				}

				else
				{
					holder.checkedImage.setImageResource(R.drawable.ic_unchecked);

				}
				// The listener is set again on every bind, so it always captures the position this
				// row currently shows.
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						selectedItemNumber = position;
						worktype1 = getWorktype(MandatoryWorktypeActivity.this,position);
						if (dictate1 != null)
							dictate1.setWorktype(worktype1);
						// Only a dictation with a non-null id is written through Dictations; one
						// without an id just carries the worktype back in the result.
						if (dictate1 != null && dictate1.getId()!=null) {
							Dictations.getInstance(MandatoryWorktypeActivity.this).saveDictation(dictate1);
						}
						// Redraws all rows so the earlier check mark turns off and this row's
						// turns on.
						visibleList.notifyDataSetChanged();

						button3.setEnabled(true);
						button3.setText(R.string.ok);
						button3.setBackgroundDrawable(MandatoryWorktypeActivity.this.getResources().getDrawable(R.drawable.button_stroke));


					}
				});
				return convertView;
			}
		};
		myList = (ListView) findViewById(R.id.forcedListView);
		myList.setAdapter(visibleList);
		showList();
		button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// With no dictation no result is set, and the screen still closes through the back
				// path.
				if (dictate1!=null) {
					MandatoryWorktypeActivity.this.setResult(Activity.RESULT_OK,
							new Intent().putExtra(Dictation.class.getName(), dictate1));
					DictationActivity.forcedConfirmed=true;
				}
				onBackPressed();
			}
		});
		// The confirm button stays disabled until a row has been tapped.
		button3.setEnabled(false);
		button3.setText(R.string.const_selectanitem);
		button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stroke2));
		button3.setTextColor(Color.BLACK);
	}

	static class mandatorylistViewHolder

	{

		TextView itemText;

		ImageView checkedImage;

	}

	/**
	 * Clears the selection so a later return to this screen starts with nothing checked and the
	 * button disabled.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		selectedItemNumber = -1;
		showList();
		button3.setEnabled(false);
		button3.setText(R.string.const_selectanitem);
	}

	private int getNumberOfWorktypes(Context context) {
		List<Worktype> worktypes = Settings.getSettings(context).getWorktypeDAO().getWorktypes();
		return worktypes.size();
	}
	/**
	 * Walks a freshly fetched worktype list up to the index; returns null when the position is
	 * past its end, and getWorktype below does the same for the object.
	 */
	private String getWorktypeName(Context context, int position) {
		int counter = 0;
		for (Worktype worktype : Settings.getSettings(context).getWorktypeDAO().getWorktypes()) {
			if (counter==position){
				return worktype.getName();
			}
			counter++;
		}
		return null;
	}
	private Worktype getWorktype(Context context, int position) {
		int counter = 0;
		for (Worktype worktype : Settings.getSettings(context).getWorktypeDAO().getWorktypes()) {
			if (counter==position){
				return worktype;
			}
			counter++;
		}
		return null;
	}

	/**
	 * Helper2.getListViewSize runs exactly once: with 10 worktypes it runs as the seventh
	 * placeholder is added (i == 6); with 4 or with 0 it runs after the loop because i ends at 4
	 * or 0.
	 */
	void showList() {
		visibleList.clear();
		int i;
		for (i = 0; i < NumberOfItems; i++) {
			visibleList.add("");

			if (i == 6) {
				Helper2.getListViewSize(myList);
			}
		}

		if (i <= 6) {
			Helper2.getListViewSize(myList);

		}

		visibleList.notifyDataSetChanged();

	}
}
