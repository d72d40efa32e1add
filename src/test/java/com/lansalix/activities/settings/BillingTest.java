/*
 * Drives the Purchases screen against the UnpaidBillingService that Host.install sets up, first
 * with nothing bought and then with remove_ads reported as owned. Each test waits with
 * Host.runUntil until the screen reflects the store's answer, through the price images' visibility
 * and whether removeads is enabled. It then pauses the screen and reads the purchase flags after
 * SettingsUi.stored reloads them.
 */
package com.lansalix.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.android.vending.billing.UnpaidBillingService;
import com.lansalix.AppProcess;
import com.lansalix.AppTestRunner;
import com.lansalix.Host;
import com.lansalix.R;
import com.lansalix.beans.GlobalSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Settings → Purchases, on the store's billing service. */
@RunWith(AppTestRunner.class)
public class BillingTest {
	@After
	public void end() {
		AppProcess.clear(); // the app's process ends with the test
	}

	@Test
	public void nothingBoughtNothingUnlockedAndBuyingNeedsTheStore() throws Exception {
		// open installs the store with no purchases.
		SettingsActivity settings = SettingsUi.open();
		SettingsUi.tap(settings, "pref_purchase");
		ActivityController<BillingActivity> purchases = SettingsUi.started(BillingActivity.class);
		final View bought = purchases.get().findViewById(R.id.price2image);
		// price2image belongs to remove_ads (see the second test); it turning INVISIBLE shows the
		// store's reply has been handled.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bought.getVisibility() == View.INVISIBLE;
			}
		});
		View removeAds = purchases.get().findViewById(R.id.removeads);
		assertTrue(removeAds.isEnabled());
		// Empties the queue of started screens so the null check after the click only sees what
		// the click itself started.
		while (shadowOf(Host.app()).getNextStartedActivity() != null) {
			// the screens started so far
		}
		removeAds.performClick(); // the store offers no buy screen
		SettingsUi.idle();
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		// The screen is paused before the flags are read; stored() is called for its load, its
		// return value is not needed.
		purchases.pause();
		SettingsUi.stored();
		assertFalse(GlobalSettings.isRemove_adspurchase());
		assertFalse(GlobalSettings.isEmail_templatepurchase());
	}

	@Test
	public void purchaseReportedByTheStoreIsShownAsBought() throws Exception {
		// Builds the app by hand instead of SettingsUi.open, because the purchase must be added to
		// the store after install and before start.
		AppProcess.fresh();
		UnpaidBillingService store = Host.install();
		store.addPurchase("remove_ads");
		// Sets SettingsUi.tabs as open() would, so helpers that use it see this app.
		SettingsUi.tabs = Host.start();
		SettingsUi.tabs.getTabHost().setCurrentTab(2);
		SettingsUi.tap((SettingsActivity) SettingsUi.tabs.getCurrentActivity(), "pref_purchase");
		ActivityController<BillingActivity> purchases = SettingsUi.started(BillingActivity.class);
		final View removeAds = purchases.get().findViewById(R.id.removeads);
		// A bought item's button turns disabled, so this waits for the store's answer to be
		// applied.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !removeAds.isEnabled();
			}
		});
		assertEquals(View.VISIBLE, purchases.get().findViewById(R.id.price2image).getVisibility());
		// price1image belongs to the e-mail template, which stays unbought.
		assertEquals(View.INVISIBLE, purchases.get().findViewById(R.id.price1image).getVisibility());
		purchases.pause();
		SettingsUi.stored();
		assertTrue(GlobalSettings.isRemove_adspurchase());
		assertFalse(GlobalSettings.isEmail_templatepurchase());
	}
}
