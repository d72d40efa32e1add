/*
 * Sets a ListView's layout height to the summed heights of all its adapter rows plus the dividers
 * between them.
 */
package com.lansalix.activities.settings;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Helper2 {
	
	public static void getListViewSize(ListView myListView) {
	    ListAdapter myListAdapter = myListView.getAdapter();
	    // Without an adapter the height is left unchanged.
	    if (myListAdapter == null) {
	        return;
	    }
	    //sum up the measured heights of all items
	    int totalHeight = 0;
	    for (int size = 0; size < myListAdapter.getCount(); size++) {
	        View listItem = myListAdapter.getView(size, null, myListView);
	        // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }
	    //apply total height including the dividers
	    ViewGroup.LayoutParams params = myListView.getLayoutParams();
	    // Example: three 48-pixel rows with 2-pixel dividers give 144 + 2 × 2 = 148.
	    params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
	    myListView.setLayoutParams(params);
	    Log.i("height of listItem:", String.valueOf(totalHeight));
	}

}
