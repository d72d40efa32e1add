/*
 * Presents the categories from the settings' category store as a single-choice list and assigns
 * the tapped one to the Dictation passed in the launching Intent. The adapter holds only blank
 * placeholders, one per category, and each bound row fetches its category name by position. A tap
 * stores the position in a static field, sets the category on the dictation, saves the dictation
 * if it already has an id, and enables the confirm button. Confirming hands the dictation back as
 * RESULT_OK and sets DictationActivity.forcedConfirmed, and onStop resets the selection and the
 * button.
 */
package com.lansalix.activities;

import java.util.Collection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansalix.R;
import com.lansalix.activities.settings.Helper2;
import com.lansalix.beans.Category;
import com.lansalix.beans.Dictation;
import com.lansalix.data.Dictations;
import com.lansalix.data.Settings;

public class MandatoryCategoryActivity extends Activity {
	
	/**
	 * Static, so every instance shares one selected position; -1 stands for no selection and never
	 * equals a row position.
	 */
	private static int selectedItemNumber = -1;
	private Category category1;
	private Dictation dictate1;
	private ArrayAdapter<String> visibleList;
	private ListView myList;
	private Button button3;
	/**
	 * Static category count, taken once in onCreate; showList adds this many blank entries, which
	 * fixes the number of rows.
	 */
	private static int NumberOfItems;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forced_author);
		dictate1 = (Dictation) getIntent().getSerializableExtra("com.lansalix.beans.Dictation");
		NumberOfItems = getNumberOfCategories(this);
		visibleList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView result = new TextView(getContext());
				result.setTextSize(20);
				result.setText(getItem(position));
				return result;
			}
		};
		
		// Row text comes from getCategoryName(position) and not from the adapter's items, so the
		// blank strings only decide how many rows exist.
		visibleList = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1) {
			public View getView(final int position, View convertView, ViewGroup parent) {

				View row = convertView;
				mandatorylistViewHolder holder = null;
				// Inflates a row and stores its views in a holder tag only when nothing is
				// recycled; otherwise it reads the holder back from the tag.
				if (row == null) {
					LayoutInflater inflater = getLayoutInflater();
					row = inflater.inflate(R.layout.mandatory_row, null);
					holder = new mandatorylistViewHolder();
					holder.itemText = (TextView) row.findViewById(R.id.mandatory_itemtext);
					holder.itemText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/CentraleSans-Medium.ttf"));
					holder.checkedImage = (ImageView) row.findViewById(R.id.mandatory_checkedinfo);
					row.setTag(holder);
				} else {
					holder = (mandatorylistViewHolder) row.getTag();
				}

				String item = getCategoryName(MandatoryCategoryActivity.this, position);
				holder.itemText.setText(item);

				// The image is set in both branches because a recycled row can keep the previous
				// row's check image.
				if (position == selectedItemNumber) {
					holder.checkedImage.setImageResource(R.drawable.ic_checked);
				} else {
					holder.checkedImage.setImageResource(R.drawable.ic_unchecked);
				}
			
				// A new listener is attached on each bind so it holds this row's position, not the
				// position the recycled view had before.
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						selectedItemNumber = position;
						category1 = getCategory(MandatoryCategoryActivity.this, position);
						if (dictate1 != null)
							dictate1.setCategory(category1);
						// A dictation without an id is not saved here; the new category reaches
						// the caller only through the result Intent.
						if (dictate1 != null && dictate1.getId() != null) {
							Dictations.getInstance(MandatoryCategoryActivity.this).saveDictation(dictate1);
						}
				
						// Refreshes all rows so only the newly selected row shows the check.
						visibleList.notifyDataSetChanged();
						button3.setEnabled(true);
						button3.setText(R.string.ok);
						button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stroke));

					}
				});
				return row;
			}
		};
		myList = (ListView) findViewById(R.id.forcedListView);
		myList.setAdapter(visibleList);
		// showList uses only the adapter and the list, so calling it before button3 is looked up
		// below is fine.
		showList();
		button3 = (Button) findViewById(R.id.button3);
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no dictation, no result is set and forcedConfirmed is not touched, but the
				// screen still closes.
				if (dictate1 != null) {
					setResult(RESULT_OK, new Intent().putExtra("com.lansalix.beans.Dictation", dictate1));
					DictationActivity.forcedConfirmed = true;
				}
				MandatoryCategoryActivity.this.onBackPressed();
			}
		});
		button3.setEnabled(false);
		button3.setText(R.string.const_selectanitem);
		button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stroke2));
		button3.setTextColor(Color.BLACK);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the selection on stop means a returning user sees no check and a disabled
		// button until another tap.
		selectedItemNumber = -1;
		showList();
		button3.setEnabled(false);
		button3.setText(R.string.const_selectanitem);
	}
	
	private int getNumberOfCategories(Context context) {
		return Settings.getSettings(context).getCategoryDAO().getCategories().size();
	}
	
	/**
	 * Iterates the categories in collection order and returns the name at index pos, or null if
	 * pos is beyond the end; the collection is fetched again on every call.
	 */
	private String getCategoryName(Context context, int pos) {
		Collection<Category> categories = Settings.getSettings(context).getCategoryDAO().getCategories();
		int i = 0;
		for (Category category : categories) {
			if (i == pos)
				return category.getName();
			i++;
		}
		return null;
	}

	/**
	 * Same positional walk as getCategoryName, so as long as the iteration order is stable, the
	 * tapped row's text and the returned Category belong to the same entry.
	 */
	private Category getCategory(Context context, int pos) {
		Collection<Category> categories = Settings.getSettings(context).getCategoryDAO().getCategories();
		int i = 0;
		for (Category category : categories) {
			if (i == pos)
				return category;
			i++;
		}
		return null;
	}

	/**
	 * Clears and refills the blank entries and calls Helper2.getListViewSize exactly once: when i
	 * reaches 6 inside the loop, or after the loop when the count is six or less. With 7
	 * categories, the call happens at i == 6 and i then ends at 7, so there is no second call;
	 * with 0 categories, it happens after the loop.
	 */
	void showList() {
		visibleList.clear();
		int i;
		for (i = 0; i < NumberOfItems; i++) {
			visibleList.add("");
			if (i == 6)
				Helper2.getListViewSize(myList);
		}
		if (i <= 6)
			Helper2.getListViewSize(myList);
		visibleList.notifyDataSetChanged();
	}
	
	/**
	 * Holds the row's text and check views so recycled rows skip the lookups.
	 */
	static class mandatorylistViewHolder {
		TextView itemText;
		ImageView checkedImage;
	}
	
}
