package com.lansalix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.PhilipsTabHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

/** The home-screen widget: its record button records into the app's current dictation. */
@RunWith(AppTestRunner.class)
public class WidgetTest {
	@After
	public void end() {
		AppProcess.clear(); // the app's process ends with the test
	}

	@Test
	public void recordButtonStartsAndPausesARecording() throws Exception {
		AppProcess.fresh();
		Host.install();
		PhilipsTabHost tabs = Host.start();
		final DictationActivity dictate = (DictationActivity) tabs.getCurrentActivity();
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dictate.dictation != null && DictationActivity.mediaservice != null;
			}
		});
		AppWidgetManager widgets = AppWidgetManager.getInstance(Host.app());
		shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget_layout); // the user puts the widget on the home screen

		tapWidget(0); // the record button (the provider's first button intent)
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dictate.isRecord();
			}
		});
		Thread.sleep(300);
		tapWidget(0);
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !dictate.isRecord();
			}
		});
		Thread.sleep(300); // the recording's file information is saved
		assertFalse(dictate.isDictateOfLengthNull());
		assertTrue(dictate.dictation.getFile().exists());
	}

	/**
	 * The home screen sends the intent that the provider set for a widget button (Robolectric's widget
	 * host keeps only the layout, not the buttons' click intents).
	 */
	private static void tapWidget(int button) throws Exception {
		Intent click = new Intent(Host.app(), WidgetProvider.class).setAction("appWidgetId");
		PendingIntent sent = PendingIntent.getBroadcast(Host.app(), button, click, PendingIntent.FLAG_NO_CREATE);
		assertNotNull(sent);
		sent.send();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
