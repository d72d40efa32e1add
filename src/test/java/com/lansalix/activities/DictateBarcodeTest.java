/*
 * Tests barcode scanning on the dictate screen. The scan is assigned to an action button and
 * tapped, and the capture screen opened; its camera is fed a preview frame with a CODE_128 code
 * drawn by ZXing, and then the test goes back. One test checks that the code is kept on the
 * dictation and in the stored one; the other writes a data list first and checks that the scan
 * selects the matching row.
 */
package com.lansalix.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.data.Dictations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class DictateBarcodeTest {
	@Test
	public void scannedBarcodeIsStoredWithTheDictation() throws Exception {
		DictateScreens.freshProcess();
		DictationActivity dictate = DictateScreens.dictate(Host.start());

		scan(dictate, "PAT-4711");

		assertEquals("PAT-4711", dictate.dictation.bcString);
		// Reloaded by id from storage, so the code was saved as well as set in memory.
		assertEquals("PAT-4711", Dictations.getInstance(dictate).getDictation(dictate.dictation.getId()).bcString);
	}

	@Test
	public void barcodeFoundInTheDataListOpensItsRowOnTheDevice() throws Exception {
		DictateScreens.freshProcess();
		DictateScreens.device();
		FileOutputStream csv = new FileOutputStream(new File(Host.app().getExternalFilesDir("settings"), "datalist.csv"));
		// Comma-separated and written in code page 850, with CRLF line ends; the scanned code
		// matches the second row's Case column.
		csv.write("Name,Case\r\nMiller,C-1001\r\nSmith,C-1002\r\n".getBytes("Cp850"));
		csv.close();
		// The flag makes the start load the data list file written above.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("newdatalistavailable", true).commit();
		DictationActivity dictate = DictateScreens.dictate(Host.start());
		// The scan is done only once the list is loaded, so it can be matched against it.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return MandatoryDatalistActivity.PatlistAvailable();
			}
		});

		scan(dictate, "C-1002");
		DictateScreens.Screen<MandatoryDatalistActivity> list = DictateScreens.open(dictate, MandatoryDatalistActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.datalist_details_ACCEPT).performClick(); // the found row
		list.back();

		assertEquals("C-1002", dictate.dictation.bcString);
		// Column 0 is the Name column, so the matched row's name is set on the dictation.
		assertEquals("Smith", dictate.dictation.getListColumnContent(0));
	}

	/** The user puts the scan on the third action button, taps it and holds the code before the camera. */
	private static void scan(DictationActivity dictate, String code) throws Exception {
		DictateScreens.assign(dictate, 3, 3);
		DictateScreens.tap(dictate, 3);
		DictateScreens.Screen<ActivityCapture> scan = DictateScreens.open(dictate, ActivityCapture.class);
		// The capture screen's camera is reached through its private field so a frame can be fed
		// to its preview callback.
		Camera camera = ReflectionHelpers.getField(scan.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code fills the full width and half the height, so the lower half of the frame stays
		// white.
		BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, size.width, size.height / 2);
		// NV21 size: a width by height luma plane plus half as many bytes of chroma, e.g. 640 by
		// 480 gives 307200 + 153600 = 460800; the loop fills only the luma plane.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2]; // a preview frame: the code on white
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// A set module becomes black (0), all else white (255).
				nv21[y * size.width + x] = (byte) (y < bars.getHeight() && bars.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		scan.back();
	}
}
