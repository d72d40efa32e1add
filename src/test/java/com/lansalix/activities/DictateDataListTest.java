package com.lansalix.activities;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class DictateDataListTest {
	@Test
	public void pickedDataListRowIsStoredWithTheDictation() throws Exception {
		DictationActivity dictate = start("Name,Birth\r\nMiller,1970\r\nSmith,1980\r\n");
		pick(dictate, 1);

		assertEquals("Name", dictate.dictation.getListColumnUsage(0));
		assertEquals("Smith", dictate.dictation.getListColumnContent(0));
		assertEquals("1980", dictate.dictation.getListColumnContent(1));
	}

	@Test
	public void anotherRowPickedLaterReplacesTheStoredColumns() throws Exception {
		DictationActivity dictate = start("Name,Birth\r\nJones,\r\nSmith,1980\r\nBrown,\r\n");
		DictateJobs.microphone(3, 8000);
		DictateJobs.record(dictate, 0); // recorded, so stored
		pick(dictate, 0); // Jones; a picked row is no longer listed
		pick(dictate, 0); // Smith: a column more than stored
		assertEquals("1980", DictateJobs.stored(dictate).getListColumnContent(1));
		pick(dictate, 0); // Brown: a column less
		assertEquals("Brown", DictateJobs.stored(dictate).getListColumnContent(0));
		assertEquals("", DictateJobs.stored(dictate).getListColumnContent(1));
	}

	/** The app started with this data list among the settings files, and the data list on the third action button. */
	private static DictationActivity start(String rows) throws Exception {
		DictateScreens.freshProcess();
		// a data list among the settings files, announced as new (as the settings transfer leaves it)
		FileOutputStream csv = new FileOutputStream(new File(Host.app().getExternalFilesDir("settings"), "datalist.csv"));
		csv.write(rows.getBytes("Cp850"));
		csv.close();
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("newdatalistavailable", true).commit();
		final DictationActivity dictate = DictateScreens.dictate(Host.start());
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MandatoryDatalistActivity.PatlistAvailable();
			}
		});
		DictateScreens.assign(dictate, 3, 5); // third action button: data list
		return dictate;
	}

	/** The user opens the data list and accepts the row at that position. */
	private static void pick(DictationActivity dictate, int row) throws Exception {
		DictateScreens.tap(dictate, 3);
		DictateScreens.Screen<MandatoryDatalistActivity> list = DictateScreens.open(dictate, MandatoryDatalistActivity.class);
		ListView rows = (ListView) list.get().findViewById(R.id.forcedDataListView);
		rows.getAdapter().getView(row, null, rows).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.datalist_details_ACCEPT).performClick();
		list.back();
	}
}
