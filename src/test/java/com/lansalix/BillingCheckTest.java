/*
 * Checks that the launcher's purchase query decides the ad state, not a flag already stored. A
 * Store object answers the app's bind to the billing service and records the thread that asks for
 * purchases. recordingsBannerAfterStart starts the app, waits for that thread to finish, then
 * opens the Recordings tab and returns its banner view.
 */
package com.lansalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.UnpaidBillingService;
import com.lansalix.activities.PhilipsTabHost;
import com.lansalix.activities.RecordingsActivity;
import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The launcher's purchase query against the store, and the recordings banner that depends on it. */
@RunWith(AppTestRunner.class)
public class BillingCheckTest {
	@Test
	public void nothingBoughtKeepsTheRecordingsBannerEvenWithAnOldStoredFlag() throws Exception {
		AppProcess.fresh();
		Host.install();
		Store store = store();
		storeRemoveAdsFlag(true);

		View banner = recordingsBannerAfterStart(store);
		assertFalse(GlobalSettings.isRemove_adspurchase());
		assertTrue("no server set up, so ads are shown", Settings.getSettings(Host.app()).showAds());
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void boughtRemoveAdsHidesTheRecordingsBanner() throws Exception {
		AppProcess.fresh();
		Host.install();
		Store store = store();
		store.addPurchase("remove_ads");
		storeRemoveAdsFlag(false);

		View banner = recordingsBannerAfterStart(store);
		assertTrue(GlobalSettings.isRemove_adspurchase());
		assertEquals(View.GONE, banner.getVisibility());
	}

	@After
	public void end() {
		// The stored flag is reset while the settings singleton still exists, before clear drops
		// it.
		storeRemoveAdsFlag(false);
		AppProcess.clear(); // the app's process ends with the test
	}

	private static void storeRemoveAdsFlag(boolean value) {
		// The flag is set through a static setter, then the read settings are saved so the value
		// is stored.
		GlobalSettings settings = Settings.getSettings(Host.app()).getGlobalSettingsDAO().getGlobalSettings();
		GlobalSettings.setRemove_adspurchase(value);
		Settings.getSettings(Host.app()).getGlobalSettingsDAO().saveGlobalSettings(settings);
	}

	/** Starts the app, lets its purchase query finish, and opens the Recordings tab as the user does. */
	private static View recordingsBannerAfterStart(final Store store) throws Exception {
		PhilipsTabHost tabs = Host.start();
		// The query runs off the test thread, so the test first waits until getPurchases has been
		// called, then joins that thread for up to 10 seconds so its result is applied before the
		// tab opens.
		Host.runUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return store.queryThread != null;
			}
		});
		store.queryThread.join(10000);
		// Index 1 is the Recordings tab.
		tabs.getTabHost().setCurrentTab(1);
		RecordingsActivity recordings = (RecordingsActivity) tabs.getCurrentActivity();
		return recordings.findViewById(R.id.recordings_ad);
	}

	/** The unpaid billing stand-in, noting the thread that asks it for the purchases. */
	private static Store store() {
		Store store = new Store();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bind.setPackage("com.android.vending");
		// Binding to this action and package now connects to the given Store instead of a real
		// service.
		shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}

	private static class Store extends UnpaidBillingService {
		/**
		 * volatile so the test thread sees the value written by the query thread.
		 */
		volatile Thread queryThread;

		@Override
		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, Bundle extraParams) {
			queryThread = Thread.currentThread();
			return super.getPurchases(apiVersion, packageName, type, extraParams);
		}
	}
}
