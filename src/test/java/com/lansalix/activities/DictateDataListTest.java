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
		DictateScreens.freshProcess();
		// a data list among the settings files, announced as new (as the settings transfer leaves it)
		FileOutputStream csv = new FileOutputStream(new File(Host.app().getExternalFilesDir("settings"), "datalist.csv"));
		csv.write("Name,Birth\r\nMiller,1970\r\nSmith,1980\r\n".getBytes("Cp850"));
		csv.close();
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("newdatalistavailable", true).commit();
		final DictationActivity dictate = DictateScreens.dictate(Host.start());
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MandatoryDatalistActivity.PatlistAvailable();
			}
		});
		DictateScreens.assign(dictate, 3, 5); // third action button: data list

		DictateScreens.tap(dictate, 3);
		DictateScreens.Screen<MandatoryDatalistActivity> list = DictateScreens.open(dictate, MandatoryDatalistActivity.class);
		ListView rows = (ListView) list.get().findViewById(R.id.forcedDataListView);
		rows.getAdapter().getView(1, null, rows).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.datalist_details_ACCEPT).performClick();
		list.back();

		assertEquals("Name", dictate.dictation.getListColumnUsage(0));
		assertEquals("Smith", dictate.dictation.getListColumnContent(0));
		assertEquals("1980", dictate.dictation.getListColumnContent(1));
	}
}
