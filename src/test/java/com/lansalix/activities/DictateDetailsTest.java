package com.lansalix.activities;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.beans.Dictation;
import com.lansalix.data.Dictations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class DictateDetailsTest {
	@Test
	public void editButtonStoresTheDetails() throws Exception {
		DictateScreens.freshProcess();
		DictationActivity dictate = DictateScreens.dictate(Host.start());

		DictateScreens.tap(dictate, 1); // first action button: edit (the default)
		final DictateScreens.Screen<DictationDetailEditActivity> edit = DictateScreens.open(dictate, DictationDetailEditActivity.class);
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) edit.get().findViewById(R.id.detail_recording_author_edit)).getAdapter() != null;
			}
		});
		((EditText) edit.get().findViewById(R.id.detail_recording_comment)).setText("call back");
		((EditText) edit.get().findViewById(R.id.detail_recording_customattribute_1)).setText("Ward 3");
		edit.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		edit.back();

		assertEquals("call back", dictate.dictation.getComment());
		Dictation stored = Dictations.getInstance(dictate).getDictation(dictate.dictation.getId());
		assertEquals("call back", stored.getComment());
		assertEquals("Ward 3", stored.getAttribute(0));
	}
}
