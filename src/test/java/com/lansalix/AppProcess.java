package com.lansalix;

import android.support.v4.content.FileProvider;

import com.lansalix.activities.DictationActivity;
import com.lansalix.activities.MandatoryDatalistActivity;
import com.lansalix.communication.PollingHttpClass;
import com.lansalix.data.Dictations;
import com.lansalix.data.PhilipsDictationRecorderDB;
import com.lansalix.data.Settings;
import com.lansalix.promotion.Qsg_first_recording;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The host's part of a new app process: Android starts each run in a fresh process, so the app's
 * process-wide objects (settings, database, dictation store, polling, screen instances, the file
 * provider's cached folders) begin empty.
 * Robolectric runs all tests in one JVM and a new Application for each; this clears what an earlier test
 * left behind and lets the Application's start-up (database, settings) run on the new Application.
 */
public final class AppProcess {
	private AppProcess() {
	}

	/** A new process for this test's Application: what earlier tests left is cleared, then the app starts up. */
	public static void fresh() {
		clear();
		Host.app().onCreate();
	}

	/** The process ends (after a test): the next test's Application starts from nothing. */
	public static void clear() {
		long end = System.currentTimeMillis() + 2000;
		while (PhilipsDictationRecorderDB.db_busy && System.currentTimeMillis() < end) {
			Thread.yield(); // the app's last database writes finish
		}
		PhilipsDictationRecorderDB.db_busy = false;
		for (String executor : new String[] {"STPexecCSV", "STPexecXML"}) {
			ScheduledThreadPoolExecutor old = ReflectionHelpers.getStaticField(PollingHttpClass.class, executor);
			if (old != null) {
				old.shutdownNow();
			}
		}
		ReflectionHelpers.setStaticField(Settings.class, "singleton", null);
		ReflectionHelpers.setStaticField(PhilipsDictationRecorderDB.class, "_Instance", null);
		ReflectionHelpers.setStaticField(Dictations.class, "dao", null);
		DictationActivity.pollingHttp = null;
		DictationActivity.instance = null;
		DictationActivity.mediaservice = null;
		DictationActivity.werbung_start_no = false;
		DictationActivity.dictationActivity_active = false;
		Qsg_first_recording.start_record = false;
		MandatoryDatalistActivity.patlistExists = false;
		MandatoryDatalistActivity.clearDatalist();
		CheckSettingService.write_pullparser = false;
		for (String flag : new String[] {"Stoprecstatus", "stopplystatus", "Recallflag"}) {
			ReflectionHelpers.setStaticField(WidgetProvider.class, flag, false);
		}
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}
}
